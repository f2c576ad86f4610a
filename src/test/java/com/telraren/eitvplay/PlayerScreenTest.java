package com.telraren.eitvplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraren.eitvplay.player.ui.PlayerActivity;
import com.telraren.wetv.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class PlayerScreenTest extends ServerTest {
	private ActivityController<PlayerActivity> screen;
	private PlayerActivity activity;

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

	private void tap(final int id) {
		activity.findViewById(id).performClick();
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
		await(() -> views("id=m1").equals(List.of("impression=0 -> 200", "start=0 -> 200")));
		advance(5);
		tap(R.id.play_pause);
		assertEquals("Play", text(R.id.play_pause));
		await(() -> views("id=m1").contains("played=5 -> 200"));
	}
}
