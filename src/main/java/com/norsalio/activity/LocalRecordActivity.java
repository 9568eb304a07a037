/*
 * Lists locally recorded audio of one type, read from the RecordTable database, and plays the
 * tapped item through LocalRecordAdapter. Three tab buttons select the type: 4 for parent, 1 for
 * role and 3 for baby. Each tap restyles the buttons, re-queries through selectrole_db and calls
 * stop on the adapter. selectrole_db builds one map per row and posts the list to the handler,
 * which swaps it into the list the adapter already holds and toggles the empty-state panel. The
 * quick record button opens the recorder activity that matches the current type.
 */
package com.norsalio.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norsalio.adapter.LocalRecordAdapter;
import com.norsalio.db.RecordTable;
import com.norsalio.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地录音
 */
public class LocalRecordActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * 家长和教师
	 */
	private Button localrecord_img_parent;
	/**
	 * 角色
	 */
	private Button localrecord_img_role;
	/**
	 * 宝比嗨
	 */
	private Button localrecord_img_baby;
	/**
	 * 返回按钮
	 */
	private ImageView back_img;
	/**
	 * 标题栏
	 */
	private View topview;
	private TextView title;
	private ListView listview;
	/**
	 * 本地录音的adapter
	 */
	private LocalRecordAdapter adapter;
	/**
	 * list数据
	 */
	private List<Map<String, Object>> list;

	/**
	 * 声音类型
	 */
	private String typeid;

	/**
	 * 没有内容显示的背景
	 */
	private LinearLayout no_content;
	/**
	 * 角色声音
	 */

	private RecordTable role_RecordDB; // 数据库
	/**
	 * 快速录制
	 */
	private Button speediness_button;
	
	/**
	 * 0 means no stored uid; selectrole_db then filters by type only.
	 */
	private int uid ;

	/**
	 * 接收的消息
	 */
	private final Handler hander = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			// The handler is created as a field while the activity is constructed, so it is bound
			// to that thread's looper; results posted by selectrole_db reach the list on a later
			// pass, not during the call.
			switch (msg.what) {
			// 本地录音查询完成
			case 1:
				List<Map<String, Object>> contentlist = (List<Map<String, Object>>) msg.obj;
				// An empty result shows no_content; any rows hide it.
				if (contentlist.size() > 0) {
					no_content.setVisibility(View.GONE);
				} else {
					no_content.setVisibility(View.VISIBLE);
				}

				// The list is refilled in place rather than replaced, because the adapter was
				// built with this same list object, so notifyDataSetChanged sees the new rows.
				list.clear();
				list.addAll(contentlist);
				adapter.notifyDataSetChanged();
			}

		}
	};

	@Override
	protected void initListener() {
		localrecord_img_parent.setOnClickListener(this);
		localrecord_img_role.setOnClickListener(this);
		localrecord_img_baby.setOnClickListener(this);
		back_img.setOnClickListener(this);
		listview.setOnItemClickListener(this);
		speediness_button.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initVariable() {

	}

	@Override
	protected void initView() {
		mActivity = this;
		localrecord_img_parent = (Button) getView(R.id.localrecord_img_parent);
		localrecord_img_role = (Button) getView(R.id.localrecord_img_role);
		localrecord_img_baby = (Button) getView(R.id.localrecord_img_baby);

		topview = (View) getView(R.id.title);
		back_img = (ImageView) topview.findViewById(R.id.back_img);
		title = (TextView) topview.findViewById(R.id.title_tv);
		listview = (ListView) getView(R.id.local_listview);
		no_content = (LinearLayout) getView(R.id.no_content);
		speediness_button = (Button) getView(R.id.speediness_record);
		list = new ArrayList<Map<String, Object>>();
		adapter = new LocalRecordAdapter(mActivity, list);
		listview.setAdapter(adapter);
		back_img.setVisibility(View.VISIBLE);
		title.setText("本地录音");

		typeid = getIntent().getStringExtra("typeid"); // 根据传入的类型判断该界面的显示
		// A stored uid must be an integer string such as "10003"; a non-numeric value makes
		// parseInt throw. Without a stored uid, uid stays 0 and only the type filter applies.
		if (PreferencesUtils.getString(mActivity, "uid") != null) {
			uid = Integer.parseInt(PreferencesUtils.getString(mActivity,"uid"));
			selectrole_db(typeid,uid);
		}else{
			uid=0;
			selectrole_db(typeid,uid);
		}

		// typeid comes from the launching intent and is required here: 1 highlights the role tab,
		// 3 the baby tab, and any other value the parent tab, while typeid keeps that value until
		// a tab is tapped.
		if (typeid.equals("1")) {// 角色
			localrecord_img_parent.setBackgroundResource(R.drawable.shape_record);
			localrecord_img_role.setBackgroundResource( R.drawable.shape_recorda);
			localrecord_img_baby.setBackgroundResource(R.drawable.shape_record);
			localrecord_img_parent.setTextColor(getResources().getColor( R.color.black));
			localrecord_img_role.setTextColor(getResources().getColor(R.color.white));
			localrecord_img_baby.setTextColor(getResources().getColor( R.color.black));

		} else if (typeid.equals("3")) {// 宝比嗨
			localrecord_img_parent.setBackgroundResource(R.drawable.shape_record);
			localrecord_img_role.setBackgroundResource(R.drawable.shape_record);
			localrecord_img_baby.setBackgroundResource( R.drawable.shape_recorda);
			localrecord_img_parent.setTextColor(getResources().getColor( R.color.black));
			localrecord_img_role.setTextColor(getResources().getColor(R.color.black));
			localrecord_img_baby.setTextColor(getResources().getColor(R.color.white));

		} else {// 家长
			localrecord_img_parent.setBackgroundResource( R.drawable.shape_recorda);
			localrecord_img_role.setBackgroundResource(R.drawable.shape_record);
			localrecord_img_baby.setBackgroundResource(R.drawable.shape_record);
			localrecord_img_parent.setTextColor(getResources().getColor( R.color.white));
			localrecord_img_role.setTextColor(getResources().getColor(R.color.black));
			localrecord_img_baby.setTextColor(getResources().getColor(R.color.black));

		}

	}

	@Override
	protected void initActionBar() {

	}

	@Override
	protected int getContentView() {
		return R.layout.local_record;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.localrecord_img_parent:
			localrecord_img_parent.setBackgroundResource(R.drawable.shape_recorda);
			localrecord_img_role.setBackgroundResource(R.drawable.shape_record);
			localrecord_img_baby.setBackgroundResource(R.drawable.shape_record);
			typeid = "4";
			localrecord_img_parent.setTextColor(getResources().getColor(
					R.color.white));
			localrecord_img_role.setTextColor(getResources().getColor(
					R.color.black));
			localrecord_img_baby.setTextColor(getResources().getColor(
					R.color.black));
			// Each tab follows the same order: set typeid, recolor, re-query with the new type,
			// then pass -1 as the adapter's selection and call stop.
			selectrole_db(typeid,uid);// 更新数据
			adapter.selectpostion(-1);
			adapter.stop();

			break;
		case R.id.localrecord_img_role:
			localrecord_img_parent.setBackgroundResource(R.drawable.shape_record);
			localrecord_img_role.setBackgroundResource(R.drawable.shape_recorda);
			localrecord_img_baby.setBackgroundResource(R.drawable.shape_record);
			typeid = "1";
			localrecord_img_parent.setTextColor(getResources().getColor(
					R.color.black));
			localrecord_img_role.setTextColor(getResources().getColor(
					R.color.white));
			localrecord_img_baby.setTextColor(getResources().getColor(
					R.color.black));
			selectrole_db(typeid,uid);// 更新数据
			adapter.selectpostion(-1);
			adapter.stop();

			break;
		case R.id.localrecord_img_baby:
			localrecord_img_parent.setBackgroundResource(R.drawable.shape_record);
			localrecord_img_role.setBackgroundResource(R.drawable.shape_record);
			localrecord_img_baby.setBackgroundResource(R.drawable.shape_recorda);
			typeid = "3";
			localrecord_img_parent.setTextColor(getResources().getColor(
					R.color.black));
			localrecord_img_role.setTextColor(getResources().getColor(
					R.color.black));
			localrecord_img_baby.setTextColor(getResources().getColor(
					R.color.white));
			selectrole_db(typeid,uid);// 更新数据
			adapter.selectpostion(-1);
			adapter.stop();

			break;
		// 快速录制记录
		case R.id.speediness_record:
			// Only types 1, 3 and 4 open a recorder; an initial typeid other than these shows the
			// parent tab, but this button does nothing until the parent tab is tapped and sets 4.
			if (typeid.equals("1")) {
				Intent intent = new Intent(mActivity, RoleWallTwoActivity.class);
				startActivity(intent);
			} else if (typeid.equals("3")) {
				Intent intent = new Intent(mActivity, BabySpeakActivity.class);
				intent.putExtra("environment", "1");// 在哪里录制标志
				startActivity(intent);
			} else if (typeid.equals("4")) {
				Intent intent = new Intent(mActivity,
						ParentsTellStoriesActivity.class);
				startActivity(intent);
			}

			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter's stop is called when the screen is destroyed, and the list reference is
		// dropped.
		adapter.stop();
		list = null;
	}

	/**
	 * 扫描本地所有录音的内容显示到页面
	 * 
	 * @param t
	 *            显示录音的类型
	 * @param uid
	 *            用户id，为0时只按类型查询
	 */
	public void selectrole_db(String t,int uid) {
		List<Map<String, Object>> contentlist = new ArrayList<Map<String, Object>>();
		// A new RecordTable is opened on every query; uid 0 selects by type alone, and any other
		// uid selects by type and user.
		role_RecordDB = new RecordTable(mActivity); // 自建数据库
		Cursor cursor = null;
		if (uid==0) {
			cursor = role_RecordDB.selecttype(t);
		}else{
			cursor = role_RecordDB.select(t,uid);// 根据类型和用户查询数据
		}
		try {
			// Columns are read by name; the _id column is stored under the key id, and size is
			// stored as an int while the other fields are strings.
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				String pid = cursor.getString(cursor.getColumnIndex("pid"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String time = cursor.getString(cursor.getColumnIndex("time"));
				String date = cursor.getString(cursor.getColumnIndex("date"));
				String url = cursor.getString(cursor.getColumnIndex("url"));
				String type = cursor.getString(cursor.getColumnIndex("type"));
				String rid = cursor.getString(cursor.getColumnIndex("rid"));
				String filename = cursor.getString(cursor.getColumnIndex("filename"));
				int size = cursor.getInt(cursor.getColumnIndex("size"));
						
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", id);
				map.put("pid", pid);
				map.put("name", name);
				map.put("filename", filename);
				map.put("time", time);
				map.put("date", date);
				map.put("url", url);
				map.put("type", type);
				map.put("rid", rid);
				map.put("size", size);
				contentlist.add(map);
			}
		} finally {
			// The cursor is closed in finally, so it is released even if reading a row throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		// what 1 is the only case the handler handles.
		Message msg = hander.obtainMessage(1);
		msg.obj = contentlist;
		hander.sendMessage(msg);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int postion,
			long id) {
		// The tapped position goes to the adapter before play, and the row's url is turned into
		// text by concatenation, so a missing url is passed as the string null.
		adapter.selectpostion(postion);
		adapter.play(list.get(postion).get("url") + "");
	}

}
