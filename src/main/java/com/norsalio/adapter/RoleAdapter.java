/*
 * Role picker cells from RoleBean objects, each showing the name, an image loaded by BitmapUtils
 * from the pid folder under MyApplication.FileurL, and the role_checked mark when isState() is
 * true. Holders come from role_itme and spacing from baby_role_gallery_item_spacing, the same as
 * in Role2Adapter.
 */
package com.norsalio.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsalio.activity.R;
import com.norsalio.activity.app.MyApplication;
import com.norsalio.bean.RoleBean;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class RoleAdapter extends SimpleBaseRecyclerAdapter<RoleBean, RoleAdapter.ViewHolder> {
	private RoleTwoAdapter roleTwoAdapter;
	public static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView role_img, role_checked_img;
		TextView role_name;

		public ViewHolder(View convertView) {
			super(convertView);
			role_img = (ImageView) convertView.findViewById(R.id.role_img);
			role_name = (TextView) convertView.findViewById(R.id.role_name);
			role_checked_img = (ImageView) convertView.findViewById(R.id.role_checked);
		}
	}

	public RoleAdapter(RecyclerView recyclerView, List<RoleBean> items, RoleTwoAdapter roleTwoAdapter) {
		super(recyclerView, items);
		this.roleTwoAdapter = roleTwoAdapter;
	}

	/**
	 * As a field initializer this runs after the superclass constructor, so mContext is whatever
	 * that constructor set.
	 */
	private BitmapUtils bitmapUtils = new BitmapUtils(mContext);

	@Override
	public void onBindView(final ViewHolder viewHolder, final int position) {
		final RoleBean dataMap = mItems.get(position);
		String logo = dataMap.getImage();
		int index = logo.lastIndexOf("/");
		// "roles/3/king.png" gives index 7 and "king.png"; a value with no "/" is kept whole, and
		// a null image throws at lastIndexOf.
		String image = logo.substring(index + 1);
		bitmapUtils.display(viewHolder.role_img, MyApplication.FileurL + dataMap.getPid() + "/" + image+"");
		viewHolder.role_name.setText(dataMap.getName());
		// Each bind either sets or clears the mark, so a reused holder never keeps another item's
		// check.
		if (dataMap.isState()) {
			viewHolder.role_checked_img.setImageResource(R.drawable.role_checked);
		} else {
			viewHolder.role_checked_img.setImageBitmap(null);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(createView(parent, R.layout.role_itme));
	}

	@Override
	protected int provideDividerRes() {
		return R.dimen.baby_role_gallery_item_spacing;
	}

}
