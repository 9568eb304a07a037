/*
 * Lists the rows of the color table and lets the adapter track taps. selectdata reads every row
 * from ColorTable into contentlist, one map per row with the keys id, name, postion and state. It
 * then gives that same list to a CateColorAdapter bound to the ListView. A tap only forwards the
 * tapped position to the adapter. selectdata needs mActivity and listView to be set by initView
 * first, and onItemClick needs the adapter that selectdata creates.
 */
package com.norsalio.activity;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsalio.adapter.CateColorAdapter;
import com.norsalio.db.ColorTable;
import com.norsalio.view.TopBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QucikColorActivity extends BaseActivity implements View.OnClickListener,
            AdapterView.OnItemClickListener {
    private ListView listView;
    private View topview;
    private TextView title;
    private CateColorAdapter collectionAdapter;
    /**
     * The adapter receives this same list object. Rows are only ever appended, so a second
     * selectdata call would add the whole table again after the existing rows.
     */
    private List<Map<String, Object>> contentlist = new ArrayList<Map<String, Object>>();

    TopBarView mTopBarView;

    @Override
    protected int getContentView() {
        return R.layout.quick_color_cate;
    }

    @Override
    protected void initListener() {
        listView.setOnItemClickListener(this);

    }

    @Override
    protected void initData() {
        selectdata();
    }

    @Override
    protected void initVariable() {
    }

    @Override
    protected void initView() {
        mActivity = this;
        listView = (ListView) getView(R.id.cate_color_listview);
        mTopBarView = (TopBarView) getView(R.id.topbar);
        mTopBarView.setTitle(mActivity.getString(R.string.lovecolor));
        mTopBarView.setActivity(this);
        mTopBarView.mTvRight.setVisibility(View.GONE);
    }

    @Override
    protected void initActionBar() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_img:
            finish();
            break;

        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Only the index is passed, and the adapter resolves it against the rows it was given.
        // collectionAdapter stays null until selectdata has run.
        collectionAdapter.selectpostion(position);// 传值

    }

    public void selectdata() {
        ColorTable colortable = new ColorTable(mActivity);
        Cursor colorCursor = colortable.select();
        try {
            while (colorCursor.moveToNext()) {

                // getColumnIndex returns -1 for a column the result lacks, so all four names must
                // exist in what ColorTable.select returns. "postion" is used as written, both as
                // the column name and as the map key.
                int id = colorCursor.getInt(colorCursor.getColumnIndex(BaseColumns._ID));
                String name = colorCursor.getString(colorCursor.getColumnIndex("name"));
                String postion = colorCursor.getString(colorCursor.getColumnIndex("postion"));
                String state = colorCursor.getString(colorCursor.getColumnIndex("state"));

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("id", id);
                map.put("name", name);
                map.put("postion", postion);
                map.put("state", state);

                contentlist.add(map);
            }
        } finally {
            // Runs even when reading a row throws, so the cursor is released on failure as well as
            // after the last row.
            if (colorCursor != null)
                colorCursor.close();
        }

        // The adapter is built only after the cursor is drained and closed, so it starts with the
        // complete list.
        collectionAdapter = new CateColorAdapter(mActivity, contentlist);
        listView.setAdapter(collectionAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This clears only the activity's field. The list object itself is not emptied here.
        contentlist = null;
    }

}
