/*
 * Shows each ItemsGPS as a row of three text labels inflated from rawlayoutgpsresults, with no
 * image. A newly inflated row keeps its three TextViews in a HolderView tag, so recycled rows skip
 * the lookups. Every bind sets all three texts and the Roboto Light typeface.
 */
package com.brarino.ultimoprezzo;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class GPSResultsAdapter extends ArrayAdapter {

	private final Activity activity;
	private final ArrayList<ItemsGPS> items;

	public GPSResultsAdapter(Activity activity, ArrayList<ItemsGPS> objects) {
		super(activity, R.layout.rawlayoutgpsresults, objects);
		this.activity = activity;
		// The same list the superclass counts, so the index passed to getView stays in range.
		this.items = objects;
	}

	protected static class HolderView {
		protected TextView label;
		protected TextView label1;
		protected TextView label2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		if (rowView == null) {

			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.rawlayoutgpsresults, parent, false);

			HolderView holder = new HolderView();
			holder.label = (TextView) rowView.findViewById(R.id.label);
			holder.label1 = (TextView) rowView.findViewById(R.id.label1);
			holder.label2 = (TextView) rowView.findViewById(R.id.label2);

			rowView.setTag(holder);

		}
		
		// Reached with either a fresh or a recycled row; both carry a holder in their tag.
		HolderView holder = (HolderView) rowView.getTag();
		ItemsGPS currentItem = items.get(position);
		holder.label.setText(currentItem.getText());
		holder.label1.setText(currentItem.getText1());
		holder.label2.setText(currentItem.getText2());
		
		// Loaded from assets on each bind and applied to all three labels.
		Typeface customTypeface = Typeface.createFromAsset(holder.label.getContext().getAssets(),"fonts/Roboto-Light.ttf");
		holder.label.setTypeface(customTypeface);
		holder.label1.setTypeface(customTypeface);
		holder.label2.setTypeface(customTypeface);
				
		return rowView;
	}
}
