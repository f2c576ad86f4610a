package com.telraren.eitvcloudapi.network;

import com.telraren.eitvcloudapi.model.Playlist;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvplay.config.AppConfig;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import h.b_2;
import h.d_2;

/**
 * Requests to the cloud API at the address that AppConfig gives. Each runs off the main thread and
 * answers its callback on the main thread.
 */
public final class HttpRequester {

	private HttpRequester() {
	}

	// A path of the API, or a URL of its own, resolved against the API's address.
	public static URL url(final String path) throws MalformedURLException {
		return new URL(new URL(AppConfig.getApiUrl()), path);
	}

	private static b_2 send(final d_2 callback, final String path, final String form, final Class<?> type) {
		try {
			return new b_2(url(path), form, type).enqueue(callback);
		} catch (final MalformedURLException e) {
			callback.onFailure(null, e);
			return null;
		}
	}

	// Encodes name and value pairs as a form body.
	private static String form(final Object... pairs) {
		final StringBuilder form = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
					.append(URLEncoder.encode(String.valueOf(pairs[i + 1]), StandardCharsets.UTF_8));
		}
		return form.toString();
	}

	public static b_2 requestInstance(final d_2 callback) {
		return send(callback, "instance", null, Instance.class);
	}

	// withMedia 1 asks for the page's media too.
	public static b_2 requestPlaylist(final d_2 callback, final String playlistId, final int withMedia, final int page) {
		return send(callback, "playlists/" + playlistId + "?with_media=" + withMedia + "&page=" + page, null, Playlist.class);
	}

	public static b_2 mediaViews(final d_2 callback, final String collection, final String id, final String action,
			final long value, final boolean fromPlaylist, final String playlistId) {
		return send(callback, "media/views", form("collection", collection, "id", id, "action", action, "value", value,
				"from_playlist", fromPlaylist, "playlist_id", playlistId), Object.class);
	}

	public static b_2 channelViews(final d_2 callback, final String channelId, final String programId, final String action,
			final long value, final boolean fromPlaylist) {
		return send(callback, "channels/views", form("channel_id", channelId, "program_id", programId, "action", action,
				"value", value, "from_playlist", fromPlaylist), Object.class);
	}
}
