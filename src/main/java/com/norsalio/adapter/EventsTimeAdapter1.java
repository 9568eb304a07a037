/*
 * Binds activity-record rows in the events_itme1 layout. Each row shows a picture from FileurL
 * plus "pid" plus the last segment of "image", the "name" and "role" values, and a fixed type
 * label.
 */
package com.norsalio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsalio.activity.R;
import com.norsalio.activity.app.MyApplication;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Map;

/**
 * 宝贝的活动记录 adpater1
 */
public class EventsTimeAdapter1 extends
		SimpleBaseAdapte<Map<String, Object>> {
	private BitmapUtils bitmapUtils;

	public EventsTimeAdapter1(Context context,
			List<Map<String, Object>> items) {
		super(context, items);
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getItemResouce() {
		return R.layout.events_itme1;
	}

	@Override
	public View getItemView(int position, View convertView) {
		Map<String, Object> map = mItems.get(position);
		ImageView events_img = ViewHolderUtil.getView(convertView,
				R.id.events_img1);
		TextView events_name = ViewHolderUtil.getView(convertView,
				R.id.events_name);
		TextView events_type = ViewHolderUtil.getView(convertView,
				R.id.events_type);
		TextView events_role = ViewHolderUtil.getView(convertView,
				R.id.events_role);
		// As in the other event adapters, a value with no slash is used whole, since lastIndexOf
		// gives -1 and substring starts at 0.
		String logo = "" + map.get("image");
		int index = logo.lastIndexOf("/");
		String image = logo.substring(index + 1);
		try {
			FileInputStream in = new FileInputStream(new File(
					MyApplication.FileurL + map.get("pid") + "/" + image));
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			// decodeStream returns null for data it cannot decode. Then, as on any exception, the
			// view keeps whatever image it held before, which for a recycled row may belong to
			// another item.
			if (bitmap != null) {
				events_img.setImageBitmap(bitmap);
			}
		} catch (Exception e) {
		}

		
		events_name.setText("" + map.get("name"));
		events_type.setText("角色扮演");
		events_role.setText("" + map.get("role"));
		return convertView;
	}

}
