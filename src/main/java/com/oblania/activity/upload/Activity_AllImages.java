/*
 * Shows the device's images, newest modified first, in a grid and forwards the ones the user
 * ticks, or photos taken from the camera menu, to the next screen. onCreate reads either an "info"
 * bundle or an upload slot list, and which one arrived decides the route for both the finish
 * button and the camera result. With the bundle, a plain path list goes to Activity_idupload when
 * date is "idupload" and to Activity_info_process otherwise. Without it, the paths are appended to
 * one slot string and the whole slot list goes back to Activity_upload. GetAllImagesTask loads the
 * paths off the main thread and then builds the adapter.
 */
package com.oblania.activity.upload;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.oblania.activity.R;
import com.oblania.activity.idupload.Activity_idupload;
import com.oblania.activity.info.Activity_info_process;
import com.oblania.camera.Activity_camera;
import com.oblania.utils.BaseActivity;
import com.oblania.utils.DBHelper;
import com.oblania.utils.LogUtils;
import com.oblania.utils.Pub;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 
 * @Description: 所有图片列表界面
 */
public class Activity_AllImages extends BaseActivity {

    private String TAG = "图片源";

    private GridView gridView;

    private AllImagesAdapter mAdapter;

    /**
     * Grid data source: the keys of the adapter's selection map are positions in this list.
     * GetAllImagesTask replaces it with a new list, or with null when the image query returns no
     * cursor.
     */
    private ArrayList<String> items = new ArrayList<String>();// 本地图片集合

    private Button finish;

    /**
     * Index of the slot in allImageList that receives new paths; it is 0 when the extra is absent.
     * It is read only when no "info" bundle came in.
     */
    private int atListPosition;// 上传到哪个列表

    /**
     * Upload slots from Activity_upload, each a string of paths with "#" after each one, e.g.
     * "a.jpg#b.jpg#". They hide images already placed in a slot and are rewritten in place when
     * paths are added. The list stays null in bundle mode.
     */
    private List<String> allImageList;

    private String date;

    private String suggestion;

    private String imageMsgkeys;

    /**
     * Non-null only when the caller sent an "info" bundle; every routing decision below tests this
     * field.
     */
    Bundle bundle;

    private static final int LOAD_IMAGES_DONE = 8;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case LOAD_IMAGES_DONE:
                    setupAdapter();
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allimages);

        Intent intent = getIntent();
        if (intent != null) {
            // The two modes are exclusive: with a bundle, atListPosition and allImageList are
            // never read, so nothing is filtered out of the grid.
            bundle = intent.getBundleExtra("info");
            if (bundle != null) {
                date = bundle.getString("date");
                suggestion = bundle.getString("suggestion");
                imageMsgkeys = bundle.getString("imageMsgkeys");
            } else {
                atListPosition = intent.getIntExtra("atListPosition", 0);
                allImageList = intent.getStringArrayListExtra("allImageList");
            }
        }

        // 初始化组件并设置加载监听器
        gridView = (GridView) findViewById(R.id.gridView);
        finish = (Button) findViewById(R.id.finish);
        finish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bundle != null) {
                    // Bundle mode: a plain list of the ticked paths in grid order goes on,
                    // together with the date, suggestion and imageMsgkeys taken from the bundle.
                    if ("idupload".equals(date)) {
                        Activity_idupload.actionStart(Activity_AllImages.this,
                                getAllImagePaths(mAdapter.getSelectedMap()),
                                Intent.FLAG_ACTIVITY_CLEAR_TOP,
                                Activity_AllImages.class.getName(), date,
                                suggestion, imageMsgkeys);
                    } else {
                        Activity_info_process.actionStart(Activity_AllImages.this,
                                getAllImagePaths(mAdapter.getSelectedMap()),
                                Intent.FLAG_ACTIVITY_CLEAR_TOP,
                                Activity_AllImages.class.getName(), date,
                                suggestion, imageMsgkeys);
                    }

                } else {
                    // Slot mode: the ticked paths are appended to the chosen slot and the whole
                    // slot list is returned to the upload screen.
                    gotoUploadActivity(getAllImageList(mAdapter.getSelectedMap()));
                }
            }
        });
        // 加载所有图片
        new GetAllImagesTask().execute();

    }

    private void getAllImages() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                ContentResolver mContentResolver = getContentResolver();

                Cursor mCursor = mContentResolver.query(mImageUri, null, null,
                        null, null);

                if (mCursor == null) {
                    return;
                }

                int count = 0;

                while (mCursor.moveToNext()) {
                    // 获取图片的路径
                    String path = mCursor
                            .getString(mCursor
                                    .getColumnIndex(MediaStore.Images.Media.DATA));
                    count++;
                    // 过滤掉已在上传列表中的图片
                    boolean isRemoved = false;
                    if (!items.contains(path) && allImageList != null) {
                        for (String s : allImageList) {
                            if (s.contains(path)) {
                                isRemoved = true;
                                break;
                            }
                        }
                    }
                    if (!isRemoved)
                        items.add(path);
                }

                LogUtils.i(TAG, "---通知前一刻items是-->" + items.toString());
                handler.sendEmptyMessage(LOAD_IMAGES_DONE);
                mCursor.close();
            }
        }).start();

    }

    /**
     * Called on the main thread from onPostExecute. It reads the already uploaded images from the
     * database and closes it before building the adapter, which also receives the finish button
     * and the grid. A null items list, as after a query with no cursor, clears the grid's adapter
     * instead.
     */
    private void setupAdapter() {
        /* 从数据库取已上传的图片列表 */
        DBHelper dbHelper = DBHelper.getIntance(Activity_AllImages.this);
        dbHelper.useDB();
        List<Map<String, Object>> allUploadedUrl = dbHelper.getAllImagesList();
        dbHelper.close();
        if (gridView != null) {
            if (items != null) {
                LogUtils.i(TAG, "----->设置数据源适配器！" + items.toString());
                mAdapter = new AllImagesAdapter(this, items, allUploadedUrl,
                        finish, gridView);
                gridView.setAdapter(mAdapter);
            } else
                gridView.setAdapter(null);
        }

    }

    /*
     * 初始化选项菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.load_images, menu);
        return true;
    }

    /*
     * 选项菜单响应事件监听
     */
    @Override
    @SuppressLint("SimpleDateFormat")
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:// 后退按钮
                finish();
                break;
            case R.id.openCamera:
                // A device counts as having no camera only when all four tests hold: no back
                // camera feature, no front camera feature, API level 9 or later, and a camera
                // count of zero or less. Because && stops at the first false test,
                // Camera.getNumberOfCameras, added in API 9, is reached only on API 9 and later.
                boolean isHasCreame = true;
                PackageManager pm = getPackageManager();
                if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                        && !pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                        && Camera.getNumberOfCameras() <= 0) {// 没有相机
                    isHasCreame = false;
                }

                if (!isHasCreame) {
                    Toast.makeText(this, R.string.isNotHasCamera,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, Activity_camera.class);
                    // Request code Pub.TAKE_PHOTO must match the case in onActivityResult.
                    startActivityForResult(intent, Pub.TAKE_PHOTO);
                }
                break;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent resultData) {
        switch (requestCode) {
            case Pub.TAKE_PHOTO:
                // Cancelled camera results are ignored. The returned file names follow the same
                // route as the finish button, but they are passed as they are instead of being
                // picked from the grid.
                if (resultCode == RESULT_OK) {
                    ArrayList<String> strPhotos = resultData
                            .getStringArrayListExtra(Activity_camera.EXTRA_PHOTO_FILENAME);

                    if (bundle != null) {
                        if ("idupload".equals(date)) {
                            Activity_idupload.actionStart(Activity_AllImages.this,
                                    strPhotos, Intent.FLAG_ACTIVITY_CLEAR_TOP,
                                    Activity_AllImages.class.getName(), date,
                                    suggestion, imageMsgkeys);
                        } else {
                            Activity_info_process.actionStart(Activity_AllImages.this,
                                    strPhotos, Intent.FLAG_ACTIVITY_CLEAR_TOP,
                                    Activity_AllImages.class.getName(), date,
                                    suggestion, imageMsgkeys);
                        }

                    } else {
                        gotoUploadActivity(getAllImageList(strPhotos));
                    }
                }
                break;
        }

    }

    /**
     * Joins the given paths, with "#" after each, and appends them to the slot at atListPosition,
     * then returns the same list object. Example: slot "a.jpg#" and photos [b.jpg, c.jpg] give
     * "a.jpg#b.jpg#c.jpg#".
     */
    private List<String> getAllImageList(ArrayList<String> listPhotots) {
        StringBuffer checkedUrl = new StringBuffer();
        for (String s : listPhotots) {
            checkedUrl.append(s);
            checkedUrl.append("#");
        }
        String havedUrl = allImageList.get(atListPosition);
        allImageList.set(atListPosition, havedUrl + checkedUrl);
        return allImageList;
    }

    /**
     * Same join as the list overload, but it reads the adapter's selection map. Only entries set
     * to true count, and a TreeMap iterates keys in ascending order. Example: {0=true, 2=false,
     * 5=true} appends items[0]#items[5]#. With no slot list it changes nothing and returns null.
     */
    private List<String> getAllImageList(TreeMap<Integer, Boolean> mapSelected) {

        StringBuffer checkedUrl = new StringBuffer();

        Iterator<Map.Entry<Integer, Boolean>> iter = mapSelected.entrySet()
                .iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, Boolean> entry = iter.next();
            if (entry.getValue()) {

                checkedUrl.append(items.get(entry.getKey()));

                checkedUrl.append("#");
            }
        }
        if (allImageList != null) {
            String havedUrl = allImageList.get(atListPosition);
            allImageList.set(atListPosition, havedUrl + checkedUrl);
        }

        return allImageList;
    }

    /**
     * 跳转回上传界面
     * 
     * @param allImageList2
     */
    private void gotoUploadActivity(List<String> allImageList2) {
        // Starts the upload screen with the slot list, which must be an ArrayList or the cast
        // throws. A null list becomes a null extra, and Activity_upload turns that into a single
        // empty slot. CLEAR_TOP removes activities above an existing upload screen in the task,
        // and finish() closes this one too.
        Intent intent = new Intent(this, Activity_upload.class);
        intent.putStringArrayListExtra("allImageList",
                (ArrayList<String>) allImageList2);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        this.finish();
    }

    /**
     * Builds a new list of the ticked paths in ascending grid order and leaves allImageList
     * untouched; both bundle routes use it.
     */
    private List<String> getAllImagePaths(TreeMap<Integer, Boolean> mapSelected) {
        List<String> imagePaths = new ArrayList<String>();
        Iterator<Map.Entry<Integer, Boolean>> iter = mapSelected.entrySet()
                .iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, Boolean> entry = iter.next();
            if (entry.getValue()) {
                imagePaths.add(items.get(entry.getKey()));
            }
        }
        return imagePaths;
    }

    /**
     * Queries the external image store on a background thread and hands the list to onPostExecute,
     * which runs on the main thread.
     */
    private class GetAllImagesTask extends AsyncTask<Void, Void, ArrayList<String>> {

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            ArrayList<String> imagesList = new ArrayList<String>();
            Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver mContentResolver = getContentResolver();

            Cursor mCursor = mContentResolver.query(mImageUri, null, null,
                    null, MediaStore.Images.Media.DATE_MODIFIED + " desc");

            // No cursor gives a null result, so items becomes null and the grid is left without an
            // adapter.
            if (mCursor == null) {
                return null;
            }

            while (mCursor.moveToNext()) {
                // 获取图片的路径
                String path = mCursor
                        .getString(mCursor
                                .getColumnIndex(MediaStore.Images.Media.DATA));
                // 过滤掉已在上传列表中的图片
                boolean isRemoved = false;
                // A path not yet collected is dropped when it appears as a substring of any slot
                // string, so images already placed in a slot are not offered again.
                if (!imagesList.contains(path) && allImageList != null) {
                    for (String s : allImageList) {
                        if (s.contains(path)) {
                            isRemoved = true;
                            break;
                        }
                    }
                }
                if (!isRemoved)
                    imagesList.add(path);
            }
            mCursor.close();
            return imagesList;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            // Runs on the main thread, so replacing items and building the adapter happen on the
            // thread that owns the grid.
            items = result;
            setupAdapter();
        }

    }
}
