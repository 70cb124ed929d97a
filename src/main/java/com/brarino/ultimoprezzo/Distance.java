/*
 * Lets the user pick a search radius from five fixed kilometre values and stores the choice as a
 * string in the shared GlobalState.distance_value. onCreate builds the header text and the row
 * list. Each tap or resume clears items, refills it through LoadList and notifies the adapter, so
 * the arrow icon moves to the chosen row. The options menu is rebuilt on every prepare from the
 * dates in GlobalState.openingsdatesobj, and onOptionsItemSelected has to mirror that id layout to
 * decide which screen to open.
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

public class Distance extends Activity {
	
	/**
	 * Filled from the launching intent in onCreate; like date_option it is only logged here.
	 */
	String selected_option_id;
	String date_option;
	public ListView listView;
    public DistanceAdapter adapter;
    /**
     * The same list object the adapter wraps, so refilling it in place and calling
     * notifyDataSetChanged updates the rows.
     */
    public ArrayList<ItemsDistance> items;
    private AdView adView;
    /**
     * Request code used for both the home screen and the per-date Shopping launches.
     */
    private static final int REQUEST_CODE = 14;
    
    protected void onStart() {
      super.onStart();
      Log.i("onStart", "onStart");
    }

    protected void onResume() {
      super.onResume();
      Log.i("onResumed", "onResumed");
      
      // onResume also runs right after onCreate, so clearing first keeps the list at five rows
      // instead of ten, and the arrow follows the current GlobalState.distance_value.
      this.items.clear();
      LoadList();      
      this.adapter.notifyDataSetChanged();
      
    }
    
    /**
     * Builds one row per radius and gives the arrow drawable to the row equal to
     * gs.distance_value, a blank one to the rest; for example, distance_value "25" marks the third
     * row. The value must parse as an int or parseInt throws, and a number not in the array leaves
     * every row blank.
     */
    public void LoadList() {
    	GlobalState gs = (GlobalState) getApplication();
    	int[] distance = {5, 10, 25, 50, 100};
    	for (int i=0; i<distance.length; i++) {
    		ItemsDistance sr = new ItemsDistance();
  	      	sr.setText(distance[i]+" "+getResources().getString(R.string.kilometers));
  	      	if (Integer.parseInt(gs.distance_value)==distance[i]) {
  	      		sr.setImage(getResources().getIdentifier("drawable/" + "newarrow", null, getPackageName()));
  	      	} else {
  	      		sr.setImage(getResources().getIdentifier("drawable/" + "blank", null, getPackageName()));
  	      	}
  	      	this.items.add(sr);
    	}    	
    }

    protected void onPause() {
      super.onPause();
      Log.i("onPause", "onPause");
    }

    protected void onStop() {
      super.onStop();
      Log.i("onStop", "onStop");
    }

    protected void onDestroy() {
      // The ad view is torn down before the superclass finishes destroying the activity.
      adView.destroy();
      super.onDestroy();
      Log.i("onDestroy", "onDestroy");
    }
    
    @Override  
    public boolean onCreateOptionsMenu(Menu menu) {   	
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override  
    public boolean onPrepareOptionsMenu (Menu menu) {
    	GlobalState gs = (GlobalState) getApplication();
    	// Cleared and rebuilt on every prepare, so the date entries follow the current contents of
    	// openingsdatesobj.
    	menu.clear();
        int index=4;
    	menu.add(Menu.FIRST, 1, 1, getResources().getString(R.string.menu_home));
    	        		
        menu.add(Menu.FIRST, 2, 2, getResources().getString(R.string.menu_refreshdata));
        menu.add(Menu.FIRST, 3, 3, getResources().getString(R.string.menu_shoppingmalls));
        
        int datelength = gs.openingsdatesobj.length();
        Log.i("openingsdatesobj length", Integer.toString(datelength));
        // Date items start at id 4; the last date is not listed
        while (index-4 < datelength-1) {
        	String item_value = "";
        	try {
				// Dates are keyed by their position as a string; a missing key is caught and
				// leaves the label without a date.
				item_value = gs.openingsdatesobj.getString(Integer.toString(index-4));
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	Log.i("item #", item_value);
        	Log.i("item id", Integer.toString(index));
        	menu.add(Menu.FIRST, index, index, getResources().getString(R.string.menu_openingsfordate)+" "+item_value);
        	index++;
        }
        // These ids are offsets from datelength, not from index: with 3 dates, the dates take ids
        // 4 and 5, search is 7 and the website is 8, so id 6 is skipped.
        menu.add(Menu.FIRST, datelength+4, datelength+4, getResources().getString(R.string.menu_searchproduct));
        menu.add(Menu.FIRST, datelength+4+1, datelength+4+1, getResources().getString(R.string.menu_browseourmobilewebsite));
                
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override  
    public boolean onOptionsItemSelected(MenuItem item) {  
    	GlobalState gs = (GlobalState) getApplication();
    	int datelength = gs.openingsdatesobj.length();
    	// Must match the ids laid out in onPrepareOptionsMenu: dates below totalmenudates-1,
    	// search at totalmenudates, website at totalmenudates+1.
    	int totalmenudates = 4+datelength;
    	Log.i("menu item #", Integer.toBinaryString(item.getItemId()));
        switch (item.getItemId()) { 
        case 1:
        	Intent intent = new Intent(this, Ultimoprezzo.class);
            startActivityForResult(intent, REQUEST_CODE);
            return true;
         
        case 3:
        	// "99" is the same default date option that onCreate uses when no extras arrive.
        	String date_option = "99";
        	Intent intent1 = new Intent(this, Shopping.class);
			intent1.putExtra("selected_option", "0");
			intent1.putExtra("date_option", date_option);
			startActivityForResult(intent1, 13);
			return true;
			
        case 2:
        	Log.i("Action", "Refresh Data");
        	Intent intent2 = new Intent(this, Ultimoprezzo.class);
        	// Asks the home screen to reload its data.
        	intent2.putExtra("datarefresh", "1");
            startActivityForResult(intent2, 123);
            return true;
            
          
        default:     	
        	// With 3 dates, ids 4 and 5 pass; id 5 sends selected_option "5" and date_option "1",
        	// the key its menu label was read from.
        	if (item.getItemId()<totalmenudates-1 && item.getItemId()>=4) {          	
            	String date = Long.toString(item.getItemId()-4);
            	Log.i("date ###", "Go! - " + date);
            	Intent intent3 = new Intent(this, Shopping.class);
            	intent3.putExtra("selected_option", Long.toString(item.getItemId()));
            	intent3.putExtra("date_option", date);
            	startActivityForResult(intent3, REQUEST_CODE);
            	return true;
        	}
        	
        	if (item.getItemId()==totalmenudates) {
        		Log.i("Action", "Search a product");
        		Intent openSearchProduct = new Intent(this, SearchProduct.class);
        		startActivityForResult(openSearchProduct, 132);
        		return true;
        	}
        	
        	if (item.getItemId()==totalmenudates+1) {        		
        		Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(getResources().getString(R.string.urlmobile)));
                // Opens the mobile site URL from resources in a browser, in a new task.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
        		return true;
        	}
        	
        	return super.onOptionsItemSelected(item);  
        }  
    }
    
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
          
        setContentView(R.layout.distance);  
        setTitle(getResources().getString(R.string.app_name)+" - "+getResources().getString(R.string.selectdistance));

        if (savedInstanceState == null) {
	      	  Log.i("OnCreate", "Welcome to Distance!");
	      	  
	        } else {
	      	  Log.i("OnCreate", "Welcome back Distance!");      	  
	        }
        
        adView = (AdView) findViewById(R.id.adView1);
		AdRequest adRequest = new AdRequest(); 
	    adView.loadAd(adRequest); 
        
        GlobalState gs = (GlobalState) getApplication(); 
        selected_option_id = "";
        // Default used when the activity is started without extras.
        date_option = "99";
    	Bundle extras = getIntent().getExtras();
    	if (extras != null) {
    		selected_option_id = extras.getString("selected_option");
    		date_option = extras.getString("date_option");
    	} else {
    		Log.i("extras", "null");
    	}
    	
    	Log.i("distance_value", gs.distance_value);
    	Log.i("selected_option_id", selected_option_id);
    	Log.i("date_option", date_option);
    	Log.i("dates", gs.openingsdatesobj.toString());
    	String dt = "";
		try {
			// Looks up the date text for date_option; with no such key the exception is caught and
			// dt stays empty. dt is only logged.
			dt = gs.openingsdatesobj.getString(date_option);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("dt", dt);
        
        TextView txtTitle = (TextView) findViewById(R.id.textView1);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		txtTitle.setTypeface(tf);
        txtTitle.setText(getResources().getString(R.string.selecteddistance)+" "+gs.distance_value+" km");
         
        listView = (ListView) findViewById(R.id.ListView01);
        listView.setTextFilterEnabled(true);       
        
        // Created before the adapter, so both share this list.
        this.items = new ArrayList<ItemsDistance>();
        LoadList();              

        adapter = new DistanceAdapter(this, items);
        listView.setAdapter( adapter );
        
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i("id", Long.toString(id));
				
				int[] distance = {5, 10, 25, 50, 100};
				// ArrayAdapter ids equal positions, so the row index picks the radius: tapping the
				// fourth row gives id 3 and stores "50".
				gs.distance_value = Long.toString(distance[(int)id]);
				
				// The header and the rows are redrawn so the new radius and the arrow show at
				// once.
				TextView txtTitle = (TextView) findViewById(R.id.textView1);
				Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
				txtTitle.setTypeface(tf);
		        txtTitle.setText(getResources().getString(R.string.selecteddistance)+" "+gs.distance_value+" km");
		       
				items.clear();
		        LoadList();      
		        adapter.notifyDataSetChanged();
			}
		});

    }       
    
 }
