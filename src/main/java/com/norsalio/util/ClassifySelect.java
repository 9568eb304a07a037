/*
 * Each selecttypeN method creates a new table object from the stored context and runs that table's
 * select(pid). It then turns the cursor into a list of single-entry maps through pids, which also
 * closes the cursor. Every query runs on the calling thread.
 */
package com.norsalio.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.HashMap;

import android.content.Context;
import android.database.Cursor;

import com.norsalio.db.BabySayTable;
import com.norsalio.db.ChantsTable;
import com.norsalio.db.CosplayTable;
import com.norsalio.db.LearnTable;
import com.norsalio.db.ManuscriptsTable;
import com.norsalio.db.OldStoryTable;
import com.norsalio.db.QuestionsAnswersTable;
import com.norsalio.db.ReadTogetherTable;
import com.norsalio.db.RecodingTable;
import com.norsalio.db.WikinovelTable;

/**
 * Which content items of a classify (1 cosplay ... 10 手抄报) are installed. selecttypeN(pid)
 * returns one map per row, {"pid": "<_id>"}; pid 0 returns every row of that type.
 */
public class ClassifySelect {
	private final Context context;

	public ClassifySelect(Context context) {
		this.context = context;
	}

	/**
	 * Reads the _id of each row as an int and stores it as text under "pid", in cursor order. An
	 * empty cursor gives an empty list. For example, rows with _id 3 and 8 give [{pid: "3"}, {pid:
	 * "8"}].
	 */
	private List<Map<String, Object>> pids(Cursor cursor) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			// The value here is a String, while ContentlistFragment puts an Integer under the same
			// key.
			map.put("pid", String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
			list.add(map);
		}
		cursor.close();
		return list;
	}

	/**
	 * The ten selecttype methods differ only in the table they query; each passes pid straight to
	 * that table's select.
	 */
	public List<Map<String, Object>> selecttype1(int pid) {
		return pids(new CosplayTable(context).select(pid));
	}

	public List<Map<String, Object>> selecttype2(int pid) {
		return pids(new ReadTogetherTable(context).select(pid));
	}

	public List<Map<String, Object>> selecttype3(int pid) {
		return pids(new BabySayTable(context).select(pid));
	}

	public List<Map<String, Object>> selecttype4(int pid) {
		return pids(new RecodingTable(context).select(pid));
	}

	public List<Map<String, Object>> selecttype5(int pid) {
		return pids(new OldStoryTable(context).select(pid));
	}

	public List<Map<String, Object>> selecttype6(int pid) {
		return pids(new QuestionsAnswersTable(context).select(pid));
	}

	public List<Map<String, Object>> selecttype7(int pid) {
		return pids(new WikinovelTable(context).select(pid));
	}

	public List<Map<String, Object>> selecttype8(int pid) {
		return pids(new ChantsTable(context).select(pid));
	}

	public List<Map<String, Object>> selecttype9(int pid) {
		return pids(new LearnTable(context).select(pid));
	}

	public List<Map<String, Object>> selecttype10(int pid) {
		return pids(new ManuscriptsTable(context).select(pid));
	}
}
