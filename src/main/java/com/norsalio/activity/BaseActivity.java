/*
 * Base for the app's screens: onCreate removes the title bar, sets the layout from
 * getContentView(), then calls the subclass hooks in a fixed order, so views exist before data
 * loads and listeners attach last.
 */
package com.norsalio.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.umeng.message.PushAgent;

@SuppressLint("NewApi")
public abstract class BaseActivity extends FragmentActivity {

	protected ActionBar mActionBar;
	protected Activity mActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getContentView());
		mActionBar = getActionBar();
		mActivity = this;
		initVariable();
		initActionBar();
		initView();
		initData();
		initListener();

		PushAgent.getInstance(this.getBaseContext()).onAppStart();
	}

	protected abstract int getContentView();

	protected abstract void initVariable();

	protected abstract void initActionBar();

	protected abstract void initView();

	protected abstract void initData();

	protected abstract void initListener();

	/**
	 * The cast is unchecked; a view of the wrong type fails with ClassCastException where the
	 * caller uses it.
	 */
	protected <T> T getView(int id) {
		return (T) findViewById(id);
	}
}
