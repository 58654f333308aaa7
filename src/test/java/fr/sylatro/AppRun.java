/*
 * Test helper that starts the app under Robolectric against the local stub feed server and drives
 * its UI the way a user would. start boots the server, makes AsyncTasks run their work inline,
 * builds the activity through its full setup, and keeps its controller so tests can recreate it.
 * The other helpers advance the paused main looper after each action, so that posted work and task
 * results land before assertions run. serverDown and serving change the server's state only for
 * one call and always put the default server back, so one test's setup does not leak into the
 * next.
 */
package fr.sylatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import fr.sylatro.activities.PIMainActivity;
import fr.sylatro.stubs.FeedServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Launches the app as its host does, against the feed server of stubs/. */
final class AppRun {

    /** The host's hold on the activity that start launched last. */
    static ActivityController<? extends PIMainActivity> controller;

    private AppRun() {
    }

    /** Starts the activity from the launcher, with its web service tasks run inline; the splash still shows. */
    static <T extends PIMainActivity> T start(Class<T> activity) throws IOException {
        FeedServer.start();
        // With Runnable::run as the executor, a task's background work runs on the thread that
        // starts it, with no separate worker thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup drives the activity through create, start, postCreate, resume and visible.
        ActivityController<T> started = Robolectric.buildActivity(activity, intent).setup();
        controller = started;
        return started.get();
    }

    /** Starts PIMainActivity as start does, past the splash. */
    static PIMainActivity launch() throws IOException {
        PIMainActivity activity = start(PIMainActivity.class);
        // Looper time is simulated, so this advances 2000 ms without sleeping; that is enough to
        // get past the splash.
        wait(2000);
        return activity;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Runs the call with the feed server stopped, as when it can't be reached. */
    static void serverDown(Runnable call) throws IOException {
        FeedServer.stop();
        try {
            call.run();
        } finally {
            FeedServer.start();
        }
    }

    /** Runs the call with the feed server answering from folder, where the data file name holds json. */
    static void serving(File folder, String name, String json, Runnable call) throws IOException {
        // The file is written before the server starts, so the server finds it in folder right
        // away.
        Files.write(new File(folder, name).toPath(), json.getBytes(StandardCharsets.UTF_8));
        FeedServer.start(folder);
        try {
            call.run();
        } finally {
            // Restarting with no folder brings the default data back for the tests that follow.
            FeedServer.stop();
            FeedServer.start();
        }
    }

    /**
     * Opens a screen while the server is down and leaves it before its failed load has ended: the
     * screen left shows no error, and nothing throws.
     */
    static void leaveWhileLoading(PIMainActivity activity, Runnable open, Runnable leave) throws IOException {
        FragmentManager fragments = activity.getSupportFragmentManager();
        serverDown(() -> {
            open.run();
            // Pending transactions run while the server is still down, so the screen's view is
            // created and its failing load starts before leave runs.
            fragments.executePendingTransactions();
        });
        leave.run();
        fragments.executePendingTransactions();
        // idle delivers any queued task result after the screen has been left; the screen's task
        // must then show nothing, for example through GetArticle's isAdded check.
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The error dialog of the app is on screen. */
    static void assertErrorShown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checks both that a dialog exists and that it is still on screen.
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Une_erreur_est_survenue_Veuillez_reessayer_ulterieurement),
                shadowOf(dialog).getMessage());
    }

    /**
     * Shows the last row and ends the scroll there, as the user's fling does. The list's adapter
     * keeps its rows until the page that this loads is shown.
     */
    static void scrollToEnd(ListView list) {
        int rows = list.getAdapter().getCount();
        // Robolectric does not fling, so the last row is selected and the idle scroll state is
        // sent by hand to the list's scroll listener.
        list.setSelection(rows - 1);
        wait(100);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The row count must still be unchanged at this point; only the idle call after it lets
        // the loaded page reach the list.
        assertEquals(rows, list.getAdapter().getCount());
        idle();
    }

    static <T extends View> T find(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    /** Taps the row at position, as the user does. */
    static void tap(ListView list, int position) {
        // A fresh row view is built for the click, and the position is also passed as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    /** Lets the drawer's slide run to its end: Robolectric draws no frame that would step it. */
    static void settle(DrawerLayout drawer) {
        // 50 steps of 20 ms advance one simulated second, each followed by one step of the
        // drawer's scroller.
        for (int i = 0; i < 50; i++) {
            wait(20);
            drawer.computeScroll();
        }
    }

    static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the TextViews shown under root, in layout order. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when this view or any of its ancestors is not visible, so hidden
        // subtrees are skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out, but a text made only of spaces, such as " - ", is kept.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth-first in child order, which gives the layout order of the
            // texts.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
