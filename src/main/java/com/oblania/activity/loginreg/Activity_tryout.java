/*
 * Signs the user in with the account and password already held in shared preferences, then opens
 * the home screen. The button shows a progress view and sends a JSON login request on a MyThread.
 * handler hides the progress view again, and on a rescode of "0" copies the session fields from
 * the reply into preferences before starting Activity_home and finishing. When the exitcorp
 * preference is "0", one text view is hidden and a different welcome line is shown.
 */
package com.oblania.activity.loginreg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.oblania.activity.Activity_home;
import com.oblania.activity.R;
import com.oblania.utils.MyThread;
import com.oblania.utils.Pub;
import com.oblania.utils.getSharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游客
 */
public class Activity_tryout extends Activity {
	private SharedPreferences sharedPreferences;
	private View tryout_isLogining;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tryout_activity);
		sharedPreferences = getSharedPreferencesUtils.getInstance(this);
		TextView tryout_textView2 = (TextView)findViewById(R.id.tryout_textView2);
		TextView tryout_textView5 = (TextView)findViewById(R.id.tryout_textView5);
		String exitcorp=sharedPreferences.getString("exitcorp", "");
		// Only the exact string "0" switches the text; a missing entry reads as "" and keeps the
		// default.
		if("0".equals(exitcorp)){
			tryout_textView2.setVisibility(View.GONE);
			tryout_textView5.setText("欢迎使用大账房应用！");
		}
		Button tryout_btn = (Button) findViewById(R.id.tryout_btn);
		tryout_isLogining = findViewById(R.id.tryout_isLogining);
		tryout_isLogining.setVisibility(View.GONE);
		tryout_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tryout_isLogining.setVisibility(View.VISIBLE);
				
				// Without a server address no reply will ever reach handler, so the progress view
				// is hidden again here.
				if (Pub.ip != null && Pub.port != null) {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("systype", "0");
						jsonObject.put("account", sharedPreferences.getString("account", ""));
						jsonObject.put("password", sharedPreferences.getString("password", ""));
						jsonObject.put("operate", ""+4);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String json = jsonObject.toString();
					// The message code 1 is never checked; handler treats every message as this
					// login reply.
					MyThread myThread = new MyThread("http://" + Pub.ip
							+ ":" + Pub.port + "/ynt/userServlet", handler,
							null, json, 1);
					myThread.start();
				}else {
					tryout_isLogining.setVisibility(View.GONE);
					Toast.makeText(Activity_tryout.this,R.string.ipportError, Toast.LENGTH_SHORT).show();
				}
				
				
			}
		});
	}
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Hidden first so the progress view clears on every outcome, including parse errors.
			tryout_isLogining.setVisibility(View.GONE);
			String result = (String) msg.obj;
			if (result.startsWith("{")) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					String resmsg = jsonObj.get("resmsg").toString();
					// get returns the raw value, so rescode must arrive as the JSON string "0"; a
					// numeric 0 becomes an Integer and falls through to the toast branch.
					if ("0".equals(jsonObj.get("rescode"))&& resmsg != null) {
						// get throws if any of these keys is absent, so a reply missing one skips
						// the commit and stays on this screen.
						String account_id = jsonObj.get("account_id").toString();
						String account = jsonObj.get("account").toString();
						String token = jsonObj.get("token").toString();
						String pk_corp = jsonObj.get("pk_corp").toString();
						String corpname = jsonObj.get("corpname").toString();
						String usergrade = jsonObj.get("usergrade").toString();
						String rescode = jsonObj.get("rescode").toString();
						String isdemo = jsonObj.get("isdemo").toString();
						String isaccorp = jsonObj.get("isaccorp").toString();
						SharedPreferences.Editor edit = sharedPreferences.edit();
						edit.putString("account_id", account_id);
						edit.putString("account", account);
						edit.putString("token", token);
						edit.putString("pk_corp", pk_corp);
						edit.putString("corpname", corpname);
						edit.putString("usergrade", usergrade);
						edit.putString("rescode", rescode);
						edit.putString("resmsg", resmsg);
						edit.putString("isdemo", isdemo);
						edit.putString("isaccorp", isaccorp);

						// commit writes synchronously, so every session entry is saved before the
						// home screen starts.
						edit.commit();
						startActivity(new Intent(getApplicationContext(),	Activity_home.class));
						finish();
					} else {
						Toast.makeText(Activity_tryout.this, resmsg,Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else {
				// Non-JSON replies are shown as raw text.
				Toast.makeText(Activity_tryout.this, result, Toast.LENGTH_SHORT).show();
			}
		};
	};
	
	/**
	 * Back is consumed and routed to the exit dialog instead of closing the screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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
						Activity_tryout.this.finish();
					}
				});
		builder.setNegativeButton(R.string.alert_dialog_cancel,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
