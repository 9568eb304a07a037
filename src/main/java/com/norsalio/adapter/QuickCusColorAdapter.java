/*
 * Shows a checkable color list whose checked state is kept in ColorTable. On the first getView
 * call, selectcolor loads every position stored with state "true" into listpostion; each bind then
 * paints the check background as checked when its position is in that list. A tap adds the
 * position and writes "true" through selectpostion, while updateselect removes it and writes
 * "false". Positions are held as strings and parsed back with Integer.parseInt.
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
import com.norsalio.db.ColorTable;
import com.norsalio.db.UserTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class QuickCusColorAdapter extends BaseAdapter {
private Context context;
private List<Map<String, Object>> list;
private ViewHolder viewholer;
/**
 * True until the first getView call loads the stored selections, so ColorTable is read once per
 * adapter.
 */
private boolean state =true;
/**
 * Stays -1 here, so freshly inflated rows start with the check image.
 */
private int mpostion=-1;
private List<String> listpostion=new ArrayList<>();
ColorTable colordb;

	public QuickCusColorAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		colordb=new ColorTable(context);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	public View getView(final int postion, View contentview, ViewGroup parent) {
		if (contentview == null) {
			viewholer = new ViewHolder();
			contentview = LayoutInflater.from(context).inflate(
					R.layout.quick_color_item, null);
			viewholer.cate_tv = (TextView) contentview
					.findViewById(R.id.cate_tv);
			viewholer.cate_img = (ImageView) contentview
					.findViewById(R.id.cate_img);
			if (mpostion == postion) {
				viewholer.cate_img.setImageResource(R.drawable.checked);
			}else {
				viewholer.cate_img.setImageResource(R.drawable.check);
			}
			contentview.setTag(viewholer);
		} else {
			viewholer = (ViewHolder) contentview.getTag();
		}
		
		viewholer.cate_tv.setText(""+list.get(postion).get("name")+"");
		// Reset to the unchecked background first because a converted view may still carry the
		// checked background of another position.
		viewholer.cate_img.setBackground(context.getResources().getDrawable(R.drawable.check));
		if (state) {
			selectcolor();
			state=false;
		}
		for (int i = 0; i < listpostion.size(); i++) {
			if (Integer.parseInt(listpostion.get(i))==postion) {
				viewholer.cate_img.setBackground(context.getResources().getDrawable(R.drawable.checked));
			}
		}
		// A new listener is attached on every bind so it captures the current position; a tap
		// always marks that position checked.
		viewholer.cate_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				selectpostion(postion);
			}
		});
		return contentview;
	}

	/**
	 * Reads the first user row. With title "0", the item's title is appended using "-" as a
	 * separator, e.g. "red-blue" plus "green" gives "red-blue-green"; null or "-" is treated as
	 * empty. With "1", the entries other than that title are collected; a null color has none.
	 */
	public void update(int postion,String title) {
		 UserTable db = new UserTable(context);
		    Cursor cursor = db.select();
		    try {
		        // Only the first row is read; if the table is empty, moveToNext returns false and
		        // the column reads that follow have no row to read.
		        cursor.moveToNext();
		        System.err.println(postion);
		        int id = cursor.getInt(cursor
		            .getColumnIndex("_id"));
		        String sex = cursor.getString(cursor
		            .getColumnIndex("b_sex"));
		        String birthday = cursor.getString(cursor
		            .getColumnIndex("b_birthday"));
		        String identity = cursor.getString(cursor
		            .getColumnIndex("u_identity"));
		        String friend = cursor.getString(cursor
		            .getColumnIndex("b_friend"));
		        String color = cursor.getString(cursor
		            .getColumnIndex("b_color"));
		        String name = cursor.getString(cursor
		            .getColumnIndex("b_name"));
				if (title.equals("0")) {
					if (color==null||color.equals("-")) {
						color=""+list.get(postion).get("title");
					}else {
						color=color+"-"+list.get(postion).get("title");
					}
				}else if (title.equals("1") && color != null) {
					// With color "red-blue-green" and title "blue", the split gives three entries
					// and the builder ends as "red-green-", each kept entry followed by "-".
					String[] strs = color.split("-");
					StringBuilder stingbulid=new StringBuilder();
					for (int i = 0; i < strs.length; i++) {
						if (!strs[i].equals(list.get(postion).get("title"))) {
							stingbulid.append(strs[i]+"-");
						}
					}
				}
		    } finally {
		      if (cursor != null)
		        cursor.close();
		    }
	}
	// Collects the positions stored as checked in the color table
	public void selectcolor(){
	    Cursor cursor = colordb.select();
	    try {
	      while (cursor.moveToNext()) {
	        int id = cursor.getInt(cursor
	            .getColumnIndex("_id"));
	        String name = cursor.getString(cursor
	            .getColumnIndex("color"));
			String postion = cursor.getString(cursor
					.getColumnIndex("postion"));
			String state = cursor.getString(cursor
					.getColumnIndex("state"));
	        Map<String, Object> map = new HashMap<String, Object>();
	        map.put("_id",""+id);
			map.put("state",state);
			map.put("postion",postion);
	        map.put("name",name);
			// Only a state of exactly "true" counts, and a null state column throws here;
			// positions are added as the stored text.
			if (state.equals("true")) {
				listpostion.add(postion);
			}
	      }
	    } finally {
	      if (cursor != null)
	        cursor.close();
	    }
	}
	/**
	 * Appends even if the position is already listed, writes under the row's "_id" parsed as an
	 * int, then refreshes so getView repaints.
	 */
	public void selectpostion(int postion){
			listpostion.add(postion+"");
		colordb.update(Integer.parseInt(list.get(postion).get("_id")+""), postion + "", "true");
		notifyDataSetChanged();
	}
	public void updateselect(int postion) {
		// Passing a String calls List.remove(Object), which drops the first matching entry, not an
		// index: postion 2 removes "2", not the third element.
		listpostion.remove(postion+"");
		colordb.update(Integer.parseInt(list.get(postion).get("_id")+""), postion + "", "false");
		notifyDataSetChanged();
	}
	class ViewHolder {
		TextView cate_tv;
		ImageView cate_img;
	}
}
