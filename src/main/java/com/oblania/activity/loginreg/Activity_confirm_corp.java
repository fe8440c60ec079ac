/*
 * Shows the companies the logged-in account can use and lets the user pick one with a radio button
 * per row. On confirm or back it saves that choice to shared preferences and opens the home
 * screen. onCreate restores the last saved index, wires the views, and then calls getData, which
 * posts a request built from stored login values. The reply is parsed on the UI thread into
 * arrayList and handed to the adapter. checkedIndex is the one selection state, shared by the row
 * listeners, onItemClick and both buttons, which read arrayList at that index.
 */
package com.oblania.activity.loginreg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.oblania.activity.Activity_home;
import com.oblania.activity.R;
import com.oblania.utils.MyThread;
import com.oblania.utils.Pub;
import com.oblania.utils.getSharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_confirm_corp extends Activity implements AdapterView.OnItemClickListener {

	private View confirm_corp__isLoading;
	private ListView confirm_corp__lv;
	public SharedPreferences sharedPreferences;
	private ImageView confirm_corp_back;
	private TextView confirm_corp_confirm;
	private ArrayList<HashMap<String, String>> arrayList;
	/**
	 * Position of the selected row, or -1 for none; it is also the id given to that row's radio
	 * button, which is how the previous button is found again to uncheck it.
	 */
	private int checkedIndex = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.confirm_corp_activity);
		sharedPreferences = getSharedPreferencesUtils.getInstance(this);
		// The restored index may belong to an older list, so the buttons check it against
		// arrayList's size before using it.
		checkedIndex = sharedPreferences.getInt("checkedIndex", -1);
		initView();
		initListener();
		getData();
	}
	private void initView() {
		confirm_corp__lv = (ListView) findViewById(R.id.confirm_corp__lv);
		confirm_corp__lv.setOnItemClickListener(this);
		confirm_corp__isLoading = findViewById(R.id.confirm_corp__isLoading);
		confirm_corp__isLoading.setVisibility(View.GONE);
		confirm_corp_back = (ImageView) findViewById(R.id.confirm_corp_back);
		confirm_corp_confirm = (TextView) findViewById(R.id.confirm_corp_confirm);
	}
	
	private void initListener() {
		confirm_corp_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only an index inside the loaded list is saved and acted on; with no list loaded
				// or no choice the screen just closes. The confirm button below behaves the same
				// way.
				if(checkedIndex!=-1 && arrayList != null && checkedIndex < arrayList.size()){
					sharedPreferences.edit().putInt("checkedIndex", checkedIndex).commit();//存放上次选中的公司索引
					String corpnm = arrayList.get(checkedIndex).get("corpnm");
					String corpid = arrayList.get(checkedIndex).get("corpid");
					// The company name and id are stored under corpname and pk_corp, and getData
					// sends pk_corp with its next request.
					sharedPreferences.edit().putString("corpname", corpnm).putString("pk_corp", corpid).commit();
					startActivity(new Intent(Activity_confirm_corp.this, Activity_home.class));
					finish();
				}else{
					finish();
				}
				
			}
		});
		confirm_corp_confirm.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(checkedIndex!=-1 && arrayList != null && checkedIndex < arrayList.size()){
					sharedPreferences.edit().putInt("checkedIndex", checkedIndex).commit();//存放上次选中的公司索引
					String corpnm = arrayList.get(checkedIndex).get("corpnm");
					String corpid = arrayList.get(checkedIndex).get("corpid");
					sharedPreferences.edit().putString("corpname", corpnm).putString("pk_corp", corpid).commit();
					startActivity(new Intent(Activity_confirm_corp.this, Activity_home.class));
					finish();
				}else{
					finish();
				}
			}
		});
	}
	private void digestCorpListData(List<HashMap<String, String>> data){
		MyAapter myadapter = new MyAapter(data, Activity_confirm_corp.this);
		confirm_corp__lv.setAdapter(myadapter);
	}
	/**
	 * Adapter over the company maps; getItem and getItemId return null and 0 because the screen
	 * tracks rows by position only.
	 */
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
				convertView = View.inflate(context, R.layout.item_confirm_corp,null);
				holder = new ViewHolder();
				holder.confirm_corp_name = (TextView) convertView.findViewById(R.id.confirm_corp_name);
				holder.confirm_corp_radiobutton = (RadioButton) convertView.findViewById(R.id.confirm_corp_radiobutton);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.confirm_corp_name.setText(mData.get(position).get("corpnm"));
			// A focusable button would take the touch in the row, so the list's onItemClick would
			// not fire.
			holder.confirm_corp_radiobutton.setFocusable(false);
			// The id is set before setChecked, so a listener left on a recycled view, if it fires,
			// reads this row's position and not the old one.
			holder.confirm_corp_radiobutton.setId(position);
			holder.confirm_corp_radiobutton.setChecked(position == checkedIndex);
			holder.confirm_corp_radiobutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						if(checkedIndex!=-1){
		        			// Maps the list position to a child index among the visible rows. With
		        			// row 3 first on screen and checkedIndex 5, child 2 is checked. An
		        			// off-screen row gives a negative index or a null child and is
		        			// skipped, and getView draws it unchecked when it scrolls back in.
		        			int childId = checkedIndex-confirm_corp__lv.getFirstVisiblePosition();
		        			if(childId >=0 ){
		        				View item = confirm_corp__lv.getChildAt(childId);
			        			if(item != null){
			        				RadioButton rb = (RadioButton) item.findViewById(checkedIndex);
			        				if(rb != null){
			        					rb.setChecked(false);
			        				}
			        			}
		        			}
		        		}
				    	// buttonView's id is its row position, set in getView.
				    	checkedIndex = buttonView.getId();
					}
				}
			});
			return convertView;
		}
		
	}
	
	public class ViewHolder{
		private TextView confirm_corp_name;
		private RadioButton confirm_corp_radiobutton;
	}

	/**
	 * Asks the server for the company list (operate 10); with no host or port set it only shows an
	 * error toast.
	 */
	private void getData() {
		JSONObject jsonObject = new JSONObject();
		if (Pub.ip == null || Pub.port == null) {
			Toast.makeText(this, R.string.ipportError, Toast.LENGTH_SHORT).show();
		}else{
			confirm_corp__isLoading.setVisibility(View.VISIBLE);
			try {
				jsonObject.put("systype", "0");
				// Missing preference values are sent as empty strings.
				jsonObject.put("token", sharedPreferences.getString("token", ""));
				jsonObject.put("pk_corp", sharedPreferences.getString("pk_corp", ""));
				jsonObject.put("account_id", sharedPreferences.getString("account_id", ""));
				jsonObject.put("account", sharedPreferences.getString("account", ""));
				jsonObject.put("operate", "10");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String json = jsonObject.toString();
			// The Handler is created on the UI thread during onCreate, so handleMessage runs there
			// and can touch views; the last argument is the message code it switches on.
			MyThread myThread = new MyThread("http://" + Pub.ip + ":" + Pub.port
					+ "/ynt/userServlet", json, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					confirm_corp__isLoading.setVisibility(View.GONE);
					switch (msg.what) {
					case Pub.GETCORPLISTDATA:
						String corplist = (String) msg.obj;
						// A reply that is not a JSON object is shown as is in a toast.
						if (corplist.startsWith("{")) {
							try {
								JSONObject jsonObject = new JSONObject(corplist);
								String rescode = jsonObject.get("rescode").toString();// 0为成功，其他为失败
								String resmsg = jsonObject.get("resmsg").toString();
								// When rescode is 0, resmsg holds a JSON array string of objects
								// with corpid and corpnm; otherwise it holds the message to show.
								if ("0".equals(rescode)) {
									// arrayList is only set on success, so after a failed load it
									// stays null and both buttons just close the screen.
									arrayList = new ArrayList<HashMap<String, String>>();
									JSONArray jsonArray = new JSONArray(resmsg);
									for (int i = 0; i < jsonArray.length(); i++) {
										HashMap<String, String> corparr = new HashMap<String, String>();
										JSONObject corpJson = jsonArray.getJSONObject(i);
										String corpid = corpJson.get("corpid").toString();
										String corpnm = corpJson.get("corpnm").toString();
										corparr.put("corpid", corpid);
										corparr.put("corpnm", corpnm);
										arrayList.add(corparr);
									}
									digestCorpListData(arrayList);
								} else {
									Toast.makeText(Activity_confirm_corp.this, resmsg, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(Activity_confirm_corp.this, corplist, Toast.LENGTH_SHORT).show();
						}
						break;
					}
				};
			}, Pub.GETCORPLISTDATA);
			myThread.start();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ListView lv = (ListView)parent;
		// Tapping the row that is already selected changes nothing.
		if( checkedIndex != position ){
			int childId = checkedIndex-lv.getFirstVisiblePosition();
			if( childId >= 0){
				View item = lv.getChildAt(childId);
				if( item != null){
					RadioButton rb = (RadioButton)item.findViewById(checkedIndex);
					if( rb != null){
						rb.setChecked(false);
					}
				}
			}
			// Each row's radio button carries its position as its id, so it is looked up by
			// position.
			RadioButton selected = (RadioButton)view.findViewById(position);
			if( selected != null){
				selected.setChecked(true);
			}
			checkedIndex = position;
		}
		
	}

}
