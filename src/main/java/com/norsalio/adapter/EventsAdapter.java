/*
 * Shows activity rows, each with a picture read from local storage and the map's "name" and
 * "intro" values. The picture path is built from MyApplication.FileurL, the row's "pid" and the
 * file name taken from the "image" value. The file is opened and decoded on the calling thread
 * each time a row is bound.
 */
package com.norsalio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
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
 * 
 * 宝贝活动适配器
 * 
 */
public class EventsAdapter extends SimpleBaseAdapte<Map<String, Object>> {

	private BitmapUtils bitmapUtils;
	
	public EventsAdapter(Context context, List<Map<String, Object>> data) {
		super(context, data);
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getItemResouce() {
		return R.layout.sleep_events_item;
	}

	@Override
	public View getItemView(int position, View convertView) {
		Map<String, Object> map = mItems.get(position);
		Log.e("map", map+"--");
		ImageView events_image = ViewHolderUtil.getView(convertView,
				R.id.sleep_events_img);
		TextView events_title = ViewHolderUtil.getView(convertView,
				R.id.sleep_events_title);
		TextView events_content = ViewHolderUtil.getView(convertView,
				R.id.sleep_events_content);
		// Only the part after the last slash is kept, so "x/y/pic.png" gives "pic.png". With no
		// slash, lastIndexOf returns -1 and substring(0) keeps the whole string.
		String logo = "" + map.get("image");
		int index = logo.lastIndexOf("/");
		String image = logo.substring(index + 1);
		// Any failure, such as a missing file, leaves the row without a picture, and it still
		// shows its title and intro.
		try {
			FileInputStream in =new FileInputStream(new File(MyApplication.FileurL+map.get("pid")+"/"+image));
            Bitmap bitmap = BitmapFactory.decodeStream(in); 
            in.close();
            events_image.setImageBitmap(bitmap);
		} catch (Exception e) {
			// Clearing the drawable stops a recycled row from keeping another item's picture.
			events_image.setImageDrawable(null);
		}
	
		events_title.setText(""+map.get("name"));
		events_content.setText(""+map.get("intro"));
		return convertView;
	}

}
