/*
 * Shows a paged list of videos fetched from a web feed and opens one in a PIVideoFragment when a
 * row is tapped. initViews, run from onActivityCreated, wires the header button, row taps,
 * end-of-list scrolling and swipe-to-refresh, then starts the first load. Each load is a
 * GetActualites task. Its background step requests the page after lastTimestamp and parses it into
 * the task's own list. Its onPostExecute, on the UI thread, either starts a new list and adapter
 * or appends to the current one. lastTimestamp, reinitAdapter and verrouReload are fragment fields
 * shared by the listeners and the tasks, so the order in which they are set and read decides
 * whether a load replaces or extends the list.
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

public class PIVideosFragment extends Fragment {

    /**
     * Set in onAttach. The host supplies back, drawerLayout, menuLayout and pushFragment, which
     * this fragment calls.
     */
    private PIMainActivity activity;
    /**
     * Replaced in initViews by the videos feed address followed by the app id, so a value set from
     * outside before that is not kept.
     */
    public String url;
    /**
     * Read once in initViews, so it has to be set before the fragment's activity is created. True
     * turns the header button into a back button; false makes it open the drawer.
     */
    public boolean showBack;

    /**
     * Set while an end-of-list load runs, so that further idle scroll events at the bottom start
     * no second request. The load clears it when it ends, failed or not.
     */
    private boolean verrouReload;

    private SwipeRefreshLayout swipeContainer;
    /**
     * The list the adapter shows and that a tapped row's video fragment receives. It is replaced
     * on a first-page load and otherwise grown, in both cases only in onPostExecute.
     */
    private ArrayList<PIArticle> arrayOfArticles;
    private PIArticlesAdapter articlesAdapter;
    private ListView actualitesListView;
    private ProgressBar waitProgressBar;
    /**
     * Paging cursor sent with each request. "0" asks for the first page; after a parsed page it
     * becomes the epoch-second time of that page's last article, so the next request continues
     * after it.
     */
    private String lastTimestamp;
    /**
     * Set by a task's background step when it loads a first page and cleared in onPostExecute once
     * a new adapter is built. While it is set, onPostExecute discards the old list instead of
     * appending to it.
     */
    private boolean reinitAdapter;

    @Override
    public void onAttach(Context activity){
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any other kind of
        // activity.
        this.activity = (PIMainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videos, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initViews calls getView(), which returns the view only after onCreateView has returned,
        // so it runs here and not earlier.
        initViews();
    }

    //----------------------------------------------------//
    // INIT                                               //
    //----------------------------------------------------//

    /**
     * init views (listeners...)
     */
    public void initViews(){

        url = getString(R.string.kFluxVideos) + getString(R.string.kAppId);

        // In drawer mode the icon from the layout is kept; only back mode swaps the image.
        ImageView menuImageView = (ImageView) getView().findViewById(R.id.menuImageView);
        if(showBack){
            menuImageView.setImageResource(R.drawable.btn_back);
            menuImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    activity.back(true);
                }
            });
        }else{
            menuImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    activity.drawerLayout.openDrawer(activity.menuLayout);
                }
            });
        }


        waitProgressBar = (ProgressBar) getView().findViewById(R.id.waitProgressBar);
        actualitesListView = (ListView) getView().findViewById(R.id.actualitesListView);

        swipeContainer  = (SwipeRefreshLayout) getView().findViewById(R.id.swipeContainer);


        //----------------------------------------------------//
        // Listeners                                          //
        //----------------------------------------------------//

        /**
         * listener event on click article
         */
        actualitesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {

                PIVideoFragment videoFragment = new PIVideoFragment();

                // The video fragment gets the same list object, not a copy, together with the
                // tapped index.
                videoFragment.article = arrayOfArticles.get(position);
                videoFragment.arrayOfArticles = arrayOfArticles;
                videoFragment.indexArticle = position;

                activity.pushFragment(videoFragment, true);

            }
        });

        /**
         * listener event on scroll list
         */
        actualitesListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With a threshold of 1 a load starts once the last row is on screen. With 20
                // rows, a last visible position of 19 gives 19 >= 20 - 1, and the next page is
                // requested.
                int threshold = 1;
                int count = actualitesListView.getCount();

                // The check runs only when scrolling comes to rest and the lock is clear, so
                // reaching the bottom starts no second end-of-list load while one is still
                // running.
                if (!verrouReload) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        if (actualitesListView.getLastVisiblePosition() >= count - threshold) {
                            verrouReload = true;
                            GetActualites getActualites = new GetActualites();
                            getActualites.startTask();
                        }
                    }
                }
            }

            // Left empty: only the moment scrolling stops matters here.
            @Override
            public void onScroll (AbsListView view,int firstVisibleItem, int visibleItemCount, int totalItemCount){
            }
        });


        //----------------------------------------------------//
        // Actions First time                                 //
        //----------------------------------------------------//

        lastTimestamp = "0";
        // The first load runs with lastTimestamp "0", so it builds the list and the adapter from
        // scratch.
        GetActualites getActualites = new GetActualites();
        getActualites.startTask();



        //----------------------------------------------------//
        // Swipe To refresh Listener                          //
        //----------------------------------------------------//

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to "0" makes the load discard the list and the adapter be rebuilt.
                lastTimestamp = "0";
                GetActualites getActualites = new GetActualites();
                getActualites.startTask();
            }
        });

        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(R.color.kColorPrincipal,
                R.color.kColorSecondair,
                R.color.kColorPrincipal,
                R.color.kColorSecondair);
    }

    //----------------------------------------------------//
    // SERVICES                                           //
    //----------------------------------------------------//

    /**
     * Get the articles
     */
    public class GetActualites extends PIAsyncTask {

        /**
         * Filled by the background step and read by onPostExecute. Its success flag and its
         * dictionary decide between showing the page and showing the error dialog.
         */
        public PIResultFlux resultFlux;

        /**
         * The videos of the page loaded, added to the list shown in onPostExecute.
         */
        private ArrayList<PIArticle> pageArticles = new ArrayList<PIArticle>();

        @Override
        protected Void doInBackground(Void... voids) {

            // Runs off the UI thread and reads the cursor at this point. A refresh that resets
            // lastTimestamp before this line therefore turns this request into a first-page one.
            resultFlux = PIWebServices.getArticlesForTimestamp(activity, url, lastTimestamp);
            if(resultFlux.isSuccess()){
                if(resultFlux.getResultDict()!=null){

                    JSONArray articles = null;
                    try {
                        // A result without a "videos" array leaves articles null. The page then
                        // stays empty and lastTimestamp keeps its value.
                        articles = resultFlux.getResultDict().getJSONArray("videos");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    PIArticle lastArticle = null;

                    // Read before parsing changes lastTimestamp: the articles of a first page go
                    // into a new list, made in onPostExecute, and not after older ones.
                    if(lastTimestamp.equals("0")){
                        reinitAdapter = true;
                    }

                    if(articles!=null){
                        // Entries that can't be read are skipped, and lastArticle ends as the last
                        // entry that was read.
                        for(int i=0; i < articles.length(); i++){

                            JSONObject articleDict = null;
                            try {
                                articleDict = (JSONObject) articles.get(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if(articleDict!=null){

                                PIArticle article = new PIArticle(articleDict,activity);
                                pageArticles.add(article);

                                lastArticle = article;

                            }

                        }

                        if(lastArticle!=null){
                            // The pattern carries no time zone, so SimpleDateFormat reads the date
                            // in the device's default zone, and the cursor depends on that zone.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date date = null;
                            try {
                                date = sdf.parse(lastArticle.getDate());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            if(date!=null){
                                // getTime() is in milliseconds, and dividing by 1000 gives
                                // seconds, e.g. 1450000000123 ms becomes the cursor "1450000000".
                                // If the date can't be parsed, the cursor is left as it was.
                                lastTimestamp = "" + date.getTime()/1000;
                            }

                        }

                    }


                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The user left the screen during the load: there is nothing left to show.
            if(!isAdded()){
                return;
            }
            // The spinner and the refresh indicator are stopped whatever the outcome, so neither
            // keeps turning after an error.
            waitProgressBar.setVisibility(View.GONE);
            swipeContainer.setRefreshing(false);

            if(resultFlux.isSuccess()){
                if(resultFlux.getResultDict()!=null){
                    // The list that the adapter shows changes on the UI thread alone.
                    if(reinitAdapter){
                        arrayOfArticles = new ArrayList<PIArticle>();
                    }
                    // pageArticles belongs to this task alone, so this adds the page exactly once.
                    arrayOfArticles.addAll(pageArticles);
                    System.out.println("arrayOfArticles ="+arrayOfArticles.size());


                    // These views are made visible only by a successful load.
                    actualitesListView.setVisibility(View.VISIBLE);
                    swipeContainer.setVisibility(View.VISIBLE);

                    // A new adapter is built for a first page or when none exists yet. Otherwise
                    // the existing adapter, which already holds arrayOfArticles, is told that the
                    // list grew.
                    if(articlesAdapter!=null && !reinitAdapter){
                        articlesAdapter.notifyDataSetChanged();
                    }else{
                        reinitAdapter = false;
                        articlesAdapter = new PIArticlesAdapter(activity, R.layout.row_articles, arrayOfArticles);
                        actualitesListView.setAdapter(articlesAdapter);
                    }

                    // Releasing the lock lets the next stop at the bottom load the page after the
                    // new lastTimestamp.
                    verrouReload = false;
                }else{

                    //ERREUR
                    verrouReload = false;
                    // The OK button's empty handler only lets the dialog close. The list keeps
                    // what it showed, and a later swipe or scroll sends a new request.
                    new AlertDialog.Builder(activity).setMessage(getString(R.string.Une_erreur_est_survenue_Veuillez_reessayer_ulterieurement)).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                }


            }else{

                //ERREUR
                verrouReload = false;
                // Same dialog as above, here for a request that reported failure.
                new AlertDialog.Builder(activity).setMessage(getString(R.string.Une_erreur_est_survenue_Veuillez_reessayer_ulterieurement)).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }
        }
    }
}
