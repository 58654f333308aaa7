/*
 * Fetches JSON from remote feeds with blocking HTTP GET requests on the calling thread and wraps
 * the parsed result in a PIResultFlux. Each public method builds a URL from string resources or
 * its parameters, adds the api_key query, and passes it to callHttp. callHttp returns the response
 * body or null. The method then parses the body either as a JSONObject, stored with setResultDict,
 * or as a JSONArray, stored with setResultArray. A null body or a parse error sets success to
 * false. The methods share no state, so they can be called in any order.
 */
package fr.sylatro.webservices;

import android.content.Context;

import fr.sylatro.R;
import fr.sylatro.models.PIResultFlux;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PIWebServices
{
    public PIWebServices()
    {

    }


    /**
     * Joins the body lines with no separators. A parse still works because JSON treats newlines
     * between tokens as whitespace.
     */
    private static String callHttp(String aUrl, Context aContext)
    {
        StringBuilder chaine = null;
        HttpURLConnection connexion = null;

        try
        {
            URL url = new URL(aUrl);
            connexion = (HttpURLConnection) url.openConnection();

            connexion.setRequestMethod("GET");
            connexion.setRequestProperty("Accept", "application/json");

            connexion.setDoInput(true);

            connexion.connect();

            // The status code is read but never checked. For error statuses,
            // HttpURLConnection.getInputStream throws an IOException, so the method returns null
            // instead of an error body.
            connexion.getResponseCode();

            InputStream inputStream = connexion.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
            String line = "";
            // chaine is created only after the stream opens. A failure before this point returns
            // null, but a failure part-way through reading returns the partial text, which then
            // usually fails JSON parsing.
            chaine = new StringBuilder();

            while ((line = rd.readLine()) != null)
            {
                chaine.append(line);
            }

        } catch (IOException e)
        {
            // Network or read errors are ignored
        } finally
        {
            // Closes the connection and its streams, whether the read ended or failed
            if (connexion != null)
            {
                connexion.disconnect();
            }
        }

        // Null here is the only failure signal callers get from this method.
        return (chaine != null) ? chaine.toString() : null;
    }


    /**
     * Expects a JSON object body. For example, a base of "…/flux" with timestamp "42" requests
     * "…/flux/42?api_key=…". An array body fails parsing and gives success false.
     */
    public static PIResultFlux getArticlesForTimestamp(Context context, String urlFlux, String timestamp)
    {
        PIResultFlux result = new PIResultFlux();
        JSONObject responseDictObj = null;

        String url = urlFlux + "/" + timestamp + "?api_key=YOUR_API_KEY";
        String responseString = callHttp(url, context);

        // Prints the raw body, or "null", to standard output on every call.
        System.out.println("LOGCLEM getArticlesForTimestamp result=" + responseString);

        if (responseString != null)
        {
            // Parse JSON
            try
            {
                responseDictObj = new JSONObject(responseString);
                result.setResultDict(responseDictObj);
                result.setSuccess(true);

            } catch (JSONException e)
            {
                // Only the success flag is set on this path. The stack trace goes to standard
                // error.
                result.setSuccess(false);
                e.printStackTrace();
            }
        } else
        {
            result.setSuccess(false);
        }

        return result;
    }


    /**
     * The base URL comes from the kFluxArticle resource, and the id is joined to it with "/".
     */
    public static PIResultFlux getArticleDetailForId(Context context, int idArticle)
    {
        PIResultFlux result = new PIResultFlux();
        JSONObject responseDictObj = null;

        String url = context.getString(R.string.kFluxArticle) + "/" + idArticle + "?api_key=YOUR_API_KEY";
        String responseString = callHttp(url, context);

        System.out.println("LOGCLEM getArticleDetailForId result=" + responseString);

        if (responseString != null)
        {
            // Parse JSON
            try
            {
                responseDictObj = new JSONObject(responseString);
                result.setResultDict(responseDictObj);
                result.setSuccess(true);

            } catch (JSONException e)
            {
                result.setSuccess(false);
                e.printStackTrace();
            }
        } else
        {
            result.setSuccess(false);
        }

        return result;
    }


    public static PIResultFlux getCompetitionsWithHandler(Context context)
    {
        PIResultFlux result = new PIResultFlux();
        JSONObject responseDictObj = null;

        // The kAppId resource is appended with no separator, so kFluxCompet must end with whatever
        // separator the server expects.
        String url = context.getString(R.string.kFluxCompet) + context.getString(R.string.kAppId) + "?api_key=YOUR_API_KEY";
        String responseString = callHttp(url, context);

        System.out.println("LOGCLEM getCompetitionsWithHandler result=" + responseString);

        if (responseString != null)
        {
            try
            {
                responseDictObj = new JSONObject(responseString);
                result.setResultDict(responseDictObj);
                result.setSuccess(true);
            } catch (JSONException e)
            {
                result.setSuccess(false);
                e.printStackTrace();
            }
        } else
        {
            result.setSuccess(false);
        }

        return result;
    }


    public static PIResultFlux getResultatsForSaisonId(Context context, int saisonId)
    {
        PIResultFlux result = new PIResultFlux();
        JSONObject responseDictObj = null;

        // replace substitutes every literal "saison_id" in the resource with the number. For
        // example, saisonId 7 turns "…/saison_id/…" into "…/7/…". The app id is then appended
        // directly after it.
        String url = context.getString(R.string.kFluxCalendrierLigue).replace("saison_id", "" + saisonId) + context.getString(R.string.kAppId) + "?api_key=YOUR_API_KEY";
        String responseString = callHttp(url, context);

        System.out.println("LOGCLEM getResultatsForSaisonId result=" + responseString);

        if (responseString != null)
        {
            try
            {
                responseDictObj = new JSONObject(responseString);
                result.setResultDict(responseDictObj);
                result.setSuccess(true);
            } catch (JSONException e)
            {
                result.setSuccess(false);
                e.printStackTrace();
            }
        } else
        {
            result.setSuccess(false);
        }

        return result;
    }


    /**
     * Unlike the article and timestamp methods, no "/" is inserted before idJournee, so the
     * kFluxCalendrierJournee resource must supply it.
     */
    public static PIResultFlux getJournee(Context context, int idJournee)
    {
        PIResultFlux result = new PIResultFlux();
        JSONArray responseArrayObj = null;

        String url = context.getString(R.string.kFluxCalendrierJournee) + idJournee + "?api_key=YOUR_API_KEY";
        String responseString = callHttp(url, context);

        System.out.println("LOGCLEM getJournee result=" + responseString);

        if (responseString != null)
        {
            try
            {
                // The endpoints used by this method and the two after it return a top-level JSON
                // array. An object body throws JSONException here and gives success false.
                responseArrayObj = new JSONArray(responseString);
                result.setResultArray(responseArrayObj);
                result.setSuccess(true);
            } catch (JSONException e)
            {
                result.setSuccess(false);
                e.printStackTrace();
            }
        } else
        {
            result.setSuccess(false);
        }

        return result;
    }


    public static PIResultFlux getCalendrier(Context context)
    {
        PIResultFlux result = new PIResultFlux();
        JSONArray responseArrayObj = null;

        // Same pattern as the competition URL: the club calendar resource followed directly by the
        // app id.
        String url = context.getString(R.string.kFluxCalendrierClub) + context.getString(R.string.kAppId) + "?api_key=YOUR_API_KEY";
        String responseString = callHttp(url, context);

        System.out.println("LOGCLEM getCalendrier result=" + responseString);

        if (responseString != null)
        {
            try
            {
                responseArrayObj = new JSONArray(responseString);
                result.setResultArray(responseArrayObj);
                result.setSuccess(true);
            } catch (JSONException e)
            {
                result.setSuccess(false);
                e.printStackTrace();
            }
        } else
        {
            result.setSuccess(false);
        }

        return result;
    }


    public static PIResultFlux getSites(Context context)
    {
        PIResultFlux result = new PIResultFlux();
        JSONArray responseArrayObj = null;

        // The favourite-sites feed is also keyed by the app id and is parsed as an array below.
        String url = context.getString(R.string.kFluxSiteFavoris) + context.getString(R.string.kAppId) + "?api_key=YOUR_API_KEY";
        String responseString = callHttp(url, context);

        System.out.println("LOGCLEM getSites result=" + responseString);

        if (responseString != null)
        {
            try
            {
                responseArrayObj = new JSONArray(responseString);
                result.setResultArray(responseArrayObj);
                result.setSuccess(true);
            } catch (JSONException e)
            {
                result.setSuccess(false);
                e.printStackTrace();
            }
        } else
        {
            result.setSuccess(false);
        }

        return result;
    }

}
