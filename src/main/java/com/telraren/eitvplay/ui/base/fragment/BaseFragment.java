/*
 * Gives the app's fragments a rootView field for subclasses to set in onCreateView, and access to
 * the stored cloud API instance.
 */
package com.telraren.eitvplay.ui.base.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvplay.EitvApplication;

/**
 * Base of the app's fragments.
 */
public abstract class BaseFragment extends Fragment {
	protected View rootView;

	protected Instance getAppInstance() {
		// Null until PlayerActivity has received the instance.
		return EitvApplication.currentInstance;
	}
}
