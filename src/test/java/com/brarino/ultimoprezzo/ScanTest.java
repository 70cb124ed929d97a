package com.brarino.ultimoprezzo;

import static com.brarino.ultimoprezzo.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.scandit.stub.BarcodePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static int icon(Activity screen) {
		return shadowOf(((ImageView) screen.findViewById(R.id.ImageView01)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aCodeScannedFromTheHelpIsFoundAndSearched() {
		home();
		ActivityController<ScanHelp> help = start(ScanHelp.class, intent(ScanHelp.class));
		help.get().findViewById(R.id.button1).performClick();
		ScanditSDKBarcodeActivity scanner = next(help.get(), ScanditSDKBarcodeActivity.class);
		scanner.onBackPressed();
		assertTrue(scanner.isFinishing());
		help.pause().resume();
		assertNull(shadowOf(help.get()).getNextStartedActivity());

		help.get().findViewById(R.id.button1).performClick();
		scanner = next(help.get(), ScanditSDKBarcodeActivity.class);
		BarcodePicker picker = (BarcodePicker) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		picker.decoded("8009876543210", "EAN13");
		assertTrue(scanner.isFinishing());
		help.pause().resume();
		ScanResult result = next(help.get(), ScanResult.class);
		waitFor(() -> text(result, R.id.textView3).length() > 0);
		assertEquals("Code found: 8009876543210", text(result, R.id.textView2));
		assertEquals("The code relates to: Caffè macinato 250 g", text(result, R.id.textView3));
		assertEquals(R.drawable.foundico, icon(result));

		result.findViewById(R.id.button1).performClick();
		String url = started(result, ShopDetails.class).getStringExtra("url");
		assertTrue(url, url.startsWith("http://www.shopprices.example/mobile/?q=Caff%C3%A8+macinato+250+g&lang="));
		help.pause().resume();
		assertNull(shadowOf(help.get()).getNextStartedActivity());
	}

	@Test
	public void anUnknownCodeIsNotFoundAndAFailedCheckSaysSo() throws Exception {
		home();
		gs().barcode = "123";
		ScanResult result = start(ScanResult.class, intent(ScanResult.class)).get();
		waitFor(() -> text(result, R.id.textView2).length() > 0);
		assertEquals("Code not found: 123", text(result, R.id.textView2));
		assertEquals(R.drawable.notfoundico, icon(result));
		assertEquals(View.GONE, result.findViewById(R.id.button1).getVisibility());

		withApiDown(() -> {
			start(ScanResult.class, intent(ScanResult.class));
			waitForToast(R.string.codecheckfailed);
		});
	}
}
