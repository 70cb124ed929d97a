/*
 * The launcher puts defaults and the saved Shops selection into GlobalState before anything reads
 * them. It then lists one row for the malls, one row per opening date, then search, refresh and
 * the website. getAPIData chains two requests through download and downloaded. The dates arrive
 * first and are kept in downloadeddates, then the regions follow. Only the second answer commits
 * both to GlobalState and rebuilds the list in place. One ProgressDialog is reused by both
 * requests and dismissed whenever the screen pauses or is destroyed.
 */
package com.brarino.ultimoprezzo;

import android.app.Activity;
import android.app.ProgressDialog;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher. Sets GlobalState for every other screen, downloads the opening dates and the
 * regions when there are none yet or when started with datarefresh "1", and lists the shopping
 * malls, one row per opening date, product search, refresh and the mobile website.
 */
public class Ultimoprezzo extends Activity {

	private static final int REQUEST_CODE = 10;
	/**
	 * Request URLs are API + method + API_VERSION, for example method "elencodate" or
	 * "elencoregioni".
	 */
	private static final String API = "http://www.shopprices.example/API/v1/?method=";
	private static final String API_VERSION = "&versioneOS=Android&versioneAPP=1.0";
	/** The no-date key of openingsdatesobj and the date under which the malls are listed. */
	private static final String MALLS_KEY = "99";
	/**
	 * The far-off date keeps the no-date entry apart from the real dates it is stored with.
	 */
	private static final String MALLS_DATE = "9999-01-01";

	public ListView listView;
	public GenericAdapter adapter;
	public ArrayList<Items> items;
	private AdView adView;
	private ProgressDialog dialog;
	private JSONObject downloadeddates;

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
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The dialog is created in onCreate, so it exists here. It is dismissed so that a download
		// still running does not leave a spinner over the next screen.
		dialog.dismiss();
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
		dialog.dismiss();
		super.onDestroy();
		Log.i("onDestroy", "onDestroy");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// This screen uses its inflated menu resource, whose ids are resource ids, not the
		// numbered menu that SearchProduct.prepareMenu builds.
		getMenuInflater().inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i("menu item #", Integer.toString(item.getItemId()));
		switch (item.getItemId()) {
		case R.id.menu_shoppingmalls:
			// "0" with the "99" key opens Shopping for the malls, without a date.
			openShopping("0", MALLS_KEY);
			return true;
		case R.id.menu_searchproduct:
			openSearchProduct();
			return true;
		case R.id.menu_refreshdata:
			getAPIData();
			return true;
		case R.id.menu_gomobile:
			openMobileWebsite();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		setTitle(getResources().getString(R.string.app_name));
		if (savedInstanceState == null) {
			Log.i("OnCreate", "Welcome to Ultimoprezzo!");
		} else {
			Log.i("OnCreate", "Welcome back Ultimoprezzo!");
		}

		// Look up the AdView as a resource and load a request.
		adView = (AdView) findViewById(R.id.adView1);
		adView.loadAd(new AdRequest());

		TextView txtTitle = (TextView) findViewById(R.id.textView1);
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		txtTitle.setTypeface(tf);
		txtTitle.setText(getResources().getString(R.string.app_name));

		dialog = new ProgressDialog(this);

		GlobalState gs = (GlobalState) getApplication();
		// Each default applies only when the value is null, so a value chosen elsewhere survives
		// the launcher being created again.
		if (gs.scan_settings == null) {
			gs.scan_settings = "YES";
		}
		if (gs.distance_value == null) {
			gs.distance_value = "10";
		}
		// The selection that Shops saved with getPreferences, whose file is named after it.
		if (gs.provincia_id == null) {
			SharedPreferences settings = getSharedPreferences("Shops", MODE_PRIVATE);
			gs.current_date = settings.getString("current_date", "");
			gs.provincia_id = settings.getString("provincia_id", "");
			gs.provincia_nome = settings.getString("provincia_nome", "");
			gs.regioni_id = settings.getString("regioni_id", "");
			gs.regione_nome = settings.getString("regione_nome", "");
		}
		// Missing opening dates mean the data was never loaded in this process. The placeholders
		// below give LoadList and the menus something to read until the download lands.
		boolean nodata = gs.openingsdates == null;
		if (nodata) {
			// An empty object becomes {"99":"9999-01-01"}, whose length of 1 gives no date rows.
			gs.openingsdatesobj = datesByIndex(new JSONObject());
			gs.elencoregioni = new JSONArray();
		}

		listView = (ListView) findViewById(R.id.ListView01);
		listView.setTextFilterEnabled(true);
		items = new ArrayList<Items>();
		// The list is filled before the adapter is built, because LoadList reads openingsdatesobj,
		// which the lines above guarantee is set.
		LoadList();
		adapter = new GenericAdapter(this, items);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GlobalState gs = (GlobalState) getApplication();
				// Rows: malls, one per date, then search, refresh and website.
				int dates = gs.openingsdatesobj.length() - 1;
				if (position == 0) {
					openShopping("0", MALLS_KEY);
				} else if (position <= dates) {
					openShopping(Integer.toString(position), Integer.toString(position - 1));
				} else if (position == dates + 1) {
					openSearchProduct();
				} else if (position == dates + 2) {
					getAPIData();
				} else {
					openMobileWebsite();
				}
			}
		});

		// The data is downloaded when none exists yet, or when the refresh entry of the shared
		// menu relaunched this screen with datarefresh "1".
		if (nodata || "1".equals(getIntent().getStringExtra("datarefresh"))) {
			getAPIData();
		}
	}

	/** The dates by index "0".."n-1", followed by the no-date key "99". */
	private JSONObject datesByIndex(JSONObject dates) {
		JSONObject obj = new JSONObject();
		try {
			// Keys "0" to length-1 are copied in order. If one of them is missing, getString
			// throws, and the catch returns only what was copied so far, without the "99" key.
			for (int i = 0; i < dates.length(); i++) {
				obj.put(Integer.toString(i), dates.getString(Integer.toString(i)));
			}
			obj.put(MALLS_KEY, MALLS_DATE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public void LoadList() {
		GlobalState gs = (GlobalState) getApplication();
		items.add(item(getResources().getString(R.string.shoppingmalls), R.drawable.store));
		// The "99" entry is skipped by stopping at length-1. optString gives "" for a missing
		// index, so the row shows just the label.
		for (int i = 0; i < gs.openingsdatesobj.length() - 1; i++) {
			String day = gs.openingsdatesobj.optString(Integer.toString(i));
			items.add(item(getResources().getString(R.string.openingsfor) + " " + day, R.drawable.calendar));
		}
		items.add(item(getResources().getString(R.string.searchproduct), R.drawable.zoom));
		items.add(item(getResources().getString(R.string.refreshdata), R.drawable.refresh));
		items.add(item(getResources().getString(R.string.browseourmobilewebsite), R.drawable.browser));
	}

	private Items item(String text, int image) {
		Items sr = new Items();
		sr.setText(text);
		sr.setImage(image);
		return sr;
	}

	private void openShopping(String selected_option, String date_option) {
		Intent intent = new Intent(this, Shopping.class);
		intent.putExtra("selected_option", selected_option);
		intent.putExtra("date_option", date_option);
		startActivityForResult(intent, REQUEST_CODE);
	}

	private void openSearchProduct() {
		startActivityForResult(new Intent(this, SearchProduct.class), 132);
	}

	private void openMobileWebsite() {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.urlmobile)));
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	/** Downloads the opening dates, then the regions; GlobalState changes only when both arrive. */
	public void getAPIData() {
		Log.i("getAPIData", "getAPIData");
		download("elencodate", R.string.downloadingopeningsdates);
	}

	private void download(final String method, final int message) {
		// The Handler is created on the main thread, so the message handling and the list update
		// run there. method and message are captured for this request.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HttpConnection.DID_START:
					dialog.setCancelable(true);
					dialog.setMessage(getResources().getString(message));
					dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					dialog.show();
					break;
				case HttpConnection.DID_SUCCEED:
					dialog.dismiss();
					// The method name travels with the answer, so downloaded knows which step of
					// the chain has finished.
					downloaded(method, (String) msg.obj);
					break;
				case HttpConnection.DID_ERROR:
					((Exception) msg.obj).printStackTrace();
					dialog.dismiss();
					DisplayToast(getResources().getString(R.string.updatefailed));
					break;
				}
			}
		};
		Log.i("Get file", API + method + API_VERSION);
		new HttpConnection(handler).get(API + method + API_VERSION);
	}

	private void downloaded(String method, String response) {
		Log.i("response", response);
		try {
			if (method.equals("elencodate")) {
				downloadeddates = new JSONObject(response);
				// The dates are held aside and the regions request starts. A failure at this step
				// leaves GlobalState untouched.
				download("elencoregioni", R.string.downloadingdata);
				return;
			}
			JSONArray regions = new JSONArray(response);
			GlobalState gs = (GlobalState) getApplication();
			// Both answers have parsed, so the dates, their indexed form and the regions are
			// replaced together.
			gs.openingsdates = downloadeddates;
			gs.openingsdatesobj = datesByIndex(downloadeddates);
			gs.elencoregioni = regions;
			// The same items list that the adapter was given is refilled, so notifyDataSetChanged
			// shows the new date rows.
			items.clear();
			LoadList();
			adapter.notifyDataSetChanged();
			DisplayToast(getResources().getString(R.string.updatecompleted));
		} catch (JSONException e) {
			// A reply that fails to parse at either step leaves GlobalState as it was and only
			// shows the failure toast.
			e.printStackTrace();
			DisplayToast(getResources().getString(R.string.updatefailed));
		}
	}
}
