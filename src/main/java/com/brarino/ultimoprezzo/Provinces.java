/*
 * Shows the provinces of one region with each province's openings count for a chosen date, and
 * opens the Shops screen for a tapped province. onCreate reads a per-region cache file holding the
 * provinces JSON and its save time. If the file is missing, unreadable or more than an hour old,
 * getAPIProvinces downloads the data, and its Handler shows a spinner, parses the reply, rebuilds
 * the list and rewrites the cache. ListToProvincesUpdate turns the shared provinces array into the
 * items list behind the adapter. The options menu is rebuilt from GlobalState.openingsdatesobj
 * each time it opens, and onOptionsItemSelected decodes item ids with the same arithmetic.
 */
package com.brarino.ultimoprezzo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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

public class Provinces extends Activity {
	public ListView listView;
	public RegionsAdapter adapter;
	public ArrayList<ItemsRegioni> items;
	private ProgressDialog dialog;
	/**
	 * Array of province objects from the cache or the download; each element is read for
	 * Provincia_nome, ProvinciaID and a Provincia_aperture object keyed by date.
	 */
	public JSONArray provinces;
	private static final int REQUEST_CODE = 13;
	String regioni_id;
	/**
	 * Key into each province's Provincia_aperture object; the 9999-01-01 default set in onCreate
	 * selects the shopping-malls heading instead of a dated one.
	 */
	String current_date;
	String regione_nome;
	private AdView adView;
	
	private void DisplayToast(String str) {
        Toast.makeText(getBaseContext(), str, Toast.LENGTH_SHORT).show();
	}
	
    protected void onStart() {
        super.onStart();
        Log.i("onStart", "onStart");
    }
    
    protected void onResume() {
        super.onResume();
        Log.i("onResumed", "onResumed");
    }
    
    /**
     * The dialog is built in onCreate, so it exists here; dismissing it removes a download spinner
     * when the screen leaves the foreground.
     */
    protected void onPause() {
        super.onPause();
        dialog.dismiss();
        Log.i("onPause", "onPause");
    }
    
    protected void onStop() {
       super.onStop();
       dialog.dismiss();
       Log.i("onStop", "onStop");
    }

    @Override
    protected void onDestroy() {
    	// Releases the ad view and the dialog before the superclass teardown.
    	adView.destroy();
		dialog.dismiss();
        super.onDestroy();
        Log.i("onDestroy", "onDestroy");
    } 
    /**
     * Fixed ids 1 to 3, since Menu.FIRST is 1; the per-date entries added in onPrepareOptionsMenu
     * start at 4.
     */
    static final private int MENU_HOME = Menu.FIRST;
    static final private int MENU_REFRESHDATA = Menu.FIRST +1;
    static final private int MENU_SHOPPINGMALLS = Menu.FIRST +2;
    @Override
  	public boolean onCreateOptionsMenu(Menu menu) {
  		return super.onCreateOptionsMenu(menu);
  	}
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		GlobalState gs = ((GlobalState) getApplication());
		
		// This runs each time the menu is shown, so clearing first stops items from piling up
		// across openings.
		menu.clear();
		menu.add(Menu.FIRST, MENU_HOME, Menu.FIRST,this.getResources().getString(R.string.menu_home));
		menu.add(Menu.FIRST, MENU_REFRESHDATA, Menu.FIRST+1,this.getResources().getString(R.string.menu_refreshdata));
		menu.add(Menu.FIRST, MENU_SHOPPINGMALLS, Menu.FIRST+2,this.getResources().getString(R.string.menu_shoppingmalls));
		// Example: with l = 3 the loop adds dates for keys "0" and "1" as ids 4 and 5, then search
		// gets id 7 and the website gets id 8.
		int l = gs.openingsdatesobj.length();
		Log.i("openingsdatesobj length", Integer.toString(l));
		// One "openings for date" entry per known date, with ids starting at 4
		for(int i=0;i<l-1;i++) {
			String option="";
			try {
				option = gs.openingsdatesobj.getString(Integer.toString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			Log.i("item #",option);
			int itemId = i+4;
			Log.i("item id", Integer.toString(itemId));
			menu.add(Menu.FIRST, itemId, itemId,this.getResources().getString(R.string.menu_openingsfordate)+" "+option);
		}
		// These ids must match the Menu.FIRST+3+l and Menu.FIRST+3+l+1 checks in
		// onOptionsItemSelected.
		menu.add(Menu.FIRST, l+4, l+4,this.getResources().getString(R.string.menu_searchproduct));
		menu.add(Menu.FIRST, l+4+1, l+4+1,this.getResources().getString(R.string.menu_browseourmobilewebsite));
		
		return super.onPrepareOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		GlobalState gs = ((GlobalState) getApplication());
		// Handle item selection
		boolean returnVal=true;
		
		
		// l is read again so the id ranges below line up with the menu built in
		// onPrepareOptionsMenu.
		int l = gs.openingsdatesobj.length();
		Log.i("menu item #",Integer.toBinaryString(item.getItemId()));
		switch (item.getItemId()) {
		case (MENU_HOME):
		Intent i = new Intent(Provinces.this, Ultimoprezzo.class);
		startActivityForResult(i, REQUEST_CODE);
		returnVal=true;
		break;
		case (MENU_REFRESHDATA):
				Log.i("Action","Refresh Data");
				// Returns to Ultimoprezzo with datarefresh set to "1" and its own request code,
				// REQUEST_CODE+110.
				Intent irefresh = new Intent(Provinces.this, Ultimoprezzo.class);
				irefresh.putExtra("datarefresh", "1");
				startActivityForResult(irefresh, REQUEST_CODE+110);
				returnVal=true;
				break;
		case (MENU_SHOPPINGMALLS):
				// The malls entry passes date option "99" and selected option "0" rather than a
				// date index.
				String s_malls_date_option="99";
				Intent ipagine = new Intent(Provinces.this, Shopping.class);
				ipagine.putExtra("selected_option", "0");
				ipagine.putExtra("date_option", s_malls_date_option);
				
				
				startActivityForResult(ipagine, REQUEST_CODE);
				returnVal=true;
				break;

		default:
			// Accepts the per-date ids 4 up to l+2; with l = 3 that is 4 and 5.
			if(item.getItemId() < Menu.FIRST+3+l-1 &&  
					item.getItemId() >= Menu.FIRST+3) {
				
				
				// Subtracting 4 recovers the loop index i, which was the openingsdatesobj key for
				// that entry; id 5 gives date option "1".
				String s_date_option=Long.toString(item.getItemId()-Menu.FIRST-3);
				Intent i2 = new Intent(Provinces.this, Shopping.class);
				i2.putExtra("selected_option", Long.toString(item.getItemId()));
				i2.putExtra("date_option", s_date_option);
				startActivityForResult(i2, REQUEST_CODE);
				returnVal=true;
				break;
			} else if(item.getItemId() == Menu.FIRST+3+l) {
				Log.i("Action","Search a product");
				Intent i3 = new Intent(Provinces.this, SearchProduct.class);
				startActivityForResult(i3, REQUEST_CODE+119);
				returnVal=true;
				break;
			} else if(item.getItemId() == Menu.FIRST+3+l+1) {		
				// Opens the mobile site URL from resources in a browser, in a new task.
				Intent iweb = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getResources().getString(R.string.urlmobile)));
				iweb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				startActivity(iweb);
				returnVal=true;
				break;
			} else {
					returnVal=super.onOptionsItemSelected(item);
			}
			
		}

		return returnVal;
	}
	
	
	  @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        setContentView(R.layout.provinces);
	        if (savedInstanceState == null) {
	        	Log.i("OnCreate","Welcome to Provinces!");
		      } else {
		    	  Log.i("OnCreate","Welcome back Provinces!");
		      }
	        adView = (AdView)findViewById(R.id.adView1);
	        AdRequest adRequest = new AdRequest();
	        adView.loadAd(adRequest);
	        TextView txtView = (TextView)this.findViewById(R.id.textView1);
	        Typeface fonttv = Typeface.createFromAsset(
	        		getAssets(),
	        		"fonts/Roboto-Light.ttf"
	        		);
	        txtView.setTypeface(fonttv);
	        
	        
	    	// This code is called on creation of the activity so
	    	// instantiate your dialog.
	    	this.dialog = new ProgressDialog(this);
	    	// Defaults come before the extras; getString with a default keeps 9999-01-01 when no
	    	// current_date extra was sent.
	    	provinces=null;
	    	regioni_id="";
	    	current_date="9999-01-01";
	    	regione_nome="";
	    	long lastUpdateDataTimeSecs=0;
	    	Bundle extras = getIntent().getExtras();
	    	if (extras == null) {
	    		Log.i("extras","null");
	    	} else {
	    		regioni_id= extras.getString("regioni_id");
	    		current_date= extras.getString("current_date", current_date);
	    		regione_nome= extras.getString("regione_nome");
	    	}
	    	Log.i("regioni_id",regioni_id);
	    	Log.i("current_date",current_date);
	    	Log.i("regione_nome",regione_nome);
	    	this.setTitle(this.getResources().getString(R.string.app_name)
	    			+" - "+regione_nome+" - "+this.getResources().getString(R.string.selectprovince));
	    	// The sentinel date chooses between the malls heading and the openings-for-date
	    	// heading.
	    	if(current_date.equals("9999-01-01")) {
	    		txtView.setText(this.getResources().getString(R.string.shoppingmalls)+" - "+regione_nome);    		
	    	} else {
	    		txtView.setText(regione_nome+" - "+this.getResources().getString(R.string.openingsfor)+" "+current_date);
	    	}
	    	
	    	
	    	
	    	// The current time goes through the same pattern used for the stored save time, so
	    	// both are cut to whole seconds before they are subtracted.
	    	SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyyy HH:mm:ss z");
	    	String currentTimeString = formatter.format(new Date());
	    	Log.i("currentTimeString",currentTimeString);
	    	Date currentConvertedDate = null;
	    	try {
	    		currentConvertedDate = formatter.parse(currentTimeString);
	    	} catch (ParseException e) {
	    		e.printStackTrace();
	    	}
	    	Log.i("currentConvertedDate",currentConvertedDate.toString());
	    	
	    	String source="";

	    	// One cache file per region id, so switching regions never reads another region's
	    	// provinces.
	    	String FILENAME = "cache-provinces-rc-"+regioni_id+".ser";
	    	Log.i("filename",FILENAME);

	    	File path = getApplicationContext().getFilesDir();
	    	File file = new File(path, FILENAME);
	    	Log.i("file",file.toString());
	    	// The cache file holds the provinces JSON followed by the time it was saved
	    	// A missing file throws here and leaves provinces null, which forces a download.
	    	try (FileInputStream fis = new FileInputStream(file);
	    			ObjectInputStream in = new ObjectInputStream(fis)) {
	    		source=(String) in.readObject();
	    		Log.i("source str",source);
	    		provinces = new JSONArray(source);
	    		// The second object is the save-time string, written after the JSON by the success
	    		// handler; if it fails to parse, the age stays 0 and a download follows.
	    		String temp = (String) in.readObject();
	    		Date convertedDate1 = null;
	    		boolean catchErr=false;
	    		try {
	    			convertedDate1 = formatter.parse(temp);
	    		} catch (ParseException e) {
	    			catchErr=true;
	    			e.printStackTrace();
	    		}
	    		if(catchErr==false){
	    			Log.i("convertedDate1",convertedDate1.toString());
	    			// Age in seconds; saved at 10:00:00 and read at 11:30:00 gives 5400, which is
	    			// above 3600 and forces a download.
	    			long diffInterval= currentConvertedDate.getTime() - convertedDate1.getTime();
	    			lastUpdateDataTimeSecs = diffInterval/1000;
	    			Log.i("lastUpdateDataTimeSecs",Long.toString(lastUpdateDataTimeSecs));
	    		}
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    	} catch (ClassNotFoundException e) {
	    		e.printStackTrace();
	    	} catch (JSONException e) {
	    		e.printStackTrace();
	    	}
	    	
	    	// The adapter wraps this same list, which ListToProvincesUpdate refills in place
	    	// before calling notifyDataSetChanged.
	    	items = new ArrayList<ItemsRegioni>();


	        listView = (ListView) findViewById(R.id.ListView01);
	        listView.setTextFilterEnabled(true);
	        adapter = new RegionsAdapter(this,items);
	        listView.setAdapter(adapter);
	        
	        //for the first time or when the cache is older than an hour, download the data
	        if(lastUpdateDataTimeSecs==0 || lastUpdateDataTimeSecs > 3600 || provinces==null) {
	        	
	        	
	        	getAPIProvinces();
	        } else {
	        	Log.i("updates","skip getAPIProvinces");
	        	ListToProvincesUpdate();
	           
	        }
	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	            public void onItemClick(
	                      AdapterView<?> parent, 
	                      View view, 
	                      int position,
	                      long id) {

	           
	               // The tapped row's province id and name go to Shops together with the region
	               // and the date currently shown.
	               ItemsRegioni ir = items.get((int)id);
	               String s_provincia_id = ir.id;
	               String s_provincia_nome = ir.getText();
	               Log.i("regioni_id",regioni_id);
	               Log.i("provincia_id",s_provincia_id);
	               Log.i("provincia_nome",s_provincia_nome);
	               Intent i = new Intent(Provinces.this, Shops.class);
	               i.putExtra("current_date", current_date);
	               i.putExtra("provincia_id", s_provincia_id);
	               i.putExtra("provincia_nome", s_provincia_nome);
	               i.putExtra("regioni_id", regioni_id);
	               i.putExtra("regione_nome", regione_nome);
	               startActivityForResult(i, REQUEST_CODE);
	            }

	        });
	  }
	  

	  
	  public void ListToProvincesUpdate(){
  		String func_call="ListToProvincesUpdate";
  		Log.i("func_call",func_call);
  		Log.i("provinces",provinces.toString());
  		// Clearing first keeps a rebuild after a download from adding rows twice.
  		items.clear();
  		for(int i=0;i<provinces.length(); i++) {
  			try {
  				
  				JSONObject myObj = provinces.getJSONObject(i);
  				Log.i("item["+Integer.toString(i)+"]", myObj.toString());
  				
  				String cnt="";
  				try {
  					// A province with no entry for current_date throws here and leaves cnt as the
  					// empty literal.
  					cnt = myObj.getJSONObject("Provincia_aperture").getString(current_date);
  				} catch (JSONException e) {
  					e.printStackTrace();
  				}
  				// This compares references, so the untouched empty literal from a failed lookup is
  				// skipped and that province gets no row.
  				if(cnt != "") {
  					ItemsRegioni item = new ItemsRegioni();

  					item.setText(myObj.getString("Provincia_nome"));
  					item.setText1(this.getResources().getString(R.string.openings)+" "+cnt);
  					item.id=myObj.getString("ProvinciaID");
  					items.add(item);
  				}
  			} catch (JSONException e) {
  				e.printStackTrace();
  			}
  			
  		}
  		// Tells the ListView that the shared items list has changed.
  		adapter.notifyDataSetChanged();
  	}
	  
	  public void getAPIProvinces(){
	        String func_call="getAPIProvinces";
	    	
	    	Log.i(func_call,func_call);

			// The no-argument Handler binds to the calling thread's looper, which is the UI thread
			// when called from onCreate. That is where the dialog and the list are touched. For
			// DID_ERROR, obj carries the Exception; for DID_SUCCEED, it carries the response body as
			// a String.
			final Handler myHandler = new Handler() {
				  @Override
				  public void handleMessage(Message msg) {
				    switch (msg.what) {
				      case HttpConnection.DID_ERROR: {
				        Exception e = (Exception)msg.obj;
				        e.printStackTrace();
				        dialog.dismiss();
				        
				        // On failure the current list stays as it was, and a toast reports the
				        // failed update.
				        adapter.notifyDataSetChanged();
						DisplayToast(getResources().getString(R.string.updatefailed));
				        break;
				      }
				      case HttpConnection.DID_START: {
				    	  
				        	// DID_START shows a cancelable spinner until DID_ERROR or DID_SUCCEED
				        	// dismisses it.
				        	dialog.setCancelable(true);
				        	dialog.setMessage(Provinces.this.getResources().getString(R.string.downloadingdata));
				        	dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				    	    //This is what shows the dialog on the screen.
				    	    dialog.show();
				    	    break;
				      }
				      case HttpConnection.DID_SUCCEED: {

				    	  String response = (String)msg.obj;
				          dialog.dismiss();
				    	  Log.i("response",response);
				    	  
				          // Reset before parsing so that a bad reply leaves null, which skips the
				          // list rebuild and the cache write below.
				          provinces=null;
						  try {
							provinces = new JSONArray(response);
						} catch (JSONException e) {
							e.printStackTrace();
						}
				        if(provinces!=null) {
				          ListToProvincesUpdate();
				        	
							  SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyyy HH:mm:ss z");
							  String currentTimeString = formatter.format(new Date());
							  Log.i("currentTimeString",currentTimeString);
							  String FILENAME = "cache-provinces-rc-"+regioni_id+".ser";
							  Log.i("filename",FILENAME);

							    File path = getApplicationContext().getFilesDir();
							    File file = new File(path, FILENAME);
							    Log.i("file",file.toString());
							    // Writes the JSON first and then the time string, the order
							    // onCreate reads them back in; if the directory is not writable,
							    // nothing is saved and the next launch downloads again.
							    try {
							        if(path.canWrite()) {
								            FileOutputStream fos = new FileOutputStream(file);
								            ObjectOutputStream out = new ObjectOutputStream(fos);
								            out.writeObject(provinces.toString());        	
								            out.writeObject(currentTimeString);
								            out.close();
							        } else {
							            Log.e("cantwrite",file.toString());							        	
							        }
							    }
							    catch (IOException e) {
							        Log.e("error","Could not write file " + e.getMessage());
							    }
				        } else {
				        	
				            Log.i(func_call,"Failed to update provinces.");
				        }
				        Log.i(func_call,"Update completed.");

				    	  break;
				      }
				    }
				  }
			};
			Log.i("Get file", "http://www.shopprices.example/API/v1/?method=elencoregione&regione="+regioni_id+"&versioneOS=Android&versioneAPP=1.0");
			// The reply arrives through myHandler as DID_START, then either DID_SUCCEED or
			// DID_ERROR.
			new HttpConnection(myHandler).get("http://www.shopprices.example/API/v1/?method=elencoregione&regione="+regioni_id+"&versioneOS=Android&versioneAPP=1.0");      
	  }
   
}
