/*
 * Displays the agreement layout and closes itself when the back image is tapped, returning to
 * whichever screen started it.
 */
package com.norsalio.activity;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

public class AgementAcitivity extends BaseActivity implements OnClickListener {

	private ImageButton back_img;
	
	@Override
	protected void initListener() {
		back_img.setOnClickListener(this);
	}

	@Override
	protected void initData() {

		
	}

	@Override
	protected void initVariable() {

	}

	@Override
	protected void initView() {
		back_img = (ImageButton) getView(R.id.back_img);
	}

	@Override
	protected void initActionBar() {

	}

	@Override
	protected int getContentView() {
		return R.layout.agreement;
	}

	
	public void onClick(View view) {
		finish();
	}
}
