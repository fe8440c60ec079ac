/*
 * Shows the current-period cash flow report for one month. onCreate fills the header, requests the
 * current month from the report servlet and wires the back and search buttons. getData builds a
 * JSON request from the stored login fields and hands it, with the handler, to
 * MyApplication.doActionByperiod. handleMessage then parses the reply into rows of project name,
 * year amount and period amount for BxjllAdapter. The search dialog picks a year and month, stores
 * the period in date, calls getData again and hides the list behind the loading view until the
 * next reply.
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

/*
 * 报表模块,本期现金流量
 * */
public class Activity_bxjll extends Activity implements NumberPicker.Formatter {
	ListView listView;  //单列表
	private TextView title_ym;   //顶部栏的年月
	private TextView title_danwei;  //顶部栏的单位名称
	ImageView search;  //顶部栏的搜索按钮
	private String date; // 日期
	ImageView back;    //返回按钮
	private SharedPreferences sharedPreferences;
	View isLoading;    //正在加载时候的状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b_xjll);
		// Must run before initView, which reads corpname from these preferences for the header.
		sharedPreferences = getSharedPreferencesUtils.getInstance(this);

		// date has to be set before initView, because the header shows this value as it stands
		// until a month is picked.
		date = Pub.format5.format(new Date());

		initView();
		// handler is a field initialised when the instance is built, so it already exists when
		// this first request passes it on.
		getData(date);
		initListener();
	}

	// 初始化所有的监听：返回的监听、搜索的监听
	private void initListener() {

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();   // 销毁此Activity，回到上一个界面
			}
		});

		// 搜索按钮监听
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int mYear, mMonth;
				Calendar c = Calendar.getInstance();
				// 使用东八区的日期
				c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
				mYear = c.get(Calendar.YEAR);
				// Calendar.MONTH counts from 0, so adding 1 gives 1 to 12, matching the month
				// picker's range.
				mMonth = c.get(Calendar.MONTH) + 1;
				/*** for month ***/
				final NumberPicker startMonth;
				final NumberPicker endMonth;
				/*** for year ***/
				final NumberPicker year;

				LayoutInflater factory = LayoutInflater.from(Activity_bxjll.this); // 加载日期选择器
				final View customView = factory.inflate(
						R.layout.date_picker_dialog, null);

				year = (NumberPicker) customView.findViewById(R.id.year);
				startMonth = (NumberPicker) customView
						.findViewById(R.id.startMonth);
				endMonth = (NumberPicker) customView
						.findViewById(R.id.endMonth);
				// 只需要一个月份，隐藏结束月份及相关控件
				endMonth.setVisibility(View.GONE);
				View mh = customView.findViewById(R.id.mh);
				mh.setVisibility(View.GONE);
				View textMonth = customView
						.findViewById(R.id.textMonth);
				textMonth.setVisibility(View.GONE);

				// The upper bound is the current year but never below 2015, so a device clock set
				// earlier still offers 2015; the lower bound is fixed at 2000.
				year.setMaxValue(Math.max(2015, mYear));
				year.setMinValue(2000);
				year.setValue(mYear);

				// Uses format below, so single-digit months show with a leading zero, for example
				// 9 as 09.
				startMonth.setFormatter(Activity_bxjll.this);
				startMonth.setMaxValue(12);
				startMonth.setMinValue(01);
				startMonth.setValue(mMonth);

				AlertDialog.Builder builder = new AlertDialog.Builder(Activity_bxjll.this);
				builder.setTitle(MyApplication.getDate());
				builder.setView(customView);
				builder.setNegativeButton(
						R.string.alert_dialog_confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								StringBuffer sb = new StringBuffer();
								// %02d pads the month, so year 2015 and month 9 give "2015-09",
								// which is the period string the request sends.
								sb.append(String.format("%d-%02d",
										year.getValue(),
										startMonth.getValue()));

								date = sb.toString();
								getData(date);
								// After a pick the header shows the same choice as 2015年09月, while
								// the first header shows the raw date string.
								title_ym.setText(String.format("%d年%02d月",
										year.getValue(), startMonth.getValue()));
								dialog.dismiss();

								// The list stays hidden until handleMessage attaches the new
								// adapter and hides the loading view again.
								listView.setVisibility(View.GONE);   //列表隐藏
								isLoading.setVisibility(View.VISIBLE);  //加载界面显示
							}
						});

				builder.create().show();
			}
		});

	}

	// 初始化所有组件: 列表、初始加载界面、返回按钮、顶部栏的搜索按钮、顶部栏的单位名称、顶部栏的年月
	private void initView() {
		listView = (ListView) findViewById(R.id.lv);
		listView.setVisibility(View.GONE);
		isLoading = findViewById(R.id.isLoading);
		isLoading.setVisibility(View.VISIBLE);
		back = (ImageView) findViewById(R.id.back);
		search = (ImageView) findViewById(R.id.xjly_search);

		title_danwei = (TextView) findViewById(R.id.title_danwei);
		title_danwei.setText(sharedPreferences.getString("corpname", ""));

		title_ym = (TextView) findViewById(R.id.title_ym);
		title_ym.setText(date);
	}

	// 处理返回的数据
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The reply is read as a String from msg.obj; a null or non-JSON value ends in the
			// catch block.
			String res = (String) msg.obj;
			
			List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
			try {
				JSONObject retJson = new JSONObject(res);
				// Only a rescode equal to the string "0" counts as success; any other value,
				// including a numeric 0, shows resmsg as a toast.
				if ("0".equals(retJson.get("rescode"))) {
					JSONArray jsonArray = new JSONArray(retJson.get("resmsg")
							.toString());
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();

						// 1:项目名称
						String projectname = jsonObject.optString("projectname");
						/*
						 * 过滤掉项目名称为空的数据。optString在取不到值时返回"",而不是null，
						 * 因此把null和""都去除
						 */
						if(projectname == null || projectname.length() == 0 ){
							// Rows without a project name are dropped, so the adapter only sees
							// named items.
							continue;
						} else{
							map.put("projectname", projectname);
						}
						
						//2: 本年金额
						String bnmny = jsonObject.getString("bnmny");
						map.put("bnmny", bnmny);
						
						//3: 本期金额
						String bqmny = jsonObject.getString("bqmny");
						map.put("bqmny", bqmny);
						
						listData.add(map);
					}

				} else {
					Toast.makeText(Activity_bxjll.this, retJson.get("resmsg").toString(),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// If the top level parses but resmsg is not an array, its text is shown; if the
				// reply is not JSON at all, the raw string is shown instead.
				try {
					String res1 = new JSONObject(res).getString("resmsg");
					Toast.makeText(Activity_bxjll.this, res1, Toast.LENGTH_SHORT).show();
				} catch (JSONException e1) {
					Toast.makeText(Activity_bxjll.this, res, Toast.LENGTH_SHORT).show();
				}
			}
			// Runs on every path, so after an error the list is replaced with the rows gathered so
			// far, possibly none, and the loading view is hidden.
			BxjllAdapter adapter = new BxjllAdapter(Activity_bxjll.this, listData);
			listView.setAdapter(adapter);
			listView.setVisibility(View.VISIBLE);
			isLoading.setVisibility(View.GONE);
		}

	};

	@Override
	public String format(int value) {
		String strValue = String.valueOf(value);
		if (value < 10) {
			strValue = "0" + strValue;
		}
		return strValue;
	}

	private void getData(String date) {
		String token = sharedPreferences.getString("token", "");
		String account_id = sharedPreferences.getString("account_id", "");
		String account = sharedPreferences.getString("account", "");
		String corpname = sharedPreferences.getString("corpname", "");
		String pk_corp = sharedPreferences.getString("pk_corp", "");

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("systype", "0");
			jsonObject.put("token", token);
			jsonObject.put("account_id", account_id);
			jsonObject.put("account", account);
			jsonObject.put("pk_corp", pk_corp);
			jsonObject.put("corpname", corpname);
			jsonObject.put("period", date);
			// Operate "4" selects this report on the shared servlet; the other report screens send
			// the same fields with a different operate value.
			jsonObject.put("operate", "4");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();

		// The handler passed here is the one whose handleMessage parses the reply into list rows.
		MyApplication.doActionByperiod("http://" + Pub.ip + ":" + Pub.port
				+ "/ynt/reportServlet", handler, null, json, 2);

	}
	
}
