/*
 * Calls the PIWebServices methods directly, outside any screen, against the stub feed server
 * started before each test. It checks both the parsed answers and the cases where isSuccess turns
 * false.
 */
package fr.sylatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import fr.sylatro.models.PIResultFlux;
import fr.sylatro.stubs.FeedServer;
import fr.sylatro.webservices.PIWebServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 11: the web service calls, against the feed server of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class WebServicesTest {

    /**
     * The Robolectric application, which supplies the kFlux strings the calls build their URLs
     * from.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        FeedServer.start();
    }

    @Test
    public void eachCallBuildsItsUrlAndReturnsTheAnswer() throws Exception {
        // Timestamp "0" means no lower bound at the server, so the newest page comes back; its
        // first article has id 100.
        PIResultFlux actus = PIWebServices.getArticlesForTimestamp(context, context.getString(R.string.kFluxActu), "0");
        assertTrue(actus.isSuccess());
        assertEquals(100, actus.getResultDict().getJSONArray("articles").getJSONObject(0).getInt("id"));
        // Article 101 is the second article, and its detail answer carries the html field.
        assertTrue(PIWebServices.getArticleDetailForId(context, 101).getResultDict().getString("html").contains("article 2"));
        assertEquals(5, PIWebServices.getCompetitionsWithHandler(context).getResultDict().getJSONArray("ligues").length());
        assertEquals(2, PIWebServices.getResultatsForSaisonId(context, 2001).getResultDict().getInt("journee"));
        // The matchday and calendar calls answer a bare array, read through getResultArray instead
        // of getResultDict.
        assertEquals(3, PIWebServices.getJournee(context, 301).getResultArray().length());
        assertEquals(7, PIWebServices.getCalendrier(context).getResultArray().length());
        PIResultFlux sites = PIWebServices.getSites(context);
        assertTrue(sites.isSuccess());
        assertEquals("Sylatro Sport", sites.getResultArray().getJSONObject(0).getString("site_nom"));
    }

    @Test
    public void failsWhenUnreachableOnAnErrorStatusOrOnAnotherBody() throws Exception {
        // Only the unreachable case needs serverDown; the other checks use the running server.
        AppRun.serverDown(() -> assertFalse(PIWebServices.getSites(context).isSuccess()));
        // The server answers 404 for an unknown id.
        assertFalse(PIWebServices.getArticleDetailForId(context, 999).isSuccess());
        assertFalse(PIWebServices.getJournee(context, 999).isSuccess());
        // An array where an object is expected, and an image where JSON is.
        assertFalse(PIWebServices.getArticlesForTimestamp(context, context.getString(R.string.kFluxSiteFavoris)
                .replaceAll("/$", ""), context.getString(R.string.kAppId)).isSuccess());
        // A URL under the images path makes the server answer PNG bytes, which are not JSON.
        assertFalse(PIWebServices.getArticlesForTimestamp(context, "http://localhost:" + FeedServer.PORT + "/images",
                "logo1.png").isSuccess());
    }
}
