/*
 * Sends the cloud API calls through one Retrofit interface built over a shared OkHttp client.
 * Every public method gets the interface from api(), which rebuilds it when AppConfig's address
 * has changed, and then enqueues the call. Gson turns the JSON bodies into the model classes. The
 * callback executor hands each result back through a main-looper Handler, so callbacks may touch
 * views.
 */
package com.telraren.eitvcloudapi.network;

import android.os.Handler;
import android.os.Looper;

import com.telraren.eitvcloudapi.model.Playlist;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvplay.config.AppConfig;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Executors;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Requests to the cloud API at the address that AppConfig gives. They are sent one at a time, in
 * the order of the calls, and each answers its callback on the main thread.
 */
public final class HttpRequester {

	/**
	 * Paths here are relative to the base URL, and the form posts send their arguments as
	 * URL-encoded fields under the names given.
	 */
	private interface CloudApi {
		@GET("instance")
		Call<Instance> instance();

		// withMedia 1 asks for the page's media too.
		@GET("playlists/{id}")
		Call<Playlist> playlist(@Path("id") String id, @Query("with_media") int withMedia, @Query("page") int page);

		@FormUrlEncoded
		@POST("media/views")
		Call<Void> mediaViews(@Field("collection") String collection, @Field("id") String id, @Field("action") String action,
				@Field("value") long value, @Field("from_playlist") boolean fromPlaylist, @Field("playlist_id") String playlistId);

		@FormUrlEncoded
		@POST("channels/views")
		Call<Void> channelViews(@Field("channel_id") String channelId, @Field("program_id") String programId,
				@Field("action") String action, @Field("value") long value, @Field("from_playlist") boolean fromPlaylist);
	}

	/**
	 * Static and shared by every rebuilt interface, so its single dispatcher thread keeps requests
	 * in order even across an address change.
	 */
	private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
			.dispatcher(new Dispatcher(Executors.newSingleThreadExecutor())).build();
	/**
	 * The address the cached interface was built for. It is null until the first request, so the
	 * first call to api() always builds.
	 */
	private static String apiUrl;
	private static CloudApi api;

	private HttpRequester() {
	}

	// A path of the API, or a URL of its own, resolved against the API's address.
	public static URL url(final String path) throws MalformedURLException {
		// Uses java.net.URL resolution: with a base path /api/, img/a.png resolves to
		// /api/img/a.png, /img/a.png resolves to /img/a.png on the same host, and an absolute URL
		// replaces the base.
		return new URL(new URL(AppConfig.getApiUrl()), path);
	}

	// Built once for the API's address, and again only when the address changes.
	private static CloudApi api() {
		// The address property must be set before the first request, because a null address fails
		// here; Retrofit also rejects a base URL whose path does not end in a slash.
		if (!AppConfig.getApiUrl().equals(apiUrl)) {
			apiUrl = AppConfig.getApiUrl();
			// A new Handler per callback is enough, since each one only posts the command to the
			// main looper.
			api = new Retrofit.Builder().baseUrl(apiUrl).client(CLIENT)
					.callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
					.addConverterFactory(GsonConverterFactory.create()).build().create(CloudApi.class);
		}
		return api;
	}

	public static void requestInstance(final Callback<Instance> callback) {
		api().instance().enqueue(callback);
	}

	public static void requestPlaylist(final Callback<Playlist> callback, final String playlistId, final int withMedia, final int page) {
		api().playlist(playlistId, withMedia, page).enqueue(callback);
	}

	public static void mediaViews(final Callback<Void> callback, final String collection, final String id, final String action,
			final long value, final boolean fromPlaylist, final String playlistId) {
		api().mediaViews(collection, id, action, value, fromPlaylist, playlistId).enqueue(callback);
	}

	public static void channelViews(final Callback<Void> callback, final String channelId, final String programId,
			final String action, final long value, final boolean fromPlaylist) {
		api().channelViews(channelId, programId, action, value, fromPlaylist).enqueue(callback);
	}
}
