/*
 * Holds one article read from a feed JSON object. The constructor reads each key in its own try
 * block, so a missing or mistyped key only prints a stack trace and leaves that field at 0 or
 * null, and the other keys are still read. The getters and setters then give direct access to the
 * fields.
 */
package fr.sylatro.models;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PIArticle {

    /**
     * Read from "id"; stays 0 when the key is absent or not a number.
     */
    private int idArticle;
    private String titre;
    private String image;
    /**
     * Not read by the constructor, like html; both stay null until their setter is called.
     */
    private String imageDetail;
    /**
     * Kept as the feed's text. PIVideosFragment parses it with the pattern yyyy-MM-dd HH:mm:ss to
     * build its paging cursor, so text in another format leaves that cursor where it was.
     */
    private String date;
    private String fournisseur;
    private String lien;
    private String categorie;
    private String html;
    private String resume;

    /**
     * Reads id, titre, image, date, fournisseur, lien, categorie and resume.
     */
    public PIArticle(JSONObject dictParam, Context context){
        try {
            idArticle = dictParam.getInt("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            titre = dictParam.getString("titre");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            image = dictParam.getString("image");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            date = dictParam.getString("date");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            fournisseur = dictParam.getString("fournisseur");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            lien = dictParam.getString("lien");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            categorie = dictParam.getString("categorie");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            resume = dictParam.getString("resume");
        } catch (JSONException e) {
            e.printStackTrace();
        }



    }

    public int getIdArticle() {
        return idArticle;
    }

    public void setIdArticle(int idArticle) {
        this.idArticle = idArticle;
    }

    public String getTitre() {
        return titre;
    }

    public void setTitre(String titre) {
        this.titre = titre;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFournisseur() {
        return fournisseur;
    }

    public void setFournisseur(String fournisseur) {
        this.fournisseur = fournisseur;
    }

    public String getLien() {
        return lien;
    }

    public void setLien(String lien) {
        this.lien = lien;
    }

    public String getCategorie() {
        return categorie;
    }

    public void setCategorie(String categorie) {
        this.categorie = categorie;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getResume() {
        return resume;
    }

    public void setResume(String resume) {
        this.resume = resume;
    }

    public String getImageDetail() {
        return imageDetail;
    }

    public void setImageDetail(String imageDetail) {
        this.imageDetail = imageDetail;
    }
}
