/*
 * Fetches the match calendar from a web service, turns each JSON entry into a PIMatch, and lays
 * the matches out as stacked rows in a scroll view. The view is then scrolled to the first match
 * that is neither finished nor live. onActivityCreated builds the shared image options and starts
 * the banner ad before it calls initViews, so the options exist by the time loadCalendrier uses
 * them. initViews binds the views, resets the match list and starts GetCalendrier. Its
 * doInBackground fills the list and keeps the result in resultFlux, and its onPostExecute reads
 * both to either build the rows or show an error dialog.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import fr.sylatro.models.PIMatch;
import fr.sylatro.models.PIResultFlux;
import fr.sylatro.utils.PIAsyncTask;
import fr.sylatro.utils.PIUtils;
import fr.sylatro.webservices.PIWebServices;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PICalendrierFragment extends Fragment {

    /**
     * Set in onAttach by casting the host context, so a host that is not a PIMainActivity makes
     * that cast throw.
     */
    private PIMainActivity activity;
    /**
     * Filled by GetCalendrier.doInBackground and read by loadCalendrier. Each initViews call
     * replaces it with a new empty list, so a second load does not append to the first.
     */
    private ArrayList<PIMatch> arrayOfMatchs;

    private ProgressBar waitProgressBar;
    private ScrollView resultatsScrollView;
    private LinearLayout resultatsContentLayout;

    //Images
    private DisplayImageOptions optionsImage;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.activity = (PIMainActivity)activity;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calendrier, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Images
        optionsImage = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.vide)
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.vide)
                .showImageOnFail(R.drawable.vide)
                .build();

        //Chargement de la publicité
        final AdView mAdView = (AdView) getView().findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The listener only toggles the banner: it becomes visible once an ad loads and is removed
        // from layout (GONE) when loading fails. The other callbacks do nothing.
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

        // Runs last so the image options above are ready before any row is built.
        initViews();
    }

    public void initViews() {
        //Chargement du menu
        final ImageView menuImageView = (ImageView) getView().findViewById(R.id.menuImageView);
        menuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the drawer held by the host PIMainActivity through its drawerLayout and
                // menuLayout fields.
                activity.drawerLayout.openDrawer(activity.menuLayout);
            }
        });

        //Views
        waitProgressBar = (ProgressBar) getView().findViewById(R.id.waitProgressBar);
        resultatsScrollView = (ScrollView) getView().findViewById(R.id.resultatsScrollView);
        resultatsContentLayout = (LinearLayout) getView().findViewById(R.id.resultatsContentLayout);
        arrayOfMatchs = new ArrayList<>();

        //Appel du calendrier
        GetCalendrier getCalendrier = new GetCalendrier();
        // The progress bar keeps its layout state until onPostExecute hides it.
        getCalendrier.startTask();
    }

    public class GetCalendrier extends PIAsyncTask {

        /**
         * Set by doInBackground and checked again by onPostExecute, which uses isSuccess and
         * getResultArray to choose between building rows and showing the error dialog.
         */
        public PIResultFlux resultFlux;

        @Override
        protected Void doInBackground(Void... params) {

            resultFlux = PIWebServices.getCalendrier(activity);

            if (resultFlux.isSuccess() && resultFlux.getResultArray() != null) {

                for (int i = 0; i < resultFlux.getResultArray().length(); i++) {
                    // An entry that get rejects with a JSONException leaves matchDict null and is
                    // skipped, so the list can hold fewer matches than the array has entries.
                    JSONObject matchDict = null;
                    try {
                        matchDict = (JSONObject) resultFlux.getResultArray().get(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (matchDict != null) {
                        PIMatch match = new PIMatch(matchDict, activity);
                        arrayOfMatchs.add(match);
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
            // Uses the same test as doInBackground. A failed call or a null array shows the error
            // dialog and never makes the scroll view visible. An empty array still counts as
            // success and shows no rows.
            if (resultFlux.isSuccess() && resultFlux.getResultArray() != null) {
                resultatsScrollView.setVisibility(View.VISIBLE);

                loadCalendrier();
            } else {
                new AlertDialog.Builder(activity).setMessage(getString(R.string.Une_erreur_est_survenue_Veuillez_reessayer_ulterieurement))
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            // The OK button has no action of its own; tapping it only dismisses
                            // the dialog.
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
        }
    }

    /**
     * Inflates one row_resultat per match in list order, fills teams, score, status, date, round
     * and channel logos, and appends the row to resultatsContentLayout. While rows come before the
     * first upcoming match, 150 dp per row is added to offset, and the scroll view jumps there
     * after layout. Example with finished, live, upcoming, finished: the first two rows add 300
     * dp. The upcoming row sets stopOffset before the offset check, so it adds nothing, and no
     * later row is counted.
     */
    private void loadCalendrier() {
        LayoutInflater mInflater = LayoutInflater.from(activity);
        //Hauteur a faire defiler pour arriver au premier match a venir
        int offset = 0;
        // Turns true at the first match that is neither finished nor live and never turns back,
        // which freezes offset from that row on.
        boolean stopOffset = false;

        ImageView pictoImageView;

        for (PIMatch match : arrayOfMatchs) {
            // Inflated against the parent to get its layout params but not attached (false), so
            // the addView at the end of the loop is what inserts the row.
            LinearLayout resultatRowLayout = (LinearLayout) mInflater.inflate(R.layout.row_resultat, resultatsContentLayout, false);

            ImageView pictoDomImageView = (ImageView) resultatRowLayout.findViewById(R.id.pictoDomImageView);
            TextView equipeDomTextView = (TextView) resultatRowLayout.findViewById(R.id.equipeDomTextView);
            // A null or empty logo URL skips the load, leaving the image view as the row layout
            // defines it.
            if (match.getDomicileLogo() != null && match.getDomicileLogo().length() > 0) {
                ImageLoader.getInstance().displayImage(match.getDomicileLogo(), pictoDomImageView, optionsImage);
            }
            equipeDomTextView.setText(match.getDomicileNom());

            ImageView pictoExtImageView = (ImageView) resultatRowLayout.findViewById(R.id.pictoExtImageView);
            TextView equipeExtTextView = (TextView) resultatRowLayout.findViewById(R.id.equipeExtTextView);
            if (match.getExterieurLogo() != null && match.getExterieurLogo().length() > 0) {
                ImageLoader.getInstance().displayImage(match.getExterieurLogo(), pictoExtImageView, optionsImage);
            }
            equipeExtTextView.setText(match.getExterieurNom());

            TextView scoreTextView = (TextView) resultatRowLayout.findViewById(R.id.scoreTextView);
            TextView statusTextView = (TextView) resultatRowLayout.findViewById(R.id.statusTextView);
            TextView dateTextView = (TextView) resultatRowLayout.findViewById(R.id.dateTextView);
            TextView journeeTextView = (TextView) resultatRowLayout.findViewById(R.id.journeeTextView);

            // The three states are checked in this order: finished shows the score and Termine,
            // live shows the score and En_direct, and anything else counts as upcoming and shows "
            // - " with no status text. A match flagged both finished and live is shown as
            // finished.
            if (match.isEstTermine()) {
                scoreTextView.setText(match.getDomicileScore() + " - " + match.getExterieurScore());

                //Status
                statusTextView.setText(getString(R.string.Termine));

                //Date
                Date date = null;
                // Dates are expected as yyyy-MM-dd HH:mm:ss and are parsed in the device's default
                // time zone and locale.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    date = sdf.parse(match.getDate());
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }

                // A date that can't be read leaves the date text empty.
                if (date != null) {
                    SimpleDateFormat sdf1;
                    SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String today = dayFormat.format(new Date());
                    String dateMatch = dayFormat.format(date);
                    // Both dates are reduced to yyyy-MM-dd strings, so the test ignores the time
                    // of day. A match at 20:45 on the current day prints as Aujourd'hui à 20:45,
                    // and one on any other day as Le dd/MM/yyyy à HH:mm. The doubled quote inside
                    // quoted text is how SimpleDateFormat writes a literal apostrophe.
                    if (today.equals(dateMatch)) //C'est aujourd'hui
                    {
                        sdf1 = new SimpleDateFormat("'Aujourd''hui \u00e0' HH:mm");
                    } else {
                        sdf1 = new SimpleDateFormat("'Le' dd/MM/yyyy '\u00e0' HH:mm");
                    }
                    dateTextView.setText(sdf1.format(date));
                }

                journeeTextView.setText(match.getJournee());
            } else if (match.isEnDirect()) {
                scoreTextView.setText(match.getDomicileScore() + " - " + match.getExterieurScore());

                //Status
                statusTextView.setText(getString(R.string.En_direct));

                //Date
                Date date = null;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    date = sdf.parse(match.getDate());
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }

                // Same parsing and same-day test as for finished matches.
                if (date != null) {
                    SimpleDateFormat sdf1;
                    SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String today = dayFormat.format(new Date());
                    String dateMatch = dayFormat.format(date);
                    if (today.equals(dateMatch)) //C'est aujourd'hui
                    {
                        sdf1 = new SimpleDateFormat("'Aujourd''hui \u00e0' HH:mm");
                    } else {
                        sdf1 = new SimpleDateFormat("'Le' dd/MM/yyyy '\u00e0' HH:mm");
                    }
                    dateTextView.setText(sdf1.format(date));
                }

                journeeTextView.setText(match.getJournee());
            } else {
                // The first upcoming match in list order fixes the scroll target: rows before it
                // count toward offset, and this row and every later one do not.
                if (!stopOffset) {
                    stopOffset = true;
                }

                scoreTextView.setText(" - ");

                //Date
                Date date = null;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    date = sdf.parse(match.getDate());
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }

                if (date != null) {
                    SimpleDateFormat sdf1;
                    SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String today = dayFormat.format(new Date());
                    String dateMatch = dayFormat.format(date);
                    if (today.equals(dateMatch)) //C'est aujourd'hui
                    {
                        sdf1 = new SimpleDateFormat("'Aujourd''hui \u00e0' HH:mm");
                    } else {
                        sdf1 = new SimpleDateFormat("'Le' dd/MM/yyyy '\u00e0' HH:mm");
                    }
                    dateTextView.setText(sdf1.format(date));
                }

                journeeTextView.setText(match.getJournee());
            }

            //Chaines
            LinearLayout chainesLayout = (LinearLayout) resultatRowLayout.findViewById(R.id.chainesLayout);
            if (match.getArrayOfChaines().size() > 0) {
                boolean first = true;
                // Each channel with a non-empty logo URL gets a new 25x15 dp image view. Channels
                // without a logo add nothing to the row.
                for (PIChaine chaine : match.getArrayOfChaines()) {
                    if (chaine.getLogoChaine() != null && chaine.getLogoChaine().length() > 0) {
                        pictoImageView = new ImageView(activity);

                        LinearLayout.LayoutParams pictoImageViewParams = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 15));
                        // The first logo actually added sits flush left and each later one gets a
                        // 5 dp left margin. first only flips when a logo is added, so a leading
                        // channel without a logo does not shift the margins.
                        if (!first) {
                            pictoImageViewParams.setMargins(PIUtils.getValueInDP(activity, 5), 0, 0, 0);
                        }
                        if (first) {
                            pictoImageViewParams.setMargins(0, 0, 0, 0);
                            first = false;
                        }
                        pictoImageView.setLayoutParams(pictoImageViewParams);

                        pictoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        chainesLayout.addView(pictoImageView);

                        ImageLoader.getInstance().displayImage(chaine.getLogoChaine(), pictoImageView, optionsImage);
                    }
                }
            }

            // Checked after the state branch above, which is why the first upcoming row is left
            // out of its own offset.
            if (!stopOffset) {
                offset += PIUtils.getValueInDP(activity, 150);
            }

            resultatsContentLayout.addView(resultatRowLayout);
        }

        // Copied into a local that is never reassigned because offset changes in the loop, and the
        // anonymous Runnable below can only capture an effectively final variable.
        final int offsetFinal = offset;

        // Posted so scrollTo runs after the newly added rows have been laid out, when the content
        // height includes them.
        resultatsScrollView.post(new Runnable() {
            @Override
            public void run() {
                resultatsScrollView.scrollTo(0, offsetFinal);
            }
        });
    }
}
