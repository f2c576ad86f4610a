package apiserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Playlist;
import com.telraren.eitvcloudapi.model.instance.Instance;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the cloud API server, which can't be had here: a small HTTP server (the JDK's
 * com.sun.net.httpserver) on this machine's loopback. From data.json and thumbs/ in its folder it
 * serves the app instance, playlist pages and thumbnails; it records the media and channel views
 * that it is sent, printing each on a line; a "time" view from a forced-order playlist opens the
 * next media once it reaches the playlist's view_percent of the media's duration; past a limit of
 * views it answers 429.
 */
public final class ApiServer {
	private static final Gson GSON = new Gson();

	private static final class Data {
		Instance instance;
		int page_size;
		List<Playlist> playlists;
	}

	private final Path dir;
	private final Data data;
	private final int viewsLimit;
	private final List<String> views = new ArrayList<>();
	private final HttpServer http;

	public ApiServer(final Path dir, final int port, final int viewsLimit) throws IOException {
		this.dir = dir;
		this.viewsLimit = viewsLimit;
		data = GSON.fromJson(Files.readString(dir.resolve("data.json")), Data.class);
		for (final Playlist playlist : data.playlists) {
			playlist.markBlockedMedias();
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	// Settings: stub.port (unset: any free port) and stub.views_limit (unset: no limit).
	public static ApiServer start() throws IOException {
		return new ApiServer(Path.of("stubs/apiserver"), Integer.getInteger("stub.port", 0),
				Integer.getInteger("stub.views_limit", Integer.MAX_VALUE));
	}

	public String url() {
		return "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	// Every view received, as "media collection=.. id=.. action=.. value=.. ... -> code".
	public synchronized List<String> views() {
		return new ArrayList<>(views);
	}

	private synchronized void handle(final HttpExchange exchange) throws IOException {
		final String path = exchange.getRequestURI().getPath();
		final Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		final Playlist playlist = path.startsWith("/playlists/") ? playlist(path.substring(11)) : null;
		int code = 200;
		byte[] body;
		if (path.equals("/instance")) {
			body = GSON.toJson(data.instance).getBytes(StandardCharsets.UTF_8);
		} else if (playlist != null) {
			body = GSON.toJson(page(playlist, query)).getBytes(StandardCharsets.UTF_8);
		} else if (path.endsWith("/views")) {
			code = view(path.substring(1, path.indexOf('/', 1)),
					parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			body = "{}".getBytes(StandardCharsets.UTF_8);
		} else if (path.startsWith("/thumbs/") && Files.isRegularFile(dir.resolve(path.substring(1)))) {
			body = Files.readAllBytes(dir.resolve(path.substring(1)));
		} else {
			code = 404;
			body = new byte[0];
		}
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private Playlist playlist(final String id) {
		for (final Playlist playlist : data.playlists) {
			if (playlist.playlistInfo.id.equals(id)) {
				return playlist;
			}
		}
		return null;
	}

	private Playlist page(final Playlist playlist, final Map<String, String> query) {
		final int number = Integer.parseInt(query.getOrDefault("page", "1"));
		final int size = playlist.media.size();
		final int to = Math.min(number * data.page_size, size);
		final Playlist page = new Playlist();
		page.playlistInfo = playlist.playlistInfo;
		page.view_percent = playlist.view_percent;
		page.initial_media = playlist.media.get(0);
		page.unblocked_media = playlist.unblocked_media;
		if ("1".equals(query.get("with_media"))) {
			page.media = playlist.media.subList(Math.min((number - 1) * data.page_size, to), to);
		}
		page.media_pagination = new Playlist.Pagination();
		page.media_pagination.current = number;
		page.media_pagination.last = to >= size;
		return page;
	}

	private int view(final String kind, final Map<String, String> form) {
		final int code = views.size() < viewsLimit ? 200 : 429;
		final Playlist playlist = playlist(form.getOrDefault("playlist_id", ""));
		if (code == 200 && playlist != null && "time".equals(form.get("action"))) {
			final int index = playlist.indexOf(form.get("id"), form.get("collection"));
			final GeneralMediaInfo media = index < 0 ? null : playlist.media.get(index);
			if (media != null && media.duration > 0) {
				final long percent = Long.parseLong(form.get("value")) * 100 / media.duration;
				playlist.unblockNextMedia(media.id, media.collection, (int) percent);
			}
		}
		final StringBuilder line = new StringBuilder(kind);
		form.forEach((name, value) -> line.append(' ').append(name).append('=').append(value));
		views.add(line.append(" -> ").append(code).toString());
		System.out.println("[api server] " + line);
		return code;
	}

	private static Map<String, String> parse(final String encoded) {
		final Map<String, String> pairs = new LinkedHashMap<>();
		if (encoded != null && !encoded.isEmpty()) {
			for (final String pair : encoded.split("&")) {
				final int equals = pair.indexOf('=');
				pairs.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return pairs;
	}
}
