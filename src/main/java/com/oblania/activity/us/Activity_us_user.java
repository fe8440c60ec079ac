/*
 * Builds the about-us screen for staff of a signed company: a list built from three parallel
 * arrays, plus an exit button that asks for confirmation and then returns to login. Row i shows
 * icons[i] and the text of lefts[i], and tapping it passes nodes[i] to nextNode, which starts that
 * activity. The layout and arrays are plain protected fields, so a subclass can replace them in
 * its constructor. onCreate reads them only after construction has finished.
 */
package com.oblania.activity.us;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.oblania.activity.R;
import com.oblania.activity.loginreg.Activity_login;
import com.oblania.activity.manager.Activity_changerpassword;
import com.oblania.utils.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关于我们（已签约公司的普通员工）：与Activity_us相同，但没有人员管理
 */
public class Activity_us_user extends BaseActivity {
	/**
	 * Must contain us_btn and listViewUs, because onCreate looks up both views.
	 */
	protected int layout = R.layout.activity_us_user;
	protected int[] icons = new int[]{
			R.drawable.introduce,
			R.drawable.us_ywhz,
			R.drawable.us_wypj,
			R.drawable.leave_words,
			R.drawable.us_wdkf
	};
	/**
	 * Must be at least as long as icons, since the row loop indexes it by each icons position.
	 */
	protected int[] lefts = new int[]{
			R.string.us_left_cp,
			R.string.us_left_ywhz,
			R.string.us_left_wypj,
			R.string.us_left_leave_words,
			R.string.us_left_myservice
	};
	/**
	 * Indexed by the tapped row's position, so its order must match icons and lefts.
	 */
	protected Class<?>[] nodes = new Class<?>[]{
			Activity_changerpassword.class,
			Activity_Businesscooperation.class,
			Activity_comment.class,
			Activity_leave_words.class,
			Activity_customer_service.class
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(layout);
		
		Button us_btn = (Button)findViewById(R.id.us_btn);
		us_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Activity_us_user.this);
				builder.setTitle("确定退出应用?");
				builder.setPositiveButton(R.string.alert_dialog_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClass(Activity_us_user.this, Activity_login.class);
						// If a login activity is already in the task, the screens above it are
						// closed rather than a second login being stacked on top.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});
				builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
		
		List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
		// Builds one map per icon; its keys match the adapter's from array, which binds them to
		// icon, left and right in item_us.
		for (int i = 0; i < icons.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("icon", icons[i]);
			map.put("left", getResources().getString(lefts[i]));
			map.put("right", getResources().getString(R.string.us_right_arrow));
			listData.add(map);
		}
		
		SimpleAdapter adapter = new SimpleAdapter(
				this, 
				listData, 
				R.layout.item_us, 
				new String[]{"icon", "left", "right"}, 
				new int[]{R.id.icon, R.id.left, R.id.right}
				);

		ListView listViewUs = (ListView)findViewById(R.id.listViewUs);
		listViewUs.setAdapter(adapter);
		listViewUs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> root, View view, int position, long arg3) {
				nextNode(nodes[position]);
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the up arrow shown by BaseActivity finishes the screen, but every item is reported
		// as handled.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		return true;
	}
	
	/**
	 * Overridable hook for row taps; the demo subclass uses it to block rows.
	 */
	public void nextNode(Class claz) {
		Intent intent = new Intent(this, claz);
		startActivity(intent);
	}
}
