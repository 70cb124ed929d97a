/*
 * Renders each Items entry as a rawlayout row with a label and an icon set from the item's
 * drawable resource id. It follows the same holder pattern as the other adapters: views are found
 * once, when a row is inflated, and stored in its tag.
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

public class GenericAdapter extends ArrayAdapter {

	private final Activity activity;
	private final ArrayList<Items> items;

	public GenericAdapter(Activity activity, ArrayList<Items> objects) {
		super(activity, R.layout.rawlayout, objects);
		this.activity = activity;
		// The superclass and getView share this list, so updates show after notifyDataSetChanged.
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
			rowView = inflater.inflate(R.layout.rawlayout, parent, false);

			HolderView holder = new HolderView();
			holder.label = (TextView) rowView.findViewById(R.id.label);
			holder.icon = (ImageView) rowView.findViewById(R.id.icon);

			rowView.setTag(holder);

		}

		HolderView holder = (HolderView) rowView.getTag();
		Items currentItem = items.get(position);
		holder.label.setText(currentItem.getText());
		holder.icon.setImageResource(currentItem.getImage());
		
		// Read again from assets on every bind.
		Typeface customTypeface = Typeface.createFromAsset(holder.label.getContext().getAssets(),"fonts/Roboto-Light.ttf");
		holder.label.setTypeface(customTypeface);
		
		return rowView;
	}
}
