/*
 * Tests PIBrowserActivity under Robolectric through the shadow of its WebView. The activity is
 * built with "url" and "content" extras, the same "url" extra PIActualiteFragment sends. The tests
 * check that the URL is loaded and that the toolbar buttons act on the WebView. They also check
 * that content, when given, wins over the URL, and that market links are sent to another activity
 * while ordinary links stay in the WebView.
 */
package fr.sylatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import fr.sylatro.activities.PIBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Job 4: the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    private Activity open(String url, String content) {
        Intent intent = new Intent().putExtra("url", url).putExtra("content", content);
        return Robolectric.buildActivity(PIBrowserActivity.class, intent).setup().get();
    }

    @Test
    public void loadsTheUrlAndItsButtonsActOnTheWebView() {
        Activity browser = open("https://www.example.com/actus/100", null);
        WebView web = browser.findViewById(R.id.browserWebView);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("https://www.example.com/actus/100", shadow.getLastLoadedUrl());
        // Before the page has finished loading, the stop button is the one shown.
        assertEquals(View.VISIBLE, browser.findViewById(R.id.btnStop).getVisibility());

        // canGoBack is set before onPageFinished is fired, so that the activity's update after the
        // load enables the previous button.
        shadow.setCanGoBack(true);
        shadow.getWebViewClient().onPageFinished(web, "https://www.example.com/actus/100");
        assertEquals(View.VISIBLE, browser.findViewById(R.id.btnReload).getVisibility());
        assertTrue(browser.findViewById(R.id.btnPrevious).isEnabled());
        browser.findViewById(R.id.btnPrevious).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        browser.findViewById(R.id.btnNext).performClick();
        // canGoForward stays false in the shadow, so the next button calls no goForward.
        assertEquals(0, shadow.getGoForwardInvocations());
        browser.findViewById(R.id.btnReload).performClick();
        assertEquals(1, shadow.getReloadInvocations());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.reloadProgressBar).getVisibility());

        browser.findViewById(R.id.btnBack).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void contentWinsOverUrlAndMarketLinksLeaveTheApp() {
        Activity browser = open("https://www.example.com/", "<p>Bonjour</p>");
        WebView web = browser.findViewById(R.id.browserWebView);
        assertEquals("<p>Bonjour</p>", shadowOf(web).getLastLoadData().data);

        // true means the WebView does not load the market link itself; the activity starts an
        // ACTION_VIEW intent with that URI instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=fr.sylatro"));
        Intent market = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=fr.sylatro"), market.getData());
        // An ordinary https link returns false, so it stays inside the WebView.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/b"));
    }
}
