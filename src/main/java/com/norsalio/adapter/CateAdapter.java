/*
 * Lists named categories with a single-choice mark. setselectedpos saves the chosen index under
 * the "identity" preference, and getView reads that preference again on every bind. The mark
 * therefore survives restarts and always follows the value stored last.
 */
package com.norsalio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsalio.activity.R;
import com.norsalio.db.IdentityTable;
import com.norsalio.util.PreferencesUtils;

import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class CateAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> list;
    private ViewHolder viewholer;
    /**
     * Used only when no "identity" preference is stored; 0 marks the first row by default.
     */
    private int mpostion = 0;
    private boolean state = true;
    private IdentityTable identitytable;

    public CateAdapter(Context context,
                       List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
        identitytable = new IdentityTable(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int postion, View arg1, ViewGroup arg2) {
        if (arg1 == null) {
            viewholer = new ViewHolder();// 得到ViewHolder对象
            arg1 = LayoutInflater.from(context).inflate(
                    R.layout.cate_itme, null);// 导入布局
            viewholer.cate_tv = (TextView) arg1
                    .findViewById(R.id.cate_tv);
            viewholer.cate_img = (ImageView) arg1
                    .findViewById(R.id.cate_img);
            arg1.setTag(viewholer);// 为view设置标签
        } else {
            viewholer = (ViewHolder) arg1.getTag();// 取出标签
        }
        viewholer.cate_tv.setText("" + list.get(postion).get("name"));
        // The stored string is parsed as an int, so it must hold a plain number such as "2"; a
        // non-numeric value makes parseInt throw NumberFormatException.
        if (PreferencesUtils.getString(context, "identity") != null) {
            mpostion = Integer.parseInt(PreferencesUtils.getString(
                    context, "identity"));
            if (mpostion == postion) {
                viewholer.cate_img.setBackground(context.getResources()
                        .getDrawable(R.drawable.select));
            } else {
                // Recycled rows may carry the mark from an earlier position, so rows that don't
                // match clear their background.
                viewholer.cate_img.setBackground(null);
            }
        } else {
            if (mpostion == postion) {
                viewholer.cate_img.setBackground(context.getResources()
                        .getDrawable(R.drawable.select));
            } else {
                viewholer.cate_img.setBackground(null);
            }
        }
        return arg1;
    }

    class ViewHolder {
        TextView cate_tv;
        ImageView cate_img;
    }

    /*
     * 保存选中位置并刷新
     */
    public void setselectedpos(int postion) {
        mpostion = postion;
        // The preference must be written before notifyDataSetChanged, because getView reads the
        // index back from preferences rather than from this field; for example, selecting row 3
        // stores "3", and the refresh marks only row 3.
        PreferencesUtils.putString(context, "identity", mpostion + "");
        notifyDataSetChanged();
    }
}
