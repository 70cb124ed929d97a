/*
 * Shows a help screen before barcode scanning, lets the user toggle a scan setting, starts the
 * scanner activity and reacts to its outcome through fields shared in GlobalState. onCreate and
 * the Go button both clear gs.scan, gs.barcode and gs.symbology. onResume opens ScanResult only
 * when gs.scan reads "yes", so a flag left from an earlier scan does not reopen the result screen.
 * The checkbox mirrors gs.scan_settings and writes it back as "YES" or "NO". The options menu is
 * rebuilt on each opening from openingsdatesobj, with the same id arithmetic as the region list.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import org.json.JSONException;

public class ScanHelp extends Activity {

	/**
	 * Request code for the home and per-date launches; onActivityResult below logs the shared
	 * fields without checking it.
	 */
	private static final int REQUEST_CODE = 22;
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
	    
	    GlobalState gs = ((GlobalState) getApplication());
		// Runs on every resume, including the first one after onCreate, when the flag has just
		// been cleared; returning from the scanner with the flag set to "yes" opens ScanResult.
		if(gs.scan=="yes") {
			Log.i("result", "barcode: " + gs.barcode + " symbology: " + gs.symbology + " scan: " + gs.scan);
			// call scan result
	    	Intent intent = new Intent(ScanHelp.this, ScanResult.class);
	    	intent.putExtra("nothing", "reallynothing");
	    	startActivityForResult(intent, 333);			
		}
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
	    // adView is assigned in onCreate, so this relies on onCreate having run.
	    adView.destroy();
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
		// Cleared first because this runs on every menu opening and would otherwise add the items
		// again.
		menu.clear();
		menu.add(1, 1, 1, getResources().getString(R.string.menu_home));		
		menu.add(1, 2, 2, getResources().getString(R.string.menu_refreshdata));
		menu.add(1, 3, 3, getResources().getString(R.string.menu_shoppingmalls));
		int count = gs.openingsdatesobj.length();
		Log.i("openingsdatesobj length", Integer.toString(count));
		// Uses the same layout as the region list: date ids start at 4, and with count dates,
		// search takes count+4 and the website takes count+5.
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
				intent1.putExtra("datarefresh", "1");
	    		startActivityForResult(intent1, 123);	    			        	
	        	return true;
	        case 3:		
				String dateOpt = "99";												
				Intent intent2 = new Intent(this, Shopping.class);
				intent2.putExtra("selected_option", "0");
				intent2.putExtra("date_option", dateOpt);					
				startActivityForResult(intent2, 13);			            
	            return true;	           
	        default:
	        	// Decodes ids 4 to count+2 back to the date key; for example, id 5 gives
	        	// date_option "1" and selected_option "5".
	        	if((item.getItemId() < count+4-1) && (item.getItemId() >= 4)) {
	    			String dateOpt1 = Long.toString(item.getItemId()-4);	    			
	    			Log.i("date ###", "Go! - " + dateOpt1);

	    			Intent intent3 = new Intent(this, Shopping.class);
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
	        					// FLAG_ACTIVITY_NEW_TASK opens the website view in its own task.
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
		
		setContentView(R.layout.scanhelp);
		setTitle(getResources().getString(R.string.app_name) + " - " + getResources().getString(R.string.scanhelp));						
		
		if (savedInstanceState == null) {
		    Log.i("OnCreate", "Welcome to Scan Help!");		    
		} else
		    Log.i("OnCreate", "Welcome back  - Scan Help!");		    
		
		
	    // Lookup the AdView as a resource and load a request.
	    adView = (AdView) this.findViewById(R.id.adView1);
	    adView.loadAd(new AdRequest());
		
		final GlobalState gs = ((GlobalState) getApplication());
	    // Clearing here keeps a result from an earlier visit from triggering ScanResult in the
	    // onResume that follows onCreate.
	    gs.scan = "";
	    gs.barcode = "";
	    gs.symbology = "";
	    
	    TextView txtTitle = (TextView) findViewById(R.id.textView1);	    
	    Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
	    txtTitle.setTypeface(tf);
	    
	    txtTitle.setText(getResources().getString(R.string.scanhelp));
	    
 	    TextView txtTitle1 = (TextView) findViewById(R.id.textView2);	    
 	    txtTitle1.setTypeface(tf);
 	    
 	    final CheckBox cb = (CheckBox) findViewById(R.id.checkBox1);
	    cb.setTypeface(tf);
	    
	    // Only the exact string "YES" checks the box; any other value, including "NO", leaves it
	    // unchecked.
	    if(gs.scan_settings.equals("YES"))
	    	cb.setChecked(true);
	    else
	    	cb.setChecked(false);
	    
	    cb.setOnClickListener(new View.OnClickListener() {
	       public void onClick(View v) {
	         // The click arrives after the check state has flipped, so isChecked gives the new
	         // state, which is written back to the shared setting.
	         if(((CheckBox) v).isChecked()) {
	             gs.scan_settings="YES";
	         } else {
	             gs.scan_settings="NO";
	         }
	       }
	     });
	    
	    final Button goButton = (Button) findViewById(R.id.button1);
	    goButton.setTypeface(tf);
						
	    // Register the onClick listener that starts the scanner
	    goButton.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
		    	Log.i("onClick", "Start scan");
				
			    // Cleared before each launch, so a "yes" left from an earlier scan cannot reopen
			    // ScanResult when this screen resumes.
			    GlobalState gs = ((GlobalState) getApplication());
			    gs.barcode = "";
			    gs.symbology = "";
			    gs.scan = "";
				
				Intent intent = new Intent(ScanHelp.this, ScanditSDKBarcodeActivity.class);
				// Started with startActivity rather than for a result, so the outcome is picked up
				// in onResume and not in onActivityResult.
				startActivity(intent);
	        }
	    });
	    	    
	}	
	
	/**
	 * Reached when a screen launched for a result returns, such as ScanResult; it only logs the
	 * shared scan fields.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("func_call", "onActivityResult");
		final GlobalState gs = ((GlobalState) getApplication());
		Log.i("result", "barcode: " + gs.barcode + " symbology: " + gs.symbology  + " scan: " + gs.scan);		
	} 
	
}
