/*
 * Lets the user pick at most two service organizations found near a stored location and hands the
 * choice to Activity_us_serversetting. onCreate reads shared preferences, wires the listeners,
 * takes the already chosen names from the "orgnames" extra and then calls getData, which posts a
 * JSON request on a MyThread. The handler parses the reply into the shared field list, checking
 * rows whose name is in orgnames, and digestData binds that same list to a MyAdapter. Row taps,
 * the detail dialog and the overlay close button all flip the ischecked flag on entries of list.
 * The back and confirm buttons both validate the checked rows and start the settings screen.
 */
package com.oblania.activity.loginreg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblania.activity.R;
import com.oblania.activity.adapter.MyAdapter;
import com.oblania.activity.bean.ServiceOrg;
import com.oblania.activity.scaleAnimation.ScaleAnimationHelper;
import com.oblania.utils.MyThread;
import com.oblania.utils.Pub;
import com.oblania.utils.getSharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_us_serveraddr extends Activity implements
		OnClickListener {
	private TextView serveraddr_p;
	private TextView serveraddr_s;
	private ListView sd_lv;
	private ImageView serveraddr_back;
	private View serveraddr_isLoading;
	private SharedPreferences sharedPreferences;
	private TextView org_confirm;
	private MyAdapter adapter;
	/**
	 * Stays null until the first server reply arrives and is replaced on each reply; click
	 * handlers index it by list position, which matches the adapter rows because digestData binds
	 * this same object.
	 */
	private ArrayList<ServiceOrg> list;
	ImageView jobShadow;
	public RelativeLayout layout_parent;
	float scaleValue;
	// 机构详情布局
	View layout;
	// 当前显示详情的条目位置
	private int positionitem;
	private Button dismiss_btn;
	/**
	 * Names of organizations chosen earlier; a reply row whose orgname appears here starts out
	 * checked.
	 */
	private ArrayList<String> orgnames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.serveraddr_us_activity);
		sharedPreferences = getSharedPreferencesUtils
				.getInstance(Activity_us_serveraddr.this);
		serveraddr_p = (TextView) findViewById(R.id.us_serveraddr_p);
		serveraddr_s = (TextView) findViewById(R.id.us_serveraddr_s);
		serveraddr_p.setText("系统定位你在"
				+ sharedPreferences.getString("corpaddr", ""));
		init();
		initListener();
		// 跳转时带来的已选服务机构名称
		Intent intent = getIntent();
		if (intent != null) {
			// A missing "orgnames" entry leaves this null, so no row starts checked.
			orgnames = (ArrayList<String>) intent.getExtras().get("orgnames");
		}

		// Runs after init and initListener because the reply handler writes into serveraddr_s,
		// serveraddr_isLoading and sd_lv.
		getData();
	}

	private void init() {
		layout_parent = (RelativeLayout) findViewById(R.id.us_layout_parent);
		sd_lv = (ListView) findViewById(R.id.us_org_lv);
		org_confirm = (TextView) findViewById(R.id.us_org_confirm);
		serveraddr_back = (ImageView) findViewById(R.id.us_serveraddr_back);
		serveraddr_isLoading = findViewById(R.id.us_serveraddr_isLogining);
		// The indicator is hidden only in handleMessage, so it stays visible if no request is
		// sent.
		serveraddr_isLoading.setVisibility(View.VISIBLE);
	}

	private void initListener() {
		// Back does the same validation and navigation as the confirm button, so leaving the
		// screen also submits the selection.
		serveraddr_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<ServiceOrg> checkedorgs = new ArrayList<ServiceOrg>();
				// 将选中的全部加入集合
				for (int i = 0; list != null && i < list.size(); i++) {
					if (list.get(i).getIschecked() == true)
						checkedorgs.add(list.get(i));
				}
				// For example, with three rows checked the toast is shown and the activity stays
				// open.
				if (checkedorgs.size() > 2) {
					Toast.makeText(getApplicationContext(), "最多选择两个服务机构",
							Toast.LENGTH_SHORT).show();
				} else {
					if (checkedorgs != null && checkedorgs.size() > 0) {
						ArrayList<String> orgs = new ArrayList<String>();
						if (checkedorgs.size() > 0) {
							for (int i = 0; i < checkedorgs.size(); i++) {
								// Rows are compared by pk_acccorp, not by name: two checked rows
								// both carrying the same pk_acccorp stop at the second one, show a
								// toast and return without finishing.
								if (orgs.contains(checkedorgs.get(i)
										.getPk_acccorp())) {
									Toast.makeText(getApplicationContext(),
											"不能选择相同服务机构", Toast.LENGTH_SHORT)
											.show();
									return;
								} else
									orgs.add(checkedorgs.get(i).getPk_acccorp());
							}
							Intent intent = new Intent(
									Activity_us_serveraddr.this,
									Activity_us_serversetting.class);
							// The list goes as a Serializable extra, so its ServiceOrg elements
							// must be serializable when the intent is delivered.
							intent.putExtra("slist", checkedorgs);
							startActivity(intent);
							finish();
						}
					} else {
						// With nothing checked the settings screen opens with no "slist" extra.
						Intent intent = new Intent(
								Activity_us_serveraddr.this,
								Activity_us_serversetting.class);
						startActivity(intent);
						finish();
					}
				}
			}
		});
		org_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<ServiceOrg> checkedorgs = new ArrayList<ServiceOrg>();
				// 将选中的全部加入集合
				for (int i = 0; list != null && i < list.size(); i++) {
					if (list.get(i).getIschecked() == true)
						checkedorgs.add(list.get(i));
				}
				if (checkedorgs.size() > 2) {
					Toast.makeText(getApplicationContext(), "最多选择两个服务机构",
							Toast.LENGTH_SHORT).show();
				} else {
					if (checkedorgs != null && checkedorgs.size() > 0) {
						ArrayList<String> orgs = new ArrayList<String>();
						if (checkedorgs.size() > 0) {
							for (int i = 0; i < checkedorgs.size(); i++) {
								if (orgs.contains(checkedorgs.get(i)
										.getPk_acccorp())) {
									Toast.makeText(getApplicationContext(),
											"不能选择相同服务机构", Toast.LENGTH_SHORT)
											.show();
									return;
								} else
									orgs.add(checkedorgs.get(i).getPk_acccorp());
							}
							Intent intent = new Intent(
									Activity_us_serveraddr.this,
									Activity_us_serversetting.class);
							intent.putExtra("slist", checkedorgs);
							startActivity(intent);
							finish();
						}
					} else {
						Intent intent = new Intent(
								Activity_us_serveraddr.this,
								Activity_us_serversetting.class);
						startActivity(intent);
						finish();
					}
				}
			}
		});
		sd_lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Assumes list is loaded; a tap is only possible once the adapter has rows.
				Boolean ischecked = list.get(position).getIschecked();
				// A checked row is unchecked at once; an unchecked row is only checked through the
				// dialog's confirm button.
				if (ischecked) {
					list.get(position).setIschecked(
							!list.get(position).getIschecked());
					adapter.notifyDataSetChanged();
				} else {
					View customView = LayoutInflater.from(
							Activity_us_serveraddr.this).inflate(
							R.layout.item_orgdec, null);
					TextView orgname_tv = (TextView) customView
							.findViewById(R.id.orgname_tv);
					TextView orgdec_tv = (TextView) customView
							.findViewById(R.id.orgdec_tv);
					orgname_tv.setText(list.get(position).getOrgname());
					orgdec_tv.setText(list.get(position).getMemo());
					Builder builder = new AlertDialog.Builder(Activity_us_serveraddr.this);
					builder.setTitle("详情介绍：");
					builder.setView(customView);
					builder.setPositiveButton(R.string.alert_dialog_confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The row is unchecked at this point, so the toggle sets it to true;
							// cancel leaves it unchecked.
							list.get(position).setIschecked(
									!list.get(position).getIschecked());
							adapter.notifyDataSetChanged();
						}
					});
					
					builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}
		});
	}

	// 机构详情布局的显示
	public void displayPage() {
		// The list is disabled while the overlay is shown and re-enabled by the dismiss_btn branch
		// of onClick.
		sd_lv.setEnabled(false);
		sd_lv.setFocusable(false);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.second, null);
		// The fixed id 3 is what removeLayout searches for to take the overlay off again.
		layout.setId(3);
		jobShadow = (ImageView) layout.findViewById(R.id.jobShadow);
		TextView second_orgname = (TextView) layout
				.findViewById(R.id.second_orgname);
		TextView second_phone = (TextView) layout
				.findViewById(R.id.second_phone);
		TextView second_addr = (TextView) layout.findViewById(R.id.second_addr);
		TextView second_distance = (TextView) layout
				.findViewById(R.id.second_distance);
		TextView second_dec = (TextView) layout.findViewById(R.id.second_dec);
		Drawable ico = getResources().getDrawable(R.drawable.ic_launcher);
		jobShadow.setBackgroundDrawable(ico);
		// mutate keeps the alpha change of 200 from spreading to other drawables loaded from the
		// same resource.
		ico.mutate().setAlpha(200);
		// All details come from the row at positionitem, which must be a valid index into list.
		second_orgname.setText(list.get(positionitem).getOrgname());
		second_phone.setText("电话：" + list.get(positionitem).getPhone());
		second_addr.setText("地址：" + list.get(positionitem).getOrgaddr());
		second_distance.setText("距离：" + list.get(positionitem).getDistance()
				+ "km");
		second_dec.setText("介绍：" + list.get(positionitem).getMemo());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layout_parent.addView(layout, layoutParams);
		// Called after addView because findDialogView searches the activity's view tree, which
		// only contains the overlay's views once it is attached.
		findDialogView();
		ScaleAnimationHelper scaleHelper = new ScaleAnimationHelper(this, 1,
				scaleValue, 0);
		scaleHelper.ScaleOutAnimation(layout);
	}

	// 机构详情布局中关闭按钮的事件处理
	public void findDialogView() {
		Button dismiss_btn = (Button) findViewById(R.id.dismiss_btn);
		dismiss_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The activity is registered as a click listener only for dismiss_btn, so only that id is
		// handled.
		switch (v.getId()) {
		case R.id.dismiss_btn:
			dismissPage();
			sd_lv.setEnabled(true);
			sd_lv.setFocusable(true);
			// Closing the overlay flips the check state of the row it showed.
			list.get(positionitem)
					.setIschecked(!list.get(positionitem).getIschecked());
			adapter.notifyDataSetChanged();
			break;
		}
	}

	// 动画消失效果
	public void dismissPage() {
		ScaleAnimationHelper scaleHelper = new ScaleAnimationHelper(this, 2,
				scaleValue, 0);
		scaleHelper.ScaleInAnimation(layout);
	}

	// 删除当前页面
	public void removeLayout() {
		// Looks the overlay up by the id 3 assigned in displayPage.
		layout_parent.removeView(layout_parent.findViewById(3));
	}

	// 获取距离服务机构信息
	private void getData() {
		// Without a server address no request is sent, and the loading indicator stays visible.
		if (Pub.ip != null && Pub.port != null) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("systype", "0");
				jsonObject.put("corpname",
						sharedPreferences.getString("corpname", ""));
				jsonObject.put("corpaddr",
						sharedPreferences.getString("corpaddr", ""));
				jsonObject.put("longitude",
						sharedPreferences.getString("longitude", ""));
				jsonObject.put("latitude",
						sharedPreferences.getString("latitude", ""));
				jsonObject.put("token",
						sharedPreferences.getString("token", ""));
				jsonObject.put("account_id",
						sharedPreferences.getString("account_id", ""));
				jsonObject.put("pk_org",
						sharedPreferences.getString("pk_org", ""));
				// systype and operate are fixed values sent with every request; the other fields
				// come from shared preferences, defaulting to an empty string.
				jsonObject.put("operate", "6");
			} catch (JSONException e) {
				// A failed put is only logged, and the request still goes out with whatever fields
				// were added.
				e.printStackTrace();
			}
			String json = jsonObject.toString();
			MyThread myThread = new MyThread("http://" + Pub.ip + ":"
					+ Pub.port + "/ynt/userServlet", handler, null, json, Pub.BAIDUMAP);
			myThread.start();
		} else {
			Toast.makeText(Activity_us_serveraddr.this, R.string.ipportError,
					Toast.LENGTH_SHORT).show();
		}
	}

	Handler handler = new Handler() {
		// These fields only carry values from one array entry to the ServiceOrg built for it and
		// are overwritten on each loop pass.
		private String resmsgText;
		private String distance;
		private String orgaddr;
		private String orgname;
		private String tel;
		private String pk_svorg;
		private String pk_acccorp;
		private String memo;
		private String orgshortname;

		@Override
		public void handleMessage(Message msg) {
			// The reply text arrives as the message object.
			String result = (String) msg.obj;
			// Hidden for every message, before its type or content is checked.
			serveraddr_isLoading.setVisibility(View.GONE);
			switch (msg.what) {
			case Pub.BAIDUMAP:
				try {
					// The list is replaced before parsing, so each reply starts from an empty
					// list.
					list = new ArrayList<ServiceOrg>();
					JSONObject jsonObject = new JSONObject(result);
					// A missing rescode or resmsg throws JSONException, which is caught below and
					// only logged, so no toast appears.
					String rescode = jsonObject.getString("rescode");
					String resmsg = jsonObject.getString("resmsg");
					if (result.startsWith("{")) {
						if ("0".equals(rescode)) {
							resmsgText = jsonObject.getString("resmsg");
							// On success resmsg is either the text of a JSON array of
							// organizations or a plain message, which is shown as a toast.
							if (resmsgText.startsWith("[")) {
								JSONArray arr = new JSONArray(resmsgText);
								serveraddr_s.setText("有效范围内为你找到"
										+ arr.length() + "个服务机构");
								for (int i = 0; i < arr.length(); i++) {
									JSONObject jsonObject1 = arr
											.getJSONObject(i);
									distance = jsonObject1.get("distance")
											.toString();
									orgaddr = jsonObject1.get("orgaddr")
											.toString();
									orgname = jsonObject1.get("orgname")
											.toString();
									tel = jsonObject1.get("tel").toString();
									pk_svorg = jsonObject1.get("pk_svorg")
											.toString();
									pk_acccorp = jsonObject1.get("pk_acccorp")
											.toString();
									// A JSON null value becomes the text "null" through toString,
									// so only a truly empty memo gets the placeholder text.
									memo = jsonObject1.get("memo").toString()
											+ "";
									if ("".equals(memo)) {
										memo = "暂无公司详情介绍";
									}
									orgshortname = jsonObject1.get("orgshortname").toString();
									ServiceOrg serviceOrg = null;
									// For example, with orgnames ["X"] a row whose orgname is "X"
									// is built checked and any other row unchecked.
									if (orgnames != null && orgnames.size() > 0) {
										if (orgnames.contains(orgname)) {
											serviceOrg = new ServiceOrg(memo,
													orgaddr, orgname, tel,
													distance, pk_svorg,
													pk_acccorp, true,orgshortname);
										} else {
											serviceOrg = new ServiceOrg(memo,
													orgaddr, orgname, tel,
													distance, pk_svorg,
													pk_acccorp, false,orgshortname);
										}
									} else {
										serviceOrg = new ServiceOrg(memo,
												orgaddr, orgname, tel, distance,
												pk_svorg, pk_acccorp, false,orgshortname);
									}
									list.add(serviceOrg);
								}
								// Binding happens only after the whole array parsed; an exception
								// midway leaves the adapter unchanged.
								digestData(list);
							} else {
								Toast.makeText(Activity_us_serveraddr.this,
										resmsgText, Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(Activity_us_serveraddr.this, resmsg,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(Activity_us_serveraddr.this, result,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * The parameter shadows the field, but the handler passes the same object, so check changes
	 * made through list show up after notifyDataSetChanged.
	 */
	private void digestData(List<ServiceOrg> list) {
		// 创建适配器
		adapter = new MyAdapter(getApplicationContext(), list);
		sd_lv.setAdapter(adapter);
	}

}
