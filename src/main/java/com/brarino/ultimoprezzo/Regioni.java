/*
 * Lists the regions that have shop openings on one chosen date and opens the provinces screen for
 * a tapped region, reading all data from the application-wide GlobalState. onCreate reads the
 * selected_option and date_option extras and maps date_option to a date string through
 * openingsdatesobj. It then filters elencoregioni by each region's Regione_aperture entry for that
 * date and shows the result through RegionsAdapter. The options menu is rebuilt each time it
 * opens, so the ids of its date items and last two items shift with the number of dates, and
 * onOptionsItemSelected decodes ids with the same arithmetic.
 */
package com.brarino.ultimoprezzo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Regioni extends Activity {
	
	/**
	 * Request code passed with the home, per-date and province launches; no result handling in
	 * this class reads it.
	 */
	private static final int REQUEST_CODE = 12;

	public RegionsAdapter adapter;
	public ArrayList<ItemsRegioni> items;
	private AdView adView;
	/**
	 * Holds the selected_option extra, or an empty string when the activity starts without extras;
	 * it is only logged.
	 */
	String selected_option_id;
	public ListView listView;
	/**
	 * Key into openingsdatesobj; "99" is the default and selects the shopping-mall heading instead
	 * of a dated one.
	 */
	String date_option;
	
	private ProgressDialog dialog;
	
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
	    // The dialog is created in onCreate, so each of these dismiss calls relies on onCreate
	    // having run first; dismissing a dialog that is already closed has no effect.
	    dialog.dismiss();
	    Log.i("onPause", "onPause");
	}
	
    @Override
    protected void onStop() {
	    super.onStop();
	    dialog.dismiss();
		Log.i("onStop", "onStop");
    }
    
    @Override
    protected void onDestroy() {
	    adView.destroy();
	    dialog.dismiss();
        super.onDestroy();
        Log.i("onDestroy", "onDestroy");
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
    
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
    	GlobalState gs = ((GlobalState) getApplication());
		// Cleared first because onPrepareOptionsMenu runs each time the menu opens; without it the
		// items would be added again on every opening.
		menu.clear();
		menu.add(1, 1, 1, getResources().getString(R.string.menu_home));		
		menu.add(1, 2, 2, getResources().getString(R.string.menu_refreshdata));
		menu.add(1, 3, 3, getResources().getString(R.string.menu_shoppingmalls));
		int count = gs.openingsdatesobj.length();
		Log.i("openingsdatesobj length", Integer.toString(count));
		// Adds one item for each date key from "0" to count-2, with ids starting at 4; with count
		// 3 the loop adds ids 4 and 5 for keys "0" and "1".
		for(int i=0; i<count-1; i++) {
			String s = ""; 
			try {
				s = gs.openingsdatesobj.getString(Integer.toString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			Log.i("item #", s);
			int item_id = i+4;
			Log.i("item id", Integer.toString(item_id));
			menu.add(1, item_id, item_id, getResources().getString(R.string.menu_openingsfordate) + " " + s);					
		}		
		// The last two ids follow the date block: with count 3, search is 7 and the website is 8.
		menu.add(1, count+4, count+4, getResources().getString(R.string.menu_searchproduct));
		menu.add(1, count+4+1, count+4+1, getResources().getString(R.string.menu_browseourmobilewebsite));		
		return super.onPrepareOptionsMenu(menu);
	}	
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		GlobalState gs = ((GlobalState) getApplication());		
		int count = gs.openingsdatesobj.length();
		Log.i("menu item #", Integer.toBinaryString(item.getItemId()));		
	    switch (item.getItemId()) {
	        case 1:
	    		Intent intent = new Intent(this, Ultimoprezzo.class);
	    		startActivityForResult(intent, REQUEST_CODE);

	            return true;	         
	        case 2:
					Log.i("Action", "Refresh Data");
					Intent intent1 = new Intent(this, Ultimoprezzo.class);
					// Opens the same home screen as item 1, but with a datarefresh extra of "1".
					intent1.putExtra("datarefresh", "1");
		    		startActivityForResult(intent1, 123);
	        	return true;
	        case 3:		
				// Item 3 opens Shopping with the "99" date key, the same key this screen treats as
				// its undated default.
				String dateOpt = "99";								

				Intent intent2 = new Intent(this, Shopping.class);
				intent2.putExtra("selected_option", "0");
				intent2.putExtra("date_option", dateOpt);					
				startActivityForResult(intent2, 13);			            
	            return true;	           
	        default:
	        	// Accepts ids 4 to count+2, the range the date loop produces; with count 3 that is
	        	// 4 and 5, and dateOpt1 becomes "0" or "1", the openingsdatesobj key the item was
	        	// built from.
	        	if((item.getItemId() < count+4-1) && (item.getItemId() >= 4)) {
	    			String dateOpt1 = Long.toString(item.getItemId()-4);
	    			
	    			Log.i("date ###", "Go! - " + dateOpt1);
	    			Intent intent3 = new Intent(this, Shopping.class);
	    			// selected_option carries the raw menu id, while date_option carries the
	    			// decoded date key.
	    			intent3.putExtra("selected_option", Long.toString(item.getItemId()));
	    			intent3.putExtra("date_option", dateOpt1);		    				
	    			startActivityForResult(intent3, REQUEST_CODE);
	    			return true;
	        	} else
	        		if(item.getItemId() == count+4) {
	        			Log.i("Action", "Search a product");
	        			Intent intent4 = new Intent(this, SearchProduct.class);
	        			startActivityForResult(intent4, 132);
	        			return true;
	        		} else
		        		if(item.getItemId() == count+4+1) {		        			
	        				Intent viewIntent =
	        						new Intent(Intent.ACTION_VIEW,
	        								Uri.parse(getResources().getString(R.string.urlmobile)));
	        					viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        					startActivity(viewIntent);	        				
		        			return true;
		        		} else
		        			return super.onOptionsItemSelected(item);
	    } 
	}    
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.regioni);

		setTitle(getResources().getString(R.string.app_name) + " - " + getResources().getString(R.string.selectregion));
		
		if (savedInstanceState == null) {
		    Log.i("OnCreate", "Welcome to Regioni!");		    
		} else
		    Log.i("OnCreate", "Welcome back Regioni!");		    
		
		
	    // Lookup the AdView as a resource and load a request.
	    adView = (AdView) this.findViewById(R.id.adView1);
	    adView.loadAd(new AdRequest());
	    
	    TextView txtTitle = (TextView) findViewById(R.id.textView1);	    
	    Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
	    txtTitle.setTypeface(tf);
	    
	    dialog = new ProgressDialog(this);
	    dialog.setCancelable(true);
	    dialog.setMessage(getResources().getString(R.string.loadingregionidata));
	    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    // Shown while the list is built on the main thread, and dismissed once the adapter is set.
	    dialog.show();
	    
	    selected_option_id = "";
	    date_option = "99";
		// Without extras, the defaults set just above stay in place.
		Bundle extras = getIntent().getExtras();
		if(extras == null) {
			Log.i("extras", "null");
		} else {
			selected_option_id = extras.getString("selected_option");
			date_option = extras.getString("date_option");
		}
		
		Log.i("selected_option_id", selected_option_id);
		Log.i("date_option", date_option);
	    
		GlobalState gs = ((GlobalState) getApplication());
	    
		Log.i("dates", gs.openingsdatesobj.toString());
		// dt stays empty when date_option has no entry in openingsdatesobj, because the caught
		// JSONException leaves it untouched.
		String dt = "";
		try {
			dt = gs.openingsdatesobj.getString(date_option);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Log.i("dt", dt);
	    
	    if(date_option.equals("99")) {
	    	txtTitle.setText(getResources().getString(R.string.shoppingmalls));
	    } else {
	    	txtTitle.setText(getResources().getString(R.string.openingsfor) + " " + dt);
	    }
	    	
	    
	    // Copied to a final local so that the click listener below can capture it.
	    final String current_date = dt; 
	    
	    items = new ArrayList<ItemsRegioni>();

        for (int i = 0; i < gs.elencoregioni.length(); i++) {
              JSONObject jb = null;
			try {
				jb = gs.elencoregioni.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}

              String regioninome = "";
              String region_count = "";
              String regioni_id = "";
              if(jb != null) {
	              try {
					  // A missing key stops the remaining reads, so a region without a
					  // Regione_aperture entry for dt keeps an empty count and is left out of the
					  // list.
					  regioni_id = jb.getString("RegioneID");
	            	  regioninome = jb.getString("Regione_nome");	                  
	            	  region_count = jb.getJSONObject("Regione_aperture").getString(dt);
				  } catch (JSONException e) {
										e.printStackTrace();
				  }			              

	              // only regions with openings on the selected date are listed
	              if(!region_count.equals("") && region_count.length() > 0) {
			              ItemsRegioni sr = new ItemsRegioni();  
			              sr.setText(regioninome);
				          if(!region_count.equals("")) {
				        	  sr.setText1(getResources().getString(R.string.openings) + " " + region_count);
				          } else {
				        	  sr.setText1("");
				          }
			              
			              sr.id = regioni_id;
			        	  items.add(sr);
	              }
                    
              }
        }
	    
	    listView = (ListView)findViewById(R.id.ListView01);
	    listView.setTextFilterEnabled(true);
	    
	    adapter = new RegionsAdapter(this, items);
	    
	    listView.setAdapter(adapter);
	    
	    dialog.dismiss();
	    
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {				
				
				// ArrayAdapter reports the row position as its item id, so this indexes items at
				// the tapped position.
				ItemsRegioni currentItem = items.get((int) id);
				String regioni_id = currentItem.id;
				String regione_nome = currentItem.getText();
		    	
				// call province activity
		    	Intent intent = new Intent(Regioni.this, Provinces.class);
		    	intent.putExtra("regione_nome", regione_nome);
		    	intent.putExtra("current_date", current_date);
		    	intent.putExtra("regioni_id", regioni_id);
		    	
		    	startActivityForResult(intent, REQUEST_CODE);
				}
	    	});	    
		
	}
	
}
