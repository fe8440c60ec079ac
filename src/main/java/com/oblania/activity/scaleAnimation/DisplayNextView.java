/*
 * Animation listener that acts when an animation ends on the second page: it posts a runnable to
 * the owning activity's layout_parent, and that runnable calls the activity's removeLayout.
 * typeclass decides which activity type ac is cast to, 0 for Activity_us_serveraddr and 1 for
 * Activity_serveraddr; other values and the first page do nothing.
 */
package com.oblania.activity.scaleAnimation;

import android.app.Activity;
import android.view.animation.Animation;

import com.oblania.activity.loginreg.Activity_serveraddr;
import com.oblania.activity.loginreg.Activity_us_serveraddr;

public class DisplayNextView implements Animation.AnimationListener {

	int order;// 当前View 的顺序
	Activity ac;
	int typeclass ;
	Object obj;
	
	public DisplayNextView(Activity activity ,int currentOrder,int type) {
		this.ac = activity;
		this.order = currentOrder;
		this.typeclass = type;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {

		doSomethingOnEnd(this.order);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

		
	}

	public void doSomethingOnEnd(int order){
		
		switch (order) {
		
		case Constant.KEY_FIRSTPAGE:
			break;
			
		case Constant.KEY_SECONDPAGE:
			if(typeclass == 0){
				((Activity_us_serveraddr)ac).layout_parent.post(new SwapViews() );
			}else if (typeclass == 1) {
				((Activity_serveraddr)ac).layout_parent.post(new SwapViews() );
			}
			break;
		}	
		
	}
	
	/**
	 * Runs from layout_parent's message queue after the animation callback returns, and checks
	 * order and typeclass again; both are fixed at construction.
	 */
	private final class SwapViews implements Runnable {
		@Override
		public void run() {
			switch (order) {
			
			case Constant.KEY_FIRSTPAGE:
				break;
				
			case Constant.KEY_SECONDPAGE:
				if(typeclass == 0){
					((Activity_us_serveraddr)ac).removeLayout();
				}else if (typeclass == 1) {
					((Activity_serveraddr)ac).removeLayout();
				}
				break;
			
			}

		}
	}
}
