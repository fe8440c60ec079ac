package com.oblania.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oblania.activity.info.Activity_Info;
import com.oblania.activity.reportforms.Activity_report;
import com.oblania.activity.upload.Activity_upload;
import com.oblania.activity.upload.Activity_upload_history;
import com.oblania.activity.us.Activity_us;
import com.oblania.activity.us.Activity_us_demo;
import com.oblania.activity.us.Activity_us_user;
import com.oblania.activity.us.Activity_us_user_demo;
import com.oblania.javabean.InfoSys;
import com.oblania.javabean.InfoSysList;
import com.oblania.utils.DBHelper;
import com.oblania.utils.LogUtils;
import com.oblania.utils.MyThread;
import com.oblania.utils.Pub;
import com.oblania.utils.getSharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_home extends Activity {
	private String TAG = "Activity_home";
	int infoSum = 0 ;
	boolean isINFO_SYS = false;
	boolean isINFO_PROCESS = false;
	private TextView infoNum;
	private SharedPreferences sharedPreferences;
	private String isaccorp;
	private LinearLayout btnInfo;  
	private ArrayList<String> corpList;
	private InfoSysList infoSysList;
	private List<InfoSys> msg;
	public static void actionStart(Context context) {
		Intent intent = new Intent(context, Activity_home.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		((Activity) context).finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置自定义标题
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		
		setContentView(R.layout.activity_home);
		
		//获取用户信息用于连接ynt的参数
		sharedPreferences = getSharedPreferencesUtils.getInstance(Activity_home.this);
		isaccorp = sharedPreferences.getString("isaccorp", "");

		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_home);
		infoNum = (TextView) this.findViewById(R.id.infoNum);

		LinearLayout btnUpLoad = (LinearLayout) this.findViewById(R.id.btnUpLoad);
		btnUpLoad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String usergrade = sharedPreferences.getString("usergrade", "");
				if ("1".equals(usergrade) || "Y".equals(isaccorp)) {
					Intent intent = new Intent(Activity_home.this, Activity_upload.class);
					startActivity(intent);
				}else {
					String type = "0";
					getPowerUpload(type);
				}
			}
		});

		LinearLayout btnHistory = (LinearLayout) this.findViewById(R.id.btnHistory);
		btnHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("Y".equals(isaccorp)) {
					Toast.makeText(Activity_home.this, "无权限", Toast.LENGTH_SHORT).show();
				}else {
					Intent intent = new Intent(Activity_home.this, Activity_upload_history.class);
					startActivity(intent);		
				}
			}
		});

		LinearLayout btnReport = (LinearLayout) this.findViewById(R.id.btnReport);
		btnReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String usergrade = sharedPreferences.getString("usergrade", "");
				if ("Y".equals(isaccorp)) {
					Toast.makeText(Activity_home.this, "无权限", Toast.LENGTH_SHORT).show();
				} else {
					if ("1".equals(usergrade)) {
						Intent intent = new Intent(Activity_home.this, Activity_report.class);
						startActivity(intent);		
					}else {
						String type = "1";
						getPowerReport(type);
					}
				}
			}
		});
		
		btnInfo = (LinearLayout) this.findViewById(R.id.btnInfo);
		
		btnInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Activity_home.this, Activity_Info.class);
				intent.putExtra("infoSysList", infoSysList);
				startActivity(intent);
			}
		});
		
		LinearLayout btnAboutUs = (LinearLayout) this.findViewById(R.id.btnAboutUs);
		btnAboutUs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("Y".equals(isaccorp)) {
					Intent intent = new Intent(Activity_home.this, Activity_us.class);
					startActivity(intent);
				} else {
					if ("0".equals(sharedPreferences.getString("isdemo", ""))) {
						if ("1".equals(sharedPreferences.getString("usergrade", ""))) {
							Intent intent = new Intent(Activity_home.this, Activity_us.class);
							startActivity(intent);
						}else {
							Intent intent = new Intent(Activity_home.this, Activity_us_user.class);
							startActivity(intent);
						}
					} else if ("1".equals(sharedPreferences.getString("isdemo", ""))) {
						if ("1".equals(sharedPreferences.getString("usergrade", ""))) {
							Intent intent = new Intent(Activity_home.this, Activity_us_demo.class);
							startActivity(intent);
						}else {
							Intent intent = new Intent(Activity_home.this, Activity_us_user_demo.class);
							startActivity(intent);
						}
					}
				}
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "home界面正在运行，，，");
		infoSum = 0;
		infoNum.setVisibility(View.GONE);
		isINFO_PROCESS = false;
		isINFO_SYS = false;
		loadSysInfos();
		loadInfoProcess();
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home, menu);
		return true;
	}
	
	private void loadSysInfos(){
		loadInfos("userServlet", "8", NET_BACHGROUND_GET_INFO_SYS);
	}
	
	private void loadInfoProcess(){
		loadInfos("busiServlet", "6", NET_BACHGROUND_GET_INFO_PROCESS);
	}
	
	private void loadInfos(String servlet, String operate, int what){
		JSONObject jsonObject = new JSONObject();
		try {

			jsonObject.put("systype", "0");
			jsonObject.put("token", sharedPreferences.getString("token", ""));
			jsonObject.put("account_id", sharedPreferences.getString("account_id", ""));
			jsonObject.put("account", sharedPreferences.getString("account", ""));
			jsonObject.put("pk_corp", sharedPreferences.getString("pk_corp", ""));
			jsonObject.put("operate", operate);

		}catch (JSONException e) {
			e.printStackTrace();
		} // 控制指令：将json数据格式转成字符串进行传输
		String json = jsonObject.toString();
		// 利用hander发送消息，回调服务器连接的结果
		MyThread myThread = new MyThread("http://" + Pub.ip + ":" + Pub.port + "/ynt/" + servlet, json , handler, what);
		myThread.start();
	}
	
	private InfoSysList parseJSONWithGSON(String jsonData) {
		Gson gson = new Gson();
		return gson.fromJson(jsonData, InfoSysList.class);
	}
	
	private static final int NET_BACHGROUND_GET_INFO_SYS = 0x12;
	private static final int NET_BACHGROUND_GET_INFO_PROCESS = 0x13;
	
	private Handler handler = new Handler() {
		private String rescode;
		private String resmsg;
		private HashMap<String, String> corparr;
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//查询系统公告消息结果
			case NET_BACHGROUND_GET_INFO_SYS:
				String sysResult = (String) msg.obj;
				try {
					infoSysList = parseJSONWithGSON(sysResult);
					int sysSum = infoSysList.getResmsg().size();
					//判断是否存在已读信息
					int isReaded = 0;
					DBHelper dbHelper = DBHelper.getIntance(Activity_home.this);
					dbHelper.useDB();
					List<String> allReadedInfoSys = dbHelper.getAllReadedInfoSys();
					dbHelper.close();
					for (int i = 0; i < sysSum; i++) {
						String id = infoSysList.getResmsg().get(i).getId();
						if (allReadedInfoSys.contains(id)) {
							isReaded++;
						}
					}
					infoSum = infoSum + sysSum - isReaded;
				} catch (Exception e) {
					Log.i(TAG, "--获取系统公告消息：-->" + sysResult);
				}
				isINFO_SYS = true;
				break;
			//查询退回重拍消息结果
			case NET_BACHGROUND_GET_INFO_PROCESS:
				String processResult = (String) msg.obj;
				try {
					JSONObject jsonObject1 = new JSONObject(processResult);
					rescode = jsonObject1.get("rescode").toString();
					resmsg = jsonObject1.get("resmsg").toString();

					if ("0".equals(rescode)) {
						Gson gson = new Gson();
						List<Map<String, Object>> listData = gson.fromJson(resmsg,
						new TypeToken<List<Map<String, Object>>>() {
						}.getType());
						for (Map<String, Object> map : listData) {
							if ("N".equals(map.get("bread"))) {
								infoSum++;
							}
						}
					}
				} catch (JSONException e) {
					Log.i(TAG, "--获取退回重拍消息：-->" + processResult);
				}
				isINFO_PROCESS = true;
				break;
			//查询是否有上传权限
			case 35:
				String uploadResult = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(uploadResult);
					rescode = jsonObject.getString("rescode");
					String bdata = jsonObject.getString("bdata");
					resmsg = jsonObject.getString("resmsg");
					if ("0".equals(rescode) && ("Y".equals(bdata))) {
						Intent intent = new Intent(Activity_home.this, Activity_upload.class);
						startActivity(intent);
					} else {
						Toast.makeText(Activity_home.this, resmsg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(Activity_home.this, uploadResult, Toast.LENGTH_SHORT).show();
				}
				break;
			//查询是否有报表权限
			case 42:
				String reportResult = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(reportResult);
					rescode = jsonObject.getString("rescode");
					String baccount = jsonObject.getString("baccount");
					resmsg = jsonObject.getString("resmsg");
					if ("0".equals(rescode) && ("Y".equals(baccount))) {
						Intent intent = new Intent(Activity_home.this, Activity_report.class);
						startActivity(intent);
					} else {
						Toast.makeText(Activity_home.this, resmsg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(Activity_home.this, reportResult, Toast.LENGTH_SHORT).show();
				}
				
				break;
				
			default:
				break;
			}
			if (isINFO_PROCESS && isINFO_SYS) {
				LogUtils.i(TAG, "最后待处理的消息有" + infoSum + "条！");
				if (infoSum > 0) {
					infoNum.setVisibility(View.VISIBLE);
					infoNum.setText(infoSum+"");
					btnInfo.setTag(infoSum);
				}
			}
		}
	};
	

	/**
	 * 查询是否有报表权限
	 * @param type
	 */
	protected void getPowerReport(String type) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("systype", "0");
			jsonObject.put("token", sharedPreferences.getString("token", ""));
			jsonObject.put("pk_corp", sharedPreferences.getString("pk_corp", ""));
			jsonObject.put("account_id", sharedPreferences.getString("account_id", ""));
			jsonObject.put("account", sharedPreferences.getString("account", ""));
			jsonObject.put("type", type);
			jsonObject.put("operate", "56");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		MyThread myThread = new MyThread("http://" + Pub.ip + ":" + Pub.port + "/ynt/userServlet", json , handler, 42);
		myThread.start();
	}

	/**
	 * 查询是否有上传权限
	 * @param type
	 */
	protected void getPowerUpload(String type) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("systype", "0");
			jsonObject.put("token", sharedPreferences.getString("token", ""));
			jsonObject.put("pk_corp", sharedPreferences.getString("pk_corp", ""));
			jsonObject.put("account_id", sharedPreferences.getString("account_id", ""));
			jsonObject.put("account", sharedPreferences.getString("account", ""));
			jsonObject.put("type", type);
			jsonObject.put("operate", "56");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		MyThread myThread = new MyThread("http://" + Pub.ip + ":" + Pub.port + "/ynt/userServlet", json , handler, 35);
		myThread.start();
	}
	
}
