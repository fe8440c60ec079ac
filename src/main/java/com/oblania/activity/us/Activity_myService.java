/*
 * Shows the current company's service details as a two-column list of labels and values. onCreate
 * sets the layout and calls doAction with User.corpname. doAction builds a query URL and starts a
 * MyThread with an inline handler. The handler turns the reply into key/value rows and binds them
 * to R.id.listViewService. The Up button either rebuilds the back stack or returns to the parent
 * activity that already exists.
 */
package com.oblania.activity.us;

import android.annotation.SuppressLint;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.oblania.activity.R;
import com.oblania.utils.BaseActivity;
import com.oblania.utils.MyThread;
import com.oblania.utils.Pub;
import com.oblania.utils.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_myService extends BaseActivity {
	
	/**
	 * Launcher helper: it starts this screen with no extras, because doAction reads the company
	 * name from User rather than from the intent.
	 */
	public static void actionStart(Context context) {
        Intent intent = new Intent(context, Activity_myService.class);
        context.startActivity(intent);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_service);
		
		doAction(User.corpname);
	}
	
	/**
     * 导航条上点击的判断
     */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// If the parent is not in this task, a new back stack is built with the parent.
				// Otherwise CLEAR_TOP returns to the parent instance that already exists.
				Intent upIntent = NavUtils.getParentActivityIntent(this);
				if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
					TaskStackBuilder.create(this)
					.addNextIntent(upIntent)
					.startActivities();
				} else {
					upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					navigateUpTo(upIntent);
				}
				break;
		}
		// Returns true for every item, so the event is consumed even when it is not Home.
		return true;
	}
	
	/**
	 * 获取企业服务信息并显示在列表中
	 */
	@SuppressLint("HandlerLeak")
	private void doAction(String corpname) {
	    // The name is URL-encoded so that spaces or non-ASCII characters survive as a query
	    // parameter.
	    String uri = Pub.rootUrl + Pub.myService + "?corpname=" + Uri.encode(corpname);
		MyThread myThread = new MyThread(uri, new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// Only message code 21 is handled, the same value passed as MyThread's last
					// argument. Any other code is ignored.
					case 21:
						String res = (String)msg.obj;
						// A reply that starts with neither a brace nor a bracket is treated as
						// plain text and shown as a toast unchanged.
						if (!res.startsWith("{") && !res.startsWith("[")) {
							Toast.makeText(Activity_myService.this, res, Toast.LENGTH_SHORT)
							.show();
						} else {
							// Slot order follows the rows: 0 is the corp name, 1 def1, 2
							// foreignname, 3 def2, 4 def3. service_keys must list its labels in
							// that order. If parsing stops part way, the later slots stay null,
							// the list is still built and the tip toast appears.
							String[] tokens = new String[5];
							try {
								tokens[0] = User.corpname;
								// A reply starting with "[" gets here as well. JSONObject rejects
								// it, so it ends in the catch with only tokens[0] filled.
								JSONObject jsonObject = new JSONObject(res);
								tokens[1] = jsonObject.getString("def1");
								tokens[3] = jsonObject.getString("def2");
								tokens[4] = jsonObject.getString("def3");
								tokens[2] = jsonObject.getString("foreignname");
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(Activity_myService.this, R.string.myserviceTip, Toast.LENGTH_SHORT).show();
							}
							String[] keys = getResources().getStringArray(R.array.service_keys);
							
							List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
							for (int i = 0; i < keys.length; i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("key", keys[i]);
								map.put("value", tokens[i]);
								listData.add(map);
							}
							
							SimpleAdapter adapter = new SimpleAdapter(
									Activity_myService.this, 
									listData, 
									R.layout.item_service, 
									new String[]{"key", "value"}, 
									new int[]{R.id.key, R.id.value}
									);
							
							ListView listViewUs = (ListView)findViewById(R.id.listViewService);
							listViewUs.setAdapter(adapter);
						}
						break;
				}
			}
		}, 21);
		myThread.start();
	}
}
