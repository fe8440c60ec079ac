/*
 * Shows PersonManager users with a name, a date, a status label and up to two action buttons whose
 * text, background and click action depend on the user's state code. Clicks do not change the list
 * here; each calls changerData on the Activity_personmanager passed in, with an action code, the
 * user's code and id, a target state and the row position. Rows are recycled through a ViewHolder
 * kept as the view's tag.
 */
package com.oblania.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.oblania.activity.R;
import com.oblania.activity.bean.PersonManager;
import com.oblania.activity.manager.Activity_personmanager;

import java.util.List;

/** 
 * @Description:用于显示人员管理
 */
@SuppressLint("ShowToast")
public class MyAdpter extends BaseAdapter {


	private Context context;
	private List<PersonManager> list;
	private String isSuccese;
	
	/**
	 * Receives every button action, so it must be non-null before any row button is clicked.
	 */
	private Activity_personmanager manager;
	
	public MyAdpter(Activity_personmanager manager, Context context,List<PersonManager> list,String isSuccese) {
		super();
		this.context = context;
		this.list = list;
		this.manager = manager;
		this.isSuccese = isSuccese;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_us_personmanager, null);
			viewHolder = new ViewHolder();
			//获取控件
			viewHolder.us_pm_name = (TextView) convertView.findViewById(R.id.us_pm_name);
			viewHolder.us_pm_day = (TextView) convertView.findViewById(R.id.us_pm_day);
			viewHolder.us_pm_status = (TextView) convertView.findViewById(R.id.us_pm_status);
			viewHolder.us_btn_f = (Button) convertView.findViewById(R.id.us_btn_f);
			viewHolder.us_btn_n = (Button) convertView.findViewById(R.id.us_btn_n);
			//给converView打个标记
			convertView.setTag(viewHolder);
		}else {
			//从缓存中获取控件
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//设置名字，如：张三
		viewHolder.us_pm_name.setText(list.get(position).getUsername());
		//设置时间
		viewHolder.us_pm_day.setText(list.get(position).getRegdate());
		//根据状态码改变界面显示
		String mark = list.get(position).getUserstate();
		// Listeners are set again on every bind because a recycled row still carries the listeners
		// of the user it showed before. For a state other than "1", "2" or "3" no branch runs, and
		// the status and buttons are not set here.
		if ("1".equals(mark)) {
			//设置状态
			viewHolder.us_pm_status.setText("申请中");
			//设置按钮的文字
			viewHolder.us_btn_f.setText("审核通过");
			viewHolder.us_btn_n.setText("审核未通过");
			//设置按钮的背景
			viewHolder.us_btn_f.setBackgroundResource(R.drawable.shtg);
			viewHolder.us_btn_n.setBackgroundResource(R.drawable.shwtg);
			//设置按钮是否显示
			viewHolder.us_btn_n.setVisibility(View.VISIBLE);
			/**
			 * 按钮的点击事件
			 */
			viewHolder.us_btn_f.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Action codes are passed as they stand. In every branch the first button
					// sends target state "2" and the second sends "3"; for state "1" that is "51"
					// with "2" and "54" with "3".
					manager.changerData("51",list.get(position).getUsercode(),list.get(position).getUserid(),"2",position);
				}
			});
			viewHolder.us_btn_n.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					manager.changerData("54",list.get(position).getUsercode(),list.get(position).getUserid(),"3",position);
				}
			});
		}else if ("2".equals(mark)) {
			viewHolder.us_pm_status.setText("通过");
			viewHolder.us_btn_f.setText("权限管理");
			viewHolder.us_btn_f.setBackgroundResource(R.drawable.qxqx_pm);
			viewHolder.us_btn_n.setText("停用");
			viewHolder.us_btn_n.setBackgroundResource(R.drawable.sc_pm);
			viewHolder.us_btn_n.setVisibility(View.VISIBLE);
			viewHolder.us_btn_f.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					manager.changerData("52",list.get(position).getUsercode(),list.get(position).getUserid(),"2",position);
				}
			});
			viewHolder.us_btn_n.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					manager.changerData("53",list.get(position).getUsercode(),list.get(position).getUserid(),"3",position);
				}
			});
		}else if ("3".equals(mark)) {
			viewHolder.us_pm_status.setText("停用");
			viewHolder.us_btn_f.setText("启用");
			viewHolder.us_btn_f.setBackgroundResource(R.drawable.shwtg);
			// Only one action is offered in state "3". A GONE button takes no clicks, so the
			// listener it kept from an earlier bind cannot fire.
			viewHolder.us_btn_n.setVisibility(View.GONE);
			/**
			 * 按钮的点击事件
			 */
			viewHolder.us_btn_f.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					manager.changerData("57",list.get(position).getUsercode(),list.get(position).getUserid(),"2",position);
				}
			});
				
			
		}
		return convertView;
	}

	/**
	 * 缓存类
	 */
	public class ViewHolder{
		/**
		 * Filled once when a row is inflated and reused on every later bind of that row.
		 */
		TextView us_pm_name;
		TextView us_pm_day;
		TextView us_pm_status;
		Button us_btn_f;
		Button us_btn_n;
	}
	
}
