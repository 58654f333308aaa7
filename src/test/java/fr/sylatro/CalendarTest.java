package fr.sylatro;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import fr.sylatro.activities.PIMainActivity;
import fr.sylatro.fragments.PICalendrierFragment;
import fr.sylatro.utils.PIUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 6: the club calendar. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    private PIMainActivity activity;

    @Before
    public void launch() throws Exception {
        activity = AppRun.launch();
    }

    private PICalendrierFragment open() {
        AppRun.click(activity.findViewById(R.id.programmeLayout));
        AppRun.wait(100);
        return (PICalendrierFragment) activity.getCurrentFragment();
    }

    @Test
    public void oneRowPerMatchWithItsStateAndDirectChannelsOnly() {
        ViewGroup rows = AppRun.find(open(), R.id.resultatsContentLayout);
        assertEquals(7, rows.getChildCount());
        View done = rows.getChildAt(1);
        assertEquals(List.of("Journée 14", "Le 29/11/2026 à 17:00", "AS Montagne", "2 - 0", "Terminé", "FC Sylatro"),
                AppRun.texts(done));
        View live = rows.getChildAt(3);
        assertEquals("1 - 0", AppRun.text(live, R.id.scoreTextView));
        assertEquals("En direct", AppRun.text(live, R.id.statusTextView));
        View next = rows.getChildAt(4);
        assertEquals(" - ", AppRun.text(next, R.id.scoreTextView));
        assertEquals("", AppRun.text(next, R.id.statusTextView));
        assertEquals("Le 20/12/2026 à 15:00", AppRun.text(next, R.id.dateTextView));

        // Channels: direct + replay, two directs, a "resume" alone.
        assertEquals(1, ((ViewGroup) done.findViewById(R.id.chainesLayout)).getChildCount());
        assertEquals(2, ((ViewGroup) next.findViewById(R.id.chainesLayout)).getChildCount());
        assertEquals(0, ((ViewGroup) rows.getChildAt(5).findViewById(R.id.chainesLayout)).getChildCount());
    }

    @Test
    public void scrolledToTheFirstUpcomingMatch() {
        ScrollView scroll = AppRun.find(open(), R.id.resultatsScrollView);
        assertEquals(4 * PIUtils.getValueInDP(activity, 150), scroll.getScrollY());
    }

    @Test
    public void failedCallShowsErrorDialog() throws Exception {
        AppRun.serverDown(this::open);
        AppRun.assertErrorShown();
    }
}
