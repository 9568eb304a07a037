/*
 * Binds a list of maps to rows in the dowload_item layout. Each row shows the "name" and
 * "filesize" values as text and a fixed no_download icon. Row views are fetched by id through
 * ViewHolderUtil from the convertView that is passed in.
 */
package com.norsalio.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norsalio.activity.R;

import java.util.List;
import java.util.Map;

/**
 * 下载管理适配器
 */
public class DownloadAdapter extends SimpleBaseAdapte<Map<String, Object>> {
	private ImageView download_image;
	private TextView download_size;
	private ProgressBar download_progess;

	public DownloadAdapter(Context context, List<Map<String, Object>> mitem) {
		super(context, mitem);

	}

	@Override
	public int getItemResouce() {
		return R.layout.dowload_item;
	}

	@Override
	public View getItemView(int position, View convertView) {
		Map<String, Object> map = mItems.get(position);
		TextView title = ViewHolderUtil.getView(convertView,
				R.id.dowload_name);
		download_size = ViewHolderUtil.getView(convertView,
				R.id.download_text);
		download_image = ViewHolderUtil.getView(convertView,
				R.id.download_icon);
		download_progess = ViewHolderUtil.getView(convertView,
				R.id.download_progress);
		// Concatenating with "" turns a missing key into the text "null" instead of throwing.
		String name = "" + map.get("name");
		title.setText(name);
		String filesize = "" + map.get("filesize");
		download_size.setText(filesize);
		download_image.setImageResource(R.drawable.no_download);
		return convertView;
	}

}
