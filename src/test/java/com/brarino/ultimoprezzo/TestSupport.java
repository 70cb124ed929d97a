package com.brarino.ultimoprezzo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The tests' one helper: screens started as the app starts them, waits for the API stand-in. */
final class TestSupport {
	static {
		// The API stand-in starts beside the tests; give it a few seconds to listen.
		int port = Integer.getInteger("http.proxyPort");
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				break;
			} catch (Exception e) {
				sleep(100);
			}
		}
	}

	private TestSupport() {
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Lets a request that should not have been made arrive. */
	static void settle() {
		sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitForToast(int string) {
		String text = RuntimeEnvironment.getApplication().getString(string);
		waitFor(() -> ShadowToast.showedToast(text));
		ShadowToast.reset();
	}

	static GlobalState gs() {
		return (GlobalState) RuntimeEnvironment.getApplication();
	}

	/** The launcher, after its first download. */
	static Ultimoprezzo home() {
		Ultimoprezzo home = Robolectric.buildActivity(Ultimoprezzo.class).setup().get();
		waitFor(() -> gs().openingsdates != null);
		ShadowToast.reset();
		return home;
	}

	static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup();
	}

	static Intent intent(Class<?> screen, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return intent;
	}

	/** The intent that the screen started last, which must be for the given class. */
	static Intent started(Activity from, Class<?> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", next);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The address that the screen opened last in the browser, in a task of its own. */
	static String browsed(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", next);
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return next.getDataString();
	}

	/** Opens the screen that the given one started last. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		return start(screen, started(from, screen)).get();
	}

	static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.ListView01);
	}

	/** The texts of each row as its adapter draws it, the labels joined by " | ". */
	static List<String> rows(Activity screen) {
		ListView list = list(screen);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			StringBuilder text = new StringBuilder();
			for (int id : new int[] {R.id.label, R.id.label1, R.id.label2}) {
				TextView label = (TextView) row.findViewById(id);
				if (label != null && label.getText().length() > 0) {
					text.append(text.length() > 0 ? " | " : "").append(label.getText());
				}
			}
			rows.add(text.toString());
		}
		return rows;
	}

	static void click(Activity screen, int position) {
		ListView list = list(screen);
		list.performItemClick(list.getAdapter().getView(position, null, list), position,
				list.getAdapter().getItemId(position));
	}

	static String title(Activity screen) {
		return ((TextView) screen.findViewById(R.id.textView1)).getText().toString();
	}

	/** Writes a cache file as Provinces and Shops do, saved the given seconds ago. */
	static void writeCache(String name, String json, long ageSeconds) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyyy HH:mm:ss z");
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(json);
			out.writeObject(format.format(new Date(System.currentTimeMillis() - ageSeconds * 1000)));
		}
	}

	/** Runs the body with the API unreachable: the proxy points at a closed port. */
	static void withApiDown(Runnable body) throws Exception {
		String port = System.getProperty("http.proxyPort");
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", Integer.toString(closed.getLocalPort()));
		}
		try {
			body.run();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}
}
