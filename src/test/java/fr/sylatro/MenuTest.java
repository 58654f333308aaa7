/*
 * Drives the side menu of the main activity under Robolectric: each test launches the app through
 * AppRun, clicks menu rows by their view ids, and checks which fragment becomes current, which
 * intents leave the app, and which league rows and icons the menu builds. The helper choose clicks
 * one entry and checks that the drawer closes and the history is reset to one fragment.
 * WithoutTwitter subclasses the activity to blank one string resource. The league test points
 * FeedServer at a temporary folder during launch and then back at stubs/data.
 */
package fr.sylatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import fr.sylatro.activities.PIMainActivity;
import fr.sylatro.fragments.PIActualitesFragment;
import fr.sylatro.fragments.PICalendrierFragment;
import fr.sylatro.fragments.PISiteFavorisFragment;
import fr.sylatro.fragments.PIVideosFragment;
import fr.sylatro.stubs.FeedServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: the side menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * A new empty folder for each test; the league test writes its own competitions.json here for
     * the feed server to serve.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /**
     * Clicks a menu row and returns the fragment it brings up. It requires the drawer to be closed
     * after settling and the history to hold exactly one fragment, so every menu entry is expected
     * to replace the whole history rather than push onto it.
     */
    private Fragment choose(PIMainActivity activity, int entry) {
        AppRun.click(activity.findViewById(entry));
        AppRun.settle(activity.drawerLayout);
        assertFalse(activity.drawerLayout.isDrawerOpen(activity.menuLayout));
        assertEquals(1, activity.historyFragments.size());
        return activity.getCurrentFragment();
    }

    @Test
    public void menuIconOpensTheDrawerWhoseEntriesSetTheirScreen() throws Exception {
        PIMainActivity activity = AppRun.launch();
        // The drawer is opened through the menu icon inside the current fragment, not through a
        // view of the activity itself.
        AppRun.click(AppRun.find(activity.getCurrentFragment(), R.id.menuImageView));
        AppRun.settle(activity.drawerLayout);
        assertTrue(activity.drawerLayout.isDrawerOpen(activity.menuLayout));

        // After the first choose the drawer is closed, and the next entries are clicked without
        // reopening it, because their views stay in the activity's view tree.
        assertTrue(choose(activity, R.id.programmeLayout) instanceof PICalendrierFragment);
        assertTrue(choose(activity, R.id.siteParSiteLayout) instanceof PISiteFavorisFragment);
        assertTrue(choose(activity, R.id.videosLayout) instanceof PIVideosFragment);
        PIActualitesFragment news = (PIActualitesFragment) choose(activity, R.id.actualitesLayout);
        // The news entry is checked by the feed URL it hands to the fragment, which must equal the
        // kFluxActu string.
        assertEquals(activity.getString(R.string.kFluxActu), news.url);
    }

    @Test
    public void notezContactAndSocialGoOutOfTheApp() throws Exception {
        PIMainActivity activity = AppRun.launch();
        AppRun.click(activity.findViewById(R.id.notezLayout));
        // getNextStartedActivity takes the oldest intent from Robolectric's record of started
        // activities, so each check consumes the intent of the click just before it.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=fr.sylatro"), market.getData());

        AppRun.click(activity.findViewById(R.id.contactLayout));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The contact row starts a chooser, and the mail intent it wraps travels in the
        // EXTRA_INTENT extra.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("mailto:"), mail.getData());
        assertEquals("contact@sylatro.fr", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // With url_twitter as built, the social section is expected to be visible; WithoutTwitter
        // checks the opposite case.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.socialSectionLayout).getVisibility());
        AppRun.click(activity.findViewById(R.id.socialLayout));
        assertEquals(Uri.parse(activity.getString(R.string.url_twitter)), shadowOf(activity).getNextStartedActivity().getData());
    }

    /** The app as built with an empty url_twitter. */
    public static class WithoutTwitter extends PIMainActivity {
        /**
         * Built lazily on the first call and then reused, so every lookup goes through the same
         * wrapper.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources base = super.getResources();
                // The wrapper shares the base assets, metrics and configuration, so only
                // getString(int) differs: url_twitter reads as empty and every other id passes
                // through.
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.url_twitter ? "" : super.getString(id);
                    }
                };
            }
            return resources;
        }
    }

    @Test
    public void socialRowHiddenWithoutTwitterUrl() throws Exception {
        // Started with the subclass, so the empty url_twitter is in effect from the activity's
        // creation onward.
        PIMainActivity activity = AppRun.start(WithoutTwitter.class);
        AppRun.idle();
        // An empty URL is expected to hide both the section header and the row itself.
        assertEquals(View.GONE, activity.findViewById(R.id.socialSectionLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.socialLayout).getVisibility());
    }

    @Test
    public void leagueRowsTakeTheIconThatTheirNamePrefixPicks() throws Exception {
        // Six names, one per case the test checks: the first gets the ligue icon, the next four
        // get the coupe icon, and the last gets none.
        String[] names = {"Ligue 2", "Champions Cup", "Europa Conference", "Coupe de la Ligue", "Trophée d'été", "Tournoi amical"};
        StringBuilder ligues = new StringBuilder("[");
        for (int i = 0; i < names.length; i++) {
            // Builds the JSON array by hand, using the index for both ids; for example, i = 1
            // gives {"ligue_id":1,"ligue_nom":"Champions Cup","saison_id":1}. Nothing is escaped,
            // so a name must not contain a quote or a backslash.
            ligues.append(i > 0 ? "," : "").append("{\"ligue_id\":").append(i).append(",\"ligue_nom\":\"").append(names[i])
                    .append("\",\"saison_id\":").append(i).append("}");
        }
        Files.write(new File(data.getRoot(), "competitions.json").toPath(), (ligues + "]").getBytes("UTF-8"));
        // The server runs on the temporary folder only during the launch, which is when the menu
        // fetches the competitions. The finally block puts it back on stubs/data, so later tests
        // see the usual data even if the launch throws.
        FeedServer.start(data.getRoot());
        PIMainActivity activity;
        try {
            activity = AppRun.launch();
        } finally {
            FeedServer.start(new File("stubs/data"));
        }
        ViewGroup compet = activity.findViewById(R.id.competLayout);
        assertEquals(names.length, compet.getChildCount());
        // Expected icons for the first five names only; the sixth row is checked for having no
        // drawable at all.
        int[] icons = {R.drawable.ligue, R.drawable.coupe, R.drawable.coupe, R.drawable.coupe, R.drawable.coupe};
        for (int i = 0; i < icons.length; i++) {
            // The icon is taken to be the first child of each row.
            ImageView icon = (ImageView) ((ViewGroup) compet.getChildAt(i)).getChildAt(0);
            // getCreatedFromResId reports which resource the drawable was made from; the league
            // name serves as the failure message.
            assertEquals(names[i], icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        assertNull(((ImageView) ((ViewGroup) compet.getChildAt(5)).getChildAt(0)).getDrawable());
    }
}
