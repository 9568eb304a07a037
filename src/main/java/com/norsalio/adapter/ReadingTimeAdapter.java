/*
 * Reading list rows show the "name" value as title, "intro" as text, and an image decoded from the
 * local file MyApplication.FileurL + pid + "/" + file name of "image". The bitmap is decoded on
 * the calling thread at each bind and passed through BitmapCache.small with 0.8, 1.0f and 1.0f
 * before it is set.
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
import com.norsalio.util.BitmapCache;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;
import java.util.Map;

public class ReadingTimeAdapter extends SimpleBaseAdapte<Map<String, Object>> {
	public BitmapUtils bitmapUtils;
	public ReadingTimeAdapter(Context context, List<Map<String, Object>> items) {
		super(context, items);
		bitmapUtils = new BitmapUtils(context);
	}
	
	BitmapCache bitmapCache = new BitmapCache("spe");
	@Override
	public int getItemResouce() {
		return R.layout.reading_item;
	}
	@Override
	public View getItemView(int position, View convertView) {
		Map<String, Object> map=mItems.get(position);
		TextView reading_title=ViewHolderUtil.getView(convertView, R.id.reading_title);
		ImageView reading_image=ViewHolderUtil.getView(convertView, R.id.reading_img);
		TextView readingcontent=ViewHolderUtil.getView(convertView, R.id.reading_content);
		reading_title.setText(""+map.get("name"));
		readingcontent.setText(""+map.get("intro"));
		String logo = "" + map.get("image");
			int index = logo.lastIndexOf("/");
			String image = logo.substring(index + 1);
		  // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded,
		  // and that null is what BitmapCache.small then receives.
		  Bitmap bitmap=BitmapFactory.decodeFile(MyApplication.FileurL + map.get("pid") + "/"
		            + image);
		  reading_image.setImageBitmap(BitmapCache.small(bitmap,0.8,1.0f,1.0f));
		return convertView;
	}

}
