/*
 * Shows the about-us screen and offers two links: the agreement text opens AgementAcitivity, and
 * the email link lets the user pick a mail app. initView binds the top bar and both links.
 * initListener uses agement_title, so initView must run before it. getContentView supplies the
 * layout.
 */
package com.norsalio.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.norsalio.view.TopBarView;

public class AboutUsActivity extends BaseActivity implements OnClickListener {

	TopBarView mTopBarView;
	private TextView agement_title;

	@Override
	protected void initListener() {
		agement_title.setOnClickListener(this);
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
		mTopBarView.setTitle("关于我们");
		mTopBarView.setActivity(this);
		mTopBarView.mTvRight.setVisibility(View.GONE);
		agement_title =(TextView) getView(R.id.product_treaty);

		TextView productEmail = (TextView) getView(R.id.product_email_link);
		final String email = getResources().getString(R.string.product_email);
		productEmail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// ACTION_SEND with EXTRA_EMAIL as a one-element array fills in the recipient, and
				// the text/plain type lets mail apps match the intent; any exception from starting
				// the chooser is ignored.
				Intent it = new Intent(Intent.ACTION_SEND);
				String[] receiver = new String[] { email };
				it.putExtra(Intent.EXTRA_EMAIL, receiver);
				it.setType("text/plain");
				try {
					startActivity(Intent.createChooser(it, "选择邮件客户端"));
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	protected void initActionBar() {

	}

	@Override
	protected int getContentView() {
		return R.layout.about_us_layout;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onClick(View view) {
		// Opens the agreement screen on top of this one, so its back button returns here.
		Intent intent = new Intent(mActivity, AgementAcitivity.class);
		startActivity(intent);
	}
}
