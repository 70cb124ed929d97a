/*
 * Shows a list of shopping malls near the device's network-based position and opens a mall's
 * mobile page when a row is tapped. onCreate builds the dialog, list, adapter and location
 * listener, then asks for the last known fix; every fix, whether cached or pushed, stores lat/lon
 * and calls getAPIGPSShops. That method sends one remote query at a time, guarded by the updating
 * flag, and a Handler turns the JSON reply into ItemsGPS rows and refreshes the adapter. The
 * options menu is rebuilt on each display from the opening dates in GlobalState, so its item ids
 * shift with the number of dates.
 */
package com.brarino.ultimoprezzo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopsGPS extends Activity {
	/**
	 * Request code passed to startActivityForResult for the main screen and the date entries; no
	 * onActivityResult is shown, so nothing reads it here.
	 */
	private static final int REQUEST_CODE = 15;
	/**
	 * Minimum interval in milliseconds between network location updates; the distance argument
	 * passed with it is 0, so any movement qualifies.
	 */
	private static final long MINIMUM_TIME_BETWEEN_UPDATES = 1000; 
	protected LocationManager locationManager;
    protected Button retrieveLocationButton;
    /**
     * Last known coordinates, written by both location paths and read when the query string is
     * built.
     */
    public double lat, lon;
    /**
     * 1 while the list has no real shop rows (at start and after an empty reply), 0 once shopslist
     * holds shops; row taps act only when it is 0.
     */
    private int nostores;
    /**
     * Parsed reply from the last successful query; list row ids are used as indexes into it.
     */
    public JSONArray shopslist;
	public ArrayList<ItemsGPS> items;
	public ListView listView;
	public GPSResultsAdapter adapter;
	/**
	 * date_option is the key into GlobalState.openingsdatesobj, and dt is the date text found
	 * under that key, which is sent with every query.
	 */
	String selected_option, date_option, dt;
	/**
	 * 1 while a query is in flight, so repeated location callbacks don't start parallel downloads;
	 * every reply path in the handler sets it back to 0.
	 */
	private int updating;
    /** The view to show the ad. */
    private AdView adView;
    private ProgressDialog dialog;
    /**
     * Created together with the activity so that onPause can pass the same instance to
     * removeUpdates.
     */
    private final LocationListener locationListener = new MyLocationListener();
    
    private void DisplayToast(String msg) {
    	Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        Log.i("onStart", "onStart");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        Log.i("onResumed", "onResumed");
        // The dialog and locationManager are created in onCreate, which runs before onResume, so
        // both are non-null here.
        dialog.setCancelable(true);
        dialog.setMessage("Locating ...");
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.show();
		// Cleared so the fix below can start a query even if one was left marked as pending before
		// the pause.
		updating = 0;
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, 0, locationListener);
		showCurrentLocation();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Stops updates while in the background; onResume registers the listener again.
        locationManager.removeUpdates(locationListener);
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
    	dialog.dismiss();
    	adView.destroy();
        super.onDestroy();
        Log.i("onDestroy", "onDestroy");
    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shops);
        if (savedInstanceState == null) {
            Log.i("OnCreate", "Welcome to ShopsGPS!");
        } else {
            Log.i("OnCreate", "Welcome back ShopsGPS!");
        }
        // Look up the AdView as a resource and load a request.
        adView = (AdView)this.findViewById(R.id.adView1);
        adView.loadAd(new AdRequest());
        //title
        TextView txtTitle = (TextView)findViewById(R.id.textView1);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        txtTitle.setTypeface(tf);
        //PD
        dialog = new ProgressDialog(this);
		dialog.setCancelable(true);
        dialog.setMessage(getResources().getString(R.string.locating));
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.show();
		// Starts in the no-shops state so taps on the list do nothing until a real reply arrives.
		nostores = 1;
		shopslist = new JSONArray();
		//get passed values
		final Bundle extras = getIntent().getExtras();
		if (extras == null) {
			Log.i("extras", "null");
        } else {
        	selected_option = extras.getString("selected_option");
        	date_option = extras.getString("date_option");
        }
        Log.i("selected_option", selected_option);
        Log.i("date_option", date_option);
        //add value on screen
        final GlobalState gs = (GlobalState)getApplication();
        txtTitle.setText(getResources().getString(R.string.shoppingmallsnearby) + " "+gs.distance_value+" km");
        Log.i("dates", gs.openingsdatesobj.toString());
        // Defaults to empty, so if the key is missing the query is sent with an empty date.
        dt = "";
		try {
			dt = gs.openingsdatesobj.getString(date_option);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        Log.i("dt", dt);
        // The "99" date option marks the all-malls view and replaces the title set just above; any
        // other option shows the opening date instead.
        if (date_option.equals( "99")) {
        	txtTitle.setText(getResources().getString(R.string.shoppingmalls));
        } else {
        	txtTitle.setText(getResources().getString(R.string.openingsfor) + " " + dt);
        }
        setTitle(getResources().getString(R.string.app_name) + " - " + getResources().getString(R.string.shoppingmallsnearby));
        updating = 0;
		// Acquire a reference to the system Location Manager
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Define a listener that responds to location updates
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, 0, locationListener);
		showCurrentLocation();
		// items is the adapter's backing list; the Handler clears and refills it and then calls
		// notifyDataSetChanged instead of creating a new adapter.
		items = new ArrayList<ItemsGPS>();
		listView = (ListView)findViewById(R.id.ListView01);
        listView.setTextFilterEnabled(true);
		adapter = new GPSResultsAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				// Taps are ignored while the list holds no shops or only the "no stores"
				// placeholder row.
				if (nostores == 0) {
					JSONObject obj = null;
					try {
						// The row id is used as the shopslist index, so the adapter's ids must
						// match the order in which rows were added from shopslist.
						obj = shopslist.getJSONObject((int)id);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				    // The display name of the current locale is put straight into the URL as the
				    // lang parameter.
				    String locale = getApplicationContext().getResources().getConfiguration().locale.getDisplayName();
					try {
						String url = "http://www.prices-app.example/mobile/?idc=" + obj.getString("unique") + "&lang=" + locale;
			        	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			        	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        	startActivity(i);	
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
    }
    
    protected void showCurrentLocation() {
    	Log.i("showCurrentLocation", "Begin");
        // Reads a cached fix only and does not wait for a new one; live fixes come through
        // MyLocationListener.
        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null) {
            String message = String.format("Current Location \n Longitude: %1$s \n Latitude: %2$s",
            location.getLongitude(), location.getLatitude());
            Log.i("showCurrentLocation", message);
            lon = location.getLongitude();
            lat = location.getLatitude();
            dialog.dismiss();
            getAPIGPSShops();
        } else {
            Log.i("showCurrentLocation", "location null");
            // With no cached fix the dialog is still closed, and the list stays as it is until the
            // listener delivers a position.
            dialog.dismiss();
            DisplayToast(getResources().getString(R.string.locatinservicenotavailable));
        }
    }
    
    private class MyLocationListener implements LocationListener  {
        
        /**
         * Every new fix starts a query; calls that arrive while one is running are dropped by the
         * updating check in getAPIGPSShops.
         */
        public void onLocationChanged(Location location) {
            String message = String.format(
                "New Location \n Longitude: %1$s \n Latitude: %2$s",
                location.getLongitude(), location.getLatitude()
            );
            Log.i("LocationListener", message);
            lon = location.getLongitude();
            lat = location.getLatitude();
            getAPIGPSShops();
        }
 
        public void onStatusChanged(String s, int i, Bundle b) {
            DisplayToast(getResources().getString(R.string.providerstatuschanged));
        }
 
        public void onProviderDisabled(String s) {
        	DisplayToast(getResources().getString(R.string.gpsoff));
        }
 
        public void onProviderEnabled(String s) {
            DisplayToast(getResources().getString(R.string.gpson));
        }
    } 
    
    public boolean onCreateOptionsMenu(Menu menu) {
	    return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * The menu is cleared and rebuilt on every display so that it follows the current number of
	 * opening dates.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
	    GlobalState gs = (GlobalState)getApplication();	
		menu.clear();
		menu.add(Menu.FIRST, Menu.FIRST, Menu.FIRST, getResources().getString(R.string.menu_home));	    
		menu.add(Menu.FIRST, Menu.FIRST + 1, Menu.FIRST + 1, getResources().getString(R.string.menu_refreshdata));
		menu.add(Menu.FIRST, Menu.FIRST + 2, Menu.FIRST + 2, getResources().getString(R.string.menu_shoppingmalls));
		int count = gs.openingsdatesobj.length();
		String item = "";
		Log.i("openingsdatesobj length", Integer.toString(count));
		// Adds entries for keys "0" to count-2 with ids FIRST+3+i; for example with count 4 (FIRST
		// is 1) dates "0", "1", "2" get ids 4, 5, 6.
		for (int i = 0; i < (count -1); i++) {
			item = "";
			try {
				item = gs.openingsdatesobj.getString(Integer.toString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("item #", item);
			Log.i("item id", Integer.toString(Menu.FIRST + 3 + i));
			menu.add(Menu.FIRST, Menu.FIRST + 3 + i, Menu.FIRST + 3 + i, getResources().getString(R.string.menu_openingsfordate) + " " + item);
	    }
		// The two fixed entries after the dates use ids from count, giving 8 and 9 when count is
		// 4, so id 7 is never added.
		menu.add(Menu.FIRST, Menu.FIRST + 3 + count, Menu.FIRST + 3 + count, getResources().getString(R.string.menu_searchproduct));
		menu.add(Menu.FIRST, Menu.FIRST + 3 + count + 1, Menu.FIRST + 3 + count + 1, getResources().getString(R.string.menu_browseourmobilewebsite));
		return super.onPrepareOptionsMenu(menu);
	}

	
	public boolean onOptionsItemSelected(MenuItem item) {
		GlobalState gs = (GlobalState)getApplication();
		int count = gs.openingsdatesobj.length();
		Log.i("menu item #", Integer.toBinaryString(item.getItemId()));
		switch (item.getItemId()) {
		case Menu.FIRST: // Main screen
			Intent myIntent = new Intent(this, Ultimoprezzo.class);
			startActivityForResult(myIntent, REQUEST_CODE);
			return true;
		case Menu.FIRST + 1: // Refresh data
			Log.i("Action", "Refresh Data");
			Intent mIntent = new Intent(this, Ultimoprezzo.class);
			mIntent.putExtra("datarefresh", "1");
			startActivityForResult(mIntent, 123);
			return true;
		case Menu.FIRST + 2: // Select shopping malls
	        // The all-malls view uses the same "99" date option that onCreate checks for the
	        // title.
	        String mallsDateOption = "99";
			Intent myIntent2 = new Intent(this, Shopping.class);
			myIntent2.putExtra("selected_option", "0");
			myIntent2.putExtra("date_option", mallsDateOption);
			startActivityForResult(myIntent2, 13);
			return true;
		/*
	     * Generate menu dynamically, considering from menu.add a part of the menu key.
	     */
		default:
			// Matches only the date ids built in onPrepareOptionsMenu: with count 4, ids 4 to 6
			// fall below 1+3+4-1 = 7.
			if((item.getItemId() < (Menu.FIRST + 3 + count - 1)) && (item.getItemId() >= (Menu.FIRST + 3))) {
				// Turns the menu id back into the date key: id 5 gives 5-1-3 = "1".
				String date_option =  Long.toString(item.getItemId() - Menu.FIRST -3);
				Log.i("date ###", "Go! - " + date_option);
				Intent mIntent2 = new Intent(this, Shopping.class);
				mIntent2.putExtra("selected_option", Long.toString(item.getItemId()));
				mIntent2.putExtra("date_option", date_option);
				startActivityForResult(mIntent2, REQUEST_CODE);
				return true;
			}
		}
		// These checks run after the switch because their ids depend on count and can't be case
		// labels.
		if (item.getItemId() == (Menu.FIRST + 3 + count)) {
			Log.i("Action", "Search a product");
			Intent sSearch = new Intent(this, SearchProduct.class);
			startActivityForResult(sSearch, 132);
			return true;
		}
		if (item.getItemId() == (Menu.FIRST + 3 + count + 1)) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.urlmobile)));
			browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	     	startActivity(browserIntent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void getAPIGPSShops() {
		Log.i("getAPIGPSShops", "getAPIGPSShops");
		// Define the Handler that receives messages from the thread and update the progress
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Swaps the locating message for a downloading one on the same dialog.
				case HttpConnection.DID_START: {
					dialog.dismiss();
					dialog.setCancelable(true);
					dialog.setMessage(getResources().getString(R.string.downloadingdata));
					dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					dialog.show();
		            break;
				}
				case HttpConnection.DID_SUCCEED: {
					String response = (String) msg.obj;
					dialog.dismiss();
					Log.i("response", response);
					try {
						// On a parse failure the old shopslist and rows stay in place and only the
						// busy flag is cleared.
						shopslist = new JSONArray(response);
					} catch (JSONException e2) {
						e2.printStackTrace();
						updating = 0;
						DisplayToast(getResources().getString(R.string.updatefailed));
						break;
					}
					nostores = 0;
					Log.i("shopslist", shopslist.toString());
					// An empty array becomes a single placeholder row, and nostores goes back to 1
					// so that tapping it does nothing.
					if (shopslist.length() == 0) {
						Log.i("result", response);
						items.clear();
						ItemsGPS sr = new ItemsGPS();
						sr.setText("No near by stores were found!");
						sr.setText1("");
						sr.setText2("");
						items.add(sr);
						nostores = 1;
					}
					if (nostores == 0) {
						items.clear();
				        // A shop whose fields are missing is skipped, so row positions can drift
				        // from shopslist indexes after such a skip.
				        for (int i = 0; i < shopslist.length(); i++) {
				        	try {
								Log.i("shopslist" + i, shopslist.get(i).toString());
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							try {
								JSONObject obj = shopslist.getJSONObject(i);
								ItemsGPS sr = new ItemsGPS();
								sr.setText(obj.getString("nome"));
								double km = Double.parseDouble(obj.getString("distanza"));
								// Width 5 with two decimals pads small values, for example 1.5
								// becomes " 1.50 km" and trim gives "1.50 km"; the decimal
								// separator follows the default locale.
								String distance = String.format("%5.2f km", km);
								sr.setText1(obj.getString("comune"));
								sr.setText2(distance.trim());
								items.add(sr);
							} catch (JSONException e) {
								e.printStackTrace();
							}
				    	}
					}
					updating = 0;
		        	adapter.notifyDataSetChanged();
		        	Log.i("getAPIGPSShops", "Update completed.");
		            break;
				}
				// Keeps the rows from the last good reply and clears the busy flag so the next fix
				// can try again.
				case HttpConnection.DID_ERROR: {
					Exception e = (Exception) msg.obj;
					e.printStackTrace();
					dialog.dismiss();
		        	updating = 0;
		        	adapter.notifyDataSetChanged();
					//retrieval failed
					DisplayToast(getResources().getString(R.string.updatefailed));
		            break;
				} 
				}
			}
		};
		// Instantiate the class which retrieves data from the remote API
		final GlobalState gs = (GlobalState)getApplication();
		Log.i("Location", "lat " + lat + " lon " + lon);
		Log.i("Get file", "http://www.prices-app.example/API/v1/?method=ricerca&lat=" + lat + "&lon=" + lon + "&data=" + dt + "&distanza=" + gs.distance_value + "&versioneOS=Android&versioneAPP=1.0");
		// The log line above is written on every call, but a request is sent only when no other is
		// running.
		if (updating == 0) {
			updating = 1;
			new HttpConnection(handler).get("http://www.prices-app.example/API/v1/?method=ricerca&lat=" + lat + "&lon=" + lon + "&data=" + dt + "&distanza=" + gs.distance_value + "&versioneOS=Android&versioneAPP=1.0");
		}
	}
}
