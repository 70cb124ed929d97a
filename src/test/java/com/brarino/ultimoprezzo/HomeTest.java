package com.brarino.ultimoprezzo;

import static com.brarino.ultimoprezzo.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.ads.AdView;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	static final String SITE = "http://www.shopprices.example/mobile/";

	@Test
	public void homeListsTheDatesAndEachRowLandsOnItsScreen() {
		Ultimoprezzo home = home();
		assertEquals(Arrays.asList("Shopping malls", "Openings for 2027-01-03", "Openings for 2027-01-06",
				"Search product", "Refresh data", "Browse our mobile website"), rows(home));
		assertEquals("{\"0\":\"2027-01-03\",\"1\":\"2027-01-06\",\"99\":\"9999-01-01\"}", gs().openingsdatesobj.toString());

		click(home, 1);
		Shopping shopping = next(home, Shopping.class);
		assertEquals("Openings for 2027-01-03", title(shopping));
		click(shopping, 0);
		// Piemonte has only a mall, no opening on that date.
		assertEquals(Arrays.asList("Lombardia | Openings: 3", "Lazio | Openings: 1"), rows(next(shopping, Regioni.class)));

		click(home, 0);
		assertEquals("Shopping malls", title(next(home, Shopping.class)));
		click(home, 3);
		started(home, SearchProduct.class);
		click(home, 5);
		assertEquals(SITE, browsed(home));
	}

	@Test
	public void refreshDownloadsAgainAndAPlainStartShowsWhatIsHeld() throws Exception {
		home();
		gs().openingsdatesobj = new JSONObject("{\"99\":\"9999-01-01\"}");
		Ultimoprezzo again = start(Ultimoprezzo.class, intent(Ultimoprezzo.class)).get();
		settle();
		assertEquals(4, rows(again).size());

		Shopping shopping = start(Shopping.class, intent(Shopping.class, "selected_option", "0", "date_option", "99")).get();
		shadowOf(shopping).clickMenuItem(2);
		Ultimoprezzo refreshed = next(shopping, Ultimoprezzo.class);
		waitForToast(R.string.updatecompleted);
		assertEquals(6, rows(refreshed).size());
	}

	@Test
	public void aFailedDownloadShowsUpdateFailed() throws Exception {
		withApiDown(() -> {
			Ultimoprezzo home = start(Ultimoprezzo.class, intent(Ultimoprezzo.class)).get();
			waitForToast(R.string.updatefailed);
			assertEquals(Arrays.asList("Shopping malls", "Search product", "Refresh data", "Browse our mobile website"), rows(home));
		});
	}

	@Test
	public void aRestartRestoresTheSelectionThatShopsSaved() {
		home();
		start(Shops.class, intent(Shops.class, "provincia_id", "10", "provincia_nome", "Milano", "regioni_id", "1",
				"regione_nome", "Lombardia", "current_date", "2027-01-03")).pause();
		// A new process: GlobalState starts empty.
		GlobalState gs = gs();
		gs.provincia_id = gs.provincia_nome = gs.regioni_id = gs.regione_nome = gs.current_date = null;
		gs.openingsdates = null;
		Ultimoprezzo home = home();

		click(home, 0);
		Shopping shopping = next(home, Shopping.class);
		assertEquals("Lombardia > Milano", rows(shopping).get(1));
		click(shopping, 1);
		Intent shops = started(shopping, Shops.class);
		assertEquals("10", shops.getStringExtra("provincia_id"));
		assertEquals("2027-01-03", shops.getStringExtra("current_date"));
	}

	@Test
	public void everyScreensMenuLandsWhereItsIdsSayAndItsAdIsDestroyed() {
		Ultimoprezzo home = home();
		shadowOf(home).clickMenuItem(R.id.menu_shoppingmalls);
		assertEquals("99", started(home, Shopping.class).getStringExtra("date_option"));
		shadowOf(home).clickMenuItem(R.id.menu_searchproduct);
		started(home, SearchProduct.class);
		shadowOf(home).clickMenuItem(R.id.menu_gomobile);
		assertEquals(SITE, browsed(home));

		gs().barcode = "1";
		Intent[] screens = {
				intent(Shopping.class, "selected_option", "0", "date_option", "99"),
				intent(Regioni.class, "selected_option", "4", "date_option", "0"),
				intent(Provinces.class, "regioni_id", "1", "current_date", "2027-01-03", "regione_nome", "Lombardia"),
				intent(Shops.class, "provincia_id", "10", "provincia_nome", "Milano", "regioni_id", "1",
						"regione_nome", "Lombardia", "current_date", "2027-01-03"),
				intent(ShopsGPS.class, "selected_option", "0", "date_option", "99"),
				intent(Distance.class, "selected_option", "0", "date_option", "99"),
				intent(ShopDetails.class, "url", "", "shop_id", "1", "shop_name", "", "shop_city", "", "shop_pc", "", "shop_rc", ""),
				intent(SearchProduct.class), intent(SearchSettings.class), intent(ScanHelp.class), intent(ScanResult.class)};
		for (Intent screen : screens) {
			ActivityController<? extends Activity> controller = start(screenClass(screen), screen);
			Activity activity = controller.get();
			RoboMenu menu = new RoboMenu(activity);
			activity.onPrepareOptionsMenu(menu);
			assertEquals(screen.getComponent().getClassName(), 7, menu.size());
			assertEquals("Openings for 2027-01-06", menu.findItem(5).getTitle().toString());

			shadowOf(activity).clickMenuItem(1);
			started(activity, Ultimoprezzo.class);
			shadowOf(activity).clickMenuItem(2);
			assertEquals("1", started(activity, Ultimoprezzo.class).getStringExtra("datarefresh"));
			shadowOf(activity).clickMenuItem(3);
			assertEquals("99", started(activity, Shopping.class).getStringExtra("date_option"));
			shadowOf(activity).clickMenuItem(5);
			assertEquals("1", started(activity, Shopping.class).getStringExtra("date_option"));
			shadowOf(activity).clickMenuItem(7);
			started(activity, SearchProduct.class);
			shadowOf(activity).clickMenuItem(8);
			assertEquals(SITE, browsed(activity));

			AdView ad = (AdView) activity.findViewById(R.id.adView1);
			assertTrue(ad.isLoaded());
			controller.pause().stop().destroy();
			assertTrue(ad.isDestroyed());
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> screenClass(Intent screen) {
		try {
			return (Class<? extends Activity>) Class.forName(screen.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
