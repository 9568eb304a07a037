/*
 * Shows a two-page swipeable screen whose dot indicators follow the selected page, plus a button
 * that toggles between two marked states. initView builds the top bar, inflates two page layouts,
 * passes them to MyViewPagerAdapter and keeps the dots in step through oldPosition. It also reads
 * the "pid" extra from the launching intent. initData only checks connectivity. Both back and the
 * home arrow close the screen with the same scale and slide transition.
 */
package com.norsalio.activity;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalio.adapter.MyViewPagerAdapter;
import com.norsalio.util.NetworkUtils;
import com.norsalio.util.ToastUtil;
import com.norsalio.view.TopBarView;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SingSongPlayActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Static reference set to the current instance in initView, so a newer instance replaces an
	 * older one.
	 */
	public static Activity mActivity;
	private TopBarView mTopBar;
	private ImageView vocal_sing_img, show_img;
	private ViewPager viewpage;
	/**
	 * list holds the pages in adapter order, and dots holds the indicator at the same index, so
	 * one position from onPageSelected addresses both.
	 */
	private List<View> list, dots;
	private List<Map<String, Object>> contentList = new ArrayList<Map<String, Object>>();
	/**
	 * Index of the highlighted dot; it starts at 0 to match setCurrentItem(0).
	 */
	private int oldPosition = 0;
	/**
	 * True while show_img shows its unmarked drawable; each click flips it.
	 */
	private boolean state = true;
	ImageView imageview1, imageview2;
	private MyViewPagerAdapter adapter;
	private String yuanchang, banchang;
	private TextView sing_name;
	ImageView sing_image;
	private BitmapUtils bitmapUtils;
	String pid;

	@Override
	protected void initListener() {
		// onClick handles only show_img, so clicks on the other two views fall to its default
		// branch.
		mTopBar.mIvRight.setOnClickListener(this);
		show_img.setOnClickListener(this);
		vocal_sing_img.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Without a network the method shows the error toast and returns.
		if (!NetworkUtils.isNetworkConnected(SingSongPlayActivity.this)) {
			Toast.makeText(SingSongPlayActivity.this, R.string.error_network,
					Toast.LENGTH_SHORT).show();
			return;
		}

	}

	@Override
	protected void initVariable() {

	}

	@Override
	protected void initView() {
		// Assigned first because BitmapUtils and both inflaters below take it as their context.
		mActivity = this;
		bitmapUtils = new BitmapUtils(mActivity);
		mTopBar = (TopBarView) getView(R.id.topbar);
		mTopBar.setActivity(SingSongPlayActivity.this);
		mTopBar.setTitle("出塞");
		// Of the top bar's right-side controls, both icons are hidden and only the text label is
		// shown.
		mTopBar.mIvRight.setVisibility(View.GONE);
		mTopBar.mIvRightTwo.setVisibility(View.GONE);
		mTopBar.mTvRight.setVisibility(View.VISIBLE);
		mTopBar.mTvRight.setText(getString(R.string.began_to_interact));
		vocal_sing_img = (ImageView) getView(R.id.vocal_sing_img);

		viewpage = (ViewPager) findViewById(R.id.contentviewpage);
		imageview1 = (ImageView) findViewById(R.id.postioncirclea);
		imageview2 = (ImageView) findViewById(R.id.postionclirle);

		View content_viewpage3 = LayoutInflater.from(mActivity).inflate(
				R.layout.content_viewpage3, null);
		View content_viewpage4 = LayoutInflater.from(mActivity).inflate(
				R.layout.content_viewpage4, null);
		// show_img comes from the activity layout, while sing_image and sing_name live in the
		// inflated pages and must be found through those page views.
		show_img = (ImageView) getView(R.id.show_img);
		sing_image = (ImageView) content_viewpage3
				.findViewById(R.id.sing_image);
		sing_name = (TextView) content_viewpage4.findViewById(R.id.sing_name);
		list = new ArrayList<View>();

		list.add(content_viewpage3);
		list.add(content_viewpage4);

		dots = new ArrayList<View>();
		dots.add(imageview1);
		dots.add(imageview2);

		adapter = new MyViewPagerAdapter(list);
		viewpage.setAdapter(adapter);

		// On each page change the previous dot gets circle and the new one circlea. For example,
		// swiping from 0 to 1 resets dot 0, highlights dot 1 and stores oldPosition = 1. Each page
		// index needs a matching dot.
		viewpage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int postion) {
				dots.get(oldPosition).setBackgroundResource(
						R.drawable.circle);
				dots.get(postion).setBackgroundResource(
						R.drawable.circlea);

				oldPosition = postion;

			}
		});
		viewpage.setCurrentItem(0);
		// Null if the launching intent carries no "pid" extra.
		pid = getIntent().getStringExtra("pid");
	}

	@Override
	protected void initActionBar() {

	}

	@Override
	protected int getContentView() {
		return R.layout.sing_song_play_layout;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The home arrow closes the screen with the same transition as back, then still passes the
		// item to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.scale_in,
					R.anim.translate_to_right_out);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.scale_in,
				R.anim.translate_to_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_img:
			// Example: the first click shows the first toast, sets pic_btn_praisea and makes state
			// false. The next click restores pic_btn_praise and makes it true.
			if (state) {
				ToastUtil.show(mActivity, "已收藏");
				show_img.setImageResource(R.drawable.pic_btn_praisea);
				state = false;

			} else {
				ToastUtil.show(mActivity, "取消收藏");
				show_img.setImageResource(R.drawable.pic_btn_praise);
				state = true;
			}

			break;
		default:
			break;
		}

	}

}
