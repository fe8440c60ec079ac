/*
 * Each time a subclass starts, its action bar shows the up arrow with no icon or logo; screens
 * without an action bar are skipped.
 */
package com.oblania.utils;

import android.app.ActionBar;
import android.app.Activity;

public class BaseActivity extends Activity {

	@Override
	protected void onStart() {
		super.onStart();
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);
		}
	}
}
