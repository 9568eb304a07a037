/*
 * Shows the R.layout.good screen and nothing more: every init hook is empty except initView, which
 * sets mActivity, and onClick handles no view ids.
 */
package com.norsalio.activity;

import android.view.View;
import android.widget.TextView;

public class PromptActivity extends BaseActivity implements View.OnClickListener {
	private TextView subit, cancle;

	@Override
	protected void initListener() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initVariable() {

	}

	@Override
	protected void initView() {
		mActivity = PromptActivity.this;
	}

	@Override
	protected void initActionBar() {

	}

	@Override
	protected int getContentView() {
		return R.layout.good;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}

	}

}
