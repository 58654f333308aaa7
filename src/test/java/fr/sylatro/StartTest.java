package fr.sylatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import fr.sylatro.activities.PIMainActivity;
import fr.sylatro.fragments.PIActualitesFragment;
import fr.sylatro.stubs.FeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Job 1: the start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashThenNewsFeed() throws Exception {
        FeedServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PIMainActivity activity = Robolectric.buildActivity(PIMainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        assertEquals(View.VISIBLE, activity.splashLayout.getVisibility());
        assertEquals(View.INVISIBLE, activity.mainLayout.getVisibility());

        AppRun.wait(2000);
        assertEquals(View.INVISIBLE, activity.splashLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.mainLayout.getVisibility());
        assertTrue(activity.getCurrentFragment() instanceof PIActualitesFragment);
        assertTrue(AppRun.texts(activity.mainLayout).contains("Victoire nette face à Racing Port - Le 16/12/2026 à 09:30")
                || AppRun.texts(activity.mainLayout).contains("Victoire nette face à Racing Port - Aujourd'hui à 09:30"));
        // The competitions are fetched and the menu built: one row per league.
        LinearLayout compet = activity.findViewById(R.id.competLayout);
        assertEquals(5, compet.getChildCount());
        // No ad is served: the banner gives its room back and the app goes on.
        assertEquals(View.GONE, AppRun.find(activity.getCurrentFragment(), R.id.adView).getVisibility());
        assertFalse(activity.isFinishing());
    }
}
