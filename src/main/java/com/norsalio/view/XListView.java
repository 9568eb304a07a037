package com.norsalio.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with one header row (so adapter index = position - 1) and a "查看更多" footer. A pull
 * down at the top calls onRefresh; a pull up at the end, or a tap on the footer, calls onLoadMore
 * and shows "正在加载..." until stopLoadMore. The header shows the time given to setRefreshTime.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private TextView mHeaderTime;
	private TextView mFooterText;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private float mDownY;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER);
		mHeaderTime = text(context);
		mHeaderTime.setVisibility(View.GONE);
		header.addView(mHeaderTime);
		addHeaderView(header, null, false);
		LinearLayout footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER);
		mFooterText = text(context);
		mFooterText.setText("查看更多");
		mFooterText.setVisibility(View.GONE);
		mFooterText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(mFooterText);
		addFooterView(footer, null, false);
	}

	private TextView text(Context context) {
		TextView tv = new TextView(context);
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		tv.setPadding(pad, pad, pad, pad);
		tv.setTextColor(Color.DKGRAY);
		return tv;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dy = ev.getY() - mDownY;
			float min = 60 * getResources().getDisplayMetrics().density;
			if (dy > min && getFirstVisiblePosition() == 0) {
				if (mEnablePullRefresh && mListener != null) {
					mListener.onRefresh();
				}
			} else if (-dy > min && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mPullLoading && mListener != null) {
			mPullLoading = true;
			mFooterText.setText("正在加载...");
			mListener.onLoadMore();
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * A refresh shows no state of its own, so there is nothing to stop.
	 */
	public void stopRefresh() {
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterText.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("最后更新: " + time);
		mHeaderTime.setVisibility(View.VISIBLE);
	}
}
