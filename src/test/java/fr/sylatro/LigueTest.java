/*
 * Tests a league screen opened from a side menu row after launching the app against the stub feed
 * server. The tests check the results tab and its scroll, the standings rows and colours, the
 * current matchday, and the matchday chooser. They also check recreation while the chooser is
 * open, unreadable dates, group headers, cups without standings, and the error dialog when the
 * season call fails. open and color are the shared helpers; serving swaps in a custom saisons.json
 * for one test.
 */
package fr.sylatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import fr.sylatro.activities.PIMainActivity;
import fr.sylatro.fragments.PIActualitesFragment;
import fr.sylatro.fragments.PILigueFragment;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 9: a league's results, matchdays and standings. */
@RunWith(RobolectricTestRunner.class)
public class LigueTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private PIMainActivity activity;

    @Before
    public void launch() throws Exception {
        activity = AppRun.launch();
    }

    /** Opens the league of the side menu's row at position, as the user does. */
    private PILigueFragment open(int position) {
        // The children of competLayout are the side menu's league rows, so position picks the
        // league.
        AppRun.click(((ViewGroup) activity.findViewById(R.id.competLayout)).getChildAt(position));
        AppRun.wait(100);
        return (PILigueFragment) activity.getCurrentFragment();
    }

    private static int color(View view) {
        // A view without a background counts as colour 0; any other background is expected to be a
        // ColorDrawable.
        return view.getBackground() == null ? 0 : ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void leagueShowsResultsStandingsAndTheCurrentMatchdayInTabs() {
        PILigueFragment ligue = open(0);
        assertEquals("Ligue 1", AppRun.<TextView>find(ligue, R.id.titreTextView).getText().toString());
        assertEquals(5, AppRun.<ViewGroup>find(ligue, R.id.resultatsContentLayout).getChildCount());
        // The results tab opens already scrolled down from the top.
        assertTrue(AppRun.find(ligue, R.id.resultatsScrollView).getScrollY() > 0);

        AppRun.click(AppRun.find(ligue, R.id.classementTextView));
        assertEquals(View.VISIBLE, AppRun.find(ligue, R.id.classementScrollView).getVisibility());
        assertEquals(View.INVISIBLE, AppRun.find(ligue, R.id.resultatsScrollView).getVisibility());
        ViewGroup classement = AppRun.find(ligue, R.id.classementContentLayout);
        // One header row followed by six club rows.
        assertEquals(1 + 6, classement.getChildCount());
        ViewGroup club = (ViewGroup) classement.getChildAt(1);
        // Texts of the first club row in column order, with the goal difference signed, as in +8.
        assertEquals(List.of("1", "FC Sylatro", "34", "15", "11", "1", "3", "+8"), AppRun.texts(club));
        // The first club row has a light grey background and its first cell is green; the fourth
        // row and its first cell have no background.
        assertEquals(Color.rgb(235, 235, 235), color(club));
        assertEquals(Color.parseColor("#2e7d32"), color(club.getChildAt(0)));
        ViewGroup fourth = (ViewGroup) classement.getChildAt(4);
        assertEquals(0, color(fourth));
        assertEquals(0, color(fourth.getChildAt(0)));

        AppRun.click(AppRun.find(ligue, R.id.calendrierTextView));
        assertEquals(View.VISIBLE, AppRun.find(ligue, R.id.journeeScrollView).getVisibility());
        List<String> journee = AppRun.texts(AppRun.find(ligue, R.id.journeeContentLayout));
        // The title and the matches are of the same matchday, the one at the season's "journee".
        assertEquals("∨ Journée 16", journee.get(0));
        assertEquals(List.of("FC Sylatro", "2 - 0", "AS Montagne"), journee.subList(2, 5));
        // Twelve texts in all: 1 + 2 + 3 × 3.
        assertEquals(1 + 2 + 3 * 3, journee.size());
    }

    @Test
    public void chooserChecksTheCurrentMatchdayAndLoadsTheChosenOne() {
        PILigueFragment ligue = open(0);
        AppRun.click(AppRun.find(ligue, R.id.calendrierTextView));
        ViewGroup content = AppRun.find(ligue, R.id.journeeContentLayout);
        // The first child of the title row opens the chooser dialog.
        AppRun.click(((ViewGroup) content.getChildAt(0)).getChildAt(0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView items = ((AlertDialog) dialog).getListView();
        // Four matchdays are offered and the current one, at position 2, is checked; position 0 is
        // Journée 14.
        assertEquals(4, items.getCount());
        assertEquals(2, items.getCheckedItemPosition());

        // Choosing position 0 loads Journée 14 and replaces the content in the same layout.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        AppRun.idle();
        List<String> journee = AppRun.texts(content);
        assertEquals("∨ Journée 14", journee.get(0));
        assertEquals(List.of("FC Sylatro", "1 - 0", "Olympique Rivière"), journee.subList(2, 5));
    }

    @Test
    public void recreatedWithTheChooserOpenStartsAgainOnTheNews() {
        PILigueFragment ligue = open(0);
        AppRun.click(AppRun.find(ligue, R.id.calendrierTextView));
        AppRun.click(((ViewGroup) AppRun.<ViewGroup>find(ligue, R.id.journeeContentLayout).getChildAt(0)).getChildAt(0));
        // The activity is recreated while the chooser dialog is open, then 2000 ms are run to get
        // past the splash again.
        PIMainActivity recreated = AppRun.controller.recreate().get();
        AppRun.wait(2000);
        assertTrue(recreated.getCurrentFragment() instanceof PIActualitesFragment);
        // After recreation, the activity's history list must match the support fragment manager's
        // fragments exactly.
        assertEquals(recreated.historyFragments, recreated.getSupportFragmentManager().getFragments());
        assertNull(recreated.getFragmentManager().findFragmentByTag(""));
    }

    @Test
    public void unreadableDatesAndAPositionPastTheMatchdaysStillShowTheMatches() throws Exception {
        // journee is 1 while the only entry in journees has journee_id 0, so the matchday position
        // lies past the list.
        String saison = "[{\"saison_id\":2001,\"journee\":1,\"classement\":[],\"matchs\":[" + CalendarTest.UNREADABLE_DATES
                + "],\"journees\":[{\"journee_id\":0,\"intitule\":\"J1\",\"matchs\":[" + CalendarTest.UNREADABLE_DATES + "]}]}]";
        AppRun.serving(data.getRoot(), "saisons.json", saison, () -> {
            PILigueFragment ligue = open(0);
            ViewGroup resultats = AppRun.find(ligue, R.id.resultatsContentLayout);
            assertEquals(3, resultats.getChildCount());
            // The third match's date text stays empty.
            assertEquals("", AppRun.text(resultats.getChildAt(2), R.id.dateTextView));
            AppRun.click(AppRun.find(ligue, R.id.calendrierTextView));
            List<String> journee = AppRun.texts(AppRun.find(ligue, R.id.journeeContentLayout));
            // The last match shows only its two team names, with no score text.
            assertEquals(List.of("A", "0 - 0", "B", "A", "0 - 0", "B", "A", "B"), journee);
        });
    }

    @Test
    public void groupsHaveTheirHeaderAndCupsNoStandingsTab() {
        PILigueFragment champions = open(1);
        AppRun.click(AppRun.find(champions, R.id.classementTextView));
        ViewGroup classement = AppRun.find(champions, R.id.classementContentLayout);
        // Two group headers plus six club rows; the header of group B sits at index 4.
        assertEquals(2 + 6, classement.getChildCount());
        assertEquals("Groupe A", AppRun.texts(classement.getChildAt(0)).get(0));
        assertEquals("Groupe B", AppRun.texts(classement.getChildAt(4)).get(0));

        assertEquals(View.VISIBLE, AppRun.find(champions, R.id.classementLayout).getVisibility());
        // The rows at positions 3 and 4 are leagues whose standings tab is GONE.
        assertEquals(View.GONE, AppRun.find(open(3), R.id.classementLayout).getVisibility());
        assertEquals(View.GONE, AppRun.find(open(4), R.id.classementLayout).getVisibility());
    }

    @Test
    public void failedSeasonShowsErrorDialog() throws Exception {
        // The season is opened while the server is stopped, so the error dialog must be showing.
        AppRun.serverDown(() -> open(0));
        AppRun.assertErrorShown();
    }
}
