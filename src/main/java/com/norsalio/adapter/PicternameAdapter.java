/*
 * Lists picture names: each row's R.id.picter_list_name gets the map's "name" value, and the whole
 * map is written to the log on every bind.
 */
package com.norsalio.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.norsalio.activity.R;

import java.util.List;
import java.util.Map;

public class PicternameAdapter extends SimpleBaseAdapte<Map<String, Object>> {

	public PicternameAdapter(Context context,
			List<Map<String, Object>> items) {
		super(context, items);
	}

	@Override
	public int getItemResouce() {
		return R.layout.picter_list_item;
	}

	@Override
	public View getItemView(int position, View convertView) {
		Map<String, Object> map = mItems.get(position);
		// Logs at error level under tag "map" each time a row is bound.
		Log.e("map", ""+map);
		TextView name=ViewHolderUtil.getView(convertView,R.id.picter_list_name);
		name.setText(""+map.get("name"));
		return convertView;
	}

}
