/*
 * Lets the user choose a new password once the recovery code has been accepted. Text watchers copy
 * the two fields into pass and repass and enable Finish only while both hold text; each clear
 * button empties its field and disables Finish. When the two entries match, Finish sends username
 * and password as query parameters with what-code 14; otherwise it shows a mismatch message. A
 * success reply returns to the login screen, whose actionStart finishes this activity.
 */
package com.oblania.activity.loginreg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.oblania.activity.R;
import com.oblania.utils.BaseActivity;
import com.oblania.utils.MyApplication;
import com.oblania.utils.MyThread;
import com.oblania.utils.Pub;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_findpass_modify extends BaseActivity {
	private static final String INTENT_USERNAME = "username";
	private static final String INTENT_CORPNAME = "corpname";

	private EditText editpass;
	private EditText editrepass;
	private ImageButton clearPass;
	private ImageButton clearRepass;
	private Button btnFinish;
	private String pass;
	private String repass;
	/**
	 * Only the username extra is read. It is the usercode sent with the new password and the id
	 * handed back to login.
	 */
	private String username;

	public static void actionStart(Context context, String username,
			String corpname) {
		Intent intent = new Intent(context, Activity_findpass_modify.class);
		intent.putExtra(INTENT_USERNAME, username);
		intent.putExtra(INTENT_CORPNAME, corpname);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpass_modify);
		initView();
		Intent intent = getIntent();
		if (intent != null) {
			username = intent.getStringExtra(INTENT_USERNAME);
		}
		clearPass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editpass.getText().clear();
				// Clearing the text also runs the field's watcher, which disables Finish as well;
				// this call keeps the button off either way.
				btnFinish.setEnabled(false);
			}
		});
		clearRepass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editrepass.getText().clear();
				btnFinish.setEnabled(false);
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
				pass = s.toString();
				// Each watcher reads the other field directly, so after any edit pass and repass
				// both match what is on screen.
				repass = editrepass.getText().toString();
				if (pass.length() == 0 || repass.length() == 0) {
					btnFinish.setEnabled(false);
				} else {
					btnFinish.setEnabled(true);
				}
			}
		});
		editrepass.addTextChangedListener(new TextWatcher() {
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
				pass = editpass.getText().toString();
				repass = s.toString();
				if (pass.length() == 0 || repass.length() == 0) {
					btnFinish.setEnabled(false);
				} else {
					btnFinish.setEnabled(true);
				}
			}
		});
		btnFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The comparison is exact, so case and trailing spaces count; a mismatch sends
				// nothing.
				if (pass.equals(repass)) {
					// Each value is URL-encoded so that characters such as &, = or spaces in the
					// password cannot break the query.
					MyThread myThread = new MyThread(Pub.rootUrl + Pub.modifyUrl
							+ "?usercode=" + Uri.encode(username)
							+ "&password=" + Uri.encode(pass),
							handler, 14);
					myThread.start();
				} else {
					Toast.makeText(MyApplication.getContext(),
							R.string.error_reg_pass, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// msg.what is not checked; every message is handled as the modify reply.
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			if (result.startsWith("{") || result.startsWith("[")) {
				String rescode = result;
				String resmsg = null;
				// A parse failure or missing key leaves rescode as the raw reply, so it falls
				// through to the failure toast.
				try {
					JSONObject jsonObj = new JSONObject(result);
					rescode = jsonObj.get("rescode").toString();
					resmsg = jsonObj.get("resmsg").toString();

				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (rescode.equals("success")) {
					// actionStart adds FLAG_ACTIVITY_CLEAR_TOP and finishes this activity, so an
					// existing login screen is brought back with the screens above it removed.
					Activity_login.actionStart(Activity_findpass_modify.this,username);
				} else {
					Toast.makeText(MyApplication.getContext(), resmsg,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(MyApplication.getContext(), result,
						Toast.LENGTH_LONG).show();
			}
		};
	};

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
		editpass = (EditText) findViewById(R.id.pass);
		editrepass = (EditText) findViewById(R.id.repass);
		clearPass = (ImageButton) findViewById(R.id.clear_pass);
		clearRepass = (ImageButton) findViewById(R.id.clear_repass);
		btnFinish = (Button) findViewById(R.id.btnFinish);
	}
}
