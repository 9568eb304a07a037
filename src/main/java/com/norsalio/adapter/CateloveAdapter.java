/*
 * Lists friend names with a multi-select check mark whose state is kept in the friend table.
 * Selected positions are read into listpostion from rows with state "true", once on the first bind
 * and again after each toggle. selectpostion flips the stored state for a position and redraws the
 * list. The public state flag controls the first load, and setting it back to true from outside
 * makes the next bind reload from the table.
 */
package com.norsalio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsalio.activity.R;
import com.norsalio.db.FriendTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class CateloveAdapter extends BaseAdapter {

	// 上下文
	private Context context;
	private List<Map<String, Object>> list;

	private ViewHolder viewholer;
	/**
	 * Positions are parsed to Integer, and the comparison with the int position in getView unboxes
	 * them, so the values are compared numerically.
	 */
	private List<Integer> listpostion = new ArrayList<Integer>();
	public boolean state = true;
	FriendTable frienddb;

	int mpostion = -1;

	public CateloveAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		frienddb = new FriendTable(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int postion, View arg1, ViewGroup arg2) {
		if (arg1 == null) {
			viewholer = new ViewHolder();// 得到ViewHolder对象
			arg1 = LayoutInflater.from(context).inflate(R.layout.cate_itme, null);// 导入布局
			viewholer.cate_tv = (TextView) arg1.findViewById(R.id.cate_tv);
			viewholer.cate_img = (ImageView) arg1.findViewById(R.id.cate_img);
			arg1.setTag(viewholer);// 为view设置标签
		} else {
			viewholer = (ViewHolder) arg1.getTag();// 取出标签
		}
		viewholer.cate_tv.setText("" + list.get(postion).get("name"));
		// Each row starts unchecked on every bind, because a recycled view may still carry an
		// earlier mark.
		viewholer.cate_img.setBackground(context.getResources().getDrawable(R.drawable.check));
		if (state) {
			selectfriend();
			state = false;
		}

		for (int i = 0; i < listpostion.size(); i++) {
			if (listpostion.get(i) == postion) {
				viewholer.cate_img.setBackground(context.getResources().getDrawable(R.drawable.checked));
			}
		}

		return arg1;
	}

	class ViewHolder {
		TextView cate_tv;
		ImageView cate_img;
	}

	/**
	 * 获取选中的朋友
	 */
	public void selectfriend() {
		listpostion.clear();
		// A new FriendTable is opened here rather than using the frienddb field; only rows whose
		// state is exactly "true" are collected.
		FriendTable frienddb = new FriendTable(context);
		Cursor c = frienddb.select();
		try {
			while (c.moveToNext()) {
				int mId = c.getInt(c.getColumnIndex("_id"));
				String mFriend = c.getString(c.getColumnIndex("name"));
				String postion = c.getString(c.getColumnIndex("postion"));
				String state = c.getString(c.getColumnIndex("state"));
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("_id", "" + mId);
				map.put("state", state);
				map.put("postion", postion);
				map.put("friend", mFriend);
				// For example, a row with postion "2" and state "true" adds 2, so the third item
				// shows the checked image.
				if (state.equals("true")) {
					listpostion.add(Integer.parseInt(postion));
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * 判断当前postion是否已经标示
	 * 
	 * @param postion
	 * @return
	 */
	public String selectfriend(String postion) {
		/**
		 * 数据库操作的话，在主线程中将会很慢的。最好重新开辟线程去操作数据库
		 */
		FriendTable frienddb = new FriendTable(context);
		Cursor c = frienddb.select(postion);
		try {
			// Requires a row for the position; the first match's state is returned.
			c.moveToNext();
			return c.getString(c.getColumnIndex("state"));
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * 更新朋友的状态
	 * 
	 * @param id
	 * @param friend
	 * @param postion
	 * @param state
	 */
	public void updatefriend(int id, String friend, String postion, String state) {
		/**
		 * 数据库操作的话，在主线程中将会很慢的。最好重新开辟线程去操作数据库
		 */
		frienddb.update(id, friend, postion, state);
	}

	/**
	 * 切换该位置朋友的选中状态
	 * 
	 * @param postion
	 */
	public void selectpostion(int postion) {

		// The item's id and name come from the displayed list; a state of "true" is written as
		// "false", and anything else as "true".
		if (selectfriend(postion + "").equals("true")) {
			updatefriend(Integer.parseInt(list.get(postion).get("id") + ""), list.get(postion).get("name") + "",
					postion + "", "false");
		} else {
			updatefriend(Integer.parseInt(list.get(postion).get("id") + ""), list.get(postion).get("name") + "",
					postion + "", "true");
		}
		// Reloading before notifyDataSetChanged keeps the marks in step with the table.
		selectfriend();
		notifyDataSetChanged();
	}
}
