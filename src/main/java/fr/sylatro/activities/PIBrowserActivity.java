/*
 * Shows either a web page or a given HTML string in a WebView, with back, forward, reload and stop
 * controls. onCreate reads the url, content and is_splashscreen extras from the launching intent.
 * It loads content when that is non-empty and url otherwise, then installs a WebViewClient. That
 * client handles two kinds of links itself and, when a page finishes, hides the progress
 * indicators and refreshes the enabled state and dimmed look of the history buttons. onClick
 * dispatches taps on the five controls by comparing the clicked view with the stored fields.
 */
package fr.sylatro.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.sylatro.R;

public class PIBrowserActivity extends Activity implements View.OnClickListener {
    private String url;
    /**
     * Inline HTML from the launcher; when non-empty it takes precedence over url, and it is shown
     * again when the page-close link is hit.
     */
    private String content;
    private boolean isSplashscreen;

    //Views
    private WebView browserWebView;
    private TextView btnBack;
    private ImageButton btnPrevious;
    private ImageButton btnNext;
    private ImageButton btnReload;
    private ImageButton btnStop;
    private ProgressBar reloadProgressBar;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        Bundle extras = getIntent().getExtras();

        // Without extras, url, content and isSplashscreen keep their default values of null and
        // false.
        if (extras != null) {
            url = extras.getString("url");
            isSplashscreen = extras.getBoolean("is_splashscreen");
            content = extras.getString("content");
        }

        // Initialisations de la vue
        btnBack = (TextView) findViewById(R.id.btnBack);
        browserWebView = (WebView) findViewById(R.id.browserWebView);
        btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);
        btnNext = (ImageButton) findViewById(R.id.btnNext);
        btnReload = (ImageButton) findViewById(R.id.btnReload);
        btnStop = (ImageButton) findViewById(R.id.btnStop);
        reloadProgressBar = (ProgressBar) findViewById(R.id.reloadProgressBar);

        // Start in the idle state, with reload shown and stop and spinner hidden; the end of
        // onCreate switches to the loading state.
        reloadProgressBar.setVisibility(View.INVISIBLE);
        btnReload.setVisibility(View.VISIBLE);
        btnStop.setVisibility(View.INVISIBLE);

        browserWebView.getSettings().setSupportZoom(true);
        browserWebView.getSettings().setBuiltInZoomControls(true);
        browserWebView.getSettings().setJavaScriptEnabled(true);

        // An initial scale of 50 percent, together with the wide viewport below, makes wide pages
        // open zoomed out.
        browserWebView.setInitialScale(50);

        browserWebView.getSettings().setUseWideViewPort(true);

        // An empty content string falls back to loading url, the same as null content.
        if (content != null && content.length() > 0) {
            browserWebView.loadData(content, "text/html", null);
        } else {
            browserWebView.loadUrl(url);
        }

        browserWebView.setWebViewClient(new WebViewClient() {
            // Returning true stops the WebView from navigating itself; only the two matched cases
            // do that, and every other URL loads normally.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isOverride = true;
                // A URL containing the page-close address redraws the original content instead of
                // navigating, which brings the user back to the starting HTML.
                if (url.contains("https://www.facebook.com/plugins/close_popup.php")) {
                    browserWebView.loadData(content, "text/html", null);
                } else if (url.contains("market://")) {
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(goToMarket);
                } else {
                    isOverride = false;
                }

                return isOverride;
            }

            public void onPageFinished(WebView view, String url) {
                // webProgressBar is looked up on every finish rather than kept in a field, and it
                // is hidden each time a page finishes.
                ProgressBar progressBar = (ProgressBar) findViewById(R.id.webProgressBar);
                progressBar.setVisibility(View.INVISIBLE);

                // The enabled state follows the WebView history after each load; the alpha
                // animations below only change the look, fading unavailable buttons to half
                // opacity.
                btnPrevious.setEnabled(browserWebView.canGoBack());
                btnNext.setEnabled(browserWebView.canGoForward());

                if (browserWebView.canGoBack()) {
                    AlphaAnimation alpha = new AlphaAnimation(0.5F, 1.0F);
                    // setFillAfter keeps the final alpha once the animation ends, so the button
                    // stays at full or half opacity.
                    alpha.setFillAfter(true);
                    btnPrevious.startAnimation(alpha);
                } else {
                    AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.5F);
                    alpha.setFillAfter(true);
                    btnPrevious.startAnimation(alpha);
                }

                if (browserWebView.canGoForward()) {
                    AlphaAnimation alpha = new AlphaAnimation(0.5F, 1.0F);
                    alpha.setFillAfter(true);
                    btnNext.startAnimation(alpha);
                } else {
                    AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.5F);
                    alpha.setFillAfter(true);
                    btnNext.startAnimation(alpha);
                }

                // Return to the idle state that reload or the first load switched away from.
                reloadProgressBar.setVisibility(View.INVISIBLE);
                btnReload.setVisibility(View.VISIBLE);
                btnStop.setVisibility(View.INVISIBLE);
            }
        });

        btnBack.setOnClickListener(this);
        btnPrevious.setOnClickListener(this);
        // Both history buttons start disabled, and onPageFinished enables them once there is
        // history.
        btnPrevious.setEnabled(false);
        btnNext.setEnabled(false);
        btnNext.setOnClickListener(this);
        btnReload.setOnClickListener(this);
        btnStop.setOnClickListener(this);

        // No page has finished yet, so with empty history both buttons take the fade to half
        // opacity.
        if (browserWebView.canGoBack()) {
            AlphaAnimation alpha = new AlphaAnimation(0.5F, 1.0F);
            alpha.setFillAfter(true);
            btnPrevious.startAnimation(alpha);
        } else {
            AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.5F);
            alpha.setFillAfter(true);
            btnPrevious.startAnimation(alpha);
        }

        if (browserWebView.canGoForward()) {
            AlphaAnimation alpha = new AlphaAnimation(0.5F, 1.0F);
            alpha.setFillAfter(true);
            btnNext.startAnimation(alpha);
        } else {
            AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.5F);
            alpha.setFillAfter(true);
            btnNext.startAnimation(alpha);
        }

        // Switch to the loading state for the first page; onPageFinished switches it back.
        reloadProgressBar.setVisibility(View.VISIBLE);
        btnReload.setVisibility(View.INVISIBLE);
        btnStop.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // These are independent ifs, but the fields hold distinct views, so at most one branch
        // runs for a tap.
        if (v.equals(btnBack)) {
            finish();
        }

        if (v.equals(btnPrevious)) {
            // The guard means goBack is called only when there is history to go back to.
            if (browserWebView.canGoBack()) browserWebView.goBack();
        }

        if (v.equals(btnNext)) {
            if (browserWebView.canGoForward()) browserWebView.goForward();
        }

        // Reload switches to the loading state before reloading; onPageFinished restores the idle
        // state.
        if (v.equals(btnReload)) {
            reloadProgressBar.setVisibility(View.VISIBLE);
            btnReload.setVisibility(View.INVISIBLE);
            btnStop.setVisibility(View.VISIBLE);
            browserWebView.reload();
        }

        if (v.equals(btnStop)) {
            // This branch does not reset the spinner or the stop button itself; that is left to
            // onPageFinished.
            browserWebView.stopLoading();
        }
    }
}
