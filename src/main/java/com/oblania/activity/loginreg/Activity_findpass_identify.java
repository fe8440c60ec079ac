/*
 * Checks a verification code during password recovery. Tapping send starts a 60-second countdown
 * that locks the button and asks the server for a code by corpname. A success reply's resmsg is
 * kept in IDENTIFY_resmsg. Next compares the typed text with that kept value and, on a match,
 * opens the new-password screen with the same username and corpname. The kept value is cleared
 * when the countdown ends or when a comparison fails, so a code works for at most one minute and
 * one wrong try.
 */
package com.oblania.activity.loginreg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.Toast;

import com.oblania.activity.R;
import com.oblania.utils.BaseActivity;
import com.oblania.utils.MyApplication;
import com.oblania.utils.MyThread;
import com.oblania.utils.Pub;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_findpass_identify extends BaseActivity {
	private static final String INTENT_USERNAME = "username";
	private static final String INTENT_CORPNAME = "corpname";

	private EditText editidentify;
	private Button send;
	private Button btnNext;
	private String identify;
	private TimeCount timeCount;
	/**
	 * Holds the code from the last successful send. Null means there is no usable code, so Next
	 * shows the error until a new one arrives.
	 */
	private String IDENTIFY_resmsg;
	private String username;
	private String corpname;

	/**
	 * Both extras are read back in onCreate and passed on unchanged to the next screen.
	 */
	public static void actionStart(Context context, String username,
			String corpname) {
		Intent intent = new Intent(context, Activity_findpass_identify.class);
		intent.putExtra(INTENT_USERNAME, username);
		intent.putExtra(INTENT_CORPNAME, corpname);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpass_identify);
		init();
		Intent intent = getIntent();
		if (intent != null) {
			username = intent.getStringExtra(INTENT_USERNAME);
			corpname = intent.getStringExtra(INTENT_CORPNAME);
		}
		editidentify.addTextChangedListener(new TextWatcher() {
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
				identify = s.toString();
				// Next follows the field: it is enabled while the field has any text and disabled
				// when the field is emptied.
				if (identify.length() != 0) {
					btnNext.setEnabled(true);
				} else {
					btnNext.setEnabled(false);
				}
			}
		});
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The countdown starts before the request, so send stays locked for the full
				// minute whether or not the request succeeds.
				timeCount.start();
				// corpname is URL-encoded so that spaces or non-ASCII names survive in the query;
				// what-code 12 sends the reply to the matching case in the handler.
				MyThread myThread = new MyThread(Pub.rootUrl + Pub.identifyUrl
						+ "?corpname=" + Uri.encode(corpname), handler, 12);
				myThread.start();
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (IDENTIFY_resmsg != null && IDENTIFY_resmsg.length() != 0) {
					if (IDENTIFY_resmsg.equals(identify)) {
						Activity_findpass_modify.actionStart(
								Activity_findpass_identify.this, username, corpname);
					} else {
						// A wrong code throws away the kept one, so the user must send again
						// before retrying.
						IDENTIFY_resmsg=null;
						Toast.makeText(MyApplication.getContext(), R.string.identify_error,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					IDENTIFY_resmsg=null;
					Toast.makeText(MyApplication.getContext(), R.string.identify_error,
							Toast.LENGTH_SHORT).show();
				}
			}

		});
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

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			switch (msg.what) {
			case 12:
				// Only text that looks like JSON is parsed; anything else is shown as it is.
				if (result.startsWith("{") || result.startsWith("[")) {
					String rescode = result;
					String resmsg = null;
					// If parsing fails or a key is missing, rescode keeps the raw reply and cannot
					// equal success, so the failure branch runs.
					try {
						JSONObject jsonObj = new JSONObject(result);
						rescode = jsonObj.get("rescode").toString();
						resmsg = jsonObj.get("resmsg").toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(rescode.equals("success")){
						IDENTIFY_resmsg=resmsg;
						Toast.makeText(MyApplication.getContext(),
								R.string.identify_success, Toast.LENGTH_SHORT)
								.show();
					}else{
						Toast.makeText(MyApplication.getContext(),
								resmsg, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(MyApplication.getContext(), result,
							Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		};
	};

	private void init() {
		editidentify = (EditText) findViewById(R.id.identify);
		send = (Button) findViewById(R.id.send);
		btnNext = (Button) findViewById(R.id.btnNext);
		// 60000 ms in total with 1000 ms ticks gives about 60 updates of the button label.
		timeCount = new TimeCount(60000, 1000);
	}

	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			send.setText(R.string.send);
			send.setEnabled(true);
			// Clearing the code here ties its lifetime to the resend lock.
			IDENTIFY_resmsg=null;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// For example, 42300 ms left gives 42300 / 1000 = 42 in the label.
			send.setEnabled(false);
			// replace the "time" placeholder with the remaining seconds
			send.setText(getResources()
					.getString(R.string.resend)
					.replace("time",
							String.valueOf(millisUntilFinished / 1000)));
		}
	}
}
