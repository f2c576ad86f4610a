/*
 * Holds the cloud API's instance in a static field: PlayerActivity sets it when the instance
 * arrives, BaseFragment.getAppInstance reads it, and it stays null before that.
 */
package com.telraren.eitvplay;

import android.app.Application;

import com.telraren.eitvcloudapi.model.instance.Instance;

/**
 * The app. It holds the app instance that the cloud API gives, once the player screen loaded it.
 */
public class EitvApplication extends Application {
	public static Instance currentInstance;
}
