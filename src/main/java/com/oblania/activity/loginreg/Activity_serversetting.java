/*
 * Lets a user in registration choose a company location and one or more service organizations,
 * then sends the choices to the server. Tapping the address row opens Activity_corpaddr (request
 * 100), and tapping the service row opens Activity_serveraddr (request 110). onActivityResult
 * stores the returned coordinates and address in preferences and keeps the returned organization
 * list in slist. The finish button combines slist with the company entries in preferences into one
 * JSON request, sent on a MyThread whose reply arrives in handler. On success, handler clears the
 * location entries and moves on to Activity_tryout.
 */
package com.oblania.activity.loginreg;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblania.activity.R;
import com.oblania.activity.bean.ServiceOrg;
import com.oblania.utils.BaseActivity;
import com.oblania.utils.MyThread;
import com.oblania.utils.Pub;
import com.oblania.utils.getSharedPreferencesUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  服务机构及公司地址
 */
public class Activity_serversetting extends BaseActivity{
	private Button finish_setting;//结束并继续设定
	private LinearLayout get_addr, get_sevice;// 公司地址，服务机构
	private TextView tv_corp_addr, tv_service;
	/**
	 * Set only by a result from the address picker on this screen, never read back from
	 * preferences; the organization picker stays locked until both are non-empty.
	 */
	private String longitude, latitude;
	private SharedPreferences sharedPreferences;
	/**
	 * Null until the organization picker first returns; the finish button refuses to submit while
	 * it is null.
	 */
	private ArrayList<ServiceOrg> slist;//服务机构集合
	/**
	 * Names taken from slist and handed back to the organization picker so it can show the current
	 * selection.
	 */
	private ArrayList<String> orgnames;//服务机构名称
	ArrayList<ServiceOrg> list ;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serversetting_activity);
		sharedPreferences = getSharedPreferencesUtils.getInstance(this);
		init();
		initClickListener();
	};
	private void init() {
		finish_setting = (Button) findViewById(R.id.finish_setting);
		get_addr =  (LinearLayout) findViewById(R.id.get_addr);
		get_sevice = (LinearLayout) findViewById(R.id.get_sevice);
		tv_corp_addr =(TextView) findViewById(R.id.tv_corp_addr);
		tv_service =(TextView) findViewById(R.id.tv_service);
	}
	private void initClickListener() {
		finish_setting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A server address and a picked organization list must both be present before
				// anything is sent; each missing piece gets its own toast.
				if (Pub.ip != null && Pub.port != null) {
					if(slist!=null){
						JSONObject jsonObject2 = new JSONObject();
						try {
							JSONArray arr = new JSONArray();
							for (int i = 0; i < slist.size(); i++) {
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("orgname", slist.get(i).getOrgname());
								jsonObject.put("pk_svorg", slist.get(i).getPk_svorg());
								jsonObject.put("tel", slist.get(i).getPhone());
								jsonObject.put("orgshortname", slist.get(i).getOrgshortname());
								arr.put(jsonObject);
							}
							jsonObject2.put("systype", "0");
							// The array is stored in its string form, so the server receives items
							// as a JSON-encoded string inside the outer object, not as a nested
							// array.
							jsonObject2.put("items", arr.toString());
							// Company name, account and pk_corp come from preferences written by
							// earlier steps; corpaddr, longitude and latitude come from the
							// address result saved in onActivityResult.
							jsonObject2.put("corpname", sharedPreferences.getString("corpname", ""));
							jsonObject2.put("corpaddr", sharedPreferences.getString("corpaddr", ""));
							jsonObject2.put("account", sharedPreferences.getString("account", ""));
							jsonObject2.put("pk_corp", sharedPreferences.getString("pk_corp", ""));
							jsonObject2.put("longitude", sharedPreferences.getString("longitude", ""));
							jsonObject2.put("latitude", sharedPreferences.getString("latitude", ""));
							jsonObject2.put("operate", ""+61);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String json = jsonObject2.toString();
						// The request runs off the main thread, and its reply comes back through
						// handler tagged with Pub.SERVERFINISH.
						MyThread myThread = new MyThread("http://" + Pub.ip
								+ ":" + Pub.port + "/ynt/userServlet", handler,
								null, json, Pub.SERVERFINISH);
						myThread.start();
					}else{
						Toast.makeText(Activity_serversetting.this, "请选择服务机构", Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(Activity_serversetting.this, R.string.ipportError, Toast.LENGTH_SHORT).show();
				}
			}
		});
		get_sevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
					Intent intent = new Intent(getApplicationContext(),Activity_serveraddr.class);
					intent.putStringArrayListExtra("orgnames", orgnames);
					startActivityForResult(intent, 110);
				} else {
					Toast.makeText(Activity_serversetting.this, "公司位置未设定", Toast.LENGTH_SHORT).show();
				}
			}
		});
		get_addr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),Activity_corpaddr.class);
				startActivityForResult(intent, 100);
			}
		});
	}
	
	/**
	 * Opens the given activity on top of this one without finishing it.
	 */
	public void nextNode(Class claz) {
		Intent intent = new Intent(this, claz);
		startActivity(intent);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		if (data != null) {
			if (resultCode == requestCode && requestCode == 100) {
				longitude = data.getExtras().getString("longitude");
				latitude = data.getExtras().getString("latitude");
				String addr = data.getExtras().getString("addr");
				if (addr != null) {
					// Commas are stripped for display only, so "A, B" shows as "A B" while the
					// stored corpaddr keeps the original text.
					String newaddr = addr.replace(",", "");
					tv_corp_addr.setText(newaddr);
				}
				// Saved so the finish request can read them, since it reads from preferences
				// rather than from the fields.
				sharedPreferences.edit().putString("longitude", longitude)
						.putString("latitude", latitude)
						.putString("corpaddr", addr).commit();
			} else if (resultCode == requestCode && requestCode == 110) {
				// Rebuilt on every pick so names from an earlier selection don't linger.
				orgnames = new ArrayList<String>();
				slist = (ArrayList<ServiceOrg>) data.getExtras().get("slist");
				// The label shows only the first organization plus an ellipsis; a pick of "X" and
				// "Y" reads "X...".
				String orgname = slist.get(0).getOrgname()+"...";
				tv_service.setText(orgname);
				for (int i = 0; i < slist.size(); i++) {
					orgnames.add(slist.get(i).getOrgname());
				}
			}
		}else if(requestCode==110&& resultCode==0){
			tv_service.setText("");
		}else if(requestCode==100&& resultCode==0){
			tv_corp_addr.setText("");
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.serversetting, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Skips organization selection, goes straight to the trial screen and closes this one.
		case R.id.setting_pass:
			startActivity(new Intent(getApplicationContext(), Activity_tryout.class));
			finish();
			break;
		case android.R.id.home:
			showDialog();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed to the exit dialog, so it never closes the screen directly;
		// the home arrow does the same.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Confirm finishes this activity, and cancel only dismisses the dialog.
	 */
	public void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("退出注册?");
		builder.setPositiveButton(R.string.alert_dialog_confirm,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Activity_serversetting.this.finish();
					}
				});
		builder.setNegativeButton(R.string.alert_dialog_cancel,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			switch (msg.what) {
			case Pub.SERVERFINISH:
				// A reply that doesn't start with "{" is treated as plain text and shown as it is.
				if (result.startsWith("{")) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// getString throws if rescode or resmsg is missing, which lands in the
						// catch and shows nothing.
						String rescode = jsonObject.getString("rescode");
						String resmsg = jsonObject.getString("resmsg");
						if ("0".equals(rescode)) {
							// On success the location and organization entries are blanked, while
							// account and the other registration entries stay for the login on the
							// next screen.
							sharedPreferences.edit()
							.putString("corpaddr", "")
							.putString("city", "")
							.putString("codekey", "")
							.putString("orgname", "")
							.putString("longitude", "")
							.putString("latitude", "").commit();
							Toast.makeText(Activity_serversetting.this, "成功选择服务机构", Toast.LENGTH_SHORT).show();
							startActivity(new Intent(getApplicationContext(), Activity_tryout.class));
							finish();
						}else {
								Toast.makeText(Activity_serversetting.this,resmsg, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					Toast.makeText(Activity_serversetting.this, result,Toast.LENGTH_SHORT).show();
				}
				
				break;
			}
		};
	};
}
