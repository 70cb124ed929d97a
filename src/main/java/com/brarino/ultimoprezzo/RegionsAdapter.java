/*
 * Binds each ItemsRegioni to a two-label row of the rawlayoutregioni layout: getText fills the
 * first label and getText1 the second, and both are set in the Roboto-Light asset font.
 */
package com.brarino.ultimoprezzo;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class RegionsAdapter extends ArrayAdapter {
	private final Activity activity;
	private final ArrayList<ItemsRegioni> items;

	public RegionsAdapter(Activity activity, ArrayList<ItemsRegioni> objects) {
		super(activity, R.layout.rawlayoutregioni, objects);
		
	    this.activity = activity;

	    items = objects;
	    
	}

	  /**
	   * Caches the two label lookups for each row view, so recycled rows skip findViewById.
	   */
	  protected static class HolderView {
		    protected TextView label;
		    protected TextView label1;
		  }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		HolderView holder;
		// A null convertView means there is no row to recycle, so a new one is inflated and tagged
		// with its holder; recycled rows get their holder back from the tag.
		if (rowView == null) {
			rowView = activity.getLayoutInflater().inflate(R.layout.rawlayoutregioni, parent, false);			
			// configure view holder
			holder = new HolderView();
			holder.label = (TextView) rowView.findViewById(R.id.label);
			holder.label1 = (TextView) rowView.findViewById(R.id.label1);
			rowView.setTag(holder);
		} else {
			holder = (HolderView) rowView.getTag();
		}

		// fill data
		ItemsRegioni currentItem = items.get(position);
		holder.label.setText(currentItem.getText());
		holder.label1.setText(currentItem.getText1());
		
	    // The font is loaded from assets on every call, once for each row bound.
	    Typeface customTypeface = Typeface.createFromAsset(holder.label.getContext().getAssets(), "fonts/Roboto-Light.ttf");
	    holder.label.setTypeface(customTypeface);
	    holder.label1.setTypeface(customTypeface);
	    
		return rowView;
	}
	
}
