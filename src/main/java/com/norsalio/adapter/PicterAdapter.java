/*
 * Number strip for a RecyclerView: each map's "number" value is shown in a box, and the box at
 * mpostion gets the shape_number_select background while every other box gets shape_number.
 * Holders are created from picter_number_list and the item spacing comes from
 * baby_soleirt_gallery_item_spacing.
 */
package com.norsalio.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsalio.activity.R;

import java.util.List;
import java.util.Map;

public class PicterAdapter extends SimpleBaseRecyclerAdapter<Map<String, Object>, PicterAdapter.ViewHolder> {
	/**
	 * Highlighted position; nothing in this class changes it, so item 0 stays highlighted.
	 */
	private int mpostion=0;
	public static class ViewHolder extends RecyclerView.ViewHolder {
		TextView number_tv;
		RelativeLayout picter_list_realtive;
		public ViewHolder(View convertView) {
			super(convertView);
			picter_list_realtive=(RelativeLayout) convertView.findViewById(R.id.picter_relative);
			number_tv= (TextView) convertView.findViewById(R.id.number_tv);
		}
	}	
	public PicterAdapter(RecyclerView recyclerView, List<Map<String, Object>> items) {
		super(recyclerView, items);
	}
	@Override
	public void onBindView(ViewHolder viewHolder, final int position) {
		Map<String, Object> map = mItems.get(position);
		viewHolder.number_tv.setText(""+map.get("number"));
		// Both branches set the background, so a recycled holder never keeps the highlight of the
		// position it showed before.
		if (mpostion == position) {
			viewHolder.picter_list_realtive.setBackgroundResource(R.drawable.shape_number_select);
		} else {
			viewHolder.picter_list_realtive.setBackgroundResource(R.drawable.shape_number);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(createView(parent, R.layout.picter_number_list));
	}

	@Override
	protected int provideDividerRes() {
		return R.dimen.baby_soleirt_gallery_item_spacing;
	}

}
