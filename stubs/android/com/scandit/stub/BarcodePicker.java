/*
 * Stand-in for the barcode-scanner SDK (a camera device with a vendor decoder, not rebuilt here).
 * It is a plain View that an activity shows; while it is scanning, a decoded code reaches the
 * listener through decoded(), the call that the camera's decoder would make. Here a run or a test
 * makes that call with its own code. It makes and checks no licence key.
 */
package com.scandit.stub;

import android.content.Context;
import android.view.View;

public class BarcodePicker extends View {

	public interface OnScanListener {
		void didScanBarcode(String code, String symbology);
	}

	private OnScanListener listener;
	private boolean scanning;

	public BarcodePicker(Context context) {
		super(context);
	}

	public void setOnScanListener(OnScanListener listener) {
		this.listener = listener;
	}

	public void startScanning() {
		scanning = true;
	}

	public void stopScanning() {
		scanning = false;
	}

	/** Hands a decoded code to the listener, as the decoder does, while the picker is scanning. */
	public void decoded(String code, String symbology) {
		if (scanning && listener != null) {
			listener.didScanBarcode(code, symbology);
		}
	}
}
