/*
 * Keeps the current media and drives everything from the Player's progress. Each tick, pause or
 * end runs onProgress, which updates the play/pause label. For a media with a duration, it also
 * turns the position into a whole percentage that feeds the playlist's forced-order unlock, the
 * navigation panel and the related list. play() is the single entry point for switching media,
 * used for the first media and for previous/next.
 */
package com.telraren.eitvplay.player.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Playlist;
import com.telraren.eitvplay.player.navigation.MediaNavigationFragment;
import com.telraren.eitvplay.player.navigation.PlaylistListener;
import com.telraren.eitvplay.player.navigation.RelatedMediaFragment;
import com.telraren.eitvplay.player.playback.engine.Player;
import com.telraren.eitvplay.player.statistics.PlaybackStatistics;
import com.telraren.wetv.R;

/**
 * Plays the media of a playlist through the Player, moves the screen, the previous/next panel and
 * the related list with it, and hands them each progress step.
 */
public class PlayerController implements PlaylistListener {
	private final Player player;
	private final PlaybackStatistics statistics;
	private final Playlist playlist;
	private final MediaNavigationFragment navigation;
	private final RelatedMediaFragment related;
	private final TextView mediaName;
	private final Button playPause;
	/**
	 * Null until the first play(), and onProgress skips its media work until then.
	 */
	private GeneralMediaInfo current;

	public PlayerController(final Player player, final PlaybackStatistics statistics, final Playlist playlist,
			final MediaNavigationFragment navigation, final RelatedMediaFragment related, final TextView mediaName,
			final Button playPause) {
		this.player = player;
		this.statistics = statistics;
		this.playlist = playlist;
		this.navigation = navigation;
		this.related = related;
		this.mediaName = mediaName;
		this.playPause = playPause;
		player.setProgressListener(new Runnable() {
			@Override
			public void run() {
				onProgress();
			}
		});
		// One button toggles: it pauses while playing and plays otherwise.
		playPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (player.isPlaying()) {
					player.pause();
				} else {
					player.play();
				}
			}
		});
	}

	public void play(final GeneralMediaInfo media) {
		current = media;
		mediaName.setText(media.name);
		// The model gives the duration in seconds, and 0 opens a live stream. Calling open before
		// setMediaInfo works because the Player posts its impression and start.
		player.open(media.duration * 1000L);
		statistics.setMediaInfo(media);
		statistics.setPlaylist(playlist);
		navigation.setCurrentMedia(media);
		related.selectMedia(media.id);
	}

	// Plays the media after the given one, or after the current one when it is null.
	public void playNext(final GeneralMediaInfo from) {
		playNear(from, 1);
	}

	public void playPrevious(final GeneralMediaInfo from) {
		playNear(from, -1);
	}

	private void playNear(final GeneralMediaInfo from, final int offset) {
		// A null from uses the media now playing.
		final GeneralMediaInfo base = from != null ? from : current;
		final int index = playlist.indexOf(base.id, base.collection) + offset;
		// An index out of range does nothing, so next after the last loaded media, or previous
		// before the first, leaves playback as it is.
		if (index >= 0 && index < playlist.media.size()) {
			play(playlist.media.get(index));
		}
	}

	// The next media may be on the new page: the unlock is checked again.
	@Override
	public void onPlaylistLoaded(final Playlist page) {
		onProgress();
	}

	private void onProgress() {
		playPause.setText(player.isPlaying() ? R.string.pause : R.string.play);
		// Live streams are skipped, since their duration of 0 would divide by zero below.
		if (current == null || player.isLive()) {
			return;
		}
		// Multiplied as a long before dividing: 60000 ms of 120000 ms gives 50, and 119999 ms
		// gives 99.
		final int percent = (int) (player.getCurrentTime() * 100 / player.getDuration());
		playlist.unblockNextMedia(current.id, current.collection, percent);
		navigation.onProgressChanged(percent);
		related.setViewPercent(percent);
	}
}
