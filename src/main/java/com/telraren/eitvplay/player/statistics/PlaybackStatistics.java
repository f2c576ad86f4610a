package com.telraren.eitvplay.player.statistics;

import android.util.Log;

import androidx.fragment.app.Fragment;

import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Playlist;
import com.telraren.eitvcloudapi.model.ProgramInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.exceptions.TooManyRequestsException;

import com.telraren.eitvplay.player.playback.engine.Player;
import com.telraren.eitvplay.ui.base.activity.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Actividad para manejar estadisticas.
 */
public class PlaybackStatistics extends BaseActivity implements Callback<Void> {

	private long lastPositionSent; //en segundos.
	private boolean paused;
	private long totalTimeSeconds;
	private long lastSystemTimeSent;

	private Timer heartbeatTimer;

	private Player player;

	private GeneralMediaInfo mediaInfo;
	private ChannelInfo channelInfo;
	private ProgramInfo programInfo;
	private Playlist playlist;
	private boolean started;

	// Constructor.
	public PlaybackStatistics() {
		lastPositionSent = 0L;
		totalTimeSeconds = 0L;
		lastSystemTimeSent = 0L;

		player = null;
		mediaInfo = null;
		channelInfo = null;
		programInfo = null;
		playlist = null;
	}

	// Detiene el envio de estadisticas al servidor.
	private void onTooManyRequests() {
		if (player != null) {
			player.disableStatistics();
		}
	}

	/**
	 * Envia estadisticas al servidor dependiento de la accion.
	 *
	 * @param action - String en las acciones.
	 * @param value  - segundos
	 */
	private void sendStatistics(final String action, final long value) {
		Log.d("EitvStatisticsManager", "sendStatisticsToServer - action: " + action + " - value: " + value);

		// Only the media request carries the playlist id; it sends an empty string when not
		// playing from a playlist. Media and channel requests both go out when both infos are set.
		boolean fromPlaylist = playlist != null;

		if (mediaInfo != null) {
			HttpRequester.mediaViews(this, mediaInfo.collection, mediaInfo.id, action, value, fromPlaylist, fromPlaylist ? playlist.playlistInfo.id : "");
		}

		if (channelInfo != null) {
			if (programInfo != null) {
				HttpRequester.channelViews(this, channelInfo.id, programInfo.id, action, value, fromPlaylist);
			} else {
				// A channel with no program reports the program as "undefined".
				HttpRequester.channelViews(this, channelInfo.id, "undefined", action, value, fromPlaylist);
			}
		}

	}

	// Programa el envio de estadisticas cada 20 segundos.
	private void scheduleHeartbeat(final boolean enable) {
		// Any running timer is cancelled first, so at most one heartbeat exists. With enable set,
		// the first tick comes 20 s after scheduling and then every 20 s.
		if (heartbeatTimer != null) {
			heartbeatTimer.cancel();
			heartbeatTimer = null;
		}

		if (enable) {
			Log.d("viewsStatistic", "------------------ SETTING triggerStatsTimer ------------------");

			heartbeatTimer = new Timer();
			heartbeatTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					// The timer runs on its own thread. onPlaybackAction moves the work to the UI
					// thread, so the counters are only touched there.
					onPlaybackAction(5);
				}
			}, 20000L, 20000L);
		}
	}

	/**
	 * lastSystemTimeSent is not cleared here: a live start sets it again.
	 */
	public void reset() {
		player = null;
		mediaInfo = null;
		channelInfo = null;
		programInfo = null;
		playlist = null;

		totalTimeSeconds = 0L;
		lastPositionSent = 0L;
		started = false;
		paused = false;

		if (heartbeatTimer != null) {
			heartbeatTimer.cancel();
			heartbeatTimer = null;
		}
	}

	//Acciones del reproductor.
	public void onPlaybackAction(final int action) {
		// The player must be set, or every action is dropped.
		runOnUiThread(new Runnable() {
			public void run() {
				if (player == null) { //Verificar si el player esta inicializado.
					return;
				}

				long currentPositionSeconds; //segundos
				long playedTime; //tiempo reproducido

				switch (action) {
					case Player.PLAYBACK_ACTION_START: //Start: cuando se comienza a ver el video.
						scheduleHeartbeat(true); //Activa el timer para enviar las estadisticas cada 20s.

						started = true;
						// "start" is not sent while the paused flag is set by a pause or end of this
						// playback; reset() clears it for the next one.
						if (!paused) {
							sendStatistics("start", 0L); //Envia: Inicio de reproduccion
							paused = false;
						}

						if (player.isLive()) {
							lastSystemTimeSent = System.currentTimeMillis() / 1000L; //Con millis / 1000 convierte el tpo a segundos
							Log.d("viewsStatistic", " PLAYBACK_ACTION_START ===== - LIVESTREAM - last_system_time_sent: " + lastSystemTimeSent);
						} else {
							lastPositionSent = Math.round(player.getCurrentTime() / 1000L); //Posicion actual en segundos
							totalTimeSeconds = player.getDuration() / 1000L; //Duracion del video
							Log.d("viewsStatistic", "PLAYBACK_ACTION_START ===== total_time_seconds: " + totalTimeSeconds + " - last_position_statistics_sent: " + lastPositionSent);
						}


						break;
					case 5: //Stats: cada 20 segundos desde que comienza a reproducir
						if (player.isLive()) { //Caso LiveStream: en unidades de tiempo en sgeundos
							lastSystemTimeSent = System.currentTimeMillis() / 1000L;
							// Live ticks always count 20 s, whatever time really passed.
							// lastPositionSent here is the running live total, sent as "time".
							lastPositionSent += 20L; //lso ultimos 20 segundos
							Log.d("viewsStatistic", "PLAYBACK_ACTION_STATS ==== LIVE STREAM - playedTime: 20 - last_position_statistics_sent: " + lastPositionSent);

							sendStatistics("played", 20L); //Envia: lso ultimos 20 segundos
							sendStatistics("time", lastPositionSent); // Envia: tiempo total del stream
						} else { //Caso: Vod
							currentPositionSeconds = Math.round(player.getCurrentTime() / 1000L); // Posicion actual
							// Example: last sent 40 s, position now 60 s, so "played" is 20,
							// "time" is 60, and the baseline becomes 60. A backward seek gives a
							// negative value that is not sent, but the baseline still moves to the
							// new position.
							playedTime = currentPositionSeconds - lastPositionSent; //resta del tiempo que se reprodujo

							Log.d("viewsStatistic", "PLAYBACK_ACTION_STATS ==== currentPositionSeconds: " + currentPositionSeconds + " - last_position_statistics_sent: " + lastPositionSent + " - playedTime: " + playedTime);
							if (playedTime > 0) {
								sendStatistics("played", playedTime);
							} else {
								Log.e("viewsStatistic", " PLAYBACK_ACTION_STATS - invalid playedTime: " + playedTime);
							}

							if (currentPositionSeconds > 0) {
								sendStatistics("time", currentPositionSeconds);
							} else {
								Log.e("viewsStatistic", " PLAYBACK_ACTION_STATS - invalid currentPositionSeconds: " + currentPositionSeconds);
							}

							lastPositionSent = currentPositionSeconds;
						}
						break;
					case Player.PLAYBACK_ACTION_PAUSED: //Paused: cuando se pausa
						// A pause before any start is ignored.
						if (!started) { //Solo si ya se inicio la reproduccion
							return;
						}

						paused = true;
						scheduleHeartbeat(false); // Apaga el timer para enviar estadisticas
						if (player.isLive()) { //Caso: Live
							if (lastSystemTimeSent > 0) {
								long currentSystemTimeSecs = System.currentTimeMillis() / 1000L;
								// Example: last tick at 1000 s of wall-clock time, pause at 1012
								// s, so 12 s are reported and added to the live total. Nothing is
								// sent if no start time was ever recorded.
								playedTime = currentSystemTimeSecs - lastSystemTimeSent;
								lastPositionSent += playedTime;
								if (playedTime > 0) {
									sendStatistics("played", playedTime);
									Log.d("viewsStatistic", "PLAYBACK_ACTION_PAUSED ==== - LIVESTREAM - last_system_time_sent: " + lastSystemTimeSent + " - playedTime: " + playedTime);
								} else {
									Log.e("viewsStatistic", " PLAYBACK_ACTION_PAUSED - LIVESTREAM - invalid playedTime: " + playedTime);
								}

								if (lastPositionSent > 0) {
									sendStatistics("time", lastPositionSent);  // - the whole time
								} else {
									Log.e("viewsStatistic", " PLAYBACK_ACTION_PAUSED - LIVESTREAM - invalid last_position_statistics_sent: " + lastPositionSent);
								}
							}
						} else { //Caso: Vod
							currentPositionSeconds = Math.round(player.getCurrentTime() / 1000L);     // - the seconds between the last triggerStatistic and the current position
							playedTime = currentPositionSeconds - lastPositionSent;

							Log.d("viewsStatistic", "PLAYBACK_ACTION_PAUSED ==== currentPositionSeconds: " + currentPositionSeconds + " - last_position_statistics_sent: " + lastPositionSent + " - playedTime: " + playedTime);

							if (playedTime > 0) {
								sendStatistics("played", playedTime);
							} else {
								Log.e("viewsStatistic", " PLAYBACK_ACTION_PAUSED - invalid playedTime: " + playedTime);
							}

							if (currentPositionSeconds > 0) {
								sendStatistics("time", currentPositionSeconds);
							} else {
								Log.e("viewsStatistic", " PLAYBACK_ACTION_PAUSED - invalid currentPositionSeconds: " + currentPositionSeconds);
							}

							lastPositionSent = currentPositionSeconds;
						}
						break;
					case Player.PLAYBACK_ACTION_ENDED: //Ended: cuando termina la reproduccion
						// Unlike pause, end does not require started.
						paused = true;
						scheduleHeartbeat(false); //Apaga el timer para enviar estadisticas

						if (player.isLive()) { //Caso: Live
							if (lastSystemTimeSent > 0) {
								long currentSystemTimeSecs = System.currentTimeMillis() / 1000L;
								playedTime = currentSystemTimeSecs - lastSystemTimeSent;
								totalTimeSeconds = player.getDuration() / 1000L;
								Log.d("viewsStatistic", "PLAYBACK_ACTION_ENDED ==== - LIVE STREAM - total_time_seconds: " + totalTimeSeconds + " - playedTime: " + playedTime);
								if (playedTime > 0) {
									sendStatistics("played", playedTime);
								} else {
									Log.e("viewsStatistic", " PLAYBACK_ACTION_ENDED - LIVESTREAM - invalid playedTime: " + playedTime);
								}

								if (totalTimeSeconds > 0) {
									sendStatistics("time", totalTimeSeconds);
								} else {
									Log.e("viewsStatistic", " PLAYBACK_ACTION_ENDED - LIVESTREAM - invalid total_time_seconds: " + totalTimeSeconds);
								}
							}
						} else { //Caso: Vod
							// Example: duration 300 s, last sent 280 s, so the final "played" is
							// 20. "time" is then sent as the full duration, then as 0.
							playedTime = totalTimeSeconds - lastPositionSent;
							Log.d("viewsStatistic", "PLAYBACK_ACTION_ENDED ==== total_time_seconds: " + totalTimeSeconds + " - last_position_statistics_sent: " + lastPositionSent + " - playedTime: " + playedTime);
							if (playedTime > 0) {
								sendStatistics("played", playedTime);
							} else {
								Log.e("viewsStatistic", " PLAYBACK_ACTION_ENDED - invalid playedTime: " + playedTime);
							}

							sendStatistics("time", totalTimeSeconds); //Envia: time de la duracion del episodio.
							sendStatistics("time", 0L);
						}

						break;
					case Player.PLAYBACK_ACTION_IMPRESSION: //Impression
						Log.d("viewsStatistic", "PLAYBACK_ACTION_IMPRESSION");
						sendStatistics("impression", 0L);
						break;
					case Player.PLAYBACK_ACTION_RESUME: //Resume: cuando se vuelve a reproducir despues de estar pausado.
						if (!started) { //Solo si ya se inicio la reproduccion
							return;
						}
						Log.d("viewsStatistic", "PLAYBACK_ACTION_RESUME");

						if (player.isLive()) {
							// The live "time" total starts again from zero after each resume, and the
							// played time is counted from the resume.
							lastPositionSent = 0L;
							lastSystemTimeSent = System.currentTimeMillis() / 1000L;
						}

						paused = false;
						scheduleHeartbeat(true);
						break;
				}
			}
		});
	}

	public void setChannelInfo(final ChannelInfo channelInfo) {
		this.channelInfo = channelInfo;
	}

	public void setMediaInfo(final GeneralMediaInfo mediaInfo) {
		this.mediaInfo = mediaInfo;
	}

	public void setProgramInfo(final ProgramInfo programInfo) {
		this.programInfo = programInfo;
	}

	public void setPlayer(final Player player) {
		this.player = player;
	}

	public void setPlaylist(final Playlist playlist) {
		this.playlist = playlist;
	}

	@Override
	public void onFailure(final Call<Void> call, final Throwable t) {
		Log.d("EitvStatisticsManager", "onFailure: " + t);

		if (t instanceof TooManyRequestsException) {
			onTooManyRequests();
		}
	}

	@Override
	public void onResponse(final Call<Void> call, final Response<Void> response) {
		Log.d("EitvStatisticsManager", "onResponse: " + response.code());

		if (!response.isSuccessful()) {
			// Unless successful, a 429 code stops statistics, the same as a TooManyRequestsException
			// failure.
			if (response.raw() != null && response.raw().code() == 429) {
				onTooManyRequests();
			}
		}
	}

	@Override
	public void onLoadingStateChanged(final boolean isLoading) {
	}

	@Override
	public void onAttachFragment(final Fragment fragment) {

	}

	@Override
	public void onCookiesCleanup() {
	}
}
