package com.brarino.ultimoprezzo;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows the rows of the shops list. The list it holds is the same one passed to the superclass and
 * filled by Shops, so changes there appear after notifyDataSetChanged.
 */
public class ShopsAdapter extends ArrayAdapter{
	private final Activity activity;
	private final ArrayList<ItemsRegioni> items;

	public ShopsAdapter(Activity activity, ArrayList<ItemsRegioni> objects) {
		super(activity, R.layout.rawlayoutregionivertical, objects);
		this.activity = activity;
		this.items = objects;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled. A new row gets a HolderView tag, and a reused row already carries
		// one, so findViewById runs once per row view.
		View rowView = convertView;
		
		HolderView holder;
		
		if (rowView == null) { 			
			// Inflate your custom row layout.
			rowView = activity.getLayoutInflater().inflate(R.layout.rawlayoutregionivertical, parent, false);
			
			// Initialize a holder to hold 
			// your row's data for efficient recycling.
			holder = new HolderView();
			holder.label =  (TextView) rowView.findViewById(R.id.label);
			holder.label1 =  (TextView) rowView.findViewById(R.id.label1);
			
			// Set the holder as the tag.
			rowView.setTag(holder);
		} else {
			// Recycle an existing view. 
			// Get the holder from the tag.
			holder = (HolderView) rowView.getTag();
		}
		ItemsRegioni currentItem = items.get(position);
		
		holder.label.setText(currentItem.getText());
		holder.label1.setText(currentItem.getText1());
		// The font is loaded from assets on every call, both for new rows and recycled ones.
		Typeface customTypeface = Typeface.createFromAsset(holder.label.getContext().getAssets(), "fonts/Roboto-Light.ttf");
		holder.label.setTypeface(customTypeface);
		holder.label1.setTypeface(customTypeface);
		return rowView;
	}

	/**
	 * This is our "view holder". Recycled views are stored in this object. **
	 */
	protected static class HolderView {

		protected TextView label;
		protected TextView label1;

	}
}
