/*
 * Signs the user in and keeps the server address. onCreate loads ip and port from shared
 * preferences into Pub, and the settings dialog checks and saves new values. Login, register and
 * password recovery all refuse to run while either value is null. Login posts a JSON request with
 * the account and an RSA-encrypted password to that host, and the handler saves the returned
 * session fields before opening either the company-confirm screen or home. onResume refills the
 * last user id, clears the password and measures the header height used to scroll the form when a
 * field gains focus.
 */
package com.oblania.activity.loginreg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblania.activity.Activity_home;
import com.oblania.activity.R;
import com.oblania.utils.BaseActivity;
import com.oblania.utils.MyApplication;
import com.oblania.utils.MyThread;
import com.oblania.utils.Pub;
import com.oblania.utils.RSAUtils;
import com.oblania.utils.getSharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_login extends BaseActivity {
	private EditText edituserid;
	private EditText editpass;
	private ImageButton claeruser, clearpass;
	private Button btnLogin;
	private String userid;
	private String password;
	private TextView reg, findpassword, setting;
	private SharedPreferences sharedPreferences;
	private ImageView login_iv;
	/**
	 * Sum of the logo and settings label heights. It is set in onResume and used as the scroll
	 * offset when either input gains focus.
	 */
	private int height;
	private ScrollView login_scroll;
	private FrameLayout isLogining;
	private static final String INTENT_USERID = "userid";
	private static final String TAG = null;

	/**
	 * context must be an Activity, because it is cast and finished right after the start.
	 * CLEAR_TOP reuses an existing login screen by removing the screens above it.
	 */
	public static void actionStart(Context context, String userid) {
		Intent intent = new Intent(context, Activity_login.class);
		intent.putExtra(INTENT_USERID, userid);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		((Activity) context).finish();
	}

	@Override
	protected void onResume() {
		// These setText calls run the text watchers, so userid and password hold the field
		// contents before any click.
		edituserid.setText(sharedPreferences.getString("inituserid", ""));
		editpass.setText("");
		// A size of 0 with UNSPECIFIED asks each view for its natural height, so the height is
		// known even before layout. For example, a 300 px logo and a 48 px label give a scroll
		// offset of 348.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		login_iv.measure(w, h);
		setting.measure(w, h);
		int heightiv = login_iv.getMeasuredHeight();
		int heightsetting = setting.getMeasuredHeight();
		height = heightiv + heightsetting;
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		sharedPreferences = getSharedPreferencesUtils.getInstance(this);
		// Saved values are null until settings have been saved once, and a null value blocks every
		// network action.
		Pub.ip = sharedPreferences.getString("ip", null);
		Pub.port = sharedPreferences.getString("port", null);
		initView();
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View customView = LayoutInflater.from(Activity_login.this)
						.inflate(R.layout.customview_login, null);
				final EditText ip = (EditText) customView.findViewById(R.id.ip);
				final EditText port = (EditText) customView
						.findViewById(R.id.port);
				String preIp = sharedPreferences.getString("ip", null);
				String prePort = sharedPreferences.getString("port", null);
				// Saved values are filled in only when both exist; otherwise both fields start
				// blank.
				if (preIp != null && prePort != null) {
					ip.setText(preIp);
					port.setText(prePort);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(
						Activity_login.this);
				builder.setTitle(R.string.alert_dialog_title);
				builder.setView(customView);
				builder.setPositiveButton(R.string.alert_dialog_confirm,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								SharedPreferences.Editor editor = sharedPreferences
										.edit();
								String strIp = ip.getText().toString();
								String strPort = port.getText().toString();
								// Host and port are checked separately. A valid value is saved. An
								// invalid one sets its Pub value to null without touching the
								// saved key, so the old saved value comes back on the next
								// onCreate.
								if (MyApplication.isDomain(strIp)||MyApplication.isIP(strIp)) {
									Pub.ip = strIp;
									editor.putString("ip", Pub.ip);
								} else {
									Pub.ip = null;
									Toast.makeText(Activity_login.this,
											R.string.ipError, Toast.LENGTH_SHORT)
											.show();
								}
								if (MyApplication.isPort(strPort)) {
									Pub.port = strPort;
									editor.putString("port", Pub.port);
								} else {
									Pub.port = null;
									Toast.makeText(Activity_login.this,
											R.string.portError,
											Toast.LENGTH_SHORT).show();
								}
								// commit writes synchronously, so the values are stored before the
								// dialog closes.
								editor.commit();
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});
		claeruser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				edituserid.getText().clear();
				btnLogin.setEnabled(false);
			}
		});
		clearpass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editpass.getText().clear();
				btnLogin.setEnabled(false);
			}
		});
		edituserid.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				userid = s.toString();
				password = editpass.getText().toString();
				// The button is enabled once both fields have text. Emptying a field by typing
				// leaves the button as it is, so the click handler repeats the empty check.
				if (userid.length() == 0 || password.length() == 0) {
				} else {
					btnLogin.setEnabled(true);
				}
			}
		});
		editpass.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				userid = edituserid.getText().toString();
				password = s.toString();
				if (userid.length() == 0 || password.length() == 0) {
				} else {
					btnLogin.setEnabled(true);
				}
			}
		});
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The user id and encrypted password are saved before the server settings or empty
				// fields are checked, so they are stored even when no request goes out.
				String safepassword = RSAUtils.encrypt(password);

				SharedPreferences.Editor edit = sharedPreferences.edit();
				edit.putString("inituserid", userid);
				edit.putString("password", safepassword);
				edit.commit();
				if (Pub.ip != null && Pub.port != null) {
					if (TextUtils.isEmpty(password)
							|| TextUtils.isEmpty(userid)) {
						Toast.makeText(Activity_login.this, "账户或密码不能为空",
								Toast.LENGTH_SHORT).show();
					} else {
						// The overlay stays visible until the handler receives a reply.
						isLogining.setVisibility(View.VISIBLE);
						JSONObject jsonObject = new JSONObject();
						try {
							// The fixed values systype 0 and operate 4 go with every login, and
							// the password is sent only in its encrypted form.
							jsonObject.put("systype", "0");
							jsonObject.put("account", userid);
							jsonObject.put("operate", "4");
							jsonObject.put("password", safepassword);
						} catch (Exception e) {
							e.printStackTrace();
						}
						String json = jsonObject.toString();
						// The URL is built from the current Pub host and port and passed with the
						// JSON string and what-code 1.
						MyThread myThread = new MyThread("http://" + Pub.ip
								+ ":" + Pub.port + "/ynt/userServlet", handler,
								null, json, 1);
						myThread.start();
					}
				} else {
					Toast.makeText(Activity_login.this, R.string.ipportError,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		findpassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Pub.ip != null && Pub.port != null) {
					Activity_findpass.actionStart(Activity_login.this);
				} else {
					Toast.makeText(Activity_login.this, R.string.ipportError,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		reg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Pub.ip != null && Pub.port != null) {
					Intent intent = new Intent(getApplicationContext(),
							Activity_register_identify.class);
					startActivity(intent);
				} else {
					Toast.makeText(Activity_login.this, R.string.ipportError,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The overlay is hidden first so that it clears on every reply, including errors.
			isLogining.setVisibility(View.GONE);
			String result = (String) msg.obj;
			// Only a JSON object is parsed; any other text is shown as the error message.
			if (result.startsWith("{")) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					String resmsg = jsonObj.get("resmsg").toString();
					// rescode must be the JSON string "0". A numeric 0 comes back from get as a
					// number and fails equals.
					if ("0".equals(jsonObj.get("rescode")) && resmsg != null) {
						// Each get throws if its key is missing. That lands in the catch below and
						// leaves the user on this screen with no message.
						String account_id = jsonObj.get("account_id")
								.toString();
						String account = jsonObj.get("account").toString();
						String token = jsonObj.get("token").toString();
						String pk_corp = jsonObj.get("pk_corp").toString();
						String corpname = jsonObj.get("corpname").toString();
						String corpaddr = jsonObj.get("corpaddr").toString();
						String usergrade = jsonObj.get("usergrade").toString();
						String rescode = jsonObj.get("rescode").toString();
						String isdemo = jsonObj.get("isdemo").toString();
						String isaccorp;
						// isaccorp is optional and defaults to N, which sends the user to home.
						boolean has = jsonObj.has("isaccorp");
						if (has) {
							isaccorp = jsonObj.get("isaccorp").toString();
						} else {
							isaccorp = "N";
						}
						SharedPreferences.Editor edit = sharedPreferences.edit();
						edit.putString("account_id", account_id);
						edit.putString("account", account);
						edit.putString("token", token);
						edit.putString("pk_corp", pk_corp);
						edit.putString("corpname", corpname);
						edit.putString("usergrade", usergrade);
						edit.putString("rescode", rescode);
						edit.putString("resmsg", resmsg);
						edit.putString("corpaddr", corpaddr);
						edit.putString("isdemo",isdemo);
						edit.putString("isaccorp",isaccorp);
						edit.commit();
						// Only the value Y routes to company confirmation.
						if("Y".equals(isaccorp)){
							startActivity(new Intent(getApplicationContext(),
									Activity_confirm_corp.class));
						}else{
							startActivity(new Intent(getApplicationContext(),
									Activity_home.class));
						}
					} else {
						Toast.makeText(Activity_login.this, resmsg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else {
				Toast.makeText(Activity_login.this, result, Toast.LENGTH_SHORT)
						.show();
			}
		};
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.login_in, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	private void initView() {
		edituserid = (EditText) findViewById(R.id.login_userid);
		editpass = (EditText) findViewById(R.id.login_pass);
		login_iv = (ImageView) findViewById(R.id.login_iv);
		claeruser = (ImageButton) findViewById(R.id.login_claer_username);
		clearpass = (ImageButton) findViewById(R.id.login_clear_pass);
		btnLogin = (Button) findViewById(R.id.login_btnLogin);
		reg = (TextView) findViewById(R.id.login_reg);
		findpassword = (TextView) findViewById(R.id.login_findpassword);
		setting = (TextView) findViewById(R.id.login_setting);
		isLogining = (FrameLayout) findViewById(R.id.login_isLogining);
		// The overlay starts hidden and is shown only while a login request is out.
		isLogining.setVisibility(View.GONE);
		login_scroll = (ScrollView) findViewById(R.id.login_scroll);
		edituserid.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Scrolling by height moves the logo and settings label out of view, so the
					// inputs sit at the top.
					login_scroll.scrollTo(0, height);
				}
			}
		});
		editpass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					login_scroll.scrollTo(0, height);
				}
			}
		});
	}

}
