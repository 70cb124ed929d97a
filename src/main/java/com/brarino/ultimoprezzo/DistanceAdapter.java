/*
 * Binds each ItemsDistance to a row inflated from rawlayoutdistance, showing its text and its
 * drawable id. Rows use the view-holder pattern: a new row stores its looked-up views in its tag,
 * and recycled rows reuse them.
 */
package com.brarino.ultimoprezzo;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class DistanceAdapter extends ArrayAdapter {

	private final Activity activity;
	private final ArrayList<ItemsDistance> items;

	public DistanceAdapter(Activity activity, ArrayList<ItemsDistance> objects) {
		super(activity, R.layout.rawlayoutdistance, objects);
		this.activity = activity;
		// Kept as the same list passed to the superclass, so the row count and getView read
		// identical data.
		this.items = objects;
	}

	protected static class HolderView {
		protected TextView label;
		protected ImageView icon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		if (rowView == null) {

			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.rawlayoutdistance, parent, false);

			HolderView holder = new HolderView();
			holder.label = (TextView) rowView.findViewById(R.id.label);
			holder.icon = (ImageView) rowView.findViewById(R.id.icon);

			rowView.setTag(holder);

		}
		
		HolderView holder = (HolderView) rowView.getTag();
		ItemsDistance currentItem = items.get(position);
		holder.label.setText(currentItem.getText());
		holder.icon.setImageResource(currentItem.getImage());
		
		// The Roboto Light typeface is loaded from assets on every call, whether the row is
		// recycled or not.
		Typeface customTypeface = Typeface.createFromAsset(holder.label.getContext().getAssets(),"fonts/Roboto-Light.ttf");
		holder.label.setTypeface(customTypeface);
				
		return rowView;
	}
}
