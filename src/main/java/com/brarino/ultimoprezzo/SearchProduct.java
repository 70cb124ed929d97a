/*
 * The class is a screen and also holds static helpers that other screens call. prepareMenu builds
 * an options menu from GlobalState.openingsdatesobj, menuItemSelected turns the chosen id back
 * into an Intent, and search builds a mobile-site query for ShopDetails. The screen reads a brand
 * or product name, opens SearchSettings, and launches the scanner either directly or through
 * ScanHelp. A direct scan reports back only through GlobalState.scan. onResume checks that value
 * and opens ScanResult, which clears it.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;

/**
 * Searches the mobile site for a brand or product, shown in ShopDetails; also starts a scan, with
 * ScanHelp first when scan_settings is "YES", and opens SearchSettings.
 */
public class SearchProduct extends Activity {

	private static final int REQUEST_CODE = 16;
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
		GlobalState gs = (GlobalState) getApplication();
		// A scan started from here without the help screen comes back through GlobalState.
		if (gs.scan == "yes") {
			Log.i("result", "barcode: " + gs.barcode + " symbology: " + gs.symbology + " scan: " + gs.scan);
			// ScanResult clears gs.scan in its onCreate, so returning here afterwards does not
			// open it a second time.
			startActivityForResult(new Intent(this, ScanResult.class), 333);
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
		prepareMenu(this, menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return menuItemSelected(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * The menu of the other screens: home 1, refresh 2, malls 3, the dates "0" to length-2 as ids
	 * 4 upward, search at length+4 and the website at length+5.
	 */
	static void prepareMenu(Activity activity, Menu menu) {
		GlobalState gs = (GlobalState) activity.getApplication();
		// onPrepareOptionsMenu runs every time the menu opens; without the clear, the entries
		// would be added again on each opening.
		menu.clear();
		menu.add(1, 1, 1, activity.getResources().getString(R.string.menu_home));
		menu.add(1, 2, 2, activity.getResources().getString(R.string.menu_refreshdata));
		menu.add(1, 3, 3, activity.getResources().getString(R.string.menu_shoppingmalls));
		int length_obj = gs.openingsdatesobj.length();
		// The loop stops one short because the object also holds the "99" no-date key. With keys
		// "0", "1", "2" and "99", the length is 4 and dates "0" to "2" get ids 4 to 6.
		for (int i = 0; i < length_obj - 1; i++) {
			String day = "";
			try {
				// A missing index leaves day as "", and the entry is still added with just the
				// label.
				day = gs.openingsdatesobj.getString(Integer.toString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			menu.add(1, i + 4, i + 4, activity.getResources().getString(R.string.menu_openingsfordate) + " " + day);
		}
		// With a length of 4, search gets id 8 and the website gets id 9. With only the "99" key,
		// the length is 1 and they get 5 and 6.
		menu.add(1, length_obj + 4, length_obj + 4, activity.getResources().getString(R.string.menu_searchproduct));
		menu.add(1, length_obj + 5, length_obj + 5, activity.getResources().getString(R.string.menu_browseourmobilewebsite));
	}

	/** Starts what the item of prepareMenu names; false for an item it does not know. */
	static boolean menuItemSelected(Activity activity, MenuItem item) {
		GlobalState gs = (GlobalState) activity.getApplication();
		// The length is read again here, so the ids match prepareMenu only while openingsdatesobj
		// is unchanged between building the menu and the click.
		int length_obj = gs.openingsdatesobj.length();
		int id = item.getItemId();
		Log.i("menu item #", Integer.toString(id));
		Intent intent;
		// Home and refresh both open the launcher. refresh adds datarefresh "1", which makes its
		// onCreate download the data again.
		if (id == 1 || id == 2) {
			intent = new Intent(activity, Ultimoprezzo.class);
			if (id == 2) {
				intent.putExtra("datarefresh", "1");
			}
		} else if (id >= 3 && id < length_obj + 3) {
			intent = new Intent(activity, Shopping.class);
			intent.putExtra("selected_option", id == 3 ? "0" : Integer.toString(id));
			intent.putExtra("date_option", id == 3 ? "99" : Integer.toString(id - 4));
		} else if (id == length_obj + 4) {
			intent = new Intent(activity, SearchProduct.class);
		} else if (id == length_obj + 5) {
			// The website opens in a separate task. It is launched here and returns true at once,
			// instead of going through the startActivityForResult below.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getResources().getString(R.string.urlmobile)));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
			return true;
		} else {
			return false;
		}
		activity.startActivityForResult(intent, REQUEST_CODE);
		return true;
	}

	/** Opens ShopDetails on the mobile site's search for the text. */
	static void search(Activity activity, String text) {
		// lang carries the display name of the device's current locale.
		String locale = activity.getApplicationContext().getResources().getConfiguration().locale.getDisplayName();
		String url;
		try {
			// The text is form-encoded in UTF-8, so "caffè latte" is sent as "caff%C3%A8+latte".
			url = activity.getResources().getString(R.string.urlmobile) + "?q=" + URLEncoder.encode(text, "UTF-8") + "&lang=" + locale;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		Intent intent = new Intent(activity, ShopDetails.class);
		intent.putExtra("url", url);
		// This is a search, not a shop, so shop_name carries the search text and the other shop
		// extras are empty.
		intent.putExtra("shop_id", "");
		intent.putExtra("shop_name", text);
		intent.putExtra("shop_city", "");
		intent.putExtra("shop_pc", "");
		intent.putExtra("shop_rc", "");
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchproduct);
		setTitle(getResources().getString(R.string.app_name) + " - " + getResources().getString(R.string.searchproduct));
		if (savedInstanceState == null) {
			Log.i("OnCreate", "Welcome to SearchProduct!");
		} else {
			Log.i("OnCreate", "Welcome back SearchProduct!");
		}

		// Look up the AdView as a resource and load a request.
		adView = (AdView) findViewById(R.id.adView1);
		adView.loadAd(new AdRequest());

		TextView txtTitle = (TextView) findViewById(R.id.textView1);
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		txtTitle.setTypeface(tf);
		txtTitle.setText(getResources().getString(R.string.searchproduct));
		((TextView) findViewById(R.id.textView2)).setTypeface(tf);

		final EditText product = (EditText) findViewById(R.id.editText1);
		Button searchButton = (Button) findViewById(R.id.button1);
		searchButton.setTypeface(tf);
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The text is trimmed so that input made only of spaces counts as empty and gets
				// the toast.
				String text = product.getText().toString().trim();
				if (text.equals("")) {
					Toast.makeText(getBaseContext(), getResources().getString(R.string.fillinbrandproductname), Toast.LENGTH_SHORT).show();
				} else {
					search(SearchProduct.this, text);
				}
			}
		});

		Button scanButton = (Button) findViewById(R.id.TextView02);
		scanButton.setTypeface(tf);
		scanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GlobalState gs = (GlobalState) getApplication();
				// Ultimoprezzo sets scan_settings to "YES" when it is null, so this comparison
				// relies on the launcher having run first.
				if (gs.scan_settings.equals("YES")) {
					// The ScanHelp route leaves the scan fields in GlobalState untouched here.
					startActivityForResult(new Intent(SearchProduct.this, ScanHelp.class), REQUEST_CODE);
				} else {
					// Reset before the launch, so onResume sees only this scan's result.
					gs.barcode = "";
					gs.symbology = "";
					gs.scan = "";
					// This is a plain startActivity. The scanner finishes without a result, and
					// onResume finds the code through gs.scan.
					startActivity(new Intent(SearchProduct.this, ScanditSDKBarcodeActivity.class));
				}
			}
		});

		Button settingsButton = (Button) findViewById(R.id.TextView03);
		settingsButton.setTypeface(tf);
		settingsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(SearchProduct.this, SearchSettings.class), REQUEST_CODE);
			}
		});
	}
}
