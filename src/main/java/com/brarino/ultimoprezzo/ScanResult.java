/*
 * On create, the screen reads the code that the scanner left in GlobalState, clears scan and sends
 * one request to the codice method. The handler runs on the main thread. It shows a spinner on
 * DID_START and, on DID_SUCCEED, reads "descrizione" from the JSON reply. An empty description
 * marks the code as unknown; any other value fills the found views and reveals the search button,
 * which hands the description to SearchProduct.search. A failed request, or a reply without
 * "descrizione", ends in a short toast and leaves the views as the layout set them. The options
 * menu is the shared one from SearchProduct.
 */
package com.brarino.ultimoprezzo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the scanned code of GlobalState with the API: a known code shows what it relates to and
 * offers a search for it, an unknown one is shown as not found.
 */
public class ScanResult extends Activity {

	private AdView adView;
	private ProgressDialog dialog;
	private String barcode;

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
		// The dialog is created in onCreate, so it exists here; dismissing it keeps the spinner of
		// a check that is still running from staying up while the screen is away.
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
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time it is shown, so its date entries follow the current
		// GlobalState.openingsdatesobj.
		SearchProduct.prepareMenu(this, menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The || short-circuits: super runs only when the shared handler does not know the item.
		return SearchProduct.menuItemSelected(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanresult);
		setTitle(getResources().getString(R.string.app_name) + " - " + getResources().getString(R.string.scanresult));
		if (savedInstanceState == null) {
			Log.i("OnCreate", "Welcome to ScanResult!");
		} else {
			Log.i("OnCreate", "Welcome back ScanResult!");
		}

		// Look up the AdView as a resource and load a request.
		adView = (AdView) findViewById(R.id.adView1);
		adView.loadAd(new AdRequest());

		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		TextView txtTitle = (TextView) findViewById(R.id.textView1);
		txtTitle.setTypeface(tf);
		txtTitle.setText(getResources().getString(R.string.scanresult));
		((TextView) findViewById(R.id.textView2)).setTypeface(tf);
		((TextView) findViewById(R.id.textView3)).setTypeface(tf);
		// The button stays hidden unless showResult gets a non-empty description.
		findViewById(R.id.button1).setVisibility(View.GONE);

		GlobalState gs = (GlobalState) getApplication();
		// The code is copied into a field because both the request URL and showResult need it, and
		// a later scan can overwrite the value in GlobalState.
		barcode = gs.barcode;
		Log.i("result", "barcode: " + gs.barcode + " symbology: " + gs.symbology);
		// Cleared, so that the screen below does not open this one again when it resumes.
		gs.scan = "";

		dialog = new ProgressDialog(this);
		// The Handler is created on the main thread, so the messages that HttpConnection sends
		// from its own thread are handled here, where views may be touched.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HttpConnection.DID_START: // check started
					// Back can cancel the spinner, but the request keeps running and its answer is
					// still handled.
					dialog.setCancelable(true);
					dialog.setMessage(getResources().getString(R.string.checkingscanedcode));
					dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					dialog.show();
					break;
				case HttpConnection.DID_SUCCEED: // check answered
					dialog.dismiss();
					try {
						// For a reply of {"descrizione":"Latte"} the code shows as found. For
						// {"descrizione":""} it shows as not found. A body that is not JSON, or
						// one without the key, throws JSONException and leads to checkFailed.
						showResult(new JSONObject((String) msg.obj).getString("descrizione"));
					} catch (JSONException e) {
						e.printStackTrace();
						checkFailed();
					}
					break;
				case HttpConnection.DID_ERROR: // check failed
					((Exception) msg.obj).printStackTrace();
					dialog.dismiss();
					checkFailed();
					break;
				}
			}
		};
		try {
			// The code is URL-encoded so that characters such as spaces or & stay inside the
			// parameter; "A B" becomes "A+B". UTF-8 is always supported, so the checked exception
			// is only rethrown unchecked.
			new HttpConnection(handler).get("http://www.shopprices.example/API/v1/?method=codice&code="
					+ URLEncoder.encode(barcode, "UTF-8") + "&versioneOS=Android&versioneAPP=1.0");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private void checkFailed() {
		Toast.makeText(getBaseContext(), getResources().getString(R.string.codecheckfailed), Toast.LENGTH_SHORT).show();
	}

	private void showResult(final String description) {
		ImageView icon = (ImageView) findViewById(R.id.ImageView01);
		TextView found = (TextView) findViewById(R.id.textView2);
		TextView relates = (TextView) findViewById(R.id.textView3);
		// A code without a description gets the not-found icon. The relates line is left as it was
		// and the search button stays hidden.
		if (description.equals("")) {
			icon.setImageResource(R.drawable.notfoundico);
			found.setText(getResources().getString(R.string.codenotfound) + " " + barcode);
			return;
		}
		icon.setImageResource(R.drawable.foundico);
		found.setText(getResources().getString(R.string.codefound) + " " + barcode);
		relates.setText(getResources().getString(R.string.coderelatesto) + " " + description);
		Button search = (Button) findViewById(R.id.button1);
		search.setVisibility(View.VISIBLE);
		// The final description is captured by the listener, so the search always uses the text
		// that was shown.
		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SearchProduct.search(ScanResult.this, description);
			}
		});
	}
}
