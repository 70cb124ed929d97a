/*
 * Shows one shop's page. onCreate reads the shop fields and an optional URL from the launching
 * intent's extras and titles the screen with the shop name and city. It then loads a WebView with
 * either the given URL or, when none is given, a directory page built from the shop id and the
 * device locale's display name. A banner ad is loaded on creation and destroyed in onDestroy. The
 * options menu is rebuilt from GlobalState's opening dates each time it opens, and
 * onOptionsItemSelected decodes its ids to start Home, a data refresh, Shopping, product search or
 * the mobile website.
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
import android.webkit.WebView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import org.json.JSONException;

public class ShopDetails extends Activity { 
	
	/**
	 * Page to load; an empty value makes onCreate build the directory address from shop_id
	 * instead.
	 */
	String urlweb;
	String shop_id;
	String shop_name;
	String shop_city;
	/**
	 * shop_pc and shop_rc are read from the extras and logged, and this class uses them for
	 * nothing else.
	 */
	String shop_pc;
	String shop_rc;
	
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
		// Releases the banner ad before the superclass tears the activity down; it depends on
		// onCreate having assigned adView.
		adView.destroy();
		super.onDestroy();
		Log.i("onDestroy", "onDestroy");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	  return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Starts from an empty menu on every opening so that the date items always match the present
	 * length of openingsdatesobj.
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
		// Runs length-1 times; with a length of 4 the dates take ids 4, 5 and 6 for keys "0" to
		// "2", id 7 is skipped, search is 8 and the website is 9.
		for (int i = 0; i < length_obj - 1; i++) {
			String day = "";
            try {
				// If the key is absent the exception is printed and day stays empty, leaving only
				// the label on that item.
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
	 * Must use the same offsets as onPrepareOptionsMenu: 1 to 3 are fixed, date items start at
	 * menuindex 4, and search and website come after the last date.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnvalue;
		GlobalState gs = ((GlobalState) this.getApplication());
		int menuindex = 3 + 1;
		int length_obj = gs.openingsdatesobj.length();
		Log.i("menu item #", Integer.toBinaryString(item.getItemId()));
		switch (item.getItemId()) {
		case 1:
			Intent myIntent1 = new Intent(ShopDetails.this, Ultimoprezzo.class);
			ShopDetails.this.startActivityForResult(myIntent1, 3423);
			returnvalue = true;
		break;
		case 2:
			Log.i("Action", "Refresh Data");
			Intent myIntent11 = new Intent(ShopDetails.this, Ultimoprezzo.class);
			myIntent11.putExtra("datarefresh", "1");
			ShopDetails.this.startActivityForResult(myIntent11, 123);
			returnvalue = true;
		break;
		case 3:
			String date_option1 = "99";
			Intent myIntent3 = new Intent(ShopDetails.this, Shopping.class);
			myIntent3.putExtra("selected_option", "0");
			myIntent3.putExtra("date_option", date_option1);
			ShopDetails.this.startActivityForResult(myIntent3, 13);
			returnvalue = true;
		break;
		default:
			// With a length of 4 this range is ids 4 to 6; id 6 yields date_option "2", the key of
			// the third date.
			if (item.getItemId() < (length_obj+menuindex)-1 && item.getItemId() >= menuindex) {
				String date_option = Long.toString(item.getItemId()-menuindex);
				Log.i("date ###", "Go! - " + date_option);
				Intent myIntent = new Intent(ShopDetails.this, Shopping.class);
				myIntent.putExtra("selected_option", Long.toString(item.getItemId()));
				myIntent.putExtra("date_option", date_option);
				ShopDetails.this.startActivityForResult(myIntent, 34234);
				returnvalue = true;
			}
			else if (item.getItemId() == length_obj+menuindex) {
				// Search is length_obj+4, two past the last date id, so it never falls inside the
				// date range above.
				Log.i("Action", "Search a product");
				Intent myIntent2 = new Intent(ShopDetails.this, SearchProduct.class);
				ShopDetails.this.startActivityForResult(myIntent2, 132);
				returnvalue = true;
			}
			else if (item.getItemId() == length_obj+menuindex+1) {
				// Hands the mobile site address from resources to any app that handles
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
        setContentView(R.layout.shopsdetails);
        if (savedInstanceState == null) {
			Log.i("OnCreate", "Welcome to Shops details!");
			
		} else {
			Log.i("OnCreate", "Welcome back Shops details!");
		}
        
		// Look up the AdView as a resource and load a request.
	    adView = (AdView)this.findViewById(R.id.adView1);
	    AdRequest request = new AdRequest();
	    adView.loadAd(request);
	    
	    // Empty defaults apply when the intent has no extras at all, so the logging and the empty
	    // check on urlweb below have a value.
	    urlweb="";
	    shop_id = "";
	    shop_name = "";
	    shop_pc = "";
	    shop_rc = "";
	    shop_city = "";
        Bundle extras = getIntent().getExtras(); 
        if(extras !=null)
        {
            // When extras exist, each field is overwritten; Bundle.getString returns null for a
            // key the intent does not carry, not the empty default.
            shop_id = extras.getString("shop_id");
            shop_name = extras.getString("shop_name");
            shop_pc = extras.getString("shop_pc");
            shop_rc = extras.getString("shop_rc");
            shop_city = extras.getString("shop_city");
            urlweb  = extras.getString("url");
        }
        else {
        	Log.i("extras", "null");
        }
        
        Log.i("url", urlweb);
        Log.i("shop_id", shop_id);
        Log.i("shop_name", shop_name);
        Log.i("shop_city", shop_city);
        Log.i("shop_rc", shop_rc);
        Log.i("shop_pc", shop_pc);
        setTitle(getResources().getString(R.string.app_name));
        
        TextView txtTitle = (TextView) findViewById(R.id.textView1);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        txtTitle.setTypeface(tf);
        // The heading joins name and city with " / ".
        txtTitle.setText(shop_name + " / " + shop_city);
        
        // getDisplayName gives a readable name such as "English (United States)" rather than a
        // language code, and it is appended unchanged as the lang parameter.
        String locale = getApplicationContext().getResources().getConfiguration().locale.getDisplayName();
        WebView engine = (WebView) findViewById(R.id.webView1);
        // An empty urlweb selects the directory page, so shop_id "42" gives an address ending in
        // id=42&lang= followed by the locale name; any other value is loaded as given.
        if (urlweb.equals(""))
        	engine.loadUrl("http://www.shopdirectory.example/mobile/?id=" + shop_id + "&lang=" + locale);
        else
        	engine.loadUrl(urlweb);
    }
}
