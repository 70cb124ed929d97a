/*
 * Lists the ways to find shopping malls, in general or for one opening date, and starts the
 * matching screen when a row is tapped. onCreate reads selected_option and date_option from the
 * intent, titles the screen from the date, builds the item list and binds it through
 * GenericAdapter. onResume then clears and rebuilds that list from GlobalState, so a region and
 * province stored by another screen appear as an extra row. The row handler forwards the two
 * options to the region, GPS and distance screens, or opens Shops with the stored region. The
 * options menu decodes ids as the other screens do, but its malls and date items start this same
 * activity again.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;

import org.json.JSONException;

public class Shopping extends Activity { 
	/**
	 * items is created in onCreate and handed to the adapter; onResume changes it in place and
	 * then notifies the adapter.
	 */
	public ListView listView;
	public GenericAdapter adapter;
    public ArrayList<Items> items;
    /**
     * Taken from the launching intent and passed on unchanged to Regioni, ShopsGPS and Distance.
     */
    String selected_option_id;
    String date_option;
    
    /**
     * Shared by the home item, the date items that restart this screen and the three list-row
     * launches.
     */
    private static final int REQUEST_CODE = 11;
  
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
		// onResume also runs right after onCreate, so the rows built there are cleared and rebuilt
		// here; without clear, each return to this screen would append another copy of every row.
		items.clear();
		LoadList();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Only appends, so callers clear items first. Gives three rows, or four when both a region and
	 * a province name are stored: region picker, optional stored region, nearby malls, search
	 * distance.
	 */
	public void LoadList() {
		GlobalState gs = ((GlobalState) this.getApplication());
		Items sr = new Items();
        sr.setText(getResources().getString(R.string.selectregionprovince));
        // getIdentifier finds the drawable by name at run time and returns 0 when no drawable has
        // that name.
        sr.setImage(getResources().getIdentifier("drawable/globe", null, Shopping.this.getPackageName()));
        items.add(sr);
        
        // Both names must be non-empty; a region without a province, or the reverse, adds no row.
        if (!gs.provincia_nome.equals("") && !gs.regione_nome.equals("")) {
	        Log.i("gs.regione_nome", gs.regione_nome);
	        Log.i("gs.provincia_nome", gs.provincia_nome);
	        sr = new Items();
	        sr.setText(gs.regione_nome + " > " + gs.provincia_nome);
	        sr.setImage(getResources().getIdentifier("drawable/regione", null, Shopping.this.getPackageName()));
	        items.add(sr);
    	}
        
        sr = new Items();
        sr.setText(getResources().getString(R.string.shoppingmallsnearby));
        sr.setImage(getResources().getIdentifier("drawable/store", null, Shopping.this.getPackageName()));
        items.add(sr);

        sr = new Items();
        sr.setText(getResources().getString(R.string.searchdistance));
        sr.setImage(getResources().getIdentifier("drawable/radar", null, Shopping.this.getPackageName()));
        items.add(sr);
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
		adView.destroy();
		super.onDestroy();
		Log.i("onDestroy", "onDestroy");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	  return super.onCreateOptionsMenu(menu);
	}
	
	public boolean onPrepareOptionsMenu(Menu menu) {
		GlobalState gs = ((GlobalState) this.getApplication());
		
		menu.clear();
		menu.add(1, 1, 1, getResources().getString(R.string.menu_home));
		menu.add(1, 2, 2, getResources().getString(R.string.menu_refreshdata));
		menu.add(1, 3, 3, getResources().getString(R.string.menu_shoppingmalls));
		
		// Opening dates get item ids from 4 upward; search and website items follow them
		int length_obj = gs.openingsdatesobj.length();
		Log.i("openingsdatesobj length", Integer.toString(length_obj));
		// Date items take ids 4 to length_obj+2, search takes length_obj+4 and the website
		// length_obj+5; with two dates stored under keys "0" and "1" plus a third entry, the ids
		// are 4, 5, 7 and 8.
		for (int i = 0; i < length_obj - 1; i++) {
			String day = "";
            try {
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
	
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnvalue;
		GlobalState gs = ((GlobalState) this.getApplication());
		int menuindex = 3 + 1;
		// Read again here so the decoding below uses the same offsets the menu was built with.
		int length_obj = gs.openingsdatesobj.length();
		Log.i("menu item #", Integer.toBinaryString(item.getItemId()));
		switch (item.getItemId()) {
		case 1:
			Intent myIntent1 = new Intent(Shopping.this, Ultimoprezzo.class);
			Shopping.this.startActivityForResult(myIntent1, REQUEST_CODE);
			returnvalue = true;
		break;
		case 2:
			Log.i("Action", "Refresh Data");
			Intent myIntent11 = new Intent(Shopping.this, Ultimoprezzo.class);
			myIntent11.putExtra("datarefresh", "1");
			Shopping.this.startActivityForResult(myIntent11, 123);
			returnvalue = true;
		break;
		case 3:
			String date_option1 = "99";
			// Starts a new Shopping with selected_option "0" and date_option "99", which that
			// instance shows under the general malls title.
			Intent myIntent3 = new Intent(Shopping.this, Shopping.class);
			myIntent3.putExtra("selected_option", "0");
			myIntent3.putExtra("date_option", date_option1);
			Shopping.this.startActivityForResult(myIntent3, 13);
			returnvalue = true;
		break;
		default:
			// Only ids 4 to length_obj+2 count as dates; id minus 4 is the key into
			// openingsdatesobj, so id 4 gives "0".
			if (item.getItemId() < (length_obj+menuindex)-1 && item.getItemId() >= menuindex) {
				String date_option = Long.toString(item.getItemId()-menuindex);
				Log.i("date ###", "Go! - " + date_option);
				Intent myIntent = new Intent(Shopping.this, Shopping.class);
				myIntent.putExtra("selected_option", Long.toString(item.getItemId()));
				myIntent.putExtra("date_option", date_option);
				// The new instance reads this date_option in onCreate and titles itself with the
				// matching date.
				Shopping.this.startActivityForResult(myIntent, REQUEST_CODE);
				returnvalue = true;
			}
			else if (item.getItemId() == length_obj+menuindex) {
				Log.i("Action", "Search a product");
				Intent myIntent2 = new Intent(Shopping.this, SearchProduct.class);
				Shopping.this.startActivityForResult(myIntent2, 132);
				returnvalue = true;
			}
			else if (item.getItemId() == length_obj+menuindex+1) {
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
        setContentView(R.layout.shopping);
        setTitle(getResources().getString(R.string.app_name) + " - " + getResources().getString(R.string.shoppingmalls));
        if (savedInstanceState == null) {
			Log.i("OnCreate", "Welcome to Shopping!");
			
		} else {
			Log.i("OnCreate", "Welcome back Shopping!");
		}
        
		// Look up the AdView as a resource and load a request.
	    adView = (AdView)this.findViewById(R.id.adView1);
	    AdRequest request = new AdRequest();
	    adView.loadAd(request);
	    
	    // Used only when the intent has no extras; "99" selects the general malls title below.
	    selected_option_id="";
	    date_option = "99";
        Bundle extras = getIntent().getExtras(); 
        if(extras !=null)
        {
        	// With extras present but a key missing, getString returns null instead of these
        	// defaults.
        	selected_option_id = extras.getString("selected_option");
        	date_option = extras.getString("date_option");
        }
        else {
        	Log.i("extras", "null");
        }
        Log.i("selected_option_id", selected_option_id);
        Log.i("date_option", date_option);
        
        final GlobalState gs = (GlobalState) getApplication();
        Log.i("dates", gs.openingsdatesobj.toString());
        
        String dt = "";
		try {
			// date_option is used directly as the key; if the lookup throws, dt stays empty and a
			// dated title shows only the label.
			dt = gs.openingsdatesobj.getString(date_option);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("dt", dt);
		
		TextView txtTitle = (TextView) findViewById(R.id.textView1);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        txtTitle.setTypeface(tf);
        // "99" means no date and shows the plain malls title; any other value shows the openings
        // label followed by dt.
        if (date_option.equals("99"))
        	txtTitle.setText(getResources().getString(R.string.shoppingmalls));
        else
        	txtTitle.setText(getResources().getString(R.string.openingsfor) + " " + dt);
        
		listView = ((ListView) findViewById(R.id.ListView01));
		listView.setTextFilterEnabled(true);
		// The list must exist before LoadList, which only appends to it, and before the adapter is
		// built on it.
		items=new ArrayList<Items>();	        	 
		LoadList();

		adapter = new GenericAdapter(this,items);
	    listView.setAdapter(adapter);

	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		      @Override
		      public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
		    	  // Rows are dispatched on this id, not on position.
		    	  Log.i("id", Long.toString(id));
		    	  // First row picks a region; the last two rows are nearby malls and search distance
		    	  int l = items.size();
		    	  // lastrow is the last row. With four rows: 1 is the stored region, 2 nearby, 3
		    	  // distance. With three rows: 1 is nearby, 2 is distance, and the else branch is
		    	  // never reached.
		    	  int lastrow = l - 1;
		    	  // Row 0 is always the region picker, because LoadList adds it first.
		    	  if (id == 0) {
		              Intent myIntent5 = new Intent(Shopping.this, Regioni.class);
		              // Forwarding both options lets the region screen keep the chosen date and
		              // option.
		              myIntent5.putExtra("selected_option", selected_option_id);
		              myIntent5.putExtra("date_option", date_option);
		              Shopping.this.startActivityForResult(myIntent5, REQUEST_CODE);
		          }
	    	  	else if (id == lastrow-1) {
                    Intent myIntent6 = new Intent(Shopping.this, ShopsGPS.class);
                    myIntent6.putExtra("selected_option", selected_option_id);
                    myIntent6.putExtra("date_option", date_option);
                    Shopping.this.startActivityForResult(myIntent6, REQUEST_CODE);
                }
		    	  else if (id == lastrow) {
	              Intent myIntent5 = new Intent(Shopping.this, Distance.class);
	              myIntent5.putExtra("selected_option", selected_option_id);
	              myIntent5.putExtra("date_option", date_option);
	              Shopping.this.startActivityForResult(myIntent5, REQUEST_CODE);
		    	  }
		    	  else {
			    	  // Reached only with id 1 when four rows exist; the names are checked again
			    	  // before the stored ids are read.
			    	  if (!gs.provincia_nome.equals("") && !gs.regione_nome.equals("")) {
				    	  Log.i("Selection", "Pre-stored Regioni/Province");
				    	  GlobalState gs = ((GlobalState) Shopping.this.getApplication());
			    	      
				    	  // Shops receives the current date and the stored region and province ids
				    	  // and names from GlobalState, not this screen's date_option.
				    	  Intent myIntent1 = new Intent(Shopping.this, Shops.class);
				    	  myIntent1.putExtra("current_date", gs.current_date);
				          myIntent1.putExtra("provincia_id", gs.provincia_id);
				          myIntent1.putExtra("provincia_nome", gs.provincia_nome);
				          myIntent1.putExtra("regioni_id", gs.regioni_id);
				          myIntent1.putExtra("regione_nome", gs.regione_nome);
				          Shopping.this.startActivityForResult(myIntent1, 113);
			    	  }
			    	  else 
			    		  Log.i("Selection", "Not addressed case");
		    	  }
		      }
		    });
    }
}
