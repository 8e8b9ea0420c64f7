package com.lannolia.gamebox;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.lannolia.gamebox.common.VolleyUtils;

import apistub.ApiServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Runs each test against the stand-in API server, started once per sandbox. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static ApiServer server;

	@Before
	public void startServer() throws IOException {
		// Static, so the server starts once and later tests reuse it; port 0 picks a free port.
		if (server == null) {
			server = ApiServer.start(0);
		}
		// Set before every test because a test may point it at another server.
		System.setProperty("gamebox.api", server.url());
		// Every test starts online on mobile data, so Wi-Fi behaviour stays off unless a test
		// switches to it.
		setNetwork(ConnectivityManager.TYPE_MOBILE);
	}

	/** Each test gets its own request queue: none of its requests reaches the next test. */
	@After
	public void dropRequestQueue() throws ReflectiveOperationException {
		// Reaches a private static field by name; renaming it in VolleyUtils breaks this teardown.
		Field queue = VolleyUtils.class.getDeclaredField("queue");
		queue.setAccessible(true);
		RequestQueue old = (RequestQueue) queue.get(null);
		if (old != null) {
			old.cancelAll((RequestQueue.RequestFilter) r -> true);
			old.stop();
			// Cleared so no later test picks up this stopped queue.
			queue.set(null, null);
		}
	}

	/** Lets the main looper and the network threads run until done holds. */
	public static void waitFor(BooleanSupplier done) {
		// The 15 s deadline uses the wall clock, not the looper's clock.
		long end = System.nanoTime() + Duration.ofSeconds(15).toNanos();
		while (!done.getAsBoolean()) {
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out; toasts: " + ShadowToast.shownToastCount() + " " + ShadowToast.getTextOfLatestToast());
			}
			// idleFor runs queued main-thread work; the sleep gives the real network threads time
			// to answer.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the main looper and the network threads run for the given time. */
	public static void runFor(Duration time) {
		long end = System.nanoTime() + time.toNanos();
		// Built on waitFor, so the looper keeps being pumped for the whole time.
		waitFor(() -> System.nanoTime() > end);
	}

	/** Sets the active network: a ConnectivityManager type, or null for none. */
	public static void setNetwork(Integer type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	public static void waitForToast(String text) {
		waitFor(() -> ShadowToast.showedToast(text));
	}
}
