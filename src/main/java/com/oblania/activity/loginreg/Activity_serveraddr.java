/*
 * Shows the service organizations near the user's stored location and lets the user tick up to two
 * of them to return to the caller. onCreate reads the location text and an optional "orgnames"
 * list from the intent, then getData posts a JSON request on a MyThread. The reply arrives in
 * handler, which turns each array entry into a ServiceOrg and binds the resulting list to the
 * ListView through digestData. Item clicks toggle the checked flag, and the back and confirm
 * buttons check the selection and finish with result code 110. The displayPage, onClick and
 * dismissPage methods show and hide a detail panel for the entry at positionitem.
 */
package com.oblania.activity.loginreg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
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

//服务机构选择
public class Activity_serveraddr extends Activity implements
		View.OnClickListener {
	private SharedPreferences sharedPreferences;
	private ImageView serveraddr_back;
	private ListView sd_lv;
	private MyAdapter adapter;
	private ArrayList<ServiceOrg> list;
	private TextView serveraddr_s;
	private View serveraddr_isLoading;
	private TextView org_confirm;
	/**
	 * Names of organizations to show already ticked; it stays null when the intent has no such
	 * extra.
	 */
	private ArrayList<String> orgnames;
	public RelativeLayout layout_parent;
	View layout;
	ImageView jobShadow;
	/**
	 * Scale factor handed to ScaleAnimationHelper for the detail panel's grow and shrink
	 * animations.
	 */
	private float scaleValue;
	/**
	 * Index into list of the entry that the detail panel shows and that its close button toggles.
	 */
	private int positionitem;
	private Button dismiss_btn;// 弹出框界面关闭按钮

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Scratch fields for one array entry; each loop pass overwrites them before building its
		// ServiceOrg.
		private String resMsg;
		private String distance;
		private String orgaddr;
		private String orgname;
		private String memo;
		private String tel;
		private String pk_svorg;
		private String pk_acccorp;
		private String orgshortname;

		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			// The loading indicator is hidden for every message, before the code is checked, so it
			// also goes away on error replies.
			serveraddr_isLoading.setVisibility(View.GONE);
			switch (msg.what) {
			case Pub.BAIDUMAP:
				try {
					// A fresh list replaces the field on each reply; until the first reply arrives
					// it stays null, which the buttons check for.
					list = new ArrayList<ServiceOrg>();
					JSONObject jsonObject = new JSONObject(result);
					String rescode = jsonObject.getString("rescode");
					// Only rescode "0" counts as success; any other code is shown as a toast with
					// the code appended.
					if ("0".equals(rescode) && rescode != null) {
						resMsg = jsonObject.getString("resmsg");
						// On success resmsg holds either a JSON array of organizations or a plain
						// message, which is shown as a toast instead.
						if (resMsg.startsWith("[")) {
							JSONArray arr = new JSONArray(resMsg);
							serveraddr_s.setText("有效范围内为你找到"
									+ arr.length() + "个服务机构");
							for (int i = 0; i < arr.length(); i++) {
								JSONObject jsonObject1 = arr.getJSONObject(i);
								distance = jsonObject1.get("distance")
										.toString();
								orgaddr = jsonObject1.get("orgaddr").toString();
								orgname = jsonObject1.get("orgname").toString();
								tel = jsonObject1.get("tel").toString();
								pk_svorg = jsonObject1.get("pk_svorg")
										.toString();
								pk_acccorp = jsonObject1.get("pk_acccorp")
										.toString();
								// An empty memo is replaced by a fixed placeholder text, so the
								// detail dialog never shows a blank description.
								memo = jsonObject1.get("memo").toString() + "";
								if ("".equals(memo)) {
									memo = "暂无公司详情介绍";
								}
								orgshortname = jsonObject1.get("orgshortname")
										.toString();

								ServiceOrg serviceOrg;
								// Entries whose orgname appears in the caller's orgnames start
								// ticked; e.g. orgnames ["A"] and replies A and B give A checked
								// and B unchecked.
								if (orgnames != null
										&& orgnames.size() > 0
										&& orgnames.contains(orgname)) {
									serviceOrg = new ServiceOrg(memo, orgaddr,
											orgname, tel, distance, pk_svorg,
											pk_acccorp, true, orgshortname);
								} else {
									serviceOrg = new ServiceOrg(memo, orgaddr,
											orgname, tel, distance, pk_svorg,
											pk_acccorp, false, orgshortname);
								}
								list.add(serviceOrg);
							}
							if (list.size() > 0) {
								digestData(list);
							} else {
								Toast.makeText(Activity_serveraddr.this,
										"附近未找到合适服务机构", Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							Toast.makeText(Activity_serveraddr.this, resMsg,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(Activity_serveraddr.this,
								"错误码" + rescode, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// On malformed JSON the raw reply text itself is shown to the user.
					Toast.makeText(Activity_serveraddr.this, result,
							Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.serveraddr_activity);
		sharedPreferences = getSharedPreferencesUtils.getInstance(this);
		TextView serveraddr_p = (TextView) findViewById(R.id.serveraddr_p);
		serveraddr_s = (TextView) findViewById(R.id.serveraddr_s);
		serveraddr_p.setText("系统定位你在"
				+ sharedPreferences.getString("corpaddr", ""));
		Intent intent = getIntent();

		if (intent != null) {
			// The extra is read as ArrayList<String> with an unchecked cast; if it is absent
			// orgnames stays null and no entry is pre-ticked.
			orgnames = (ArrayList<String>) intent.getExtras().get("orgnames");
		}
		// Views must be bound by init before initListener attaches handlers and before getData's
		// reply hides the loading view.
		init();
		initListener();
		getData();
	}

	private void init() {
		layout_parent = (RelativeLayout) findViewById(R.id.serveraddr_layout_parent);
		sd_lv = (ListView) findViewById(R.id.org_lv);
		org_confirm = (TextView) findViewById(R.id.org_confirm);
		serveraddr_back = (ImageView) findViewById(R.id.serveraddr_back);
		serveraddr_isLoading = findViewById(R.id.serveraddr_isLogining);
		serveraddr_isLoading.setVisibility(View.VISIBLE);
	}

	private void initListener() {

		serveraddr_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// list stays null until the server has answered
				if (list != null && list.size() > 0) {
					ArrayList<ServiceOrg> checkedorgs = new ArrayList<ServiceOrg>();
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getIschecked()) {
							checkedorgs.add(list.get(i));
						}
					}
					// E.g. three ticked entries give a toast and the activity stays open so the
					// user can untick one.
					if (checkedorgs.size() > 2) {
						Toast.makeText(getApplicationContext(), "最多选择两个服务机构",
								Toast.LENGTH_SHORT).show();
						return;
					} else if (checkedorgs != null && checkedorgs.size() > 0) {
						ArrayList<String> orgs = new ArrayList<String>();
						if (checkedorgs.size() > 0) {
							for (int i = 0; i < checkedorgs.size(); i++) {
								// Duplicates are judged by pk_acccorp, so two entries with
								// different names but the same pk_acccorp are refused.
								if (orgs.contains(checkedorgs.get(i)
										.getPk_acccorp())) {
									Toast.makeText(getApplicationContext(),
											"不能选择相同服务机构",
											Toast.LENGTH_SHORT).show();
									return;
								} else {
									orgs.add(checkedorgs.get(i).getPk_acccorp());
								}
							}
							Intent intent = new Intent();
							// The ArrayList goes in as a Serializable extra, so the caller reads
							// it back under "slist" when result code is 110.
							intent.putExtra("slist", checkedorgs);
							Activity_serveraddr.this.setResult(110, intent);
							Activity_serveraddr.this.finish();
						}
					} else {
						// With nothing ticked the activity just finishes without setting a result.
						Activity_serveraddr.this.finish();
					}

				} else {
					Activity_serveraddr.this.finish();
				}
			}
		});

		// Same validation and result as the back button, so both ways out return the same data.
		org_confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// list stays null until the server has answered
				if (list != null && list.size() > 0) {
					ArrayList<ServiceOrg> checkedorgs = new ArrayList<ServiceOrg>();
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getIschecked()) {
							checkedorgs.add(list.get(i));
						}
					}
					if (checkedorgs.size() > 2) {
						Toast.makeText(getApplicationContext(), "最多选择两个服务机构",
								Toast.LENGTH_SHORT).show();
						return;
					} else if (checkedorgs != null && checkedorgs.size() > 0) {
						ArrayList<String> orgs = new ArrayList<String>();
						if (checkedorgs.size() > 0) {
							for (int i = 0; i < checkedorgs.size(); i++) {
								if (orgs.contains(checkedorgs.get(i)
										.getPk_acccorp())) {
									Toast.makeText(getApplicationContext(),
											"不能选择相同服务机构",
											Toast.LENGTH_SHORT).show();
									return;
								} else {
									orgs.add(checkedorgs.get(i).getPk_acccorp());
								}
							}
							Intent intent = new Intent();
							intent.putExtra("slist", checkedorgs);
							Activity_serveraddr.this.setResult(110, intent);
							Activity_serveraddr.this.finish();
						}

					} else {
						Activity_serveraddr.this.finish();
					}

				} else {
					Activity_serveraddr.this.finish();
				}
			}
		});

		// sd_lv 设置监听器
		sd_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// A ticked entry is unticked at once; an unticked one is only ticked after the
				// user confirms the description dialog.
				Boolean ischecked = list.get(position).getIschecked();
				if (ischecked) {
					list.get(position).setIschecked(
							!list.get(position).getIschecked());
					adapter.notifyDataSetChanged();
				} else {
					LayoutInflater inflater = LayoutInflater
							.from(Activity_serveraddr.this);
					View customView = inflater.inflate(R.layout.item_orgdec,
							null);
					TextView orgname_tv = (TextView) customView
							.findViewById(R.id.orgname_tv);
					TextView orgdec_tv = (TextView) customView
							.findViewById(R.id.orgdec_tv);
					orgname_tv.setText(list.get(position).getOrgname());
					orgdec_tv.setText(list.get(position).getMemo());

					AlertDialog.Builder builder = new AlertDialog.Builder(
							Activity_serveraddr.this);
					builder.setTitle("详情介绍：");
					builder.setView(customView);
					builder.setPositiveButton(R.string.alert_dialog_confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Confirming ticks the entry without checking the two-entry
									// limit; the limit is enforced only when leaving through back
									// or confirm.
									list.get(position)
											.setIschecked(
													!list.get(position)
															.getIschecked());
									adapter.notifyDataSetChanged();
								}
							});
					builder.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
		});
	}

	public void displayPage() {
		// The list is disabled while the panel covers it so taps do not reach the entries
		// underneath.
		sd_lv.setEnabled(false);
		sd_lv.setFocusable(false);
		layout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.second, null);
		// The fixed id 3 is what removeLayout later looks up to remove this panel.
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
		// mutate gives this drawable its own state, so setting alpha 200 of 255 does not change
		// other users of the same launcher icon.
		ico.mutate().setAlpha(200);

		second_orgname.setText(list.get(positionitem).getOrgname());
		second_phone.setText("电话：" + list.get(positionitem).getPhone());
		second_addr.setText("地址：" + list.get(positionitem).getOrgaddr());
		second_distance.setText("距离："
				+ list.get(positionitem).getDistance() + "km");
		second_dec.setText("介绍：" + list.get(positionitem).getMemo());
		// The panel spans the full width and takes the parent's current height.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				layout_parent.getHeight());
		layout_parent.addView(layout, layoutParams);

		// Must run after addView, since findDialogView looks up the close button through the
		// activity's view tree, which only then contains the panel.
		findDialogView();

		ScaleAnimationHelper scaleHelper = new ScaleAnimationHelper(this, 1,
				scaleValue, 1);
		scaleHelper.ScaleOutAnimation(layout);
	}

	public void findDialogView() {
		// The button comes from the inflated panel; the activity itself handles its clicks through
		// onClick.
		Button dismiss_btn = (Button) findViewById(R.id.dismiss_btn);
		dismiss_btn.setOnClickListener(this);
	}

	/**
	 * Closing the panel shrinks it, enables the list again and flips the checked flag of the entry
	 * at positionitem.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dismiss_btn:
			dismissPage();
			sd_lv.setEnabled(true);
			sd_lv.setFocusable(true);
			list.get(positionitem).setIschecked(
					!list.get(positionitem).getIschecked());

			adapter.notifyDataSetChanged();
			break;

		}
	}

	public void dismissPage() {
		ScaleAnimationHelper scaleHelper = new ScaleAnimationHelper(this, 2,
				scaleValue, 1);
		scaleHelper.ScaleInAnimation(layout);
	}

	public void removeLayout() {
		// Removes the panel by the id 3 that displayPage gave it; with no panel present,
		// findViewById returns null.
		layout_parent.removeView(layout_parent.findViewById(3));
	}

	private void getData() {
		// Without a server address and port no request is sent and the loading indicator stays
		// visible.
		if (Pub.ip != null && Pub.port != null) {
			JSONObject jsonObject = new JSONObject();
			try {
				// Every value except systype and operate comes from SharedPreferences, with an
				// empty string when a key is missing.
				jsonObject.put("systype", "0");
				jsonObject.put("corpname", sharedPreferences.getString(
						"corpname", ""));
				jsonObject.put("corpaddr", sharedPreferences.getString(
						"corpaddr", ""));
				jsonObject.put("longitude", sharedPreferences.getString(
						"longitude", ""));
				jsonObject.put("latitude", sharedPreferences.getString(
						"latitude", ""));
				jsonObject.put("token", sharedPreferences.getString("token", ""));
				jsonObject.put("account_id",
						sharedPreferences.getString("account_id", ""));
				jsonObject.put("pk_org", sharedPreferences.getString("pk_org", ""));
				jsonObject.put("operate", "6");
			} catch (JSONException e) {
				// A JSON error is only logged; the request is still sent with whatever fields were
				// set before it.
				e.printStackTrace();
			}
			String json = jsonObject.toString();
			// Pub.BAIDUMAP is the same code that the handler's switch expects, so the reply is
			// parsed by that case.
			MyThread myThread = new MyThread("http://" + Pub.ip + ":"
					+ Pub.port + "/ynt/userServlet", handler, null, json, Pub.BAIDUMAP);
			myThread.start();
		} else {
			Toast.makeText(Activity_serveraddr.this, R.string.ipportError,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void digestData(List<ServiceOrg> list) {
		// The adapter wraps the same list object that the click handlers index, so their position
		// values match the rows shown.
		adapter = new MyAdapter(getApplicationContext(), list);
		sd_lv.setAdapter(adapter);
	}
}
