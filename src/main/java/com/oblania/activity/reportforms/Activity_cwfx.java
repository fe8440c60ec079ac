/*
 * Shows the financial analysis layout and closes the screen when its back image is tapped.
 */
package com.oblania.activity.reportforms;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.oblania.activity.R;

/**
 * 财务分析
 */
public class Activity_cwfx extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cwfx);
		ImageView back=(ImageView)findViewById(R.id.cwfx_back);
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Returns to whichever screen started this one.
				Activity_cwfx.this.finish();
			}
		});
	}
}
