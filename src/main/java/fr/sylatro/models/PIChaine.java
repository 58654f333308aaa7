/*
 * Holds one channel entry read from a JSON object with the keys "chaine", "type" and
 * "chaine_logo". Each read has its own try block, so an absent key leaves only that field null.
 */
package fr.sylatro.models;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PIChaine {

    private String chaine;
    /**
     * Holds the entry's "type". PIMatch builds a PIChaine only for entries whose type is "direct",
     * so for chaines built there this field is "direct".
     */
    private String typeChaine;
    private String logoChaine;

    public PIChaine(JSONObject dictParam, Context context){
        try {
            chaine = dictParam.getString("chaine");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            typeChaine = dictParam.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            logoChaine = dictParam.getString("chaine_logo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getChaine() {
        return chaine;
    }

    public void setChaine(String chaine) {
        this.chaine = chaine;
    }

    public String getTypeChaine() {
        return typeChaine;
    }

    public void setTypeChaine(String typeChaine) {
        this.typeChaine = typeChaine;
    }

    public String getLogoChaine() {
        return logoChaine;
    }

    public void setLogoChaine(String logoChaine) {
        this.logoChaine = logoChaine;
    }
}
