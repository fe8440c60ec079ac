/*
 * A sub-menu with four text rows and a back arrow. Two rows open Activity_brb and Activity_byb.
 * The other two pass this activity to MyApplication.unable instead of starting any screen.
 */
package com.oblania.activity.reportforms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblania.activity.R;
import com.oblania.utils.MyApplication;

public class Activity_sw extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sw);
		TextView sw_day=(TextView)findViewById(R.id.sw_day);
		sw_day.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The Intent is built from the application context, which only supplies the
				// package for the explicit component. startActivity is still called on the
				// Activity, so no new-task flag is needed.
				Activity_sw.this.startActivity(new Intent(Activity_sw.this.getApplicationContext(),Activity_brb.class));
			}
		
		});
		TextView sw_month=(TextView)findViewById(R.id.sw_month);
		sw_month.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Activity_sw.this.startActivity(new Intent(Activity_sw.this.getApplicationContext(),Activity_byb.class));
			}
		
		});
		TextView sw_sz=(TextView)findViewById(R.id.sw_sz);
		sw_sz.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// This row and sw_cost make the same call, so from this screen they behave the
				// same.
				MyApplication.unable(Activity_sw.this);
			}
		});
		TextView sw_cost=(TextView)findViewById(R.id.sw_cost);
		sw_cost.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				MyApplication.unable(Activity_sw.this);
			}
		});
		ImageView back=(ImageView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				Activity_sw.this.finish();
			}			
		});
	}	
}
