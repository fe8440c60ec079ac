/*
 * Shows the packages already uploaded, read from the database when the view is created, in a
 * QQListView whose rows carry a delete button. A delete removes the database row by its id, then
 * rebuilds the list and adapter from a fresh query. UploadingAdapter also replaces the three
 * public fields after each successful upload.
 */
package com.oblania.activity.upload;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblania.activity.R;
import com.oblania.adapter.UploadedAdapter;
import com.oblania.utils.DBHelper;
import com.oblania.utils.LogUtils;

import java.util.List;
import java.util.Map;

public class UploadedFragment extends Fragment {
	public QQListView mListView;
	public UploadedAdapter mAdapter;
	public List<Map<String,Object>> listData;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.qqlistview, null);
		mListView = (QQListView) view.findViewById(R.id.id_listview);
		DBHelper dbHelper = DBHelper.getIntance(getActivity());
		dbHelper.useDB();
		listData = dbHelper.getAllZipSuccess();
		dbHelper.close();
		mAdapter = new UploadedAdapter(getActivity(),listData);
		mListView.setAdapter(mAdapter);
		mListView.setDelButtonClickListener(new QQListView.DelButtonClickListener() {
			@Override
			public void clickHappend(int position) {
				LogUtils.i("", "----->当前item条目位置是：" + position);
				@SuppressWarnings("unchecked")
				Map<String,Object> listItem = (Map<String, Object>) mAdapter.getItem(position);
				if (listItem != null) {
					// Each row map must hold an Integer under "id"; the cast unboxes it.
					int id = (Integer) listItem.get("id");
					LogUtils.i("", "id = " +id);
					DBHelper dbHelper = DBHelper.getIntance(getActivity());
					dbHelper.useDB();
					dbHelper.deleteZipSuccessById(id);
					listData = dbHelper.getAllZipSuccess();
					dbHelper.close();
					// A new adapter is built because listData now points to a new list.
					mAdapter = new UploadedAdapter(getActivity(),listData);
					mListView.setAdapter(mAdapter);
				} 
			}
		});
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
}
