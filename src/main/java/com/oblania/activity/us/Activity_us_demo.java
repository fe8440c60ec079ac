/*
 * Shows a fixed five-row account menu, a logout button with confirmation, and a lookup of service
 * organizations. Tapping row 1 calls getData. getData builds a JSON request from stored
 * credentials and hands it to MyThread along with the handler field. handleMessage parses the
 * reply, saves the address and coordinates to SharedPreferences, and opens the server-setting
 * screen with the organization names. Rows 2 and 3 are blocked while the isdemo preference is "1".
 */
package com.oblania.activity.us;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.oblania.activity.R;
import com.oblania.activity.loginreg.Activity_confirm_org;
import com.oblania.activity.loginreg.Activity_login;
import com.oblania.activity.loginreg.Activity_us_serversetting;
import com.oblania.activity.manager.Activity_changerpassword;
import com.oblania.utils.BaseActivity;
import com.oblania.utils.MyThread;
import com.oblania.utils.Pub;
import com.oblania.utils.getSharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_us_demo extends BaseActivity {
	
	/**
	 * Read for credentials and the isdemo flag, and written by the handler. It is assigned in
	 * onCreate, so getData and the handler rely on onCreate having run first.
	 */
	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_us_demo);

		sharedPreferences = getSharedPreferencesUtils.getInstance(Activity_us_demo.this);
		
		Button us_btn = (Button)findViewById(R.id.us_btn);
		us_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Activity_us_demo.this);
				builder.setTitle("确定退出应用?");
				builder.setPositiveButton(R.string.alert_dialog_confirm, new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						
						// CLEAR_TOP returns to a login activity already in the task and closes
						// this screen. If none exists, a new login activity is started.
						intent.setClass(Activity_us_demo.this, Activity_login.class);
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
		
		// icons, lefts and rights are parallel. Positions 0 to 4 in the click switch below follow
		// this order.
		int[] icons = new int[]{
				R.drawable.introduce,
				R.drawable.us_fwjg,
				R.drawable.us_ywhz,
				R.drawable.us_wypj,
				R.drawable.us_qrqy
		};
		int[] lefts = new int[]{
				R.string.us_left_cp,
				R.string.us_left_wdfwjg,
				R.string.us_left_ywhz,
				R.string.us_left_wypj,
				R.string.us_qyfwjg
		};
		int[] rights = new int[]{
				R.string.us_right_arrow,
				R.string.us_right_arrow,
				R.string.us_right_arrow,
				R.string.us_right_arrow,
				R.string.us_right_arrow
		};
		
		List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < icons.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("icon", icons[i]);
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
				switch (position) {
				case 0:
					nextNode(Activity_changerpassword.class);
					break;
				case 1:
					getData();
					break;
				case 2:
					// A missing or empty isdemo value is not "1", so the row opens normally. Only
					// an exact "1" shows the not-yet-signed toast.
					if ("1".equals(sharedPreferences.getString("isdemo", ""))) {
						Toast.makeText(Activity_us_demo.this, "您还未签约", Toast.LENGTH_SHORT).show();
					} else {
						nextNode(Activity_Businesscooperation.class);
					}
					break;
				case 3:
					if ("1".equals(sharedPreferences.getString("isdemo", ""))) {
						Toast.makeText(Activity_us_demo.this, "您还未签约", Toast.LENGTH_SHORT).show();
					} else {
						nextNode(Activity_comment.class);
					}
					break;
				case 4:
					// Calling finish() right after starting the next screen removes this menu from
					// the back stack, so Back from the organization confirmation does not land
					// here.
					nextNode(Activity_confirm_org.class);
					finish();
					break;
				}
			}
		});
	}
	
	/**
	 * Held as a field so that getData passes the same instance with every request. It checks no
	 * message code, so it treats any message it receives as a reply string.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		
		// These fields keep the last parsed values from one message to the next. On a non-zero
		// rescode only the preferences are cleared; these fields are left as they were.
		private String corpaddr;
		private String longitude;
		private String latitude;
		private String rescode;
		private String resmsg;

		@Override
		public void handleMessage(Message msg) {
			String res = (String)msg.obj;
			// Only replies starting with "{" are parsed. Anything else, including error text, is
			// shown as a toast unchanged.
			if(res.startsWith("{")){
				JSONObject jsonObj;
				
				ArrayList<String> arrayList = null;
				
				try {
					jsonObj = new JSONObject(res);
					rescode = jsonObj.get("rescode").toString();
					// A rescode of "0" takes the success branch. Any other value clears the stored
					// location keys, and the settings screen still opens afterwards.
					if ("0".equals(rescode)) {
						corpaddr = jsonObj.get("corpaddr").toString();
						longitude = jsonObj.get("longitude").toString();
						latitude = jsonObj.get("latitude").toString();
						sharedPreferences.edit()
						.putString("corpaddr", corpaddr)
						.putString("longitude", longitude)
						.putString("latitude", latitude)
						.commit();
						
						// corpaddr 形如 "城市,编码"
						if (corpaddr != null && corpaddr.indexOf(",") != -1) {
							// Example: "CityA,0101" splits into two parts, storing city "CityA"
							// and codekey "0101". A value like "a,b,c" gives three parts and is
							// skipped, so the earlier city and codekey stay.
							String [] arr = corpaddr.split(",");
							if(arr.length == 2){
								sharedPreferences.edit()
								.putString("city", arr[0])
								.putString("codekey", arr[1])
								.commit();
							}
						}
						
						arrayList = new ArrayList<String>();
						resmsg = jsonObj.get("resmsg").toString();
						// resmsg carries a JSON array encoded as a string, so it is parsed a
						// second time. Each element must have an orgname; otherwise a
						// JSONException stops the method before navigation.
						JSONArray jsonArray = new JSONArray(resmsg);
						for (int i = 0; i < jsonArray.length(); i++) {
							String orgname = jsonArray.getJSONObject(i).getString("orgname");
							arrayList.add(orgname);
						}
					} else {
						// This branch also clears orgname, which the success branch never writes.
						// arrayList stays null here, so the next screen receives a null orgnames
						// extra.
						sharedPreferences.edit()
						.putString("corpaddr", "")
						.putString("city", "")
						.putString("codekey", "")
						.putString("orgname", "")
						.putString("longitude", "")
						.putString("latitude", "")
						.commit();
					}
					
					// Reached for both rescode outcomes. Only a JSONException skips opening the
					// settings screen, and then the stack trace is printed.
					Intent intent = new Intent(Activity_us_demo.this, Activity_us_serversetting.class);
					intent.putStringArrayListExtra("orgnames", arrayList);
					startActivity(intent);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				Toast.makeText(Activity_us_demo.this, res, Toast.LENGTH_SHORT).show();
			}
		}
		
	};
	
	protected void getData() {
		// Pub.ip and Pub.port form the servlet URL, so both must be set. Otherwise a toast is
		// shown instead of sending a request.
		if(Pub.ip != null && Pub.port != null){
			JSONObject jsonObject = new JSONObject();
			try {
				// systype "0" and operate "60" are fixed request fields. The other values come
				// from preferences and default to empty strings when absent.
				jsonObject.put("systype", "0");
				jsonObject.put("pk_corp", sharedPreferences.getString("pk_corp", ""));
				jsonObject.put("token",  sharedPreferences.getString("token", ""));
				jsonObject.put("account_id",  sharedPreferences.getString("account_id", ""));
				jsonObject.put("account",  sharedPreferences.getString("account", ""));
				jsonObject.put("operate", "60");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			String json = jsonObject.toString();
			
			// The handler field is passed so that the reply is processed in handleMessage above.
			// The JSON body and Pub.WDFUJG go to MyThread with it.
			MyThread myThread = new MyThread("http://" + Pub.ip + ":" + Pub.port + "/ynt/userServlet", handler, null, json, Pub.WDFUJG);
			
			myThread.start();
			
		}else{
			Toast.makeText(this, R.string.ipportError, Toast.LENGTH_SHORT).show();
		}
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
	 * Starts the target with no extras. Unlike row 4, this leaves the menu on the back stack.
	 */
	public void nextNode(Class claz) {
		Intent intent = new Intent(this, claz);
		startActivity(intent);
	}
	
}
