/*
 * Lets the user review and change the company address and the chosen service organisations, then
 * submits the new selection to the server. The organisations arrive as intent extras, either as
 * plain names ("orgnames") or as full ServiceOrg records ("slist"). Only the second form is
 * submitted; without it the finish button just closes the screen. The address comes back from
 * Activity_corpaddr through onActivityResult and is kept in shared preferences, where the submit
 * request and the service-picker button both read it. A successful server reply clears the stored
 * address, location and organisation keys and closes the screen.
 */
package com.oblania.activity.loginreg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblania.activity.R;
import com.oblania.activity.bean.ServiceOrg;
import com.oblania.utils.MyThread;
import com.oblania.utils.Pub;
import com.oblania.utils.getSharedPreferencesUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_us_serversetting extends Activity {
	private Button us_finish_setting;
	private SharedPreferences sharedPreferences;
	private TextView tv_corp_addr;
	private TextView tv_service;
	private LinearLayout get_addr,get_sevice;
	/**
	 * Names of the chosen organisations, passed on to Activity_us_serveraddr; it stays null when
	 * the intent carries neither extra.
	 */
	private ArrayList<String> orgnames;
	ArrayList<ServiceOrg> list;
	/**
	 * Full organisation records from the "slist" extra; a non-null value is what makes the finish
	 * button send a request instead of just closing.
	 */
	private ArrayList<ServiceOrg> slist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serversetting_us_activity);
		// Must be assigned before init(), which reads the stored address and organisation name
		// from it.
		sharedPreferences=getSharedPreferencesUtils.getInstance(this);
		init();
		initClickListener();
		Intent intent=getIntent();
		// Runs after init(), so an organisation passed in the intent replaces the stored name
		// shown in tv_service. When both extras are present, "orgnames" wins and slist stays null.
		if(null != intent.getExtras()){
			if(null!=intent.getExtras().get("orgnames")){
				orgnames=(ArrayList<String>) intent.getExtras().get("orgnames");
				// Shows only the first name followed by "...", so the list is expected to hold at
				// least one entry; e.g. ["North", "South"] displays "North...".
				String checkedorgnames = (orgnames.get(0) + "...");
				tv_service.setText(checkedorgnames);
			}else if(null != intent.getExtras().get("slist")){
				slist=(ArrayList<ServiceOrg>) intent.getExtras().get("slist");
				String orgname=slist.get(0).getOrgname()+"...";
				tv_service.setText(orgname);
				// Rebuilds the name list from the records so the service-picker button can pass
				// the same selection on; three records yield three names in the same order.
				orgnames=new ArrayList<String>();
				for(int i = 0; i < slist.size(); i++){
					orgnames.add(slist.get(i).getOrgname());
				}
			}
		}
	}

	private void init() {
		us_finish_setting=(Button) findViewById(R.id.us_finish_setting);
		get_addr=(LinearLayout) findViewById(R.id.us_get_addr);
		get_sevice=(LinearLayout) findViewById(R.id.us_get_sevice);
		tv_corp_addr=(TextView) findViewById(R.id.us_tv_corp_addr);
		String corpaddr=sharedPreferences.getString("corpaddr", "");
		if(null!=corpaddr){
			// Commas are removed only for display, e.g. "Town,Street,5" shows as "TownStreet5";
			// the stored value keeps them.
			corpaddr=corpaddr.replace(",", "");
			tv_corp_addr.setText(corpaddr);
		}
		tv_service=(TextView) findViewById(R.id.us_tv_service);
		tv_service.setText(sharedPreferences.getString("orgname", ""));
	}
	
	private void initClickListener(){
		us_finish_setting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
              // Without a server address the request URL cannot be built, so only a toast is
              // shown.
              if(null != Pub.ip&&null != Pub.port){
				if(null!=slist){
				 JSONObject jsonObject =new JSONObject();
					try {
						JSONArray arr=new JSONArray();
						// Each organisation becomes one object with name, key, phone and short
						// name; the array goes under "items" as a string, not as a nested array.
						for(int i = 0; i < slist.size(); i++){
							JSONObject jsonObject2=new JSONObject();
							jsonObject2.put("orgname", slist.get(i).getOrgname());
							jsonObject2.put("pk_svorg", slist.get(i).getPk_svorg());
							jsonObject2.put("tel", slist.get(i).getPhone());
							jsonObject2.put("orgshortname", slist.get(i).getOrgshortname());
							arr.put(jsonObject2);
						}
						jsonObject.put("systype", "0");
						jsonObject.put("items", arr.toString());
						// The company fields and coordinates are read from preferences at click
						// time, so an address picked through onActivityResult is included.
						jsonObject.put("corpname", sharedPreferences.getString("corpname", ""));
						jsonObject.put("corpaddr", sharedPreferences.getString("corpaddr", ""));
						jsonObject.put("account", sharedPreferences.getString("account", ""));
						jsonObject.put("pk_corp", sharedPreferences.getString("pk_corp", ""));
						jsonObject.put("longitude", sharedPreferences.getString("longitude", ""));
						jsonObject.put("latitude", sharedPreferences.getString("latitude", ""));
						jsonObject.put("operate", "61");
					} catch (JSONException e) {
						e.printStackTrace();
					} 
					String json = jsonObject.toString();
					// The reply is delivered to handler, which acts only on the Pub.USSERVERFINISH
					// code passed here.
					MyThread myThread = new MyThread("http://" + Pub.ip + ":" + Pub.port
                      + "/ynt/userServlet", handler, null, json,
							Pub.USSERVERFINISH);
					myThread.start();
				}else{
					finish();
				}
			}else{
				Toast.makeText(Activity_us_serversetting.this, R.string.ipportError, Toast.LENGTH_SHORT).show();
			  }
			}
		});
		
		get_sevice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//修改服务机构监听
				String longitude=sharedPreferences.getString("longitude", "");
				String latitude=sharedPreferences.getString("latitude", "");
				// Both coordinates must already be stored; onActivityResult writes them when the
				// address picker returns. This screen then finishes and hands the current names to
				// Activity_us_serveraddr.
				if(!TextUtils.isEmpty(longitude)&&!TextUtils.isEmpty(latitude)){
					Intent intent = new Intent(getApplicationContext(), Activity_us_serveraddr.class);
					intent.putStringArrayListExtra("orgnames", orgnames);
					startActivity(intent);
					finish();
				}else{
					Toast.makeText(Activity_us_serversetting.this, "公司位置位设定", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		get_addr.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//修改公司地址监听
				Intent intent = new Intent(getApplicationContext(), Activity_corpaddr.class);
				// Request code 100 is what onActivityResult checks for.
				startActivityForResult(intent, 100);
			}
		});
	}
	 /**
	  * Opens the given activity on top of this one without finishing it.
	  */
	 public void nextNode(Class claz) {
			Intent intent = new Intent(this, claz);
			startActivity(intent);
		}
		
		@SuppressLint("HandlerLeak")
		Handler handler=new Handler(){
			public void handleMessage(Message msg) {
				String result=(String) msg.obj;
				switch(msg.what){
				case Pub.USSERVERFINISH:    //修改服务机构
					// Only a reply starting with "{" is parsed; anything else is shown to the user
					// as it is.
					if(result.startsWith("{")){
						 try {
							JSONObject jsonObject=new JSONObject(result);
							String rescode=jsonObject.getString("rescode");
							String resmsg=jsonObject.getString("resmsg");
							if("0".equals(rescode)){
								// On code "0" the address, city, codekey, organisation name and
								// coordinates are reset to empty strings before the screen closes.
								sharedPreferences.edit().
								           putString("corpaddr", "").
								           putString("city", "").
								           putString("codekey", "").
								           putString("orgname", "").
								           putString("longitude", "").
								           putString("latitude", "").
								           commit();
								Toast.makeText(Activity_us_serversetting.this, 
										"成功修改服务机构", 
										Toast.LENGTH_SHORT).show();
								finish();
							}else{
								Toast.makeText(Activity_us_serversetting.this, resmsg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						Toast.makeText(Activity_us_serversetting.this, result, Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		};
		
		 @Override
		    protected void onActivityResult(int requestCode, int resultCode,
		            Intent data) {
		        // Accepts the data when either the result code or the request code is 100.
		        if (data != null && (resultCode == 100 || requestCode == 100)) {
		            String longitude=data.getExtras().getString("longitude");
		            String latitude=data.getExtras().getString("latitude");
		            String addr=data.getExtras().getString("addr");
		            if(null!=addr){
		            	// The label shows the address without commas, while preferences keep the
		            	// original for the submit request.
		            	String newaddr=addr.replace(",", "");
		            	tv_corp_addr.setText(newaddr);
		            }
		            SharedPreferences.Editor edit = sharedPreferences.edit();
		            edit.putString("longitude", longitude);
		            edit.putString("latitude", latitude);
		            edit.putString("corpaddr", addr);
		            edit.commit();
		        }
		    }
		 
		 @Override
			public boolean onOptionsItemSelected(MenuItem item) {
				// The home button closes the screen; the method reports every item as handled by
				// returning true.
				switch (item.getItemId()) {
				case android.R.id.home:
					finish();
					break;
				}
				return true;
			}
}
