/*
 * Robolectric tests of PlayerActivity against the server that ServerTest starts: each test
 * launches the activity, drives it with clicks, scrolls and looper time, then checks texts,
 * visibilities, thumbnail alphas, list selection and the views the server recorded. The helpers
 * all read through activity, so each test must call launch() first; close() destroys the activity
 * before the server stops, as JUnit 4 runs a subclass's @After methods before its superclass's.
 */
package com.telraren.eitvplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraren.eitvplay.player.ui.PlayerActivity;
import com.telraren.wetv.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import apiserver.ApiServer;

public class PlayerScreenTest extends ServerTest {
	private ActivityController<PlayerActivity> screen;
	private PlayerActivity activity;

	/**
	 * The list may not exist right after setup(), so await polls for it, then idle() runs whatever
	 * was still posted.
	 */
	private void launch() throws InterruptedException {
		screen = Robolectric.buildActivity(PlayerActivity.class).setup();
		activity = screen.get();
		await(() -> activity.findViewById(R.id.media_list) != null);
		idle();
	}

	@After
	public void close() {
		screen.destroy();
	}

	private String text(final int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int visibility(final int id) {
		return activity.findViewById(id).getVisibility();
	}

	private LinearLayout list() {
		return activity.findViewById(R.id.media_list);
	}

	private String itemName(final int index) {
		return ((TextView) list().getChildAt(index).findViewById(R.id.media_item_name)).getText().toString();
	}

	/**
	 * The tests expect 100 here for a blocked media and 255 otherwise.
	 */
	private int itemAlpha(final int index) {
		return ((ImageView) list().getChildAt(index).findViewById(R.id.media_item_thumb)).getImageAlpha();
	}

	private void tap(final int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * Resetting to 0 first makes the second scrollTo a real change of position, so each call fires
	 * the scroll handling again even when the list is already at its end.
	 */
	private void scrollToEnd() {
		activity.findViewById(R.id.media_list_scroll).scrollTo(0, 0);
		activity.findViewById(R.id.media_list_scroll).scrollTo(100000, 0);
	}

	@Test
	public void startShowsTheInitialMediaWithItsNeighboursAndReportsIt() throws Exception {
		launch();
		assertEquals("Mountain Lakes", text(R.id.media_name));
		assertEquals(View.INVISIBLE, visibility(R.id.previous_media_layout));
		assertEquals("Old Harbour", text(R.id.next_media_name));
		assertEquals("Related videos", text(R.id.media_list_title));
		assertEquals(List.of("Mountain Lakes", "Old Harbour", "City at Night"), List.of(itemName(0), itemName(1), itemName(2)));
		assertTrue(list().getChildAt(0).isSelected());
		// The impression must be recorded before start, and both must be answered 200.
		await(() -> views("id=m1").equals(List.of("impression=0 -> 200", "start=0 -> 200")));
		advance(5);
		tap(R.id.play_pause);
		assertEquals("Play", text(R.id.play_pause));
		await(() -> views("id=m1").contains("played=5 -> 200"));
	}

	@Test
	public void panelPlaysNeighboursIgnoresTapsWhileNavigatingAndTakesTheThemeColours() throws Exception {
		// Set before launch(); ServerTest's @Before resets both for the next test.
		System.setProperty("eitv.playlist", "open");
		System.setProperty("eitv.custom_theme", "true");
		launch();
		final View panel = (View) activity.findViewById(R.id.next_media_layout).getParent();
		assertEquals(Color.parseColor("#1B2631"), ((ColorDrawable) panel.getBackground()).getColor());
		assertEquals(Color.parseColor("#FDFEFE"), ((TextView) activity.findViewById(R.id.next_media_name)).getCurrentTextColor());
		assertEquals(255, ((ImageView) activity.findViewById(R.id.next_media_thumb)).getImageAlpha());
		assertEquals("thumbs/grey.png", activity.findViewById(R.id.next_media_thumb).getTag());

		// The previous tap comes while the switch to the next media is pending; the checks before
		// and after idle() show it is dropped.
		tap(R.id.next_media_layout);
		tap(R.id.previous_media_layout);
		assertEquals("Garden Tour", text(R.id.media_name));
		idle();
		assertEquals("Garden Tour", text(R.id.media_name));
		assertEquals(View.INVISIBLE, visibility(R.id.next_media_layout));
		assertEquals("Cooking Basics", text(R.id.previous_media_name));
		assertTrue(list().getChildAt(1).isSelected());

		tap(R.id.previous_media_layout);
		idle();
		assertEquals("Cooking Basics", text(R.id.media_name));
		assertEquals(View.INVISIBLE, visibility(R.id.previous_media_layout));
	}

	@Test
	public void relatedListLoadsEachPageOnceAndForcedOrderOpensTheNextMedia() throws Exception {
		launch();
		scrollToEnd();
		// A second scroll while page 2 is loading must not request it again, so the list grows
		// from 3 to exactly 5.
		assertEquals(View.VISIBLE, visibility(R.id.media_list_loading));
		scrollToEnd();
		await(() -> list().getChildCount() == 5);
		idle();
		assertEquals(View.GONE, visibility(R.id.media_list_loading));
		assertEquals(List.of("Desert Winds", "Northern Lights"), List.of(itemName(3), itemName(4)));
		// Page 2 is the last, so no further load starts.
		scrollToEnd();
		assertEquals(View.GONE, visibility(R.id.media_list_loading));

		// A blocked next is dimmed and not played, until the current media is watched to 50 %.
		assertEquals(100, ((ImageView) activity.findViewById(R.id.next_media_thumb)).getImageAlpha());
		assertEquals(100, itemAlpha(1));
		tap(R.id.next_media_layout);
		idle();
		assertEquals("Mountain Lakes", text(R.id.media_name));
		// For this data, sixty seconds of playback passes the 50 % mark, so the server unblocks
		// the next media.
		advance(60);
		assertEquals(255, ((ImageView) activity.findViewById(R.id.next_media_thumb)).getImageAlpha());
		assertEquals(255, itemAlpha(1));
		tap(R.id.next_media_layout);
		idle();
		assertEquals("Old Harbour", text(R.id.media_name));
		assertTrue(list().getChildAt(1).isSelected());

		// An archive's blocked next plays all the same; the panel then reaches the loaded page.
		assertEquals(100, ((ImageView) activity.findViewById(R.id.next_media_thumb)).getImageAlpha());
		tap(R.id.next_media_layout);
		idle();
		assertEquals("City at Night", text(R.id.media_name));
		// City at Night ends page 1, so its next comes from page 2; the count of 5 shows that
		// reaching it loaded nothing more.
		assertEquals("Desert Winds", text(R.id.next_media_name));
		assertEquals(View.VISIBLE, visibility(R.id.next_media_layout));
		assertEquals(5, list().getChildCount());
	}

	@Test
	public void failedPageLoadLeavesTheListAndLoadsAgain() throws Exception {
		launch();
		server.stop();
		scrollToEnd();
		await(() -> visibility(R.id.media_list_loading) == View.GONE);
		assertEquals(3, list().getChildCount());
		// use() points eitv.api_url at the new server, possibly on another port, and stores it so
		// ServerTest's @After stops this one; the first is already stopped.
		use(ApiServer.start());
		scrollToEnd();
		await(() -> list().getChildCount() == 5);
	}
}
