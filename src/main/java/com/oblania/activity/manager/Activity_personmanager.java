/*
 * Shows the users returned by the server in a list and lets changes to a user's state, data
 * permission and account permission be sent back. onCreate calls getDate, which posts a request
 * with operate 5. The reply reaches the handler as a Pub.personmanager message, is parsed into
 * PersonManager rows and is handed to a new MyAdpter by digestData. changerData stores the chosen
 * row in fields and posts the state change; the handler's CHANGERSTATE branch reads those fields
 * to reload the list, patch the row or, for operates 51 and 52, open ShowDialog. Confirming that
 * dialog calls sendData (operate 55), whose reply arrives as message 40.
 */
package com.oblania.activity.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.oblania.activity.R;
import com.oblania.activity.adapter.MyAdpter;
import com.oblania.activity.bean.PersonManager;
import com.oblania.utils.MyApplication;
import com.oblania.utils.MyThread;
import com.oblania.utils.Pub;
import com.oblania.utils.getSharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_personmanager extends Activity {
	private SharedPreferences sharedPreferences;
	public ListView pm_lv;
	private FrameLayout pm_isLogining;
	private ImageView pm_back;
	private String operateitem;
	private String userstateitem;
	private int positionitem;
	private String usercodeitem;
	private String useriditem;
	/**
	 * Static, so it holds the adapter most recently built by digestData in any instance of this
	 * activity.
	 */
	private static MyAdpter myAdpter;
	/**
	 * Current checkbox states in the permission dialog: set from the server's Y/N values when the
	 * dialog opens, then updated by the checkbox listeners.
	 */
	private Boolean bdataIsChecked;
	private Boolean baccountIsChecked;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Rows from the last successful list load. The CHANGERSTATE branch patches them in place,
		// so a state change other than 54 relies on a list having been loaded first.
		private ArrayList<PersonManager> listAllData;
		public String rescode;

		public String getRescode() {
			return rescode;
		}

		public void handleMessage(android.os.Message msg) {
			// Any reply, success or failure, ends the loading state that init set up.
			pm_isLogining.setVisibility(View.GONE);
			pm_lv.setVisibility(View.VISIBLE);
			String res = (String) msg.obj;

			switch (msg.what) {
			// user list loaded
			case Pub.personmanager:
				// A reply not starting with { is shown as text, and the list gets the error
				// background.
				if (res.startsWith("{")) {
					try {
						JSONObject jsonObject = new JSONObject(res);
						String rescode = jsonObject.getString("rescode");
						String resmsg = jsonObject.getString("resmsg");
						listAllData = new ArrayList<PersonManager>();
						// rescode 0 with an array in resmsg gives rows; rescode 0 with any other
						// resmsg shows resmsg and the empty background.
						if ("0".equals(rescode)) {
							if (resmsg.startsWith("[")) {
								JSONArray arr = new JSONArray(resmsg);
								for (int i = 0; i < arr.length(); i++) {
									JSONObject jsonObject1 = arr
											.getJSONObject(i);
									String regdate = jsonObject1.get("regdate")
											.toString();
									String username = jsonObject1
											.get("username").toString();
									String userstate = jsonObject1.get(
											"userstate").toString();
									String usercode = jsonObject1
											.get("usercode").toString();
									String userid = jsonObject1.get("userid")
											.toString();
									PersonManager pm = new PersonManager(
											regdate, username, userstate,
											usercode, userid);
									listAllData.add(pm);
									// Written once per row, so after the loop the stored userid is
									// the last row's: with rows A, B and C it holds C's userid.
									SharedPreferences.Editor edit = sharedPreferences.edit();
									edit.putString("userid", userid);
									edit.commit();
								}
								// Passes null for isSuccese here, while the CHANGERSTATE branch
								// passes the rescode.
								digestData(listAllData, null);
							} else {
								Toast.makeText(Activity_personmanager.this,
										resmsg, Toast.LENGTH_SHORT).show();
								pm_lv.setBackgroundResource(R.drawable.ic_empty_page);
							}
						} else {
							Toast.makeText(Activity_personmanager.this, res,
									Toast.LENGTH_SHORT).show();
							pm_lv.setBackgroundResource(R.drawable.ic_empty_page);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(Activity_personmanager.this, res, Toast.LENGTH_SHORT)
							.show();
					pm_lv.setBackgroundResource(R.drawable.ic_error_page);

				}
				break;
			// user state changed
			case Pub.CHANGERSTATE:
				try {
					JSONObject jsonObject = new JSONObject(res);
					// Assigns the handler's rescode field, unlike the list branch, which uses a
					// local.
					rescode = jsonObject.getString("rescode");
					// A missing baccount or bdata throws JSONException even when rescode is 0, and
					// that lands in the failure toast below.
					String baccount = jsonObject.getString("baccount");
					String bdata = jsonObject.getString("bdata");
					if ("0".equals(rescode)) {
						// Operate 54 reloads the whole list from the server. Other operates update
						// only the stored row at positionitem with the new state and rebuild the
						// adapter.
						if ("54".equals(operateitem)) {
							getDate();
						} else {
							listAllData.get(positionitem).setUserstate(
									userstateitem);
							digestData(listAllData, rescode);
						}
						// Operates 51 and 52 also open the permission dialog, prefilled with the
						// baccount and bdata the server returned.
						if ("51".equals(operateitem)
								|| "52".equals(operateitem)) {
							ShowDialog(baccount, bdata);
						}
					} else {
						Toast.makeText(Activity_personmanager.this, "修改失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(Activity_personmanager.this, "修改失败",
							Toast.LENGTH_SHORT).show();
				}
				break;

			// permissions saved
			case 40:
				// Reply to sendData's permission update; success and failure both show resmsg.
				if (res.startsWith("{")) {
					try {
						JSONObject jsonObject = new JSONObject(res);
						String rescode = jsonObject.get("rescode").toString();
						String resmsg = jsonObject.get("resmsg").toString();
						if ("0".equals(rescode)) {
							Toast.makeText(Activity_personmanager.this, resmsg,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(Activity_personmanager.this, resmsg,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(Activity_personmanager.this, res, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			default:
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personmanager_activity);
		// Preferences must be loaded before getDate runs, because it reads the pk_corp, token and
		// account fields from them.
		sharedPreferences = getSharedPreferencesUtils.getInstance(this);
		init();
		getDate();
		pm_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
	}

	public void ShowDialog(String baccount, String bdata) {
		View customView = LayoutInflater.from(this).inflate(
				R.layout.item_personmanager_check, null);
		CheckBox checkBox1 = (CheckBox) customView
				.findViewById(R.id.checkBox1);
		CheckBox checkBox2 = (CheckBox) customView
				.findViewById(R.id.checkBox2);

		// Only an exact Y checks a box; N, other text or null leave it unchecked.
		bdataIsChecked = "Y".equals(bdata) ? true : false;
		baccountIsChecked = "Y".equals(baccount) ? true : false;
		// checkBox1 carries bdata and checkBox2 carries baccount.
		checkBox1.setChecked(bdataIsChecked);
		checkBox2.setChecked(baccountIsChecked);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("设置权限");
		builder.setView(customView);
		checkBox1
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						bdataIsChecked = isChecked;
					}
				});
		checkBox2
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						baccountIsChecked = isChecked;
					}
				});
		builder.setPositiveButton(R.string.alert_dialog_confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Converts the checked states back to Y/N. The user comes from
						// usercodeitem and useriditem, which the last changerData call set.
						String bdata = bdataIsChecked ? "Y" : "N";
						String baccount = baccountIsChecked ? "Y" : "N";
						sendData(usercodeitem, useriditem, bdata, baccount);
					}

				});
		builder.setNegativeButton(R.string.alert_dialog_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	public void sendData(String usercodeitem, String useriditem, String bdata,
			String baccount) {
		// Without a server ip and port nothing is sent, so no message-40 reply ever reaches the
		// handler.
		if (Pub.ip == null || Pub.port == null) {
			Toast.makeText(this, R.string.ipportError, Toast.LENGTH_SHORT)
					.show();
		} else {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("systype", "0");
				jsonObject.put("pk_corp",
						sharedPreferences.getString("pk_corp", ""));
				jsonObject
						.put("token", sharedPreferences.getString("token", ""));
				jsonObject.put("account_id",
						sharedPreferences.getString("account_id", ""));
				jsonObject.put("account",
						sharedPreferences.getString("account", ""));
				jsonObject.put("usercode", usercodeitem);
				jsonObject.put("userid", useriditem);
				jsonObject.put("bdata", bdata);
				jsonObject.put("baccount", baccount);
				// Operate 55 with reply code 40 routes the answer to the handler's permission
				// branch.
				jsonObject.put("operate", "55");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String json = jsonObject.toString();
			MyApplication.doActionByperiod(
					"http://" + Pub.ip + ":" + Pub.port + "/ynt/userServlet",
					handler, null, json, 40);
		}
	}

	private void init() {
		pm_back = (ImageView) findViewById(R.id.pm_back);
		pm_lv = (ListView) findViewById(R.id.pm_lv);
		// The list stays hidden behind the loading frame until the handler gets its first reply.
		pm_lv.setVisibility(View.GONE);
		pm_isLogining = (FrameLayout) findViewById(R.id.pm_isLogining);
		pm_isLogining.setVisibility(View.VISIBLE);
	}

	private void getDate() {
		if (Pub.ip == null || Pub.port == null) {
			Toast.makeText(this, R.string.ipportError, Toast.LENGTH_SHORT)
					.show();
		} else {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("systype", "0");
				jsonObject.put("pk_corp",
						sharedPreferences.getString("pk_corp", ""));
				// Unlike the other requests, the list request also sends corpname.
				jsonObject.put("corpname",
						sharedPreferences.getString("corpname", ""));

				jsonObject
						.put("token", sharedPreferences.getString("token", ""));
				jsonObject.put("account_id",
						sharedPreferences.getString("account_id", ""));
				jsonObject.put("account",
						sharedPreferences.getString("account", ""));
				// The reply comes back with what set to Pub.personmanager.
				jsonObject.put("operate", "5");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String json = jsonObject.toString();
			MyApplication.doActionByperiod(
					"http://" + Pub.ip + ":" + Pub.port + "/ynt/userServlet",
					handler, null, json, Pub.personmanager);
		}
	}

	public void digestData(List<PersonManager> list, String isSuccese) {
		// A new adapter is built on every call rather than refreshing the old one; isSuccese is
		// passed through unchanged.
		myAdpter = new MyAdpter(this, getApplicationContext(), list,
				isSuccese);
		pm_lv.setAdapter(myAdpter);
	}

	public void changerData(String operate, String usercode, String userid,
			String userstate, int position) {
		// These fields are stored before the ip check and are read later by the handler's
		// CHANGERSTATE branch and by ShowDialog's confirm button. A second call before the reply
		// arrives therefore changes the row that the reply will update.
		operateitem = operate;
		userstateitem = userstate;
		positionitem = position;
		usercodeitem = usercode;
		useriditem = userid;
		if (Pub.ip == null || Pub.port == null) {
			Toast.makeText(this, R.string.ipportError, Toast.LENGTH_SHORT)
					.show();
		} else {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("systype", "0");
				jsonObject.put("pk_corp",
						sharedPreferences.getString("pk_corp", ""));
				jsonObject
						.put("token", sharedPreferences.getString("token", ""));
				jsonObject.put("account_id",
						sharedPreferences.getString("account_id", ""));
				jsonObject.put("account",
						sharedPreferences.getString("account", ""));
				jsonObject.put("usercode", usercode);
				jsonObject.put("userid", userid);
				jsonObject.put("operate", operate);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String json = jsonObject.toString();
			// Unlike getDate and sendData, this request goes through a MyThread started here, with
			// Pub.CHANGERSTATE as the reply code.
			MyThread myThread = new MyThread(
					"http://" + Pub.ip + ":" + Pub.port + "/ynt/userServlet",
					handler, null, json, Pub.CHANGERSTATE);
			myThread.start();
		}
	}
}
