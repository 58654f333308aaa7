/*
 * Checks the fragment history of the main activity: pushes, modal pushes, replaces, removals and
 * back presses, and whether historyFragments and the FragmentManager agree afterwards. Each test
 * starts from a launched activity whose current fragment becomes root, then uses the three blank
 * fragments a, b and c. Several operations drop fragments only after a delay, so the tests advance
 * time with AppRun.wait and check the state before and after it.
 */
package fr.sylatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;

import fr.sylatro.activities.PIMainActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 10: the fragment history of PISuperMainActivity. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private PIMainActivity activity;
    private Fragment root;
    /**
     * Plain Fragment instances, compared by identity in the expected lists.
     */
    private final Fragment a = new Fragment();
    private final Fragment b = new Fragment();
    private final Fragment c = new Fragment();

    @Before
    public void launch() throws Exception {
        activity = AppRun.launch();
        root = activity.getCurrentFragment();
    }

    /** The history is the given one, and the FragmentManager holds those fragments alone. */
    private void assertShown(Fragment... history) {
        AppRun.idle();
        assertEquals(List.of(history), activity.historyFragments);
        assertEquals(List.of(history), activity.getSupportFragmentManager().getFragments());
        assertFalse(history[history.length - 1].isHidden());
    }

    @Test
    public void backPopsTheHistoryAndClosesTheAppAtTheRoot() {
        activity.pushFragment(a, true);
        assertShown(root, a);
        // Pushing hides the fragment below rather than removing it from the manager.
        assertTrue(root.isHidden());
        activity.onBackPressed();
        assertShown(root);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // A back press with only root left finishes the activity instead of emptying the history.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void modalPushThenBackToFirst() {
        activity.pushModalFragment(a, true);
        activity.pushFragment(b, false);
        assertShown(root, a, b);
        assertTrue(a.isHidden());
        // backToFirst returns straight to root and drops a and b together.
        activity.backToFirst(true);
        assertShown(root);
    }

    @Test
    public void replaceAndPushRemovingOthersDropTheFragmentsBelowAfterTheirDelay() {
        activity.replaceFragment(a, true);
        AppRun.idle();
        // Right after a replace, the history already holds only a while the manager still keeps
        // root; root leaves the manager only after the 700 ms wait.
        assertEquals(List.of(a), activity.historyFragments);
        assertEquals(List.of(root, a), activity.getSupportFragmentManager().getFragments());
        assertFalse(a.isHidden());
        AppRun.wait(700);
        assertShown(a);

        activity.pushFragment(b, false);
        // b stays in the history until the delay ends, and afterwards a and c remain. Only the
        // fragment just below c is dropped, not every fragment under it.
        activity.pushFragmentAndRemoveOther(c, true);
        AppRun.idle();
        assertEquals(List.of(a, b, c), activity.historyFragments);
        AppRun.wait(700);
        assertShown(a, c);
    }

    @Test
    public void backRightAfterAReplaceGoesBelowTheReplacedFragment() {
        activity.pushFragment(a, false);
        activity.replaceFragment(b, false);
        // Back is pressed before the replace's delayed removal has run, and after the wait the app
        // must land on root, not on a.
        activity.onBackPressed();
        AppRun.wait(700);
        assertShown(root);
    }

    @Test
    public void delayedRemovalsEndWhileTheAppIsStopped() {
        activity.pushFragment(a, false);
        activity.replaceFragment(b, false);
        activity.pushFragmentAndRemoveOther(c, false);
        // The activity is paused and stopped before the delay ends, and the pending removals must
        // still complete, leaving root and c.
        AppRun.controller.pause().stop();
        AppRun.wait(700);
        assertShown(root, c);
    }

    @Test
    public void screensLeftWhileTheyLoadShowNothing() throws Exception {
        // The leaving action shared by the first four cases: the menu's news entry.
        Runnable menu = () -> activity.findViewById(R.id.actualitesLayout).performClick();
        // Each call gets the action that opens a screen, then the action that leaves it while it
        // loads.
        AppRun.leaveWhileLoading(activity, () -> activity.findViewById(R.id.siteParSiteLayout).performClick(), menu);
        AppRun.leaveWhileLoading(activity, () -> activity.findViewById(R.id.videosLayout).performClick(), menu);
        AppRun.leaveWhileLoading(activity, () -> activity.findViewById(R.id.programmeLayout).performClick(), menu);
        AppRun.leaveWhileLoading(activity, () -> ((ViewGroup) activity.findViewById(R.id.competLayout)).getChildAt(0).performClick(), menu);

        ListView news = AppRun.find(activity.getCurrentFragment(), R.id.actualitesListView);
        // Screens opened from a list are left with back(false) instead of through the menu.
        AppRun.leaveWhileLoading(activity, () -> news.performItemClick(null, 0, 0), () -> activity.back(false));
        // The sites screen is opened fully first, so that its list exists to be tapped.
        AppRun.click(activity.findViewById(R.id.siteParSiteLayout));
        ListView sites = AppRun.find(activity.getCurrentFragment(), R.id.sitesListView);
        AppRun.leaveWhileLoading(activity, () -> sites.performItemClick(null, 0, 0), () -> activity.back(false));
    }

    @Test
    public void removeFragmentAtOnceOrAfterASecond() {
        activity.pushFragment(a, false);
        activity.pushFragment(b, false);
        // With false, the removal shows in the history at once.
        activity.removeFragment(b, false);
        assertEquals(List.of(root, a), activity.historyFragments);
        activity.removeFragment(a, true);
        // The delayed removal is bracketed: a is still in the manager after 900 ms and gone 100 ms
        // later, so the delay lies between 900 and 1000 ms of the test clock.
        AppRun.wait(900);
        assertEquals(List.of(root, a), activity.getSupportFragmentManager().getFragments());
        AppRun.wait(100);
        assertEquals(List.of(root), activity.getSupportFragmentManager().getFragments());
        assertEquals(List.of(root), activity.historyFragments);
    }
}
