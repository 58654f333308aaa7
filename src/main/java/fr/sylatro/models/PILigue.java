/*
 * Holds a league's id, logo, name and season id, read from one JSON object. Each key has its own
 * try block, so an absent key leaves only that field at 0 or null.
 */
package fr.sylatro.models;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PILigue {

    private int ligueId;
    private String logo;
    private String nom;
    /**
     * Read from "saison_id" of the same object, so each PILigue carries one season id. It stays 0
     * when the key is absent.
     */
    private int saisonId;

    /**
     * Reads ligue_id, ligue_logo, ligue_nom and saison_id. These key names carry prefixes that the
     * field names drop.
     */
    public PILigue(JSONObject dictParam, Context context){
        try {
            ligueId = dictParam.getInt("ligue_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            logo = dictParam.getString("ligue_logo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            nom = dictParam.getString("ligue_nom");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            saisonId = dictParam.getInt("saison_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    public int getLigueId() {
        return ligueId;
    }

    public void setLigueId(int ligueId) {
        this.ligueId = ligueId;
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

    public int getSaisonId() {
        return saisonId;
    }

    public void setSaisonId(int saisonId) {
        this.saisonId = saisonId;
    }
}
