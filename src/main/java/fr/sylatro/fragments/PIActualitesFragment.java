/*
 * Shows a paged list of news articles fetched from the web service at `url`, under an ad banner
 * that appears only once an ad loads. initViews wires the menu or back button, row taps, loading
 * more when the list is scrolled to its end, and pull-to-refresh, and each of these starts a
 * GetActualites task. The task fetches one page from lastTimestamp in the background, then on the
 * UI thread adds it to arrayOfArticles and updates the adapter. A lastTimestamp of "0" means start
 * over and replace the list. verrouReload stops scroll loads from overlapping until a result
 * arrives. url and showBack are public and must be set before the fragment's views are built.
 */
package fr.sylatro.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import fr.sylatro.R;
import fr.sylatro.activities.PIMainActivity;
import fr.sylatro.adapters.PIArticlesAdapter;
import fr.sylatro.models.PIArticle;
import fr.sylatro.models.PIResultFlux;
import fr.sylatro.utils.PIAsyncTask;
import fr.sylatro.webservices.PIWebServices;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* Page des actualités
*/
public class PIActualitesFragment extends Fragment {

	/** Activité principale */
	private	PIMainActivity			activity;

	/** TableView des actualités */
	private ListView				actualitesListView;

	/** Animation d'attente */
	private ProgressBar				waitProgressBar;

	/** Layout du swipe */
	private SwipeRefreshLayout 		swipeContainer;

	/** URL du flux */
	public String				 	url;

	/** Liste des articles */
	private ArrayList<PIArticle>	arrayOfArticles;

	/** Adapter pour la table view */
	private PIArticlesAdapter		articlesAdapter;

	/** Le dernier timestamp chargé */
	private String					lastTimestamp;

	/** Flag indiquant si l'adapter doit être ré-instancié */
	private boolean					reinitAdapter;

	/** Flag indiquant que l'on ne peut pas charger */
	private boolean					verrouReload;

	/** Flag indiquant si on doit afficher le bouton back */
	public boolean					showBack;

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);

		// The cast ties this fragment to PIMainActivity: any other host activity throws
		// ClassCastException here, and the back, drawer and push calls below depend on it.
		this.activity = (PIMainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.fragment_actualites, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// State is reset on every view creation, so "0" here makes the first task reset the list
		// and restart paging from the beginning.
		arrayOfArticles = new ArrayList<PIArticle>();
		lastTimestamp	= "0";

		final AdView mAdView = (AdView) getView().findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);

        // The banner's visibility follows the load result: it is shown once an ad loads and
        // removed from the layout (GONE) when loading fails.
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

		// initViews looks views up through getView(), so it can only run after onCreateView has
		// returned the layout.
		initViews();
	}

	/**
	* Initialisation des views
	*/
	public void initViews()
	{
		// Menu
		ImageView menuImageView = (ImageView) getView().findViewById(R.id.menuImageView);

		// showBack is read only here, so changing it after the views are built has no effect on
		// the button.
		if(showBack){
			menuImageView.setImageResource(R.drawable.btn_back);
			menuImageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					activity.back(true);
				}
			});
		}
		else{
			menuImageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					activity.drawerLayout.openDrawer(activity.menuLayout);
				}
			});
		}

		// Animation d'attente
		waitProgressBar = (ProgressBar) getView().findViewById(R.id.waitProgressBar);

		// TableView des actualités
		actualitesListView = (ListView) getView().findViewById(R.id.actualitesListView);

		// Layout du swipe
		swipeContainer = (SwipeRefreshLayout) getView().findViewById(R.id.swipeContainer);

		// MARK: - Evénements de la tableView

		actualitesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

				PIActualiteFragment actualiteFragment = new PIActualiteFragment();
				// The detail page receives the tapped article, its position and the same list
				// object shown here.
				actualiteFragment.article 			= arrayOfArticles.get(i);
				actualiteFragment.arrayOfArticles 	= arrayOfArticles;
				actualiteFragment.indexArticle 		= i;

				activity.pushFragment(actualiteFragment, true);
			}
		});

		actualitesListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {

				// With a threshold of 1 and 20 rows, a load starts once the last visible position
				// is 19 or more, that is when the final row is on screen.
				int threshold = 1;

				int count = actualitesListView.getCount();

				// The check runs only when scrolling comes to rest, not on every scroll frame.
				if (!verrouReload && scrollState == SCROLL_STATE_IDLE) {

					if (actualitesListView.getLastVisiblePosition() >= count - threshold) {

						// The lock is taken before the task starts, so further idle events cannot
						// queue duplicate page loads. onPostExecute releases it on both success
						// and failure.
						verrouReload = true;

						// dernier élément visible, on charge plus d'articles

						GetActualites getActualites = new GetActualites();
						getActualites.startTask();
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
		});

		// On charge les actualités

		GetActualites getActualites = new GetActualites();
		// The first load runs with lastTimestamp "0", so its result creates the adapter.
		getActualites.startTask();

		// Ecouteur du swipe

		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			// Pull-to-refresh does not check verrouReload. Resetting the cursor makes its response
			// replace the whole list rather than append to it.
			public void onRefresh() {
				// On repart du début de la liste des actualités
				lastTimestamp = "0";

				// On refresh la tableView en contactant le webservice
				GetActualites getActualites = new GetActualites();
				getActualites.startTask();
			}
		});

		// Configure la couleur de l'indicateur
		swipeContainer.setColorSchemeResources(R.color.kColorPrincipal, R.color.kColorSecondair, R.color.kColorPrincipal, R.color.kColorSecondair);
	}

	// MARK: - WebServices ------------------------------------------------------------------------------------

	/**
	* Récupère les actualités
	*/
	public class GetActualites extends PIAsyncTask {

		/** Flux de résultat */
		public PIResultFlux resultFlux;

		/** Articles de la page chargée, ajoutés à la liste affichée dans onPostExecute */
		private ArrayList<PIArticle> pageArticles = new ArrayList<PIArticle>();

		/**
		 * Runs off the UI thread. It only builds pageArticles and updates the paging fields. Views
		 * and the displayed list are touched later, in onPostExecute.
		 */
		@Override
		protected Void doInBackground(Void... params) {

			// On récupère la liste des articles à partir du timestamp spécifié
			resultFlux = PIWebServices.getArticlesForTimestamp(activity, url, lastTimestamp);

			if(resultFlux.isSuccess() && resultFlux.getResultDict() != null){
				// On contacte le webservice réussi

				JSONArray articles = null;
				try {
					// If "articles" is missing or is not an array, articles stays null and the
					// page adds nothing, but the request still counts as a success.
					articles = resultFlux.getResultDict().getJSONArray("articles");

				} catch (JSONException e3) {
					e3.printStackTrace();
				}

				PIArticle lastArticle = null;

				// The reset decision has to be made here, before lastTimestamp is moved forward
				// below.
				if(lastTimestamp.equals("0")){
					// On remet à 0 la liste des actualités (dans onPostExecute)
					reinitAdapter 		= true;
				}

				if(articles != null){
					for(int i=0; i < articles.length(); i++)
					{
						JSONObject articleDict = null;
						try {
							articleDict = (JSONObject) articles.get(i);

						} catch (JSONException e2) {
							e2.printStackTrace();
						}

						// An entry that cannot be read as an object is skipped, and the rest of
						// the page is still loaded.
						if(articleDict != null){
							PIArticle article = new PIArticle(articleDict, activity);
							pageArticles.add(article);
							lastArticle = article;
						}
					}

					// If the page is empty, lastTimestamp is left unchanged, so the next scroll
					// load asks for the same page again.
					if(lastArticle != null)
					{
						// On mémorise le dernier timestamp chargé
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date date = null;
						try {
							date = sdf.parse(lastArticle.getDate());
						} catch (ParseException e1) {
							e1.printStackTrace();
						}

						// The date is parsed in the device's default time zone and converted to
						// whole seconds. For example, 1500000123456 ms becomes the string
						// "1500000123".
						lastTimestamp = date.getTime() / 1000L + "";
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// L'utilisateur a quitté la page pendant le chargement : plus rien à afficher
			if(!isAdded()){
				return;
			}

			waitProgressBar.setVisibility(View.GONE);

			swipeContainer.setRefreshing(false);

			if(resultFlux.isSuccess() && resultFlux.getResultDict() != null){
				// On contacte le webservice réussi

				// La liste que montre l'adapter ne change que sur le thread de l'interface
				if(reinitAdapter){
					// On a reset, a fresh list is built and the condition below hands it to a new
					// adapter.
					arrayOfArticles 	= new ArrayList<PIArticle>();
				}
				arrayOfArticles.addAll(pageArticles);

				System.out.println("arrayOfArticles ="+arrayOfArticles.size());

				// On affiche la tableView
				actualitesListView.setVisibility(View.VISIBLE);
				swipeContainer.setVisibility(View.VISIBLE);

				// An adapter is created on the first successful result or after a reset. Otherwise
				// notifyDataSetChanged redraws the rows that were just appended.
				if(articlesAdapter == null || reinitAdapter){
					reinitAdapter		= false;
					articlesAdapter 	= new PIArticlesAdapter(activity, R.layout.row_articles, arrayOfArticles);
					actualitesListView.setAdapter(articlesAdapter);
				}
				else{
					// On notifie à la tableview qu'elle doit être mise à jour
					articlesAdapter.notifyDataSetChanged();
				}

				// Releasing the lock here lets the next scroll to the end load another page.
				verrouReload = false;
			}
			else{
				// Erreur lors du contact du webservice

				verrouReload = false;

				// A failed request leaves the current list as it was. The dialog's OK button only
				// dismisses it.
				new AlertDialog.Builder(activity)
						.setMessage(getString(R.string.Une_erreur_est_survenue_Veuillez_reessayer_ulterieurement))
						.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			}
		}
	}
}
