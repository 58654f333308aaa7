/*
 * Tests the club calendar screen, opened from its menu entry after launching the app against the
 * stub feed server. The tests check the default data's rows, their scores, statuses and channels,
 * and the initial scroll to the first upcoming match. They also cover dates that cannot be read,
 * served through AppRun.serving, and the error dialog shown when the server is down.
 * UNREADABLE_DATES is shared with LigueTest.
 */
package fr.sylatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import fr.sylatro.activities.PIMainActivity;
import fr.sylatro.fragments.PICalendrierFragment;
import fr.sylatro.utils.PIUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 6: the club calendar. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /**
     * Template for one match: %d fills the id, %s the date, and the two %b flags fill est_termine
     * and en_direct.
     */
    private static final String MATCH = "{\"id\":%d,\"date\":\"%s\",\"domicile_nom\":\"A\",\"exterieur_nom\":\"B\",\"est_termine\":%b,\"en_direct\":%b}";

    /** A finished, a live and an upcoming match, each with a date that can't be read. */
    static final String UNREADABLE_DATES = String.format(MATCH, 1, "", true, false) + ","
            + String.format(MATCH, 2, "demain", false, true) + "," + String.format(MATCH, 3, "2026-12-20", false, false);

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private PIMainActivity activity;

    @Before
    public void launch() throws Exception {
        activity = AppRun.launch();
    }

    private PICalendrierFragment open() {
        AppRun.click(activity.findViewById(R.id.programmeLayout));
        // Lets the screen's transaction run and its inline task deliver before the fragment is
        // read.
        AppRun.wait(100);
        return (PICalendrierFragment) activity.getCurrentFragment();
    }

    @Test
    public void oneRowPerMatchWithItsStateAndDirectChannelsOnly() {
        ViewGroup rows = AppRun.find(open(), R.id.resultatsContentLayout);
        // The default calendar data gives seven children in the content layout.
        assertEquals(7, rows.getChildCount());
        View done = rows.getChildAt(1);
        // A finished match lists its texts in layout order, with the score and "Terminé" as its
        // status.
        assertEquals(List.of("Journée 14", "Le 29/11/2026 à 17:00", "AS Montagne", "2 - 0", "Terminé", "FC Sylatro"),
                AppRun.texts(done));
        View live = rows.getChildAt(3);
        assertEquals("1 - 0", AppRun.text(live, R.id.scoreTextView));
        assertEquals("En direct", AppRun.text(live, R.id.statusTextView));
        View next = rows.getChildAt(4);
        // An upcoming match shows " - " with no numbers and an empty status.
        assertEquals(" - ", AppRun.text(next, R.id.scoreTextView));
        assertEquals("", AppRun.text(next, R.id.statusTextView));
        assertEquals("Le 20/12/2026 à 15:00", AppRun.text(next, R.id.dateTextView));

        // Channels: direct + replay, two directs, a "resume" alone.
        assertEquals(1, ((ViewGroup) done.findViewById(R.id.chainesLayout)).getChildCount());
        // Per the comment above, a match with two direct channels shows both, while the next row's
        // lone "resume" shows none.
        assertEquals(2, ((ViewGroup) next.findViewById(R.id.chainesLayout)).getChildCount());
        assertEquals(0, ((ViewGroup) rows.getChildAt(5).findViewById(R.id.chainesLayout)).getChildCount());
    }

    @Test
    public void scrolledToTheFirstUpcomingMatch() {
        ScrollView scroll = AppRun.find(open(), R.id.resultatsScrollView);
        // Each row is 150 dp tall and the first upcoming match is at index 4. Example: at density
        // 1.0 the scroll is 4 × 150 = 600 pixels.
        assertEquals(4 * PIUtils.getValueInDP(activity, 150), scroll.getScrollY());
    }

    @Test
    public void unreadableDatesLeaveTheDateEmpty() throws Exception {
        AppRun.serving(data.getRoot(), "calendrier.json", "[" + UNREADABLE_DATES + "]", () -> {
            ViewGroup rows = AppRun.find(open(), R.id.resultatsContentLayout);
            // Three matches give three rows; each keeps its team names and leaves the date text
            // empty.
            assertEquals(3, rows.getChildCount());
            for (int i = 0; i < 3; i++) {
                assertTrue(AppRun.texts(rows.getChildAt(i)).contains("A"));
                assertEquals("", AppRun.text(rows.getChildAt(i), R.id.dateTextView));
            }
        });
    }

    @Test
    public void failedCallShowsErrorDialog() throws Exception {
        // open runs while the server is stopped, so its call fails and the error dialog must be
        // showing afterwards.
        AppRun.serverDown(this::open);
        AppRun.assertErrorShown();
    }
}
