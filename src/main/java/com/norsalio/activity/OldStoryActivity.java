/*
 * Shows the stories saved in the local old-story table as a grid, backed by StoryAdapter over
 * contentList. initData chooses which rows to read: when ResourceDataUitl.phonestate is set it
 * queries once for each id in ResourceDataUitl.resourcelist5 and appends the results in that
 * order, otherwise it runs a single query with id 0. The empty-state view is hidden only when at
 * least one row was loaded, and the download button opens ContentManageTwoActivity. On destroy the
 * adapter's player is stopped and, if a peer id is stored, a "stopPlay" message is sent to it.
 */
package com.norsalio.activity;

import android.content.Intent;
import android.database.Cursor;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.norsalio.adapter.StoryAdapter;
import com.norsalio.db.OldStoryTable;
import com.norsalio.util.DBManager;
import com.norsalio.util.HuanxinUitls;
import com.norsalio.util.ResourceDataUitl;
import com.norsalio.view.TopBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地数据库中的老故事列表
 *
 */
public class OldStoryActivity extends BaseActivity implements View.OnClickListener {
	private TopBarView mTopBar;
	private GridView mGridView;
	private StoryAdapter mAdapter;
	/**
	 * Rows shown in the grid, each map holding name, image, sound, pid and totle_time; here image
	 * and sound keep their full stored values rather than only file names.
	 */
	private List<Map<String, Object>> contentList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	private LinearLayout no_content;
	private Button down_but;
	private int page = 1;
	private int count;

	@Override
	protected void initActionBar() {

	}

	@Override
	protected void initListener() {
		down_but.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		if (ResourceDataUitl.phonestate){
			List<Integer> list =ResourceDataUitl.resourcelist5;
			if (list.size()>0){
				for (int i=0;i<list.size();i++){
					// Each id goes through toString and parseInt back to an int; an empty list
					// loads nothing and leaves the empty-state view showing.
					selectdb( Integer.parseInt(list.get(i).toString()));
				}
			}

		}else {
			selectdb(0);
		}

		if (contentList.size() > 0) {

			no_content.setVisibility(View.GONE);
		}
		initGridView();

	}

	@Override
	protected void initVariable() {

	}

	@Override
	protected void initView() {

		mTopBar = getView(R.id.topbar);
		// The right-hand text is given a label but kept hidden.
		mTopBar.mTvRight.setVisibility(View.GONE);
		mTopBar.mTvRight.setText(getString(R.string.finish));
		mTopBar.setActivity(this);
		mTopBar.setTitle("听听老故事");
		mGridView = getView(R.id.storyGridView);

		no_content = getView(R.id.no_content);
		down_but = getView(R.id.down_but);

	}

	@Override
	protected int getContentView() {
		return R.layout.old_story_layout;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: {
			this.finish();
			this.overridePendingTransition(R.anim.scale_in,
					R.anim.translate_to_right_out);
			break;
		}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
		// The transition override after finishing swaps in the scale-in and slide-right animation
		// for closing this screen.
		this.overridePendingTransition(R.anim.scale_in,
				R.anim.translate_to_right_out);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.down_but:
			startActivity(new Intent(mActivity, ContentManageTwoActivity.class));
			break;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mAdapter != null) {
			mAdapter.stopPlayer();
		}

		String oppuid=ResourceDataUitl.oppgotyeid;
		// The stop message goes out only when a peer id is stored and is not empty.
		if(oppuid!=null && !oppuid.equals("")){
			HuanxinUitls.getInstance().sendanimer("stopPlay",oppuid);
			}

		listData=null;
		contentList=null;

	}

	/**
	 * Appends to contentList rather than replacing it, so repeated calls with several ids build up
	 * one combined list; the cursor is closed in finally even if a column read throws.
	 */
	public void selectdb(int id) {
		OldStoryTable oldTable = new OldStoryTable(mActivity);
		DBManager.getInstance();
		Cursor cursor = oldTable.select(id);
		try {
			while (cursor.moveToNext()) {
				int pid = cursor.getInt(cursor.getColumnIndex("_id"));
				String name = cursor.getString(cursor.getColumnIndex("title"));
				String image = cursor.getString(cursor.getColumnIndex("image"));
				String sound = cursor.getString(cursor.getColumnIndex("sound"));
				int totletime = cursor.getInt(cursor
						.getColumnIndex("totaltime"));
				Map<String, Object> map = new HashMap<String, Object>();

				map.put("name", name);
				map.put("image", image);
				map.put("sound", sound);
				map.put("pid", pid);
				map.put("totle_time", totletime);
				contentList.add(map);

			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	private void initGridView() {
		mAdapter = new StoryAdapter(mActivity, contentList);
		mGridView.setAdapter(mAdapter);
	}



}
