/*
 * Password-reset screen where the user enters an account, requests a verification code, then types
 * a new password twice and submits it. Text watchers copy the edit boxes into the fields account,
 * identify, password and password2 and enable the send and finish buttons. The click handlers
 * build JSON requests for the userServlet endpoint, with operate "1" to request a code and operate
 * "3" to reset, and run them on a MyThread. MyThread reports back through handler, keyed by
 * Pub.CHECKUSERID or Pub.findfinish. A successful reset stores the RSA-encrypted password in
 * shared preferences and opens the login screen with the account.
 */
package com.oblania.activity.loginreg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.oblania.utils.RSAUtils;
import com.oblania.utils.getSharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码界面
 */
public class Activity_findpass extends BaseActivity
{
	private Button btnfinish, send;
	/**
	 * In order: account, verification code, new password and confirmation boxes.
	 */
	private EditText editUserid, identifyText, newpassword, confpassword;  //账号、验证码、新密码、确认密码
	/**
	 * Kept current by the text watchers and read by the click handlers and the handler; they stay
	 * null until their watcher first fires.
	 */
	private String account, identify, password, password2, userid, corpname;
	private ImageButton clearCorpname, clearUserid, claer_newpassword, claer_confpassword;
	private SharedPreferences sharedPreferences;
	
	/**
	 * 其它 activity 直接通过 Activity_findpass.actionStart 开启界面
	 */
	public static void actionStart(Context context) 
	{
		Intent intent = new Intent(context, Activity_findpass.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpass);
		sharedPreferences = getSharedPreferencesUtils.getInstance(this);
		editUserid = (EditText)findViewById(R.id.userid);
		clearUserid = (ImageButton)findViewById(R.id.claer_userid);
		identifyText = (EditText)findViewById(R.id.identify);
		send = (Button)findViewById(R.id.send);
		confpassword = (EditText)findViewById(R.id.confpassword);
		claer_confpassword = (ImageButton)findViewById(R.id.claer_confpassword);
		newpassword = (EditText)findViewById(R.id.newpassword);
		claer_newpassword = (ImageButton)findViewById(R.id.claer_newpassword);
		send = (Button)findViewById(R.id.send);
		btnfinish = (Button)findViewById(R.id.btnfinish);
		
		initListener();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		// Returns true for every item, so all menu selections are treated as handled here.
		return true;
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The worker thread is expected to put the server response text in obj, and what
			// identifies which request it answers.
			String result = (String) msg.obj;
			String rescode = null;
			String resmsg = null;
			switch(msg.what)
			{
				// 发送验证码的结果
				case Pub.CHECKUSERID:
					// A response that does not start with "{" is treated as an error text and
					// shown unchanged.
					if(result.startsWith("{")){
						try
						{
							JSONObject jsonObject = new JSONObject(result);
							rescode = jsonObject.get("rescode").toString(); //根据JSON的关键字找对应的值
							resmsg = jsonObject.get("resmsg").toString();
						}
						catch (Exception e)
						{
							e.printStackTrace();
							// If parsing fails, the raw response becomes the message and rescode
							// stays null, so the non-success branch runs.
							resmsg = result;
						}
				
						if("0".equals(rescode)){
							Toast.makeText(Activity_findpass.this, resmsg, Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(Activity_findpass.this, resmsg, Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(Activity_findpass.this, result, Toast.LENGTH_SHORT).show();
					}
				break;
				// 重置密码的结果
				case Pub.findfinish:
					if(result.startsWith("{")){
						try
						{
							JSONObject jsonObject = new JSONObject(result);
							rescode = jsonObject.get("rescode").toString(); //根据JSON的关键字找对应的值
							resmsg = jsonObject.get("resmsg").toString();
						}
						catch (Exception e)
						{
							e.printStackTrace();
							resmsg = result;
						}
				
						// rescode "0" means the reset succeeded; any other value, including null,
						// only shows the message.
						if("0".equals(rescode)){
							Toast.makeText(Activity_findpass.this, resmsg, Toast.LENGTH_SHORT).show();
							SharedPreferences.Editor edit = sharedPreferences.edit();
							// The stored value is the RSA-encrypted form, the same transformation
							// used for the request, so later reads must decrypt or compare it
							// encrypted.
							edit.putString("password", RSAUtils.encrypt(password));
							edit.commit();
							// Opens login with the account typed here; this activity is not
							// finished.
							Activity_login.actionStart(Activity_findpass.this, account);
							
						}else{
							Toast.makeText(Activity_findpass.this, resmsg, Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(Activity_findpass.this, result, Toast.LENGTH_SHORT).show();
					}
				break;
			}
		}
	};
	
	private void initListener()
	{
		/**
		 * 发送验证码事件
		 */
		send.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A true result from verifyNickname is treated as an invalid account and stops the
				// request.
				if(MyApplication.verifyNickname(editUserid)){
					Toast.makeText(Activity_findpass.this, R.string.error_isaccount, Toast.LENGTH_SHORT).show();
					return;
				}
				else{
					//生成发送到服务器的json包
					JSONObject jsonObject = new JSONObject();
					try {
						// systype "0" and operate "1" select the send-verification-code action on
						// the server.
						jsonObject.put("systype", "0");
						jsonObject.put("account", account);
						jsonObject.put("operate", "1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
						String json = jsonObject.toString();
					//开启线程拼接url连接、开启Handler处理Message，发送json包到服务器
					MyThread myThread = new MyThread("http://" + Pub.ip + ":" + Pub.port + "/ynt/userServlet", handler, null, 
							json, Pub.CHECKUSERID);
					myThread.start();
				}
			}
		});
		
		/**
		 * 完成 按钮事件
		 */
		btnfinish.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				/**
				 * 判断两次密码输入是否一致
				 */
				if(password!=null && password2!=null){
				if(!MyApplication.isPass(password)){
					Toast.makeText(Activity_findpass.this, R.string.validatePass, Toast.LENGTH_SHORT).show();
					return;
				}
				if(!password.equals(password2)){
					Toast.makeText(Activity_findpass.this, R.string.error_reg_pass, Toast.LENGTH_SHORT).show();
					return;
				}
				else{
					
					JSONObject jsonObject = new JSONObject();
					try {
						// The password is encrypted before it goes into the JSON, so plain text is
						// never placed in the request.
						String safePassword = RSAUtils.encrypt(password);
						jsonObject.put("systype", "0");
						jsonObject.put("account", account);
						jsonObject.put("password", safePassword);
						jsonObject.put("identify", identify);
						jsonObject.put("account", account);
						// operate "3" selects the password reset; it also needs the verification
						// code in identify.
						jsonObject.put("operate", "3");
					} catch (JSONException e) {
						e.printStackTrace();
					}
						String json = jsonObject.toString();
					//开启线程拼接url连接、开启Handler处理Message，发送json包到服务器
					MyThread myThread = new MyThread("http://" + Pub.ip + ":" + Pub.port + "/ynt/userServlet", handler, null, 
							json, Pub.findfinish);
					myThread.start();

				}
			   }else{
					Toast.makeText(Activity_findpass.this, "密码不能为空", Toast.LENGTH_SHORT).show();
			   }
			}
		});
		
		clearUserid.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				editUserid.getText().clear();//清除文本数据
				// Clearing the account disables send until the account or code watcher sees
				// non-empty text again.
				send.setEnabled(false);
			}
		});
		editUserid.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s)
			{
				// account is read by the send handler, so the field must be typed into before a
				// code can be requested.
				account = s.toString();
				if(account.length()!=0)
				{
					send.setEnabled(true);
				}
			}
		});
		
		claer_confpassword.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				confpassword.getText().clear();//清除文本数据
				btnfinish.setEnabled(false);
			}
		});
		confpassword.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
						int after)
				{}
			@Override
			public void afterTextChanged(Editable s)
			{
				// Each password watcher refreshes all three fields, so whichever box changes last,
				// the values match what is on screen.
				account = editUserid.getText().toString();
				password = newpassword.getText().toString();
				password2 = s.toString();		
				// Finish is enabled only when both password boxes hold text; this watcher never
				// disables it, only the clear buttons do.
				if(confpassword.length()!=0 && password2.length()!=0 && password.length()!=0)
				{
					btnfinish.setEnabled(true);
				}
			}
		});
				
		claer_newpassword.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				newpassword.getText().clear();//清除文本数据
				btnfinish.setEnabled(false);
			}
		});
		newpassword.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
						int after)
				{}
			@Override
			public void afterTextChanged(Editable s)
			{
				account = editUserid.getText().toString();
				password = s.toString();
				password2 = confpassword.getText().toString();
				if(confpassword.length()!=0 && password2.length()!=0 && password.length()!=0)
				{
					btnfinish.setEnabled(true);
				}
			}
		});
		
		identifyText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
						int after)
				{}
			@Override
			public void afterTextChanged(Editable s)
			{
				// The code is taken from the box on every change and sent as identify with the
				// reset request.
				identify = identifyText.getText().toString();
				if(identify.length()!=0 )
				{
					send.setEnabled(true);
				}
			}
		});
		
	}		
}
