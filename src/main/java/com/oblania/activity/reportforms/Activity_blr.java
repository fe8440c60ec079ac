/*
 * Shows a report list for one month for the company stored in preferences, and lets the user pick
 * another month. onCreate reads the preferences, takes the current month from Pub.format5, sets up
 * the views, sends the first request through getData and then wires the buttons. The handler
 * parses each JSON reply into maps of project name, current-period amount and year-to-date amount,
 * then hands them to BlrAdapter. The list and the loading view swap visibility. The loading view
 * shows from the start, and again after each new month choice, until the handler runs.
 */
package com.oblania.activity.reportforms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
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

public class Activity_blr extends Activity implements NumberPicker.Formatter {
	ListView listView;
	ImageView back, search;
	TextView title_danwei, title_ym;
	private SharedPreferences sharedPreferences;
	/**
	 * Period sent with each request; it is set from Pub.format5 at start and becomes a "yyyy-MM"
	 * string after a month is chosen.
	 */
	private String date;
	View isLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b_lr);
		sharedPreferences = getSharedPreferencesUtils.getInstance(Activity_blr.this);
		//获取当前月份
		date = Pub.format5.format(new Date());
		initView();
		getData(date);
		initListener();
	}

	/**
	 * 处理返回数据
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Expects msg.obj to be the response String; the no-argument Handler is tied to the looper
		// of the thread that built this activity.
		public void handleMessage(Message msg) {
			//解析数据
			String res = (String) msg.obj;
			//设置可见
			listView.setVisibility(View.VISIBLE);
			//不可见
			isLoading.setVisibility(View.GONE);
			//创建集合
			List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
			try {
				JSONObject retJson = new JSONObject(res);
				// rescode is compared as a String, so only a JSON string "0" counts as success; a
				// missing key throws and falls into the catch below.
				if ("0".equals(retJson.get("rescode"))) {
					JSONArray jsonArray = new JSONArray(retJson.get("resmsg")
							.toString());
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						//项目名称
						String projectname = jsonObject.optString("projectname");
						//判断不为空添加
						if (projectname == null || projectname.length() == 0) {
						} else {
							map.put("projectname", projectname);
							//本期金额
							String bqmny = jsonObject.getString("bqmny");
							map.put("bqmny", bqmny);
							//本年累计
							String bnmny = jsonObject.getString("bnmny");
							map.put("bnmny", bnmny);
							listData.add(map);
						}
					}
					// A new adapter replaces the old one on every successful reply, even when
					// listData is empty.
					digestData(listData);
				} else {
					Toast.makeText(getApplicationContext(),
							retJson.get("resmsg").toString(), Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				// Second parse of the same text: if it is a JSON object with resmsg, that is
				// shown; otherwise the raw reply is shown.
				try {
					JSONObject retJson = new JSONObject(res);
					String res1 = retJson.getString("resmsg");
					//提示返回信息
					Toast.makeText(Activity_blr.this, res1, Toast.LENGTH_SHORT).show();
				} catch (JSONException e1) {
					Toast.makeText(Activity_blr.this, res, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	/**
	 * 适配器
	 */
	protected void digestData(List<Map<String, Object>> listData) {
		BlrAdapter adapter = new BlrAdapter(this, listData);
		listView.setAdapter(adapter);
	}

	private void initListener() {
		back.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//销毁当前页面
				finish();
			}
		});
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//月份对话框
				Calendar c = Calendar.getInstance();
				// The default year and month come from GMT+8, not from the device zone.
				c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
				int mYear = c.get(Calendar.YEAR); // 获取当前年份
				int mMonth = c.get(Calendar.MONTH) + 1;// 获取当前月份
				View customView = LayoutInflater.from(Activity_blr.this).inflate(R.layout.date_picker_dialog, null);
				final NumberPicker yearPicker = (NumberPicker) customView.findViewById(R.id.year);
				final NumberPicker startMonth = (NumberPicker) customView.findViewById(R.id.startMonth);
				final NumberPicker endMonth = (NumberPicker) customView.findViewById(R.id.endMonth);
				endMonth.setVisibility(View.GONE);
				customView.findViewById(R.id.mh).setVisibility(View.GONE);
				customView.findViewById(R.id.textMonth).setVisibility(View.GONE);
				// Years run from 2000 up to the later of 2015 and the current year.
				yearPicker.setMaxValue(Math.max(2015, mYear));
				yearPicker.setMinValue(2000);
				yearPicker.setValue(mYear);

				startMonth.setFormatter(Activity_blr.this);
				startMonth.setMaxValue(12);
				startMonth.setMinValue(1);
				startMonth.setValue(mMonth);

				final AlertDialog.Builder builder = new AlertDialog.Builder(Activity_blr.this);
				builder.setTitle(MyApplication.getDate());
				builder.setView(customView);
				//确定后重新查询
				builder.setNegativeButton(R.string.alert_dialog_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						StringBuffer sb = new StringBuffer();
						// For example, year 2024 and month 3 give the period "2024-03" and the
						// title "2024年03月".
						sb.append(String.format("%d-%02d", yearPicker.getValue(), startMonth.getValue()));
						date=sb.toString();
						getData(date);
						title_ym.setText(String.format("%d年%02d月", yearPicker.getValue(), startMonth.getValue()));
						dialog.dismiss();
						//设置消失
						listView.setVisibility(View.GONE);
						//显示
						isLoading.setVisibility(View.VISIBLE);
					}
				});
				AlertDialog dialogDemo = builder.create();
				dialogDemo.show();
			}
		});
	}

	/**
	 * 视图
	 */
	private void initView() {
		listView = (ListView) findViewById(R.id.blr_lv);
		listView.setVisibility(View.GONE);
		
		isLoading = findViewById(R.id.blr_isLoading);
		isLoading.setVisibility(View.VISIBLE);
		
		back = (ImageView) findViewById(R.id.blr_back);
		search = (ImageView) findViewById(R.id.blr_search);
		title_danwei = (TextView) findViewById(R.id.blr_title_danwei);
		//获取单位名称
		title_danwei.setText(sharedPreferences.getString("corpname", ""));

		title_ym = (TextView) findViewById(R.id.blr_title_ym);
		title_ym.setText(date);

	}

	/**
	 * Pads one-digit values for the month picker: 7 shows as "07", while 12 stays "12".
	 */
	@Override
	public String format(int value) {
		String strValue = String.valueOf(value);
		if (value < 10) {
			strValue = "0" + strValue;
		}
		return strValue;
	}

	/**
	 * 请求数据
	 */
	private void getData(String date) {
		// Preference values that are missing are sent as empty strings.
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
			jsonObject.put("period", date);
			jsonObject.put("operate", "3");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		// This body differs from the one in Activity_brb only by period and operate "3"; that one
		// sends startdate, enddate and operate "0". The reply comes back through handler.
		MyApplication.doActionByperiod("http://" + Pub.ip + ":" + Pub.port
				+ "/ynt/reportServlet", handler, null, json, 2);
	}

}
