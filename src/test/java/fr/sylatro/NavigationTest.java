package fr.sylatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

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
        assertTrue(root.isHidden());
        activity.onBackPressed();
        assertShown(root);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void modalPushThenBackToFirst() {
        activity.pushModalFragment(a, true);
        activity.pushFragment(b, false);
        assertShown(root, a, b);
        assertTrue(a.isHidden());
        activity.backToFirst(true);
        assertShown(root);
    }

    @Test
    public void replaceAndPushRemovingOthersDropTheFragmentsBelowAfterTheirDelay() {
        activity.replaceFragment(a, true);
        assertShown(root, a);
        AppRun.wait(700);
        assertShown(a);

        activity.pushFragment(b, false);
        activity.pushFragmentAndRemoveOther(c, true);
        AppRun.idle();
        assertEquals(List.of(a, b, c), activity.historyFragments);
        AppRun.wait(700);
        assertShown(a, c);
    }

    @Test
    public void removeFragmentAtOnceOrAfterASecond() {
        activity.pushFragment(a, false);
        activity.pushFragment(b, false);
        activity.removeFragment(b, false);
        assertEquals(List.of(root, a), activity.historyFragments);
        activity.removeFragment(a, true);
        AppRun.wait(900);
        assertEquals(List.of(root, a), activity.getSupportFragmentManager().getFragments());
        AppRun.wait(100);
        assertEquals(List.of(root), activity.getSupportFragmentManager().getFragments());
        assertEquals(List.of(root), activity.historyFragments);
    }
}
