/*
 * Shows a two-page swipeable introduction. Pressing the start button on the second page records
 * that the introduction has been seen and opens the login screen. onCreate fills the views list
 * before the pager adapter reads it, and the adapter uses those same View objects as its page
 * keys. actionStart opens this screen and finishes the caller.
 */
package com.oblania.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblania.activity.loginreg.Activity_login;
import com.oblania.utils.getSharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 第一次运行时的引导页
 */
public class Activity_guide extends Activity {
	/**
	 * Pages in swipe order. Index 1 must stay the page that holds the start button, because
	 * onCreate looks the button up there.
	 */
	private List<View> views;

	/**
	 * The context must be an Activity because it is cast and finished right after the start, which
	 * removes the caller from the back stack.
	 */
	public static void actionStart(Context context) {
		Intent intent = new Intent(context, Activity_guide.class);
		context.startActivity(intent);
		((Activity) context).finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		LayoutInflater inflater = LayoutInflater.from(this);
		views = new ArrayList<View>();
		views.add(inflater.inflate(R.layout.guide_one, null));
		views.add(inflater.inflate(R.layout.guide_two, null));
		ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);
		viewpager.setAdapter(new GuideAdapter());
		// Searches inside the inflated second page rather than the activity layout, since the
		// button belongs to that page's own view tree.
		views.get(1).findViewById(R.id.iv_start_weibo).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goLogin();
					}
				});
	}

	private void goLogin() {
		// 引导页只显示一次
		getSharedPreferencesUtils.getInstance(this).edit()
				.putBoolean("isFirstIn", false).commit();
		Activity_login.actionStart(this, null);
	}

	private class GuideAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns each page as its own key, so comparing identity is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes by position, which works because the list never changes after onCreate.
			container.removeView(views.get(position));
		}
	}
}
