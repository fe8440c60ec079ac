/*
 * Collects the zip packages still to be uploaded for the logged-in account and shows them through
 * UploadingAdapter, which starts their uploads. onAttach runs before onCreateView and reads the
 * pending paths from the database; it may also add one new package passed in the host activity's
 * intent. onCreateView then gives that same list object to the adapter, which removes finished
 * paths from it. The host activity must implement UploadLoadingFragmentCallBack.
 */
package com.oblania.activity.upload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.oblania.activity.R;
import com.oblania.utils.DBHelper;
import com.oblania.utils.LogUtils;
import com.oblania.utils.MyUtils;
import com.oblania.utils.getSharedPreferencesUtils;

import java.util.List;

@SuppressLint("HandlerLeak")
public class UploadLoadingFragment extends Fragment{
	private ListView listView;
	private List<String> listData;
	private UploadingAdapter adapter;
	private DBHelper dbHelper;
	private Context context;
	private String account;
	private UploadLoadingFragmentCallBack uploadLoadingFragmentCallBack;
	private boolean isIDUpload = false;

	public UploadLoadingFragment() {
	}
	
	UploadLoadingFragment(Context context) {
		this.context = context;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails at once with a clear message when the host does not implement the callback,
			// which the adapter needs to reach the uploaded list.
			uploadLoadingFragmentCallBack = (UploadLoadingFragmentCallBack) activity;  
        } catch (ClassCastException e) {  
            throw new ClassCastException(activity.toString()  
                    + " must implement UploadLoadingFragmentCallBack");  
        }
        
        account = getSharedPreferencesUtils.getInstance(activity).getString("account", "");
        dbHelper = DBHelper.getIntance(getActivity());
        // The database is opened here and stays open until after the optional insert below.
        dbHelper.useDB();
        listData = dbHelper.getAllZipFailPath(account);
        
        Intent intent = activity.getIntent();
        if (intent != null) {
        	String zipString = intent.getStringExtra("zipString");
        	List<String> allImagesList = intent.getStringArrayListExtra("allImagesList");
        	isIDUpload = intent.getBooleanExtra("isIDUpload", false);
        	// A new package is taken only when the zip path and the image list are both present
        	// and non-empty and the list holds no empty path; otherwise nothing is added.
        	if (zipString == null || zipString.length() == 0 || allImagesList == null
					|| allImagesList.size() == 0|| allImagesList.indexOf("")!=-1) {
			} else {
				// 身份证上传时不写入数据库
				if (!isIDUpload) {
					// The image list is stored as bytes next to the path so it can be copied to
					// the success table after upload; ID-card uploads skip the insert but are
					// still listed.
					dbHelper.zipfail_insert(zipString, MyUtils.objectToByteArray(allImagesList), account);
				}
				listData.add(zipString);
			}
        }
        dbHelper.close();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
		LogUtils.i("", "UploadLoadingFragment:为碎片创建视图（加载布局）");
		View view = inflater.inflate(R.layout.fragment_listview, null);
		listView = (ListView)view.findViewById(R.id.info_process_listView);
		// listData is passed by reference, so rows the adapter removes also leave this fragment's
		// list.
		adapter = new UploadingAdapter(getActivity(),listData,uploadLoadingFragmentCallBack,isIDUpload);
		listView.setAdapter(adapter);
		return view;
	}
	
	@Override  
    public void onActivityCreated(Bundle savedInstanceState) {  
        super.onActivityCreated(savedInstanceState);  
        LogUtils.i("", "UploadLoadingFragment:确保与碎片相关联的活动一定已经创建完毕");
    } 
	
	@Override  
    public void onDestroyView() {  
        super.onDestroyView();
        LogUtils.i("", "UploadLoadingFragment:与碎片相关联的视图（布局）被移除");
    }
	
	@Override  
    public void onDetach() {  
        super.onDetach();  
        LogUtils.i("", "UploadLoadingFragment:碎片与活动解除关联");
    }
}
