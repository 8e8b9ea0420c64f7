package com.lannolia.gamebox;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import apistub.ApiServer;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Runs each test against the stand-in API server, started once per sandbox. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static ApiServer server;

	@Before
	public void startServer() throws IOException {
		if (server == null) {
			server = ApiServer.start(0);
		}
		System.setProperty("gamebox.api", server.url());
	}

	/** Lets the main looper and the network threads run until done holds. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.nanoTime() + Duration.ofSeconds(15).toNanos();
		while (!done.getAsBoolean()) {
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static void waitForToast(String text) {
		waitFor(() -> ShadowToast.showedToast(text));
	}
}
