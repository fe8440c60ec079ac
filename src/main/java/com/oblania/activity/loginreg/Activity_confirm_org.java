/*
 * Lists the service organizations the account can sign with, lets the user pick one, and signs the
 * chosen one before opening the main screen; without a choice it goes to the demo screen instead.
 * onCreate wires the views, and getData loads the list into orgList and the adapter. The confirm
 * button then calls signOrg, and its successful reply stores the new company in shared preferences
 * through sucessSignOrg. checkedIndex starts at -1 on each launch and is the selection shared by
 * the row listeners, onItemClick and the confirm button. Back, from the icon or the hardware key,
 * opens Activity_us_demo.
 */
package com.oblania.activity.loginreg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.oblania.activity.R;
import com.oblania.activity.us.Activity_us;
import com.oblania.activity.us.Activity_us_demo;
import com.oblania.utils.MyThread;
import com.oblania.utils.Pub;
import com.oblania.utils.getSharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_confirm_org extends Activity implements AdapterView.OnItemClickListener {

	private View confirm_org__isLoading;
	private ListView confirm_org__lv;
	private SharedPreferences sharedPreferences;
	private ImageView confirm_org_back;
	private TextView confirm_org_confirm;
	/**
	 * Position of the selected row or -1; it is also the id of that row's radio button, used to
	 * find it again to uncheck it.
	 */
	private int checkedIndex = -1;
	/**
	 * Stays null until a successful load, which the confirm button checks before signOrg reads
	 * from it.
	 */
	private ArrayList<HashMap<String, String>> orgList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.confirm_org_activity);
		sharedPreferences = getSharedPreferencesUtils.getInstance(this);
		initView();
		initListener();
		getData();
	}
	private void initView() {
		confirm_org__lv = (ListView) findViewById(R.id.confirm_org__lv);
		confirm_org__lv.setOnItemClickListener(this);
		confirm_org__isLoading = findViewById(R.id.confirm_org__isLoading);
		confirm_org__isLoading.setVisibility(View.GONE);
		confirm_org_back = (ImageView) findViewById(R.id.confirm_org_back);
		confirm_org_confirm = (TextView) findViewById(R.id.confirm_org_confirm);
	}
	
	private void initListener() {
		confirm_org_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Activity_confirm_org.this, Activity_us_demo.class));
				finish();
			}
		});
		confirm_org_confirm.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// signOrg reads orgList at checkedIndex, so it needs a loaded, non-empty list and
				// a selection.
				if(orgList != null && orgList.size()>0 && checkedIndex!=-1){//有机构条目
					signOrg();//确认签约机构并进入主界面
				}else{//跳过签约机构的选择，直接进入云台
					// With nothing chosen the user still moves on, to the demo screen, and a toast
					// notes that no organization was selected.
					startActivity(new Intent(Activity_confirm_org.this, Activity_us_demo.class));
					finish();
					Toast.makeText(Activity_confirm_org.this, "未选择签约服务机构", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	private void digestOrgListData(List<HashMap<String, String>> data){
		MyAapter myadapter = new MyAapter(data, Activity_confirm_org.this);
		confirm_org__lv.setAdapter(myadapter);
	}
	public class MyAapter extends BaseAdapter{
		List<HashMap<String, String>> mData;
		private LayoutInflater mInflater;
		Context context;
		
		public MyAapter(List<HashMap<String, String>> data, Context context){
	   		this.mData = data;
			this.mInflater = LayoutInflater.from(context);
			this.context = context;
			
		}
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				convertView = View.inflate(context, R.layout.item_confirm_org,null);
				holder = new ViewHolder();
				holder.confirm_org_name = (TextView) convertView.findViewById(R.id.confirm_org_name);
				holder.confirm_org_radiobutton = (RadioButton) convertView.findViewById(R.id.confirm_org_radiobutton);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Only orgname is shown; orgaddr and tel are kept in the map but not drawn.
			holder.confirm_org_name.setText(mData.get(position).get("orgname"));
			// Keeping the button unfocusable lets taps on the row reach onItemClick.
			holder.confirm_org_radiobutton.setFocusable(false);
			// Set before setChecked so that a listener still attached to a recycled row reads this
			// row's position if it fires.
			holder.confirm_org_radiobutton.setId(position);
			holder.confirm_org_radiobutton.setChecked(position == checkedIndex);
			holder.confirm_org_radiobutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						if(checkedIndex!=-1){
		        			// Visible-child index of the previous choice: with row 2 first on
		        			// screen and checkedIndex 4, child 2 is checked. Negative or null
		        			// means that row is off screen, and getView draws it unchecked later.
		        			int childId = checkedIndex-confirm_org__lv.getFirstVisiblePosition();
		        			if(childId >=0 ){
		        				View item = confirm_org__lv.getChildAt(childId);
			        			if(item != null){
			        				RadioButton rb = (RadioButton) item.findViewById(checkedIndex);
			        				if(rb != null){
			        					rb.setChecked(false);
			        				}
			        			}
		        			}
		        		}
				    	checkedIndex = buttonView.getId();
					}
				}
			});
			return convertView;
		}
		
	}
	
	public class ViewHolder{
		private TextView confirm_org_name;
		private RadioButton confirm_org_radiobutton;
	}

	/**
	 * Signs the selected organization with operate 63; like getData, it shows an error toast and
	 * stays on the screen when host or port is missing.
	 */
	private void signOrg() {
		JSONObject jsonObject = new JSONObject();
		if (Pub.ip == null || Pub.port == null) {
			Toast.makeText(this, R.string.ipportError, Toast.LENGTH_SHORT).show();
		}else{
			confirm_org__isLoading.setVisibility(View.VISIBLE);
			try {
				jsonObject.put("systype", "0");
				jsonObject.put("token", sharedPreferences.getString("token", ""));
				jsonObject.put("pk_corp", sharedPreferences.getString("pk_corp", ""));
				jsonObject.put("account_id", sharedPreferences.getString("account_id", ""));
				jsonObject.put("account", sharedPreferences.getString("account", ""));
				// checkedIndex is a valid position here because it is only set from positions of
				// drawn rows of this same list.
				jsonObject.put("pk_signcorp", orgList.get(checkedIndex).get("pk_svorg"));
				jsonObject.put("operate", "63");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String json = jsonObject.toString();
			MyThread myThread = new MyThread("http://" + Pub.ip + ":" + Pub.port
					+ "/ynt/userServlet", json, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					confirm_org__isLoading.setVisibility(View.GONE);
					switch (msg.what) {
					case Pub.SINGORG:
						String result = (String) msg.obj;
						// Non-JSON replies and JSON that fails to parse are both shown raw in a
						// toast.
						if (result.startsWith("{")) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								String rescode = jsonObject.get("rescode").toString();// 0为成功，其他为失败
								String resmsg = jsonObject.get("resmsg").toString();
								if ("0".equals(rescode)) {
									// On success the top level of the reply also carries the
									// company name and key that the app switches to.
									String corpname = jsonObject.get("corpname").toString();//云台名称
									String pk_corp = jsonObject.get("pk_corp").toString();//云台主键
									sucessSignOrg(resmsg, corpname, pk_corp);
								} else {
									Toast.makeText(Activity_confirm_org.this, resmsg, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(Activity_confirm_org.this, result, Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(Activity_confirm_org.this, result, Toast.LENGTH_SHORT).show();
						}
						break;
					}
				};
			}, Pub.SINGORG);
			myThread.start();
		}
	}
	/**
	 * Sets isdemo to 0 and stores the returned company name and key, committing them before
	 * Activity_us starts so the new screen can read them.
	 */
	private void sucessSignOrg(String resmsg, String corpname, String pk_corp) {
		sharedPreferences.edit().putString("isdemo", "0")//成功签约机构
		.putString("corpname", corpname)//给云台名称赋值
		.putString("pk_corp", pk_corp)//给云台主键赋值
		.commit();
		startActivity(new Intent(this, Activity_us.class));
		finish();
		Toast.makeText(this, resmsg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Loads the organization list with operate 62, built the same way as the signOrg request.
	 */
	private void getData() {
		JSONObject jsonObject = new JSONObject();
		if (Pub.ip == null || Pub.port == null) {
			Toast.makeText(this, R.string.ipportError, Toast.LENGTH_SHORT).show();
		}else{
			confirm_org__isLoading.setVisibility(View.VISIBLE);
			try {
				jsonObject.put("systype", "0");
				jsonObject.put("token", sharedPreferences.getString("token", ""));
				jsonObject.put("pk_corp", sharedPreferences.getString("pk_corp", ""));
				jsonObject.put("account_id", sharedPreferences.getString("account_id", ""));
				jsonObject.put("account", sharedPreferences.getString("account", ""));
				jsonObject.put("operate", "62");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String json = jsonObject.toString();
			MyThread myThread = new MyThread("http://" + Pub.ip + ":" + Pub.port
					+ "/ynt/userServlet", json, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					confirm_org__isLoading.setVisibility(View.GONE);
					switch (msg.what) {
					case Pub.GETSIGNORG:
						String orglist = (String) msg.obj;
						if (orglist.startsWith("{")) {
							try {
								JSONObject jsonObject = new JSONObject(orglist);
								String rescode = jsonObject.get("rescode").toString();// 0为成功，其他为失败
								String resmsg = jsonObject.get("resmsg").toString();
								if ("0".equals(rescode)) {
									// resmsg is parsed only when it starts with [; any other text,
									// even with rescode 0, is shown as a toast and orgList stays
									// null.
									if(resmsg.startsWith("[")){
										orgList = new ArrayList<HashMap<String, String>>();
										JSONArray jsonArray = new JSONArray(resmsg);
										for (int i = 0; i < jsonArray.length(); i++) {
											HashMap<String, String> corparr = new HashMap<String, String>();
											JSONObject corpJson = jsonArray.getJSONObject(i);
											String pk_svorg = corpJson.get("pk_svorg").toString();
											String orgname = corpJson.get("orgname").toString();
											String orgaddr = corpJson.get("orgaddr").toString();
											String tel = corpJson.get("tel").toString();
											corparr.put("pk_svorg", pk_svorg);
											corparr.put("orgname", orgname);
											corparr.put("orgaddr", orgaddr);
											corparr.put("tel", tel);
											orgList.add(corparr);
										}
										// An empty array still sets an adapter with no rows, and
										// orgList is then empty, so confirm takes the demo path.
										digestOrgListData(orgList);
									}else{
										Toast.makeText(Activity_confirm_org.this, resmsg, Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(Activity_confirm_org.this, resmsg, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(Activity_confirm_org.this, orglist, Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(Activity_confirm_org.this, orglist, Toast.LENGTH_SHORT).show();
						}
						break;
					}
				};
			}, Pub.GETSIGNORG);
			myThread.start();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ListView lv = (ListView)parent;
		// Re-tapping the current choice does nothing.
		if( checkedIndex != position ){//点击的索引不等于上一次选中的索引
			// Same visible-child mapping as in the row listener: previous index minus first
			// visible position.
			int childId = checkedIndex-lv.getFirstVisiblePosition();
			if( childId >= 0){//上一次选中的当前可视范围内
				View item = lv.getChildAt(childId);
				if( item != null){//非空，上一次选中的在当前可见范围
					RadioButton rb = (RadioButton)item.findViewById(checkedIndex);
					if( rb != null){//非空
						rb.setChecked(false);
					}
				}
			}
			// Row radio buttons use their position as id, so the tapped row's button is found by
			// position.
			RadioButton selected = (RadioButton)view.findViewById(position);
			if( selected != null){//当前选中的条目非空
				selected.setChecked(true);
			}
			checkedIndex = position;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, Activity_us_demo.class));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
