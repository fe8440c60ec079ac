/*
 * Shows a report queried by accounting period. onCreate reads the company name, sets date and
 * currentDate to the current period, builds the views and listeners, and then requests that
 * period. getData sends the stored login fields with the period and operate "1" to the report
 * servlet, together with the handler, but only when Pub.ip and Pub.port are set. handleMessage
 * turns each element of the resmsg array into a Reportforms holding the formatted period, its
 * repcontent, a reply timestamp and the company name, and digestData hands these to BybAdapter.
 * The month dialog rewrites date, refreshes the header through parseTime and requests again.
 */
package com.oblania.activity.reportforms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.oblania.activity.R;
import com.oblania.activity.adapter.BybAdapter;
import com.oblania.activity.bean.Reportforms;
import com.oblania.utils.MyApplication;
import com.oblania.utils.Pub;
import com.oblania.utils.getSharedPreferencesUtils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 报表模块,按期间查询的报表
 * */
public class Activity_byb extends Activity implements NumberPicker.Formatter {
	private ListView byb_lv;
	private ImageView yb_back;  //返回按钮
	private ImageView yb_search;  //搜索按钮
	private TextView yb_date;  //日期
	private TextView yb_corpname;
	private String date;
	private String currentDate;
	private BybAdapter bybAdapter;
	private String corpname;
	private View isLoading;  //加载时的状态
	private SharedPreferences instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, because Android rejects it once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.b_yb);

		instance = getSharedPreferencesUtils.getInstance(this);
		// Read once here; every Reportforms built in the handler uses this value.
		corpname = instance.getString("corpname", "");
		date = Pub.format5.format(new Date());
		currentDate = Pub.format5.format(new Date());
		
		init();
		initListener();
		getData(date);
	}

	// 初始化控件
	private void init() {
		byb_lv = (ListView) findViewById(R.id.yb_lv);
		byb_lv.setVisibility(View.GONE);
		yb_back = (ImageView) findViewById(R.id.yb_back);
		yb_search = (ImageView) findViewById(R.id.yb_search);
		yb_date = (TextView) findViewById(R.id.yb_date);
		// date must be in yyyy-MM form; "2015-09" is shown as "2015年09月".
		yb_date.setText(parseTime(date, "yyyy-MM", "yyyy年MM月"));
		yb_corpname = (TextView) findViewById(R.id.yb_corpname);
		yb_corpname.setText(corpname);
		isLoading = findViewById(R.id.yb_isLoading);
		isLoading.setVisibility(View.VISIBLE);
	}

	// 绑定并初始化监听器
	private void initListener() {
		// 返回按钮
		yb_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();   // 销毁此Activity，回到上一个界面
			}
		});

		// 搜索按钮
		yb_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int mYear, mMonth;
				final NumberPicker startMonth;
				final NumberPicker endMonth;
				/*** for year ***/
				final NumberPicker year;
				Calendar c = Calendar.getInstance();
				// 使用东八区的日期
				c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
				mYear = c.get(Calendar.YEAR);
				// Calendar.MONTH counts from 0, so adding 1 gives 1 to 12, matching the month
				// picker's range.
				mMonth = c.get(Calendar.MONTH) + 1;
				
				LayoutInflater factory = LayoutInflater.from(Activity_byb.this); // 加载日期选择器
				final View customView = factory.inflate(
						R.layout.date_picker_dialog, null);
				year = (NumberPicker) customView.findViewById(R.id.year);
				startMonth = (NumberPicker) customView
						.findViewById(R.id.startMonth);
				endMonth = (NumberPicker) customView
						.findViewById(R.id.endMonth);
				// 只需要一个月份，所以隐藏掉结束月份和分隔符
				endMonth.setVisibility(View.GONE);
				View mh = customView.findViewById(R.id.mh);
				mh.setVisibility(View.GONE);
				View textMonth = customView.findViewById(R.id.textMonth);
				textMonth.setVisibility(View.GONE);
				// The year range runs from 2000 up to the current year, and up to at least 2015.
				year.setMaxValue(Math.max(2015, mYear));
				year.setMinValue(2000);
				year.setValue(mYear);
				// Pads single-digit months through format below, so 9 shows as 09.
				startMonth.setFormatter(Activity_byb.this);
				startMonth.setMaxValue(12);
				startMonth.setMinValue(01);
				startMonth.setValue(mMonth);

				// 设置弹出的时间选择器的标题
				AlertDialog.Builder builder = new AlertDialog.Builder(Activity_byb.this);
				builder.setTitle(MyApplication.getDate());
				builder.setView(customView);
				builder.setNegativeButton(
						R.string.alert_dialog_confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								StringBuffer sb = new StringBuffer();
								// Year 2015 and month 9 give "2015-09", the yyyy-MM form that both
								// getData and parseTime expect.
								sb.append(String.format("%d-%02d",
										year.getValue(),
										startMonth.getValue()));

								date = sb.toString();
								getData(date);
								// The header is rebuilt from the same string the request sends, so
								// the two stay in step.
								yb_date.setText(
										parseTime(date, "yyyy-MM","yyyy年MM月"));
								
								dialog.dismiss();
								// Hidden here; handleMessage reveals the list again as soon as any
								// reply arrives.
								byb_lv.setVisibility(View.GONE);
								isLoading.setVisibility(View.VISIBLE);
							}
						});

				// 展现出这个AlertDialog
				builder.create().show();
			}

		});

	}

	// 转换日期 2015-09 -> 2015年09月
	public String parseTime(String date, String oldFormat, String newFormat) {
		SimpleDateFormat oldSimple = new SimpleDateFormat(oldFormat);
		SimpleDateFormat newSimple = new SimpleDateFormat(newFormat);
		long millionseconds = 0;
		try {
			// If parsing fails, the exception is only printed, millionseconds stays 0 and the
			// epoch instant is formatted instead.
			millionseconds = oldSimple.parse(date).getTime();// 毫秒
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// format(Object) accepts the boxed long as a Number and treats it as milliseconds.
		return newSimple.format(millionseconds);
	}

	// 处理返回的数据
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		private String resmsg;
		private String rescode;

		@Override
		public void handleMessage(Message msg) {

			String res = (String) msg.obj;
			// The list is revealed and the loading view hidden before parsing, so on an error or
			// toast path the previous adapter stays in place.
			byb_lv.setVisibility(View.VISIBLE);
			isLoading.setVisibility(View.GONE);

			List<Reportforms> listData = new ArrayList<Reportforms>();
			try {
				JSONObject retJson = new JSONObject(res);
				resmsg = retJson.get("resmsg").toString();
				// The period label is read from the field date when the reply arrives, so it
				// reflects the most recent pick.
				String sdate = parseTime(date, "yyyy-MM", "yyyy年MM月");
				// Each row carries the time of this reply, formatted with Pub.format3.
				String currentDate = Pub.format3.format(new Date());
				
				if ("0".equals(retJson.get("rescode"))) {
					// A success code with a resmsg that is not an array is treated as a message
					// and shown as a toast.
					if (resmsg.startsWith("[")) {
						JSONArray jsonArray = new JSONArray(retJson.get("resmsg").toString());
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							
							// get throws when prevue is missing, so such an element sends the
							// whole reply to the catch block and no rows are attached.
							jsonObject.get("prevue").toString();
							String repcontent = jsonObject
									.get("repcontent").toString();
							Reportforms reportforms = new Reportforms(sdate,
									repcontent, currentDate, corpname);
							listData.add(reportforms);
						}
						// Only reached after every element has parsed, so a partial list is never
						// attached.
						digestData(Activity_byb.this, listData);
					} else {
						Toast.makeText(getApplicationContext(), resmsg, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), resmsg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// A non-JSON reply and a malformed element both end here, and the raw reply text
				// is shown.
				Toast.makeText(getApplicationContext(), res, Toast.LENGTH_SHORT).show();
			}
		}
	};

	// 通过list来适配数据
	private void digestData(Context context, List<Reportforms> listData) {
		// Each successful reply creates a new adapter that replaces the previous one.
		bybAdapter = new BybAdapter(context, listData);
		byb_lv.setAdapter(bybAdapter);
	}

	// 按期间向服务器请求报表数据
	public void getData(String date) {
		// Without a configured server address no request is sent, so the loading view set in init
		// stays visible.
		if (Pub.ip != null && Pub.port != null) {
			JSONObject jsonObject = new JSONObject();
			try {
				SharedPreferences sharedPreferences = getSharedPreferencesUtils
						.getInstance(this);
				jsonObject.put("systype", "0");
				jsonObject.put("token", sharedPreferences.getString("token", ""));
				jsonObject.put("account_id",
						sharedPreferences.getString("account_id", ""));
				jsonObject.put("account",
						sharedPreferences.getString("account", ""));
				jsonObject.put("pk_corp",
						sharedPreferences.getString("pk_corp", ""));
				jsonObject.put("corpname",
						sharedPreferences.getString("corpname", ""));
				jsonObject.put("period", date);
				// Operate "1" chooses this report; Pub.yb is passed as the last argument where the
				// other report screens pass 2.
				jsonObject.put("operate", "1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String json = jsonObject.toString();
			MyApplication.doActionByperiod("http://" + Pub.ip + ":"
					+ Pub.port + "/ynt/reportServlet", handler, null, json, Pub.yb);
		} else {
			Toast.makeText(this, R.string.ipportError, Toast.LENGTH_SHORT).show();
		}
	}

	// 按给定格式解析日期并重新格式化
	private String getDateFormat(String sourDateFormat, String sourDate) {
		// Parses from position 0 and formats back with the same pattern, so the result is sourDate
		// normalised to sourDateFormat.
		ParsePosition position = new ParsePosition(0);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(sourDateFormat);
		Date dateValue = simpleDateFormat.parse(sourDate, position);
		return simpleDateFormat.format(dateValue);
	}

	// change int -> String
	@Override
	public String format(int value) {
		String strValue = String.valueOf(value);
		if (value < 10) {
			strValue = "0" + strValue;
		}
		return strValue;
	}
	
}
