/*
 * Only inflates ourservice_activity; the screen has no behaviour beyond its layout.
 */
package com.oblania.activity.manager;

import android.app.Activity;
import android.os.Bundle;

import com.oblania.activity.R;

public class Activity_ourservice extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ourservice_activity);
	}
}
