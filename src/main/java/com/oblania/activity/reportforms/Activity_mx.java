/*
 * Shows a menu of four text rows and a back arrow. Each row opens HListActivity through its static
 * actionStart, passing this activity and a string code ("0", "1", "3" or "5"). The code string is
 * the only thing that differs between rows, and the back arrow closes the screen.
 */
package com.oblania.activity.reportforms;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblania.activity.R;

public class Activity_mx extends Activity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mx);
        //资产明细
        TextView mxzc=(TextView)findViewById(R.id.mxzc);
        mxzc.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Rows are told apart only by the code string handed to HListActivity.actionStart,
				// so changing that string is how to retarget a row.
				HListActivity.actionStart(Activity_mx.this,"0");
			}
        	
        });
        //负债明细
        TextView mxfz=(TextView)findViewById(R.id.mxfz);
        mxfz.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				HListActivity.actionStart(Activity_mx.this,"1");
			}
        	
        });
        //权益明细
        TextView mxqy=(TextView)findViewById(R.id.mxqy);
        mxqy.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				HListActivity.actionStart(Activity_mx.this,"3");
			}
        	
        });
        //损益明细
        TextView mxsy=(TextView)findViewById(R.id.mxsy);
        mxsy.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				HListActivity.actionStart(Activity_mx.this,"5");
			}
        	
        });
        // finish() pops this activity off the back stack, which returns the user to the screen
        // that launched it, such as the report menu.
        ImageView back=(ImageView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				Activity_mx.this.finish();
			}			
		});
    }
    
}
