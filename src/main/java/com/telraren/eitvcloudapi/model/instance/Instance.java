/*
 * Holds two theme colours of the instance, filled from JSON by Gson.
 */
package com.telraren.eitvcloudapi.model.instance;

/**
 * The app instance of the cloud API: its theme colours, as "#RRGGBB".
 */
public class Instance {
	public String color_body_bg;
	public String color_body_font;
}
