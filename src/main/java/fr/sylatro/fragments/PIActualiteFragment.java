/*
 * Shows one article of a list in detail and lets the user step to the previous or next article.
 * Once the host activity is created, it loads a banner ad, wires the back, up and down buttons,
 * and starts a GetArticle task for the article held in the public field article. That task fetches
 * the article's html and detail image through the web service off the UI thread. Back on the UI
 * thread it either renders the page with loadArticle or shows an error dialog. The caller must set
 * article, arrayOfArticles and indexArticle before the view is created, and a task's result is
 * dropped if the page was left or another article was asked for meanwhile.
 */
package fr.sylatro.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import fr.sylatro.R;
import fr.sylatro.activities.PIBrowserActivity;
import fr.sylatro.activities.PIMainActivity;
import fr.sylatro.models.PIArticle;
import fr.sylatro.models.PIResultFlux;
import fr.sylatro.utils.PIAsyncTask;
import fr.sylatro.webservices.PIWebServices;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

/**
 * Page des articles
 */
public class PIActualiteFragment extends Fragment{

	/** Activité principale */
	private PIMainActivity activity;

	/** Layout associé à la page */
	private ScrollView 		articleScrollView;

	/** ContentView où est affiché l'article */
	private WebView			contentWebView;

	/** Animation d'attente */
	private ProgressBar		waitProgressBar;

	/** Article à afficher */
	public PIArticle		article;

	/** Liste de tout les articles */
	public ArrayList<PIArticle> arrayOfArticles;

	/** Index de l'article affiché */
	public int 					indexArticle;

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		
		// The cast means the fragment can only be attached to a PIMainActivity; any other host
		// throws ClassCastException here. The kept reference is used for back navigation, web
		// service calls, dialogs and external links.
		this.activity = (PIMainActivity) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View v = inflater.inflate(R.layout.fragment_actualite, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// final so that the listener below can change the banner's visibility.
		final AdView mAdView = (AdView) getView().findViewById(R.id.adView);

		AdRequest adRequest = new AdRequest.Builder().build();

		mAdView.loadAd(adRequest);

		// The banner is shown only once an ad has loaded and is set to GONE when loading fails, so
		// a failed ad takes no room in the layout.
		mAdView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				mAdView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				mAdView.setVisibility(View.GONE);
			}

			@Override
			public void onAdOpened() {
				// Code to be executed when an ad opens an overlay that
				// covers the screen.
			}

			@Override
			public void onAdLeftApplication() {
				// Code to be executed when the user has left the app.
			}

			@Override
			public void onAdClosed() {
				// Code to be executed when when the user is about to return
				// to the app after tapping on an ad.
			}
		});

		// Views are looked up here rather than in onCreateView because getView() only returns the
		// inflated view after onCreateView has returned.
		initViews();
	}

	/*
	* Initialisation des views
	*/
	public void initViews()
	{
		// bouton back
		ImageView backImageView = (ImageView) getView().findViewById(R.id.backImageView);
		backImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
			activity.back(true);
			}
		});
		
		// Animation d'attente
		waitProgressBar = (ProgressBar) getView().findViewById(R.id.waitProgressBar);

		// Layout associé à la page
		articleScrollView = (ScrollView) getView().findViewById(R.id.articleScrollView);

		ImageView upImageView	= (ImageView) getView().findViewById(R.id.upImageView);
		ImageView downImageView	= (ImageView) getView().findViewById(R.id.downImageView);

		// Boutons de monter/descente dans les articles

		upImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Index 0 is the first article, so a tap there does nothing. The field article is
				// updated before the task is built because GetArticle copies
				// PIActualiteFragment.this.article when it is constructed. Example: at index 2 a
				// tap moves to index 1 and loads arrayOfArticles.get(1).
				if(indexArticle != 0){
					indexArticle--;
					article = arrayOfArticles.get(indexArticle);

					// On masque le layout de l'article
					articleScrollView.setVisibility(View.GONE);

					// On lance l'animation d'attente
					waitProgressBar.setVisibility(View.VISIBLE);

					// On récupère l'article précédent
					GetArticle getArticle = new GetArticle();
					// A new task is made on each tap because an AsyncTask can be executed only
					// once.
					getArticle.startTask();
				}
			}
		});

		downImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Keeps the index inside the list: with 5 articles, a tap at index 4 does nothing,
				// and a tap at index 3 moves to 4.
				if(indexArticle < arrayOfArticles.size() - 1){
					indexArticle++;
					article = arrayOfArticles.get(indexArticle);

					// On masque le layout de l'article
					articleScrollView.setVisibility(View.GONE);

					// On lance l'animation d'attente
					waitProgressBar.setVisibility(View.VISIBLE);

					// On récupère l'article
					GetArticle getArticle = new GetArticle();
					getArticle.startTask();
				}
			}
		});

		// On charge l'article

		GetArticle getArticle = new GetArticle();
		// First load, for the article the caller set before the view was created.
		getArticle.startTask();
	}

	/*
	* Charge un article et l'affiche
	*/
	private void loadArticle(){
		// getView() is null once the view has been destroyed; every step below needs the view, so
		// nothing is done then.
		if(getView() != null){
			// On formate la date de publication
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = null;
			try {
				// The stored date is expected in the form yyyy-MM-dd HH:mm:ss, for example
				// 2026-11-29 17:00:00.
				date = sdf.parse(article.getDate());
			} catch (ParseException e) {
				e.printStackTrace();
			}

			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
			String today		= sdf2.format(new Date());
			String dateArticle	= sdf2.format(date);

			// Days are compared as yyyy-MM-dd strings in the device's default time zone. Example:
			// an article dated 2026-11-29 17:00:00 and read that same day shows "Aujourd'hui à
			// 17:00"; on any other day it shows "Le 29/11/2026 à 17:00". The doubled quote in the
			// pattern is SimpleDateFormat's escape for a single apostrophe.
			if(today.equals(dateArticle)){
				sdf = new SimpleDateFormat("'Aujourd''hui à' HH:mm");
			}
			else{
				sdf = new SimpleDateFormat("'Le' dd/MM/yyyy 'à' HH:mm");
			}

			// The same placeholder drawable is shown while loading, for an empty URI and on
			// failure; loaded images are also kept in the memory cache.
			DisplayImageOptions optionsImage = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.vide)
					.cacheInMemory(true)
					.showImageForEmptyUri(R.drawable.vide)
					.showImageOnFail(R.drawable.vide)
					.build();


			// On affiche le titre de l'article et sa date de publication

			TextView actuTitreTextView 	= (TextView) getView().findViewById(R.id.actuTitreTextView);
			// The title is rendered in bold black and the date in grey; Html.fromHtml turns the
			// font and b tags into styled text.
			String titre = "<font color=#000000><b>" + article.getTitre() + "</b></font> - <font color=#878787>"+sdf.format(date)+"</font>";

			actuTitreTextView.setText(Html.fromHtml(titre));

			// On affiche le lien

			TextView lienTextView 	= (TextView) getView().findViewById(R.id.lienTextView);

			// The listener reads the fragment's article field when tapped, not when set, so it
			// opens the link of whichever article is current at that moment.
			lienTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Configuration de la page de détail
					Intent intent = new Intent(getActivity(), PIBrowserActivity.class);
					intent.putExtra("url", article.getLien());
					intent.putExtra("is_splashscreen", false);
					startActivity(intent);
				}
			});

			// On affiche le fournisseur de l'article

			TextView fournisseurTextView 	= (TextView) getView().findViewById(R.id.fournisseurTextView);
			fournisseurTextView.setText(article.getFournisseur());

			// On affiche l'image

			ImageView articleImageView		= (ImageView) getView().findViewById(R.id.articleImageView);

			// getImageDetail holds the value that GetArticle set from the web service's "image"
			// key.
			ImageLoader.getInstance().displayImage(article.getImageDetail(), articleImageView, optionsImage);

			// On affiche la description

			String newDescription = "<html><head><style type=\"text/css\">body {color: #000000; padding:0px;font-size:12px;font-family:Helvetica; text-align: justify;} img {border:0px; max-width:300px;height: auto !important; display: block; margin-left: auto;margin-right: auto; } strong {font-size:10px;}a:link {color:"+String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.kColorPrincipal))+"}";
			newDescription += "</style><meta name=\"viewport\" content=\"width=device-width-20, initial-scale=1.0\"/>";
			newDescription += "</head><body  style=\"background-color: transparent;\">";
			newDescription += article.getHtml();
			// Adds an external widgets script, loaded asynchronously after the article body.
			newDescription += "<script async src=\"//platform.twitter.com/widgets.js\" charset=\"utf-8\"></script></body></html>";

			// Kept in a field so that onPause and onResume can forward to it; the field stays null
			// until an article has been rendered once.
			contentWebView = (WebView) getView().findViewById(R.id.contentWebView);
			contentWebView.setFocusable(false);
			contentWebView.setHorizontalScrollBarEnabled(false);
			contentWebView.getSettings().setSupportZoom(false);
			contentWebView.getSettings().setBuiltInZoomControls(false);

			contentWebView.getSettings().setJavaScriptEnabled(true);

			WebSettings w = contentWebView.getSettings();
			w.setPluginState(WebSettings.PluginState.ON);

			// The article's link is the base URL, so relative and scheme-relative URLs in the
			// html, such as the script above, resolve against it.
			contentWebView.loadDataWithBaseURL(article.getLien(), newDescription, "text/html", "UTF-8", null);

			contentWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					// Every navigation started from inside the page is handed to an external
					// ACTION_VIEW activity instead.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					activity.startActivity(browserIntent);
					return true; // The URL is opened outside, the web view does not load it
				}

				// This is the only place that hides the spinner and shows the content again after
				// the up or down buttons hid it.
				@Override
				public void onPageFinished(WebView view, String url) {

					// On masque l'animation d'attente
					waitProgressBar.setVisibility(View.GONE);

					// on affiche le layout de la page
					articleScrollView.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Null until loadArticle has run once, for example while the first article is still
		// loading.
		if(contentWebView != null){
			contentWebView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if(contentWebView != null){
			contentWebView.onResume();
		}
	}

	// MARK: - WebServices -------------------------------------------------------------------------

	/** 
	* Charge d'article
	*/ 
	public class GetArticle extends PIAsyncTask {

        /** flux de résultat */
		public PIResultFlux resultFlux;

		/** L'article chargé, celui demandé au lancement de la tâche */
		private final PIArticle article = PIActualiteFragment.this.article;

		/**
		 * Runs off the UI thread. The PIArticle object is written in place; when it came from
		 * arrayOfArticles, the list entry itself receives the html and image.
		 */
		@Override
		protected Void doInBackground(Void... params) {

			// On charge l'article

			resultFlux = PIWebServices.getArticleDetailForId(activity, article.getIdArticle());

			// On failure the article is left unchanged. Each key is read in its own try, so a
			// missing "html" still lets "image" be read.
			if(resultFlux.isSuccess() && resultFlux.getResultDict() != null){
				// On contacte le webservice réussi

				try {
					article.setHtml(resultFlux.getResultDict().getString("html"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					article.setImageDetail(resultFlux.getResultDict().getString("image"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// La page a été quittée, ou un autre article demandé entre-temps : rien à afficher ici
			if(!isAdded() || article != PIActualiteFragment.this.article){
				return;
			}

			if(resultFlux.isSuccess() && resultFlux.getResultDict() != null){
				// On contacte le webservice réussi

				loadArticle();
			}
			else{
				// Erreur lors du contact du webservice

				// On masque l'animation d'attente
				waitProgressBar.setVisibility(View.GONE);

				// On affiche l'alerte

				new AlertDialog.Builder(activity)
					.setMessage(getString(R.string.Une_erreur_est_survenue_Veuillez_reessayer_ulterieurement))
					.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						// The dialog closes on the button by itself; no other action is taken.
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
			}
		}
	}
}
