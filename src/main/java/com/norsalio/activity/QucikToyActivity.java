/*
 * Lists the rows of the toy table and lets the adapter track taps. selectdata drains
 * ToyTable.select into contentlist, one map per row with the keys id, name, postion and state. It
 * then binds a CateToyAdapter over that list to the shared quick_color_cate list view. onItemClick
 * hands the tapped position to the adapter. initView has to set mActivity and listView before
 * selectdata uses them, and the adapter exists only after selectdata.
 */
package com.norsalio.activity;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norsalio.adapter.CateToyAdapter;
import com.norsalio.db.ToyTable;
import com.norsalio.util.DBManager;
import com.norsalio.view.TopBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QucikToyActivity extends BaseActivity implements View.OnClickListener,
            AdapterView.OnItemClickListener {

    private ListView listView;
    private CateToyAdapter collectionAdapter;
    /**
     * This is the same list the adapter is given. It only grows, so repeated selectdata calls
     * would duplicate the table's rows.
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
        mTopBarView.setTitle(mActivity.getString(R.string.loveplay));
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

        // This relies on selectdata having created collectionAdapter, since the field is null
        // until then.
        collectionAdapter.selectpostion(position);// 传值
    }

    public void selectdata() {

        ToyTable toysTable = new ToyTable(mActivity);
        DBManager.getInstance();
        Cursor toyCursor = toysTable.select();
        try {
            while (toyCursor.moveToNext()) {
                // The _ID value is stored under the key "id". Each of the four column names must
                // exist in the result, or getColumnIndex yields -1.
                int id = toyCursor.getInt(toyCursor.getColumnIndex(BaseColumns._ID));
                String name = toyCursor.getString(toyCursor.getColumnIndex("name"));
                String postion = toyCursor.getString(toyCursor.getColumnIndex("postion"));
                String state = toyCursor.getString(toyCursor.getColumnIndex("state"));

                // A new map is made for every row, so no two list entries share a map.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("id", id);
                map.put("name", name);
                map.put("postion", postion);
                map.put("state", state);

                contentlist.add(map);
            }
        } finally {
            // Closing in finally means the cursor is released even when reading a row fails.
            if (toyCursor != null)
                toyCursor.close();
        }

        // Built after the cursor is closed, so the adapter starts with every row read above.
        collectionAdapter = new CateToyAdapter(mActivity, contentlist);
        listView.setAdapter(collectionAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This drops only this field's reference, and the list object is not emptied.
        contentlist = null;
    }

}
