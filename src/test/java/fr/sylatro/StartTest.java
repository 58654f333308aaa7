/*
 * Checks the start sequence. At first the splash is shown and the main layout hidden; after 2000
 * ms the news list is current, and its first article, the competitions menu and the collapsed ad
 * banner are in place.
 */
package fr.sylatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import fr.sylatro.activities.PIMainActivity;
import fr.sylatro.fragments.PIActualitesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashThenNewsFeed() throws Exception {
        PIMainActivity activity = AppRun.start(PIMainActivity.class);
        assertEquals(View.VISIBLE, activity.splashLayout.getVisibility());
        assertEquals(View.INVISIBLE, activity.mainLayout.getVisibility());

        // The splash must be over within these 2000 ms of the test clock.
        AppRun.wait(2000);
        assertEquals(View.INVISIBLE, activity.splashLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.mainLayout.getVisibility());
        assertTrue(activity.getCurrentFragment() instanceof PIActualitesFragment);
        // Both forms are accepted because the article's date reads "Aujourd'hui" when the test
        // runs on that same day.
        assertTrue(AppRun.texts(activity.mainLayout).contains("Victoire nette face à Racing Port - Le 16/12/2026 à 09:30")
                || AppRun.texts(activity.mainLayout).contains("Victoire nette face à Racing Port - Aujourd'hui à 09:30"));
        // The competitions are fetched and the menu built: one row per league.
        LinearLayout compet = activity.findViewById(R.id.competLayout);
        // The served competitions.json lists five leagues.
        assertEquals(5, compet.getChildCount());
        // No ad is served: the banner gives its room back and the app goes on.
        assertEquals(View.GONE, AppRun.find(activity.getCurrentFragment(), R.id.adView).getVisibility());
        assertFalse(activity.isFinishing());
    }
}
