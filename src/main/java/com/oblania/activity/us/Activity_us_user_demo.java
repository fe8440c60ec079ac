/*
 * Shows the same list screen for staff of an unsigned company, cut to three rows. The constructor
 * replaces the parent's layout and arrays before onCreate reads them.
 */
package com.oblania.activity.us;

import android.widget.Toast;

import com.oblania.activity.R;
import com.oblania.activity.manager.Activity_changerpassword;
import com.oblania.utils.getSharedPreferencesUtils;

/**
 * 关于我们（未签约公司的普通员工）：与Activity_us_demo相同，但没有服务机构的设置与签约
 */
public class Activity_us_user_demo extends Activity_us_user {

	public Activity_us_user_demo() {
		layout = R.layout.activity_us_user_demo;
		icons = new int[]{
				R.drawable.introduce,
				R.drawable.us_ywhz,
				R.drawable.us_wypj
		};
		lefts = new int[]{
				R.string.us_left_cp,
				R.string.us_left_ywhz,
				R.string.us_left_wypj
		};
		nodes = new Class<?>[]{
				Activity_changerpassword.class,
				Activity_Businesscooperation.class,
				Activity_comment.class
		};
	}

	@Override
	public void nextNode(Class claz) {
		// Password change always opens; any other row shows a toast instead when the stored isdemo
		// preference is exactly "1".
		if (claz != Activity_changerpassword.class
				&& "1".equals(getSharedPreferencesUtils.getInstance(this).getString("isdemo", ""))) {
			Toast.makeText(this, "您还未签约", Toast.LENGTH_SHORT).show();
		} else {
			super.nextNode(claz);
		}
	}
}
