/*
 * Shows color names with a multi-select check mark whose state lives in the color table. Selected
 * positions are loaded into listpostion from rows whose state is "true", once on the first bind
 * and again after every toggle. Tapping a row's image flips that row's stored state and refreshes
 * the list. getView, selectcolor and selectpostion share listpostion, so it must be reloaded after
 * each database update for the marks to match.
 */
package com.norsalio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsalio.activity.R;
import com.norsalio.db.ColorTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class CateColorAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> list;
    private ViewHolder viewholer;
    /**
     * Positions are held as strings, just as they are read from the postion column, and getView
     * parses them back to int.
     */
    private List<String> listpostion = new ArrayList<String>();

    /**
     * True until the first bind loads the selections, so the table is read once rather than on
     * every row.
     */
    private boolean state = true;
    ColorTable colordb;

    public CateColorAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
        colordb = new ColorTable(context);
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
            arg1 = LayoutInflater.from(context).inflate(R.layout.cate_itme, null);// 导入布局
            viewholer.cate_tv = (TextView) arg1.findViewById(R.id.cate_tv);
            viewholer.cate_img = (ImageView) arg1.findViewById(R.id.cate_img);
            arg1.setTag(viewholer);// 为view设置标签
        } else {
            viewholer = (ViewHolder) arg1.getTag();// 取出标签
        }
        viewholer.cate_tv.setText("" + list.get(postion).get("name"));
        // Every row starts unchecked because views are recycled; only positions found in
        // listpostion switch to the checked image.
        viewholer.cate_img.setBackground(context.getResources().getDrawable(R.drawable.check));
        if (state) {
            selectcolor();
            state = false;
        }
        for (int i = 0; i < listpostion.size(); i++) {
            if (Integer.parseInt(listpostion.get(i)) == postion) {
                viewholer.cate_img.setBackground(context.getResources().getDrawable(R.drawable.checked));
            }
        }

        // The listener is replaced on each bind so that it refers to the position this recycled
        // view now shows.
        viewholer.cate_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                selectpostion(postion);
            }
        });
        return arg1;
    }

    class ViewHolder {
        TextView cate_tv;
        ImageView cate_img;
    }

    /**
     * 获取选中的颜色
     */
    public void selectcolor() {
        listpostion.clear();
        Cursor c = colordb.select();
        try {
            while (c.moveToNext()) {
                int mId = c.getInt(c.getColumnIndex("_id"));
                String name = c.getString(c.getColumnIndex("name"));
                String postion = c.getString(c.getColumnIndex("postion"));
                String state = c.getString(c.getColumnIndex("state"));
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("_id", "" + mId);
                map.put("state", state);
                map.put("postion", postion);
                map.put("name", name);
                // Only rows whose state column is exactly the string "true" count as selected, and
                // their postion value is collected.
                if (state.equals("true")) {
                    listpostion.add(postion);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * 更新颜色的状态
     *
     * @param id
     * @param postion
     * @param state
     */
    public void updatecolor(int id, String postion, String state) {
        /**
         * 数据库操作的话，在主线程中将会很慢的。最好重新开辟线程去操作数据库
         */
        colordb.update(id, postion, state);
    }

    /**
     * 根据颜色的postion判断是否被选中为update提供条件
     *
     * @param position
     * @return
     */
    public String selectupdate(String position) {
        /**
         * 数据库操作的话，在主线程中将会很慢的。最好重新开辟线程去操作数据库
         */
        Cursor c = colordb.select(position);
        try {
            // Assumes a row exists for the position; only the first matching row's state is read.
            c.moveToNext();
            return c.getString(c.getColumnIndex("state"));
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public void selectpostion(final int postion) {
        // Flips the stored state: "true" becomes "false", and any other value becomes "true". The
        // row id comes from the list item's "id" entry, which must parse as an int.
        if (selectupdate(postion + "").equals("true")) {
            updatecolor(Integer.parseInt(list.get(postion).get("id") + ""), postion + "", "false");
        } else {
            updatecolor(Integer.parseInt(list.get(postion).get("id") + ""), postion + "", "true");
        }
        selectupdate(postion + "");
        // Selections are reloaded before the refresh so that getView sees the new state.
        selectcolor();
        notifyDataSetChanged();
    }
}
