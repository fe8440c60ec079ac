/*
 * Shows two tabbed pages in a ViewPager, an upload-file message list and a system message list,
 * and fills the first one from the server. onCreate builds the views, creates the two fragments
 * and their titles in matching index order, sizes the tab indicator and wires the tab strips to
 * switch pages. On each onResume, once both fragments expose their views, it shows the loading
 * view, posts a JSON request through MyThread, and turns the reply into an InfoAdapter for the
 * first fragment's list on the main thread. The InfoSysList passed in the intent is kept for the
 * fragments, which reach this activity through FragmentCallback.
 */
package com.oblania.activity.info;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oblania.activity.R;
import com.oblania.javabean.InfoSysList;
import com.oblania.utils.MyThread;
import com.oblania.utils.Pub;
import com.oblania.utils.getSharedPreferencesUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Info extends FragmentActivity implements FragmentCallback {

	private String TAG = "Activity_Info";
	private SharedPreferences sharedPreferences;

	public ViewPager myViewPager;
	private List<Fragment> list;
	private List<String> listTitles;
	private MyAdapter adapter;
	InfoProcessFragment fragment01;
	InfoSysFragment fragment02;

	/**
	 * bmpW and offset are filled by initImage from the screen width; see the worked numbers there.
	 */
	public int currIndex, bmpW, offset;
	public ImageView imageView;

	public LinearLayout tab1, tab2;

	/**
	 * Read from the launching intent's "infoSysList" extra, stays null when the extra is absent,
	 * and is handed out by getInfoSysList.
	 */
	public InfoSysList infoSysList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);

		sharedPreferences = getSharedPreferencesUtils.getInstance(this);
		Intent intent = getIntent();
		if (intent != null) {
			infoSysList = (InfoSysList) intent.getSerializableExtra("infoSysList");
		}

		initView();
		list = new ArrayList<Fragment>();

		fragment01 = new InfoProcessFragment(getApplicationContext());
		fragment02 = new InfoSysFragment();

		// 将fragment加入到集合中
		list.add(fragment01);
		list.add(fragment02);

		// Titles are matched to fragments by index, so this list and list must keep the same order
		// and length for getPageTitle to label the right page.
		listTitles = new ArrayList<String>();
		listTitles.add("上传文件消息");
		listTitles.add("系统消息");

		adapter = new MyAdapter(getSupportFragmentManager(), list);
		myViewPager.setAdapter(adapter);
		// Page 0 matches tab1, which initView marks as selected.
		myViewPager.setCurrentItem(0);

		initImage();
		setOverflowShowingAlways();
		// initListener dereferences tab1 and tab2, so it must run after initView has looked them
		// up.
		initListener();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Turns on the Up arrow; pressing it arrives as android.R.id.home, and
		// onOptionsItemSelected finishes the activity.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
	}

	@Override
	protected void onResume() {
		// The request runs only when both fragment fields are already set; while either is still
		// null, this resume loads nothing and the loading view is left alone.
		if (fragment01.isLoading != null && fragment02.listView != null) {
			showProgress();
			getInfoProcess();
		}
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		// The activity is still finished on home, and the superclass result is returned for every
		// item.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Pages come straight from the shared fragment list held by reference, and titles come from
	 * the outer listTitles.
	 */
	private class MyAdapter extends FragmentStatePagerAdapter {
		List<Fragment> listFragments;

		public MyAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			this.listFragments = list;
		}

		@Override
		public Fragment getItem(int position) {
			return listFragments.get(position);
		}

		@Override
		public int getCount() {
			return listFragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return listTitles.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// Reporting every page as POSITION_NONE makes the pager drop and rebuild all pages
			// whenever notifyDataSetChanged is called.
			return PagerAdapter.POSITION_NONE;
		}
	}

	private void initImage() {

		DisplayMetrics dm = new DisplayMetrics();
		// 获取屏幕参数
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screeW = dm.widthPixels;// 获取屏幕分辨率宽度

		imageView = (ImageView) findViewById(R.id.iv);

		// The indicator is given half the screen width, one slot for each of the two tabs.
		imageView.getLayoutParams().width = screeW / 2;
		bmpW = screeW / 2;
		// With a 1080-pixel-wide screen, bmpW is 540 and offset is (540 - 540) / 2 = 0, so the
		// matrix below applies no shift.
		offset = (screeW / 2 - bmpW) / 2;

		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageView.setImageMatrix(matrix);
	}

	public void initListener() {
		
		tab1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					myViewPager.setCurrentItem(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		tab2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myViewPager.setCurrentItem(1);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	public void getInfoProcess() {
		// The object is created before any put, so toString below still works even if a put
		// throws.
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("operate", "6");
			jsonObject.put("systype", "0");
			// Preference values that have not been stored are sent as empty strings.
			jsonObject.put("account", sharedPreferences.getString("account", ""));
			jsonObject.put("account_id", sharedPreferences.getString("account_id", ""));
			jsonObject.put("pk_corp", sharedPreferences.getString("pk_corp", ""));
			jsonObject.put("token", sharedPreferences.getString("token", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		// A Handler created without a Looper binds to the calling thread; because this method runs
		// from onResume, the reply is handled on the main thread. Only messages whose what equals
		// Pub.INFO_PROCESS are handled, and msg.obj is read as the response text.
		MyThread myThread = new MyThread("http://" + Pub.ip + ":" + Pub.port + "/ynt/busiServlet", json, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case Pub.INFO_PROCESS:
					// The progress view is hidden before parsing, so the list reappears even when
					// the reply is an error.
					hideProgress();
					String res = (String) msg.obj;
					JSONObject jsonObject;
					String rescode;
					String resmsg;
					try {
						jsonObject = new JSONObject(res);
						// Both keys are required. A missing key, or a reply that is not JSON,
						// throws JSONException, and the raw reply is then shown in the catch
						// below.
						rescode = jsonObject.get("rescode").toString();
						resmsg = jsonObject.get("resmsg").toString();
						// A rescode of "0" means success. resmsg is then parsed as a JSON array of
						// objects, each becoming one Map row for InfoAdapter.
						if ("0".equals(rescode)) {
							Gson gson = new Gson();
							fragment01.listData = gson.fromJson(resmsg, new TypeToken<List<Map<String, Object>>>() {
							}.getType());
							// A new adapter replaces the previous one on every successful reply.
							fragment01.adapter = new InfoAdapter(getActivity(), fragment01.listData);
							fragment01.listView.setAdapter(fragment01.adapter);
						} else {
							Toast.makeText(Activity_Info.this, resmsg, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						Toast.makeText(Activity_Info.this, res, Toast.LENGTH_LONG).show();
					}
					break;
				}
			}
		}, Pub.INFO_PROCESS);
		myThread.start();
	}

	/**
	 * hideProgress and showProgress swap the loading view and the list. Both need fragment01's
	 * views to exist, which onResume checks before calling them.
	 */
	private void hideProgress() {
		fragment01.isLoading.setVisibility(View.GONE);
		fragment01.listView.setVisibility(View.VISIBLE);
	}

	public void showProgress() {
		fragment01.isLoading.setVisibility(View.VISIBLE);
		fragment01.listView.setVisibility(View.GONE);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		myViewPager = (ViewPager) findViewById(R.id.myViewPager);

		// 选项卡布局+文字
		tab1 = (LinearLayout) findViewById(R.id.tab1);
		tab2 = (LinearLayout) findViewById(R.id.tab2);

		// Tab 1 starts selected to match page 0 set in onCreate.
		tab1.findViewById(R.id.icon).setSelected(true);
		tab1.findViewById(R.id.title).setSelected(true);
		tab2.findViewById(R.id.icon).setSelected(false);
		tab2.findViewById(R.id.title).setSelected(false);
	}

	// 通过反射调用setOptionalIconsVisible，让菜单显示图标
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
			// Only the action bar menu whose class is named MenuBuilder is touched. Any reflection
			// failure is swallowed, and the menu then opens without icons.
			if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
				try {
					Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
					m.setAccessible(true);
					m.invoke(menu, true);
				} catch (Exception e) {
				}
			}
		}
		return super.onMenuOpened(featureId, menu);
	}

	/**
	 * 手机菜单显示
	 */
	private void setOverflowShowingAlways() {
		try {
			// true if a permanent menu key is present, false otherwise.
			ViewConfiguration config = ViewConfiguration.get(this);
			// Forcing this flag to false makes the framework treat the device as having no menu
			// key, so the action bar shows its overflow button. On failure the error is printed
			// and the flag is left as it was.
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			menuKeyField.setAccessible(true);
			menuKeyField.setBoolean(config, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Activity_Info getActivity() {
		return Activity_Info.this;
	}

	public InfoSysList getInfoSysList() {
		return infoSysList;
	}

}
