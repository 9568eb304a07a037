/*
 * Binds each item's avatar into an image cell, using the locally cached file when one exists and
 * otherwise starting a download task for the remote address.
 */
package com.norsalio.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.norsalio.activity.R;
import com.norsalio.util.BitmapCache;
import com.norsalio.util.DownFileTask;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;
import java.util.Map;

public class BabyImageAdapter extends SimpleBaseAdapte<Map<String, Object>>{

	private BitmapUtils bitmapUtils =new BitmapUtils(mContext);
	public BabyImageAdapter(Context ctx, List<Map<String, Object>> items) {
		super(ctx, items);
	}
	@Override
	public int getItemResouce() {
		return R.layout.baby_content_img;
	}

	@Override
	public View getItemView(int position, View convertView) {
		Map<String, Object> map =mItems.get(position);
		ImageView baby_content_img=ViewHolderUtil.getView(convertView, R.id.baby_content_img);
		// The cache key is the text after the last slash, so "pics/a/7.png" looks up "7.png"; with
		// no slash, lastIndexOf gives -1 and the whole string is used.
		String logo=""+map.get("avatar");
		int index=logo.lastIndexOf("/");
		String filename=logo.substring(index+1);
		if(!BitmapCache.isInFileCache(filename)){
			new DownFileTask(baby_content_img,mContext).execute(logo);
		}else{
			System.err.println(BitmapCache.getFileUrl(filename));
			bitmapUtils.display(baby_content_img, BitmapCache.getFileUrl(filename));
		}
		return convertView;
	}

}
