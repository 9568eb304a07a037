/*
 * Binds picture items to recycler view holders. Each image is decoded from a local file path built
 * from the item's pid and file name, shrunk through BitmapCache, and shown with its pinyin and
 * note text. One selected position, set from outside through setSelectedPos, decides which row
 * shows the highlight frame. Divider spacing comes from a dimension resource.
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

public class BabySoliterAdapter extends
        SimpleBaseRecyclerAdapter<Map<String, Object>, BabySoliterAdapter.ViewHolder> {

    private BitmapUtils bitmapUtils = new BitmapUtils(mContext);
    /**
     * -1 means no row is selected, since no bound position can equal it.
     */
    private int mpostion = -1;

    public BabySoliterAdapter(RecyclerView mRecyclerView, List<Map<String, Object>> data) {
        super(mRecyclerView, data);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView baby_soleirt_img, baby_select;
        TextView baby_soleirt_name, pinyin_tv;

        public ViewHolder(View convertView) {
            super(convertView);
            baby_soleirt_img = (ImageView) convertView
                    .findViewById(R.id.baby_soleirt_img1);
            baby_select = (ImageView) convertView.findViewById(R.id.baby_select);
            baby_soleirt_name = (TextView) convertView
                    .findViewById(R.id.baby_soleirt_name);
            pinyin_tv = (TextView) convertView.findViewById(R.id.pinyin_tv);
        }
    }

    /**
     * 设置选中的位置并刷新
     *
     * @param position
     */
    public void setSelectedPos(int position) {
        // Every row must be rebound because the row that was highlighted before also has to clear
        // its frame.
        mpostion = position;
        notifyDataSetChanged();
    }

    @Override
    public BabySoliterAdapter.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        return new BabySoliterAdapter.ViewHolder(createView(parent,
                R.layout.baby_solietr_image));
    }

    @Override
    public void onBindView(BabySoliterAdapter.ViewHolder viewHolder,
                           final int position) {
        Map<String, Object> map = mItems.get(position);
        String logo = "" + map.get("image");
        int index = logo.lastIndexOf("/");
        // Only the last path segment of the remote image is kept, and the local file is expected
        // at FileurL + pid + "/" + name; for example, pid 4 and "x/y/cat.png" give FileurL +
        // "4/cat.png".
        String image = logo.substring(index + 1);
        Bitmap bitmap = BitmapFactory
                .decodeFile(MyApplication.FileurL + map.get("pid") + "/" + image);
        viewHolder.baby_soleirt_img.setImageBitmap(BitmapCache.small(bitmap, 0.4, 1,
                1));
        viewHolder.pinyin_tv.setText("" + map.get("pinyin"));
        viewHolder.baby_soleirt_name.setText("" + map.get("note"));
        if (position == mpostion) {
            viewHolder.baby_select
                    .setBackgroundResource(R.drawable.baby_img_select);
        } else {
            // Holders are recycled, so a row that is not selected must have its highlight cleared
            // explicitly.
            viewHolder.baby_select
                    .setBackgroundDrawable(null);
        }
    }

    @Override
    protected int provideDividerRes() {
        return R.dimen.baby_soleirt_gallery_item_spacing;
    }

}
