/*
 * The navigation panel implements this in PlayerActivity, and the Player calls it from its posted
 * open step, before the impression.
 */
package com.telraren.eitvplay.player.playback;

/**
 * Told by the Player when the info of the media it opened is created.
 */
public interface PlaybackListener {
	void onMediaInfoCreated();
}
