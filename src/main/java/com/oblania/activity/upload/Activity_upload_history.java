/*
 * Lists upload history from the local database through HistoryAdapter and shows a tip when the
 * list is empty. The clear menu item calls zipsuccess_clear and reloads the list, and the home
 * item closes the screen. Every DBHelper use follows useDB, then the query, then close.
 */
package com.oblania.activity.upload;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oblania.activity.R;
import com.oblania.utils.BaseActivity;
import com.oblania.utils.DBHelper;

import java.util.List;
import java.util.Map;

/**
 * 上传历史：按上传日期列出每次上传的图片
 */
public class Activity_upload_history extends BaseActivity {
	private ListView listView;
	private TextView tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		listView = (ListView) findViewById(R.id.listView);
		tip = (TextView) findViewById(R.id.tip);
		loadHistory();
	}

	private void loadHistory() {
		DBHelper dbHelper = DBHelper.getIntance(this);
		dbHelper.useDB();
		List<Map<String, Object>> list = dbHelper.getAllImagesList();
		dbHelper.close();
		// A new adapter is set on every load, so after clearing, the list shows the database again
		// without notifyDataSetChanged.
		listView.setAdapter(new HistoryAdapter(this, list));
		tip.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.history, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.clear:
			DBHelper dbHelper = DBHelper.getIntance(this);
			dbHelper.useDB();
			dbHelper.zipsuccess_clear();
			dbHelper.close();
			loadHistory();
			break;
		default:
			break;
		}
		// Reports every menu item as handled, including ones not listed above.
		return true;
	}
}
