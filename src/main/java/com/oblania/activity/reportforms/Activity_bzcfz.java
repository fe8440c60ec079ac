/*
 * Shows the balance sheet for a chosen month. onCreate sets date, loads the preferences, builds
 * the views, requests the current period and then wires the buttons. getData sends the stored
 * login fields with the period and operate "2" to the report servlet, together with the handler.
 * handleMessage keeps each named item with its qmmny and ncmny amounts and hands the rows to
 * BzcfzAdapter. The search dialog picks a year and month, stores it in date and requests again
 * while the loading view covers the list.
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
 * 资产负债表
 */
public class Activity_bzcfz extends Activity implements NumberPicker.Formatter, NumberPicker.OnValueChangeListener {

	ListView listView;
	TextView title_ym;  //头部标题
	TextView title_danwei;
	ImageView search;  //查询按钮
	private String date;   //选择的日期
	public SharedPreferences sharedPreferences;
	ImageView back;   //返回按钮
	View isLoading;  //加载图标
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b_zcfz);
		
		// date must be set before initView, which puts it in the header as it stands.
		date = Pub.format5.format(new Date());
		
		// Has to precede initView, which reads corpname from these preferences.
		sharedPreferences = getSharedPreferencesUtils.getInstance(this);
		initView();
		getData(date);
		// handler is a field built along with the instance, so it already exists for the request
		// above even though the listeners are wired afterwards.
		initListener();
	}

	// 返回按钮和查询按钮的监听
	private void initListener() {

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();   // 销毁此Activity，回到上一个界面
			}
		});
		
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
				
				LayoutInflater factory = LayoutInflater.from(Activity_bzcfz.this); // 加载日期选择器
				final View customView = factory.inflate(
						R.layout.date_picker_dialog, null);
				
				year = (NumberPicker) customView.findViewById(R.id.year);
				startMonth = (NumberPicker) customView.findViewById(R.id.startMonth);
				endMonth = (NumberPicker) customView.findViewById(R.id.endMonth);
				// 只需要一个月份，隐藏结束月份及相关控件
				endMonth.setVisibility(View.GONE);
				View mh = customView.findViewById(R.id.mh);
				mh.setVisibility(View.GONE);
				View textMonth = customView
						.findViewById(R.id.textMonth);
				textMonth.setVisibility(View.GONE);

				// The upper bound is the current year but never below 2015; the lower bound is
				// fixed at 2000.
				year.setMaxValue(Math.max(2015, mYear));
				year.setMinValue(2000);
				year.setValue(mYear);

				// Pads single-digit months through format below, so 9 shows as 09.
				startMonth.setFormatter(Activity_bzcfz.this);
				startMonth.setMaxValue(12);
				startMonth.setMinValue(01);
				startMonth.setValue(mMonth);

				AlertDialog.Builder builder = new AlertDialog.Builder(Activity_bzcfz.this);
				builder.setTitle(MyApplication.getDate());
				builder.setView(customView);
				builder.setNegativeButton(
						R.string.alert_dialog_confirm,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								StringBuffer sb = new StringBuffer();
								// Year 2015 and month 9 give "2015-09", the period string sent as
								// "period".
								sb.append(String.format("%d-%02d",
										year.getValue(),
										startMonth.getValue()));

								date = sb.toString();
								getData(date);
								// After a pick the header shows 2015年09月, while the first header
								// shows the raw date string.
								title_ym.setText(String.format("%d年%02d月",
										year.getValue(), startMonth.getValue()));
								dialog.dismiss();

								// The list stays hidden until handleMessage attaches the new
								// adapter.
								listView.setVisibility(View.GONE);
								isLoading.setVisibility(View.VISIBLE);
							}
						});

				builder.create().show();
				
			}
		});
		
	}

	// 向服务器发送查询请求
	private void getData(String date) {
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
			// Operate "2" selects this report on the shared servlet; the other fields match the
			// other report screens.
			jsonObject.put("operate", "2");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();

		MyApplication.doActionByperiod("http://" + Pub.ip + ":"
				+ Pub.port + "/ynt/reportServlet", handler, null, json, 2);

	}
	
	//处理后台返回的数据
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			String res = (String) msg.obj; 
			List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
			try {
				JSONObject retJson = new JSONObject(res);
				// Only a rescode equal to the string "0" counts as success; anything else shows
				// resmsg as a toast.
				if ("0".equals(retJson.get("rescode"))) {
					JSONArray jsonArray = new JSONArray(retJson.get("resmsg").toString());
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();

						// optString returns "" for a missing key, so the length check is what
						// skips unnamed items.
						String projectname = jsonObject.optString("projectname");
						if(projectname == null || projectname.length() == 0 ){
							continue;
						}else{
							map.put("projectname", projectname);
						}
						
						// getString throws when either amount is missing, which ends the loop;
						// rows parsed earlier are kept and still shown.
						String qmmny = jsonObject.getString("qmmny");
						map.put("qmmny", qmmny);

						String ncmny = jsonObject.getString("ncmny");
						map.put("ncmny", ncmny);
						
						listData.add(map);
					}

				} else {
					Toast.makeText(Activity_bzcfz.this, retJson.get("resmsg").toString(),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				try {
					// resmsg 不是数组时，取出其中的信息进行提示
					String res1 = new JSONObject(res).getString("resmsg");
					Toast.makeText(Activity_bzcfz.this, res1, Toast.LENGTH_SHORT).show();
				} catch (JSONException e1) {
					// Reached when the reply is not JSON at all, so the raw text is shown.
					Toast.makeText(Activity_bzcfz.this, res, Toast.LENGTH_SHORT).show();
				}
			}
			// Runs on every path, so after an error the list shows the rows gathered so far,
			// possibly none, and the loading view is hidden.
			BzcfzAdapter adapter = new BzcfzAdapter(Activity_bzcfz.this, listData);
			listView.setAdapter(adapter);
			listView.setVisibility(View.VISIBLE);
			isLoading.setVisibility(View.GONE);
		}
		
	};

	//初始化以及绑定相应的控件
	private void initView() {
		listView = (ListView) findViewById(R.id.zcfz_lv);
		listView.setVisibility(View.GONE);
		isLoading = findViewById(R.id.zcfz_isLoading);
		isLoading.setVisibility(View.VISIBLE);
		back = (ImageView) findViewById(R.id.zcfz_back);
		search = (ImageView) findViewById(R.id.zcfz_search);
		
		title_danwei = (TextView) findViewById(R.id.zcfz_title_danwei);
		title_danwei.setText(sharedPreferences.getString("corpname", ""));
		
		title_ym = (TextView) findViewById(R.id.zcfz_title_ym);
		title_ym.setText(date);
	}
	
	@Override
	public String format(int value) {
		String strValue = String.valueOf(value);
		if (value < 10) {
			strValue = "0" + strValue;
		}
		return strValue;
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		
	}

}
