/*
 * Stand-in for the legacy AdMob SDK's AdView (an ad service, not rebuilt here). Layouts inflate
 * it by this class name; it shows no ad and sends nothing, it only keeps whether a request was
 * loaded and whether it was destroyed.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private AdRequest request;
	private boolean destroyed;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		this.request = request;
	}

	public void destroy() {
		destroyed = true;
	}

	public boolean isLoaded() {
		return request != null && !destroyed;
	}

	public boolean isDestroyed() {
		return destroyed;
	}
}
