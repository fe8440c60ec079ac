/*
 * Only inflates contactservice_activity; the screen has no behaviour beyond its layout.
 */
package com.oblania.activity.manager;

import android.app.Activity;
import android.os.Bundle;

import com.oblania.activity.R;

/**
 * 联系客服
 */
public class Activity_contactservice extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactservice_activity);
	}
}
