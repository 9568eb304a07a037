/*
 * Builds its row in code, in this order: back text, title, two right images, right text. The title
 * takes all leftover width through weight 1, pushing the right views to the end. Each child gets a
 * fixed id, and the public fields let screens change the children directly.
 */
package com.norsalio.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsalio.activity.R;

/**
 * Title bar: a back button that closes the activity given to setActivity, the title, two right
 * images and a right text. Screens show, hide or label the right views themselves.
 */
public class TopBarView extends LinearLayout {

	public TextView mTvBack;
	public TextView mTvTitle;
	public ImageView mIvRight;
	public ImageView mIvRightTwo;
	public TextView mTvRight;
	private Activity mActivity;

	public TopBarView(Context context) {
		this(context, null);
	}

	public TopBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// Keeps a background set in XML and falls back to blue only when there is none.
		if (getBackground() == null) {
			setBackgroundColor(Color.rgb(64, 160, 220));
		}
		int pad = dp(8);
		setPadding(pad, pad, pad, pad);
		mTvBack = text(R.id.top_back_btn, "返回");
		mTvBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button does nothing until setActivity is called.
				if (mActivity != null) {
					mActivity.finish();
				}
			}
		});
		addView(mTvBack);
		mTvTitle = text(R.id.top_title, "");
		mTvTitle.setGravity(Gravity.CENTER);
		mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		addView(mTvTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mIvRight = new ImageView(context);
		mIvRight.setId(R.id.top_right_btn);
		// The right images are 32 dp squares with no picture until a screen sets one.
		addView(mIvRight, new LayoutParams(dp(32), dp(32)));
		mIvRightTwo = new ImageView(context);
		mIvRightTwo.setId(R.id.top_right_two_btn);
		addView(mIvRightTwo, new LayoutParams(dp(32), dp(32)));
		mTvRight = text(R.id.top_right_tv, "");
		addView(mTvRight);
	}

	private TextView text(int id, String s) {
		TextView tv = new TextView(getContext());
		tv.setId(id);
		tv.setText(s);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		return tv;
	}

	/**
	 * Converts dp to whole pixels, truncating: dp(8) at density 2.75 is 22.
	 */
	private int dp(int v) {
		return (int) (v * getResources().getDisplayMetrics().density);
	}

	public void setTitle(String title) {
		mTvTitle.setText(title);
	}

	/**
	 * The back button finishes this activity.
	 */
	public void setActivity(Activity activity) {
		mActivity = activity;
	}
}
