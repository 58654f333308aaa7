/*
 * Tests the favourite-sites screen and the videos screen reached from the menu, against the stub
 * feed. A tapped site opens a news list limited to that site, and a tapped video opens a video
 * fragment whose web view loads the video's link. Both tests check that going back returns to the
 * list they came from.
 */
package fr.sylatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import fr.sylatro.activities.PIMainActivity;
import fr.sylatro.fragments.PIActualitesFragment;
import fr.sylatro.fragments.PISiteFavorisFragment;
import fr.sylatro.fragments.PIVideoFragment;
import fr.sylatro.fragments.PIVideosFragment;
import fr.sylatro.stubs.FeedServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 7 and 8: the favourite sites and the videos. */
@RunWith(RobolectricTestRunner.class)
public class SitesAndVideosTest {

    private PIMainActivity activity;

    @Before
    public void launch() throws Exception {
        activity = AppRun.launch();
    }

    @Test
    public void tappedSiteOpensItsOwnNewsWithABackButton() {
        AppRun.click(activity.findViewById(R.id.siteParSiteLayout));
        ListView sites = AppRun.find(activity.getCurrentFragment(), R.id.sitesListView);
        // The served sites data holds three sites, and row 1 is Info Ballon.
        assertEquals(3, sites.getCount());
        assertEquals("Info Ballon", AppRun.text(sites.getAdapter().getView(1, null, sites), R.id.siteTextView));

        AppRun.tap(sites, 1);
        PIActualitesFragment news = (PIActualitesFragment) activity.getCurrentFragment();
        // The URL handed to the fragment is kFluxSiteFavorisActus with "12/2" appended for the
        // tapped site.
        assertEquals(activity.getString(R.string.kFluxSiteFavorisActus) + "12/2", news.url);
        ListView list = AppRun.find(news, R.id.actualitesListView);
        assertEquals(4, list.getCount());
        // Every row's detail line must start with the site's name, which shows the list is
        // filtered. Row 0 uses the large layout, hence a different view id.
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertTrue(AppRun.text(row, i == 0 ? R.id.firstDetailTextView : R.id.secondDetailTextView).startsWith("Info Ballon - "));
        }

        // In a site's news, the menu icon acts as back: it returns to the site list instead of
        // opening the drawer.
        AppRun.click(AppRun.find(news, R.id.menuImageView));
        assertTrue(activity.getCurrentFragment() instanceof PISiteFavorisFragment);
        assertTrue(activity.getCurrentFragment().isVisible());
    }

    @Test
    public void videosPageLikeTheNewsAndATappedOneLoadsItsLink() {
        AppRun.click(activity.findViewById(R.id.videosLayout));
        PIVideosFragment videos = (PIVideosFragment) activity.getCurrentFragment();
        ListView list = AppRun.find(videos, R.id.actualitesListView);
        assertEquals(FeedServer.PAGE_SIZE, list.getCount());
        AppRun.scrollToEnd(list);
        // The videos list pages like the news: one scroll takes it from 5 to 7 rows.
        assertEquals(7, list.getCount());

        // Row 6 is the last one loaded. Its link is loaded with loadUrl, not as HTML data.
        AppRun.tap(list, 6);
        PIVideoFragment video = (PIVideoFragment) activity.getCurrentFragment();
        WebView web = AppRun.find(video, R.id.contentWebView);
        assertEquals("https://www.example.com/videos/206", shadowOf(web).getLastLoadedUrl());
        AppRun.click(AppRun.find(video, R.id.downImageView));
        // Down on the last video keeps index 6.
        assertEquals(6, video.indexArticle);
        AppRun.click(AppRun.find(video, R.id.upImageView));
        assertEquals("https://www.example.com/videos/205", shadowOf(web).getLastLoadedUrl());
        // The web view stays hidden while the new page loads and becomes visible only after
        // onPageFinished.
        assertEquals(View.GONE, web.getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://www.example.com/videos/205");
        assertEquals(View.VISIBLE, web.getVisibility());

        AppRun.click(AppRun.find(video, R.id.backImageView));
        assertTrue(activity.getCurrentFragment() instanceof PIVideosFragment);
    }
}
