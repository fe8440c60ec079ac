/*
 * Changes the signed-in user's password. Three text watchers keep the old, new and confirmation
 * values in shared fields and enable the finish button once all three are filled. On click, the
 * button checks the server address, validates the new password with MyApplication.isPass and
 * requires the confirmation to match. It then sends both passwords RSA-encrypted, with the stored
 * account, account id and token, on a background MyThread. The handler hides the progress overlay.
 * On code "0" it stores the encrypted new password in preferences and closes the screen; otherwise
 * it shows the server's message.
 */
package com.oblania.activity.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblania.activity.R;
import com.oblania.utils.MyApplication;
import com.oblania.utils.MyThread;
import com.oblania.utils.Pub;
import com.oblania.utils.RSAUtils;
import com.oblania.utils.getSharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_changerpassword extends Activity {
	private EditText oldpassword;
	private EditText newpassword;
	private EditText confpassword;
	private Button btnfinish;
	private ImageView cgpass_back;
	private SharedPreferences sharedPreferences;
	/**
	 * Progress overlay, visible only while a request is in flight; init hides it and the handler
	 * hides it again.
	 */
	private FrameLayout isLogining;
	/**
	 * Filled only by the text watchers, so these stay null until the user types in one of the
	 * boxes.
	 */
	private String password,newpwd,confpwd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.changerpassword_activity);
		sharedPreferences=getSharedPreferencesUtils.getInstance(this);
		init();
		initListener();
	}
	private void initListener() {
		cgpass_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnfinish.setOnClickListener(new View.OnClickListener() {
			//修改密码完成
			@Override
			public void onClick(View v) {
				if(null != Pub.ip&&null != Pub.port){
					// Checks run in order: server address, password rule, then match. Each failure
					// shows its own toast and sends nothing.
					if(MyApplication.isPass(newpwd)){
						if(newpwd.equals(confpwd)){
							String account = sharedPreferences.getString(
									"account", "");
							String account_id = sharedPreferences.getString("account_id", "");
							JSONObject jsonObject=new JSONObject();
                          try {
							// Both old and new passwords are encrypted before going into the
							// request, so the plain values never enter the JSON.
							String oldPassword = RSAUtils.encrypt(password);
							String safePassword = RSAUtils.encrypt(newpwd);
							jsonObject.put("systype", "0");
							jsonObject.put("account",account);
							jsonObject.put("account_id", account_id);
							jsonObject.put("password", oldPassword);
							jsonObject.put("newpwd", safePassword);
							jsonObject.put("token", sharedPreferences.getString("token", ""));
							jsonObject.put("operate", "31");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String json = jsonObject.toString();
						MyThread myThread=new MyThread("http://"
								+ Pub.ip + ":" + Pub.port
								+ "/ynt/userServlet",  handler, null,
								json, Pub.btnfinish);
						myThread.start();
						// Shown after the thread starts; the handler hides it when the reply
						// arrives.
						isLogining.setVisibility(View.VISIBLE);
						}else{
							Toast.makeText(Activity_changerpassword.this, "两次密码不一致", Toast.LENGTH_SHORT).show();
						}	
						
					}else{
						Toast.makeText(Activity_changerpassword.this,R.string.validatePass,Toast.LENGTH_SHORT).show();
					}
				 
			}else{
				 Toast.makeText(Activity_changerpassword.this, R.string.ipportError, Toast.LENGTH_SHORT).show();
			  }
			}
		});
		oldpassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Each watcher re-reads all three boxes, so the fields are current no matter which
				// box changed last; here the old password comes from the edited text itself.
				newpwd=newpassword.getText().toString();
				confpwd=confpassword.getText().toString();
				password=s.toString();
				// The button is enabled once all three values are non-empty, e.g. "a", "b", "b";
				// the empty branch leaves its state unchanged.
				if(newpwd.length()==0||confpwd.length()==0||password.length()==0){
				}else{
					btnfinish.setEnabled(true);
				}
				
			}
		});
		newpassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Same refresh as the old-password watcher, with the new password taken from the
				// edited text.
				newpwd=s.toString();
				confpwd=confpassword.getText().toString();
				password=oldpassword.getText().toString();
				if(newpwd.length()==0||confpwd.length()==0||password.length()==0){
				}else{
					btnfinish.setEnabled(true);
				}
			}
		});
		confpassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				newpwd=newpassword.getText().toString();
				// Same refresh again, with the confirmation taken from the edited text.
				confpwd=s.toString();
				password=oldpassword.getText().toString();
				if(newpwd.length()==0||confpwd.length()==0||password.length()==0){
				}else{
					btnfinish.setEnabled(true);
				}
			}
		});
	}
	private void init() {
		oldpassword=(EditText) findViewById(R.id.oldpassword);
		newpassword=(EditText) findViewById(R.id.newpassword);
		confpassword=(EditText) findViewById(R.id.confpassword);
		btnfinish=(Button) findViewById(R.id.btnfinish);
		cgpass_back=(ImageView) findViewById(R.id.cgpass_back);
		TextView cgpass_title=(TextView) findViewById(R.id.cgpass_title);
		cgpass_title.setText("修改密码");
		isLogining=(FrameLayout) findViewById(R.id.isLogining);
		// Hidden at start so the form stays usable until a request is sent.
		isLogining.setVisibility(View.GONE);
	}
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			// Hidden first so the overlay goes away on success, failure and unparsable replies
			// alike.
			isLogining.setVisibility(View.GONE);
			String response="";
			response=(String) msg.obj;
			String rescode=null,resmsg=null;
			try {
				JSONObject jsonObject=new JSONObject(response);
				rescode=jsonObject.get("rescode").toString();
				resmsg=jsonObject.get("resmsg").toString();
			} catch (JSONException e) {
				e.printStackTrace();
				// A reply that is not JSON becomes the toast text; rescode stays null, so the else
				// branch runs.
				resmsg=response;
			}
			if("0".equals(rescode)){
					SharedPreferences.Editor edit = sharedPreferences.edit();
					// Preferences keep the new password only in encrypted form, produced here by a
					// fresh encryption of newpwd.
					edit.putString("password", RSAUtils.encrypt(newpwd));
					edit.commit();
					Toast.makeText(Activity_changerpassword.this, resmsg, Toast.LENGTH_SHORT).show();
					finish();	
			}else{
				Toast.makeText(Activity_changerpassword.this, resmsg, Toast.LENGTH_SHORT).show();
			}
		};
	};
}
