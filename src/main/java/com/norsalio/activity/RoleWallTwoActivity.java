/*
 * Shows a list of role-play entries read from the local cosplay table and opens a detail screen
 * when one is tapped. initData queries the table once for each id in
 * ResourceDataUitl.resourcelist1, or once with id 0 when that list is empty, and collects every
 * row into dataList, which backs the adapter. listData and count track a paged prefix of dataList,
 * nine rows at a time, and the scroll callbacks and handler extend that prefix. A one-time guide
 * overlay is hidden once the user has dismissed it, with the dismissal stored through
 * MyPreferences.
 */
package com.norsalio.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsalio.adapter.RoleWallAdapter;
import com.norsalio.db.CosplayTable;
import com.norsalio.util.MyPreferences;
import com.norsalio.util.ResourceDataUitl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class RoleWallTwoActivity extends BaseActivity implements
		AbsListView.OnScrollListener,RoleWallAdapter.OnItemClickListener,View.OnClickListener {

	private static final String TAG = "StaggeredGridActivity";
	public static final String SAVED_DATA_KEY = "SAVED_DATA";
	private RoleWallAdapter mAdapter;
	private ListView mGridView;
	private ArrayList<String> mData;
	private boolean mHasRequestedMore;
	int lastX;
	int lastY;
	int screenWidth;
	int screenHeight;
	private int lastItem;
	private ImageView back_img;
	private TextView title;
	private TextView right_title;
	private View topview;
	/**
	 * Every row from selectdb, in query order; the adapter is built over this list, and click
	 * positions index into it.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes mData into the bundle under SAVED_DATA_KEY.
		outState.putStringArrayList(SAVED_DATA_KEY, mData);
	}

	@Override
	public void onItemClick(View view, int position, Map<String, Object> data) {
		Intent intent = new Intent(mActivity, RoledestityActivity.class);
		// The position is used to index dataList, so it must match the adapter's order over that
		// same list; the "" + prefix turns the Integer pid into a String extra.
		intent.putExtra("pid", "" + dataList.get(position).get("pid"));
		intent.putExtra("name", "" + dataList.get(position).get("name"));
        intent.putExtra("environment", "1");
		startActivity(intent);
	}

	@Override
	protected void initListener() {
		// Needs mGridView from initView and mAdapter from initData to be set already.
		mGridView.setAdapter(mAdapter);
		mAdapter.setOnItemClickListener(this);
		back_img.setOnClickListener(this);
	}

	@Override
	protected void initData() {
	   if (ResourceDataUitl.resourcelist1.size()>0) {
		   for (int i = 0; i < ResourceDataUitl.resourcelist1.size(); i++) {
					// Each id is read back from its string form; a non-numeric entry throws
					// NumberFormatException. Repeated ids append their rows more than once.
					selectdb(Integer.parseInt(ResourceDataUitl.resourcelist1.get(i)+""));
		   }
        }else {
			  selectdb(0);
		}
		// Must run after all the selectdb calls, since it copies the first PAGESIZE rows of
		// dataList.
		prepareData();
		// count becomes the number of rows in the first page, for example 5 when the table gave
		// only 5 rows.
		count = listData.size();
		mAdapter = new RoleWallAdapter(mActivity, dataList);
		mGridView.setAdapter(mAdapter);
		
	}

	@Override
	protected void initVariable() {
	}

	View loadview;
	@Override
	protected void initView() {
		mActivity=this;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Loading footer, shown while the next page is appended and hidden again afterwards.
		loadview = getLayoutInflater().inflate(R.layout.loading,null);
		topview = (View) getView(R.id.title);
		back_img = (ImageView) topview.findViewById(R.id.back_img);
		title = (TextView) topview.findViewById(R.id.title_tv);
		right_title = (TextView) topview.findViewById(R.id.right_title);
		back_img.setVisibility(View.VISIBLE);
		title.setText("角色扮演");
		mGridView = (ListView) getView(R.id.grid_view);
		role_guider=(RelativeLayout) getView(R.id.role_guider);
	}

	@Override
	protected void initActionBar() {
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_sgv;
	}
	@Override
	protected void onStart() {
		super.onStart();
		addguiderimage();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	private RelativeLayout   role_guider;
	public void addguiderimage(){
		// The activity's class name is the key, so each activity is marked as guided separately.
		if (MyPreferences.activityIsGuided(this, getClass().getName())) {
			role_guider.setVisibility(View.GONE);
			} else {
				role_guider.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						role_guider.setVisibility(View.GONE);
						MyPreferences.setIsGuided(getApplicationContext(),
								RoleWallTwoActivity.this.getClass().getName());
					}
				});
			}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_img:
				finish();
				break;
		}
	}
	/**
	 * Builds one map per cursor row with the keys pid, name, image and totle_time, and appends it
	 * to dataList without clearing the list first.
	 */
	public void selectdb(int id){
		CosplayTable cosplayTable=new CosplayTable(mActivity);
		Cursor cursor=cosplayTable.select(id);
		try {
			while (cursor.moveToNext()) {
				int pid=cursor.getInt(cursor.getColumnIndex("_id"));
				String name=cursor.getString(cursor.getColumnIndex("title"));
				String image=cursor.getString(cursor.getColumnIndex("image"));
				String time=cursor.getString(cursor.getColumnIndex("totaltime"));
				Map<String, Object> map=new HashMap<String, Object>();
				map.put("pid", pid);
				map.put("name",name);
				map.put("image",image);
				map.put("totle_time",time);
				dataList.add(map);
			}
		} finally {
			// The finally block closes the cursor even if reading a column throws.
			if (cursor != null) {
				cursor.close();
			}

		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After this, a late handler message would find both lists null.
		listData = null;
		dataList = null;
	}

	@Override
	public void onScroll(AbsListView view, int visibleFirstItem, int visibleItemCount, int totalItemCount) {
		// Index of the last visible row; for example, first row 3 with 7 rows visible gives 9.
		lastItem = visibleFirstItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only when the list has stopped scrolling and the last visible index equals
		// count.
		if (lastItem==count&&scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {  
			loadview.setVisibility(View.VISIBLE);
			handler.sendEmptyMessage(0);  
		  }
	}

	
	/**
	 * Rows added per page, both for the first page and for each later load.
	 */
	private int PAGESIZE = 9;
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	/**
	 * Copies at most PAGESIZE rows; with 5 rows in dataList, only those 5 are copied.
	 */
	private void prepareData() {
		for (int i = 0; i < PAGESIZE; i++) {
			if (i < dataList.size()) {
				listData.add(dataList.get(i));
			}
		}

	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// This thread only sleeps and is not joined, so the loading below runs at once.
				Thread t = new Thread() {
					public void run() {
						try {
							sleep(3000);
							
						} catch (Exception e) {
						}
					};
				};
				t.start();
				loadMoreData();
				mAdapter.notifyDataSetChanged();
				loadview.setVisibility(View.GONE);
				// Removes the footer once count reaches the end of dataList; for example, with 14
				// rows, count 14 > 13.
				if (count>(dataList.size()-1)) {
					mGridView.removeFooterView(loadview);
				}
			}
		};
	};
	private void loadMoreData() {
		count = listData.size();
		// Appends up to PAGESIZE rows starting at count; with 9 loaded and 14 in dataList, indexes
		// 9 to 13 are added and indexes 14 to 17 are skipped.
		for (int i = count; i < count + PAGESIZE; i++) {
			Log.e("i", i+"---");
			if (i < dataList.size()) {
				listData.add(dataList.get(i));
				Log.e("list", dataList.get(i).toString());
			}
		}

		// Recomputes count from the list, so a short last page leaves it at the real size, which
		// is 14 in that example.
		count = listData.size();
	}
	private int count;

}
