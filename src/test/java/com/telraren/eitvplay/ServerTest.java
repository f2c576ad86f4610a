/*
 * Base for the screen tests: before each test it starts a new ApiServer, points eitv.api_url at it
 * and resets the playlist and theme properties, which would otherwise carry over between tests in
 * the same JVM; after each, it stops whatever server is then held in server.
 */
package com.telraren.eitvplay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import apiserver.ApiServer;

/**
 * Runs each test against a new API server stand-in that the app's settings point at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		use(ApiServer.start());
		System.setProperty("eitv.playlist", "forced");
		System.clearProperty("eitv.custom_theme");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected void use(final ApiServer apiServer) {
		server = apiServer;
		System.setProperty("eitv.api_url", server.url());
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Moves the paused main looper's clock on by the given seconds, running every task that falls
	 * due meanwhile.
	 */
	protected static void advance(final int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	// Runs the main looper until the condition holds, for 30 s at most.
	protected static void await(final BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			// The sleep lets background work such as HTTP requests progress; idle() then runs what
			// it posted to the main looper.
			Thread.sleep(50);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	// The recorded views that hold the text, each as "action=value -> code".
	protected List<String> views(final String text) {
		return server.views().stream().filter(view -> view.contains(text))
				.map(view -> view.replaceAll(".*action=(\\S+) value=(\\S+).*( -> \\d+)", "$1=$2$3"))
				.collect(Collectors.toList());
	}
}
