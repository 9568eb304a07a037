/*
 * Posts the move to ActivateActivity on the main-thread Handler once initData runs, and onDestroy
 * removes that pending post so a screen closed early never opens the next one.
 */
package com.norsalio.activity;

import android.content.Intent;
import android.os.Handler;

/**
 * Waiting screen shown after login, join or register; after DELAY ms it opens ActivateActivity
 * and closes.
 */
public class WaitingActivity extends BaseActivity {

	private static final int DELAY = 1500;
	private Handler handler = new Handler();
	/**
	 * Calling finish after startActivity takes this screen off the back stack, so Back from
	 * ActivateActivity does not return here.
	 */
	private Runnable next = new Runnable() {
		@Override
		public void run() {
			startActivity(new Intent(mActivity, ActivateActivity.class));
			finish();
		}
	};

	@Override
	protected int getContentView() {
		return R.layout.waiting;
	}

	@Override
	protected void initVariable() {
	}

	@Override
	protected void initActionBar() {
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
		handler.postDelayed(next, DELAY);
	}

	@Override
	protected void initListener() {
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(next);
		super.onDestroy();
	}
}
