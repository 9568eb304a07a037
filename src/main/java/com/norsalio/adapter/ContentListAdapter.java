/*
 * Supplies content_list_item rows for a list of maps; getItemView returns the row view it receives
 * without binding any item data to it.
 */
package com.norsalio.adapter;

import android.content.Context;
import android.view.View;

import com.norsalio.activity.R;

import java.util.List;
import java.util.Map;

public class ContentListAdapter extends
		SimpleBaseAdapte<Map<String, Object>>{

	

	public ContentListAdapter(Context ctx, List<Map<String, Object>> items) {
		super(ctx, items);
	}

	@Override
	public int getItemResouce() {
		return R.layout.content_list_item;
	}

	@Override
	public View getItemView(int position, View convertView) {
		return convertView;
	}
	
}
