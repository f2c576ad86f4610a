package h;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the HTTP client library's call (its real name can't be had here): one HTTP request,
 * GET or, with a form body, POST, sent by HttpURLConnection on one network thread in the order
 * of enqueue. The answer's body is parsed by gson into the given type, and the callback runs on
 * the main thread.
 */
public final class b_2 {
	private static final Gson GSON = new Gson();
	private static final ExecutorService NETWORK = Executors.newSingleThreadExecutor();

	private final URL url;
	private final String form;
	private final Class<?> type;

	public b_2(final URL url, final String form, final Class<?> type) {
		this.url = url;
		this.form = form;
		this.type = type;
	}

	public b_2 enqueue(final d_2 callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		NETWORK.execute(() -> {
			try {
				final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				if (form != null) {
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					try (OutputStream out = connection.getOutputStream()) {
						out.write(form.getBytes(StandardCharsets.UTF_8));
					}
				}
				final int code = connection.getResponseCode();
				final String text = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
				final l response = new l(code < 300 ? GSON.fromJson(text, type) : null, text, code);
				main.post(() -> callback.onResponse(this, response));
			} catch (final IOException | RuntimeException e) {
				main.post(() -> callback.onFailure(this, e));
			}
		});
		return this;
	}

	private static String read(final InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		try (InputStream stream = in) {
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			stream.transferTo(bytes);
			return bytes.toString(StandardCharsets.UTF_8);
		}
	}
}
