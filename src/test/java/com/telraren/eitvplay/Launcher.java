/*
 * Drives the whole app in one JVM. The API server runs on its own threads while the test thread
 * alternates real sleeps with moves of Robolectric's main-looper clock, so network answers arrive
 * and the Player's ticks and posted steps run. The printout walks the view tree, and the server's
 * record lists the views that the statistics sent.
 */
package com.telraren.eitvplay;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telraren.eitvplay.player.ui.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.time.Duration;

import apiserver.ApiServer;

/**
 * The app's start (README): starts the API server stand-in, points the app at it, launches the
 * player screen under Robolectric, lets the clock run, and prints the screen's texts and what the
 * server recorded. Run by mvn -q test -Dtest=Launcher (not a test: Surefire's patterns skip it).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void run() throws Exception {
		final ApiServer server = ApiServer.start();
		// Set before the activity starts, since its onCreate sends the first request to this
		// address.
		System.setProperty("eitv.api_url", server.url());
		// Keeps a playlist given on the command line and otherwise uses forced.
		System.setProperty("eitv.playlist", System.getProperty("eitv.playlist", "forced"));
		final PlayerActivity activity = Robolectric.setupActivity(PlayerActivity.class);
		final long seconds = Long.getLong("eitv.seconds", 5);
		// Ten steps per second of eitv.seconds, default 5. The real 100 ms sleep lets HTTP calls
		// finish, and idleFor moves the looper clock by the same 100 ms.
		for (long step = 0; step < seconds * 10; step++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		System.out.println("== screen");
		print(activity.getWindow().getDecorView(), "");
		System.out.println("== views recorded by the API server");
		server.views().forEach(System.out::println);
		// Only native graphics (-Drobolectric.graphicsMode=NATIVE, x86_64) draws real pixels.
		if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
			final View root = activity.getWindow().getDecorView();
			final Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(screen));
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				screen.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== screenshot: target/screen.png");
		}
		server.stop();
	}

	private static void print(final View view, final String indent) {
		// A view that is not VISIBLE hides its whole subtree from the printout.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Indentation grows only under views that have an id, so wrapper layouts without
				// one add no level.
				print(((ViewGroup) view).getChildAt(i), indent + (view.getId() == View.NO_ID ? "" : "  "));
			}
		}
	}
}
