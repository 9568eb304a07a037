package com.norsalio.frament;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Template for the tab fragments (support library). onCreateView inflates getContentView() and
 * then calls the hooks in BaseActivity's order: variables, views, data, listeners. getView(id)
 * looks ids up in that content view, so it already works inside the hooks.
 */
public abstract class BaseFragment extends Fragment {

	protected Activity mActivity;
	private View mRootView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(getContentView(), container, false);
		initVariable();
		initView();
		initData();
		initListener();
		return mRootView;
	}

	protected <T> T getView(int id) {
		return (T) mRootView.findViewById(id);
	}

	public abstract String getFragmentName();

	protected abstract int getContentView();

	protected abstract void initVariable();

	protected abstract void initView();

	protected abstract void initData();

	protected abstract void initListener();
}
