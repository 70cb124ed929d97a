/*
 * Shows the search settings screen, where one checkbox mirrors the application-wide scan_settings
 * flag held in GlobalState and writes "YES" or "NO" back on every click. The screen has a Roboto
 * Light title and a banner ad. The options menu is rebuilt from GlobalState's opening dates each
 * time it opens. A selected item id is mapped back to the Home screen, a data refresh, the
 * Shopping list for all malls or for one date, product search, or the mobile website in a browser.
 */
package com.brarino.ultimoprezzo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import org.json.JSONException;

public class SearchSettings extends Activity { 
	
	private AdView adView;

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("onStart", "onStart");
	}


	@Override
	protected void onResume() {
		super.onResume();
		Log.i("onResumed", "onResumed");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.i("onPause", "onPause");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.i("onStop", "onStop");
	}
	
	@Override
	protected void onDestroy() {
		// Releases the banner ad before the superclass finishes destruction; adView is assigned in
		// onCreate, so this relies on onCreate having run.
		adView.destroy();
		super.onDestroy();
		Log.i("onDestroy", "onDestroy");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	  return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Clears and rebuilds the menu on every opening, so the date items follow the current contents
	 * of openingsdatesobj rather than what it held when the menu was first shown.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		GlobalState gs = ((GlobalState) this.getApplication());
		
		menu.clear();
		menu.add(1, 1, 1, getResources().getString(R.string.menu_home));
		menu.add(1, 2, 2, getResources().getString(R.string.menu_refreshdata));
		menu.add(1, 3, 3, getResources().getString(R.string.menu_shoppingmalls));
		
		// Opening dates get item ids from 4 upward; search and website items follow them
		int length_obj = gs.openingsdatesobj.length();
		Log.i("openingsdatesobj length", Integer.toString(length_obj));
		// The loop stops one short of the length, so only keys "0" to length-2 become date items;
		// with a length of 3, ids 4 and 5 are dates, id 6 is not used, search is 7 and the website
		// is 8.
		for (int i = 0; i < length_obj - 1; i++) {
			String day = "";
            try {
				// Entries are keyed by the index written as a string; if the lookup throws, the
				// stack trace is printed and the item shows the label followed by a blank day.
				day = gs.openingsdatesobj.getString(Integer.toString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
            Log.i("item #", day);
            int pos = i+4;
            Log.i("item id", Integer.toString(pos));
            menu.add(1, pos, pos, getResources().getString(R.string.menu_openingsfordate) + " " + day);
		}
		menu.add(1, length_obj+4, length_obj+4, getResources().getString(R.string.menu_searchproduct));
		menu.add(1, length_obj+4+1, length_obj+4+1, getResources().getString(R.string.menu_browseourmobilewebsite));
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Decodes the id with the same length_obj arithmetic as onPrepareOptionsMenu, so both must see
	 * the same openingsdatesobj length for the ids to line up.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnvalue;
		GlobalState gs = ((GlobalState) this.getApplication());
		int menuindex = 3 + 1;
		int length_obj = gs.openingsdatesobj.length();
		// Logs the id in binary, so id 5 appears as 101.
		Log.i("menu item #", Integer.toBinaryString(item.getItemId()));
		switch (item.getItemId()) {
		case 1:
			Intent myIntent1 = new Intent(SearchSettings.this, Ultimoprezzo.class);
			SearchSettings.this.startActivityForResult(myIntent1, 342);
			returnvalue = true;
		break;
		case 2:
			Log.i("Action", "Refresh Data");
			Intent myIntent11 = new Intent(SearchSettings.this, Ultimoprezzo.class);
			myIntent11.putExtra("datarefresh", "1");
			SearchSettings.this.startActivityForResult(myIntent11, 123);
			returnvalue = true;
		break;
		case 3:
			// Shopping treats "99" as no particular date and shows its general shopping malls
			// title instead of a dated one.
			String date_option1 = "99";
			Intent myIntent3 = new Intent(SearchSettings.this, Shopping.class);
			myIntent3.putExtra("selected_option", "0");
			myIntent3.putExtra("date_option", date_option1);
			SearchSettings.this.startActivityForResult(myIntent3, 13);
			returnvalue = true;
		break;
		default:
			// Accepts ids 4 to length_obj+2, exactly the date items; subtracting 4 recovers the
			// loop index, so id 5 gives date_option "1", the key of the second date.
			if (item.getItemId() < (length_obj+menuindex)-1 && item.getItemId() >= menuindex) {
				String date_option = Long.toString(item.getItemId()-menuindex);
				Log.i("date ###", "Go! - " + date_option);
				Intent myIntent = new Intent(SearchSettings.this, Shopping.class);
				myIntent.putExtra("selected_option", Long.toString(item.getItemId()));
				myIntent.putExtra("date_option", date_option);
				SearchSettings.this.startActivityForResult(myIntent, 112);
				returnvalue = true;
			}
			else if (item.getItemId() == length_obj+menuindex) {
				// Search sits at length_obj+4; with an empty dates object that is id 4, which the
				// date range above rejects because its upper bound, 3, is below 4.
				Log.i("Action", "Search a product");
				Intent myIntent2 = new Intent(SearchSettings.this, SearchProduct.class);
				SearchSettings.this.startActivityForResult(myIntent2, 132);
				returnvalue = true;
			}
			else if (item.getItemId() == length_obj+menuindex+1) {
				// Hands the mobile site address from resources to whatever app handles
				// ACTION_VIEW, in a new task.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.urlmobile)));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				returnvalue = true;
			}
			else
				returnvalue = super.onOptionsItemSelected(item);
		break;
		}
	  return returnvalue;
	}
	
    @Override
	 public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchsettings);
        setTitle(getResources().getString(R.string.app_name) + " - " + getResources().getString(R.string.searchsettings));
        if (savedInstanceState == null) {
			Log.i("OnCreate", "Welcome to SearchSettings!");
			
		} else {
			Log.i("OnCreate", "Welcome back  - SearchSettings!");
		}
        
		// Look up the AdView as a resource and load a request.
	    adView = (AdView)this.findViewById(R.id.adView1);
	    AdRequest request = new AdRequest();
	    adView.loadAd(request);
	    
	    final GlobalState gs = (GlobalState) getApplication();
	    
	    TextView txtTitle = (TextView) findViewById(R.id.textView1);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        txtTitle.setTypeface(tf);
    	txtTitle.setText(getResources().getString(R.string.searchsettings));
        
        txtTitle = (TextView) findViewById(R.id.textView2);
        txtTitle.setTypeface(tf);
         
        CheckBox checkBox = (CheckBox)findViewById(R.id.checkBox1);
    	// Only the exact string "YES" checks the box; any other value leaves it unchecked.
    	if (gs.scan_settings.equals("YES")) {
    		checkBox.setChecked(true);
    	}
    	else {
    		checkBox.setChecked(false);
    	}
        
        checkBox.setOnClickListener(new View.OnClickListener() {
        	 
          public void onClick(View v) {

        	CheckBox checkBox = (CheckBox) v;
        	
        	// The box has already toggled when onClick runs, so isChecked reports the new state,
        	// which goes straight into the shared GlobalState for other screens to read.
        	if (checkBox.isChecked()){
        		gs.scan_settings = "YES";
            }else{
        		gs.scan_settings = "NO";
            }

          }
        });
    }
}
