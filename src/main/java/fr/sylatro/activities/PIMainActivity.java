/*
 * Hosts the main screen: a splash layout shown for two seconds, a content area filled by
 * fragments, and a side drawer menu that includes competitions fetched from a web service.
 * onCreate shows the news fragment first, starts the fetch through initViews, and requests an
 * interstitial ad that is shown as soon as it loads. GetCompetitions fills arrayOfLigues in
 * doInBackground, and on success onPostExecute calls loadMenu. loadMenu wires the fixed menu
 * entries and adds one row per competition. Each entry swaps the content through setFragment and
 * closes the drawer.
 */
package fr.sylatro.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import fr.sylatro.R;
import fr.sylatro.fragments.PIActualitesFragment;
import fr.sylatro.fragments.PICalendrierFragment;
import fr.sylatro.fragments.PILigueFragment;
import fr.sylatro.fragments.PISiteFavorisFragment;
import fr.sylatro.fragments.PIVideosFragment;
import fr.sylatro.models.PILigue;
import fr.sylatro.models.PIResultFlux;
import fr.sylatro.utils.PIAsyncTask;
import fr.sylatro.utils.PIUtils;
import fr.sylatro.webservices.PIWebServices;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PIMainActivity extends PISuperMainActivity {
    //propriétés
    private ArrayList<PILigue> arrayOfLigues;

    //Vues
    public LinearLayout mainLayout;
    /**
     * Shown at start and hidden after two seconds by the delayed runnable in onCreate.
     */
    public RelativeLayout splashLayout;
    public DrawerLayout drawerLayout;
    public RelativeLayout menuLayout;

    /**
     * Requested once in onCreate and shown only from its own onAdLoaded callback.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_main);

        // initialisations de la vue
        initViews();

        // Created in onCreate without a looper argument, so the posted runnable runs on the thread
        // that touches the views.
        Handler handler = new Handler();

        // After 2000 ms the splash is hidden and the main layout shown, whether or not the
        // competitions have loaded.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                splashLayout.setVisibility(View.INVISIBLE);
                mainLayout.setVisibility(View.VISIBLE);
            }
        }, 2000);

        // Afficher la premiere vue
        PIActualitesFragment fragment = new PIActualitesFragment();
        // The news fragment gets its feed address from a string resource before it is shown.
        fragment.url = getString(R.string.kFluxActu);
        setFragment(fragment, false);

        //Intersitiel admob
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_intertitiel));
        // The request is sent before the listener is attached, and the ad is shown only through
        // onAdLoaded below.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener (){
            @Override
            public void onAdLoaded(){
                // The interstitial appears as soon as it is ready, over whatever is on screen at
                // that moment, which may still be the splash.
                if(mInterstitialAd.isLoaded()){
                    mInterstitialAd.show();
                }
            }
            // Failures, openings, leaving the app and closings are ignored, and no new request is
            // made.
            public void onAdFailedToLoad(int errorCode){
            }

            public void onAdOpened(){
            }

            public void onAdLeftApplication(){
            }

            public void onAdClosed(){
            }
        });

    }

    private void initViews() {
        splashLayout = (RelativeLayout) findViewById(R.id.splashLayout);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        menuLayout = (RelativeLayout) findViewById(R.id.menuLayout);
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);

        // Locking the drawer closed stops the user from swiping it open; the closeDrawer calls in
        // loadMenu still apply.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        splashLayout.setVisibility(View.VISIBLE);

        // The list must exist before the task starts, because doInBackground appends to it.
        arrayOfLigues = new ArrayList<>();

        // initViews runs once per onCreate, so each creation of the activity starts one fetch.
        GetCompetitions getCompetitions = new GetCompetitions();
        getCompetitions.startTask();
    }

    /**
     * Rows are appended to competLayout without clearing it first, so each call adds the
     * competition rows again.
     */
    private void loadMenu() {
        //Ajout des ligues
        LinearLayout actualitesLayout = (LinearLayout) findViewById(R.id.actualitesLayout);

        // The news entry recreates the news fragment with the same feed as the first screen.
        actualitesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PIActualitesFragment fragment = new PIActualitesFragment();
                fragment.url = getString(R.string.kFluxActu);
                setFragment(fragment, false);
                drawerLayout.closeDrawer(menuLayout);
            }
        });

        LinearLayout competLayout = (LinearLayout) findViewById(R.id.competLayout);
        LinearLayout videosLayout = (LinearLayout) findViewById(R.id.videosLayout);
        LinearLayout notezLayout = (LinearLayout) findViewById(R.id.notezLayout);
        LinearLayout contactLayout = (LinearLayout) findViewById(R.id.contactLayout);
        LinearLayout siteParSiteLayout = (LinearLayout) findViewById(R.id.siteParSiteLayout);
        LinearLayout programmeLayout = (LinearLayout) findViewById(R.id.programmeLayout);

        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a bare mailto: URI targets email apps; the recipient comes
                // from the contact_mail resource, and the subject is the app name followed by "
                // support".
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.contact_mail)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " support");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(emailIntent, "Contact"));
            }
        });

        notezLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store listing through a market URI built from the package_name
                // resource.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getString(R.string.package_name))));
            }
        });
        programmeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PICalendrierFragment fragment = new PICalendrierFragment();
                setFragment(fragment, false);
                drawerLayout.closeDrawer(menuLayout);
            }
        });
        siteParSiteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PISiteFavorisFragment fragment = new PISiteFavorisFragment();
                setFragment(fragment, false);
                drawerLayout.closeDrawer(menuLayout);
            }
        });

        videosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PIVideosFragment fragment = new PIVideosFragment();
                setFragment(fragment, false);
                drawerLayout.closeDrawer(menuLayout);
            }
        });

        //Set la partie sociale du menu ou pas

        RelativeLayout socialSectionLayout = (RelativeLayout) findViewById(R.id.socialSectionLayout);
        LinearLayout socialLayout = (LinearLayout) findViewById(R.id.socialLayout);

        // An empty url_twitter resource hides the social header and its row with GONE, so they
        // take no space.
        if(getString(R.string.url_twitter).length()>0){
            socialSectionLayout.setVisibility(View.VISIBLE);
            socialLayout.setVisibility(View.VISIBLE);
            socialLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_twitter))));
                }
            });
        }else{
            socialSectionLayout.setVisibility(View.GONE);
            socialLayout.setVisibility(View.GONE);
        }


        // One row per competition is added under competLayout, in the order the web service
        // returned them.
        for (final PILigue ligue : arrayOfLigues) {
            final LinearLayout ligueLayout = new LinearLayout(this);
            ligueLayout.setOrientation(LinearLayout.HORIZONTAL);
            ligueLayout.setGravity(Gravity.CENTER_VERTICAL);
            // The row height of 46, the 30 by 30 icon and the margins of 5 all go through
            // PIUtils.getValueInDP.
            LinearLayout.LayoutParams ligueParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PIUtils.getValueInDP(this, 46));
            ligueLayout.setLayoutParams(ligueParams);

            ImageView ligueImageView = new ImageView(this);
            LinearLayout.LayoutParams ligueImageParams = new LinearLayout.LayoutParams(PIUtils.getValueInDP(this, 30), PIUtils.getValueInDP(this, 30));
            ligueImageParams.setMargins(PIUtils.getValueInDP(this, 5), 0, 0, 0);
            ligueImageView.setLayoutParams(ligueImageParams);
            // The icon is picked by name prefix. Ligue gets the league icon, while Champions,
            // Europa, Coupe and Trophée get the cup icon. Any other name leaves the image empty,
            // but it still takes its 30-wide slot.
            if(ligue.getNom().startsWith("Ligue")){
                ligueImageView.setImageResource(R.drawable.ligue);
            }else if(ligue.getNom().startsWith("Champions")){
                ligueImageView.setImageResource(R.drawable.coupe);
            }else if(ligue.getNom().startsWith("Europa")){
                ligueImageView.setImageResource(R.drawable.coupe);
            }else if(ligue.getNom().startsWith("Coupe")){
                ligueImageView.setImageResource(R.drawable.coupe);
            }else if(ligue.getNom().startsWith("Trophée")){
                ligueImageView.setImageResource(R.drawable.coupe);
            }
            ligueLayout.addView(ligueImageView);

            TextView ligueTextView = new TextView(this);
            LinearLayout.LayoutParams ligueTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ligueTextParams.setMargins(PIUtils.getValueInDP(this, 5), 0, 0, 0);
            ligueTextView.setLayoutParams(ligueTextParams);
            ligueTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            // The competition name is shown in white at text size 12, filling the rest of the row.
            ligueTextView.setText(ligue.getNom());
            ligueTextView.setTextColor(Color.WHITE);
            ligueTextView.setTextSize(12);
            ligueLayout.addView(ligueTextView);

            competLayout.addView(ligueLayout);

            // Because ligue is final, each row's listener keeps its own competition, which it
            // hands to a new PILigueFragment.
            ligueLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PILigueFragment fragment = new PILigueFragment();
                    fragment.ligue = ligue;
                    setFragment(fragment, false);
                    drawerLayout.closeDrawer(menuLayout);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * doInBackground calls the web service and parses the leagues, and onPostExecute builds the
     * menu from the outcome.
     */
    public class GetCompetitions extends PIAsyncTask {
        /**
         * Kept as a field so onPostExecute can repeat the success checks made in doInBackground.
         */
        public PIResultFlux resultFlux;

        @Override
        protected Void doInBackground(Void... arg0) {
            // The activity is passed to the web service call; isSuccess and getResultDict decide
            // whether anything is parsed.
            resultFlux = PIWebServices.getCompetitionsWithHandler(PIMainActivity.this);

            if (resultFlux.isSuccess()) {
                if (resultFlux.getResultDict() != null) {
                    JSONArray ligues = null;
                    // A missing or non-array "ligues" key is logged and leaves ligues null, so
                    // nothing is added.
                    try {
                        ligues = resultFlux.getResultDict().getJSONArray("ligues");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    if (ligues != null) {
                        for (int i = 0; i < ligues.length(); i++) {
                            JSONObject ligueDict = null;
                            // A JSONException for one index is logged and that entry is skipped,
                            // while the remaining entries are still parsed.
                            try {
                                ligueDict = (JSONObject) ligues.get(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (ligueDict != null) {
                                // Each entry becomes a PILigue built from its JSON object and the
                                // activity.
                                PILigue ligue = new PILigue(ligueDict, PIMainActivity.this);
                                arrayOfLigues.add(ligue);
                            }
                        }
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // These are the same two checks as in doInBackground. The menu is built whenever the
            // call succeeded and returned a dictionary, even one holding no leagues; in that case
            // only the fixed entries are wired.
            if (resultFlux.isSuccess()) {
                if (resultFlux.getResultDict() != null) {
                    loadMenu();
                }
            }
        }
    }
}
