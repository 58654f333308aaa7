/*
 * Fetches the list of sites from a web service, wraps each JSON entry in a PISite and shows the
 * sites in a ListView through PISitesAdapter. Tapping a site pushes a news fragment fed from that
 * site's URL. onActivityCreated creates the site list and starts the banner ad before initViews,
 * which wires the menu and row clicks and starts GetSites. GetSites fills arrayOfSites and
 * resultFlux in doInBackground, and onPostExecute uses them to attach the adapter or show an error
 * dialog.
 */
package fr.sylatro.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import fr.sylatro.R;
import fr.sylatro.activities.PIMainActivity;
import fr.sylatro.adapters.PISitesAdapter;
import fr.sylatro.models.PIResultFlux;
import fr.sylatro.models.PISite;
import fr.sylatro.utils.PIAsyncTask;
import fr.sylatro.webservices.PIWebServices;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PISiteFavorisFragment extends Fragment {

    private PIMainActivity activity;

    /**
     * Created before initViews so that both the row click handler and GetSites use it. The adapter
     * is built from this list, and the click handler reads it by row position.
     */
    private ArrayList<PISite> arrayOfSites;

    private ProgressBar waitProgressBar;
    private ListView sitesListView;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast throws for any host that is not a PIMainActivity.
        this.activity = (PIMainActivity)activity;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_site, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Tableaux
        arrayOfSites = new ArrayList<>();

        //Chargement de la publicité
        final AdView mAdView = (AdView) getView().findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Shows the banner once an ad loads and removes it from layout when loading fails. The
        // other callbacks do nothing.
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
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });

        initViews();
    }

    public void initViews() {
        //Chargement du menu
        ImageView menuImageView = (ImageView) getView().findViewById(R.id.menuImageView);
        menuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the drawer held by the host PIMainActivity.
                activity.drawerLayout.openDrawer(activity.menuLayout);
            }
        });

        //Views
        waitProgressBar = (ProgressBar) getView().findViewById(R.id.waitProgressBar);
        sitesListView = (ListView) getView().findViewById(R.id.sitesListView);
        sitesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                PIActualitesFragment actualitesFragment = new PIActualitesFragment();
                // The URL joins the favorite-site news resource, the app id, a slash and the
                // tapped site's id. A tap on row 2 therefore builds it from arrayOfSites.get(2).
                actualitesFragment.url = getString(R.string.kFluxSiteFavorisActus) + getString(R.string.kAppId) + "/" + arrayOfSites.get(i).getSiteId();
                actualitesFragment.showBack = true;
                activity.pushFragment(actualitesFragment, true);
            }
        });

        //Appel des sites
        GetSites getSites = new GetSites();
        getSites.startTask();
    }

    public class GetSites extends PIAsyncTask {

        /**
         * Set in doInBackground and checked again in onPostExecute to choose between the list and
         * the error dialog.
         */
        public PIResultFlux resultFlux;

        @Override
        protected Void doInBackground(Void... params) {

            resultFlux = PIWebServices.getSites(activity);

            if (resultFlux.isSuccess() && resultFlux.getResultArray() != null) {

                for (int i = 0; i < resultFlux.getResultArray().length(); i++) {
                    // An entry that get rejects leaves siteDict null and is skipped, so list
                    // positions follow only the entries that parsed.
                    JSONObject siteDict = null;
                    try {
                        siteDict = (JSONObject) resultFlux.getResultArray().get(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (siteDict != null) {
                        PISite site = new PISite(siteDict, activity);
                        arrayOfSites.add(site);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The user left the screen during the load: there is nothing left to show.
            if (!isAdded()) {
                return;
            }
            waitProgressBar.setVisibility(View.GONE);
            // A failed call or a null array shows the error dialog without making the list
            // visible. An empty array counts as success and shows an empty list.
            if (resultFlux.isSuccess() && resultFlux.getResultArray() != null) {
                sitesListView.setVisibility(View.VISIBLE);

                PISitesAdapter sitesAdapter = new PISitesAdapter(activity, R.layout.row_site, arrayOfSites);
                sitesListView.setAdapter(sitesAdapter);
            } else {
                new AlertDialog.Builder(activity).setMessage(getString(R.string.Une_erreur_est_survenue_Veuillez_reessayer_ulterieurement))
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            // The OK button only dismisses the dialog.
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
        }
    }
}
