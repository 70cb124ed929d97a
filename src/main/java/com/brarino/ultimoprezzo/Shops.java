/*
 * Shows the shops of one province for one date key, taken from a JSON object whose top-level keys
 * are dates and whose children carry "m", "c", "pc" and "unique" fields. onCreate reads the
 * selection from the intent extras, copies it into GlobalState and either reloads the per-province
 * cache file (if it is at most an hour old) or calls getAPIShops to download it through
 * HttpConnection. ShopsToListUpdate turns the date's entries into ItemsRegioni rows for
 * ShopsAdapter and appends the matching JSON objects to shopslist, which row clicks index into.
 * The options menu is rebuilt from gs.openingsdatesobj, and onPause saves the GlobalState
 * selection to this activity's preferences.
 */
package com.brarino.ultimoprezzo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shops extends Activity {
	
	private AdView adView;

	/**
	 * Shared by the download Handler and the lifecycle methods, which dismiss it so the spinner
	 * does not outlive the screen.
	 */
	private ProgressDialog dialog;
	String regione_nome;
	String provincia_nome;
	String provincia_id;
	String regioni_id;
	/**
	 * Used both as the key looked up in shops and as the title switch; "9999-01-01" selects the
	 * shopping-mall view.
	 */
	String current_date;
	
	public JSONObject shops;
	/**
	 * Holds one JSON object per row appended to items, so a row position can be used as an index
	 * here to reach the shop's "unique" field.
	 */
	public JSONArray shopslist;
	
	public ShopsAdapter adapter;
	public ArrayList<ItemsRegioni> items;
	public ListView listView;
	/**
	 * Request code used for the Home launch and the opening-date launches; this class defines no
	 * result handler.
	 */
	private static final int REQUEST_CODE = 15;
	
    /**
     * Short toast on the base context, used to report a failed download.
     */
    private void DisplayToast(String msg) {
    	Context context = getBaseContext();
    	CharSequence text = msg; 
    	int duration = Toast.LENGTH_SHORT;

    	Toast toast = Toast.makeText(context, text, duration);
    	toast.show();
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
    }

    /**
     * Saves the selection held in GlobalState rather than this activity's fields, so values set by
     * other screens are saved too; getPreferences writes to a file private to this activity, and
     * commit writes before returning.
     */
    @Override
    protected void onPause() {
      super.onPause();
      SharedPreferences settings = getPreferences(MODE_PRIVATE);
      SharedPreferences.Editor editor = settings.edit();
      
      GlobalState gs = ((GlobalState) getApplication());
      Log.i("current_date", gs.current_date);
      Log.i("provincia_id",gs.provincia_id);
      Log.i("provincia_nome",gs.provincia_nome);
      Log.i("regioni_id",gs.regioni_id);
      Log.i("regione_nome",gs.regione_nome);

      editor.putString("current_date", gs.current_date);
      editor.putString("provincia_id", gs.provincia_id);
      editor.putString("provincia_nome", gs.provincia_nome);
      editor.putString("regione_nome", gs.regione_nome);
      editor.putString("regioni_id", gs.regioni_id);
      
      editor.commit();
      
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
        // Destroy the AdView.
    	adView.destroy();
    	dialog.dismiss();
        super.onDestroy();
        
        Log.i("onDestroy", "onDestroy");
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Runs each time the menu is shown, so it clears and rebuilds: ids 1 to 3 are fixed, ids from
     * 4 come from the date keys, and the last two ids follow the date range.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        GlobalState gs = ((GlobalState) getApplication());
        
    	menu.clear();
    	menu.add(1, 1, 1, getResources().getString(R.string.menu_home));
    	menu.add(1, 2, 2, getResources().getString(R.string.menu_refreshdata));
    	menu.add(1, 3, 3, getResources().getString(R.string.menu_shoppingmalls));

    	// One menu entry per opening date, ids starting at 4
    	int openingsdatesobjlen = gs.openingsdatesobj.length();
    	Log.i("openingsdatesobj length", Integer.toString(openingsdatesobjlen));
    	for( int mi_id=0; mi_id < openingsdatesobjlen-1; mi_id++ ) {    
    		String item="";
			try {
				// A missing key throws, leaving item empty so no entry is added for it.
				item = gs.openingsdatesobj.getString(Integer.toString(mi_id));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("item #", item);
			if( !item.equals("") ) {
				int item_id = mi_id+4;
				Log.i("item id", Integer.toString(item_id));
				menu.add(1, item_id, item_id, getResources().getString(R.string.menu_openingsfordate) + " " + item);
			}
		}
    	
    	menu.add(1, openingsdatesobjlen+4, openingsdatesobjlen+4, getResources().getString(R.string.menu_searchproduct));
    	menu.add(1, 1+openingsdatesobjlen+4, 1+openingsdatesobjlen+4, getResources().getString(R.string.menu_browseourmobilewebsite));
    	return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * Dispatch mirrors the id layout built in onPrepareOptionsMenu, recomputing the length so both
     * agree as long as openingsdatesobj has not changed in between.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        GlobalState gs = ((GlobalState) getApplication());
        String date_option="";
        
        int openingsdatesobjlen = gs.openingsdatesobj.length();
    	Log.i("menu item #", Integer.toBinaryString(item.getItemId()));
        switch (item.getItemId()) {
	        case 1:
	            // Home Action
	        	Intent ultimoprezzo_intent = new Intent(this, Ultimoprezzo.class);
				startActivityForResult(ultimoprezzo_intent, REQUEST_CODE);
	            return true;
	        case 2:
	            // Refresh Action

                Log.i("Action", "Refresh Data");
                // Refresh is requested by reopening the home screen with the "datarefresh" extra
                // set to "1".
                Intent homeIntent = new Intent(this, Ultimoprezzo.class);
                homeIntent.putExtra("datarefresh", "1");
                startActivityForResult(homeIntent, 123);

	            return true;
	        case 3:
	            // Shopping Mall		
	            date_option = "99";

				Intent shoppingmalls_intent = new Intent(this, Shopping.class);
				shoppingmalls_intent.putExtra("selected_option", "0");
				shoppingmalls_intent.putExtra("date_option", date_option);
				startActivityForResult(shoppingmalls_intent, 13);
	            return true;
	        default:
	        	// Accepts ids from 4 up to length+2; with length 3, ids 4 and 5 give date_option
	        	// "0" and "1", the date key index, while selected_option carries the raw id.
	        	if (item.getItemId() < openingsdatesobjlen+4-1 && item.getItemId() >= 4 ) {
		            date_option = Long.toString(item.getItemId()-4);
		            Log.i("date ###", "Go! - "+date_option);
		            Intent openingsdate_intent = new Intent(this, Shopping.class);
		            openingsdate_intent.putExtra("selected_option", Long.toString(item.getItemId()));
		            openingsdate_intent.putExtra("date_option", date_option);
		            startActivityForResult(openingsdate_intent, REQUEST_CODE);
	            return true;
	        	} else if(item.getItemId() == openingsdatesobjlen+4 ) {
	                Log.i("Action", "Search a product");
	            	Intent searchproduct_intent = new Intent(this,SearchProduct.class);
	        		startActivityForResult(searchproduct_intent, 132);
	            
	            return true;
	        	} else if (item.getItemId() == 1+openingsdatesobjlen+4) {
	        				// Opens the site address from resources in a browser, in a new task.
	        				Intent openMobileSite = new Intent(
	        						Intent.ACTION_VIEW, Uri
	        								.parse(getResources().getString(R.string.urlmobile)));
	        				openMobileSite.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        				startActivity(openMobileSite);

	        				return true;
	        	} else {
	        		return super.onOptionsItemSelected(item);
	        	}
	        }
    }
    
/**
 * Called when the activity is first created.
 * This is where you should do all of your normal static set up: 
 * create views, bind data to lists, and so on. 
 * This method is passed a Bundle object containing the activity's previous state, 
 * if that state was captured. Always followed by onStart().
 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shops);

        if (savedInstanceState == null) {
        	  Log.i("OnCreate", "Welcome to Shops!");
        	} else {
        	  Log.i( "OnCreate", "Welcome back Shops!");
        	}
        
    	// Create the adView
    	adView = (AdView)this.findViewById(R.id.adView1);
    	AdRequest adRequest = new AdRequest();
    	adView.loadAd(adRequest);
    	
        TextView txtTitle = (TextView) findViewById(R.id.textView1);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        txtTitle.setTypeface(tf);
        
        dialog = new ProgressDialog(this);
        provincia_id = "";
        // The sentinel stays in place when there are no extras or no "current_date" extra.
        current_date = "9999-01-01";
        
        shopslist = new JSONArray();
        
        Bundle extras = getIntent().getExtras(); 
        if(extras ==null) {
        	Log.i("extras", "null");
        }else {
        	provincia_id = extras.getString("provincia_id");
        	current_date = extras.getString("current_date", current_date);
            provincia_nome = extras.getString("provincia_nome");
            regioni_id = extras.getString("regioni_id");
            regione_nome = extras.getString("regione_nome");
        }
        
        Log.i("provincia_id", provincia_id);
        Log.i("provincia_nome", provincia_nome);
        Log.i("current_date", current_date);
        Log.i("regioni_id", regioni_id);
        Log.i("regione_nome", regione_nome);
        
	    setTitle(this.getResources().getString(R.string.app_name)+ " - " + regione_nome+" > "+provincia_nome);
        
	    // The sentinel date shows the province's mall title; any other date shows the openings
	    // title for that date.
	    if(current_date.equals("9999-01-01")) {
	    	txtTitle.setText(getResources().getString(R.string.shoppingmalls) + " - " + regione_nome+" > "+provincia_nome);
	    } else {
	    	txtTitle.setText(getResources().getString(R.string.openingsfor) + " " + current_date); 
	    }
	    
	    
	    // Zero means no usable cache age and leads to a fresh download.
	    Long lastUpdateDataTimeSecs = 0L;
    	//get current date time with Date()
    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyyy HH:mm:ss z");
    	// Formatting and parsing back drops the milliseconds, so the current time is compared at
    	// the same precision as the stored timestamp, which uses this same pattern.
    	String currentTimeString = simpleDateFormat.format(new Date());
    	
    	Log.i("currentTimeString", currentTimeString);
    	
    	Date currentConvertedDate = null;
 	    try {
 			currentConvertedDate = simpleDateFormat.parse(currentTimeString);
 		} catch (ParseException e) {
 			e.printStackTrace();
 		}
 	    
 	    Log.i("currentConvertedDate", currentConvertedDate.toString());
 	    
        GlobalState gs = ((GlobalState) getApplication());
        // Cached shops list: JSON string followed by the time it was saved
        
        String filename = "cache-shops-pc-"+provincia_id+".ser";
        Log.i("filename", filename);
        File path = getApplicationContext().getFilesDir();
        File file = new File(path, filename);
        Log.i("file", file.toString());
        
        this.shops = null;
    	// A missing or unreadable file lands in the IOException handler, leaving shops null and
    	// the age at zero, so the data is downloaded.
    	try (FileInputStream fis = new FileInputStream(file);
    			ObjectInputStream in = new ObjectInputStream(fis)) {
    		
    		// Reads the JSON text first and the timestamp second, the same order getAPIShops
    		// writes them.
    		String source_str = (String) in.readObject();
    		Log.i("source str", source_str);
    		this.shops = new JSONObject(source_str);
    		
    		source_str = (String) in.readObject();
    		Date convertedDate = null;
    		boolean isError = false;
    		try {
    			convertedDate = simpleDateFormat.parse(source_str);
    		} catch (ParseException e) {
    			e.printStackTrace();
    			isError = true;
    		}
 	    
    		if(!isError) {
    			Log.i("convertedDate1", convertedDate.toString());

    			// Example: saved at 10:00:00 and read at 10:45:30 gives 2730000 ms, so 2730
    			// seconds, within the one-hour limit.
    			Long diffInterval = currentConvertedDate.getTime() - convertedDate.getTime();

    			lastUpdateDataTimeSecs = diffInterval / 1000;
    			Log.i("lastUpdateDataTimeSecs", Long.toString(lastUpdateDataTimeSecs));
    		}
    	} catch (IOException e) {
    		e.printStackTrace();
    	} catch (ClassNotFoundException e) {
    		e.printStackTrace();
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}

        // Published to GlobalState so onPause and the options menu use the same selection.
        gs.current_date = current_date;
        gs.provincia_id = provincia_id;
        gs.provincia_nome = provincia_nome;
        gs.regione_nome = regione_nome;
        gs.regioni_id = regioni_id;
        
        // The adapter holds this same list, so ShopsToListUpdate changes rows by editing items and
        // calling notifyDataSetChanged.
        items = new ArrayList<ItemsRegioni>();
		listView = (ListView) findViewById(R.id.ListView01);
		listView.setTextFilterEnabled(true);
		adapter = new ShopsAdapter(this, items);
		listView.setAdapter(adapter);
		
        // An age of exactly zero, a save in the same second, is treated like no cache and
        // downloads again.
        if(lastUpdateDataTimeSecs != 0) {
            // Use the cache if it is less than an hour old
            if(	lastUpdateDataTimeSecs <= 3600 && shops != null ) {
                Log.i("updates", "skip getAPIShops");
        		ShopsToListUpdate();
        	} else {
        		getAPIShops();
        	}
            
        } else {
        	getAPIShops();
        }
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
           @Override
           public void onItemClick(AdapterView<?> parent, View view, int position, long id)
           {
        	  	JSONObject obj = null;
				try {
					// ShopsAdapter does not override getItemId, and ArrayAdapter returns the
					// position as the id, so id is the row index into shopslist.
					obj = shopslist.getJSONObject((int) id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
              
			    // The display name of the current locale is sent as the "lang" parameter.
			    String locale = getApplicationContext().getResources().getConfiguration().locale.getDisplayName();
			    
          	  	try {
					// The shop's "unique" field identifies it on the mobile site.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shopprices.example/mobile/?idc="+obj.getString("unique")+"&lang="+locale));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
           }

        });
    }

    /**
     * Looks up current_date in shops, clears the rows and rebuilds them from that date's child
     * objects, title from "m" and subtitle as "c (pc)".
     */
    public void ShopsToListUpdate () {
		Log.i("func_call", "ShopsToListUpdate");
        Log.i("current_date", this.current_date);
        JSONObject dateobj = null;
		try {
			// A date missing from the data throws here, leaving dateobj null, so the rows are left
			// as they were.
			dateobj = this.shops.getJSONObject(this.current_date);
			Log.i("dateobj", dateobj.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if(dateobj != null) {
			//remove from items objects related to previous dates
			items.clear();
			
			// Rows follow the order of the names JSONObject returns, not a sort.
			JSONArray namesarr = dateobj.names();
			Log.i("dateobj.names", namesarr.toString());
			for (int mi_id = 0; mi_id < namesarr.length(); mi_id++) {
				JSONObject obj = null;
				try {
					obj = dateobj.getJSONObject(namesarr.getString(mi_id));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(obj != null) {
	    			// Appended with its row only, so shopslist stays in step with items.
	    			ItemsRegioni sr = new ItemsRegioni();
	                // setting object values
					try {
						// If "m", "c" or "pc" is missing, getString throws before items.add, so
						// neither items nor shopslist get the entry.
						sr.setText(obj.getString("m"));
						
						sr.setText1(obj.getString("c")+" ("+obj.getString("pc")+")");
	    			
		    			items.add(sr);
		    			shopslist.put(obj);
	    			} catch (JSONException e) {
	    				e.printStackTrace();
	    			}
				}
			}
		} else {
			Log.i("shops", "Shops for date failed");
		}
        
    	// Runs on every path so the list redraws even when no date was found.
    	adapter.notifyDataSetChanged();
    
    }
    
    /**
     * Starts a download of this province's shops. The Handler is built on the calling thread, the
     * UI thread when called from onCreate, so its callbacks can touch views. DID_SUCCEED
     * carries the body as a String, DID_ERROR an Exception.
     */
    public void getAPIShops() {
      	Log.i("getAPIShops", "getAPIShops");
    	Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	switch (msg.what) {
                // Sent when the request begins; the spinner can be cancelled by the user.
                case HttpConnection.DID_START: {
            		dialog.setCancelable(true);
                	dialog.setMessage(getResources().getString(R.string.downloadingdata));
                	dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            	    dialog.show();
                    break;
                }
                case HttpConnection.DID_SUCCEED:
                    String response = (String) msg.obj;
            	    dialog.dismiss();
            	    
                    // result is ready, call some method to work with it.
                    Log.i("response", response);
                    
                    // Reset first so an unparsable body leaves shops null, which skips both the
                    // list update and the cache write.
                    shops = null;
                    try {
    					shops = new JSONObject(response);
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}

            		if(shops != null) {

        		    	ShopsToListUpdate();
        		    	
            			//get current date time with Date()
        		    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyyy HH:mm:ss z");
        		    	String currentTimeString = simpleDateFormat.format(new Date());
        		    	
        		    	Log.i("currentTimeString", currentTimeString);
        		    	
        		        // Same file name onCreate reads, tied to the same provincia_id as the
        		        // request.
        		        String filename = "cache-shops-pc-"+provincia_id+".ser";
        		        Log.i("filename", filename);
        		        File path = getApplicationContext().getFilesDir();
        		        File file = new File(path, filename);
        		        Log.i("file", file.toString());
        		        
        		    	try {
        		    		
        		    		if(path.canWrite()) {
        		    			FileOutputStream fos = new FileOutputStream(file);
        		    			ObjectOutputStream out = new ObjectOutputStream(fos);
        		    			// Write order, JSON text then timestamp, must match the two
        		    			// readObject calls in onCreate.
        		    			out.writeObject(shops.toString());
        		    			out.writeObject(currentTimeString);
        		    			out.close();
        		    		} else {
        		    			Log.e("cantwrite", file.toString());
        		    		}
        		    		
        		    		
        		    	}catch (IOException e) {
            		        Log.e("error", "Could not write file " + e.getMessage());
        		    	}
            		}
            		else {
            			Log.i("getAPIShops", "Shops failed to load.");
            		}
            		
               		Log.i("getAPIShops", "Update completed.");

                    break;
                // On failure the rows are kept, the spinner is closed and a toast reports it.
                case HttpConnection.DID_ERROR:
                    Exception e = (Exception) msg.obj;
                   	e.printStackTrace();
                   	dialog.dismiss();
                   	adapter.notifyDataSetChanged();
                   	DisplayToast(getResources().getString(R.string.updatefailed));
                    break;
                }
            }
    	};
		
		// The province id selects the data; the logged address is the same one requested below.
		Log.i("Get file", "http://www.shopprices.example/API/v1/?method=elencoprovincia&provincia="+provincia_id+"&versioneOS=Android&versioneAPP=1.0");
		HttpConnection conn = new HttpConnection(mHandler);
		conn.get("http://www.shopprices.example/API/v1/?method=elencoprovincia&provincia="+provincia_id+"&versioneOS=Android&versioneAPP=1.0");
    }
}
