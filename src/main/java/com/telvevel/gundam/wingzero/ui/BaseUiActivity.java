package com.telvevel.gundam.wingzero.ui;

import android.app.Activity;

/**
 * Base of the app's screens: a framework Activity with the framework ActionBar.
 */
public class BaseUiActivity extends Activity {

	/**
	 * Hook for setting up the action bar; screens override it and call super.initActionBar().
	 */
	protected void initActionBar() {
	}
}
