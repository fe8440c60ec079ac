/*
 * Runs 300 ms scale animations anchored at the view's centre, between full size and the stored
 * scale factor. Each animation gets a DisplayNextView listener built from the stored activity,
 * order and typeclass values.
 */
package com.oblania.activity.scaleAnimation;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class ScaleAnimationHelper {
	Activity activity;
	int order;// 当前View 的顺序
	float scale;
	int typeclass;

	public ScaleAnimationHelper(Activity activity, int order, float scale, int typeclass) {
		this.activity = activity;
		this.order = order;
		this.scale = scale;
		this.typeclass = typeclass;
	}

	// 放大显示
	public void ScaleOutAnimation(View view) {
		// Grows from the scale factor to full size. For example, 0.5 starts at half size.
		start(view, new ScaleAnimation(scale, 1.0f, scale, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
	}

	// 缩小消失
	public void ScaleInAnimation(View view) {
		start(view, new ScaleAnimation(1.0f, scale, 1.0f, scale,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
	}

	private void start(View view, ScaleAnimation animation) {
		animation.setDuration(300);
		// Keeps the end scale once the animation stops instead of snapping back to the original
		// size.
		animation.setFillAfter(true);
		animation.setAnimationListener(new DisplayNextView(activity, order, typeclass));
		view.startAnimation(animation);
	}
}
