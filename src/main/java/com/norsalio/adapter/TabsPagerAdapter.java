/*
 * Serves the caller's fragment list and title array to a ViewPager by position.
 * FragmentPagerAdapter asks getItem only when a page's fragment is not yet in the manager.
 */
package com.norsalio.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norsalio.frament.BaseFragment;

import java.util.List;

/**
 * Pager over the given fragments; page i is titled titles[i].
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

	private List<BaseFragment> mFragments;
	private CharSequence[] mTitles;

	public TabsPagerAdapter(FragmentManager fm, List<BaseFragment> fragments, CharSequence[] titles) {
		super(fm);
		mFragments = fragments;
		mTitles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The titles array must be at least as long as the fragment list, or this lookup throws.
		return mTitles[position];
	}
}
