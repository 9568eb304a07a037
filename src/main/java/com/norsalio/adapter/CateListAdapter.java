/*
 * Shows one image button per drawable resource id passed in, with a single selected position. The
 * selected item keeps its drawable as its background, while every other item is painted plain
 * white. setSelectedPos changes the selection and refreshes all items.
 */
package com.norsalio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.norsalio.activity.R;

@SuppressLint("NewApi")
public class CateListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private int[] indexid;

	private int mSelectedPos = 0;

	class ViewHolder {
		ImageButton cateimg;
	}

	public CateListAdapter(Context c, int[] id) {
		mContext = c;
		indexid = id;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return indexid == null ? 0 : indexid.length;
	}

	@Override
	public String getItem(int position) {
		return "" + indexid == null ? null : "" + indexid[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		ViewHolder holder = null;
		// If the context is missing, the id array is empty or the position lies past the end of
		// the array, no view is returned.
		if (mContext == null || indexid == null || indexid.length == 0
				|| indexid.length <= arg0)
			return null;

		if (arg1 == null) {
			holder = new ViewHolder();
			arg1 = mInflater.inflate(R.layout.cate_list_item, arg2, false);
			holder.cateimg = (ImageButton) arg1.findViewById(R.id.cate_img);
			arg1.setTag(holder);
		} else {
			holder = (ViewHolder) arg1.getTag();
		}
		holder.cateimg.setBackground(mContext.getResources().getDrawable(
				indexid[arg0]));

		// setBackgroundColor replaces the drawable set just above, so only the selected item shows
		// its image.
		if (mSelectedPos != arg0) {
			holder.cateimg.setBackgroundColor(Color.WHITE);
		}
		return arg1;
	}

	/**
	 * 设置选中的位置并刷新
	 * 
	 * @param position
	 */
	public void setSelectedPos(int position) {
		mSelectedPos = position;
		notifyDataSetChanged();
	}

}
