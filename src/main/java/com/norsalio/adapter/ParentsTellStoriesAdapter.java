/*
 * Fills story rows with a name, the content text and an image, each taken from the map at that
 * position. The image path is built from MyApplication.FileurL, the "pid" value and the file name
 * after the last "/" of "image", and is passed to the xUtils BitmapUtils made in the constructor.
 */
package com.norsalio.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsalio.activity.R;
import com.norsalio.activity.app.MyApplication;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;
import java.util.Map;

public class ParentsTellStoriesAdapter extends
		SimpleBaseAdapte<Map<String, Object>> {

	private BitmapUtils bitmapUtils;
	public ParentsTellStoriesAdapter(Context context,
			List<Map<String, Object>> items) {
		super(context, items);
		// One BitmapUtils per adapter, made from the context passed in, serves every row.
		bitmapUtils = new BitmapUtils(context);
	}

	public Button paly_button;
	public Button itme_image_button;
	public boolean state = true;
	public boolean flags = true;
	private List<Map<String, Object>> selectItems;

	@Override
	public int getItemResouce() {
		return R.layout.parent_tel_strot_list_item;
	}

	@Override
	public View getItemView(int position, View convertView) {
		Map<String, Object> map = mItems.get(position);
		ImageView parent_Image_View = ViewHolderUtil.getView(convertView,
				R.id.parent_Image_View);
		TextView parent_name = ViewHolderUtil.getView(convertView,
				R.id.parent_title);
		TextView parent_intro = ViewHolderUtil.getView(convertView,
				R.id.parent_intro);
		TextView parent_time = ViewHolderUtil.getView(convertView, R.id.parent_time);
		// The name goes into R.id.parent_title and the content into R.id.parent_intro.
		parent_name.setText("" + map.get("name"));
		parent_intro.setText("" + map.get("content"));
		String logo = "" + map.get("image");
		int index = logo.lastIndexOf("/");
		String image = logo.substring(index + 1);
		// E.g. pid 7 and image "x/y/p.jpg" give FileurL + "7/p.jpg"; only this local path is used,
		// with no fallback to the "image" value itself.
		bitmapUtils.display(parent_Image_View, MyApplication.FileurL + map.get("pid")+ "/" + image);
		return convertView;
	}

}
