package com.brarino.ultimoprezzo;

import static com.brarino.ultimoprezzo.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Test
	public void searchFromTheLauncherOpensTheSiteSearchInShopDetails() {
		Ultimoprezzo home = home();
		click(home, 3);
		SearchProduct search = next(home, SearchProduct.class);
		search.findViewById(R.id.button1).performClick();
		waitForToast(R.string.fillinbrandproductname);
		assertNull(shadowOf(search).getNextStartedActivity());

		((EditText) search.findViewById(R.id.editText1)).setText("olio extra");
		search.findViewById(R.id.button1).performClick();
		Intent details = started(search, ShopDetails.class);
		String url = details.getStringExtra("url");
		assertTrue(url, url.startsWith("http://www.shopprices.example/mobile/?q=olio+extra&lang="));
		ShopDetails page = start(ShopDetails.class, details).get();
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
		assertEquals("olio extra / ", title(page));
	}

	@Test
	public void theSettingsCheckboxChoosesHelpOrTheScannerAtOnce() {
		home();
		SearchProduct search = start(SearchProduct.class, intent(SearchProduct.class)).get();
		search.findViewById(R.id.TextView02).performClick();
		started(search, ScanHelp.class);

		search.findViewById(R.id.TextView03).performClick();
		SearchSettings settings = next(search, SearchSettings.class);
		CheckBox box = (CheckBox) settings.findViewById(R.id.checkBox1);
		assertTrue(box.isChecked());
		box.performClick();
		assertEquals("NO", gs().scan_settings);
		search.findViewById(R.id.TextView02).performClick();
		started(search, ScanditSDKBarcodeActivity.class);
		box.performClick();
		assertEquals("YES", gs().scan_settings);
	}

	@Test
	public void shopDetailsWithoutAUrlLoadsTheShopsDirectoryPage() {
		home();
		ShopDetails page = start(ShopDetails.class, intent(ShopDetails.class, "url", "", "shop_id", "102",
				"shop_name", "Bottega Verdi", "shop_city", "Milano", "shop_pc", "MI", "shop_rc", "1")).get();
		String loaded = shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertTrue(loaded, loaded.startsWith("http://www.shopdirectory.example/mobile/?id=102&lang="));
		assertEquals("Bottega Verdi / Milano", title(page));
	}
}
