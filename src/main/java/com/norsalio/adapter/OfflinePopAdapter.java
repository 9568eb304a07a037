/*
 * Binds offline list rows from maps: each row shows the "name" value as its title and an image
 * named by the file part of the "image" value. getItemView first looks for that file under
 * MyApplication.FileurL in a folder named by "pid", and hands the full "image" value to
 * AppImageLoader only when the file is not on disk.
 */
package com.norsalio.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsalio.activity.R;
import com.norsalio.activity.app.MyApplication;
import com.norsalio.util.AppImageLoader;

import java.io.File;
import java.util.List;
import java.util.Map;

public class OfflinePopAdapter extends SimpleBaseAdapte<Map<String, Object>> {

	@SuppressWarnings("unused")
	public OfflinePopAdapter(Context context, List<Map<String, Object>> items) {
		super(context, items);
	}

	public int getItemResouce() {
		return R.layout.offline_list_item;
	}

	@SuppressWarnings("deprecation")
	public View getItemView(int position, View convertView) {
		Map<String, Object> map = mItems.get(position);
		ImageView offline_list_image = ViewHolderUtil.getView(convertView,
				R.id.offline_list_image);
		TextView offline_list_title = ViewHolderUtil.getView(convertView,
				R.id.offline_list_title);

		// Only the text after the last "/" is kept: "img/covers/a.png" gives index 10 and "a.png";
		// with no "/" the index is -1 and the whole value is kept, and a missing key yields the
		// text "null".
		String logo = "" + map.get("image");
		int index = logo.lastIndexOf("/");
		String image = logo.substring(index + 1);

		File file = new File(MyApplication.FileurL + map.get("pid") + "/"
				+ image);
		// Prefers the copy stored under FileurL + pid + "/"; if it is not on disk, the image value
		// itself is loaded as the address.
		if (file.exists()) {
			offline_list_image.setImageURI(Uri.parse(MyApplication.FileurL
					+ map.get("pid") + "/" + image));
		} else {
			AppImageLoader.display(offline_list_image, logo);
		}
		offline_list_title.setText("" + map.get("name"));
		return convertView;
	}

}
