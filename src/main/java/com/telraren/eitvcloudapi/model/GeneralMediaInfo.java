/*
 * Holds one media as Gson fills it from the cloud API, with field names matching the JSON keys.
 */
package com.telraren.eitvcloudapi.model;

/**
 * A media of the cloud API, as its JSON names it.
 */
public class GeneralMediaInfo {
	public String id;
	public String collection;
	public String type;
	public String name;
	public String thumb_url;
	// Length of the stream in seconds; 0 for a live stream.
	public long duration;
	/**
	 * Playlist.markBlockedMedias sets this, and the media list reads it to dim the item.
	 */
	public boolean playlist_blocked;
}
