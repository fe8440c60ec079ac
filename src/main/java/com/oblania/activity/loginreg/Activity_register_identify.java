/*
 * Drives a sign-up screen where the user enters an account, a password twice, a company name, a
 * phone number and an SMS code. Text watchers copy the field contents into shared string fields
 * and switch the send-code and register buttons on once the required fields are non-empty. The
 * send-code click validates those fields, starts a 60-second countdown that locks the button, and
 * posts a JSON request with operate "0". The register click posts a JSON request with operate "2"
 * and an RSA-encrypted password. A single Handler receives both replies and routes on msg.what,
 * storing results in SharedPreferences and opening the next screen.
 */
package com.oblania.activity.loginreg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.oblania.activity.R;
import com.oblania.utils.BaseActivity;
import com.oblania.utils.MyApplication;
import com.oblania.utils.MyThread;
import com.oblania.utils.Pub;
import com.oblania.utils.RSAUtils;
import com.oblania.utils.getSharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_register_identify extends BaseActivity {
	private EditText editUserid, editpass, editrepass, editCorpname,editPhome,editidentify;
	private Button btnReg,send;
	private TimeCount timeCount;
	/**
	 * Copies of the field texts, refreshed by the watchers and by the register click; the
	 * send-code click reads these copies, not the EditTexts.
	 */
	private String corpname, account, password,repassword,phone,identify,IDENTIFY_resmsg;
	private SharedPreferences sharedPreferences;
	private LinearLayout register_ll;
	private ScrollView register_scroll;
	/**
	 * Measured height of register_ll, set at the end of init() and used as the scroll unit by the
	 * focus listeners.
	 */
	private int height;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_identify);
		// The preferences instance is fetched before init() so that the register flow and the
		// handler can write to it.
		sharedPreferences = getSharedPreferencesUtils.getInstance(this);
		init();
		initListener();
	}

	private void init() {
		register_ll = (LinearLayout) findViewById(R.id.register_ll);
		register_scroll = (ScrollView) findViewById(R.id.register_scroll);
		editUserid = (EditText) findViewById(R.id.reg_userid);
		editpass = (EditText) findViewById(R.id.reg_pass);
		editrepass = (EditText) findViewById(R.id.reg_repass);
		editCorpname = (EditText) findViewById(R.id.reg_corpname);
		editPhome = (EditText) findViewById(R.id.reg_phone);
		editidentify = (EditText)findViewById(R.id.reg_identify);
		send = (Button)findViewById(R.id.reg_send);
		btnReg = (Button) findViewById(R.id.reg_btnReg);
		// 60000 ms total with a 1000 ms interval gives about one tick per second for a minute.
		timeCount = new TimeCount(60000, 1000);
		ImageButton reg_claer_userid = (ImageButton) findViewById(R.id.reg_claer_userid);
		ImageButton reg_clear_pass = (ImageButton) findViewById(R.id.reg_clear_pass);
		ImageButton reg_clear_repass = (ImageButton) findViewById(R.id.reg_clear_repass);
		ImageButton reg_claer_corpname = (ImageButton) findViewById(R.id.reg_claer_corpname);
		ImageButton reg_claer_phone = (ImageButton) findViewById(R.id.reg_claer_phone);
		
		reg_claer_userid.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is cleared before the button is disabled, because clearing fires the
				// watcher first. The watcher sees an empty field and cannot re-enable send, so the
				// disable is the last word.
				editUserid.getText().clear();
				send.setEnabled(false);
			}
		});
		reg_clear_pass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editpass.getText().clear();
				send.setEnabled(false);
			}
		});
		editpass.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Scrolls so the focused field stays in view. The offset is height plus 20;
					// for example, a measured height of 80 scrolls to 100, and the later fields
					// use 200, 400 and 500.
					register_scroll.scrollTo(0, height + 10 + 10);// 滑动到指定位置
				}
			}
		});
		reg_clear_repass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editrepass.getText().clear();
				send.setEnabled(false);
			}
		});
		editrepass.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					register_scroll.scrollTo(0, (height + 10 + 10) * 2);// 滑动到指定位置
				}
			}
		});
		reg_claer_corpname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editCorpname.getText().clear();
				send.setEnabled(false);
			}
		});
		editCorpname.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					register_scroll.scrollTo(0, (height + 10 + 10) * 4);// 滑动到指定位置
				}
			}
		});
		reg_claer_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editPhome.getText().clear();
				send.setEnabled(false);
			}
		});
		editPhome.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					register_scroll.scrollTo(0, (height + 10 + 10) * 5);// 滑动到指定位置
				}
			}
		});

		// Two UNSPECIFIED specs with size 0 let the layout report its natural height before it is
		// laid out. This runs after the listeners are attached but before any focus change can
		// read height.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		register_ll.measure(w, h);
		height = register_ll.getMeasuredHeight();
	}

	private void initListener() {
		//发送手机验证码
		send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
						// The checks run in order and the first failure shows its message and
						// stops. They cover password rules, matching repeat, the account check
						// through verifyNickname (which takes the EditText, not the string), and
						// then the phone format.
						if (MyApplication.isPass(password) == false) {
							Toast.makeText(Activity_register_identify.this,
									R.string.validatePass, Toast.LENGTH_LONG)
									.show();
						} else if (password.equals(repassword) == false) {
							Toast.makeText(Activity_register_identify.this,
									R.string.error_reg_pass, Toast.LENGTH_LONG)
									.show();
						} else if (MyApplication
								.verifyNickname(editUserid) == true) {
							Toast.makeText(Activity_register_identify.this,
									R.string.error_isaccount, Toast.LENGTH_LONG)
									.show();
						} else if (MyApplication.isPhone(phone) == false) {
							Toast.makeText(Activity_register_identify.this, R.string.error_isphone,
									Toast.LENGTH_LONG).show();
						} else {
							// The countdown starts only after every check passes, so a rejected
							// input never locks the button for a minute.
							timeCount.start();
							// 生成json格式
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("systype", "0");
								jsonObject.put("phone", phone);
								jsonObject.put("operate", "0");
								jsonObject.put("corpname", corpname);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							String json = jsonObject.toString();
							// 连接服务器
							MyThread myThread = new MyThread("http://"
									+ Pub.ip + ":" + Pub.port
									+ "/ynt/userServlet", handler, null,
									json, 12);
							// The last argument, 12, is the same value that the handler's case 12
							// handles, which is how the code-request reply is told apart from the
							// registration reply.
							myThread.start();
						}
			}
		});
		//注册
		btnReg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				repassword = editrepass.getText().toString();
				account = editUserid.getText().toString();
				password = editpass.getText().toString();
				corpname = editCorpname.getText().toString();
				phone = editPhome.getText().toString();
				identify = editidentify.getText().toString();
				// All six fields are reread here rather than trusted from the watchers, because
				// the corpname watcher updates only corpname.
				if (MyApplication.isPass(password) == false) {
					Toast.makeText(Activity_register_identify.this,
							R.string.validatePass, Toast.LENGTH_LONG).show();
				} else if (password.equals(repassword) == false) {
					Toast.makeText(Activity_register_identify.this,
							R.string.error_reg_pass, Toast.LENGTH_LONG).show();
				} else if (Pub.ip != null && Pub.port != null) {// 判断是否设置了IP与端口
					// Unlike the send-code path, registration only proceeds when both Pub.ip and
					// Pub.port are set; otherwise the final else shows ipportError.
					JSONObject jsonObject = new JSONObject();
					try {
						// The encrypted form is what goes into both the request and the "password"
						// preference; the plain text is not stored.
						String safePassword = RSAUtils.encrypt(password);
						jsonObject.put("systype", "0");
						jsonObject.put("account", account);
						jsonObject.put("password", safePassword);	
						jsonObject.put("phone", phone);
						jsonObject.put("identify", identify);
						jsonObject.put("corpname", corpname);
						jsonObject.put("operate", "2");
						// The password is committed before the request is sent, so it is saved
						// even if the server rejects the registration.
						SharedPreferences.Editor edit = sharedPreferences
								.edit();
						edit.putString("password",safePassword);
						edit.commit();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String json = jsonObject.toString();
					// 连接服务器
					MyThread myThread = new MyThread("http://" + Pub.ip + ":"
							+ Pub.port + "/ynt/userServlet", handler, null,
							json, Pub.REG);
					myThread.start();
				} else {
					Toast.makeText(Activity_register_identify.this,
							R.string.ipportError, Toast.LENGTH_SHORT).show();
				}
			}
		});
		//输入账号
		editUserid.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Send is only ever enabled here; a field emptied by typing does not disable it,
				// and only the clear buttons do. The company name and code are not required for
				// send.
				account = s.toString();
				password = editpass.getText().toString();
				repassword = editrepass.getText().toString();
				corpname = editCorpname.getText().toString();
				phone = editPhome.getText().toString();
				identify = editidentify.getText().toString();
				if (account.length() != 0 && password.length() != 0
						&& repassword.length() != 0 && phone.length() != 0) {
					send.setEnabled(true);
				}
			}
		});

		// 输入密码
		editpass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				account = editUserid.getText().toString();
				password = s.toString();
				repassword = editrepass.getText().toString();
				corpname = editCorpname.getText().toString();
				phone = editPhome.getText().toString();
				identify = editidentify.getText().toString();
				if (account.length() != 0 && password.length() != 0
						&& repassword.length() != 0 && phone.length() != 0) {
					send.setEnabled(true);
				}
			}

		});

		// 重复密码
		editrepass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				account = editUserid.getText().toString();
				password = editpass.getText().toString();
				repassword = s.toString();
				corpname = editCorpname.getText().toString();
				phone = editPhome.getText().toString();
				identify = editidentify.getText().toString();
				if (account.length() != 0 && password.length() != 0
						&& repassword.length() != 0 && phone.length() != 0) {
					send.setEnabled(true);
				}

			}

		});

		// 输入公司名称
		editCorpname.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only corpname is refreshed here and the button states are left alone, since the
				// company name gates neither button.
				corpname = s.toString();
			}

		});

		// 手机号
		editPhome.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				account = editUserid.getText().toString();
				password = editpass.getText().toString();
				repassword = editrepass.getText().toString();
				corpname = editCorpname.getText().toString();
				phone = s.toString();
				identify = editidentify.getText().toString();
				if (account.length() != 0 && password.length() != 0
						&& repassword.length() != 0 && phone.length() != 0) {
					send.setEnabled(true);
				}

			}

		});
		//验证码
		editidentify.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				identify = editidentify.getText().toString();
				account = editUserid.getText().toString();
				password = editpass.getText().toString();
				repassword = editrepass.getText().toString();
				corpname = editCorpname.getText().toString();
				phone = editPhome.getText().toString();
				// The code is read twice, once from the EditText and once from s, and both give
				// the same text. Register needs all five values, including the code but not the
				// company name.
				identify = s.toString();
				if (account.length() != 0 && password.length() != 0
						&& repassword.length() != 0 && phone.length() != 0 && identify.length() != 0) {
					btnReg.setEnabled(true);
				}
				
			}
		});
	}
	/**
	 * Built with the no-argument constructor during activity construction, so it binds to the main
	 * looper and handleMessage can touch views and start activities.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String rescode = null, resmsg = null, exitcorp = null;
			// Both reply types arrive as a String in msg.obj.
			String data = (String) msg.obj;
			switch (msg.what) {
			// Registration reply: rescode, resmsg and exitcorp are read from the JSON. If parsing
			// fails partway, rescode stays null and the flow drops to the resmsg toast branch.
			case Pub.REG:
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(data);
					rescode = jsonObject.get("rescode").toString();
					resmsg = jsonObject.get("resmsg").toString();
					exitcorp = jsonObject.get("exitcorp").toString();
					SharedPreferences.Editor edit = sharedPreferences.edit();
					// exitcorp is persisted whenever it parses, whether registration succeeded or
					// not.
					edit.putString("exitcorp", exitcorp);
					edit.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if ("0".equals(rescode)) {
					// On success, exitcorp "0" saves the profile and goes to the tryout screen.
					// Exitcorp "1" also sets usergrade to "1" and goes to server-organization
					// selection. Any other exitcorp value leaves the user on this screen with no
					// message.
					if ("0".equals(exitcorp)) {
						SharedPreferences.Editor edit = sharedPreferences
								.edit();
						edit.putString("account", account);
						edit.putString("corpname", corpname);
						edit.putString("phone", phone);
						edit.commit();
						Toast.makeText(MyApplication.getContext(), "去使用..",
								Toast.LENGTH_SHORT).show();
						startActivity(new Intent(Activity_register_identify.this,
								Activity_tryout.class));
						Activity_register_identify.this.finish();
					} else if ("1".equals(exitcorp)) {
						SharedPreferences.Editor edit = sharedPreferences
								.edit();
						edit.putString("account", account);
						edit.putString("corpname", corpname);
						edit.putString("phone", phone);
						edit.putString("usergrade", "1");
						edit.commit();
						Toast.makeText(MyApplication.getContext(), "选择服务机构..",
								Toast.LENGTH_SHORT).show();
						startActivity(new Intent(getApplicationContext(),
								Activity_serversetting.class));
						Activity_register_identify.this.finish();
					}
				} else {
					Toast.makeText(MyApplication.getContext(), resmsg,
							Toast.LENGTH_SHORT).show();
				}
				break;
				case 12:
					// A body that is not a JSON object, such as an error text, is shown as-is.
					// Otherwise resmsg is shown for both success and failure codes.
					if (data.startsWith("{")) {
						try {
							JSONObject jsonObject1 = new JSONObject(data);
							rescode = jsonObject1.get("rescode").toString();
							resmsg = jsonObject1.get("resmsg").toString();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if ("0".equals(rescode)) {
							Toast.makeText(MyApplication.getContext(), resmsg,
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(MyApplication.getContext(), resmsg,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(MyApplication.getContext(), data,
								Toast.LENGTH_SHORT).show();
					}
					break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onDestroy() {
		// Stops the countdown so onTick and onFinish do not update the send button after the
		// activity is destroyed.
		timeCount.cancel();
		super.onDestroy();
	}
	//标题左侧点击触发的事件
		public boolean onOptionsItemSelected(MenuItem item) {
			// Only the home (back arrow) item finishes the screen. Every item, handled or not,
			// returns true, so none is passed on.
			switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			}
			return true;
		}
		/**
		 * Opens the given activity class without finishing this one.
		 */
		public void nextNode(Class claz) {
			Intent intent = new Intent(this, claz);
			startActivity(intent);
		}
		/**
		 * Counts down the wait before another SMS code can be requested, owning the send button's
		 * text and enabled state while it runs.
		 */
		class TimeCount extends CountDownTimer {
			public TimeCount(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
			}

			@Override
			public void onFinish() {// 计时完毕时触发
				// When time runs out, the label is restored, the button is re-enabled and
				// IDENTIFY_resmsg is cleared.
				send.setText(R.string.send);
				send.setEnabled(true);
				IDENTIFY_resmsg = null;
			}

			@Override
			public void onTick(long millisUntilFinished) {// 计时过程显示
				send.setEnabled(false);
				// The resend string's "time" placeholder is replaced by whole seconds left, using
				// integer division; for example, 59500 ms shows 59.
				send.setText(getResources().getString(R.string.resend).replace(
						"time", millisUntilFinished / 1000 + ""));
			}
		}
}
