/*
 * Walks the resourcesVersion rows from select(0) and runs a second query for each one to get the
 * packages of that group. It adds up the packages' fileSize values and hands DownloadAdapter one
 * {name, filesize} map per group, with the size converted by ZipUtil.bytes2kb. Both cursors are
 * closed in finally blocks.
 */
package com.norsalio.frament;

import android.database.Cursor;
import android.widget.ListView;

import com.norsalio.activity.R;
import com.norsalio.adapter.DownloadAdapter;
import com.norsalio.db.ResourcesContentTable;
import com.norsalio.db.ResourcesVersionTable;
import com.norsalio.util.ZipUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ContentManagerActivity's first tab: one row per content group of the catalogue (table
 * resourcesVersion) with the summed size of its packages (resourcesContent rows of that gid).
 */
public class DownLoadFragment extends BaseFragment {

	private ListView dowload_listview;

	@Override
	public String getFragmentName() {
		return "DownLoadFragment";
	}

	@Override
	protected int getContentView() {
		return R.layout.contentmarger;
	}

	@Override
	protected void initVariable() {
	}

	@Override
	protected void initView() {
		dowload_listview = (ListView) getView(R.id.dowload_listview);
	}

	@Override
	protected void initData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		ResourcesContentTable contentTable = new ResourcesContentTable(mActivity);
		Cursor cursor = new ResourcesVersionTable(mActivity).select(0);
		try {
			while (cursor.moveToNext()) {
				// The group's _id is the gid that its resourcesContent rows are selected by.
				int gid = cursor.getInt(cursor.getColumnIndex("_id"));
				// The sum restarts for each group, so a group with no packages still gets a row,
				// with size 0. For example, packages of 300 and 700 bytes give 1000 to bytes2kb.
				int filesize = 0;
				Cursor content = contentTable.select(gid);
				try {
					while (content.moveToNext()) {
						filesize += content.getInt(content.getColumnIndex("fileSize"));
					}
				} finally {
					content.close();
				}
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", cursor.getString(cursor.getColumnIndex("name")));
				map.put("filesize", ZipUtil.bytes2kb(filesize));
				list.add(map);
			}
		} finally {
			cursor.close();
		}
		dowload_listview.setAdapter(new DownloadAdapter(mActivity, list));
	}

	@Override
	protected void initListener() {
	}
}
