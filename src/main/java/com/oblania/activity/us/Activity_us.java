/*
 * Builds the account menu screen: a list whose rows and tap targets depend on the stored isaccorp
 * flag, and a button that asks for confirmation before going back to the login screen. onCreate
 * reads the preferences, picks parallel icon and label arrays, and maps them into a SimpleAdapter.
 * Item clicks are wired to nextNode, which starts the chosen activity. Home in the action bar just
 * finishes this screen.
 */
package com.oblania.activity.us;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.oblania.activity.R;
import com.oblania.activity.loginreg.Activity_confirm_corp;
import com.oblania.activity.loginreg.Activity_login;
import com.oblania.activity.manager.Activity_changerpassword;
import com.oblania.activity.manager.Activity_personmanager;
import com.oblania.utils.BaseActivity;
import com.oblania.utils.getSharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_us extends BaseActivity {
	/**
	 * icons, lefts and rights are parallel arrays indexed by list position. The row loop uses
	 * icons.length, so all three must have the same length.
	 */
	private int[] icons;
	private int[] lefts;
	private int[] rights;
	/**
	 * Kept as a field because the click listener reads it again to decide what row 0 opens.
	 */
	private String isaccorp;
	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_us);

		sharedPreferences = getSharedPreferencesUtils.getInstance(Activity_us.this);
		
		Button us_btn = (Button)findViewById(R.id.us_btn);
		us_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Activity_us.this);
				builder.setTitle("确定退出应用?");
				builder.setPositiveButton(R.string.alert_dialog_confirm, new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// If a login activity is already in the task, CLEAR_TOP closes everything
						// above it, including this screen. Otherwise a new login activity is
						// started on top.
						Intent intent = new Intent();
						
						intent.setClass(Activity_us.this, Activity_login.class);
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
		
		// A missing key defaults to "N", so with no stored flag the six-row list appears. Only an
		// exact "Y" gives the single switch row.
		isaccorp = sharedPreferences.getString("isaccorp", "N");
		if ("Y".equals(isaccorp)) {
			icons = new int[]{
					R.drawable.us_switch
			};
			lefts = new int[]{
					R.string.us_left_switch
			};
			rights = new int[]{
					R.string.us_right_arrow
			};
		} else {
			icons = new int[]{
					R.drawable.n_person_manager,
					R.drawable.introduce,
					R.drawable.us_ywhz,
					R.drawable.us_wypj,
					R.drawable.leave_words,
					R.drawable.us_wdkf
			};
			lefts = new int[]{
					R.string.us_left_pm,
					R.string.us_left_cp,
					R.string.us_left_ywhz,
					R.string.us_left_wypj,
					R.string.us_left_leave_words,
					R.string.us_left_myservice
			};
			// Row 0 shows a version string on the right, and the other five rows show an arrow.
			rights = new int[]{
					R.string.us_right_version,
					R.string.us_right_arrow,
					R.string.us_right_arrow,
					R.string.us_right_arrow,
					R.string.us_right_arrow,
					R.string.us_right_arrow
			};
		}
		
		List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < icons.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("icon", icons[i]);
			// Labels are resolved from resource ids to strings here. Icons stay as drawable ids,
			// which SimpleAdapter binds to an ImageView as an image resource.
			map.put("left", getResources().getString(lefts[i]));
			map.put("right", getResources().getString(rights[i]));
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions index the list built above. In the "Y" case only position 0 exists, so
				// cases 1 to 5 are reachable only with the six-row list. Their order must stay
				// aligned with the lefts array.
				switch (position) {
				case 0:
					if ("Y".equals(isaccorp)) {
						nextNode(Activity_confirm_corp.class);
					} else {
						nextNode(Activity_personmanager.class);
					}
					break;
				case 1:
					nextNode(Activity_changerpassword.class);
					break;
				case 2:
					nextNode(Activity_Businesscooperation.class);
					break;
				case 3:
					nextNode(Activity_comment.class);
					break;
				case 4:
					nextNode(Activity_leave_words.class);
					break;
				case 5:
					nextNode(Activity_customer_service.class);
					break;
				}
			}
		});
	}
	
	/**
     * 导航条上点击的判断
     */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		return true;
	}
	
	/**
	 * Starts the given activity class with no extras, leaving this screen on the back stack.
	 */
	public void nextNode(Class claz) {
		Intent intent = new Intent(this, claz);
		startActivity(intent);
	}
}
