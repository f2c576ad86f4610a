/*
 * Runs the player screen's start-up as a chain of callbacks on the main thread. onCreate shows the
 * spinner and asks for the instance; its answer is stored and triggers the playlist request; the
 * playlist's answer hides the spinner and builds the player. start() creates one Player,
 * statistics object, controller and two panels per playlist, and wires them together before the
 * first media plays. Any failure along the chain is logged and only hides the spinner.
 */
package com.telraren.eitvplay.player.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.TextView;

import com.telraren.eitvcloudapi.model.Playlist;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.config.AppConfig;
import com.telraren.eitvplay.player.navigation.MediaNavigationFragment;
import com.telraren.eitvplay.player.navigation.RelatedMediaFragment;
import com.telraren.eitvplay.player.playback.engine.Player;
import com.telraren.eitvplay.player.statistics.PlaybackStatistics;
import com.telraren.eitvplay.ui.base.activity.BaseActivity;
import com.telraren.wetv.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The player screen: loads the app instance and then the playlist of the settings from the cloud
 * API, and plays the playlist's initial media with the previous/next panel and the related list.
 */
public class PlayerActivity extends BaseActivity implements Callback<Playlist> {
	/**
	 * Null until the playlist arrives, which is why onDestroy checks it.
	 */
	private Player player;

	// The app instance comes first; the playlist is asked for once it is there.
	private final Callback<Instance> instanceCallback = new Callback<Instance>() {
		@Override
		public void onResponse(final Call<Instance> call, final Response<Instance> response) {
			// Retrofit leaves the body null for an HTTP error, so such answers end in onFailure
			// with the status code.
			if (response.body() != null) {
				// Stored before the playlist is requested, so the fragments created afterwards can
				// read it through getAppInstance.
				EitvApplication.currentInstance = response.body();
				// withMedia 1 and page 1 ask for the first page with its media.
				HttpRequester.requestPlaylist(PlayerActivity.this, AppConfig.getPlaylistId(), 1, 1);
			} else {
				// onFailure never reads the call, so null is passed for it.
				PlayerActivity.this.onFailure(null, new IllegalStateException("HTTP " + response.code()));
			}
		}

		@Override
		public void onFailure(final Call<Instance> call, final Throwable t) {
			PlayerActivity.this.onFailure(null, t);
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_activity);
		onLoadingStateChanged(true);
		HttpRequester.requestInstance(instanceCallback);
	}

	// Leaving the screen pauses the playback, and with it the statistics' heartbeat.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player != null) {
			player.pause();
		}
	}

	private void start(final Playlist playlist) {
		// A fresh Player and statistics object are made each time a playlist arrives.
		player = new Player();
		final PlaybackStatistics statistics = new PlaybackStatistics();
		player.setStatistics(statistics);

		final MediaNavigationFragment navigation = new MediaNavigationFragment();
		final RelatedMediaFragment related = new RelatedMediaFragment();
		final PlayerController controller = new PlayerController(player, statistics, playlist, navigation, related,
				(TextView) findViewById(R.id.media_name), (Button) findViewById(R.id.play_pause));
		navigation.setPlaylist(playlist);
		navigation.setPlayerController(controller);
		player.setPlaybackListener(navigation);
		related.setPlaylist(playlist);
		// The panel appends each new page to the shared playlist; the controller then checks the unlock again.
		related.setPlaylistListener(navigation);
		related.setRelatedListener(controller);

		// Played before the fragments are added. related.selectMedia only stores the id until its
		// view exists, and the Player's posted info step reaches the navigation panel after
		// commitNow has added it.
		controller.play(playlist.initial_media);
		// commitNow adds both panels synchronously, before the main looper runs the Player's
		// posted step.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.navigation_container, navigation)
				.add(R.id.related_container, related)
				.commitNow();
	}

	@Override
	public void onResponse(final Call<Playlist> call, final Response<Playlist> response) {
		// The same null-body rule as the instance answer.
		if (response.body() != null) {
			onLoadingStateChanged(false);
			start(response.body());
		} else {
			onFailure(call, new IllegalStateException("HTTP " + response.code()));
		}
	}

	@Override
	public void onFailure(final Call<Playlist> call, final Throwable t) {
		Log.e("PlayerActivity", "loading failed: " + t);
		// Only the spinner is hidden, and no retry is made.
		onLoadingStateChanged(false);
	}

	@Override
	public void onLoadingStateChanged(final boolean isLoading) {
		findViewById(R.id.loading).setVisibility(isLoading ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onCookiesCleanup() {
		// The null callback means the removal's result is not awaited.
		CookieManager.getInstance().removeAllCookies(null);
	}
}
