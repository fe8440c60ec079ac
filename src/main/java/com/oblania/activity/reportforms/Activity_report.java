/*
 * Acts as a report hub with no state of its own: six text rows each start a different activity
 * with an explicit Intent, and the back arrow finishes this screen. The Intents carry no extras,
 * so the target screens get nothing from this menu beyond being started.
 */
package com.oblania.activity.reportforms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblania.activity.R;

public class Activity_report extends Activity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        // Each row listener builds an explicit Intent from this activity and a target class. Every
        // target must be declared in the manifest, or startActivity throws
        // ActivityNotFoundException.
        TextView swbb=(TextView)findViewById(R.id.swbb);
        swbb.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Activity_report.this.startActivity(new Intent(Activity_report.this,Activity_sw.class));
			}
		});
        
        //资金流水
        TextView zjls=(TextView)findViewById(R.id.zjls);
        zjls.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Activity_report.this.startActivity(new Intent(Activity_report.this,Activity_bxjll.class));
			}
		});
        
        //资产负债
        TextView zc=(TextView)findViewById(R.id.zc);
        zc.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Activity_report.this.startActivity(new Intent(Activity_report.this,Activity_bzcfz.class));
			}
		});
        
        //明细
        TextView mx=(TextView)findViewById(R.id.mx);
        mx.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The detail row leads to Activity_mx, which is one more menu level before any
				// list screen appears.
				Activity_report.this.startActivity(new Intent(Activity_report.this,Activity_mx.class));
			}
		});
        //利润
        TextView lr=(TextView)findViewById(R.id.lr);
        lr.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Activity_report.this.startActivity(new Intent(Activity_report.this,Activity_blr.class));
			}
		});
        
        //财务分析
        TextView cwfx=(TextView)findViewById(R.id.cwfx);
        cwfx.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Activity_report.this.startActivity(new Intent(Activity_report.this,Activity_cwfx.class));
			}
		});
        
        // The back arrow finishes this activity instead of starting its parent again, so returning
        // to the parent does not add another entry to the back stack.
        ImageView back=(ImageView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				Activity_report.this.finish();
			}			
		});
    }
    
}
