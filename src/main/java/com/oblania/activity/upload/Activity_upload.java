/*
 * Shows the upload slots in a list and turns them into one zip for the upload center. Each slot is
 * a string of image paths, and onCreate keeps a trailing empty string as a free slot, up to six
 * entries. The list adapter is built only after the options menu exists, through the LOADPIC
 * message. The upload action zips the non-empty slots through UploadUtil. When the zip is ready,
 * the handler opens Activity_upload_center with its path and resets the list to one empty slot.
 */
package com.oblania.activity.upload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.oblania.activity.R;
import com.oblania.utils.BaseActivity;
import com.oblania.utils.Pub;
import com.oblania.utils.UploadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 上传图片界面activity
 * 
 */
@SuppressLint("HandlerLeak")
public class Activity_upload extends BaseActivity {

    private ListView listView;

    private List<String> allImageList;

    private UploadAdapter adapter;

    /**
     * Private "temp" preferences, passed to both the list adapter and the zip step.
     */
    private SharedPreferences sharedPreferences;

    private ArrayList<String> corpList;

    private View view;

    LinearLayout isProcessing;

    private Menu menu;

    List<String> tempAllImageList;

    ArrayList<String> listCorp = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        sharedPreferences = getSharedPreferences("temp", Context.MODE_PRIVATE);
        listView = (ListView) findViewById(R.id.uploadList);
        isProcessing = (LinearLayout) findViewById(R.id.isProcessing);
        isProcessing.setVisibility(View.GONE);

        // 接收传递过来的相册列表
        Intent intent = getIntent();
        if (intent != null) {
            allImageList = intent.getStringArrayListExtra("allImageList");
        }
        // Normalizes the slots: a missing list becomes [""]. Otherwise one empty slot is appended
        // when the last one is filled and fewer than six exist. Example: ["a#", "b#"] becomes
        // ["a#", "b#", ""], while six filled slots stay six.
        if (allImageList == null) {
            allImageList = new ArrayList<String>();
            allImageList.add("");
        } else {
            String temp = allImageList.get(allImageList.size() - 1);
            if (!(temp == null || temp.length() == 0) && allImageList.size() < 6)
                allImageList.add("");
        }

    }

    /*
     * 初始化选项菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.upload, menu);
        this.menu = menu;
        // adapter stays null until this message is handled after the menu is built, and the menu
        // actions below depend on it existing.
        handler.sendEmptyMessage(Pub.LOADPIC);
        return true;
    }

    /*
     * 选项菜单响应事件监听
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:// 后退按钮
                this.finish();
                break;
            case R.id.action_upLoad:// 进入图片上传界面
                if (adapter.isEdit()) {// 正在调整上传顺序时不能上传
                    Toast.makeText(this, R.string.uploadTip, Toast.LENGTH_SHORT).show();
                    break;
                }
                // A lone empty slot means nothing was picked: the user gets a tip and is taken to
                // the upload center without a zip.
                if (allImageList.size() == 1 && allImageList.contains("")) {// 未选择图片
                    Toast.makeText(this, R.string.selectImagesError, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(this, Activity_upload_center.class);
                    this.startActivity(intent);
                    break;
                } else {
                    isProcessing.setVisibility(View.VISIBLE);
                    // Empty slots are removed before zipping. The zip path comes back as message
                    // Pub.IS_PROCESS_OK in msg.obj.
                    UploadUtil.clearEmptyStringForList(allImageList);
                    UploadUtil.getZip(allImageList, sharedPreferences, 800, 480, handler);
                }
                break;
            case R.id.action_edit:// 调整图片的上传顺序
                adapter.setEdit(true);
                // Edit and finish swap visibility so only one shows at a time; the menu saved in
                // onCreateOptionsMenu is how the other item is found.
                item.setVisible(false);
                menu.findItem(R.id.action_finish).setVisible(true);
                adapter.notifyDataSetChanged();
                break;
            case R.id.action_finish:
                adapter.setEdit(false);
                item.setVisible(false);
                menu.findItem(R.id.action_edit).setVisible(true);
                adapter.notifyDataSetChanged();
                break;
        }
        return true;
    }

    /**
     * 处理消息
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Pub.LOADPIC:
                    adapter = new UploadAdapter(Activity_upload.this, allImageList, false,
                            sharedPreferences);
                    listView.setAdapter(adapter);
                    break;
                // The zip path arrives as msg.obj. After the upload center starts with it and the
                // slot list, the list goes back to a single empty slot and the view is redrawn.
                case Pub.IS_PROCESS_OK:
                    isProcessing.setVisibility(View.GONE);
                    String zipFileString = (String) msg.obj;
                    Activity_upload_center.actionStart(Activity_upload.this, zipFileString,
                            allImageList, false);
                    allImageList.clear();
                    allImageList.add("");
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }

        }
    };

}
