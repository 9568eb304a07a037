/*
 * Recommendation cells for a RecyclerView: each holder from recommend_item shows the "name" value
 * and a bitmap decoded from the local copy of the "logo" value under MyApplication.FileurL and
 * "pid". Decoding happens synchronously in onBindView, and the result goes through
 * BitmapCache.small with factor 0.6; spacing comes from recommend_history_gallery_item_spacing.
 */
package com.norsalio.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsalio.activity.R;
import com.norsalio.activity.app.MyApplication;
import com.norsalio.util.BitmapCache;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;
import java.util.Map;

public class RecommendAdapter extends SimpleBaseRecyclerAdapter<Map<String, Object>, RecommendAdapter.ViewHolder> {

	public static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView recommend_img;
		TextView recommend_name;
		public ViewHolder(View convertView) {
			super(convertView);
			recommend_img=(ImageView) convertView.findViewById(R.id.recomment_img);
			recommend_name=(TextView) convertView.findViewById(R.id.recommend_name_tv);
		}
	}	
	public RecommendAdapter(RecyclerView recyclerView, List<Map<String, Object>> items) {
		super(recyclerView, items);
	}
	/**
	 * Field initializers run after the superclass constructor returns, so this receives whatever
	 * mContext that constructor set.
	 */
	BitmapUtils bitmaputils=new BitmapUtils(mContext);
	@Override
	public void onBindView(ViewHolder viewHolder, int position) {
		Map<String, Object> map = mItems.get(position);
		viewHolder.recommend_name.setText(""+map.get("name"));
		// Uses the "logo" key, not "image"; e.g. "a/b/r.png" leaves "r.png".
		String logo = "" + map.get("logo");
		int index = logo.lastIndexOf("/");
		String image = logo.substring(index + 1);
		  Bitmap bitmap=BitmapFactory.decodeFile(MyApplication.FileurL + map.get("pid") + "/"
		            + image);
		  viewHolder.recommend_img.setImageBitmap(BitmapCache.small(bitmap,0.6,1.0f,1.0f));
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(createView(parent, R.layout.recommend_item));
	}

	@Override
	protected int provideDividerRes() {
		return R.dimen.recommend_history_gallery_item_spacing;
	}

}
