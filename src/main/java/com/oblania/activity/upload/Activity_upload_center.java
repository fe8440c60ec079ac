/*
 * Upload center with two swipeable pages, one for uploads in progress and one for finished ones.
 * Two tab labels and a sliding underline image switch between them. actionStart passes a zip path,
 * the image list and an ID-upload flag as extras. onCreate reuses fragments the manager restored
 * after recreation, otherwise builds new ones, and gives this activity to the loading fragment as
 * its callback. The page change listener, created after initImage sizes the underline, moves it
 * and updates tab selection for both swipes and tab taps.
 */
package com.oblania.activity.upload;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblania.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: Activity_upload_center
 * @Description: 上传中心
 * 
 */
public class Activity_upload_center extends FragmentActivity implements
        UploadLoadingFragmentCallBack {

    private ViewPager myViewPager;

    private List<Fragment> list;

    private List<String> listTitles;

    private TextView tab1, tab2;

    /**
     * Left margin of the underline inside its half of the screen. initImage sets it, and because
     * the underline fills that half, it comes out as 0.
     */
    private int offset = 0;// 动画图片偏移量

    private int currIndex = 0;// 当前页卡编号

    private int bmpW;// 动画图片宽度

    private ImageView imageView;

    // 2个Fragment
    public UploadLoadingFragment fragment01;

    public UploadedFragment fragment02;

    private MyAdapter adapter;

    /**
     * The list must be an ArrayList or the cast throws.
     */
    public static void actionStart(Context context, String zipFileString, List<String> allImagesList,
            Boolean isIDUpload) {
        Intent intent = new Intent(context, Activity_upload_center.class);
        intent.putExtra("zipString", zipFileString);
        intent.putStringArrayListExtra("allImagesList", (ArrayList<String>) allImagesList);
        intent.putExtra("isIDUpload", isIDUpload);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restored after a turn: the loading fragment took the zip before and attaches again now.
            getIntent().removeExtra("zipString");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_center);
        initView();
        list = new ArrayList<Fragment>();
        // List order fixes page indexes: 0 is uploading and 1 is finished. The titles and the tab
        // switch below assume the same order. This activity is passed in as the loading fragment's
        // callback. After a turn the manager has restored both pages, and the pager shows those.
        fragment01 = (UploadLoadingFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.myViewPager + ":0");
        fragment02 = (UploadedFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.myViewPager + ":1");
        if (fragment01 == null) {
            fragment01 = new UploadLoadingFragment(this);
        }
        if (fragment02 == null) {
            fragment02 = new UploadedFragment();
        }
        list.add(fragment01);
        list.add(fragment02);
        // 给ViewPager添加数据-end
        listTitles = new ArrayList<String>();
        listTitles.add("正在上传");
        listTitles.add("已完成");
        // 设置适配器-start
        adapter = new MyAdapter(getSupportFragmentManager(), list);
        myViewPager.setAdapter(adapter);
        // This runs before the change listener is attached, so no slide runs at start; initView
        // already marks tab1 as selected.
        myViewPager.setCurrentItem(0);// 默认选中第一个
        // 设置适配器-end

        initImage();
        // The listener's step, one = offset * 2 + bmpW, is fixed when the listener is created, so
        // initImage must run first; otherwise both values are 0 and the underline never moves. On
        // a 1080-pixel screen, bmpW is 540 and offset is 0, so one is 540.
        myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // 移动的偏移量
            int one = offset * 2 + bmpW;

            @Override
            public void onPageSelected(int position) {
                // Slides from the old page's spot to the new one, e.g. from 0 to 540 going from
                // page 0 to 1 on that screen; fill-after keeps the underline there.
                Animation animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);
                // 当前页卡编号赋值给currIndex（必须要赋值，否则下次切换就有bug）
                currIndex = position;
                animation.setFillAfter(true);
                animation.setDuration(200);
                imageView.startAnimation(animation);
                switch (position) {
                    case 0:
                        tab1.setSelected(true);
                        tab2.setSelected(false);
                        break;

                    case 1:
                        tab1.setSelected(false);
                        tab2.setSelected(true);
                        break;

                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        initListener();

    }

    /**
     * 初始化所有监听器
     */
    private void initListener() {
        // Taps only change the page; the page change listener then does the slide and the tab
        // selection.
        tab1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myViewPager.setCurrentItem(0);
            }
        });
        tab2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myViewPager.setCurrentItem(1);
            }
        });
    }

    /**
     * 动画图片
     */
    private void initImage() {
        // Each tab gets half the width: with 1080 pixels, para.width and bmpW are 540 and offset
        // is (540 - 540) / 2 = 0, so the matrix shift keeps the underline at the left edge.
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screeW = dm.widthPixels;// 获取分辨率宽度
        imageView = (ImageView) findViewById(R.id.iv);
        ViewGroup.LayoutParams para = imageView.getLayoutParams();
        para.width = (screeW) / 2; // 设置

        bmpW = (screeW) / 2;
        offset = ((screeW / 2) - bmpW) / 2;
        // imgageView设置平移,使下划线平移到初始位置（平移一个offset）
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        imageView.setImageMatrix(matrix);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        /* 图标初始化 */
        myViewPager = (ViewPager) findViewById(R.id.myViewPager);
        // 标签页
        tab1 = (TextView) findViewById(R.id.tab1);
        tab1.setSelected(true);
        tab2 = (TextView) findViewById(R.id.tab2);
        tab2.setSelected(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 操作ACTONBAR
        ActionBar actionBar = getActionBar();
        // The up arrow arrives as android.R.id.home, which closes the screen.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
    }

    /*
     * 初始化选项菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated, so the menu stays empty.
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
            default:
                break;
        }
        return true;
    }

    /**
     * 为ViewPager适配数据
     * */
    private class MyAdapter extends FragmentPagerAdapter {
        List<Fragment> listFragments;

        public MyAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            listFragments = list;
        }

        /**
         * Hands out the prebuilt fragments by position. FragmentPagerAdapter asks for them only
         * when no fragment exists under that page's tag, so restored pages are kept.
         */
        @Override
        public Fragment getItem(int position) {
            return listFragments.get(position);
        }

        @Override
        public int getCount() {
            return listFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the outer listTitles, in the same order as the fragments.
            return listTitles.get(position);
        }
    }

    @Override
    public Activity_upload_center getActivity() {
        return this;
    }
}
