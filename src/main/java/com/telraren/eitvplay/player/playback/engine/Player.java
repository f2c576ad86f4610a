/*
 * Simulates playback time on the main looper. play() records the uptime it resumed at, and
 * getCurrentTime adds the time since then to the position saved at the last pause. A tick Runnable
 * reposts itself to report progress and to detect the end. Each state change is sent to
 * PlaybackStatistics as an action number unless statistics are disabled, and the progress listener
 * runs after it. Call open() before play on each stream, since open resets the position and posts
 * the first play.
 */
package com.telraren.eitvplay.player.playback.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.telraren.eitvplay.player.playback.PlaybackListener;
import com.telraren.eitvplay.player.statistics.PlaybackStatistics;

/**
 * Stand-in for the video engine: no decoder runs here. It keeps the position by the Android clock
 * while playing, is live when the stream has no duration, ends a stream at its duration, and drives
 * PlaybackStatistics with the playback actions.
 */
public class Player {
	public static final int PLAYBACK_ACTION_START = 0;
	public static final int PLAYBACK_ACTION_PAUSED = 1;
	public static final int PLAYBACK_ACTION_RESUME = 2;
	public static final int PLAYBACK_ACTION_ENDED = 3;
	public static final int PLAYBACK_ACTION_IMPRESSION = 4;

	/**
	 * A main-looper handler, so ticks, the posted open step and every listener run on the main
	 * thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Held in a field so pause() and open() can cancel exactly the pending tick.
	 */
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			onTick();
		}
	};

	private PlaybackStatistics statistics;
	private boolean statisticsEnabled = true;
	private PlaybackListener playbackListener;
	private Runnable progressListener;

	private long durationMs;
	private long positionMs;
	/**
	 * Uptime at the last play(), meaningful only while playing.
	 */
	private long resumedAt;
	private boolean playing;
	/**
	 * Set at the first play after open, so later plays report RESUME instead of START.
	 */
	private boolean started;

	public void setStatistics(final PlaybackStatistics statistics) {
		this.statistics = statistics;
	}

	public void setPlaybackListener(final PlaybackListener playbackListener) {
		this.playbackListener = playbackListener;
	}

	// Run on each progress step: every second while playing, and on play, pause and end.
	public void setProgressListener(final Runnable progressListener) {
		this.progressListener = progressListener;
	}

	// No statistics are sent any more, for this stream and the next ones.
	public void disableStatistics() {
		statisticsEnabled = false;
		if (statistics != null) {
			statistics.reset();
		}
	}

	/**
	 * Opens a stream of the given duration (0 for live). Its info is created on the main thread
	 * right after, and then it starts playing.
	 */
	public void open(final long durationMs) {
		// Drops the previous stream's pending tick and any open step not yet run, so an old stream
		// can neither end nor start the new one.
		handler.removeCallbacksAndMessages(null);
		this.durationMs = durationMs;
		positionMs = 0;
		playing = false;
		started = false;
		// Once disableStatistics has run, the statistics object is left untouched for later
		// streams too.
		if (statistics != null && statisticsEnabled) {
			statistics.reset();
			statistics.setPlayer(this);
		}
		// Posted rather than run here, so the caller can first give the stream's media to the
		// statistics and the impression and start carry it.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (playbackListener != null) {
					playbackListener.onMediaInfoCreated();
				}
				action(PLAYBACK_ACTION_IMPRESSION);
				play();
			}
		});
	}

	public void play() {
		// A play while already playing returns here, so START or RESUME is sent only once per
		// pause.
		if (playing) {
			return;
		}
		playing = true;
		resumedAt = SystemClock.uptimeMillis();
		action(started ? PLAYBACK_ACTION_RESUME : PLAYBACK_ACTION_START);
		started = true;
		// Runs a tick at once, which reports progress and schedules the next tick.
		onTick();
	}

	public void pause() {
		if (!playing) {
			return;
		}
		// The position is frozen before playing goes false, because getCurrentTime counts running
		// time only while playing is true.
		positionMs = getCurrentTime();
		playing = false;
		handler.removeCallbacks(tick);
		action(PLAYBACK_ACTION_PAUSED);
		progress();
	}

	public boolean isPlaying() {
		return playing;
	}

	public boolean isLive() {
		return durationMs <= 0;
	}

	public long getCurrentTime() {
		// Example: paused at 45000 ms and resumed 20000 ms ago gives 65000. On a 120000 ms stream
		// the result never passes 120000, while on a live one it grows without bound.
		final long position = positionMs + (playing ? SystemClock.uptimeMillis() - resumedAt : 0);
		return isLive() ? position : Math.min(position, durationMs);
	}

	public long getDuration() {
		return durationMs;
	}

	private void onTick() {
		if (!isLive() && getCurrentTime() >= durationMs) {
			// Pins the position at the end; started stays true.
			positionMs = durationMs;
			playing = false;
			action(PLAYBACK_ACTION_ENDED);
		} else {
			// The wait is cut to the time left so the end is hit on time: at 119400 of 120000 ms,
			// the next tick comes in 600 ms.
			handler.postDelayed(tick, isLive() ? 1000 : Math.min(1000, durationMs - getCurrentTime()));
		}
		progress();
	}

	private void progress() {
		if (progressListener != null) {
			progressListener.run();
		}
	}

	private void action(final int action) {
		if (statistics != null && statisticsEnabled) {
			statistics.onPlaybackAction(action);
		}
	}
}
