/*
 * Robolectric tests drive the screens through the statically imported TestSupport helpers. They
 * assert on row texts, titles, toasts, cache files under getFilesDir, the "Shops" preferences and
 * started intents. Most tests open the launcher first, so that GlobalState is filled before a
 * deeper screen is started directly. The location tests set or simulate the network provider's
 * location through the LocationManager shadow.
 */
package com.brarino.ultimoprezzo;

import static com.brarino.ultimoprezzo.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
	/**
	 * Shop rows read as name, then city, then the province code in brackets.
	 */
	static final String MALL = "Centro Commerciale Nord | Milano (MI)";

	/**
	 * The path runs from launcher row 0 to Shopping row 0, then the first region, then the first
	 * province, ending on its shop list.
	 */
	@Test
	public void mallsRunFromTheLauncherThroughRegionsAndProvincesToShops() {
		Ultimoprezzo home = home();
		click(home, 0);
		Shopping shopping = next(home, Shopping.class);
		assertEquals(Arrays.asList("Select region and province", "Shopping malls nearby", "Search distance"), rows(shopping));
		click(shopping, 0);
		Regioni regioni = next(shopping, Regioni.class);
		assertEquals(Arrays.asList("Lombardia | Openings: 2", "Lazio | Openings: 1", "Piemonte | Openings: 1"), rows(regioni));
		click(regioni, 0);
		Provinces provinces = next(regioni, Provinces.class);
		assertEquals("Shopping malls - Lombardia", title(provinces));
		// Provinces and Shops fill their rows only after a request finishes, so the test waits for
		// the count before comparing.
		waitFor(() -> rows(provinces).size() == 2);
		assertEquals(Arrays.asList("Milano | Openings: 1", "Bergamo | Openings: 1"), rows(provinces));
		click(provinces, 0);
		Shops shops = next(provinces, Shops.class);
		waitFor(() -> rows(shops).size() == 1);
		assertEquals(MALL, rows(shops).get(0));

		// Without a date, Provinces and Shops show the malls.
		Provinces noDate = start(Provinces.class, intent(Provinces.class, "regioni_id", "1", "regione_nome", "Lombardia")).get();
		assertEquals("Shopping malls - Lombardia", title(noDate));
		Shops malls = start(Shops.class, intent(Shops.class, "provincia_id", "10", "provincia_nome", "Milano",
				"regioni_id", "1", "regione_nome", "Lombardia")).get();
		assertEquals("Shopping malls - Lombardia > Milano", title(malls));
		assertEquals(Collections.singletonList(MALL), rows(malls));
	}

	@Test
	public void provincesAreCachedForAnHour() throws Exception {
		home();
		// The extras are key and value pairs for intent. Unlike the path above, they carry a date,
		// so openings are counted for that day.
		String[] extras = {"regioni_id", "1", "current_date", "2027-01-03", "regione_nome", "Lombardia"};
		Provinces first = start(Provinces.class, intent(Provinces.class, extras)).get();
		waitFor(() -> rows(first).size() == 2);
		assertEquals(Arrays.asList("Milano | Openings: 2", "Bergamo | Openings: 1"), rows(first));
		// The first load writes a cache file named after the region id.
		assertTrue(new File(first.getFilesDir(), "cache-provinces-rc-1.ser").exists());

		String cached = "[{\"ProvinciaID\":\"12\",\"Provincia_nome\":\"Cached\",\"Provincia_aperture\":{\"2027-01-03\":\"7\"}}]";
		// The last writeCache argument is what the test varies. At 600 the cached list is shown;
		// at 7200 it is replaced by a fresh download of two rows.
		writeCache("cache-provinces-rc-1.ser", cached, 600);
		Provinces fresh = start(Provinces.class, intent(Provinces.class, extras)).get();
		// The rows are compared right after settle, with no waitFor, because they come from the
		// cache.
		settle();
		assertEquals(Collections.singletonList("Cached | Openings: 7"), rows(fresh));

		writeCache("cache-provinces-rc-1.ser", cached, 7200);
		Provinces stale = start(Provinces.class, intent(Provinces.class, extras)).get();
		waitFor(() -> rows(stale).size() == 2);
	}

	@Test
	public void shopsListForADateOpenTheirPageAndSaveTheSelection() throws Exception {
		home();
		String[] extras = {"provincia_id", "10", "provincia_nome", "Milano", "regioni_id", "1",
				"regione_nome", "Lombardia", "current_date", "2027-01-03"};
		Shops shops = start(Shops.class, intent(Shops.class, extras)).pause().get();
		assertEquals("Openings for 2027-01-03", title(shops));
		waitFor(() -> rows(shops).size() == 2);
		assertEquals(Arrays.asList(MALL, "Bottega Verdi | Milano (MI)"), rows(shops));
		click(shops, 1);
		// Clicking a shop opens its page with the shop's unique id in idc.
		assertTrue(browsed(shops).startsWith("http://www.shopprices.example/mobile/?idc=102&lang="));
		// The selection goes to the "Shops" preferences, which Ultimoprezzo reads back at its next
		// launch.
		SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("Shops", Context.MODE_PRIVATE);
		assertEquals("10", saved.getString("provincia_id", null));
		assertEquals("Lombardia", saved.getString("regione_nome", null));

		// The cached shops are keyed by date and then by shop, with m, c and pc becoming the name,
		// city and province code of the row.
		writeCache("cache-shops-pc-10.ser", "{\"2027-01-03\":{\"9\":{\"m\":\"Cached\",\"c\":\"Lodi\",\"pc\":\"LO\",\"unique\":\"9\"}}}", 600);
		Shops cached = start(Shops.class, intent(Shops.class, extras)).get();
		settle();
		assertEquals(Collections.singletonList("Cached | Lodi (LO)"), rows(cached));
	}

	@Test
	public void anUnknownIdShowsUpdateFailed() {
		home();
		// Ids that the server does not know end in the update-failed toast, on both screens.
		start(Provinces.class, intent(Provinces.class, "regioni_id", "9", "current_date", "2027-01-03", "regione_nome", "X"));
		waitForToast(R.string.updatefailed);
		start(Shops.class, intent(Shops.class, "provincia_id", "99", "provincia_nome", "X", "regioni_id", "9",
				"regione_nome", "X", "current_date", "2027-01-03"));
		waitForToast(R.string.updatefailed);
	}

	private static LocationManager manager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	private static Location at(double lat, double lon) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		return location;
	}

	private static void locate(double lat, double lon) {
		shadowOf(manager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(manager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(lat, lon));
	}

	@Test
	public void nearbyListsWhatLiesWithinTheChosenDistanceNearestFirst() {
		// The location is set before the launcher starts, so the nearby search finds it as the
		// last known location.
		locate(45.4642, 9.19);
		Ultimoprezzo home = home();
		click(home, 1);
		Shopping shopping = next(home, Shopping.class);
		click(shopping, 1);
		ShopsGPS near = next(shopping, ShopsGPS.class);
		waitFor(() -> rows(near).size() == 1);
		// Nearby rows add the distance with two decimals after the city.
		assertEquals("Bottega Verdi | Milano | 0.02 km", rows(near).get(0));

		click(shopping, 2);
		Distance distance = next(shopping, Distance.class);
		// Choosing row 2 selects 25 km. Only the chosen row gets the arrow; the others get the
		// blank image.
		click(distance, 2);
		assertEquals("Selected distance: 25 km", title(distance));
		assertEquals(R.drawable.newarrow, distance.items.get(2).getImage());
		assertEquals(R.drawable.blank, distance.items.get(1).getImage());

		click(shopping, 1);
		ShopsGPS wider = next(shopping, ShopsGPS.class);
		waitFor(() -> rows(wider).size() == 2);
		// The larger radius adds the mall at 15.28 km after the nearer shop, so the list runs
		// nearest first.
		assertEquals("Centro Commerciale Nord | Milano | 15.28 km", rows(wider).get(1));
		click(wider, 0);
		assertTrue(browsed(wider).startsWith("http://www.prices-app.example/mobile/?idc=102&lang="));
	}

	@Test
	public void nearbyWithoutStoresOrWithoutALocation() {
		home();
		ActivityController<ShopsGPS> screen = start(ShopsGPS.class, intent(ShopsGPS.class, "selected_option", "0", "date_option", "99"));
		ShopsGPS nowhere = screen.get();
		// With no location known, the screen shows a toast and an empty list.
		waitForToast(R.string.locatinservicenotavailable);
		assertEquals(0, rows(nowhere).size());
		// A location that arrives later starts the search; updates stop while the screen is paused.
		shadowOf(manager()).simulateLocation(at(45.4642, 9.19));
		waitFor(() -> rows(nowhere).size() == 1);
		screen.pause();
		// Pausing removes the location listener and resuming adds exactly one again.
		assertTrue(shadowOf(manager()).getLocationUpdateListeners().isEmpty());
		screen.resume();
		assertEquals(1, shadowOf(manager()).getLocationUpdateListeners().size());
		screen.pause().stop().destroy();

		// A point at 0, 0 lies far from every shop, so the single row is the not-found
		// placeholder.
		locate(0, 0);
		ShopsGPS far = start(ShopsGPS.class, intent(ShopsGPS.class, "selected_option", "0", "date_option", "99")).get();
		waitFor(() -> rows(far).size() == 1);
		assertEquals("No near by stores were found!", rows(far).get(0));
		click(far, 0);
		// The placeholder row starts nothing when clicked.
		assertNull(shadowOf(far).getNextStartedActivity());
	}
}
