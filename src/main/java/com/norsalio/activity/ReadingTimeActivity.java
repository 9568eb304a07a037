/*
 * Shows read-together entries in a pull-to-load list, five at a time. initData fills list with
 * every matching row, using one selectdb query per id in ResourceDataUitl.resourcelist2, or a
 * single query for 0 if that list is empty. prepareData then copies the first PAGESIZE entries
 * into listData, which backs the adapter. Each load-more gesture waits two seconds, stops the
 * list's loading indicators, appends the next page from list to listData and refreshes the
 * adapter. A tap opens ReadingTimePlayActivity with the tapped entry's pid and name. On first
 * visits a guide overlay is shown until it is tapped.
 */
package com.norsalio.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.provider.BaseColumns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsalio.adapter.ReadingTimeAdapter;
import com.norsalio.db.ReadTogetherTable;
import com.norsalio.util.DBManager;
import com.norsalio.util.MyPreferences;
import com.norsalio.util.ResourceDataUitl;
import com.norsalio.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadingTimeActivity extends BaseActivity implements View.OnClickListener,
            AdapterView.OnItemClickListener, XListView.IXListViewListener {
    protected static final int Map = 0;
    private XListView reading_listview;
    /**
     * The full result of all queries. The adapter never sees this list directly and only receives
     * pages copied into listData.
     */
    private List<Map<String, Object>> list;

    private View topview;
    private TextView title;
    private ImageView back_img;
    private TextView right_title;

    private RelativeLayout readingtime_guider;

    private Handler handler;
    private ReadingTimeAdapter adapter;

    View loadview;
    private int count;
    /**
     * The page size. For 12 rows, the first page shows indices 0-4, later loads add 5-9 and then
     * 10-11, and any further load adds nothing.
     */
    private int PAGESIZE = 5;

    /**
     * The adapter's backing list. Entries are copied from list in order, so listData stays a
     * prefix of list as long as the adapter's count matches its size.
     */
    private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();

    @Override
    protected int getContentView() {
        return R.layout.readingtime;
    }

    @Override
    protected void initListener() {
        back_img.setOnClickListener(this);
        reading_listview.setXListViewListener(this);
        reading_listview.setPullLoadEnable(true);
    }

    @Override
    protected void initData() {

        // Each stored id is parsed from its string form, so a non-numeric entry makes
        // Integer.parseInt throw. Rows from every id accumulate in list in the order of
        // resourcelist2.
        if (ResourceDataUitl.resourcelist2.size() > 0) {
            for (int i = 0; i < ResourceDataUitl.resourcelist2.size(); i++) {
                selectdb(Integer.parseInt("" + ResourceDataUitl.resourcelist2.get(i)));
            }
        } else {
            selectdb(0);
        }

        // The page must be prepared before count is read and the adapter is built, so the adapter
        // starts with up to PAGESIZE rows.
        prepareData();
        count = listData.size();
        adapter = new ReadingTimeAdapter(mActivity, listData);
        reading_listview.setAdapter(adapter);

    }

    @Override
    protected void initVariable() {
        // The handler is created here and used for the delayed load-more work and for removing it
        // again in onDestroy.
        handler = new Handler();
    }

    @Override
    protected void initView() {
        mActivity = this;
        readingtime_guider = (RelativeLayout) getView(R.id.readingtime_guider);
        topview = getView(R.id.title);
        back_img = (ImageView) topview.findViewById(R.id.back_img);
        title = (TextView) topview.findViewById(R.id.title_tv);
        right_title = (TextView) topview.findViewById(R.id.right_title);
        back_img.setVisibility(View.VISIBLE);
        title.setText("共读好时光");
        reading_listview = (XListView) getView(R.id.reading_listview);

        // list must exist before initData runs selectdb, which appends into it.
        list = new ArrayList<Map<String, Object>>();

        reading_listview.setOnItemClickListener(this);
    }

    @Override
    protected void initActionBar() {
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int postion, long arg3) {
        Intent intent = new Intent(mActivity, ReadingTimePlayActivity.class);
        // The index is shifted down by one, so position 1 reads list entry 0. It reads list rather
        // than listData, which gives the same entry while listData is a prefix of list.
        intent.putExtra("pid", "" + list.get(postion - 1).get("pid"));
        intent.putExtra("name", "" + list.get(postion - 1).get("name"));
        startActivity(intent);

    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
        case R.id.back_img:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The check runs on every start, so the overlay hides as soon as the flag has been stored.
        addguiderimage();
    }

    // 引导页
    public void addguiderimage() {
        // The guide flag is keyed by the fully qualified class name. Until the flag is stored, the
        // overlay keeps its layout visibility and a tap hides it and records the flag.
        if (MyPreferences.activityIsGuided(this, getClass().getName())) {
            readingtime_guider.setVisibility(View.GONE);
        } else {
            readingtime_guider.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    readingtime_guider.setVisibility(View.GONE);
                    MyPreferences.setIsGuided(getApplicationContext(), ReadingTimeActivity.this.getClass().getName());
                }
            });
        }
    }

    public void selectdb(int i) {
        ReadTogetherTable myTable = new ReadTogetherTable(mActivity);
        DBManager.getInstance();
        // select(i) filters by the given id. Rows are appended to list, so repeated calls collect
        // the results of several ids.
        Cursor myCursor = myTable.select(i);
        try {
            while (myCursor.moveToNext()) {

                int id = myCursor.getInt(myCursor.getColumnIndex(BaseColumns._ID));
                // The "title" column is stored under "name" and _ID under "pid", which are the
                // keys onItemClick reads.
                String name = myCursor.getString(myCursor.getColumnIndex("title"));
                String image = myCursor.getString(myCursor.getColumnIndex("image"));
                String intro = myCursor.getString(myCursor.getColumnIndex("intro"));

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("pid", id);
                map.put("name", name);
                map.put("image", image);
                map.put("intro", intro);
                list.add(map);
            }
        } finally {
            // The cursor is closed in finally, so it is released even when a row read fails.
            if (myCursor != null)
                myCursor.close();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load-more still pending would read the list cleared below.
        handler.removeCallbacksAndMessages(null);
        list = null;
    }

    private void prepareData() {
        // Copies list indices 0 to PAGESIZE-1. The bounds check lets a shorter list, such as 3
        // rows, fill only what exists.
        for (int i = 0; i < PAGESIZE; i++) {
            if (i < list.size())
                listData.add(list.get(i));
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // The page is added two seconds later on the main thread's handler, and the indicators are
        // stopped at the same time.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
                // Indicators are stopped first and then the data is extended, and
                // notifyDataSetChanged must follow so the new rows appear.
                loadMoreData();
                adapter.notifyDataSetChanged();
            }
        }, 2000);
    }

    private void loadMoreData() {
        // The next page starts where the adapter's current count ends. For a count of 5 this
        // copies indices 5 through 9 while they exist.
        count = adapter.getCount();// 已有数量
        for (int i = count; i < count + PAGESIZE; i++) {
            if (i < list.size())
                listData.add(list.get(i));
        }
        count = listData.size();
    }

    private void onLoad() {
        reading_listview.stopRefresh();
        reading_listview.stopLoadMore();
        // The pattern gives a timestamp such as 2000-01-01 12:00:00, taken from the current clock
        // and shown as the list's refresh time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = format.format(new Date(System.currentTimeMillis()));
        reading_listview.setRefreshTime(date);
    }

}
