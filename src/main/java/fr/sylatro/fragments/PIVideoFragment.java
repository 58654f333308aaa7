/*
 * Shows one article's link in a WebView and lets the user step to the previous or next article of
 * a list the caller hands in. The caller must set arrayOfArticles, indexArticle and article before
 * the view is created. initViews ends by loading article at once, and the up and down buttons read
 * the list. Each step hides the page and shows the progress bar, and the WebViewClient swaps them
 * back when the page finishes. onPause and onResume pass the lifecycle on to the WebView.
 */
package fr.sylatro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import fr.sylatro.R;
import fr.sylatro.activities.PIMainActivity;
import fr.sylatro.models.PIArticle;

import java.util.ArrayList;

public class PIVideoFragment extends Fragment {

    private PIMainActivity activity;

    /**
     * Position of article in arrayOfArticles. The buttons keep it between 0 and size minus 1 and
     * set article to the entry at that position.
     */
    public int indexArticle;
    public ArrayList<PIArticle> arrayOfArticles;
    public PIArticle article;

    //Views
    private ProgressBar waitProgressBar;
    private WebView contentWebView;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.activity = (PIMainActivity)activity;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
    }

    public void initViews() {
        //Retour
        ImageView backImageView = (ImageView) getView().findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands navigation back to the host activity.
                activity.back(true);
            }
        });

        //Views
        waitProgressBar = (ProgressBar) getView().findViewById(R.id.waitProgressBar);
        contentWebView = (WebView) getView().findViewById(R.id.contentWebView);

        ImageView upImageView = (ImageView) getView().findViewById(R.id.upImageView);
        ImageView downImageView = (ImageView) getView().findViewById(R.id.downImageView);
        upImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Up stops at the first article, so at index 0 the tap does nothing.
                if (indexArticle != 0) {
                    //On remonte
                    indexArticle = indexArticle - 1;
                    article = arrayOfArticles.get(indexArticle);

                    //On charge l'article
                    contentWebView.setVisibility(View.GONE);
                    waitProgressBar.setVisibility(View.VISIBLE);
                    loadArticle();
                }
            }
        });
        downImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Down stops at the last article: with three articles, a tap at index 2 is
                // ignored.
                if (indexArticle < arrayOfArticles.size() - 1) {
                    //On descend
                    indexArticle = indexArticle + 1;
                    article = arrayOfArticles.get(indexArticle);

                    //On charge l'article
                    contentWebView.setVisibility(View.GONE);
                    waitProgressBar.setVisibility(View.VISIBLE);
                    loadArticle();
                }
            }
        });

        //Chargement de l'article
        loadArticle();
    }

    /**
     * Applies the WebView settings on every call, with zoom off, JavaScript on and plugins on,
     * then loads the current article's link.
     */
    private void loadArticle() {
        contentWebView.setFocusable(false);
        contentWebView.setHorizontalScrollBarEnabled(true);
        contentWebView.getSettings().setSupportZoom(false);
        contentWebView.getSettings().setBuiltInZoomControls(false);
        contentWebView.getSettings().setJavaScriptEnabled(true);
        WebSettings w = contentWebView.getSettings();
        w.setPluginState(WebSettings.PluginState.ON);

        contentWebView.loadUrl(article.getLien());

        System.out.println("ARTICLE " + article.getLien());

        // Returning false lets links inside the page load in this same WebView. The client is
        // replaced on every loadArticle call.
        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                // Reverses the hiding done by the up and down handlers once the page has finished
                // loading.
                waitProgressBar.setVisibility(View.GONE);
                contentWebView.setVisibility(View.VISIBLE);
            }
        });
    }

    //On retablit les Webview
    @Override
    public void onPause() {
        super.onPause();
        // The null check covers any call that comes before initViews has assigned the WebView.
        if (contentWebView != null) {
            contentWebView.onPause();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        if (contentWebView != null) {
            contentWebView.onResume();
        }
    }
}
