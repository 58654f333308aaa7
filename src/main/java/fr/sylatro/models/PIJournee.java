/*
 * Holds an id and a label read from the keys "journee_id" and "intitule". An absent key leaves
 * that field at 0 or null.
 */
package fr.sylatro.models;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PIJournee {

    /**
     * Stays 0 when "journee_id" is absent or not a number.
     */
    private int journeeId;
    private String intitule;

    public PIJournee(JSONObject dictParam, Context context){
        try {
            journeeId = dictParam.getInt("journee_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            intitule = dictParam.getString("intitule");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getJourneeId() {
        return journeeId;
    }

    public void setJourneeId(int journeeId) {
        this.journeeId = journeeId;
    }

    public String getIntitule() {
        return intitule;
    }

    public void setIntitule(String intitule) {
        this.intitule = intitule;
    }
}
