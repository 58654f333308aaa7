/*
 * Holds one match read from a feed JSON object: both teams with their logos and scores, plus the
 * match details and its live channels. The constructor reads each key in its own try block, so an
 * absent or mistyped key prints a stack trace and leaves that field at 0, null or false, while
 * later keys are still read. It then walks the "programmes" array and keeps only the entries whose
 * "type" is "direct", building a PIChaine from each.
 */
package fr.sylatro.models;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PIMatch {

    private String date;
    private String domicileLogo;
    private String domicileNom;
    /**
     * Read with getInt from "domicile_score". An absent or non-numeric value leaves 0, so a score
     * of 0 can also mean that no score was read; exterieurScore works the same way.
     */
    private int domicileScore;
    private String exterieurLogo;
    private String exterieurNom;
    private int exterieurScore;
    private int idMatch;
    /**
     * Kept as the feed's text, not as a PIJournee object.
     */
    private String journee;
    private String stade;
    private String status;
    /**
     * Read from "en_direct". It is false both when the feed says false and when the key is absent,
     * and estTermine works the same way.
     */
    private boolean enDirect;
    private boolean estTermine;


    /**
     * Created in the constructor before "programmes" is read, so after construction it is never
     * null, even when the array is absent. It becomes null only if setArrayOfChaines is given
     * null.
     */
    private ArrayList<PIChaine> arrayOfChaines;

    public PIMatch(JSONObject dictParam, Context context){
        try {
            domicileScore = dictParam.getInt("domicile_score");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            date = dictParam.getString("date");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            domicileLogo = dictParam.getString("domicile_logo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            domicileNom = dictParam.getString("domicile_nom");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            exterieurLogo = dictParam.getString("exterieur_logo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            exterieurNom = dictParam.getString("exterieur_nom");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            exterieurScore = dictParam.getInt("exterieur_score");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            idMatch = dictParam.getInt("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            journee = dictParam.getString("journee");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            stade = dictParam.getString("stade");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            status = dictParam.getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            enDirect = dictParam.getBoolean("en_direct");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            estTermine = dictParam.getBoolean("est_termine");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        arrayOfChaines = new ArrayList<>();
        JSONArray chaines = null;
        try {
            chaines = dictParam.getJSONArray("programmes");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An absent "programmes" array leaves chaines null, and an empty one skips the loop. Both
        // cases end with an empty list.
        if(chaines!=null && chaines.length()>0){
            for(int i=0; i<chaines.length(); i++){
                JSONObject chaineDict = null;
                try {
                    chaineDict = (JSONObject) chaines.get(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(chaineDict!=null){

                    // An entry without a readable "type" keeps type null and is dropped by the
                    // check below.
                    String type = null;
                    try {
                        type = chaineDict.getString("type");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Only live entries are kept. For example, an array of three entries typed
                    // "direct", something else, and "direct" gives two PIChaine objects, in array
                    // order.
                    if(type!=null && type.equals("direct")){

                        // The whole entry goes to PIChaine, which reads "chaine", "type" and
                        // "chaine_logo" from it again.
                        PIChaine chaine = new PIChaine(chaineDict, context);
                        arrayOfChaines.add(chaine);

                    }
                }
            }
        }
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDomicileLogo() {
        return domicileLogo;
    }

    public void setDomicileLogo(String domicileLogo) {
        this.domicileLogo = domicileLogo;
    }

    public String getDomicileNom() {
        return domicileNom;
    }

    public void setDomicileNom(String domicileNom) {
        this.domicileNom = domicileNom;
    }

    public int getDomicileScore() {
        return domicileScore;
    }

    public void setDomicileScore(int domicileScore) {
        this.domicileScore = domicileScore;
    }

    public String getExterieurLogo() {
        return exterieurLogo;
    }

    public void setExterieurLogo(String exterieurLogo) {
        this.exterieurLogo = exterieurLogo;
    }

    public String getExterieurNom() {
        return exterieurNom;
    }

    public void setExterieurNom(String exterieurNom) {
        this.exterieurNom = exterieurNom;
    }

    public int getExterieurScore() {
        return exterieurScore;
    }

    public void setExterieurScore(int exterieurScore) {
        this.exterieurScore = exterieurScore;
    }

    public int getIdMatch() {
        return idMatch;
    }

    public void setIdMatch(int idMatch) {
        this.idMatch = idMatch;
    }

    public String getJournee() {
        return journee;
    }

    public void setJournee(String journee) {
        this.journee = journee;
    }

    public String getStade() {
        return stade;
    }

    public void setStade(String stade) {
        this.stade = stade;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isEnDirect() {
        return enDirect;
    }

    public void setEnDirect(boolean enDirect) {
        this.enDirect = enDirect;
    }

    public boolean isEstTermine() {
        return estTermine;
    }

    public void setEstTermine(boolean estTermine) {
        this.estTermine = estTermine;
    }

    /**
     * Returns the match's own list, not a copy, so changes made through it change this match.
     */
    public ArrayList<PIChaine> getArrayOfChaines() {
        return arrayOfChaines;
    }

    public void setArrayOfChaines(ArrayList<PIChaine> arrayOfChaines) {
        this.arrayOfChaines = arrayOfChaines;
    }
}
