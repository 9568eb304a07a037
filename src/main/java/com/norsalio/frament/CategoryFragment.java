/*
 * Shows a category screen as a two-page ViewPager: one page of tiles that each open a content
 * activity, and one events page whose lists are filled from local database tables. initView
 * inflates both page layouts and looks up their child views. initVariable wires up the title, the
 * pager and the TopIndicator. initData queries the tables, binds the list adapters and hands both
 * pages to a MyViewPagerAdapter, so it relies on views set by the other two steps. Indicator taps
 * move the pager, page changes move the indicator, and taps on tiles or list rows start activities
 * with string extras.
 */
package com.norsalio.frament;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norsalio.activity.AskActivity;
import com.norsalio.activity.BabySolitaireActivity;
import com.norsalio.activity.BabySpeakActivity;
import com.norsalio.activity.HappyStudyActivity;
import com.norsalio.activity.OldStoryActivity;
import com.norsalio.activity.ParentsTellStoriesActivity;
import com.norsalio.activity.PicterActivity;
import com.norsalio.activity.R;
import com.norsalio.activity.ReadingTimeActivity;
import com.norsalio.activity.ReadingTimePlayActivity;
import com.norsalio.activity.RoleWallTwoActivity;
import com.norsalio.activity.RoledestityActivity;
import com.norsalio.activity.SingAlongSongsActivity;
import com.norsalio.adapter.EventsAdapter;
import com.norsalio.adapter.EventsTimeAdapter1;
import com.norsalio.adapter.EventsTimeAdapter2;
import com.norsalio.adapter.MyViewPagerAdapter;
import com.norsalio.db.ChantsTable;
import com.norsalio.db.CosplayTable;
import com.norsalio.db.PlayerTable;
import com.norsalio.db.ReadTogetherTable;
import com.norsalio.view.TopIndicator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the click listener for every tile, event image and "more" link, and as the
 * TopIndicator's tab listener.
 */
public class CategoryFragment extends BaseFragment implements TopIndicator.OnTopIndicatorListener, View.OnClickListener {

    /**
     * Returned by getFragmentName; the analytics calls in onResume and onPause use the separate
     * literal "CategoryFragment".
     */
    public static final String TAG = "HomeFragment";

    private TextView mTitleTv;
    private TopIndicator mTopIndicator;
    private ViewPager mViewPager;
    /**
     * Used here as the pager's page-change listener, which its constructor registers; the pager's
     * adapter is the view-based MyViewPagerAdapter.
     */
    private TabPagerAdapter mPagerAdapter;
    /**
     * Pager adapter over the list of two inflated page views.
     */
    private MyViewPagerAdapter adapter;
    private List<View> list;
    private View happy_view;
    private LinearLayout oldstory_line;
    private LinearLayout happy_line;
    private LinearLayout picter_line;
    private LinearLayout sing_song_line;
    private LinearLayout role_line;
    private LinearLayout parent_tell_line;
    private LinearLayout babyspeak_line;
    private LinearLayout readingtime_line;
    private LinearLayout babysolitair_line;
    private LinearLayout ask_line;
    /**
     * Rows from ReadTogetherTable; the list is index-aligned with sleep_listview, so a clicked
     * position maps straight to its row.
     */
    private List<Map<String, Object>> data;
    private EventsAdapter eventsAdapter;
    private View events_view;

    /**
     * Cosplay rows, each with a joined "role" string; index-aligned with role_listview.
     */
    private List<Map<String, Object>> events_list1;
    /**
     * Chant rows that back sing_listview through eventsTimeAdapter2.
     */
    private List<Map<String, Object>> events_list2;
    private EventsTimeAdapter1 eventsTimeAdapter1;
    private EventsTimeAdapter2 eventsTimeAdapter2;
    /**
     * Set in onAttach and used as the Context for inflation, table helpers and intents, so those
     * calls need the fragment to be attached.
     */
    private Activity mActivity;

    public static CategoryFragment newInstance() {
        return new CategoryFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // eventsTimeAdapter2 stays null if initData never reached selectsing, so the check avoids
        // a NullPointerException when the fragment is torn down early.
        if (eventsTimeAdapter2 != null) {
            eventsTimeAdapter2.stop();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public void onIndicatorSelected(int index) {
        // Tab index goes straight to the pager; with two pages, the valid indexes are 0 and 1.
        mViewPager.setCurrentItem(index);
    }

    @Override
    protected void initView() {

        // Both layouts are inflated with no parent, so they stay detached until the pager adds
        // them as pages.
        happy_view = LayoutInflater.from(mActivity).inflate(R.layout.classfy_park, null);
        events_view = LayoutInflater.from(mActivity).inflate(R.layout.events, null);
        sleep_events_image = (ImageView) events_view.findViewById(R.id.sleep_events_image);
        happy_events_image = (ImageView) events_view.findViewById(R.id.happy_events_image);
        sleep_view = (LinearLayout) events_view.findViewById(R.id.sleep_line);
        sleep_more = (TextView) events_view.findViewById(R.id.sleep_more);
        sleep_listview = (ListView) events_view.findViewById(R.id.sleep_listview);
        happysong_view = (LinearLayout) events_view.findViewById(R.id.happy_line);
        role_listview = (ListView) events_view.findViewById(R.id.role_listview);
        sing_listview = (ListView) events_view.findViewById(R.id.sing_listview);
        happy_more1 = (TextView) events_view.findViewById(R.id.happy_more);
        happy_more2 = (TextView) events_view.findViewById(R.id.happy_more2);

        // The tile rows come from the tiles page, and the lookups above come from the events page;
        // onClick tells them apart only by view id.
        role_line = (LinearLayout) happy_view.findViewById(R.id.role_line);
        readingtime_line = (LinearLayout) happy_view.findViewById(R.id.readingtime_line);
        babyspeak_line = (LinearLayout) happy_view.findViewById(R.id.babyspeak_line);
        ask_line = (LinearLayout) happy_view.findViewById(R.id.ask_line);
        babysolitair_line = (LinearLayout) happy_view.findViewById(R.id.babysolitaire_line);
        sing_song_line = (LinearLayout) happy_view.findViewById(R.id.sing_song_line);
        picter_line = (LinearLayout) happy_view.findViewById(R.id.picter_line);
        happy_line = (LinearLayout) happy_view.findViewById(R.id.happy_study_line);
        oldstory_line = (LinearLayout) happy_view.findViewById(R.id.oldstory_line);
        parent_tell_line = (LinearLayout) happy_view.findViewById(R.id.parent_tell_story_line);
    }

    @Override
    protected void initVariable() {
        mTitleTv = (TextView) getView(R.id.title_tv);
        mTitleTv.setText(R.string.category);
        // Must be assigned before TabPagerAdapter is built, because that constructor registers its
        // listener on mViewPager.
        mViewPager = (ViewPager) getView(R.id.view_pager);
        mPagerAdapter = new TabPagerAdapter(getFragmentManager());
        mTopIndicator = (TopIndicator) getView(R.id.top_indicator);
        mTopIndicator.setOnTopIndicatorListener(this);

    }

    @Override
    protected void initData() {
        // The select methods only append, so fresh lists are created here before they run; they
        // also need the list views found in initView.
        list = new ArrayList<View>();
        data = new ArrayList<Map<String, Object>>();
        events_list1 = new ArrayList<Map<String, Object>>();
        events_list2 = new ArrayList<Map<String, Object>>();
        selectread();
        selectsing();
        selectrole();

        adapter = new MyViewPagerAdapter(list);
        // Page order sets the indexes: 0 is the tiles page and 1 is the events page, matching
        // TabPagerAdapter's count of 2.
        list.add(happy_view);
        list.add(events_view);
        mViewPager.setAdapter(adapter);
        mViewPager.invalidate();
        mPagerAdapter.notifyDataSetChanged();
        // Only the reading list has its scrollbar hidden.
        sleep_listview.setVerticalScrollBarEnabled(false);
    }

    @Override
    protected void initListener() {
        sleep_events_image.setOnClickListener(this);
        happy_events_image.setOnClickListener(this);
        oldstory_line.setOnClickListener(this);
        happy_line.setOnClickListener(this);
        picter_line.setOnClickListener(this);
        sing_song_line.setOnClickListener(this);
        role_line.setOnClickListener(this);
        parent_tell_line.setOnClickListener(this);
        babyspeak_line.setOnClickListener(this);
        babysolitair_line.setOnClickListener(this);
        ask_line.setOnClickListener(this);
        readingtime_line.setOnClickListener(this);
        sleep_more.setOnClickListener(this);

        // position indexes data directly because EventsAdapter was built over that same list; pid
        // is stored as an Integer, and "" + turns, for example, 12 into the string "12".
        sleep_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mActivity, ReadingTimePlayActivity.class);
                intent.putExtra("pid", "" + data.get(position).get("pid"));
                intent.putExtra("name", "" + data.get(position).get("name"));
                startActivity(intent);
            }
        });

        // Same pattern over events_list1, which backs role_listview.
        role_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mActivity, RoledestityActivity.class);
                intent.putExtra("pid", "" + events_list1.get(position).get("pid"));
                intent.putExtra("name", "" + events_list1.get(position).get("name"));
                startActivity(intent);
            }
        });

        // The two "more" links on the events page open the full screens; see the matching onClick
        // cases.
        happy_more1.setOnClickListener(this);
        happy_more2.setOnClickListener(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_home;
    }


    /**
     * Inner class that reads the outer fragment's mViewPager, mActivity and mTopIndicator, so it
     * can only be built after initVariable sets the pager.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            mViewPager.setOnPageChangeListener(this);
        }

        @Override
        public Fragment getItem(int i) {
            // Each call builds a new CatoryTabFragment by class name and labels it with the
            // position, for example "message name 1".
            CatoryTabFragment mTabFragment = (CatoryTabFragment) Fragment.instantiate(
                    mActivity, CatoryTabFragment.class.getName());
            mTabFragment.setMsgName("message name " + i);
            return mTabFragment;
        }

        @Override
        public int getCount() {
            // Fixed at two, the same number of pages added in initData.
            return 2;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int index) {
            // A swipe updates the indicator; together with onIndicatorSelected, this keeps the
            // tabs and pages in step in both directions.
            mTopIndicator.setTabsDisplay(mActivity, index);
        }
    }

    /**
     * Dispatches on view id. Tile taps pass extras as strings: "environment" "1", and for several
     * screens "pid" "0" plus a fixed display name. Unmatched ids fall through to default and do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.role_line:
                startActivity(new Intent(mActivity, RoleWallTwoActivity.class));
                break;
            case R.id.readingtime_line:
                startActivity(new Intent(mActivity, ReadingTimeActivity.class));
                break;
            case R.id.babyspeak_line:
                Intent intent4 = new Intent(mActivity, BabySpeakActivity.class);
                intent4.putExtra("pid", "0");
                intent4.putExtra("environment", "1");
                intent4.putExtra("name", "宝贝自己说");
                startActivity(intent4);
                break;
            case R.id.ask_line:
                Intent intent6 = new Intent(mActivity, AskActivity.class);
                intent6.putExtra("environment", "1");
                intent6.putExtra("pid", "0");
                startActivity(intent6);
                break;
            case R.id.babysolitaire_line:
                Intent intent5 = new Intent(mActivity, BabySolitaireActivity.class);
                intent5.putExtra("environment", "1");
                intent5.putExtra("pid", "0");
                startActivity(intent5);
                break;
            case R.id.sing_song_line:
                Intent intent2 = new Intent(mActivity, SingAlongSongsActivity.class);
                intent2.putExtra("environment", "1");
                startActivity(intent2);
                break;
            case R.id.picter_line:
                Intent intent = new Intent(mActivity, PicterActivity.class);
                intent.putExtra("pid", "0");
                intent.putExtra("environment", "1");
                intent.putExtra("name", "绘本");
                startActivity(intent);
                break;
            case R.id.happy_study_line:
                Intent intent3 = new Intent(mActivity, HappyStudyActivity.class);
                intent3.putExtra("environment", "1");
                startActivity(intent3);
                break;
            case R.id.oldstory_line:
                Intent intentold = new Intent(mActivity, OldStoryActivity.class);
                intentold.putExtra("environment", "1");
                startActivity(intentold);
                break;
            case R.id.parent_tell_story_line:
                // Logs under the tag of the other fragment class before opening the screen.
                Log.e("CatoryTabFragment", "parent_tell_story_image parent_tell_story_image");
                startActivity(new Intent(mActivity, ParentsTellStoriesActivity.class));

                break;
            // The two event images act as a toggle. The tapped one gets its alternate drawable and
            // the other is reset, and only the matching section stays VISIBLE. GONE frees the
            // hidden section's space instead of leaving a gap.
            case R.id.sleep_events_image:
                sleep_events_image.setBackgroundResource(R.drawable.sleep_eventsa);
                happy_events_image.setBackgroundResource(R.drawable.happy_events);
                sleep_view.setVisibility(View.VISIBLE);
                happysong_view.setVisibility(View.GONE);
                break;
            case R.id.happy_events_image:
                sleep_events_image.setBackgroundResource(R.drawable.sleep_events);
                happy_events_image.setBackgroundResource(R.drawable.happy_eventsa);
                sleep_view.setVisibility(View.GONE);
                happysong_view.setVisibility(View.VISIBLE);
                break;
            // Each "more" link opens the same screen as the matching tile above.
            case R.id.sleep_more:
                startActivity(new Intent(mActivity, ReadingTimeActivity.class));
                break;
            case R.id.happy_more:
                startActivity(new Intent(mActivity, RoleWallTwoActivity.class));
                break;
            case R.id.happy_more2:
                startActivity(new Intent(mActivity, SingAlongSongsActivity.class));
                break;

            default:
                break;
        }
    }

    /**
     * Declared down here but assigned in initView; they are null until then, so initListener and
     * initData must run after it.
     */
    private ListView role_listview, sing_listview;
    private ListView sleep_listview;
    private ImageView sleep_events_image, happy_events_image;
    private LinearLayout sleep_view, happysong_view;
    private TextView sleep_more, happy_more1, happy_more2;


    @Override
    public void onResume() {
        super.onResume();
        // Starts analytics page timing; onPageEnd in onPause must use the same page name for the
        // pair to match.
        MobclickAgent.onPageStart("CategoryFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CategoryFragment");
    }

    /**
     * Queries the table with argument 0 and turns each row into a map keyed pid, name, image and
     * intro. Each map is appended to data, which then backs a new EventsAdapter on sleep_listview.
     */
    public void selectread() {

        ReadTogetherTable mread_todto = new ReadTogetherTable(mActivity);
        Cursor cursor = mread_todto.select(0);

        Log.e("cursor", cursor.getCount() + "");
        try {
            while (cursor.moveToNext()) {
                int pid = cursor.getInt(cursor.getColumnIndex("_id"));
                String name = cursor.getString(cursor.getColumnIndex("title"));
                String image = cursor.getString(cursor.getColumnIndex("image"));
                String intro = cursor.getString(cursor.getColumnIndex("intro"));
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("pid", pid);
                map.put("name", name);
                map.put("image", image);
                map.put("intro", intro);
                data.add(map);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        eventsAdapter = new EventsAdapter(mActivity, data);
        sleep_listview.setAdapter(eventsAdapter);

    }

    /**
     * Loads chant rows into events_list2. The map keys differ from the column names: ostsound
     * becomes "ost", mutesound becomes "mute", and totaltime is stored as "totle_time", so
     * adapters must read those exact keys.
     */
    public void selectsing() {
        ChantsTable mChantsTable = new ChantsTable(mActivity);
        Cursor cursor = mChantsTable.select(0);
        try {
            while (cursor.moveToNext()) {
                int pid = cursor.getInt(cursor.getColumnIndex("_id"));
                String name = cursor.getString(cursor.getColumnIndex("title"));
                int total_time = cursor.getInt(cursor.getColumnIndex("totaltime"));
                String lyrics = cursor.getString(cursor.getColumnIndex("lyrics"));
                String image = cursor.getString(cursor.getColumnIndex("image"));
                String ostsound = cursor.getString(cursor.getColumnIndex("ostsound"));
                String mutesound = cursor.getString(cursor.getColumnIndex("mutesound"));
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("pid", pid);
                map.put("name", name);
                map.put("lyrics", lyrics);
                map.put("image", image);
                map.put("ost", ostsound);
                map.put("mute", mutesound);
                map.put("totle_time", total_time);
                events_list2.add(map);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // Kept in a field so onDestroy can call stop() on it.
        eventsTimeAdapter2 = new EventsTimeAdapter2(mActivity, events_list2);

        sing_listview.setAdapter(eventsTimeAdapter2);
    }

    /**
     * For each cosplay row, selectplay runs a second query while the outer cursor is still open.
     * The outer cursor is closed only after every row has been read.
     */
    public void selectrole() {
        CosplayTable mCosplayTable = new CosplayTable(mActivity);
        Cursor cursor = mCosplayTable.select(0);

        try {
            while (cursor.moveToNext()) {
                int pid = cursor.getInt(cursor.getColumnIndex("_id"));
                String name = cursor.getString(cursor.getColumnIndex("title"));
                String image = cursor.getString(cursor.getColumnIndex("image"));
                String intro = cursor.getString(cursor.getColumnIndex("intro"));
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("pid", pid);
                map.put("name", name);
                map.put("image", image);
                map.put("intro", intro);

                // Role names joined in reverse order, each followed by three spaces
                String str = "";
                // Example: players "A" then "B" give "A   " after the first pass and "B   A   "
                // after the second; a title with no players gets "".
                List<Map<String, Object>> players = selectplay(pid);
                for (int i = 0; i < players.size(); i++) {
                    str = players.get(i).get("name") + "   " + str;
                }
                map.put("role", str);
                events_list1.add(map);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        Log.e("list", events_list1 + "");
        eventsTimeAdapter1 = new EventsTimeAdapter1(mActivity, events_list1);

        role_listview.setAdapter(eventsTimeAdapter1);

    }

    /**
     * Returns a new list with one map per player row for title_id, or an empty list when there are
     * none. Each map also carries title_id under "pid", so it can be traced back to its title.
     */
    public List<Map<String, Object>> selectplay(int title_id) {
        PlayerTable mPlayerTable = new PlayerTable(mActivity);
        Cursor cursor = mPlayerTable.select(title_id);
        List<Map<String, Object>> players = new ArrayList<Map<String, Object>>();
        try {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String image = cursor.getString(cursor.getColumnIndex("image"));
                String code = cursor.getString(cursor.getColumnIndex("code"));
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("id", id);
                map.put("image", image);
                map.put("code", code);
                map.put("name", name);
                map.put("pid", title_id);
                players.add(map);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return players;

    }

}
