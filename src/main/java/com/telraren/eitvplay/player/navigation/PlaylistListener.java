/*
 * Called with the playlist after a new page has been loaded into it; PlayerController answers by
 * running its progress check again.
 */
package com.telraren.eitvplay.player.navigation;

import com.telraren.eitvcloudapi.model.Playlist;

/**
 * Told when a new page of the playlist is loaded.
 */
public interface PlaylistListener {
	void onPlaylistLoaded(Playlist playlist);
}
