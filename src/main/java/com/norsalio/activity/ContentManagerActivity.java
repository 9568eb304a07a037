/*
 * Two-page screen that keeps a ViewPager and a RadioGroup in step. Page 0 is DownLoadFragment and
 * page 1 is ContentlistFragment, with tab titles taken from a string-array resource. Swiping
 * checks the matching radio button, and checking a button moves the pager. The cycle stops after
 * one round, because re-checking the checked button or selecting the current page fires no further
 * event.
 */
package com.norsalio.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.norsalio.adapter.TabsPagerAdapter;
import com.norsalio.frament.BaseFragment;
import com.norsalio.frament.ContentlistFragment;
import com.norsalio.frament.DownLoadFragment;

import java.util.ArrayList;
import java.util.List;

public class ContentManagerActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager mViewPager;
	private RadioGroup mRadioGroup;
	private TabsPagerAdapter mAdapter;
	private List<BaseFragment> mFragments = new ArrayList<BaseFragment>();
	private CharSequence[] mTabsTitle;
	private ImageView topCloseImageView;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The close image is the only view registered with this handler, so no other ids are
		// handled.
		case R.id.top_close_View:
			finish();
			break;


		}
	}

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
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mRadioGroup = (RadioGroup) findViewById(R.id.topic_radioGroup);
		topCloseImageView = (ImageView) findViewById(R.id.top_close_View);
		topCloseImageView.setOnClickListener(this);

		// The order of these additions fixes the index mapping used by both listeners: 0 is
		// downloads, 1 is the content list. A new page needs matching cases in each listener.
		mFragments.add(new DownLoadFragment());
		mFragments.add(new ContentlistFragment());

		mTabsTitle = this.getResources().getStringArray(R.array.topic_answer_tab_title);

		mAdapter = new TabsPagerAdapter(getSupportFragmentManager(), mFragments, mTabsTitle);

		mViewPager.setAdapter(mAdapter);

		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Positions other than 0 and 1 leave the radio selection unchanged.
				switch (position) {
				case 0:
					mRadioGroup.check(R.id.btn_answer_tag);
					break;
				case 1:
					mRadioGroup.check(R.id.btn_topic_tag);
					break;

				default:
					break;
				}
			}
		});

		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other checked id, such as -1 after the selection is cleared, leaves the
				// pager where it is.
				if (checkedId == R.id.btn_answer_tag) {
					mViewPager.setCurrentItem(0);
				} else if (checkedId == R.id.btn_topic_tag) {
					mViewPager.setCurrentItem(1);
				}

			}
		});
	}

	@Override
	protected void initActionBar() {

	}

	@Override
	protected int getContentView() {
		return R.layout.content_download_manager_layout;

	}

}
