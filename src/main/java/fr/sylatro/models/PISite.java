/*
 * Builds a site from a JSON object. Each key is read in its own try, so a missing or wrongly typed
 * site_id still lets site_nom be read.
 */
package fr.sylatro.models;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One favourite site. Keys carry the "site_" prefix. A missing id stays 0 and a missing name stays
 * null.
 */
public class PISite {

    private int siteId;
    private String site;

    public PISite(JSONObject dictParam, Context context){
        try {
            siteId = dictParam.getInt("site_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            site = dictParam.getString("site_nom");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getSiteId() {
        return siteId;
    }

    public String getSite() {
        return site;
    }
}
