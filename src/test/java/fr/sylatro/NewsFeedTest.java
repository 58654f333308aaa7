/*
 * Tests the news list and the article screen against the feed server's data. Each test launches
 * the main activity, whose first screen is the news list, and reads rows by asking the list's
 * adapter for views directly. title picks the title view that matches a row's layout, refresh
 * fires the swipe listener through reflection, and the article tests tap rows and step with the up
 * and down arrows. Error cases go through AppRun.serverDown and assertErrorShown, and the date
 * test serves its own actus.json through AppRun.serving.
 */
package fr.sylatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import fr.sylatro.activities.PIBrowserActivity;
import fr.sylatro.activities.PIMainActivity;
import fr.sylatro.fragments.PIActualiteFragment;
import fr.sylatro.fragments.PIActualitesFragment;
import fr.sylatro.stubs.FeedServer;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 2 and 3: the news feed and its articles. */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest {

    /**
     * Holds the custom actus.json of the date test.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private PIMainActivity activity;
    private ListView list;

    @Before
    public void launch() throws Exception {
        activity = AppRun.launch();
        list = AppRun.find(activity.getCurrentFragment(), R.id.actualitesListView);
    }

    /**
     * Builds the row view afresh from the adapter rather than reading the ListView's children, so
     * rows that are not laid out can still be read. Row 0 uses the large layout's title view, and
     * every other row uses the small layout's.
     */
    private String title(int position) {
        View row = list.getAdapter().getView(position, null, list);
        int id = position == 0 ? R.id.firstTitreTextView : R.id.secondTitreTextView;
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void refresh() {
        SwipeRefreshLayout swipe = AppRun.find(activity.getCurrentFragment(), R.id.swipeContainer);
        // Reads SwipeRefreshLayout's private mListener field and calls onRefresh directly. The
        // field name is internal to the support library, so a different library could make this
        // lookup throw.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        AppRun.idle();
    }

    @Test
    public void firstPageShowsFirstRowLargeAndOthersSmall() {
        // The first load shows exactly one page of PAGE_SIZE rows.
        assertEquals(FeedServer.PAGE_SIZE, list.getCount());
        View first = list.getAdapter().getView(0, null, list);
        View third = list.getAdapter().getView(2, null, list);
        assertEquals(View.VISIBLE, first.findViewById(R.id.firstLayout).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.secondLayout).getVisibility());
        assertEquals(View.GONE, third.findViewById(R.id.firstLayout).getVisibility());
        // Position 2 is a small row, so title reads secondTitreTextView; the text is the title and
        // the date joined as "title - Le dd/MM/yyyy à HH:mm".
        assertEquals("Un jeune prolonge son contrat - Le 15/12/2026 à 15:30", title(2));
        // The detail line joins the provider and the summary with " - ".
        assertEquals("Le Site du Club - Un jeune prolonge son contrat : le résumé de l'article 3.",
                ((TextView) third.findViewById(R.id.secondDetailTextView)).getText().toString());
    }

    @Test
    public void dateShowsTimeAloneForToday() throws Exception {
        // Uses the same pattern as the feed's dates, so article A is dated now. substring(11, 16)
        // takes its HH:mm part for the expected "Aujourd'hui à" text.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // Template for one article; the two %s take the title and then the date, and the image is
        // left empty.
        String article = "{\"id\":1,\"titre\":\"%s\",\"image\":\"\",\"date\":\"%s\",\"fournisseur\":\"F\",\"resume\":\"R\"}";
        AppRun.serving(data.getRoot(), "actus.json", "[" + String.format(article, "A", now) + ","
                + String.format(article, "B", "2020-02-29 08:05:00") + "]", () -> {
            refresh();
            assertEquals("A - Aujourd'hui à " + now.substring(11, 16), title(0));
            assertEquals("B - Le 29/02/2020 à 08:05", title(1));
        });
    }

    @Test
    public void lastRowLoadsOlderPagesAndRefreshStartsAgain() {
        // Reaching the last row loads the next, older page: 5 rows become 10.
        AppRun.scrollToEnd(list);
        assertEquals(10, list.getCount());
        assertEquals("Le stade affiche complet", title(5).split(" - ")[0]);
        // Two more scrolls end at 12 rows: only two older articles remain, and scrolling further
        // adds none.
        AppRun.scrollToEnd(list);
        AppRun.scrollToEnd(list);
        assertEquals(12, list.getCount());
        assertEquals("Bilan de la phase aller", title(11).split(" - ")[0]);

        // A refresh drops the loaded pages and starts again from the newest page.
        refresh();
        assertEquals(FeedServer.PAGE_SIZE, list.getCount());
        assertEquals("Victoire nette face à Racing Port", title(0).split(" - ")[0]);
    }

    @Test
    public void failedCallShowsErrorDialog() throws Exception {
        // The refresh runs while the feed is unreachable, and the error dialog is checked
        // afterwards.
        AppRun.serverDown(this::refresh);
        AppRun.assertErrorShown();
    }

    @Test
    public void tappedRowOpensItsArticleAndItsLink() {
        AppRun.tap(list, 1);
        PIActualiteFragment article = (PIActualiteFragment) activity.getCurrentFragment();
        assertTrue(AppRun.<TextView>find(article, R.id.actuTitreTextView).getText().toString()
                .startsWith("Le groupe pour le déplacement à Montagne - "));
        assertEquals("Info Ballon", AppRun.<TextView>find(article, R.id.fournisseurTextView).getText().toString());
        WebView web = AppRun.find(article, R.id.contentWebView);
        // The article's HTML is loaded with its own link as the base URL, and the link row later
        // passes the same URL to the browser.
        assertEquals("https://www.example.com/actus/101", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Le texte complet de l'article 2"));
        // Ending the page load by hand through the WebViewClient is what makes the scroll view
        // visible.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://www.example.com/actus/101");
        assertEquals(View.VISIBLE, AppRun.find(article, R.id.articleScrollView).getVisibility());

        AppRun.click(AppRun.find(article, R.id.lienTextView));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(PIBrowserActivity.class.getName(), browser.getComponent().getClassName());
        // The browser activity receives the link in the "url" string extra.
        assertEquals("https://www.example.com/actus/101", browser.getStringExtra("url"));

        AppRun.click(AppRun.find(article, R.id.backImageView));
        assertTrue(activity.getCurrentFragment() instanceof PIActualitesFragment);
        // Going back leaves the list as the single history entry, shown again.
        assertEquals(1, activity.historyFragments.size());
        assertTrue(activity.getCurrentFragment().isVisible());
    }

    @Test
    public void upAndDownStepThroughTheListAndStopAtItsEnds() {
        AppRun.tap(list, 0);
        PIActualiteFragment article = (PIActualiteFragment) activity.getCurrentFragment();
        TextView titre = AppRun.find(article, R.id.actuTitreTextView);
        // Up on the first article stays on it: the title is still the newest one.
        AppRun.click(AppRun.find(article, R.id.upImageView));
        assertTrue(titre.getText().toString().startsWith("Victoire nette face à Racing Port"));
        // Starting from index 0, four presses reach index 4, and the fifth must stay there rather
        // than load another page.
        for (int i = 0; i < FeedServer.PAGE_SIZE; i++) {
            AppRun.click(AppRun.find(article, R.id.downImageView));
        }
        assertEquals(FeedServer.PAGE_SIZE - 1, article.indexArticle);
        assertTrue(titre.getText().toString().startsWith("Retour sur la séance d'entraînement"));
        AppRun.click(AppRun.find(article, R.id.upImageView));
        // One step up from the last article goes back to index 3.
        assertTrue(titre.getText().toString().startsWith("Conférence de presse avant le match"));
    }

    @Test
    public void failedArticleCallShowsErrorDialog() throws Exception {
        // The list was already loaded at launch, so only the tapped article's detail call meets
        // the unreachable server.
        AppRun.serverDown(() -> AppRun.tap(list, 0));
        AppRun.assertErrorShown();
    }
}
