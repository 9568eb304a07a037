/*
 * Lists locally recorded stories five at a time. initData reads rows from RecodingTable into
 * contentList, either for each id in ResourceDataUitl.resourcelist4 when phonestate is true or for
 * id 0 otherwise. It then copies the first page into listData, which backs the adapter. Each
 * load-more gesture appends the next five rows, and tapping a row opens Parentstorydetails with
 * that row's id and title.
 */
package com.norsalio.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norsalio.adapter.ParentsTellStoriesAdapter;
import com.norsalio.db.RecodingTable;
import com.norsalio.util.DBManager;
import com.norsalio.util.ResourceDataUitl;
import com.norsalio.view.TopBarView;
import com.norsalio.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 宝爸宝妈讲故事
 */
public class ParentsTellStoriesActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,XListView.IXListViewListener { 
	
	private TopBarView mTopBar;
	private XListView listview;
	private LinearLayout no_content;
	private ParentsTellStoriesAdapter mAdapter;
	private Button down_but;
	private Handler handler;
	private int count;
	/**
	 * Every row read from the database, in query order; listData is always a prefix of it.
	 */
	private List<Map<String,Object>> contentList=new ArrayList<Map<String,Object>>();//全部数据
	private List<Map<String,Object>> listData=new ArrayList<Map<String,Object>>();//分页显示数据
	/**
	 * Rows added per page, both for the first page and for each load-more.
	 */
	private int PAGESIZE=5;
	@Override
	protected void initListener() {
		listview.setOnItemClickListener(this);
		down_but.setOnClickListener(this);
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(true);
	}

	@Override
	protected void initData() {
		if (ResourceDataUitl.phonestate) {
			 List<Integer> list=ResourceDataUitl.resourcelist4;
			 if (list.size()>0) {
					for (int i = 0; i < list.size(); i++) {	
						selectdb(Integer.parseInt(list.get(i)+""));
					}
				}
		}else{
			selectdb(0);
		}				
		// With no rows, no_content stays visible and both pull gestures are turned off, so
		// loadMoreData never runs on an empty list.
		if (contentList.size()>0) {
			no_content.setVisibility(View.GONE);
		}else {
			listview.setPullRefreshEnable(false);
			listview.setPullLoadEnable(false);
		}
		prepareData();
		count=listData.size();
		
		mAdapter=new ParentsTellStoriesAdapter(mActivity, listData);
		listview.setAdapter(mAdapter);	
			
	}

	@Override
	protected void initVariable() {
		handler=new Handler();
	}

	@Override
	protected void initView() {
		 mTopBar = (TopBarView) getView(R.id.topbar);
	     mTopBar.mTvRight.setVisibility(View.GONE);
	     mTopBar.mTvRight.setText(getString(R.string.finish));	
		 mTopBar.setActivity(this);
		 mTopBar.setTitle("宝爸宝妈讲故事");
		 
		 listview=(XListView) getView(R.id.listview);
		 no_content=(LinearLayout) getView(R.id.no_content);
		 down_but=(Button) getView(R.id.down_but);
	}

	@Override
	protected void initActionBar() {

	}

	@Override
	protected int getContentView() {
		return R.layout.parent_tell_story_layout;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
	    switch (item.getItemId()){
	        case android.R.id.home:
	            finish();
	            overridePendingTransition(R.anim.scale_in,
	                    R.anim.translate_to_right_out);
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
		case R.id.top_right_tv:
		case R.id.down_but:  //跳转到内容管理界面
			Intent intent=new Intent(mActivity, ContentManageTwoActivity.class);
			startActivity(intent);
			break;
	    default:
	    	break;
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		contentList=null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Intent intent=new Intent(this,Parentstorydetails.class);
		// position counts a leading header row, so position 1 is contentList index 0; indexing
		// contentList works because listData is its prefix in the same order.
		intent.putExtra("pid", ""+contentList.get(position-1).get("pid"));
		intent.putExtra("name", ""+contentList.get(position-1).get("name"));
		startActivity(intent);
		
	}
	
	/**
	 * Appends every row for pid to contentList without clearing it, so calling it once per id
	 * accumulates all their rows.
	 */
	public void selectdb(int pid){//查询数据库
		
		RecodingTable recodtable=new RecodingTable(mActivity);
		DBManager.getInstance();
		Cursor cursor=recodtable.select(pid);
		try {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String content = cursor.getString(cursor.getColumnIndex("content"));
				String image = cursor.getString(cursor.getColumnIndex("image"));
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", title);
				map.put("content", content);
				map.put("image", image);
				map.put("pid", id);
				contentList.add(map);
			}
		} finally {
			if (cursor !=null) {
				cursor.close();
			}
		}
	}
			
	/**
	 * Copies at most PAGESIZE rows; with 3 rows in contentList it copies 3 and stops.
	 */
	private void prepareData(){
		for (int i = 0; i < PAGESIZE; i++) {
			if (i<contentList.size()) {
				listData.add(contentList.get(i));
			}

		}
	}
	 
	/**
	 * Continues from the adapter's current row count. Example: with 12 rows and 5 shown, it adds
	 * rows 5 to 9, then on the next call rows 10 and 11, and further calls add nothing.
	 */
	private void loadMoreData() {
		count = mAdapter.getCount();
		for (int i = count; i < count + PAGESIZE; i++) {
			if (i < contentList.size()) {	
				
				listData.add(contentList.get(i));
			} 
		}
		count = listData.size();// 更新数据表中数据总长度
	}

	@Override
	public void onRefresh() {	
	}

	@Override
	public void onLoadMore() {
		// Posted to the handler so the list is stopped and refilled after the current gesture
		// callback returns.
		handler.post(new Runnable() {

			@Override
			public void run() {
				onLoad();
				loadMoreData();
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		// Stamps the list header with the current local time as the last refresh time.
		String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(new Date().getTime()));
		listview.setRefreshTime(timestamp);

	}
}
