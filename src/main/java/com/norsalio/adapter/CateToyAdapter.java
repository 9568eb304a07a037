/*
 * Lists toy names with a multi-select check mark stored in the toy table. selecttoy() fills list
 * with the positions whose state is "true", once on the first bind and again after every toggle.
 * Tapping an item's image runs selectpostion, which flips the stored state for that position and
 * redraws the list. contentlist refers to the same items the adapter displays, so the ids and
 * names used for updates come from the data on screen.
 */
package com.norsalio.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsalio.activity.R;
import com.norsalio.db.ToyTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CateToyAdapter extends SimpleBaseAdapte<Map<String, Object>> {

	private List<String> list = new ArrayList<String>();
	private List<Map<String, Object>> contentlist = new ArrayList<Map<String, Object>>();

	/**
	 * Set to false after the first bind so the table is loaded once, not once per row.
	 */
	private boolean state = true;
	private ToyTable toyTable;

	public CateToyAdapter(Context ctx, List<Map<String, Object>> items) {
		super(ctx, items);
		contentlist = items;
		toyTable = new ToyTable(ctx);
	}

	@Override
	public int getItemResouce() {
		return R.layout.cate_itme;
	}

	@Override
	public View getItemView(final int position, View convertView) {
		Map<String, Object> map = mItems.get(position);
		TextView cate_tv = ViewHolderUtil.getView(convertView, R.id.cate_tv);
		ImageView cate_img = ViewHolderUtil.getView(convertView, R.id.cate_img);
		cate_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				selectpostion(position);
			}

		});
		// The image resets to unchecked on every bind because the view may be recycled from a
		// checked row.
		cate_img.setImageResource(R.drawable.check);
		cate_tv.setText(map.get("name") + "");

		if (state) {
			selecttoy();
			state = false;
		}

		for (int i = 0; i < list.size(); i++) {
			if (position == Integer.parseInt(list.get(i))) {
				cate_img.setImageResource(R.drawable.checked);
			}
		}
		return convertView;
	}

	/**
	 * 获取选中的玩具
	 */
	public void selecttoy() {
		list.clear();
		Cursor c = toyTable.select();
		try {
			while (c.moveToNext()) {
				int mId = c.getInt(c.getColumnIndex("_id"));
				String toy = c.getString(c.getColumnIndex("name"));
				String postion = c.getString(c.getColumnIndex("postion"));
				String state = c.getString(c.getColumnIndex("state"));
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("_id", "" + mId);
				map.put("state", state);
				map.put("postion", postion);
				map.put("friend", toy);
				if (state.equals("true")) {
					// Parsing and converting back to a string normalises the stored position, so
					// "05" becomes "5" and matches the int comparison in getItemView.
					list.add("" + Integer.parseInt(postion));
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * 获取改变对象的状态
	 * 
	 * @param position
	 * @return
	 */
	public String selecttoy(String position) {
		/**
		 * 数据库操作的话，在主线程中将会很慢的。最好重新开辟线程去操作数据库
		 */
		Cursor c = toyTable.select(position);
		try {
			// Expects a row for the position; the state of the first match is returned.
			c.moveToNext();
			return c.getString(c.getColumnIndex("state"));
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * 更新该玩具的状态
	 * 
	 * @param id
	 * @param toy
	 * @param position
	 * @param state
	 */
	public void updatetoy(int id, String toy, String position, String state) {
		/**
		 * 数据库操作的话，在主线程中将会很慢的。最好重新开辟线程去操作数据库
		 */
		toyTable.update(id, toy, position, state);
	}

	/**
	 * 切换该位置玩具的选中状态
	 * 
	 * @param postion
	 */
	public void selectpostion(int postion) {
		// A state of "true" is written back as "false", and any other state as "true"; the update
		// also writes the item's id, name and position.
		if (selecttoy(postion + "").equals("true")) {
			toyTable.update(Integer.parseInt(contentlist.get(postion).get("id")
					+ ""), contentlist.get(postion).get("name") + "", postion
					+ "", "false");
		} else {
			toyTable.update(Integer.parseInt(contentlist.get(postion).get("id")
					+ ""), contentlist.get(postion).get("name") + "", postion
					+ "", "true");
		}
		selecttoy();
		notifyDataSetChanged();
	}
}
