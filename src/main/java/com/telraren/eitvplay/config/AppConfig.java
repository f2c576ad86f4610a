/*
 * Reads the app's settings from system properties on every call, so a property set later is seen
 * by the next read.
 */
package com.telraren.eitvplay.config;

/**
 * The app's settings, given as system properties of the process that hosts it:
 * eitv.api_url (the cloud API's address), eitv.playlist (the playlist that the player screen
 * opens) and eitv.custom_theme (true applies the instance's colours).
 */
public final class AppConfig {

	private AppConfig() {
	}

	public static String getApiUrl() {
		// Null when the property is unset.
		return System.getProperty("eitv.api_url");
	}

	public static String getPlaylistId() {
		return System.getProperty("eitv.playlist");
	}

	public static boolean isCustomThemeEnabled() {
		// True only when the property is set to true, in any letter case; an unset property gives
		// false.
		return Boolean.getBoolean("eitv.custom_theme");
	}
}
