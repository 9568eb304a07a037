/*
 * Both touch hooks return false while isCanScroll is false. The public field is read on each
 * event, so it can change at any time.
 */
package com.norsalio.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that ignores swipes while isCanScroll is false.
 */
public class MyViewpager extends ViewPager {

	public boolean isCanScroll = true;

	public MyViewpager(Context context) {
		super(context);
	}

	public MyViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With interception off, touches still reach the pages' own views.
		return isCanScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isCanScroll && super.onTouchEvent(ev);
	}
}
