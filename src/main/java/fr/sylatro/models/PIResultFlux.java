/*
 * Plain holder of one web service call's outcome, filled by the call and read by callers such as
 * GetArticle. The fields start as false and null, so a result that was never filled reads as a
 * failure with no data.
 */
package fr.sylatro.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Outcome of one web service call: success, and the JSON object or array that the call expects.
 */
public class PIResultFlux {

    private boolean success;
    private JSONObject resultDict;
    private JSONArray resultArray;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public JSONObject getResultDict() {
        return resultDict;
    }

    public void setResultDict(JSONObject resultDict) {
        this.resultDict = resultDict;
    }

    public JSONArray getResultArray() {
        return resultArray;
    }

    public void setResultArray(JSONArray resultArray) {
        this.resultArray = resultArray;
    }
}
