/*
 * Checks, against the API server, which views PlaybackStatistics sends for the actions a Player
 * gives it: VOD play with heartbeats and an end, a pause before any start, live channels with and
 * without a program, and a 429 that ends sending. The server, advance, idle, await, use and views
 * come from ServerTest. Each view appears as action=value with the HTTP status, in order of
 * arrival.
 */
package com.telraren.eitvplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Playlist;
import com.telraren.eitvcloudapi.model.ProgramInfo;
import com.telraren.eitvcloudapi.network.exceptions.TooManyRequestsException;
import com.telraren.eitvplay.player.playback.engine.Player;
import com.telraren.eitvplay.player.statistics.PlaybackStatistics;

import org.junit.Test;

import java.nio.file.Path;
import java.util.List;

import apiserver.ApiServer;

// Player and PlaybackStatistics joined as the player screen joins them.
public class PlaybackStatisticsTest extends ServerTest {
	private static final Gson GSON = new Gson();
	private final Player player = new Player();
	private final PlaybackStatistics statistics = new PlaybackStatistics();

	private <T> T json(final String json, final Class<T> type) {
		return GSON.fromJson(json, type);
	}

	private void play(final String mediaId, final boolean fromPlaylist) {
		// Setting the media after open still reaches the impression and start, because open only
		// posts them and idle() runs them.
		player.setStatistics(statistics);
		player.open(120000);
		statistics.setMediaInfo(json("{id: '" + mediaId + "', collection: 'videos'}", GeneralMediaInfo.class));
		statistics.setPlaylist(fromPlaylist ? json("{playlistInfo: {id: 'forced'}}", Playlist.class) : null);
		idle();
	}

	private void heartbeat() {
		// Action 5, which is not among Player's named actions, is what these tests call a
		// heartbeat: each sends the time played since the last report, then the position.
		statistics.onPlaybackAction(5);
		idle();
	}

	@Test
	public void vodViewsFollowThePlayerWithHeartbeats() throws Exception {
		play("s1", true);
		// Moves the clock 20 s, as the played=20 that follows shows.
		advance(20);
		heartbeat();
		advance(20);
		heartbeat();
		advance(5);
		player.pause();
		idle();
		// The resume itself sends nothing; the expected list has no resume entry.
		player.play();
		// The timer's own heartbeat, 20 s after the resume.
		advance(20);
		await(() -> views("id=s1").size() == 10);
		// Another 35 s reach 100 s, and the last 20 s hit the 120 s duration, whose end sends
		// played=20, time=120 and then time=0.
		advance(35);
		heartbeat();
		advance(20);
		await(() -> views("id=s1").size() == 15);
		assertTrue(server.views().contains("media collection=videos id=s1 action=start value=0 from_playlist=true playlist_id=forced -> 200"));
		assertEquals(List.of("impression=0 -> 200", "start=0 -> 200", "played=20 -> 200", "time=20 -> 200",
				"played=20 -> 200", "time=40 -> 200", "played=5 -> 200", "time=45 -> 200", "played=20 -> 200",
				"time=65 -> 200", "played=35 -> 200", "time=100 -> 200", "played=20 -> 200", "time=120 -> 200",
				"time=0 -> 200"), views("id=s1"));

		// The next media after the end is reported from its start.
		play("s6", true);
		await(() -> views("id=s6").equals(List.of("impression=0 -> 200", "start=0 -> 200")));
	}

	@Test
	public void pauseBeforeStartSendsNothingAndMediaOutsideAPlaylistHasNoPlaylistId() throws Exception {
		statistics.setPlayer(player);
		statistics.setMediaInfo(json("{id: 's2', collection: 'videos'}", GeneralMediaInfo.class));
		// Before any start there is no played time, so this pause sends nothing.
		statistics.onPlaybackAction(Player.PLAYBACK_ACTION_PAUSED);
		statistics.onPlaybackAction(Player.PLAYBACK_ACTION_IMPRESSION);
		await(() -> !views("id=s2").isEmpty());
		// Waiting 300 ms and idling again lets any late request arrive before the list is checked.
		Thread.sleep(300);
		idle();
		assertEquals(List.of("impression=0 -> 200"), views("id=s2"));
		assertTrue(server.views().contains("media collection=videos id=s2 action=impression value=0 from_playlist=false playlist_id= -> 200"));
	}

	@Test
	public void liveChannelViewsCarryTheProgramOrUndefined() throws Exception {
		player.setStatistics(statistics);
		player.open(0);
		statistics.setChannelInfo(json("{id: 'ch1'}", ChannelInfo.class));
		statistics.setProgramInfo(json("{id: 'p1'}", ProgramInfo.class));
		idle();
		Thread.sleep(2000);
		player.pause();
		idle();
		// With the program cleared, later channel views send program_id=undefined.
		statistics.setProgramInfo(null);
		statistics.onPlaybackAction(Player.PLAYBACK_ACTION_IMPRESSION);
		// A pause after a resume reports the time played since the resume.
		player.play();
		idle();
		Thread.sleep(1000);
		player.pause();
		idle();
		await(() -> views("channel_id=ch1").size() == 7);
		final List<String> views = views("channel_id=ch1");
		assertEquals(List.of("impression=0 -> 200", "start=0 -> 200"), views.subList(0, 2));
		// The patterns accept 2 or 3 for the first wait and 1 or 2 for the second, so timing
		// jitter does not fail the test.
		assertTrue(views.get(2).matches("played=[23] -> 200") && views.get(3).equals(views.get(2).replace("played", "time")));
		assertTrue(views.get(5), views.get(5).matches("played=[12] -> 200") && views.get(6).equals(views.get(5).replace("played", "time")));
		assertTrue(server.views().contains("channels channel_id=ch1 program_id=p1 action=start value=0 from_playlist=false -> 200"));
		assertTrue(server.views().contains("channels channel_id=ch1 program_id=undefined action=impression value=0 from_playlist=false -> 200"));
	}

	@Test
	public void tooManyRequestsStopsAllViewsForTheSession() throws Exception {
		server.stop();
		// The expected list below shows this server answering 429 from the third view on.
		use(new ApiServer(Path.of("stubs/apiserver"), 0, 2));
		play("s3", true);
		advance(5);
		player.pause();
		// Once played=5 and its time=5 have drawn a 429, the resume, the heartbeat and all of s4
		// send nothing; the filter id=s also takes in s4's entries, so the list proves it.
		await(() -> views("id=s3").contains("played=5 -> 429"));
		player.play();
		heartbeat();
		play("s4", true);
		Thread.sleep(300);
		idle();
		assertEquals(List.of("impression=0 -> 200", "start=0 -> 200", "played=5 -> 429", "time=5 -> 429"), views("id=s"));

		// The same stop follows a TooManyRequestsException failure.
		final Player other = new Player();
		final PlaybackStatistics otherStatistics = new PlaybackStatistics();
		other.setStatistics(otherStatistics);
		other.open(120000);
		otherStatistics.setMediaInfo(json("{id: 's5', collection: 'videos'}", GeneralMediaInfo.class));
		// The exception goes to onFailure directly, before idle runs the posted impression, so not
		// even an impression of s5 is sent.
		otherStatistics.onFailure(null, new TooManyRequestsException());
		idle();
		other.open(120000);
		idle();
		Thread.sleep(300);
		idle();
		assertEquals(List.of(), views("id=s5"));
	}
}
