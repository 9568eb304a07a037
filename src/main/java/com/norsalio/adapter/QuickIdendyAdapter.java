/*
 * Single-choice identity list: the row at mpostion shows the select background and every other row
 * none. setselectedpos saves the choice as a string under the "identity" preference, and getView
 * reads it back on every bind, so it outlives the adapter; with nothing saved, mpostion starts at
 * 0 and the first row shows as selected.
 */
package com.norsalio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsalio.activity.R;
import com.norsalio.db.IdentityTable;
import com.norsalio.util.PreferencesUtils;

import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class QuickIdendyAdapter extends BaseAdapter {
private Context context;
private List<Map<String, Object>> list;
private ViewHolder viewholer;
private int mpostion=0;
private boolean state =true;
private IdentityTable identitytable;

	public QuickIdendyAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		identitytable=new IdentityTable(context);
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
					R.layout.quick_identity_item, null);
			viewholer.cate_tv = (TextView) contentview
					.findViewById(R.id.cate_tv);
			viewholer.cate_img = (ImageView) contentview
					.findViewById(R.id.cate_img);
			contentview.setTag(viewholer);
		} else {
			viewholer = (ViewHolder) contentview.getTag();
		}
		viewholer.cate_tv.setText(""+list.get(postion).get("name")+"");
		// A non-null saved value overrides mpostion on each bind and must be a decimal integer, or
		// Integer.parseInt throws.
		if (PreferencesUtils.getString(context, "identity")!=null) {
			mpostion=Integer.parseInt(PreferencesUtils.getString(context, "identity"));
			if (mpostion == postion) {
				viewholer.cate_img.setBackground(context.getResources().getDrawable(R.drawable.select));
			}else {
				// Clearing to null matters because a recycled view may still show the select
				// background.
				viewholer.cate_img.setBackground(null);
			}
		}else {
		if (mpostion == postion) {
			viewholer.cate_img.setBackground(context.getResources().getDrawable(R.drawable.select));
		}else {
			viewholer.cate_img.setBackground(null);
		}
		}
		return contentview;
	}

	public void setselectedpos(int postion) {
		mpostion = postion;
		// Saving before notifyDataSetChanged makes the repaint in getView read the new choice.
		PreferencesUtils.putString(context, "identity", mpostion+"");
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView cate_tv;
		ImageView cate_img;
	}
}
