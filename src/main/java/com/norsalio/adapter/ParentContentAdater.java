/*
 * Shows one text per row: each map's "content" value goes into R.id.parent_content of the
 * parent_content_item layout, and the "" prefix turns a missing key into the text "null" instead
 * of a null argument.
 */
package com.norsalio.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norsalio.activity.R;

import java.util.List;
import java.util.Map;

public class ParentContentAdater extends SimpleBaseAdapte<Map<String, Object>> {

	public ParentContentAdater(Context context, List<Map<String, Object>> items) {
		super(context, items);
	}

	@Override
	public int getItemResouce() {
		return R.layout.parent_content_item;
	}

	@Override
	public View getItemView(int position, View convertView) {
		Map<String, Object> map = mItems.get(position);
		TextView textcontext=ViewHolderUtil.getView(convertView,R.id.parent_content);
		textcontext.setText(""+map.get("content"));
		return convertView;
	}

}
