package fr.sylatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import fr.sylatro.activities.PIMainActivity;
import fr.sylatro.fragments.PIActualitesFragment;
import fr.sylatro.stubs.FeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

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
        System.out.println(AppRun.texts(activity.mainLayout));
    }
}
