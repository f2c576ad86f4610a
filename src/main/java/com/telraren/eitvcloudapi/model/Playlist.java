/*
 * Models one page of a playlist as Gson fills it, and keeps the forced-order lock on its media.
 * unblockNextMedia adds a media to unblocked_media, and markBlockedMedias then rewrites
 * playlist_blocked on every loaded media from that list; the list views read that flag to dim
 * items. Media are matched by id and collection together, and only among the pages loaded into
 * media.
 */
package com.telraren.eitvcloudapi.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a playlist of the cloud API, as its JSON names it.
 */
public class Playlist {

	public static class PlaylistInfo {
		public String id;
		// Forced order: each media stays blocked until the one before it is watched up to view_percent.
		public boolean force_list;
		/**
		 * The watched percentage that unblockNextMedia compares with, on the same 0 to 100 scale
		 * that PlayerController computes.
		 */
		public int view_percent;
	}

	public static class Pagination {
		public int current;
		public boolean last;
	}

	public PlaylistInfo playlistInfo;
	public int view_percent;
	public GeneralMediaInfo initial_media;
	public List<GeneralMediaInfo> media = new ArrayList<>();
	public Pagination media_pagination;
	// The media of the whole playlist that a forced order has opened.
	public List<GeneralMediaInfo> unblocked_media = new ArrayList<>();

	private static boolean same(final GeneralMediaInfo media, final String id, final String collection) {
		return media.id.equals(id) && media.collection.equals(collection);
	}

	/**
	 * Returns the first match among the loaded media, or -1 when none matches, which callers treat
	 * as nothing to do.
	 */
	public int indexOf(final String id, final String collection) {
		for (int i = 0; i < media.size(); i++) {
			if (same(media.get(i), id, collection)) {
				return i;
			}
		}
		return -1;
	}

	public boolean isNextMediaBlocked(final String id, final String collection) {
		final int index = indexOf(id, collection);
		// False when the media is not loaded or is the last loaded one, since there is nothing
		// after it to check.
		return index >= 0 && index + 1 < media.size() && media.get(index + 1).playlist_blocked;
	}

	// In a forced order, a media is blocked unless it is in unblocked_media.
	public void markBlockedMedias() {
		for (final GeneralMediaInfo item : media) {
			boolean unblocked = false;
			for (final GeneralMediaInfo open : unblocked_media) {
				unblocked |= same(open, item.id, item.collection);
			}
			// Every media is recomputed on each call, so this also clears marks: without
			// force_list every media ends up unblocked, whatever unblocked_media holds.
			item.playlist_blocked = playlistInfo.force_list && !unblocked;
		}
	}

	/**
	 * Once a media is watched up to the playlist's view_percent, a forced order opens the media
	 * after it.
	 */
	public void unblockNextMedia(final String id, final String collection, final int watchedPercent) {
		final int index = indexOf(id, collection);
		// Example with view_percent 80: a call at 79 returns here, and a call at 80 opens the next
		// media. The playlist_blocked check also keeps a media from being added to unblocked_media
		// twice.
		if (!playlistInfo.force_list || watchedPercent < playlistInfo.view_percent || index < 0
				|| index + 1 >= media.size() || !media.get(index + 1).playlist_blocked) {
			return;
		}
		unblocked_media.add(media.get(index + 1));
		markBlockedMedias();
	}
}
