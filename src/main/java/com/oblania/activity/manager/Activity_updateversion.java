/*
 * Activity that only shows the updateversion_activity layout; onCreate does nothing else.
 */
package com.oblania.activity.manager;

import android.app.Activity;
import android.os.Bundle;

import com.oblania.activity.R;

/**
 * 检测版本更新的activity
 */
public class Activity_updateversion extends Activity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updateversion_activity);
	}
}
