/*
 * Declares the two hooks every activity provides: showing or hiding its loading state, and
 * clearing cookies.
 */
package com.telraren.eitvplay.ui.base.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities.
 */
public abstract class BaseActivity extends AppCompatActivity {

	public abstract void onLoadingStateChanged(boolean isLoading);

	public abstract void onCookiesCleanup();
}
