/*
 * Shows system notices held by the host Activity_Info and drives the host's two-page ViewPager.
 * onAttach reaches the host through FragmentCallback and reads its InfoSysList; onActivityCreated
 * reads it again, registers this fragment as fragment02 and installs the item click and page
 * change listeners. Selecting page 0 reloads the process list in fragment01, and selecting page 1
 * fills this list from InfoSysList. Clicking a notice stores its id as read in the local database,
 * then shows its content in a dialog.
 */
package com.oblania.activity.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.oblania.activity.R;
import com.oblania.javabean.InfoSys;
import com.oblania.javabean.InfoSysList;
import com.oblania.utils.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class InfoSysFragment extends Fragment {
	private String TAG="InfoSysFragment";
	public ListView listView;
	public InfoSysAdapter adapter ;
	/**
	 * Stays empty until page 1 is selected; the click listener indexes into it by row position.
	 */
	public List<InfoSys> list=new ArrayList<InfoSys>();
	private FragmentCallback fragmentCallback;
	private Activity_Info activity_Info;
	public InfoSysList infoSysList;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {

			// The cast fails if the host does not implement FragmentCallback, and the exception is
			// rethrown with a message naming the host.
			fragmentCallback = (FragmentCallback) activity;
			activity_Info=fragmentCallback.getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement FragmentCallback");
		}
		infoSysList=activity_Info.getInfoSysList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_listview, null);
		listView = (ListView) view.findViewById(R.id.info_process_listView);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity_Info.fragment02=this; // 页面恢复后显示的是恢复的实例
		infoSysList=activity_Info.getInfoSysList(); // 恢复时onAttach早于页面读取intent
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The isReaded marker being visible marks the row as unread, so a read record is
				// written only while it shows.
				if(view.findViewById(R.id.isReaded).getVisibility()==View.VISIBLE){
					DBHelper dbHelper = DBHelper.getIntance(activity_Info);
					// The database is opened and closed around each single insert, and the marker
					// is hidden at once so the row looks read without a reload.
					dbHelper.useDB();
					String key = list.get(position).getId();
					dbHelper.infosys_insert(key);
					view.findViewById(R.id.isReaded).setVisibility(View.INVISIBLE);
					dbHelper.close();
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());  
			    builder.setTitle(R.string.alert_dialog_title);  
			    builder.setMessage(list.get(position).getContent());
			    builder.setPositiveButton(R.string.alert_dialog_confirm,  
			              new DialogInterface.OnClickListener() {  
			                  
			                  @Override  
			                  public void onClick(DialogInterface dialog, int which) {  
			                      dialog.dismiss();  
			                  }  
			              });  
			      AlertDialog alertDialog = builder.create();  
			      alertDialog.show();  
			}
		});
		activity_Info.myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// one is the indicator's step per tab, two offsets plus the bitmap width; for example
			// offset 10 and bmpW 100 give 120, so going from page 0 to page 1 slides the image
			// from x 0 to x 120.
			private int one=activity_Info.offset * 2 + activity_Info.bmpW;
			@Override
			public void onPageSelected(int position) {
                Animation animation = new TranslateAnimation(activity_Info.currIndex * one, one*position, 0, 0);
                // currIndex is updated only after the start position was read from it, so the next
                // animation begins where this one ends.
                activity_Info.currIndex = position;
                animation.setFillAfter(true);// True:图片停在动画结束位置
                animation.setDuration(200);
                activity_Info.imageView.setAnimation(animation);
                switch (position) {
                case 0:
                    activity_Info.tab1.findViewById(R.id.icon).setSelected(true);
                    activity_Info.tab1.findViewById(R.id.title).setSelected(true);
                    activity_Info.tab2.findViewById(R.id.icon).setSelected(false);
                    activity_Info.tab2.findViewById(R.id.title).setSelected(false);
                    // The process list is emptied and shown through a fresh adapter before the
                    // host reloads it, so old rows do not show behind the progress view.
                    activity_Info.fragment01.listData.clear();
        			activity_Info.fragment01.adapter=new InfoAdapter(getActivity(), activity_Info.fragment01.listData);
        			activity_Info.fragment01.listView.setAdapter(activity_Info.fragment01.adapter);
                    activity_Info.showProgress();
                    activity_Info.getInfoProcess();
                    break;
                case 1:
                	activity_Info.tab2.findViewById(R.id.icon).setSelected(true);
                	activity_Info.tab2.findViewById(R.id.title).setSelected(true);
                	activity_Info.tab1.findViewById(R.id.icon).setSelected(false);
        			activity_Info.tab1.findViewById(R.id.title).setSelected(false);
        			// When the host has no InfoSysList, the list and adapter are left as they
        			// were.
        			if(infoSysList!=null){
        				 list=infoSysList.getResmsg();
        				 adapter = new InfoSysAdapter(getActivity(), list);
        				 listView.setAdapter(adapter);
        				 // An empty notice list gets a toast instead of a silent blank page.
        				 if(list.size()<=0){
        					 Toast.makeText(getActivity(), R.string.noSYsInfo, Toast.LENGTH_SHORT).show();
        				 }
        			}
        			break;
                }
		        
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}

}
