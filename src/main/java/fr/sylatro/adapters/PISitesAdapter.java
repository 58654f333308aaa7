/*
 * Fills list rows with one text each, the site string of the PISite at that position, inflating
 * row_site only when no recycled view is passed and otherwise reusing the holder stored in its
 * tag.
 */
package fr.sylatro.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fr.sylatro.R;
import fr.sylatro.models.PISite;

import java.util.List;

public class PISitesAdapter extends ArrayAdapter<PISite> {

	private Activity context;
	public List<PISite> items;
	private LayoutInflater mInflater;

	public PISitesAdapter(Activity contextParam, int textViewResourceId,
			List<PISite> items) {
		super(contextParam, textViewResourceId, items);
		this.context = contextParam;
		this.items = items;

		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Caches the row's single text view so findViewById runs once per inflated row.
	 */
	static class ViewHolder {
		TextView siteTextView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_site, parent, false);

			holder = new ViewHolder();
			holder.siteTextView = (TextView) convertView
					.findViewById(R.id.siteTextView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PISite site = items.get(position);

		holder.siteTextView.setText(site.getSite());

		return convertView;
	}

}
