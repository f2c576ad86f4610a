/*
 * Keeps each loaded image in a static map per URL, shared by all fragments. On a miss it starts a
 * thread per call that downloads and decodes the image, then posts the bitmap to the main thread.
 * The URL stored as the view's tag decides which of several overlapping loads may show its result.
 */
package com.telraren.eitvplay.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.telraren.eitvcloudapi.network.HttpRequester;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads an image from its URL (relative ones against the cloud API's address) off the main thread,
 * keeps it in memory, and shows it in the view while the fragment is added and the view still asks
 * for that URL.
 */
public final class ImageLoader {
	private static final Map<String, Bitmap> CACHE = new ConcurrentHashMap<>();

	private ImageLoader() {
	}

	public static void load(final Fragment fragment, final String url, final ImageView imageView) {
		// The tag is set first, so a later load into the same view makes this load's result be
		// dropped.
		imageView.setTag(url);
		final Bitmap cached = CACHE.get(url);
		if (cached != null) {
			// A cached image is shown at once, on the calling thread.
			imageView.setImageBitmap(cached);
			return;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		// Each miss starts its own thread, so two loads of one URL both download.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try (InputStream in = HttpRequester.url(url).openStream()) {
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					CACHE.put(url, bitmap);
					main.post(new Runnable() {
						@Override
						public void run() {
							// A detached fragment, or a view since given another URL, keeps what
							// it already shows.
							if (fragment.isAdded() && url.equals(imageView.getTag())) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				} catch (final IOException e) {
					// A failed download is only logged, and the view keeps its previous image.
					Log.w("ImageLoader", "load " + url + ": " + e);
				}
			}
		}).start();
	}
}
