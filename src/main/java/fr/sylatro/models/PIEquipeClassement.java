/*
 * Holds one team's line of a league table, read from a JSON object that gives the team's identity,
 * its match counts and its standing. Each key is read in its own try block, so an absent or
 * mistyped key prints a stack trace and leaves that field at 0 or null, while the remaining keys
 * are still read.
 */
package fr.sylatro.models;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PIEquipeClassement {

    /**
     * Read from "equipe_id". An absent id reads as 0, which looks the same as a real 0.
     */
    private int equipeId;
    private String logo;
    private String nom;
    private int gagnes;
    /**
     * Kept as text from "goalaverage". It is not computed from the other counts here.
     */
    private String goalaverage;
    private String groupe;
    /**
     * joues, gagnes, nuls and perdus are read separately and are never checked against each other,
     * so a line is kept exactly as the feed gives it.
     */
    private int joues;
    private int nuls;
    private int perdus;
    private int points;
    private int position;
    /**
     * Read as a string from "qualification"; null when the feed omits it.
     */
    private String qualification;

    /**
     * Reads twelve keys in order. Number keys go through getInt and text keys through getString,
     * and one failed read does not stop the later ones.
     */
    public PIEquipeClassement(JSONObject dictParam, Context context){
        try {
            equipeId = dictParam.getInt("equipe_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            logo = dictParam.getString("equipe_logo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            nom = dictParam.getString("equipe_nom");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            gagnes = dictParam.getInt("gagnes");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            goalaverage = dictParam.getString("goalaverage");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            groupe = dictParam.getString("groupe");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            joues = dictParam.getInt("joues");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            nuls = dictParam.getInt("nuls");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            perdus = dictParam.getInt("perdus");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            points = dictParam.getInt("points");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            position = dictParam.getInt("position");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            qualification = dictParam.getString("qualification");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public int getEquipeId() {
        return equipeId;
    }

    public void setEquipeId(int equipeId) {
        this.equipeId = equipeId;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public int getGagnes() {
        return gagnes;
    }

    public void setGagnes(int gagnes) {
        this.gagnes = gagnes;
    }

    public String getGoalaverage() {
        return goalaverage;
    }

    public void setGoalaverage(String goalaverage) {
        this.goalaverage = goalaverage;
    }

    public int getJoues() {
        return joues;
    }

    public void setJoues(int joues) {
        this.joues = joues;
    }

    public int getNuls() {
        return nuls;
    }

    public void setNuls(int nuls) {
        this.nuls = nuls;
    }

    public int getPerdus() {
        return perdus;
    }

    public void setPerdus(int perdus) {
        this.perdus = perdus;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getQualification() {
        return qualification;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    public String getGroupe() {
        return groupe;
    }

    public void setGroupe(String groupe) {
        this.groupe = groupe;
    }
}
