/*
 * Reads the rows that ResourcesContentTable.select(0) returns and keeps each distinct pid whose
 * row state is "true". It passes one map per such pid, in cursor order, to ContentListAdapter. The
 * query runs once, in initData, on the calling thread.
 */
package com.norsalio.frament;

import android.database.Cursor;
import android.widget.ListView;

import com.norsalio.activity.R;
import com.norsalio.adapter.ContentListAdapter;
import com.norsalio.db.ResourcesContentTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ContentManagerActivity's second tab: one row per downloaded package (resourcesContent rows whose
 * state is "true").
 */
public class ContentlistFragment extends BaseFragment {

	private ListView content_listview;

	@Override
	public String getFragmentName() {
		return "ContentlistFragment";
	}

	@Override
	protected int getContentView() {
		return R.layout.content_list;
	}

	@Override
	protected void initVariable() {
	}

	@Override
	protected void initView() {
		content_listview = (ListView) getView(R.id.content_listview);
	}

	@Override
	protected void initData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Set<Integer> pids = new HashSet<Integer>();
		Cursor cursor = new ResourcesContentTable(mActivity).select(0);
		try {
			while (cursor.moveToNext()) {
				int pid = cursor.getInt(cursor.getColumnIndex("pid"));
				// a package stands in more than one group: it is listed once
				if ("true".equals(cursor.getString(cursor.getColumnIndex("state"))) && pids.add(pid)) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("pid", pid);
					list.add(map);
				}
			}
		} finally {
			// The cursor is closed in finally, so it is closed even if a column read throws.
			cursor.close();
		}
		content_listview.setAdapter(new ContentListAdapter(mActivity, list));
	}

	@Override
	protected void initListener() {
	}
}
