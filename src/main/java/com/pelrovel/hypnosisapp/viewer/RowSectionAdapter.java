/*
 * Inflates a row only when the list has none to recycle, keeping its icon and text views in a
 * RowHolder tag. Every field is rebound for each position.
 */
package com.pelrovel.hypnosisapp.viewer;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrovel.superselfesteemapp.R;

import java.util.List;

/**
 * Shows each RowSection in a viewer_listing_row, its views kept in a RowHolder.
 */
public class RowSectionAdapter extends ArrayAdapter<RowSection> {

	public RowSectionAdapter(Activity activity, List<RowSection> sections) {
		super(activity, R.layout.viewer_listing_row, sections);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		RowHolder holder;
		if (row == null) {
			// The constructor accepts only an Activity, so this cast of the context holds.
			row = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.viewer_listing_row, parent, false);
			holder = new RowHolder();
			holder.icon = (ImageView) row.findViewById(R.id.viewer_list_row_image_view);
			holder.text = (TextView) row.findViewById(R.id.viewer_listing_row_name_text_view);
			row.setTag(holder);
		} else {
			holder = (RowHolder) row.getTag();
		}
		RowSection section = getItem(position);
		// Set on every call, since a recycled row's holder still carries the previous section's
		// name.
		holder.nameHolder = section.nameSection;
		holder.icon.setImageResource(section.icon);
		holder.text.setText(section.text);
		return row;
	}
}
