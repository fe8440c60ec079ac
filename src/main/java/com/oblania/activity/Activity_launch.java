package com.oblania.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.oblania.activity.loginreg.Activity_login;
import com.oblania.utils.getSharedPreferencesUtils;

@SuppressLint("HandlerLeak")
public class Activity_launch extends Activity {
	// 延迟0.8秒
	private static final long DELAY_MILLIS = 800;

	private static final int GO_LOGIN = 1000;
	private static final int GO_GUIDE = 1001;
	/**
	 * 是否第一次进入
	 */
	boolean isFirstIn = false;
	/**
	 * 存储isFirsrtIn的文件名
	 */
	private static final String SHAREDPREFERENCES_NAME = "first_pref";

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GO_LOGIN:
				goLogin();
				break;
			case GO_GUIDE:
				goGuide();
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		init();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		handler.sendEmptyMessage(0);
		return super.onTouchEvent(event);
	}

	private void init() {
		// 读取sharedPreferences数据
		isFirstIn = getSharedPreferencesUtils.getInstance(this).getBoolean(
				"isFirstIn", true);
		// 判断程序与第几次运行，如果是第一次运行则跳转到引导界面，否则跳转到登录界面
		if (!isFirstIn) {
			// 延迟后跳转到登录界面
			handler.sendEmptyMessageDelayed(GO_LOGIN,
							DELAY_MILLIS);
		} else {
			handler.sendEmptyMessageDelayed(GO_GUIDE, DELAY_MILLIS);
		}
	}

	private void goLogin() {
		Activity_login.actionStart(Activity_launch.this, null);
	}

	private void goGuide() {
		Activity_guide.actionStart(Activity_launch.this);
	}

}
