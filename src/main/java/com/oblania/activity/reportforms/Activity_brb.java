/*
 * Shows a list of report entries for a date range and lets the user choose a new range. Start and
 * end both begin as today via Pub.format7, and onCreate sets up the views and listeners before the
 * first requestData call. The search dialog offers year, month and day pickers plus two buttons
 * that copy the picked date into startDay or endDay. Confirming checks the range with parseTime,
 * then either requests data or keeps the dialog open through keepDialogOpen. The handler turns a
 * resmsg array into Reportforms items, taking the date from prevue plus repcontent, and binds them
 * with BrbAdapter.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.oblania.activity.R;
import com.oblania.activity.adapter.BrbAdapter;
import com.oblania.activity.bean.Reportforms;
import com.oblania.utils.MyApplication;
import com.oblania.utils.Pub;
import com.oblania.utils.getSharedPreferencesUtils;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class Activity_brb extends Activity implements NumberPicker.Formatter {
	private ListView lv;
	private ImageView rb_back, rb_search;
	private TextView rb_title_day, title_danwei;
	private View rb_isLoading;
	private String startDay, endDay;
	/**
	 * Assigned when the dialog is created and read later by its button listeners, which pass it to
	 * the reflection helpers.
	 */
	AlertDialog dialogDemo;
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		// These fields belong to the handler and keep their last values between replies; listData
		// is replaced on each message.
		private List<Reportforms> listData;
		private String date=null,repcontent=null,rescode=null,resmsg=null;
		public void handleMessage(Message msg) {
			String res=(String) msg.obj;
			//列表控件可见
			lv.setVisibility(View.VISIBLE);
			//加载控件不可见
			rb_isLoading.setVisibility(View.GONE);
			listData=new ArrayList<Reportforms>();
			// Only replies beginning with "{" are parsed; anything else is shown raw in a toast.
			if (res.startsWith("{")) {
				try {
					JSONObject retJson=new JSONObject(res);
					if("0".equals(retJson.get("rescode"))){
						resmsg=retJson.get("resmsg").toString();
						// A success code with a non-array resmsg shows resmsg as a toast and still
						// binds an empty list, which clears the previous rows.
						if(resmsg.startsWith("[")){
							JSONArray jsonArray=new JSONArray(retJson.get("resmsg").toString());
							//数据循环放进集合
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject=jsonArray.getJSONObject(i);
								Reportforms reportforms=new Reportforms();
								// get throws on a missing prevue or repcontent. The catch only
								// prints the trace, so the list stays visible with its previous
								// adapter.
								date=jsonObject.get("prevue").toString();
								repcontent=jsonObject.get("repcontent").toString();
								reportforms.setDate(date);
								reportforms.setRepcontent(repcontent);
								//加入集合
								listData.add(reportforms);
							}
						}else{
							//返回数据出错，提示信息
							Toast.makeText(getApplicationContext(), resmsg, Toast.LENGTH_SHORT).show();
						}
						//绑定适配器
						digestData(Activity_brb.this,listData);
					}else{
						//提示响应代码不对
						Toast.makeText(getApplicationContext(), retJson.get("resmsg").toString(), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				Toast.makeText(getApplicationContext(), res, Toast.LENGTH_SHORT).show();
			}

		}
	};
	boolean flag = true;

	private SharedPreferences sharedPreferences;

	private void digestData(Context context,List<Reportforms> listData) {
		BrbAdapter brbAdapter=new BrbAdapter(context,listData);
		lv.setAdapter(brbAdapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.b_rb);
		sharedPreferences = getSharedPreferencesUtils.getInstance(Activity_brb.this);
		// Both ends start as today, so the first request covers a single day.
		startDay = Pub.format7.format(new Date());
		endDay = Pub.format7.format(new Date());
		initView();
		initListener();

		requestData(startDay,endDay);
	}
	/**
	 * 执行监听事件
	 */
	private void initListener() {
		rb_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rb_search.setOnClickListener(new View.OnClickListener() {

			private Button rb_1;
			private Button rb_2;

			@Override
			public void onClick(View view) {
				//日期对话框
				Calendar c = Calendar.getInstance();
				c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
				int mYear = c.get(Calendar.YEAR); // 获取当前年份
				int mMonth = c.get(Calendar.MONTH) + 1;// 获取当前月份
				int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
				View customView = LayoutInflater.from(Activity_brb.this).inflate(R.layout.date_picker_dialog_ry, null);
				final NumberPicker yearPicker = (NumberPicker) customView.findViewById(R.id.ry_year);
				final NumberPicker startMonth = (NumberPicker) customView.findViewById(R.id.ry_startMonth);
				final NumberPicker ry_day = (NumberPicker) customView.findViewById(R.id.ry_day);

				rb_1 = (Button) customView.findViewById(R.id.rb_1);
				rb_2 = (Button) customView.findViewById(R.id.rb_2);

				yearPicker.setFormatter(Activity_brb.this);
				yearPicker.setMaxValue(Math.max(2015, mYear));
				yearPicker.setMinValue(2000);
				yearPicker.setValue(mYear);

				startMonth.setFormatter(Activity_brb.this);
				startMonth.setMaxValue(12);
				startMonth.setMinValue(1);
				startMonth.setValue(mMonth);

				// The first day limit depends on the month alone: February gets 28, April, June,
				// September and November get 30, and the rest get 31. The listener below then sets
				// the real limit.
				int value = startMonth.getValue();
				if (value == 2) {
					ry_day.setFormatter(Activity_brb.this);
					ry_day.setMaxValue(28);
					ry_day.setMinValue(1);
					ry_day.setValue(mDay);
				} else if (value == 4 || value == 6 || value == 9 || value == 11) {
					ry_day.setFormatter(Activity_brb.this);
					ry_day.setMaxValue(30);
					ry_day.setMinValue(1);
					ry_day.setValue(mDay);
				} else {
					ry_day.setFormatter(Activity_brb.this);
					ry_day.setMaxValue(31);
					ry_day.setMinValue(1);
					ry_day.setValue(mDay);
				}

				// 年、月改变时按该月实际天数设置日的最大值
				NumberPicker.OnValueChangeListener dayMax = new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
						// GregorianCalendar months are zero-based, hence the minus one. Year 2024
						// with month 2 gives 29, 2023 with month 2 gives 28, and month 4 gives 30.
						ry_day.setMaxValue(new GregorianCalendar(yearPicker.getValue(), startMonth.getValue() - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH));
					}
				};
				yearPicker.setOnValueChangedListener(dayMax);
				startMonth.setOnValueChangedListener(dayMax);
				// Applies the real limit for the starting year and month at once. On 29 February
				// of a leap year, the earlier setValue ran against a limit of 28, so mDay is set
				// again after the limit rises.
				dayMax.onValueChange(startMonth, mMonth, mMonth);
				ry_day.setValue(mDay);


				final AlertDialog.Builder builder = new AlertDialog.Builder(Activity_brb.this);
				builder.setTitle(MyApplication.getDate());
				builder.setView(customView);

				rb_1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						StringBuffer start = new StringBuffer();
						// For example, 2024, 3 and 5 give "2024-03-05", the pattern parseTime
						// reads. The field changes at once, so the date stays even if the dialog
						// is then cancelled.
						start.append(String.format("%d-%02d-%02d", yearPicker.getValue(), startMonth.getValue(), ry_day.getValue()));
						startDay = start.toString();
						rb_1.setText(startDay);
					}
				});

				rb_2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						StringBuffer end = new StringBuffer();
						end.append(String.format("%d-%02d-%02d", yearPicker.getValue(), startMonth.getValue(), ry_day.getValue()));
						endDay = end.toString();
						rb_2.setText(endDay);
					}
				});

				// Equal dates pass. A range that ends before it starts keeps the dialog open and
				// shows a toast.
				builder.setPositiveButton(R.string.alert_dialog_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (parseTime(startDay,endDay)){
							requestData(startDay,endDay);
							rb_title_day.setText(startDay + "/" + endDay);
							lv.setVisibility(View.GONE);
							rb_isLoading.setVisibility(View.VISIBLE);
							// mShowing must be true again before dismiss, or a previous
							// keepDialogOpen would leave the dialog on screen.
							closeDialog(dialogDemo);
							dialog.dismiss();
						}else{
							Toast.makeText(Activity_brb.this, "期末日期必须大于等于期初", Toast.LENGTH_SHORT).show();
							// The dialog closes itself after any button click; marking it as not
							// showing stops that close.
							keepDialogOpen(dialogDemo);
						}
					}
				});
				builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Restores mShowing for the same reason as on confirm, since an earlier
						// rejected range may have cleared it.
						closeDialog(dialogDemo);
						dialog.dismiss();
					}
				});
				dialogDemo = builder.create();
				dialogDemo.show();
			}
		});

	}

	/**
	 * Looks up the private field mShowing on the superclass of the AlertDialog the builder
	 * returns. The lookup relies on that internal field name; if it fails, the exception is only
	 * printed and the dialog closes as usual.
	 */
	public void keepDialogOpen(AlertDialog dialog) {
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			// false则dialog不会关闭
			field.set(dialog, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counterpart of keepDialogOpen; after a rejected attempt it must run before dismiss.
	 */
	public void closeDialog(AlertDialog dialog) {
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			// true则dialog可以正常关闭
			field.set(dialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 *  初始化控件
	 */
	private void initView() {
		rb_back = (ImageView) findViewById(R.id.rb_back);
		rb_search = (ImageView) findViewById(R.id.rb_search);

		title_danwei = (TextView) findViewById(R.id.rb_title_danwei);
		title_danwei.setText(sharedPreferences.getString("corpname", ""));

		rb_title_day = (TextView) findViewById(R.id.rb_title_day);
		// The loading view shows and the list stays hidden until the first reply reaches the
		// handler.
		rb_isLoading= findViewById(R.id.rb_isLoading);
		//显示加载控件
		rb_isLoading.setVisibility(View.VISIBLE);
		rb_title_day.setText(startDay + "/" + endDay);

		lv = (ListView) findViewById(R.id.lv);
		lv.setVisibility(View.GONE);
	}

	/**
	 * 请求数据
	 * @param startdate
	 * @param enddate
	 */
	private void requestData(String startdate, String enddate) {
		// Without a server address or port, no request is sent and the loading view stays visible.
		if(Pub.ip==null||Pub.port==null){
			Toast.makeText(Activity_brb.this, R.string.ipportError, Toast.LENGTH_SHORT).show();
		}else{
			// Preferences are read again here; values that are missing go out as empty strings.
			SharedPreferences sharedPreferences=getSharedPreferencesUtils.getInstance(Activity_brb.this);
			JSONObject jsonObject=new JSONObject();
			try {
				jsonObject.put("systype","0");
				jsonObject.put("token",sharedPreferences.getString("token", ""));
				jsonObject.put("account_id", sharedPreferences.getString("account_id", ""));
				jsonObject.put("account", sharedPreferences.getString("account", ""));
				jsonObject.put("pk_corp", sharedPreferences.getString("pk_corp", ""));
				jsonObject.put("startdate", startdate);
				jsonObject.put("enddate", enddate);
				jsonObject.put("operate", "0");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String json=jsonObject.toString();
			// The reply comes back through handler; Pub.rb is passed through as given.
			MyApplication.doActionByperiod("http://" + Pub.ip + ":"+ Pub.port + "/ynt/reportServlet", handler, null, json,Pub.rb);
		}
	}

	/**
	 * 时间判断
	 * @param start
	 * @param end
	 */
	public Boolean parseTime(String start,String end){
		// Compares the parsed times in milliseconds; equal dates count as a valid range.
		Boolean ok = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		long millionFirst=0,millionTwo=0;
		try {
			millionFirst = sdf.parse(start).getTime();
			millionTwo = sdf.parse(end).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (millionFirst<=millionTwo){
			ok=true;
		}else{
			ok=false;
		}
		return ok;
	}

	/**
	 * Pads one-digit values for all three pickers, so 5 shows as "05".
	 */
	@Override
	public String format(int value) {
		String strValue = String.valueOf(value);
		if (value < 10) {
			strValue = "0" + strValue;
		}
		return strValue;
	}

}
