/*
 * Shows one league's season in three switchable panes: match results, a standings table and the
 * fixtures of one matchday, with a banner ad above them. Once the view exists, initViews reads the
 * league held in the public ligue field, wires the tab headers and starts GetResultats. That task
 * fills the standings, results and matchday lists and picks the starting matchday, then calls
 * loadResultats and loadClassement and starts GetJournee. GetJournee fetches the matches of
 * currentJournee into arrayOfCalendrier, and loadJournee rebuilds the fixture pane from them.
 * selectJournee, public and handed to the matchday dialog through its ligueFragment field, changes
 * the matchday and reruns GetJournee.
 */
package fr.sylatro.fragments;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import fr.sylatro.R;
import fr.sylatro.activities.PIMainActivity;
import fr.sylatro.models.PIChaine;
import fr.sylatro.models.PIEquipeClassement;
import fr.sylatro.models.PIJournee;
import fr.sylatro.models.PILigue;
import fr.sylatro.models.PIMatch;
import fr.sylatro.models.PIResultFlux;
import fr.sylatro.utils.PIAsyncTask;
import fr.sylatro.utils.PIUtils;
import fr.sylatro.utils.SingleChoiceDialogFragment;
import fr.sylatro.webservices.PIWebServices;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must be a PIMainActivity, and ligue must be assigned before onActivityCreated
 * runs, because initViews reads its name and GetResultats reads its season id. All rows in the
 * three panes are built in code, except the result rows, which are inflated from row_resultat.
 */
public class PILigueFragment extends Fragment {

    /**
     * Set in onAttach and used as the Context for every view built here, for the web-service calls
     * and the model constructors, and for opening the drawer.
     */
    private PIMainActivity activity;
    /**
     * Supplies the title, the prefix tests that hide the standings tab or group the table, and the
     * season id sent by GetResultats.
     */
    public PILigue ligue;
    /**
     * Built in onActivityCreated before initViews starts any load, so it is ready when the first
     * logo is requested.
     */
    private DisplayImageOptions optionsImage;
    /**
     * Only one of these three panes is VISIBLE at a time. The tab listeners set the other two to
     * INVISIBLE, which keeps them in the layout but not drawn.
     */
    private ScrollView resultatsScrollView;
    private ScrollView classementScrollView;
    private ScrollView journeeScrollView;
    /**
     * Hidden in the onPostExecute of both tasks, whether the load worked or not. Shown again only
     * by selectJournee.
     */
    private ProgressBar waitProgressBar;
    /**
     * Containers that the load methods fill with rows. Only journeeContentLayout is cleared before
     * a rebuild, because only the fixture pane is built more than once.
     */
    private LinearLayout resultatsContentLayout;
    private LinearLayout classementContentLayout;
    private LinearLayout journeeContentLayout;
    /**
     * Created empty in initViews and appended to by GetResultats; the loader methods read them
     * without changing them.
     */
    private ArrayList<PIEquipeClassement> arrayOfClassement;
    private ArrayList<PIMatch> arrayOfResultats;
    /**
     * Not created in initViews. GetJournee gives it a fresh list on each successful load, and
     * loadJournee runs only after that, so it is never read while null.
     */
    private ArrayList<PIMatch> arrayOfCalendrier;
    /**
     * The order of this list is the order of the labels in the matchday dialog, so a dialog
     * position is also an index into this list.
     */
    private ArrayList<PIJournee> arrayOfJournees;
    /**
     * Position in arrayOfJournees of the matchday shown. It starts from the server's "journee"
     * value and changes through selectJournee. It can be outside the list when the server's value
     * is too large.
     */
    private int indexJournee;
    /**
     * Matchday id sent by GetJournee. It is 0 when indexJournee names no entry of arrayOfJournees.
     */
    private int currentJournee;


    @Override
    public void onAttach(Context activity){
        super.onAttach(activity);
        // Throws ClassCastException if the fragment is attached to any other activity, since the
        // drawer fields used by the menu button exist only on PIMainActivity.
        this.activity = (PIMainActivity)activity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching it here as well would add it twice.
        return inflater.inflate(
                R.layout.fragment_ligue, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The vide drawable fills a logo view while it loads, when the URL is empty, or when the
        // load fails. Decoded images are kept in memory, so a logo repeated across many rows is
        // decoded only once.
        optionsImage = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.vide)
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.vide)
                .showImageOnFail(R.drawable.vide)
                .build();

        // getView() is not null here, because onCreateView has already returned the inflated
        // layout.
        final AdView mAdView = (AdView)getView().findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Only two callbacks act. A failed load sets the banner to GONE so it takes no room, and a
        // loaded ad makes it VISIBLE again.
        mAdView.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int error) {
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }
        });

        // Must run after optionsImage is built, because the chain started in initViews ends in
        // loadResultats, loadClassement and loadJournee, which all pass optionsImage to the image
        // loader.
        initViews();
    }

    /**
     * Looks up the header and pane views, hides the standings tab for cups, installs the tab
     * switching and starts the first load. Each call creates new lists, so any data read before is
     * dropped.
     */
    public void initViews() {

        ImageView menuImageView = (ImageView)getView().findViewById(R.id.menuImageView);
        menuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // drawerLayout and menuLayout are fields of PIMainActivity, which is why the
                // activity is kept with that type.
                activity.drawerLayout.openDrawer(activity.menuLayout);
            }
        });

        waitProgressBar = (ProgressBar)getView().findViewById(R.id.waitProgressBar);

        TextView titreTextView = (TextView)getView().findViewById(R.id.titreTextView);
        // Throws NullPointerException if ligue was never assigned.
        titreTextView.setText(ligue.getNom());

        final TextView resultatsTextView = (TextView)getView().findViewById(R.id.resultatsTextView);
        final View resultatsLineView = getView().findViewById(R.id.resultatsLineView);
        final TextView calendrierTextView = (TextView)getView().findViewById(R.id.calendrierTextView);
        final View calendrierLineView = getView().findViewById(R.id.calendrierLineView);
        final TextView classementTextView = (TextView)getView().findViewById(R.id.classementTextView);
        final View classementLineView = getView().findViewById(R.id.classementLineView);
        RelativeLayout classementLayout = (RelativeLayout)getView().findViewById(R.id.classementLayout);

        // The match is case-sensitive and checks only the start of the name. Only the tab header
        // is hidden; loadClassement still fills the standings pane, which simply can no longer be
        // reached.
        if (ligue.getNom().startsWith("Coupe") || ligue.getNom().startsWith("Trophée")) {
            classementLayout.setVisibility(View.GONE);
        }

        // The three tab listeners follow one pattern: bold their own label, show their own
        // underline and pane, and set the other two to plain, hidden and INVISIBLE. They read the
        // scroll-view fields when clicked, not when created, so assigning those fields further
        // down is fine.
        resultatsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultatsTextView.setTypeface(Typeface.DEFAULT_BOLD);
                calendrierTextView.setTypeface(Typeface.DEFAULT);
                classementTextView.setTypeface(Typeface.DEFAULT);
                resultatsLineView.setVisibility(View.VISIBLE);
                calendrierLineView.setVisibility(View.INVISIBLE);
                classementLineView.setVisibility(View.INVISIBLE);
                resultatsScrollView.setVisibility(View.VISIBLE);
                journeeScrollView.setVisibility(View.INVISIBLE);
                classementScrollView.setVisibility(View.INVISIBLE);
            }
        });

        calendrierTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultatsTextView.setTypeface(Typeface.DEFAULT);
                calendrierTextView.setTypeface(Typeface.DEFAULT_BOLD);
                classementTextView.setTypeface(Typeface.DEFAULT);
                resultatsLineView.setVisibility(View.INVISIBLE);
                calendrierLineView.setVisibility(View.VISIBLE);
                classementLineView.setVisibility(View.INVISIBLE);
                resultatsScrollView.setVisibility(View.INVISIBLE);
                journeeScrollView.setVisibility(View.VISIBLE);
                classementScrollView.setVisibility(View.INVISIBLE);
            }
        });

        classementTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultatsTextView.setTypeface(Typeface.DEFAULT);
                calendrierTextView.setTypeface(Typeface.DEFAULT);
                classementTextView.setTypeface(Typeface.DEFAULT_BOLD);
                resultatsLineView.setVisibility(View.INVISIBLE);
                calendrierLineView.setVisibility(View.INVISIBLE);
                classementLineView.setVisibility(View.VISIBLE);
                resultatsScrollView.setVisibility(View.INVISIBLE);
                journeeScrollView.setVisibility(View.INVISIBLE);
                classementScrollView.setVisibility(View.VISIBLE);
            }
        });

        // Assigned after the listeners above. This works only because no click can arrive before
        // initViews returns.
        classementScrollView = (ScrollView)getView().findViewById(R.id.classementScrollView);
        resultatsScrollView = (ScrollView)getView().findViewById(R.id.resultatsScrollView);
        journeeScrollView = (ScrollView)getView().findViewById(R.id.journeeScrollView);
        resultatsContentLayout = (LinearLayout)getView().findViewById(R.id.resultatsContentLayout);
        classementContentLayout = (LinearLayout)getView().findViewById(R.id.classementContentLayout);
        journeeContentLayout = (LinearLayout)getView().findViewById(R.id.journeeContentLayout);

        // arrayOfCalendrier is left out here on purpose: GetJournee assigns it on each load.
        arrayOfClassement = new ArrayList<>();
        arrayOfResultats = new ArrayList<>();
        arrayOfJournees = new ArrayList<>();

        // Starts the load chain. The progress bar is assumed visible from the layout until
        // GetResultats hides it.
        GetResultats getResultats = new GetResultats();
        getResultats.startTask();
    }

    /**
     * Adds one row_resultat row per match in arrayOfResultats, in server order, then scrolls the
     * pane so the first match not yet played is at the top. Each row has the score or a dash, a
     * status, the kickoff text, the matchday label and the TV channel logos.
     */
    private void loadResultats() {
        LayoutInflater mInflater = LayoutInflater.from(activity);
        // offset adds up a fixed 150 dp for each row before the first match that is neither
        // finished nor live. stopOffset freezes it from that match on.
        int offset = 0;
        boolean stopOffset = false;
        for (PIMatch match : arrayOfResultats) {
            // The parent is passed only so the inflater can build the row's layout params; the row
            // is attached at the end of the loop body.
            LinearLayout resultatRowLayout = (LinearLayout)mInflater.inflate(R.layout.row_resultat, resultatsContentLayout, false);

            ImageView pictoDomImageView = (ImageView)resultatRowLayout.findViewById(R.id.pictoDomImageView);
            TextView equipeDomTextView = (TextView)resultatRowLayout.findViewById(R.id.equipeDomTextView);
            // With no logo URL, the image view keeps whatever the row layout shows by default;
            // optionsImage is not involved.
            if (match.getDomicileLogo()!=null && match.getDomicileLogo().length()>0) {
                ImageLoader.getInstance().displayImage(match.getDomicileLogo(), pictoDomImageView, optionsImage);
            }
            equipeDomTextView.setText(match.getDomicileNom());

            ImageView pictoExtImageView = (ImageView)resultatRowLayout.findViewById(R.id.pictoExtImageView);
            TextView equipeExtTextView = (TextView)resultatRowLayout.findViewById(R.id.equipeExtTextView);
            if (match.getExterieurLogo()!=null && match.getExterieurLogo().length()>0) {
                ImageLoader.getInstance().displayImage(match.getExterieurLogo(), pictoExtImageView, optionsImage);
            }
            equipeExtTextView.setText(match.getExterieurNom());

            TextView scoreTextView = (TextView)resultatRowLayout.findViewById(R.id.scoreTextView);
            TextView statusTextView = (TextView)resultatRowLayout.findViewById(R.id.statusTextView);
            TextView dateTextView = (TextView)resultatRowLayout.findViewById(R.id.dateTextView);
            TextView journeeTextView = (TextView)resultatRowLayout.findViewById(R.id.journeeTextView);
            // Finished match: score, the Termine status and the kickoff date. The live branch
            // below differs only in its status text.
            if (match.isEstTermine()) {
                scoreTextView.setText(match.getDomicileScore() + " - " + match.getExterieurScore());
                statusTextView.setText(getString(R.string.Termine));

                Date date = null;
                // Parsed in the device's default time zone. On a ParseException, date stays null
                // and the kickoff text is left empty.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    date = sdf.parse(match.getDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // A date that can't be read leaves the date text empty.
                if (date != null) {
                    SimpleDateFormat sdf1;
                    // "Today" is tested by formatting both the current time and the match date as
                    // year-month-day and comparing the strings. Example: a match at 21:00 on the
                    // current day shows "Aujourd'hui à 21:00"; on any other day it shows "Le", the
                    // dd/MM/yyyy date, "à 21:00".
                    SimpleDateFormat sdfDay = new SimpleDateFormat("yyyy-MM-dd");
                    String date1 = sdfDay.format(new Date());
                    String date2 = sdfDay.format(date);
                    if (date1.equals(date2)) {
                        // Inside a quoted literal, a doubled single quote prints one apostrophe,
                        // which gives "Aujourd'hui".
                        sdf1 = new SimpleDateFormat("'Aujourd''hui à' HH:mm");
                    } else {
                        sdf1 = new SimpleDateFormat("'Le' dd/MM/yyyy 'à' HH:mm");
                    }

                    dateTextView.setText(sdf1.format(date));
                }
                journeeTextView.setText(match.getJournee());
            }
            else if (match.isEnDirect()) {
                scoreTextView.setText(match.getDomicileScore()+" - "+match.getExterieurScore());
                statusTextView.setText(getString(R.string.En_direct));

                Date date = null;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    date = sdf.parse(match.getDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (date != null) {
                    SimpleDateFormat sdf1;
                    SimpleDateFormat sdfDay = new SimpleDateFormat("yyyy-MM-dd");
                    String date1 = sdfDay.format(new Date());
                    String date2 = sdfDay.format(date);
                    if (date1.equals(date2)) {
                        sdf1 = new SimpleDateFormat("'Aujourd''hui à' HH:mm");
                    } else {
                        sdf1 = new SimpleDateFormat("'Le' dd/MM/yyyy 'à' HH:mm");
                    }

                    dateTextView.setText(sdf1.format(date));
                }
                journeeTextView.setText(match.getJournee());
            } else {
                // Only the first not-yet-played match flips the flag. It is set before the offset
                // step below, so that row itself adds nothing. Later rows, of any state, add
                // nothing either.
                if (stopOffset==false) {
                    stopOffset = true;
                }
                // No status is set for a match still to play, so the status view keeps its layout
                // default.
                scoreTextView.setText(" - ");

                Date date = null;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    date = sdf.parse(match.getDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (date != null) {
                    SimpleDateFormat sdf1;
                    SimpleDateFormat sdfDay = new SimpleDateFormat("yyyy-MM-dd");
                    String date1 = sdfDay.format(new Date());
                    String date2 = sdfDay.format(date);
                    if (date1.equals(date2)) {
                        sdf1 = new SimpleDateFormat("'Aujourd''hui à' HH:mm");
                    } else {
                        sdf1 = new SimpleDateFormat("'Le' dd/MM/yyyy 'à' HH:mm");
                    }

                    dateTextView.setText(sdf1.format(date));
                }
                journeeTextView.setText(match.getJournee());
            }

            // Example: three finished matches, one live, then a match still to play give offset =
            // 4 × 150 dp. A list with no match still to play adds 150 dp for every row.
            if (!stopOffset) {
                offset+=PIUtils.getValueInDP(activity, 150);
            }

            LinearLayout chainesLayout = (LinearLayout)resultatRowLayout.findViewById(R.id.chainesLayout);
            // Channel logos sit in a row, each 25 by 15 dp. Entries without a logo URL are skipped
            // without creating a view. This assumes getArrayOfChaines() is never null.
            if (match.getArrayOfChaines().size() > 0) {
                boolean first = true;
                System.out.println("Add chaine " + match.getArrayOfChaines().size());
                for (PIChaine chaine : match.getArrayOfChaines()) {
                    if (chaine.getLogoChaine() != null && chaine.getLogoChaine().length() > 0) {
                        ImageView pictoImageView = new ImageView(activity);
                        LinearLayout.LayoutParams pictoImageViewParams = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity,25), PIUtils.getValueInDP(activity, 15));
                        // The first logo added gets no left margin and each later one gets 5 dp,
                        // so there is space only between logos. Skipped entries do not count as
                        // first.
                        if (first == false) {
                            pictoImageViewParams.setMargins(PIUtils.getValueInDP(activity,5), 0, 0, 0);
                        }
                        if (first) {
                            first = false;
                        }
                        pictoImageView.setLayoutParams(pictoImageViewParams);
                        pictoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        chainesLayout.addView(pictoImageView);
                        System.out.println("Add chaine");
                        ImageLoader.getInstance().displayImage(chaine.getLogoChaine(), pictoImageView, optionsImage);
                    }
                }
            }

            // The row is attached only after all its child views are filled.
            resultatsContentLayout.addView(resultatRowLayout);
        }

        // The anonymous Runnable can only capture a final local, hence the copy.
        final int offsetFinal = offset;
        // Posting waits until the current work on the UI queue is done, so the scroll is applied
        // after the new rows can be laid out; scrolling at once could be cut short by the view's
        // not-yet-grown height.
        resultatsScrollView.post(new Runnable() {
            public void run() {
                resultatsScrollView.scrollTo(0, offsetFinal);
            }
        });
    }

    /**
     * Builds the standings table in code: a 20 dp header bar with column labels, then one 30 dp
     * row per team with a qualification colour bar, position, logo, name and six stat columns.
     * Names starting with Champion or Europa get one header per group; any other league gets a
     * single header.
     */
    private void loadClassement() {
        // Grouped layout. It relies on the server listing teams of the same group one after
        // another.
        if (ligue.getNom().startsWith("Champion") || ligue.getNom().startsWith("Europa")) {
            String lastGroupe = "";
            for (PIEquipeClassement equipe : arrayOfClassement) {
                // A header is added whenever the group changes. The empty-string test also covers
                // the first row. Example: groups A, A, B, A give headers before rows 1, 3 and 4. A
                // team whose group is empty gets its own header, because lastGroupe becomes empty
                // again after it.
                if (lastGroupe.length()==0 || !lastGroupe.equals(equipe.getGroupe())) {
                    LinearLayout sectionLinearLayout = new LinearLayout(activity);
                    sectionLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    // The header bar is 20 dp high against 30 dp for team rows, and uses the
                    // kColorSecondair colour with white text.
                    LinearLayout.LayoutParams sectionLinearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PIUtils.getValueInDP(activity, 20));
                    sectionLinearLayout.setLayoutParams(sectionLinearLayoutParams);
                    sectionLinearLayout.setBackgroundColor(getResources().getColor(R.color.kColorSecondair));
                    classementContentLayout.addView(sectionLinearLayout);


                    TextView equipeTopTextView = new TextView(activity);
                    LinearLayout.LayoutParams equipeTopTextViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PIUtils.getValueInDP(activity, 20));
                    // Indents the group label past the colour bar, position and logo cells, so it
                    // sits above the team names.
                    equipeTopTextViewParams.setMargins(PIUtils.getValueInDP(activity,63), 0, 0, 0);
                    equipeTopTextViewParams.weight = 1.0f;
                    equipeTopTextView.setLayoutParams(equipeTopTextViewParams);
                    equipeTopTextView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                    equipeTopTextView.setTextSize(10.0f);
                    equipeTopTextView.setTextColor(Color.WHITE);
                    equipeTopTextView.setText(equipe.getGroupe());
                    sectionLinearLayout.addView(equipeTopTextView);

                    TextView pointsTopTextView = new TextView(activity);
                    // Each stat label is 25 dp wide, the same width as the matching cell in the
                    // team rows below, so labels and numbers line up in columns.
                    LinearLayout.LayoutParams pointsTopTextViewParams = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 20));
                    pointsTopTextViewParams.setMargins(0, 0, 0, 0);
                    pointsTopTextView.setLayoutParams(pointsTopTextViewParams);
                    pointsTopTextView.setGravity(Gravity.CENTER);
                    pointsTopTextView.setTextSize(10.0f);
                    pointsTopTextView.setTypeface(Typeface.DEFAULT_BOLD);
                    pointsTopTextView.setTextColor(Color.WHITE);
                    pointsTopTextView.setText(getString(R.string.PTS));
                    sectionLinearLayout.addView(pointsTopTextView);

                    TextView journeesTopTextView = new TextView(activity);
                    LinearLayout.LayoutParams journeesTopTextViewParams = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 20));
                    journeesTopTextViewParams.setMargins(0, 0, 0, 0);
                    journeesTopTextView.setLayoutParams(journeesTopTextViewParams);
                    journeesTopTextView.setGravity(Gravity.CENTER);
                    journeesTopTextView.setTextSize(10.0f);
                    journeesTopTextView.setTypeface(Typeface.DEFAULT);
                    journeesTopTextView.setTextColor(Color.WHITE);
                    journeesTopTextView.setText(getString(R.string.J));
                    sectionLinearLayout.addView(journeesTopTextView);

                    TextView gagnesTopTextView = new TextView(activity);
                    LinearLayout.LayoutParams gagnesTopTextViewParams = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 20));
                    gagnesTopTextViewParams.setMargins(0, 0, 0, 0);
                    gagnesTopTextView.setLayoutParams(gagnesTopTextViewParams);
                    gagnesTopTextView.setGravity(Gravity.CENTER);
                    gagnesTopTextView.setTextSize(10.0f);
                    gagnesTopTextView.setTypeface(Typeface.DEFAULT);
                    gagnesTopTextView.setTextColor(Color.WHITE);
                    gagnesTopTextView.setText(getString(R.string.G));
                    sectionLinearLayout.addView(gagnesTopTextView);

                    TextView nulsTopTextView = new TextView(activity);
                    LinearLayout.LayoutParams nulsTopTextViewParams = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 20));
                    nulsTopTextViewParams.setMargins(0, 0, 0, 0);
                    nulsTopTextView.setLayoutParams(nulsTopTextViewParams);
                    nulsTopTextView.setGravity(Gravity.CENTER);
                    nulsTopTextView.setTextSize(10.0f);
                    nulsTopTextView.setTypeface(Typeface.DEFAULT);
                    nulsTopTextView.setTextColor(Color.WHITE);
                    nulsTopTextView.setText(getString(R.string.N));
                    sectionLinearLayout.addView(nulsTopTextView);

                    TextView perdusTopTextView = new TextView(activity);
                    LinearLayout.LayoutParams perdusTopTextViewParams = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 20));
                    perdusTopTextViewParams.setMargins(0, 0, 0, 0);
                    perdusTopTextView.setLayoutParams(perdusTopTextViewParams);
                    perdusTopTextView.setGravity(Gravity.CENTER);
                    perdusTopTextView.setTextSize(10.0f);
                    perdusTopTextView.setTypeface(Typeface.DEFAULT);
                    perdusTopTextView.setTextColor(Color.WHITE);
                    perdusTopTextView.setText(getString(R.string.P));
                    sectionLinearLayout.addView(perdusTopTextView);

                    TextView goalaverageTopTextView = new TextView(activity);
                    LinearLayout.LayoutParams goalaverageTopTextViewParams = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 20));
                    // Only the last column carries a 5 dp right margin, matched by the last cell
                    // of each team row, which keeps the grid aligned at the right edge.
                    goalaverageTopTextViewParams.setMargins(0, 0, PIUtils.getValueInDP(activity, 5), 0);
                    goalaverageTopTextView.setLayoutParams(goalaverageTopTextViewParams);
                    goalaverageTopTextView.setGravity(Gravity.CENTER);
                    goalaverageTopTextView.setTextSize(10.0f);
                    goalaverageTopTextView.setTypeface(Typeface.DEFAULT);
                    goalaverageTopTextView.setTextColor(Color.WHITE);
                    goalaverageTopTextView.setText(getString(R.string.plusmoins));
                    sectionLinearLayout.addView(goalaverageTopTextView);

                }

                // Updated after the header check, so the next team is compared against this team's
                // group.
                lastGroupe = equipe.getGroupe();

                LinearLayout equipeLinearLayout = new LinearLayout(activity);
                equipeLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                equipeLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams equipeLinearLayoutLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PIUtils.getValueInDP(activity, 30));
                equipeLinearLayout.setLayoutParams(equipeLinearLayoutLayoutParams);
                classementContentLayout.addView(equipeLinearLayout);

                // The team whose name equals the kNameEquipeClassement string gets a light grey
                // background. The match is exact and case-sensitive.
                if (equipe.getNom().equals(getString(R.string.kNameEquipeClassement))) {
                    equipeLinearLayout.setBackgroundColor(Color.rgb(235, 235, 235));
                }

                View qualifView = new View(activity);
                LinearLayout.LayoutParams qualifViewLayoutParams = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity,3), PIUtils.getValueInDP(activity, 30));
                qualifView.setLayoutParams(qualifViewLayoutParams);
                equipeLinearLayout.addView(qualifView);
                // The qualification value is a colour string passed to Color.parseColor, which
                // throws IllegalArgumentException for text it cannot read. An empty value leaves
                // the 3 dp bar uncoloured. getQualification() must not return null.
                if (equipe.getQualification().length()>0) {
                    qualifView.setBackgroundColor(Color.parseColor(equipe.getQualification()));
                }

                TextView positionTextView = new TextView(activity);
                LinearLayout.LayoutParams positionTextViewParams = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 30), PIUtils.getValueInDP(activity, 30));
                positionTextViewParams.setMargins(0, 0, 0, 0);
                positionTextView.setLayoutParams(positionTextViewParams);
                positionTextView.setGravity(Gravity.CENTER);
                positionTextView.setTextSize(12.0f);
                positionTextView.setTextColor(Color.rgb(135, 135, 135));
                // Converted to a String because TextView.setText(int) would treat the number as a
                // string-resource id and fail or show the wrong text.
                String position = equipe.getPosition() + "";
                positionTextView.setText(position);
                equipeLinearLayout.addView(positionTextView);

                ImageView pictoImageView = new ImageView(activity);
                LinearLayout.LayoutParams pictoImageViewParams = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity,26), PIUtils.getValueInDP(activity, 26));
                pictoImageView.setLayoutParams(pictoImageViewParams);
                pictoImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                equipeLinearLayout.addView(pictoImageView);
                // The logo is shown with CENTER_CROP in a 26 dp square, so non-square images are
                // cropped rather than letterboxed.
                if (equipe.getLogo()!= null && equipe.getLogo().length()>0) {
                    ImageLoader.getInstance().displayImage(equipe.getLogo(), pictoImageView, optionsImage);
                }

                TextView equipeTextView = new TextView(activity);
                LinearLayout.LayoutParams equipeTextViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PIUtils.getValueInDP(activity, 30));
                equipeTextViewParams.setMargins(0, 0, 0, 0);
                // Weight 1 makes the name column take the width left after the fixed-width cells,
                // so long names shrink this column rather than push the stats off screen.
                equipeTextViewParams.weight = 1.0f;
                equipeTextView.setLayoutParams(equipeTextViewParams);
                equipeTextView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                equipeTextView.setTextSize(12.0f);
                equipeTextView.setTextColor(Color.BLACK);
                equipeTextView.setText(equipe.getNom());
                equipeLinearLayout.addView(equipeTextView);

                TextView pointsTextView = new TextView(activity);
                LinearLayout.LayoutParams pointsTextViewParams = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 30));
                pointsTextViewParams.setMargins(0, 0, 0, 0);
                pointsTextView.setLayoutParams(pointsTextViewParams);
                pointsTextView.setGravity(Gravity.CENTER);
                pointsTextView.setTextSize(12.0f);
                pointsTextView.setTypeface(Typeface.DEFAULT_BOLD);
                pointsTextView.setTextColor(Color.BLACK);
                // The same String conversion as for the position applies to every numeric stat
                // below.
                String points = equipe.getPoints()+"";
                pointsTextView.setText(points);
                equipeLinearLayout.addView(pointsTextView);

                TextView journeesTextView = new TextView(activity);
                LinearLayout.LayoutParams journeesTextViewParams = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 30));
                journeesTextViewParams.setMargins(0, 0, 0, 0);
                journeesTextView.setLayoutParams(journeesTextViewParams);
                journeesTextView.setGravity(Gravity.CENTER);
                journeesTextView.setTextSize(12.0f);
                journeesTextView.setTypeface(Typeface.DEFAULT);
                journeesTextView.setTextColor(Color.BLACK);
                String joues = equipe.getJoues()+"";
                journeesTextView.setText(joues);
                equipeLinearLayout.addView(journeesTextView);

                TextView gagnesTextView = new TextView(activity);
                LinearLayout.LayoutParams gagnesTextViewParams = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 30));
                gagnesTextViewParams.setMargins(0, 0, 0, 0);
                gagnesTextView.setLayoutParams(gagnesTextViewParams);
                gagnesTextView.setGravity(Gravity.CENTER);
                gagnesTextView.setTextSize(12.0f);
                gagnesTextView.setTypeface(Typeface.DEFAULT);
                gagnesTextView.setTextColor(Color.BLACK);
                String gagnes = equipe.getGagnes()+"";
                gagnesTextView.setText(gagnes);
                equipeLinearLayout.addView(gagnesTextView);

                TextView nulsTextView = new TextView(activity);
                LinearLayout.LayoutParams nulsTextViewParams = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 30));
                nulsTextViewParams.setMargins(0, 0, 0, 0);
                nulsTextView.setLayoutParams(nulsTextViewParams);
                nulsTextView.setGravity(Gravity.CENTER);
                nulsTextView.setTextSize(12.0f);
                nulsTextView.setTypeface(Typeface.DEFAULT);
                nulsTextView.setTextColor(Color.BLACK);
                String nuls = equipe.getNuls()+"";
                nulsTextView.setText(nuls);
                equipeLinearLayout.addView(nulsTextView);

                TextView perdusTextView = new TextView(activity);
                LinearLayout.LayoutParams perdusTextViewParams = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 30));
                perdusTextViewParams.setMargins(0, 0, 0, 0);
                perdusTextView.setLayoutParams(perdusTextViewParams);
                perdusTextView.setGravity(Gravity.CENTER);
                perdusTextView.setTextSize(12.0f);
                perdusTextView.setTypeface(Typeface.DEFAULT);
                perdusTextView.setTextColor(Color.BLACK);
                String perdus = equipe.getPerdus()+"";
                perdusTextView.setText(perdus);
                equipeLinearLayout.addView(perdusTextView);

                TextView goalaverageTextView = new TextView(activity);
                LinearLayout.LayoutParams goalaverageTextViewParams = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 30));
                goalaverageTextViewParams.setMargins(0, 0, PIUtils.getValueInDP(activity,5), 0);
                goalaverageTextView.setLayoutParams(goalaverageTextViewParams);
                goalaverageTextView.setGravity(Gravity.CENTER);
                goalaverageTextView.setTextSize(12.0f);
                goalaverageTextView.setTypeface(Typeface.DEFAULT);
                goalaverageTextView.setTextColor(Color.BLACK);
                goalaverageTextView.setText(equipe.getGoalaverage());
                equipeLinearLayout.addView(goalaverageTextView);

            }
        } else {
            // Ungrouped layout: one header with the EQUIPE label, built once, then every team in
            // list order. The header and row cells use the same sizes as the grouped branch.
            LinearLayout sectionLinearLayout = new LinearLayout(activity);
            sectionLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams sectionLinearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PIUtils.getValueInDP(activity, 20));
            sectionLinearLayout.setLayoutParams(sectionLinearLayoutParams);
            sectionLinearLayout.setBackgroundColor(getResources().getColor(R.color.kColorSecondair));
            classementContentLayout.addView(sectionLinearLayout);


            TextView equipeTopTextView = new TextView(activity);
            LinearLayout.LayoutParams equipeTopTextViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PIUtils.getValueInDP(activity, 20));
            equipeTopTextViewParams.setMargins(PIUtils.getValueInDP(activity,63), 0, 0, 0);
            equipeTopTextViewParams.weight = 1.0f;
            equipeTopTextView.setLayoutParams(equipeTopTextViewParams);
            equipeTopTextView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            equipeTopTextView.setTextSize(10.0f);
            equipeTopTextView.setTextColor(Color.WHITE);
            equipeTopTextView.setText(getString(R.string.EQUIPE));
            sectionLinearLayout.addView(equipeTopTextView);

            TextView pointsTopTextView = new TextView(activity);
            LinearLayout.LayoutParams pointsTopTextViewParams = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 20));
            pointsTopTextViewParams.setMargins(0, 0, 0, 0);
            pointsTopTextView.setLayoutParams(pointsTopTextViewParams);
            pointsTopTextView.setGravity(Gravity.CENTER);
            pointsTopTextView.setTextSize(10.0f);
            pointsTopTextView.setTypeface(Typeface.DEFAULT_BOLD);
            pointsTopTextView.setTextColor(Color.WHITE);
            pointsTopTextView.setText(getString(R.string.PTS));
            sectionLinearLayout.addView(pointsTopTextView);

            TextView journeesTopTextView = new TextView(activity);
            LinearLayout.LayoutParams journeesTopTextViewParams = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 20));
            journeesTopTextViewParams.setMargins(0, 0, 0, 0);
            journeesTopTextView.setLayoutParams(journeesTopTextViewParams);
            journeesTopTextView.setGravity(Gravity.CENTER);
            journeesTopTextView.setTextSize(10.0f);
            journeesTopTextView.setTypeface(Typeface.DEFAULT);
            journeesTopTextView.setTextColor(Color.WHITE);
            journeesTopTextView.setText(getString(R.string.J));
            sectionLinearLayout.addView(journeesTopTextView);

            TextView gagnesTopTextView = new TextView(activity);
            LinearLayout.LayoutParams gagnesTopTextViewParams = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 20));
            gagnesTopTextViewParams.setMargins(0, 0, 0, 0);
            gagnesTopTextView.setLayoutParams(gagnesTopTextViewParams);
            gagnesTopTextView.setGravity(Gravity.CENTER);
            gagnesTopTextView.setTextSize(10.0f);
            gagnesTopTextView.setTypeface(Typeface.DEFAULT);
            gagnesTopTextView.setTextColor(Color.WHITE);
            gagnesTopTextView.setText(getString(R.string.G));
            sectionLinearLayout.addView(gagnesTopTextView);

            TextView nulsTopTextView = new TextView(activity);
            LinearLayout.LayoutParams nulsTopTextViewParams = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 20));
            nulsTopTextViewParams.setMargins(0, 0, 0, 0);
            nulsTopTextView.setLayoutParams(nulsTopTextViewParams);
            nulsTopTextView.setGravity(Gravity.CENTER);
            nulsTopTextView.setTextSize(10.0f);
            nulsTopTextView.setTypeface(Typeface.DEFAULT);
            nulsTopTextView.setTextColor(Color.WHITE);
            nulsTopTextView.setText(getString(R.string.N));
            sectionLinearLayout.addView(nulsTopTextView);

            TextView perdusTopTextView = new TextView(activity);
            LinearLayout.LayoutParams perdusTopTextViewParams = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 20));
            perdusTopTextViewParams.setMargins(0, 0, 0, 0);
            perdusTopTextView.setLayoutParams(perdusTopTextViewParams);
            perdusTopTextView.setGravity(Gravity.CENTER);
            perdusTopTextView.setTextSize(10.0f);
            perdusTopTextView.setTypeface(Typeface.DEFAULT);
            perdusTopTextView.setTextColor(Color.WHITE);
            perdusTopTextView.setText(getString(R.string.P));
            sectionLinearLayout.addView(perdusTopTextView);

            TextView goalaverageTopTextView = new TextView(activity);
            LinearLayout.LayoutParams goalaverageTopTextViewParams = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 20));
            goalaverageTopTextViewParams.setMargins(0, 0, PIUtils.getValueInDP(activity, 5), 0);
            goalaverageTopTextView.setLayoutParams(goalaverageTopTextViewParams);
            goalaverageTopTextView.setGravity(Gravity.CENTER);
            goalaverageTopTextView.setTextSize(10.0f);
            goalaverageTopTextView.setTypeface(Typeface.DEFAULT);
            goalaverageTopTextView.setTextColor(Color.WHITE);
            goalaverageTopTextView.setText(getString(R.string.plusmoins));
            sectionLinearLayout.addView(goalaverageTopTextView);


            // Each row repeats the grouped branch's cells exactly, including the highlight and the
            // qualification colour, so a change to one branch must be copied to the other.
            for (PIEquipeClassement equipe : arrayOfClassement) {
                LinearLayout equipeLinearLayout = new LinearLayout(activity);
                equipeLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                equipeLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams equipeLinearLayoutLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PIUtils.getValueInDP(activity, 30));
                equipeLinearLayout.setLayoutParams(equipeLinearLayoutLayoutParams);
                classementContentLayout.addView(equipeLinearLayout);

                if (equipe.getNom().equals(getString(R.string.kNameEquipeClassement))) {
                    equipeLinearLayout.setBackgroundColor(Color.rgb(235, 235, 235));
                }

                View qualifView = new View(activity);
                LinearLayout.LayoutParams qualifViewLayoutParams = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity,3), PIUtils.getValueInDP(activity, 30));
                qualifView.setLayoutParams(qualifViewLayoutParams);
                equipeLinearLayout.addView(qualifView);
                if (equipe.getQualification().length()>0) {
                    qualifView.setBackgroundColor(Color.parseColor(equipe.getQualification()));
                }

                TextView positionTextView = new TextView(activity);
                LinearLayout.LayoutParams positionTextViewParams = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 30), PIUtils.getValueInDP(activity, 30));
                positionTextViewParams.setMargins(0, 0, 0, 0);
                positionTextView.setLayoutParams(positionTextViewParams);
                positionTextView.setGravity(Gravity.CENTER);
                positionTextView.setTextSize(12.0f);
                positionTextView.setTextColor(Color.rgb(135, 135, 135));
                String position = equipe.getPosition() + "";
                positionTextView.setText(position);
                equipeLinearLayout.addView(positionTextView);

                ImageView pictoImageView = new ImageView(activity);
                LinearLayout.LayoutParams pictoImageViewParams = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity,26), PIUtils.getValueInDP(activity, 26));
                pictoImageView.setLayoutParams(pictoImageViewParams);
                pictoImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                equipeLinearLayout.addView(pictoImageView);
                if (equipe.getLogo()!= null && equipe.getLogo().length()>0) {
                    ImageLoader.getInstance().displayImage(equipe.getLogo(), pictoImageView, optionsImage);
                }

                TextView equipeTextView = new TextView(activity);
                LinearLayout.LayoutParams equipeTextViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PIUtils.getValueInDP(activity, 30));
                equipeTextViewParams.setMargins(0, 0, 0, 0);
                equipeTextViewParams.weight = 1.0f;
                equipeTextView.setLayoutParams(equipeTextViewParams);
                equipeTextView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                equipeTextView.setTextSize(12.0f);
                equipeTextView.setTextColor(Color.BLACK);
                equipeTextView.setText(equipe.getNom());
                equipeLinearLayout.addView(equipeTextView);

                TextView pointsTextView = new TextView(activity);
                LinearLayout.LayoutParams pointsTextViewParams = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 30));
                pointsTextViewParams.setMargins(0, 0, 0, 0);
                pointsTextView.setLayoutParams(pointsTextViewParams);
                pointsTextView.setGravity(Gravity.CENTER);
                pointsTextView.setTextSize(12.0f);
                pointsTextView.setTypeface(Typeface.DEFAULT_BOLD);
                pointsTextView.setTextColor(Color.BLACK);
                String points = equipe.getPoints()+"";
                pointsTextView.setText(points);
                equipeLinearLayout.addView(pointsTextView);

                TextView journeesTextView = new TextView(activity);
                LinearLayout.LayoutParams journeesTextViewParams = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 30));
                journeesTextViewParams.setMargins(0, 0, 0, 0);
                journeesTextView.setLayoutParams(journeesTextViewParams);
                journeesTextView.setGravity(Gravity.CENTER);
                journeesTextView.setTextSize(12.0f);
                journeesTextView.setTypeface(Typeface.DEFAULT);
                journeesTextView.setTextColor(Color.BLACK);
                String joues = equipe.getJoues()+"";
                journeesTextView.setText(joues);
                equipeLinearLayout.addView(journeesTextView);

                TextView gagnesTextView = new TextView(activity);
                LinearLayout.LayoutParams gagnesTextViewParams = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 30));
                gagnesTextViewParams.setMargins(0, 0, 0, 0);
                gagnesTextView.setLayoutParams(gagnesTextViewParams);
                gagnesTextView.setGravity(Gravity.CENTER);
                gagnesTextView.setTextSize(12.0f);
                gagnesTextView.setTypeface(Typeface.DEFAULT);
                gagnesTextView.setTextColor(Color.BLACK);
                String gagnes = equipe.getGagnes()+"";
                gagnesTextView.setText(gagnes);
                equipeLinearLayout.addView(gagnesTextView);

                TextView nulsTextView = new TextView(activity);
                LinearLayout.LayoutParams nulsTextViewParams = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 30));
                nulsTextViewParams.setMargins(0, 0, 0, 0);
                nulsTextView.setLayoutParams(nulsTextViewParams);
                nulsTextView.setGravity(Gravity.CENTER);
                nulsTextView.setTextSize(12.0f);
                nulsTextView.setTypeface(Typeface.DEFAULT);
                nulsTextView.setTextColor(Color.BLACK);
                String nuls = equipe.getNuls()+"";
                nulsTextView.setText(nuls);
                equipeLinearLayout.addView(nulsTextView);

                TextView perdusTextView = new TextView(activity);
                LinearLayout.LayoutParams perdusTextViewParams = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 30));
                perdusTextViewParams.setMargins(0, 0, 0, 0);
                perdusTextView.setLayoutParams(perdusTextViewParams);
                perdusTextView.setGravity(Gravity.CENTER);
                perdusTextView.setTextSize(12.0f);
                perdusTextView.setTypeface(Typeface.DEFAULT);
                perdusTextView.setTextColor(Color.BLACK);
                String perdus = equipe.getPerdus()+"";
                perdusTextView.setText(perdus);
                equipeLinearLayout.addView(perdusTextView);

                TextView goalaverageTextView = new TextView(activity);
                LinearLayout.LayoutParams goalaverageTextViewParams = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 30));
                goalaverageTextViewParams.setMargins(0, 0, PIUtils.getValueInDP(activity,5), 0);
                goalaverageTextView.setLayoutParams(goalaverageTextViewParams);
                goalaverageTextView.setGravity(Gravity.CENTER);
                goalaverageTextView.setTextSize(12.0f);
                goalaverageTextView.setTypeface(Typeface.DEFAULT);
                goalaverageTextView.setTextColor(Color.BLACK);
                goalaverageTextView.setText(equipe.getGoalaverage());
                equipeLinearLayout.addView(goalaverageTextView);

            }
        }
    }

    /**
     * Matchday labels in list order. The dialog gets them as a string list, so its position i
     * names arrayOfJournees entry i.
     */
    private ArrayList<String> getItems() {
        ArrayList<String> ret_val = new ArrayList<>();
        for (PIJournee journee : arrayOfJournees) {
            ret_val.add(journee.getIntitule());
        }
        return ret_val;
    }

    /**
     * Takes a position in arrayOfJournees, the index space given to the dialog. A position outside
     * the list throws IndexOutOfBoundsException before any state changes.
     */
    public void selectJournee(int pos) {
        // The id is set before GetJournee starts, because the task reads currentJournee when it
        // sends its request.
        currentJournee = arrayOfJournees.get(pos).getJourneeId();
        indexJournee = pos;
        // Shown until GetJournee's onPostExecute hides it, even when the load fails.
        waitProgressBar.setVisibility(View.VISIBLE);
        GetJournee getJournee = new GetJournee();
        getJournee.startTask();
    }

    /**
     * Rebuilds the fixture pane from arrayOfCalendrier: a clickable matchday title, a grey line,
     * then for each match an optional day header, a separator and a 40 dp row with the teams,
     * logos and a score or kickoff time.
     */
    private void loadJournee() {
        // Required because this method runs again after every matchday change; without it, each
        // new matchday would be added below the previous one.
        journeeContentLayout.removeAllViews();

        // A white 30 dp bar that holds only the title, which takes its full width.
        LinearLayout sectionLinearLayout = new LinearLayout(activity);
        sectionLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams sectionLinearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PIUtils.getValueInDP(activity, 30));
        sectionLinearLayout.setLayoutParams(sectionLinearLayoutParams);
        sectionLinearLayout.setBackgroundColor(Color.WHITE);
        journeeContentLayout.addView(sectionLinearLayout);

        TextView journeeTextView = new TextView(activity);
        LinearLayout.LayoutParams journeeTextViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PIUtils.getValueInDP(activity, 30));
        journeeTextViewParams.setMargins(0, 0, 0, 0);
        journeeTextViewParams.weight = 1.0f;
        journeeTextView.setLayoutParams(journeeTextViewParams);
        journeeTextView.setGravity(Gravity.CENTER);
        journeeTextView.setTextSize(12.0f);
        journeeTextView.setTypeface(Typeface.DEFAULT_BOLD);
        journeeTextView.setTextColor(Color.BLACK);
        // The "∨ " prefix marks the title as a dropdown. The text comes from the entry at
        // indexJournee, and stays empty when the server's position names none.
        if (indexJournee < arrayOfJournees.size()) {
            journeeTextView.setText("∨ "+arrayOfJournees.get(indexJournee).getIntitule());
        }
        sectionLinearLayout.addView(journeeTextView);

        // A 1 dp grey line under the title.
        View journeeLine = new View(activity);
        LinearLayout.LayoutParams journeeLineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PIUtils.getValueInDP(activity, 1));
        journeeLine.setLayoutParams(journeeLineLayoutParams);
        journeeLine.setBackgroundColor(Color.rgb(135, 135, 135));
        journeeContentLayout.addView(journeeLine);

        // A new listener is attached to a new title each rebuild, so the dialog always opens with
        // the indexJournee of the moment it is clicked.
        journeeTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Uses the activity's platform FragmentManager, not the support one, because the
                // dialog is shown through it.
                FragmentManager manager = activity.getFragmentManager();
                SingleChoiceDialogFragment dialog = new SingleChoiceDialogFragment();
                // The dialog gets a direct reference to this fragment, not a result interface.
                dialog.ligueFragment = PILigueFragment.this;
                Bundle bundle = new Bundle();
                // DATA carries the labels and SELECTED the current position, which is the
                // same index space as arrayOfJournees.
                bundle.putStringArrayList(SingleChoiceDialogFragment.DATA, getItems());
                bundle.putInt(SingleChoiceDialogFragment.SELECTED, indexJournee);
                dialog.setArguments(bundle);
                dialog.show(manager,"");

            }
        });

        // Declared outside the loop but reset to null for each match at the top of the loop, so
        // one match's date never reaches the next row's time cell.
        Date date;
        // The day of the previous match, as year-month-day text. Empty at the start, so the first
        // readable date always gets a header.
        String lastDate = "";
        for (PIMatch match : arrayOfCalendrier) {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            date = null;
            try {
                date = sdf.parse(match.getDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            // A date that can't be read gets no day header and no kickoff time.
            String currentDate = date != null ? sdf1.format(date) : "";

            // A header is added for the first readable date and each time the day changes.
            // Example: matches at 18:00 and 21:00 on one day, then one on the next day, give two
            // headers. After an unreadable date lastDate is empty, so the next readable date gets
            // a header even when its day matches an earlier one.
            if (date != null && (lastDate.length() == 0 || currentDate.equals(lastDate) == false)) {

                // The weekday and month names follow the device's default locale.
                SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE d MMMM yyyy");
                // The day is named in the device's time zone, the one the date was read in.
                sdf2.setTimeZone(TimeZone.getDefault());
                String currentDateString = sdf2.format(date);

                TextView dateTextView = new TextView(activity);
                LinearLayout.LayoutParams dateTextViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PIUtils.getValueInDP(activity, 30));
                dateTextViewParams.setMargins(0, 0, 0, 0);
                dateTextView.setLayoutParams(dateTextViewParams);
                dateTextView.setGravity(Gravity.CENTER);
                dateTextView.setTextSize(12.0f);
                dateTextView.setTypeface(Typeface.DEFAULT);
                dateTextView.setTextColor(Color.rgb(135, 135, 135));
                dateTextView.setText(currentDateString);
                journeeContentLayout.addView(dateTextView);
            }
            // Set even when currentDate is empty, which is what forces a header on the next
            // readable date.
            lastDate = currentDate;

            // A 1 dp grey line above each match row, including the first one under a day header.
            View matchLineView = new View(activity);
            LinearLayout.LayoutParams matchLineViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PIUtils.getValueInDP(activity, 1));
            matchLineView.setLayoutParams(matchLineViewParams);
            matchLineView.setBackgroundColor(Color.rgb(135, 135, 135));
            journeeContentLayout.addView(matchLineView);


            // Cell widths are 90, 30, 90, 30 and 90 dp with 5 dp margins on the two name cells,
            // 340 dp in all, centred in the row by its gravity.
            LinearLayout matchLinearLayout = new LinearLayout(activity);
            matchLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams matchLinearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PIUtils.getValueInDP(activity, 40));
            matchLinearLayout.setLayoutParams(matchLinearLayoutParams);
            matchLinearLayout.setGravity(Gravity.CENTER);
            matchLinearLayout.setBackgroundColor(Color.WHITE);
            journeeContentLayout.addView(matchLinearLayout);

            TextView equipeDomTextView = new TextView(activity);
            LinearLayout.LayoutParams equipeDomTextViewParams = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 90), PIUtils.getValueInDP(activity, 40));
            equipeDomTextViewParams.setMargins(0, 0, PIUtils.getValueInDP(activity, 5), 0);
            equipeDomTextView.setLayoutParams(equipeDomTextViewParams);
            // The home name is right-aligned and the away name left-aligned, so both names sit
            // against their logos on either side of the middle cell.
            equipeDomTextView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            equipeDomTextView.setTextSize(12.0f);
            equipeDomTextView.setTypeface(Typeface.DEFAULT_BOLD);
            equipeDomTextView.setTextColor(Color.BLACK);
            equipeDomTextView.setText(match.getDomicileNom());
            matchLinearLayout.addView(equipeDomTextView);

            ImageView pictoDomImageView = new ImageView(activity);
            LinearLayout.LayoutParams pictoDomImageViewParams = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 30), PIUtils.getValueInDP(activity, 30));
            pictoDomImageView.setLayoutParams(pictoDomImageViewParams);
            matchLinearLayout.addView(pictoDomImageView);
            if (match.getDomicileLogo()!=null && match.getDomicileLogo().length()>0) {
                ImageLoader.getInstance().displayImage(match.getDomicileLogo(), pictoDomImageView, optionsImage);
            }

            TextView scoreTextView = new TextView(activity);
            LinearLayout.LayoutParams scoreTextViewParams = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 90), PIUtils.getValueInDP(activity, 40));
            scoreTextView.setLayoutParams(scoreTextViewParams);
            scoreTextView.setGravity(Gravity.CENTER);
            scoreTextView.setTextSize(9.0f);
            scoreTextView.setTypeface(Typeface.DEFAULT);
            scoreTextView.setTextColor(getResources().getColor(R.color.kColorSecondair));
            matchLinearLayout.addView(scoreTextView);
            // A finished or live match shows its score. A match still to play shows its kickoff as
            // HH:mm in the device's time zone. With no readable date, the middle cell stays empty.
            if (match.isEstTermine()) {
                scoreTextView.setText(match.getDomicileScore()+" - "+match.getExterieurScore());
            } else if (match.isEnDirect()) {
                scoreTextView.setText(match.getDomicileScore()+" - "+match.getExterieurScore());
            } else if (date != null) {
                SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
                scoreTextView.setText(sdf2.format(date));
            }

            ImageView pictoExtImageView = new ImageView(activity);
            LinearLayout.LayoutParams pictoExtImageViewParams = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 30), PIUtils.getValueInDP(activity, 30));
            pictoExtImageView.setLayoutParams(pictoExtImageViewParams);
            matchLinearLayout.addView(pictoExtImageView);
            if (match.getExterieurLogo()!=null && match.getExterieurLogo().length()>0) {
                ImageLoader.getInstance().displayImage(match.getExterieurLogo(), pictoExtImageView, optionsImage);
            }

            TextView equipeExtTextView = new TextView(activity);
            LinearLayout.LayoutParams equipeExtTextViewParams = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 90), PIUtils.getValueInDP(activity, 40));
            equipeExtTextViewParams.setMargins(PIUtils.getValueInDP(activity, 5), 0,  0, 0);
            equipeExtTextView.setLayoutParams(equipeExtTextViewParams);
            equipeExtTextView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            equipeExtTextView.setTextSize(12.0f);
            equipeExtTextView.setTypeface(Typeface.DEFAULT_BOLD);
            equipeExtTextView.setTextColor(Color.BLACK);
            equipeExtTextView.setText(match.getExterieurNom());
            matchLinearLayout.addView(equipeExtTextView);
        }
    }

    /**
     * Loads the matches of currentJournee. doInBackground calls the web service and parses the
     * result; onPostExecute hides the progress bar and rebuilds the pane when data arrived.
     */
    public class GetJournee extends PIAsyncTask
    {
        public PIResultFlux resultFlux;

        @Override
        protected Void doInBackground(Void... params) {
            // currentJournee is read here, so callers must set it before startTask; both
            // selectJournee and GetResultats do.
            resultFlux = PIWebServices.getJournee(activity, currentJournee);
            if (resultFlux.isSuccess()) {
                if (resultFlux.getResultArray()!=null) {
                    // A new list is assigned only when the response has an array. On failure the
                    // old list is kept and loadJournee is not called, so the pane keeps showing
                    // the previous matchday.
                    arrayOfCalendrier = new ArrayList<>();

                    for (int i = 0; i < resultFlux.getResultArray().length(); i++) {
                        JSONObject dict = null;
                        try {
                            // Only JSONException is caught, so every element must be a JSON
                            // object. An unreadable element is skipped and the others are still
                            // added.
                            dict = (JSONObject) resultFlux.getResultArray().get(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (dict != null) {
                            PIMatch match = new PIMatch(dict, activity);
                            arrayOfCalendrier.add(match);
                        }
                    }
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void dummy)
        {
            // The user left the screen during the load: there is nothing left to show.
            if (!isAdded()) {
                return;
            }
            // No error dialog is shown for a failed matchday load. The bar is hidden and the pane
            // keeps its previous content.
            waitProgressBar.setVisibility(View.GONE);
            if (resultFlux.isSuccess() && resultFlux.getResultArray() != null)
            {
                loadJournee();
            }
        }
    }

    /**
     * Loads the whole season for ligue. doInBackground parses the "classement", "matchs" and
     * "journees" arrays and the "journee" index; onPostExecute fills the results and standings
     * panes and then starts GetJournee.
     */
    public class GetResultats extends PIAsyncTask
    {
        public PIResultFlux resultFlux;

        @Override
        protected Void doInBackground(Void... params) {
            // The season id comes from ligue, so ligue must already be set when initViews starts
            // this task.
            resultFlux = PIWebServices.getResultatsForSaisonId(activity, ligue.getSaisonId());
            if (resultFlux.isSuccess()) {
                if (resultFlux.getResultDict() != null) {
                    JSONArray classement = null;
                    try {
                        // Each key is read separately. A missing or non-array value raises
                        // JSONException, which is caught, so only that section stays empty and the
                        // others are still parsed.
                        classement = resultFlux.getResultDict().getJSONArray("classement");
                    } catch (JSONException e){
                        e.printStackTrace();
                    }
                    if (classement != null) {
                        for (int i = 0; i < classement.length(); i++) {
                            JSONObject dict = null;
                            try {
                                dict = (JSONObject) classement.get(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (dict != null) {
                                PIEquipeClassement equipeClassement = new PIEquipeClassement(dict, activity);
                                // Appended, not replaced: the list is the one created in
                                // initViews, which is why each initViews call starts with fresh
                                // lists.
                                arrayOfClassement.add(equipeClassement);
                            }
                        }
                    }

                    JSONArray matchs = null;
                    try {
                        matchs = resultFlux.getResultDict().getJSONArray("matchs");
                    } catch (JSONException e){
                        e.printStackTrace();
                    }

                    if (matchs != null) {
                        for (int i = 0; i < matchs.length(); i++) {
                            JSONObject dict = null;
                            try {
                                dict = (JSONObject) matchs.get(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (dict != null) {
                                PIMatch match = new PIMatch(dict, activity);
                                arrayOfResultats.add(match);
                            }
                        }
                    }

                    JSONArray journees = null;
                    try {
                        journees = resultFlux.getResultDict().getJSONArray("journees");
                    } catch (JSONException e){
                        e.printStackTrace();
                    }
                    if (journees != null) {
                        for (int i = 0; i < journees.length(); i++) {
                            JSONObject dict = null;
                            try {
                                dict = (JSONObject) journees.get(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (dict != null) {
                                PIJournee journee = new PIJournee(dict, activity);
                                arrayOfJournees.add(journee);
                            }
                        }
                    }
                    try {
                        // A missing "journee" key leaves indexJournee at its previous value, which
                        // is 0 for a new fragment.
                        indexJournee = resultFlux.getResultDict().getInt("journee");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reset so an index outside the list yields id 0, not the id from an earlier
                    // load.
                    currentJournee = 0;
                    // The id is taken from the entry at indexJournee, the matchday that the title
                    // names. Example: "journee" = 3 with 10 matchdays gives currentJournee = id of
                    // entry 3.
                    if (arrayOfJournees.size()>indexJournee) {
                        currentJournee = arrayOfJournees.get(indexJournee).getJourneeId();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void dummy) {
            // The user left the screen during the load: there is nothing left to show.
            if (!isAdded()) {
                return;
            }
            // Hidden before either branch, so the spinner stops whether the data or the error
            // dialog follows.
            waitProgressBar.setVisibility(View.GONE);
            if (resultFlux.isSuccess() && resultFlux.getResultDict() != null) {
                // Only the results pane is made visible here. The other two panes keep the
                // visibility they had until a tab is clicked.
                resultatsScrollView.setVisibility(View.VISIBLE);
                loadResultats();
                loadClassement();
                // The matchday load is chained here, after the season data has set currentJournee.
                // Starting it sooner would request id 0 or a stale id.
                GetJournee getJournee = new GetJournee();
                getJournee.startTask();
            }
            else {
                // On failure only a message with an OK button is shown. Its handler is empty; the
                // dialog closes on the click, and no retry is started.
                new AlertDialog.Builder(activity)
                        .setMessage(getString(R.string.Une_erreur_est_survenue_Veuillez_reessayer_ulterieurement))
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }
        }
    }
}
