/*
 * The picker is created once in onCreate and registered as the listener before it becomes the
 * whole content view. onResume and onPause start and stop it, so scanning runs only while the
 * screen is in the foreground.
 */
package com.brarino.ultimoprezzo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.scandit.stub.BarcodePicker;

/**
 * Shows the barcode scanner, scanning while the screen is in front. A decoded code goes to
 * GlobalState (barcode, symbology and scan "yes") and the screen finishes; the screen that started
 * it picks the result up in onResume. Back leaves scan as it was.
 */
public class ScanditSDKBarcodeActivity extends Activity implements BarcodePicker.OnScanListener {

	private BarcodePicker picker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getResources().getString(R.string.app_name) + " - " + getResources().getString(R.string.scancode));
		picker = new BarcodePicker(this);
		picker.setOnScanListener(this);
		setContentView(picker);
	}

	@Override
	protected void onResume() {
		super.onResume();
		picker.startScanning();
	}

	@Override
	protected void onPause() {
		// The picker is stopped before super.onPause, the reverse of the order used in onResume.
		picker.stopScanning();
		super.onPause();
	}

	public void didScanBarcode(String code, String symbology) {
		Log.i("scan", "barcode: " + code + " symbology: " + symbology);
		GlobalState gs = (GlobalState) getApplication();
		gs.barcode = code;
		gs.symbology = symbology;
		// The literal: ScanHelp and SearchProduct compare it with ==.
		gs.scan = "yes";
		// finish returns to the screen that launched the scanner. No Intent result is set; the
		// values in GlobalState carry the code.
		finish();
	}
}
