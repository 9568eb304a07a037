/*
 * Builds two equal-width tabs from LABELS, and tab i reports index i. The constructor marks tab 0
 * before any listener can be set, so no callback fires then.
 */
package com.norsalio.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Two tabs over CategoryFragment's pager: 0 "分类" (category grid), 1 "活动" (events). A tap marks
 * the tab and calls onIndicatorSelected; setTabsDisplay marks a tab without calling back.
 */
public class TopIndicator extends LinearLayout {

	public interface OnTopIndicatorListener {
		void onIndicatorSelected(int index);
	}

	private static final String[] LABELS = {"分类", "活动"};
	private TextView[] tabs = new TextView[LABELS.length];
	private OnTopIndicatorListener mListener;

	public TopIndicator(Context context) {
		this(context, null);
	}

	public TopIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < LABELS.length; i++) {
			// The click listener captures a final copy of i.
			final int index = i;
			tabs[i] = new TextView(context);
			tabs[i].setText(LABELS[i]);
			tabs[i].setTextSize(16);
			tabs[i].setGravity(Gravity.CENTER);
			tabs[i].setPadding(0, pad, 0, pad);
			tabs[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marks the tab before calling the listener, so the highlight is already
					// correct when the listener runs.
					setTabsDisplay(getContext(), index);
					if (mListener != null) {
						mListener.onIndicatorSelected(index);
					}
				}
			});
			addView(tabs[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		setTabsDisplay(context, 0);
	}

	public void setOnTopIndicatorListener(OnTopIndicatorListener listener) {
		// With a null listener, taps only change the highlight.
		mListener = listener;
	}

	public void setTabsDisplay(Context context, int index) {
		// Exactly one tab gets white text on blue; an index outside 0 to 1 leaves both tabs grey.
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(i == index ? Color.WHITE : Color.DKGRAY);
			tabs[i].setBackgroundColor(i == index ? Color.rgb(64, 160, 220) : Color.rgb(235, 235, 235));
		}
	}
}
