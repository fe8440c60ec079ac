/*
 * Shows a horizontally scrollable detail table for one account category, fetched from the report
 * servlet for a period range. onCreate reads the category code, sets the title and requests the
 * current period, and the search button opens a year and month-range picker that requests again.
 * Each reply arrives in handler, which parses rows into maps, builds a ScrollAdapter and swaps the
 * loading view for the list. The header and every row register a CHScrollView in mHScrollViews so
 * that scrolling one moves all of them.
 */
package com.oblania.activity.reportforms;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.oblania.activity.R;
import com.oblania.utils.MyApplication;
import com.oblania.utils.Pub;
import com.oblania.utils.getSharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：财务报表-item项对应的子项内容，显示具体的内容 <----资产、负债、权益、损益---->
 */
public class HListActivity extends Activity implements
		android.widget.NumberPicker.Formatter {

	// 数据列表
	private ListView mListView;
	/**
	 * onScrollChanged moves every registered view except the one held here.
	 */
	public HorizontalScrollView mTouchView;
	/**
	 * Index 0 is the header added in initViews, and later entries are row views added by
	 * addHViews; handler trims the list back to the header before each new adapter.
	 */
	protected List<CHScrollView> mHScrollViews = new ArrayList<CHScrollView>();
	// 返回按钮，查找按钮
	ImageView back, search;
	private TextView title_qj;
	private TextView title;
	private SharedPreferences sharedPreferences;

	/**
	 * Both bounds start as today's date formatted by Pub.format5, and the picker replaces them
	 * with text such as "2016-03".
	 */
	private String beginperiod = null;
	private String endperiod = null;
	/**
	 * Category code from the intent: 0, 1, 3 and 5 select the asset, liability, equity and
	 * profit-and-loss titles and operate codes 6 to 9.
	 */
	String kmsx;

	// 模态框
	private View isLoading;

	/**
	 * Starts this screen with the category under the extra "kmsx", which onCreate reads back.
	 */
	public static void actionStart(Context context, String km) {
		Intent intent = new Intent(context, HListActivity.class);
		intent.putExtra("kmsx", km);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scroll);
		sharedPreferences = getSharedPreferencesUtils.getInstance(this);
		// The periods must be set before initViews, which prints them into title_qj.
		beginperiod = Pub.format5.format(new Date());
		endperiod = Pub.format5.format(new Date());
		initViews();
		initListener();
		Intent	intent = getIntent();
		if (intent != null) {
			kmsx = intent.getStringExtra("kmsx");
			// Any other code leaves the title unchanged but still sends a request.
			if ("0".equals(kmsx)) {
				title.setText(R.string.mx_zc);
			} else if ("3".equals(kmsx)) {
				title.setText(R.string.mx_qy);
			} else if ("5".equals(kmsx)) {
				title.setText(R.string.mx_sy);
			} else if ("1".equals(kmsx)) {
				title.setText(R.string.mx_fz);
			}
			getData(kmsx, beginperiod, endperiod);
		}
	}

	/**
	 * Builds the request from the stored session fields (missing ones become empty strings), the
	 * period bounds and the category, then posts it with handler as the callback; for example km
	 * "1" sends operate "7".
	 */
	private void getData(String km, String beginperiod, String endperiod) {
		String token = sharedPreferences.getString("token", "");
		String account_id = sharedPreferences.getString("account_id", "");
		String pk_corp = sharedPreferences.getString("pk_corp", "");
		String corpname = sharedPreferences.getString("corpname", "");
		String account = sharedPreferences.getString("account", "");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("systype", "0");
			jsonObject.put("token", token);
			jsonObject.put("account_id", account_id);
			jsonObject.put("account", account);
			jsonObject.put("pk_corp", pk_corp);
			jsonObject.put("corpname", corpname);
			jsonObject.put("beginperiod", beginperiod);
			jsonObject.put("endperiod", endperiod);
			jsonObject.put("kmsx", km);

			if ("0".equals(km)) {
				jsonObject.put("operate", "6");// 资产
			} else if ("1".equals(km)) {
				jsonObject.put("operate", "7");// 负债
			} else if ("3".equals(km)) {
				jsonObject.put("operate", "8");// 权益
			} else if ("5".equals(km)) {
				jsonObject.put("operate", "9");// 损益
			}

		} catch (JSONException e) {
			// If a put fails, the body still holds the fields added before it.
			e.printStackTrace();
		}

		String postData = jsonObject.toString();
		String url = "http://" + Pub.ip + ":" + Pub.port
				+ "/ynt/reportServlet";

		// handleMessage reads the reply text from msg.obj.
		MyApplication.doActionByperiod(url, handler, null, postData, 2);
	}

	private void initListener() {

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HListActivity.this.finish();
			}
		});

		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The pickers default to the current year and month in GMT+8; Calendar.MONTH is
				// zero-based, so March gives mMonth 3.
				final Calendar c = Calendar.getInstance();
				c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
				final int mYear = c.get(Calendar.YEAR);
				final int mMonth = c.get(Calendar.MONTH) + 1;
				LayoutInflater inflater = LayoutInflater
						.from(HListActivity.this);
				final View v = inflater.inflate(R.layout.date_picker_dialog,
						null);
				final NumberPicker yearPicker = (NumberPicker) v
						.findViewById(R.id.year);
				final NumberPicker startMonth = (NumberPicker) v
						.findViewById(R.id.startMonth);
				final NumberPicker endMonth = (NumberPicker) v
						.findViewById(R.id.endMonth);

				// The years run from 2000 up to the current year, and the top value is never below
				// 2015.
				yearPicker.setMaxValue(Math.max(2015, mYear));
				yearPicker.setMinValue(2000);
				yearPicker.setValue(mYear);

				// This activity's format pads single-digit months, so 3 shows as 03.
				startMonth.setFormatter(HListActivity.this);
				startMonth.setMaxValue(12);
				startMonth.setMinValue(1);
				startMonth.setValue(mMonth);

				endMonth.setFormatter(HListActivity.this);
				endMonth.setMaxValue(12);
				endMonth.setMinValue(1);
				endMonth.setValue(mMonth);

				AlertDialog.Builder ab = new AlertDialog.Builder(
						HListActivity.this);

				ab.setTitle(MyApplication.getDate());

				ab.setView(v);

				// The confirm label sits on the negative button, which is the dialog's only
				// button.
				ab.setNegativeButton(R.string.alert_dialog_confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Both bounds share the chosen year; year 2016 with months 3 and 5
								// gives "2016-03" and "2016-05".
								StringBuffer sb_startPeriod = new StringBuffer();
								sb_startPeriod.append(String.format("%d-%02d",
										yearPicker.getValue(),
										startMonth.getValue()));
								StringBuffer sb_endPeriod = new StringBuffer();
								sb_endPeriod.append(String.format("%d-%02d",
										yearPicker.getValue(),
										endMonth.getValue()));
								title_qj.setText("期间："
										+ sb_startPeriod.toString() + " -- "
										+ sb_endPeriod.toString());						
								beginperiod = sb_startPeriod.toString();
								endperiod = sb_endPeriod.toString();
								getData(kmsx, beginperiod, endperiod);
								dialog.dismiss();
								// Hides the list until handler shows the new rows.
								showProgress();
							}
						});
				AlertDialog dialog = ab.create();
				dialog.show();
			}

		});

	}

	private void initViews() {
		// Registered first, so the header stays at index 0 of mHScrollViews.
		CHScrollView headerScroll = (CHScrollView) findViewById(R.id.mx_item_scroll_title);		
		mHScrollViews.add(headerScroll);
		mListView = (ListView) findViewById(R.id.mx_scroll_list);
		title_qj = (TextView) findViewById(R.id.mx_title_qj);
		title_qj.setText("期间："+beginperiod+" --"+endperiod);
		isLoading = findViewById(R.id.mx_isLoading);
		back = (ImageView) findViewById(R.id.mx_back);
		search = (ImageView) findViewById(R.id.mx_search);
		title = (TextView) findViewById(R.id.mx_title);
		// The list stays hidden behind the loading view until the first reply arrives.
		showProgress();
	}

	/**
	 * Attached to every cell by ScrollAdapter; it shows the tapped cell's text as a toast.
	 */
	protected View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Toast.makeText(HListActivity.this, ((TextView) v).getText(),
					Toast.LENGTH_SHORT).show();
		}
	};

	private void showProgress() {
		this.mListView.setVisibility(View.GONE);
		this.isLoading.setVisibility(View.VISIBLE);

	}

	private void hideProgress() {
		this.mListView.setVisibility(View.VISIBLE);
		this.isLoading.setVisibility(View.GONE);
	}

	// 新加入的行滚动到当前的水平位置
	public void addHViews(final CHScrollView hScrollView) {
		// A new row copies the horizontal offset of the last registered view. The scroll is posted
		// to mListView so it runs later on the UI thread rather than inside getView, and an offset
		// of 0 is skipped because a new view already starts there.
		if (!mHScrollViews.isEmpty()) {
			int size = mHScrollViews.size();
			CHScrollView scrollView = mHScrollViews.get(size - 1);
			final int scrollX = scrollView.getScrollX();
			if (scrollX != 0) {
				mListView.post(new Runnable() {
					@Override
					public void run() {
						hScrollView.scrollTo(scrollX, 0);
					}
				});
			}
		}
		mHScrollViews.add(hScrollView);
	}

	/**
	 * Moves every registered header and row view to offset l, t, except mTouchView, so that all
	 * columns stay aligned.
	 */
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		for (CHScrollView scrollView : mHScrollViews) {
			if (mTouchView != scrollView)
				scrollView.smoothScrollTo(l, t);
		}
	}

	/**
	 * Inflates each row itself, registers the row's item_scroll view for synced scrolling, and
	 * fills the to views from the values under the matching from keys.
	 */
	class ScrollAdapter extends SimpleAdapter {
		private int[] to;
		private String[] from;
		private List<? extends Map<String, ?>> datas;
		private int res;
		private Context context;

		public ScrollAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
			this.datas = data;
			this.res = resource;
			this.from = from;
			this.to = to;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View[] holders;

			// Only newly inflated rows are registered; recycled rows keep their registration and
			// their views cached in the tag.
			if (null == convertView) {
				convertView = LayoutInflater.from(context).inflate(res, null);
				CHScrollView scrollView1 = (CHScrollView) convertView
						.findViewById(R.id.item_scroll);
				addHViews(scrollView1);
				holders = new View[to.length];
				for (int i = 0; i < to.length; i++) {
					// Each to view gets clickListener and is cached at the same index as its from
					// key.
					View tv = convertView.findViewById(to[i]);
					tv.setOnClickListener(clickListener);
					holders[i] = tv;
				}

				convertView.setTag(holders);
			} else {
				holders = (View[]) convertView.getTag();
			}

			int len = holders.length;
			
			// Every holder is cast to TextView and given the row value's toString; a missing key
			// would throw, but handler sets all seven keys in every map.
			for (int i = 0; i < len; i++) {
				((TextView) holders[i]).setText(datas.get(position).get(from[i])
						.toString());
			}
			return convertView;
		}
	}

	// 格式化月份
	@Override
	public String format(int value) {
		// Month formatter for both pickers: values under 10 get a leading zero, so 3 becomes "03".
		String strValue = String.valueOf(value);
		if (value < 10) {
			strValue = "0" + strValue;
		}
		return strValue;
	}

	/**
	 * 用于显示数据的handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// A successful reply has rescode "0" and a resmsg that parses as a JSON array of rows.
			String res = (String) msg.obj;

			List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
			JSONObject retJson;
			JSONArray jsonArray;
			try {
				retJson = new JSONObject(res);
				String rescode = retJson.get("rescode").toString();
				String resmsg = retJson.get("resmsg").toString();
				// Any other rescode shows resmsg and leaves listData empty.
				if ("0".equals(rescode)) {
					jsonArray = new JSONArray(resmsg);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						// Text fields are trimmed, while amounts and balance are kept as sent;
						// getString throws if jfmny, dfmny or ye is absent, which ends the loop.
						map.put("rq", jsonObject.optString("rq").trim());
						map.put("km", jsonObject.optString("km").trim());
						map.put("zy", jsonObject.optString("zy").trim());
						map.put("fx", jsonObject.optString("fx").trim());
						String jfmny = jsonObject.getString("jfmny");
						map.put("jfmny", jfmny);
						String dfmny = jsonObject.getString("dfmny");
						map.put("dfmny", dfmny);
						String ye = jsonObject.getString("ye");
						map.put("ye", ye);

						listData.add(map);

					}

				} else {
					Toast.makeText(HListActivity.this, resmsg,
							Toast.LENGTH_SHORT).show();

				}

			} catch (JSONException e) {
				// Rows added before a parse error stay in listData; the toast tries resmsg first
				// and falls back to the raw reply.
				try {
					String res1 = new JSONObject(res).getString("resmsg");
					Toast.makeText(HListActivity.this, res1, Toast.LENGTH_SHORT)
							.show();
				} catch (JSONException e1) {
					Toast.makeText(HListActivity.this, res, Toast.LENGTH_SHORT)
							.show();
				}
			}

			// An adapter is built even after errors, so the list is always replaced, possibly by
			// an empty one; trimming from index 1 relies on the header added in initViews.
			SimpleAdapter adapter = new ScrollAdapter(HListActivity.this,
					listData, R.layout.item, new String[] { "rq", "km", "zy",
							"fx", "jfmny", "dfmny", "ye" }, new int[] {
							R.id.rq, R.id.km, R.id.zy, R.id.fx, R.id.jfmny,
							R.id.dfmny, R.id.ye });
			// 旧适配器的行不再显示，只留表头
			mHScrollViews.subList(1, mHScrollViews.size()).clear();
			mListView.setAdapter(adapter);

			hideProgress();

		}
	};
}
