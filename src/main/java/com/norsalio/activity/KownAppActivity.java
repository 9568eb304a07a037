/*
 * Static information screen: it inflates its layout and sets up a titled top bar bound to this
 * activity with the right text hidden; it registers no listeners and loads no data.
 */
package com.norsalio.activity;

import android.view.View;

import com.norsalio.view.TopBarView;

public class KownAppActivity extends BaseActivity {
	
	TopBarView mTopBarView;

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
		mTopBarView = (TopBarView) getView(R.id.topbar);
		mTopBarView.setTitle("了解亲陪");
		mTopBarView.setActivity(this);
		mTopBarView.mTvRight.setVisibility(View.GONE);
	}

	@Override
	protected void initActionBar() {

	}

	@Override
	protected int getContentView() {
		return R.layout.kown_app_layout;
	}

	   @Override
	    protected void onDestroy() {
	        super.onDestroy();
	    }
}
