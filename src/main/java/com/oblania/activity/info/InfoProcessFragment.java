/*
 * Shows a list of process messages fetched from a server and reports reads of them back to it.
 * onCreateView builds or reuses a layout with a hidden list and a visible loading indicator.
 * onActivityCreated registers this instance with Activity_Info, requests the list through
 * getInfoProcess and wires item clicks. The reply handler swaps in the parsed rows and hides the
 * indicator. Clicking an unread row first sends a read notice through notifyIsReadOrDel, then
 * opens Activity_info_process with that row's fields, and both requests carry the account fields
 * kept in SharedPreferences.
 */
package com.oblania.activity.info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oblania.activity.R;
import com.oblania.utils.MyThread;
import com.oblania.utils.Pub;
import com.oblania.utils.getSharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression is needed because a constructor besides the no-argument one exists; the
 * framework recreates fragments only through the no-argument one, so context is set again in
 * onAttach.
 */
@SuppressLint("ValidFragment")
public class InfoProcessFragment extends Fragment {
	public ListView listView;
	public InfoAdapter adapter;
	public View isLoading;
	/**
	 * One map per message; replaced wholesale on each successful load and cleared from
	 * InfoSysFragment when page 0 is selected, so the click listener must read the field, not a
	 * saved copy.
	 */
	public List<Map<String,Object>> listData=new ArrayList<Map<String,Object>>();
	public Context context;
	private View view;
	private SharedPreferences sharedPreferences;
	
	public InfoProcessFragment() {}
	public InfoProcessFragment(Context context) {
		this.context=context;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Replaces any context given to the constructor with the application context, which the
		// read-notice toasts use, so they do not hold on to the activity.
		context=activity.getApplicationContext();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		sharedPreferences=getSharedPreferencesUtils.getInstance(context);
		// The cached view is reused when the fragment's view is recreated, keeping the rows of
		// earlier loads.
		if (view == null){
			view = inflater.inflate(R.layout.fragment_listview, null);
			//初始化
			listView=(ListView) view.findViewById(R.id.info_process_listView);
			
			//进度条
			listView.setVisibility(View.GONE);
			isLoading=view.findViewById(R.id.info_process_isLoading);
			isLoading.setVisibility(View.VISIBLE);
		}else {
			// A reused view may still sit in its old container, and adding a view that already has
			// a parent throws, so it is detached first.
			ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
		}
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((Activity_Info) getActivity()).fragment01=this; // 页面恢复后显示的是恢复的实例
		getInfoProcess();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Only rows whose bread value is the string N send a read notice, with op_msg 0;
				// the row itself is not changed here.
				if("N".equals(listData.get(position).get("bread"))){
					notifyIsReadOrDel("0",listData.get(position).get("key").toString());
				}

				// settle falls back to 2 when the row lacks it; the other fields must be present,
				// since toString is called on them directly.
				Activity_info_process.actionStart(
						getActivity(),
						(List<String>) listData.get(position).get("badImagePaths"),
						listData.get(position).get("dealtime").toString(),
						listData.get(position).get("message").toString(), 
						listData.get(position).get("key").toString(),
						listData.get(position).get("settle")!=null?listData.get(position).get("settle").toString():"2");
				
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	public void getInfoProcess() {
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			// Operate 6 asks for the list; account, id, corp and token come from saved preferences
			// and default to empty strings.
			obj.put("operate", "6");
			obj.put("systype", "0");
			obj.put("account", sharedPreferences.getString("account", ""));
			obj.put("account_id", sharedPreferences.getString("account_id", ""));
			obj.put("pk_corp", sharedPreferences.getString("pk_corp", ""));
			obj.put("token", sharedPreferences.getString("token", ""));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String json = obj.toString();
		MyThread myHttp = new MyThread( "http://" + Pub.ip + ":" + Pub.port
				+ "/ynt/busiServlet", json, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case Pub.INFO_PROCESS:
					// The indicator is hidden on every reply, whether it succeeds or fails.
					hideProgress();
					String res = (String) msg.obj;
					try {
						JSONObject jsonObject = new JSONObject(res);
						String rescode = jsonObject.get("rescode").toString();
						String resmsg = jsonObject.get("resmsg").toString();
						
							if ("0".equals(rescode)) {
								Gson gson=new Gson();
								// resmsg must hold a JSON array of objects, each becoming one map;
								// a new adapter is set because listData now points to a different
								// list.
								listData=gson.fromJson(resmsg, new TypeToken<List<Map<String, Object>>>(){}.getType());
								adapter=new InfoAdapter(getActivity(),listData);
								listView.setAdapter(adapter);
								
							} else {
								Toast.makeText(getActivity(), resmsg, Toast.LENGTH_LONG).show();
							}
						
					} catch (JSONException e) {
						// A reply that is not JSON is shown to the user as raw text.
						Toast.makeText(getActivity(), res, Toast.LENGTH_LONG).show();
					}
					break;
				}
			}
		}, Pub.INFO_PROCESS);
		myHttp.start();
	}
	
	private void hideProgress() {
		isLoading.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}
	/**
	 * Sends operate 5 with the given message keys and op_msg; the click listener passes 0 when
	 * marking a row read, and only failures are reported, as toasts.
	 */
	protected void notifyIsReadOrDel(String method, String imagemsgkeys) {
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("operate", "5");
			obj.put("systype", "0");
			obj.put("account", sharedPreferences.getString("account", ""));
			obj.put("account_id", sharedPreferences.getString("account_id", ""));
			obj.put("pk_corp", sharedPreferences.getString("pk_corp", ""));
			obj.put("token", sharedPreferences.getString("token", ""));
			obj.put("imagemsgkeys", imagemsgkeys);
			obj.put("op_msg", method);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String json = obj.toString();
		MyThread myHttp = new MyThread( "http://" + Pub.ip + ":" + Pub.port
				+ "/ynt/busiServlet", json, new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case Pub.ISREADORDEL:
						String result=(String) msg.obj;
						// A reply not starting with a brace is treated as error text and shown as
						// is.
						if(result.startsWith("{")){
							try {
								JSONObject jsonObject = new JSONObject(result);
								String rescode = jsonObject.get("rescode").toString();
								String resmsg = jsonObject.get("resmsg").toString();
								
								if(!"0".equals(rescode)){
									Toast.makeText(context, resmsg, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else {
							Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
						}
					break;
				}
			}
		}, Pub.ISREADORDEL);
		myHttp.start();
	}

}
