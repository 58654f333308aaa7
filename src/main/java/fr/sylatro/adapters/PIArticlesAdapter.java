/*
 * Fills list rows for articles from a row layout holding two alternative blocks: the first row
 * uses the first block and every other row the second, each with an image loaded through the
 * shared ImageLoader, an HTML title with a formatted time, and an HTML detail line of provider and
 * summary. Views are looked up once per inflated row and reused through a holder stored as the
 * view's tag.
 */
package fr.sylatro.adapters;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import fr.sylatro.R;
import fr.sylatro.models.PIArticle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PIArticlesAdapter extends ArrayAdapter<PIArticle> {

	private Activity context;
	public List<PIArticle> items;
	private LayoutInflater mInflater;
	private DisplayImageOptions optionsImage;

	public PIArticlesAdapter(Activity contextParam, int textViewResourceId,
			List<PIArticle> items) {
		super(contextParam, textViewResourceId, items);
		this.context = contextParam;
		this.items = items;

		mInflater = LayoutInflater.from(context);

		// The placeholder drawable shows while loading, for an empty URI and on failure; images
		// cache in memory only, unlike the activity's defaults, which also cache to disk.
		optionsImage = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.vide).cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.vide).showImageOnFail(R.drawable.vide)
				.build();
	}

	/**
	 * Holds the views of both blocks, found once when a row is inflated so recycled rows skip
	 * findViewById.
	 */
	static class ViewHolder {
		LinearLayout firstLayout;
		LinearLayout secondLayout;
		ImageView firstImageView;
		ImageView secondImageView;
		TextView firstTitreTextView;
		TextView secondTitreTextView;
		TextView firstDetailTextView;
		TextView secondDetailTextView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_articles, parent, false);

			holder = new ViewHolder();

			holder.firstLayout = (LinearLayout) convertView
					.findViewById(R.id.firstLayout);
			holder.secondLayout = (LinearLayout) convertView
					.findViewById(R.id.secondLayout);

			holder.firstImageView = (ImageView) convertView
					.findViewById(R.id.firstImageView);
			holder.secondImageView = (ImageView) convertView
					.findViewById(R.id.secondImageView);

			holder.firstTitreTextView = (TextView) convertView
					.findViewById(R.id.firstTitreTextView);
			holder.secondTitreTextView = (TextView) convertView
					.findViewById(R.id.secondTitreTextView);

			holder.firstDetailTextView = (TextView) convertView
					.findViewById(R.id.firstDetailTextView);
			holder.secondDetailTextView = (TextView) convertView
					.findViewById(R.id.secondDetailTextView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PIArticle post = items.get(position);

		// Article dates are expected as yyyy-MM-dd HH:mm:ss; a parse failure is only printed.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = dateFormat.parse(post.getDate());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Si Aujourd'hui on affiche l'heure dans le titre
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
		// Comparing both dates as yyyy-MM-dd strings tests for the same calendar day in the
		// default time zone. Example: an article from today at 09:05 gets "Aujourd'hui à 09:05",
		// where the doubled quote in the pattern yields the apostrophe; any other day gets "Le",
		// the day/month/year and "à 09:05".
		String stringDateJour = simpleDate.format(new Date());
		String dateSpeakerFormat = simpleDate.format(date);

		SimpleDateFormat tt = null;
		if (stringDateJour.equals(dateSpeakerFormat)) {
			tt = new SimpleDateFormat("'Aujourd''hui à' HH:mm");
		} else {
			tt = new SimpleDateFormat("'Le' dd/MM/yyyy 'à' HH:mm");
		}

		// Both branches set the visibility of both blocks, since a recycled row may last have been
		// drawn for the other position.
		if (position == 0) {

			holder.firstLayout.setVisibility(View.VISIBLE);
			holder.secondLayout.setVisibility(View.GONE);

			ImageLoader.getInstance().displayImage(post.getImage(), holder.firstImageView,
					optionsImage);

			String titre = "<font color=#000000><b>" + post.getTitre() + "</b></font>"
					+ " - " + "<font color=#878787>" + tt.format(date) + "</font>";

			holder.firstTitreTextView.setText(Html.fromHtml(titre));

			// The summary is flattened before Html.fromHtml: newlines and p tags are dropped, and
			// the image pattern removes closing img tags and each opening img tag up to its first
			// closing bracket.
			String detail = "<font color="
					+ context.getResources().getColor(R.color.kColorSecondair) + "><b>"
					+ post.getFournisseur() + "</b></font> - "
					+ post.getResume().replaceAll("\n", "").replaceAll("</p>", "")
							.replaceAll("<p>", "").replaceAll("(<(/)img>)|(<img.+?>)", "");

			holder.firstDetailTextView.setText(Html.fromHtml(detail));

			System.out.println("detail =" + detail);

		} else {

			holder.firstLayout.setVisibility(View.GONE);
			holder.secondLayout.setVisibility(View.VISIBLE);

			ImageLoader.getInstance().displayImage(post.getImage(),
					holder.secondImageView, optionsImage);

			String titre = "<font color=#000000><b>" + post.getTitre() + "</b></font>"
					+ " - " + "<font color=#878787>" + tt.format(date) + "</font>";

			holder.secondTitreTextView.setText(Html.fromHtml(titre));

			String detail = "<font color="
					+ context.getResources().getColor(R.color.kColorSecondair) + "><b>"
					+ post.getFournisseur() + "</b></font> - "
					+ post.getResume().replaceAll("\n", "").replaceAll("</p>", "")
							.replaceAll("<p>", "").replaceAll("(<(/)img>)|(<img.+?>)", "");

			holder.secondDetailTextView.setText(Html.fromHtml(detail));

		}

		return convertView;
	}

}
