/*
 * Lists saved favourites: selectshow reads every CollectTable row into dateList and binds it to
 * the grid through CollectionAdapter, and initData shows the empty-state layout when no rows load.
 * Tapping a cell opens the screen that matches the row's type_id, passing its pid and name as
 * extras.
 */
package com.norsalio.activity;

import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsalio.adapter.CollectionAdapter;
import com.norsalio.db.CollectTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionActivity extends BaseActivity implements
		View.OnClickListener , AdapterView.OnItemClickListener {

	private View topview;
	private ImageView back_img;
	private TextView title;
	private GridView gridView;
	private CollectionAdapter collectionAdapter;
	/**
	 * Created here so that selectshow can add to it and the size check that follows sees the
	 * loaded rows.
	 */
	private List<Map<String, Object>> dateList = new ArrayList<Map<String, Object>>();
	private LinearLayout no_content_linear;

	@Override
	protected void initListener() {
		back_img.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {

		this.selectshow();
		
		// Runs after selectshow, so the placeholder matches the rows just read: zero rows show
		// no_content, and any row hides it.
		if(dateList.size() > 0){
			no_content_linear.setVisibility(View.GONE);
		}else{
			no_content_linear.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initVariable() {

	}

	@Override
	protected void initView() {
		mActivity = this;
		gridView = (GridView) getView(R.id.collection_gridview);
		topview = (View) getView(R.id.title);
		back_img = (ImageView) topview.findViewById(R.id.back_img);
		title = (TextView) topview.findViewById(R.id.title_tv);
		back_img.setVisibility(View.VISIBLE);
		title.setText("我的收藏");
		no_content_linear = (LinearLayout) getView(R.id.no_content);
	}

	@Override
	protected void initActionBar() {

	}

	@Override
	protected int getContentView() {
		return R.layout.collection;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Each row becomes a map keyed by the names the adapter and onItemClick read; the logo column
	 * goes under "image" and _id under "id". The cursor is closed in finally even if a read
	 * throws, and the adapter is built only after the loop.
	 */
	public void selectshow() {
		CollectTable cdb = new CollectTable(mActivity);
		Cursor cc = cdb.select();

		try {
			while (cc.moveToNext()) {
				int _id = cc.getInt(cc.getColumnIndex("_id"));
				String name = cc.getString(cc.getColumnIndex("name"));
				String date = cc.getString(cc.getColumnIndex("date"));
				String type_id = cc.getString(cc.getColumnIndex("type_id"));
				String type_name = cc
						.getString(cc.getColumnIndex("type_name"));
				String type_logo = cc
						.getString(cc.getColumnIndex("type_logo"));
				String logo = cc.getString(cc.getColumnIndex("logo"));
				String pid = cc.getString(cc.getColumnIndex("pid"));

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", _id);
				map.put("name", name);
				map.put("date", date);
				map.put("image", logo);
				map.put("type_id", type_id);
				map.put("type_name", type_name);
				map.put("type_logo", type_logo);
				map.put("pid", pid);
				dateList.add(map);
			}
		} finally {
			if (cc != null) {
				cc.close();
				cc = null;
			}
		}
		Log.e("list", "" + dateList);
		collectionAdapter = new CollectionAdapter(mActivity, dateList);
		gridView.setAdapter(collectionAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int postion,
			long arg3) {
		Intent intent;
		// type_id is the text read from the table and is compared as a string. "2" opens
		// ReadingTimePlayActivity with environment "1"; "10", "5", "1" and "8" open their screens
		// with environment "0"; any other value opens nothing.
		if (dateList.get(postion).get("type_id").equals("2")) {
			// 阅读时间
			intent = new Intent(mActivity, ReadingTimePlayActivity.class);
			// pid and name are passed as text; + "" turns a null value into "null".
			intent.putExtra("pid", dateList.get(postion).get("pid") + "");
			intent.putExtra("name", dateList.get(postion).get("name") + "");
			intent.putExtra("environment", "1");
			startActivity(intent);
		} else if (dateList.get(postion).get("type_id").equals("10")) {
			intent = new Intent(mActivity, PicterActivity.class);
			intent.putExtra("pid", dateList.get(postion).get("pid") + "");
			intent.putExtra("name", dateList.get(postion).get("name") + "");
			intent.putExtra("environment", "0");
			startActivity(intent);
		} else if (dateList.get(postion).get("type_id").equals("5")) {
			// 经典故事
			intent = new Intent(mActivity, OldStoryActivity.class);
			intent.putExtra("pid", dateList.get(postion).get("pid") + "");
			intent.putExtra("name", dateList.get(postion).get("name") + "");
			intent.putExtra("environment", "0");
			startActivity(intent);
		} else if (dateList.get(postion).get("type_id").equals("1")) {
			// 角色体验
			intent = new Intent(mActivity, RoledestityActivity.class);
			intent.putExtra("pid", dateList.get(postion).get("pid") + "");
			intent.putExtra("name", dateList.get(postion).get("name") + "");
			intent.putExtra("environment", "0");
			startActivity(intent);
		} else if (dateList.get(postion).get("type_id").equals("8")) {
			// 唱一唱
			intent = new Intent(mActivity, SingAlongSongsActivity.class);
			intent.putExtra("pid", dateList.get(postion).get("pid") + "");
			intent.putExtra("name", dateList.get(postion).get("name") + "");
			intent.putExtra("environment", "0");
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
}
