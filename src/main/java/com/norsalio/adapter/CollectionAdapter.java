/*
 * Binds saved collection entries. Each row shows a title, a type label and an icon chosen by the
 * entry's type_id. It also shows a picture that BitmapUtils loads from a path under FileurL, built
 * from pid and the image's file name.
 */
package com.norsalio.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsalio.activity.R;
import com.norsalio.activity.app.MyApplication;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;
import java.util.Map;

public class CollectionAdapter extends SimpleBaseAdapte<Map<String, Object>> {

    private BitmapUtils bitmapUtils;

    public CollectionAdapter(Context ctx,
                             List<Map<String, Object>> items) {
        super(ctx, items);
        bitmapUtils = new BitmapUtils(ctx);
    }

    @Override
    public int getItemResouce() {
        return R.layout.collection_item;
    }

    @Override
    public View getItemView(int position, View convertView) {

        Map<String, Object> dataMap = mItems.get(position);
        TextView title = ViewHolderUtil.getView(convertView,
                R.id.collection_title);
        ImageView imageView = ViewHolderUtil.getView(convertView,
                R.id.collection_img);
        ImageView typelogo = ViewHolderUtil.getView(convertView,
                R.id.collection_icon);
        TextView typename = ViewHolderUtil.getView(convertView,
                R.id.collection_class);
        // The image entry must not be null, since toString is called on it; only the part after
        // the last slash is used, so "a/b/c.jpg" gives "c.jpg".
        String head = dataMap.get("image").toString();
        int index = head.lastIndexOf("/");
        String image = head.substring(index + 1);
        title.setText(dataMap.get("name") + "");
        // type_id values are matched as strings: "1", "2", "5", "8" and "10" each choose their own
        // icon resource, and other values set no icon.
        if (dataMap.get("type_id").equals("1")) {
            typelogo.setImageResource(R.drawable.role_icon);
        } else if (dataMap.get("type_id").equals("2")) {
            typelogo.setImageResource(R.drawable.reading_icon);
        } else if (dataMap.get("type_id").equals("5")) {
            typelogo.setImageResource(R.drawable.old_icon);
        } else if (dataMap.get("type_id").equals("8")) {
            typelogo.setImageResource(R.drawable.sing_icon);
        } else if (dataMap.get("type_id").equals("10")) {
            typelogo.setImageResource(R.drawable.picter_icon);
        }
        typename.setText(dataMap.get("type_name") + "");
        // For example, pid 12 and image "c.jpg" load FileurL + "12/c.jpg".
        bitmapUtils.display(imageView, MyApplication.FileurL
                + dataMap.get("pid") + "/" + image);
        return convertView;
    }
}
