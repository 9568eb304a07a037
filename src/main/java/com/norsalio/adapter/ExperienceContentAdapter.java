/*
 * Supplies rows in the experienceconnect_item layout and returns each given view unchanged, so no
 * value from the list's maps is bound to it.
 */
package com.norsalio.adapter;

import android.content.Context;
import android.view.View;

import com.norsalio.activity.R;

import java.util.List;
import java.util.Map;

/**
 * 测试后的能力发展成果适配器
 */
public class ExperienceContentAdapter extends
		SimpleBaseAdapte<Map<String, Object>> {
	public Context context;

	public ExperienceContentAdapter(Context context,
			List<Map<String, Object>> item) {
		super(context, item);
		this.context = context;
	}

	@Override
	public int getItemResouce() {
		return R.layout.experienceconnect_item;
	}

	@Override
	public View getItemView(int position, View convertView) {
		return convertView;
	}

}
