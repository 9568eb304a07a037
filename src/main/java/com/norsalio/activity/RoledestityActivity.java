/*
 * Runs a page-by-page role-play of one story. Rows keyed by the intent's "pid" are read from local
 * tables: the roles, the pages, and each page's paragraphs. Only the current page is shown, inside
 * a ViewFlipper child that holds the page image and a paragraph list driven by RoleTwoAdapter.
 * Horizontal flings move the shared page index count, and the page is then rebuilt through cut and
 * selectpagecontent. A role popup pushes the chosen role code and identity into the paragraph
 * adapter. A record button toggles an AMR recording that is kept in RecordTable or deleted, and a
 * praise button toggles a local and a remote favorite. initData depends on pid and on views that
 * initView sets.
 */
package com.norsalio.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.adapter.Role2Adapter;
import com.norsalio.adapter.RoleAdapter;
import com.norsalio.adapter.RoleTwoAdapter;
import com.norsalio.adapter.SimpleBaseRecyclerAdapter;
import com.norsalio.bean.RoleBean;
import com.norsalio.db.CollectTable;
import com.norsalio.db.CosplayPageTable;
import com.norsalio.db.CosplayParagraphTable;
import com.norsalio.db.PlayTable;
import com.norsalio.db.PlayerTable;
import com.norsalio.db.RecordTable;
import com.norsalio.util.Constants;
import com.norsalio.util.DBManager;
import com.norsalio.util.GlobalConfig;
import com.norsalio.util.HuanxinUitls;
import com.norsalio.util.JsonValidator;
import com.norsalio.util.MyPreferences;
import com.norsalio.util.PreferencesUtils;
import com.norsalio.util.Promptutil;
import com.norsalio.util.RecordUtil;
import com.norsalio.util.ResourceDataUitl;
import com.norsalio.util.SendNetUitl;
import com.norsalio.util.ToastUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 角色扮演
 */
public class RoledestityActivity extends BaseActivity implements View.OnClickListener, GestureDetector.OnGestureListener {
    /**
     * Play/pause button for the current page. Its image switches between role_pause and role_paly
     * together with play_state.
     */
    public ImageView role_img_paly;
    private ImageView back_img ;
    private ImageView role_img_list ;
    private ImageView role_img_record ;
    private ImageView show_img ;
    private TextView title ,right_title;
    private Chronometer chrotime;
    private View topview;
    /**
     * Story id from the intent extra "pid". It is parsed to int for table queries and used as the
     * folder name under MyApplication.FileurL for images, sounds and recordings.
     */
    public String pid ;
    /**
     * Wall-clock millis taken from Date when recording starts. It is part of the recording file
     * name, and with stoptime it decides whether the take is kept.
     */
    private long starttime;
    private long stoptime ;
    private RecordTable role_RecordDB;
    private  ImageView role_img_content ;
    private  TextView whole_reading_img ;
    private BitmapUtils bitmapUtils;
    public boolean flag=true;
    /**
     * True means the page is idle and the next tap on role_img_paly starts playback; false means
     * playback is running. Each newly built page view resets it to true.
     */
    public boolean play_state =true;
    private ListView listview;
    private GestureDetector detector;
    private Role2Adapter role2adpter;
    private  PopupWindow popupWindow ;
    private View view_role;
    private RoleAdapter role1adpater;
    private RelativeLayout role_relative_cancel;
    private ViewFlipper viewFlipper;
    private View view ;
    private String  audioname ;//故事名字
    private RecyclerView parent_role_gridview,baby_role_gridview;
    private RelativeLayout roledestiy_guider;
    private ImageView imageguider1,image_list,imageguider2,imageguider3,imageguider4;
    /**
     * Guide overlay tap counter starting at 1. The first tap raises it to 2, which selects the
     * second guide step in addguiderimage.
     */
    private int countcilick =1 ;
    private RelativeLayout realitv ,role_bg;
    private RoleTwoAdapter roleAdapter;
    /**
     * One map per page row with keys pageid, pid, title and image, in cursor order. The field
     * count indexes into this list.
     */
    private List<Map<String,Object >> pageid = new ArrayList<Map<String,Object>>() ;
    /**
     * Five-character string generated once in initData. Together with starttime it makes each
     * recording file name unique within this activity.
     */
    private String randomStr ="";
    /**
     * Roles of this story, shared by both popup adapters. Each bean's state/state2 pair is cycled
     * by clicks in setgarry.
     */
    private List<RoleBean> listrole = new ArrayList<RoleBean>();
    /**
     * One-shot timer created in insertplaytime and cancelled in onDestroy.
     */
    private Timer timer;
    /**
     * Last role picked in the popup. identity is "0" when picked from the baby list and "1" from
     * the parent list. Both are re-applied to each new page's adapter.
     */
    private String code="",identity="";
    /**
     * Recorder for the current take, created afresh on each record start so it writes to that
     * take's path.
     */
    private RecordUtil mRecordUtil;
    @Override
    protected void initListener() {
        // Every button routes into onClick. The popup's cancel view is registered separately in
        // showPopwindow1.
        role_img_list.setOnClickListener(this);
        back_img.setOnClickListener(this);
        right_title.setOnClickListener(this);
        role_img_record.setOnClickListener(this);
        whole_reading_img.setOnClickListener(this);
        show_img.setOnClickListener(this);
        role_img_paly.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The order matters: roles are loaded first, then the page list, and only then can
        // pageid.get(count) with count 0 be read. At least one page row must exist for this pid.
        selectplay( Integer.parseInt(pid));
        selectpage( Integer.parseInt(pid));
        selectpagecontent( Integer.parseInt(""+pageid.get(count).get("pageid")));
        randomStr= SendNetUitl.getRandomString(5);
        CollectTable collent = new CollectTable( mActivity);
        // Any collect row for this pid means the story is already a favorite. In that case
        // stateflag is false, the filled icon shows, and the next tap removes it.
        Cursor cursor1 = collent.select(pid);
        if(cursor1.getCount()>0){
            stateflag = false;
            show_img.setImageResource(R.drawable.pic_btn_praisea);

        }else{
            stateflag = true;
            show_img.setImageResource(R.drawable.pic_btn_praise);
        }
    }

    @Override
    protected void initVariable() {

    }

    @Override
    protected void initView() {
        // Set first because PreferencesUtils, BitmapUtils and the guide setup below all take
        // mActivity.
        mActivity = RoledestityActivity.this ;
        role_img_list = getView(R.id.role_img_list) ;
        role_img_record = getView(R.id.role_img_record) ;
        topview = getView(R.id.title);
        back_img = (ImageView) topview.findViewById(R.id.back_img);
        title = (TextView) topview.findViewById(R.id.title_tv);
        right_title = (TextView) topview.findViewById(R.id.right_title);
        back_img.setVisibility(View.VISIBLE);
        audioname =getIntent().getStringExtra("name");
        title.setText(audioname);
        right_title.setVisibility(View.VISIBLE);
        right_title.setText("选角色");
        viewFlipper =getView(R.id.role_viewfiler);
        // The activity itself receives the gesture callbacks. onTouchEvent feeds events in, so
        // flings reach onFling.
        detector = new GestureDetector(this);
        roledestiy_guider = getView(R.id.roledestity_guider);
        role_bg = getView(R.id.role_bg);
        realitv = getView(R.id.relative);
        imageguider1 = getView(R.id.role_guider1);
        imageguider2 = getView(R.id.role_guider2);
        imageguider3 = getView(R.id.role_guider3);
        imageguider4 = getView(R.id.role_guider4);
        image_list = getView(R.id.rolelist_guider);
        // Screen height stored under GlobalConfig.Height places the guide images around
        // mid-screen. For example, height 1920 gives image_list a top margin of 945 and
        // imageguider2 a top margin of 1110.
        int height  = PreferencesUtils.getInt(mActivity, GlobalConfig.Height);
        ViewGroup.MarginLayoutParams imagelayoutparmas = (ViewGroup.MarginLayoutParams) image_list.getLayoutParams();
        imagelayoutparmas.setMargins(10, (height/2)-15, 0, 100);
        image_list.requestLayout();
        ViewGroup.MarginLayoutParams imagelayoutparmas1 = (ViewGroup.MarginLayoutParams) imageguider2.getLayoutParams();
        imagelayoutparmas1.setMargins(10,height/2+150, 0, 0);
        imageguider2.requestLayout();
        chrotime = getView(R.id.time);
        whole_reading_img= getView(R.id.whole_reading_img);
        show_img = getView(R.id.show_img);
        bitmapUtils =new BitmapUtils(mActivity);
        // Read before insertplaytime, whose delayed task inserts a play row under this pid.
        pid=getIntent().getStringExtra("pid");
        addguiderimage();
        role_img_paly = getView(R.id.role_img_paly);
        // Starts the 60-second delay after which the story is recorded in PlayTable.
        insertplaytime();

    }

    @Override
    protected void initActionBar() {

    }

    @Override
    protected int getContentView() {
        return R.layout.roleviewfile;
    }

    /**
     * Index of the shown page in pageid. Only onFling changes it, and it keeps the value between 0
     * and pageid.size()-1.
     */
    private  int count = 0 ;
    /**
     * 角色扮演的中间图片以及下面的表格
     * @param logo
     * @param list
     * @return
     */
    private View initviewfliechider(String logo ,List<Map<String,Object>> list){
        // Builds a fresh roledetails view for a page. It sizes the image to height/2.8 (1920 gives
        // 685), loads it from the story folder, updates the title, notifies the peer id if one is
        // set, and swaps in a new paragraph adapter carrying the current role choice.
        String oppuid= ResourceDataUitl.oppgotyeid;
        view = LayoutInflater.from(mActivity).inflate(R.layout.roledetails,
                null);
        role_img_content = (ImageView) view.findViewById(R.id.roledetils);
        int height  = PreferencesUtils.getInt(mActivity, GlobalConfig.Height);
        RelativeLayout.LayoutParams linearparmas = (RelativeLayout.LayoutParams) role_img_content.getLayoutParams();
        linearparmas.height = (int)((height)/2.8);
        role_img_content.setLayoutParams(linearparmas);
        // Only the last path segment of logo is kept. For example, "a/b/p1.png" gives index 3 and
        // image "p1.png". With no slash the index is -1 and the whole string stays.
        int index = logo.lastIndexOf("/");
        String image=logo.substring(index+1);
        bitmapUtils.display(role_img_content, MyApplication.FileurL+pid+"/"+image);
        // With count 0 and 12 pages the title ends in "1/12页", so the shown page number is count
        // plus one.
        title.setText(audioname+(count+1)+"/"+pageid.size()+"页");
        // Only when ResourceDataUitl.oppgotyeid is non-empty are the display and stopPlay messages
        // sent for the new page.
        if( oppuid !=null && !oppuid.equals("")){
            HuanxinUitls.getInstance().send("display", mActivity,1, Integer.parseInt(pid), logo, oppuid);
            HuanxinUitls.getInstance().sendanimer("stopPlay", oppuid);
        }
        listview = (ListView) view.findViewById(R.id.role_listview);
        listview.setDividerHeight(0);
        listview.setVerticalScrollBarEnabled(false);
        // The previous page's adapter is stopped before being replaced, so its playback does not
        // carry over to the new page.
        if(roleAdapter!=null){
            roleAdapter.stop();
        }
        roleAdapter = new RoleTwoAdapter(mActivity, list, listview,this);
        listview.setAdapter(roleAdapter);
        // Re-applies the role last chosen in the popup, because every page gets a new adapter
        // instance.
        roleAdapter.selectrole(code, identity);
        // A new page always starts idle, which keeps the button image and play_state in agreement.
        role_img_paly.setImageResource(R.drawable.role_pause);
        play_state =true;
        return  view;
    }

    /**
     * 加载当前页的内容
     */
    public void cut(){
        // Loads the page at count and appends its view. The guard skips a count one past the end,
        // which onFling never produces.
        if(count !=pageid.size()){
            selectpagecontent( Integer.parseInt(""+pageid.get(count).get("pageid")));
        }
    }
    /**
     * True means the story is not a favorite yet, so the next praise tap adds it.
     */
    private boolean stateflag =true ;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.show_img:
                // The uid is read as stored and sent unchanged to show.
                String uid =PreferencesUtils.getString(mActivity, "uid");
                if(stateflag){
                    ToastUtil.show(mActivity, "已收藏");
                    stateflag=false;
                    // The local row and the icon change right away. The server request in show
                    // runs asynchronously and its result does not alter them.
                    addcollect();
                    show(Constants.SHOW,"add",uid);
                    show_img.setImageResource(R.drawable.pic_btn_praisea);
                }else{
                    ToastUtil.show(mActivity, "取消收藏");
                    stateflag=true;
                    deletcollect(audioname);
                    show(Constants.SHOW,"del",uid);
                    show_img.setImageResource(R.drawable.pic_btn_praise);
                }
                break;
            case R.id.role_img_paly:
                // Playback starts from the first paragraph's sound, so currentlist must hold at
                // least one paragraph. For example, "x/y/s1.amr" becomes FileurL + pid +
                // "/s1.amr".
                if(play_state){
                    String soundname = ""+currentlist.get(0).get("sound");
                    int index = soundname.lastIndexOf("/");
                    String sound=soundname.substring(index+1);
                    roleAdapter.playlist(MyApplication.FileurL+pid+"/"+sound);
                    role_img_paly.setImageResource(R.drawable.role_paly);
                    play_state=false;
                }else{
                    // Stopping also clears the highlighted paragraph with -1 and tells the peer
                    // id, if set, to stop.
                    roleAdapter.stop();
                    roleAdapter.setSelectedPos(-1);
                    String oppid= ResourceDataUitl.oppgotyeid;
                    if( oppid !=null && !oppid.equals("")){
                        HuanxinUitls.getInstance().sendanimer("stopPlay", oppid);
                    }
                    role_img_paly.setImageResource(R.drawable.role_pause);
                    play_state=true;
                }
                break;
            case R.id.role_img_list:
                Intent intent=new Intent(mActivity,LocalRecordActivity.class);
                // typeid "1" matches the record type written by insertrecord for this screen.
                intent.putExtra("typeid","1");
                startActivity(intent);
                break;
            case R.id.role_img_record:
                Date date = new Date();
                // state true means not recording, so this tap starts a take; otherwise stoprecord
                // ends it.
                if(state){
                    chrotime.setVisibility(View.VISIBLE);
                    // 获得手机开机到现在的时间
                    chrotime.setBase(SystemClock.elapsedRealtime());
                    chrotime.start();
                    role_img_record.setImageResource(R.drawable.role_recorda);
                    starttime =date.getTime();
                    // The path is FileurL + pid + "/record_android_" + randomStr + starttime +
                    // ".amr". stoprecord rebuilds this same path from the fields, so pid,
                    // randomStr and starttime must stay unchanged until the stop.
                    String path=MyApplication.FileurL+pid+"/record_android_"+randomStr+starttime+".amr";
                    mRecordUtil = new RecordUtil(path);
                    // state flips before start(), so even if start throws, the next tap goes to
                    // stoprecord, which resets the UI.
                    state =false ;
                    try {
                        mRecordUtil.start();
                    }catch (Exception e){
                        Log.e("角色扮演",e.toString());
                    }
                }else{
                    stoprecord();
                }

                break ;
            case  R.id.role_relative_cancel:
                // Restores full window opacity before closing the role popup.
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
                popupWindow.dismiss();
                break;
            case R.id.right_title:
                showPopwindow1();
                break;


        }
    }
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // A swipe counts only past 120 pixels horizontally. For example, e1.x 500 and e2.x 300
        // give 200, which moves to the next page. On the last page count stays put and false is
        // returned.
        boolean result = false;
        // 滑动距离大于120像素时才算是滑动了
        int distance = 120;
        if (e1.getX() - e2.getX() > distance) { // 向左滑动
            if(count == pageid.size()-1){
                count =pageid.size()-1;
            }else{
                count++ ;
                // Task posts its work to a later main-thread turn, so showNext runs first on the
                // current child. The flipper is then cleared and the page at the new count is
                // added.
                new Task().execute("");
                viewFlipper.showNext();
                result = true;
            }

        }else if (e1.getX() - e2.getX() < - distance) {// 向右滑动
            // On the first page a right swipe changes nothing and returns false.
            if(count ==0){
                count =0 ;
            }else{
                count-- ;
                new Task().execute("");
                viewFlipper.showPrevious();
                result =true ;
            }


        }
        return result;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touch events go to the gesture detector. Its return value decides whether the
        // activity consumed them.
        return this.detector.onTouchEvent(event);
    }

    /**
     * Does nothing in the background. Its only role is to defer onPostExecute, which empties the
     * flipper and adds the view for the new count, so the flipper holds one page at a time.
     */
    private class Task extends AsyncTask<String, Integer, String> {

        // 可变长的输入参数，与AsyncTask.exucute()对应
        @Override
        protected String doInBackground(String... params) {
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            viewFlipper.removeAllViews();
            cut();
        }
    }

    /**
     * 启动定时器，一分钟后执行一次
     */
    private void insertplaytime(){
        // Schedules one run on the Timer's own thread. It reads the page at count at that moment
        // and hands it to insertplay, which only inserts when no PlayTable row exists for pid.
        timer = new Timer() ;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                insertplay(pid,"1",audioname,""+pageid.get(count).get("image"));
            }
        };
        // 60 * 1000 = 60000 ms, one minute after initView.
        timer.schedule(task, 60*1000);
    }
    /**
     * 选择角色的popwindow
     */
    protected void showPopwindow1() {
        // A new popup view is inflated on each open, so its role lists and adapters are rebuilt
        // from listrole every time.
        view_role = getLayoutInflater().inflate(R.layout.selectrole, null);
        parent_role_gridview =(RecyclerView) view_role.findViewById(R.id.parent_role_grid);
        baby_role_gridview =(RecyclerView) view_role.findViewById(R.id.baby_role_grid);
        role_relative_cancel = (RelativeLayout) view_role.findViewById(R.id.role_relative_cancel);
        setgarry(baby_role_gridview,parent_role_gridview);
        role_relative_cancel.setOnClickListener(this);
        popupWindow = new PopupWindow(view_role, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable with a background drawable. On older platform versions
        // the background is what allows outside touches to dismiss the popup.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation((View) findViewById(R.id.roledetile_view), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 角色扮演显示
     */
    private  void setgarry(RecyclerView babyGrid, RecyclerView parentGrid) {
        // An empty role list hides both lists instead of showing blank rows.
        if (listrole != null && listrole.size() > 0) {
            babyGrid.setVisibility(View.VISIBLE);
            parentGrid.setVisibility(View.VISIBLE);
        } else {
            babyGrid.setVisibility(View.GONE);
            parentGrid.setVisibility(View.GONE);
        }

        // The grids are freshly inflated on each open, so both lack a layout manager and get
        // horizontal ones here.
        if (babyGrid.getLayoutManager() == null && parentGrid.getLayoutManager() == null) {
            RecyclerView.LayoutManager lm = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
            babyGrid.setLayoutManager(lm);
            RecyclerView.LayoutManager ly = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
            parentGrid.setLayoutManager(ly);
        }
        // Both adapters share listrole and the current page's roleAdapter, so a pick acts on the
        // page shown when the popup opened.
        role1adpater = new RoleAdapter(babyGrid, listrole,roleAdapter);
        babyGrid.setAdapter(role1adpater);
        role1adpater.setOnItemClickListener(new SimpleBaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                // Cycles the pair (state, state2). Beans start at (false, true) from selectplay,
                // so taps go (true, false), then (false, false), then (false, true). A (true,
                // true) pair is left unchanged.
                if(!listrole.get(position).isState()&&!listrole.get(position).isState2()){
                    listrole.get(position).setState(false);
                    listrole.get(position).setState2(true);
                }else if(!listrole.get(position).isState()&&listrole.get(position).isState2()){
                    listrole.get(position).setState(true);
                    listrole.get(position).setState2(false);
                }else if(listrole.get(position).isState()&&!listrole.get(position).isState2()){
                    listrole.get(position).setState(false);
                    listrole.get(position).setState2(false);
                }
                // Both lists render the same beans, so both are refreshed after any change.
                role1adpater.notifyDataSetChanged();
                role2adpter.notifyDataSetChanged();
                // The chosen code is stored with identity "0" for later pages and applied at once
                // to the current adapter.
                code=listrole.get(position).getCode();
                identity="0";
                roleAdapter.selectrole(code,identity);
            }
        });
        // Same three-step cycle as the baby list, but a pick here records identity "1".
        role2adpter = new Role2Adapter(parentGrid, listrole,roleAdapter);
        parentGrid.setAdapter(role2adpter);
        role2adpter.setOnItemClickListener(new SimpleBaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                if(!listrole.get(position).isState()&&!listrole.get(position).isState2()){
                    listrole.get(position).setState(false);
                    listrole.get(position).setState2(true);
                }else if(!listrole.get(position).isState()&&listrole.get(position).isState2()){
                    listrole.get(position).setState(true);
                    listrole.get(position).setState2(false);
                }else if(listrole.get(position).isState()&&!listrole.get(position).isState2()){
                    listrole.get(position).setState(false);
                    listrole.get(position).setState2(false);
                }
                role1adpater.notifyDataSetChanged();
                role2adpter.notifyDataSetChanged();
                code=listrole.get(position).getCode();
                identity="1";
                roleAdapter.selectrole(code,identity);

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 角色扮演增加引导图
     */
    public void addguiderimage(){
        // The guided flag is stored per class name, so the overlay appears only until the last
        // step is passed once. Taps 2, 3 and 4 reveal successive guide images. Any later tap hides
        // the overlay, restores right_title and saves the flag.
        if(MyPreferences.activityIsGuided(this,getClass().getName())){
            roledestiy_guider.setVisibility(View.GONE);
        }else{
            roledestiy_guider.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    countcilick++;
                    if(countcilick == 2){
                        imageguider1.setVisibility(View.GONE);
                        image_list.setVisibility(View.VISIBLE);
                        imageguider2.setVisibility(View.VISIBLE);
                    }else if(countcilick==3){
                        imageguider1.setVisibility(View.GONE);
                        image_list.setVisibility(View.GONE);
                        imageguider2.setVisibility(View.GONE);
                        imageguider3.setVisibility(View.VISIBLE);
                        realitv.setVisibility(View.VISIBLE);
                    }else if(countcilick ==4){
                        imageguider1.setVisibility(View.GONE);
                        image_list.setVisibility(View.GONE);
                        imageguider2.setVisibility(View.GONE);
                        imageguider3.setVisibility(View.GONE);
                        realitv.setVisibility(View.GONE);
                        role_bg.setVisibility(View.VISIBLE);
                        imageguider4.setVisibility(View.VISIBLE);
                        right_title.setVisibility(View.GONE);
                    }else{
                        roledestiy_guider.setVisibility(View.GONE);
                        right_title.setVisibility(View.VISIBLE);
                        MyPreferences.setIsGuided(getApplicationContext(), RoledestityActivity.this.getClass().getName());
                    }
                }
            });
        }
    }

    /**
     * true means no recording is in progress. onClick and stoprecord flip it as a pair.
     */
    private boolean state =true;

    /**
     * 停止录音
     */
    public void stoprecord(){
        // Does nothing when idle, so calling it from onDestroy without an active take has no
        // effect.
        if(!state){
            Date date = new Date();
            role_img_record.setImageResource(R.drawable.role_record);
            stoptime= date.getTime();
            state =true ;
            chrotime.setBase(SystemClock.elapsedRealtime());
            chrotime.stop();
            chrotime.setVisibility(View.GONE);
            // Takes under five seconds are discarded. For example, a stop 3200 ms after the start
            // is below 5000, so the recorder stops, "too short" is shown and the file is deleted
            // even if stop threw.
            if(stoptime-starttime <5000){
                try{
                    mRecordUtil.stop();
                    Promptutil.showPopwindow(findViewById(R.id.role_promat), mActivity,R.drawable.record_prompt, "录音时间太短");
                }catch(Exception e){

                }

                File file = new File(MyApplication.FileurL+pid+"/record_android_"+randomStr+starttime+".amr");
                file.delete();
            }else{
                try{
                    mRecordUtil.stop();
                    Promptutil.showPopwindow(findViewById(R.id.role_promat), mActivity, R.drawable.record_promptok, "录音完成");
                }catch (Exception e){
                    Log.e("stop",e.toString());
                }
                // Whole seconds through integer division: 7800 ms is stored as "7".
                String time= (stoptime-starttime)/1000+"";
                SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The stored date is the start moment, formatted from starttime.
                String datetime=sdf.format(starttime);
                try {
                    // available() on a freshly opened file stream gives its byte length. If the
                    // file is missing, the exception skips the insert and prints the trace.
                    InputStream  input = new FileInputStream(MyApplication.FileurL+pid+"/record_android_"+randomStr+starttime+".amr");
                    int mFileLength=input.available();
                    insertrecord(audioname, "record_android_"+randomStr+starttime+".amr", time, datetime, MyApplication.FileurL+pid+"/record_android_"+randomStr+starttime+".amr", "1", mFileLength);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    }
    /**
     * 插入录音
     * @param name
     * @param filename
     * @param time
     * @param date
     * @param url
     * @param type
     * @param size
     */
    public void insertrecord(String name ,String filename ,String time ,String date ,String url , String type ,int size){
        // A missing uid is stored as user 0. A non-numeric stored uid would make parseInt throw
        // here.
        role_RecordDB = new RecordTable(mActivity);
        String userid=PreferencesUtils.getString(mActivity, "uid");
        if(userid==null){
            userid="0";
        }
        role_RecordDB.insert(pid, name, filename, time, date, url, type, size, Integer.parseInt(userid), "", "0");
    }
    /**
     * 插入收藏
     */
    public void addcollect(){
        CollectTable tab = new CollectTable( mActivity);
        // The favorite's image is the page shown at tap time, so the thumbnail depends on count.
        tab.insert("1", "角色扮演", "", audioname, ""+pageid.get(count).get("image"),pid);
    }
    /**
     * 删除收藏
     */
    public void deletcollect(String title){
        CollectTable tab = new CollectTable( mActivity);
        DBManager.getInstance();
        // Rows are removed by the title argument; the praise handler passes audioname.
        tab.delete(title);
    }

    /**
     * 插入播放表
     * @param pid
     * @param type
     * @param name
     * @param logo
     */
    public void insertplay(String pid,String type,String name,String logo){
        PlayTable playdatebase =new PlayTable(mActivity);
        Cursor cursor =   playdatebase.select(pid);
        // Inserts only when pid has no row yet, so repeat visits keep the first stored logo.
        if(cursor.getCount() ==0){
            playdatebase.insert(pid,type ,name, logo);
        }
    }
    /**
     * 角色表
     * @param pid
     */
    public void  selectplay(int pid){

        // Cleared first so repeated calls do not duplicate roles. Each role starts as (state
        // false, state2 true), the start of the click cycle.
        listrole.clear();
        PlayerTable playertable =new  PlayerTable(mActivity);
        DBManager.getInstance();
        Cursor cursor ;
        cursor=  playertable.select(pid);
        try {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String image = cursor.getString(cursor.getColumnIndex("image"));
                String code = cursor.getString(cursor.getColumnIndex("code"));
                RoleBean rolebean = new RoleBean() ;
                rolebean.setId(id+"");
                rolebean.setCode(code);
                rolebean.setImage(image);
                rolebean.setName(name);
                rolebean.setPid(pid+"");
                rolebean.setState(false);
                rolebean.setState2(true);
                listrole.add(rolebean);
            }
        } finally { // 一定要关闭游标，释放资源
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * 单页表
     * @param pid
     */
    public void selectpage(int pid){//得到页数据

        // Appends to the page list without clearing it, so it relies on a single call per
        // activity. Cursor order becomes page order, and the cpid column is stored under key
        // "pid".
        CosplayPageTable cosplayypagetable = new CosplayPageTable(mActivity);
        DBManager.getInstance();
        Cursor cursor =cosplayypagetable.select(pid);
        try {
            while (cursor.moveToNext()) {
                int pageid = cursor.getInt(cursor.getColumnIndex("_id"));
                int cpid = cursor.getInt(cursor.getColumnIndex("cpid"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String image = cursor.getString(cursor.getColumnIndex("image"));
                Map<String,Object> map = new HashMap<String,Object>();
                map.put("pageid", pageid);
                map.put("pid", cpid);
                map.put("title",title);
                map.put("image",image);
                this.pageid.add(map);
            }
        } finally { // 一定要关闭游标，释放资源
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private List<Map<String,Object >> currentlist = new ArrayList<Map<String, Object>>();
    /**
     * 获取每一页的详细数据
     * @param pageid
     */
    public void selectpagecontent(int pageid){
        // Rebuilds currentlist for one page. Each paragraph is joined with its player through the
        // paragraph's pid column. When no player matches, code "js" and playimage "js10000.png"
        // are used so the row still appears.
        currentlist.clear();
        List<Map<String,Object >> contentlist = new ArrayList<Map<String, Object>>();
        CosplayParagraphTable cosplayparagraphtable = new CosplayParagraphTable(mActivity);
        Cursor cursor =  cosplayparagraphtable.select(pageid);
        try {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                int cppid = cursor.getInt(cursor.getColumnIndex("cppid"));
                String image = cursor.getString(cursor.getColumnIndex("image"));
                String sound = cursor.getString(cursor.getColumnIndex("sound"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                int plarid = cursor.getInt(cursor.getColumnIndex("pid"));
                Log.e("playid",""+pageid+cppid+content);
                Map<String ,Object > map = new HashMap<String, Object>();
                Map<String ,Object > map1 = selectplayer(plarid);
                if(map1 !=null){
                    map.put("id", id);
                    map.put("pageid", cppid);
                    map.put("image", image);
                    map.put("sound", sound);
                    map.put("content", content);
                    map.put("plarid",plarid);
                    map.put("code", map1.get("code"));
                    map.put("pid",pid);
                    map.put("playimage", map1.get("image"));
                    contentlist.add(map);
                }else{
                    map.put("id", id);
                    map.put("pageid", cppid);
                    map.put("image", image);
                    map.put("sound", sound);
                    map.put("content", content);
                    map.put("plarid",plarid);
                    map.put("code", "js");
                    map.put("pid",pid);
                    map.put("playimage", "js10000.png");
                    contentlist.add(map);
                }
            }
        } finally { // 一定要关闭游标，释放资源
            if (cursor != null) {
                cursor.close();
            }
        }
        currentlist.addAll(contentlist);
        // The parameter pageid shadows the field, so this.pageid is needed to read the page list
        // entry at count.
        viewFlipper.addView(initviewfliechider(""+this.pageid.get(count).get("image"),contentlist));
    }
    /**
     * Returns a map of the first matching player row, or null when none matches. The early return
     * inside the loop still runs the finally block that closes the cursor.
     */
    public Map<String, Object> selectplayer(int id){
        PlayerTable playertable =new  PlayerTable(mActivity);
        Map<String ,Object > map = null;
        DBManager.getInstance();
        Cursor cursor;
        cursor=  playertable.select(id);
        try {
            while(cursor.moveToNext()){
                int _id =cursor.getInt(cursor.getColumnIndex("_id"));
                String name=cursor.getString(cursor.getColumnIndex("name"));
                String image=cursor.getString(cursor.getColumnIndex("image"));
                String code =cursor.getString(cursor.getColumnIndex("code"));
                map =new HashMap<String, Object>();
                map.put("id", _id);
                map.put("image", image);
                map.put("code", code);
                map.put("name", name);
                Log.e("map",""+map);
                return map;
            }
        } finally { // 一定要关闭游标，释放资源
            if (cursor != null) {
                cursor.close();
            }
        }
        return null ;
    }

    /**
     * 收藏数据
     */
    public void show(String url,final  String types,String uid){
        // Builds a signed POST. The sign comes from SendNetUitl.fun over key+value strings that
        // mirror the body parameters, with a millisecond timestamp.
        RequestParams params = new RequestParams();
        String timecomp= System.currentTimeMillis()+"";
        String[] str={"timestamp"+timecomp,"formatjson","v1.0","uid"+uid,"favorites"+types,"pid"+pid,"classify1"};//按照字符串的拼接规则拼接
        params.addBodyParameter("timestamp",timecomp);
        params.addBodyParameter("format","json");
        params.addBodyParameter("v","1.0");
        params.addBodyParameter("sign", SendNetUitl.fun(str));
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("favorites", types);
        params.addBodyParameter("pid", pid);
        params.addBodyParameter("classify", "1");
        MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                Log.e("result",""+stringResponseInfo.result);
                // Only a 200 response body is validated; any other status and any failure are
                // ignored.
                if(stringResponseInfo.statusCode == 200){
                    JsonValidator val = new JsonValidator();
                    val.validate(stringResponseInfo.result);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page and session tracking are started here and ended in onPause.
        MobclickAgent.onPageStart("CosplayPage");
        MobclickAgent.onResume(mActivity);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Stops page audio when leaving the screen and tells the peer id, if set, to stop as well.
        roleAdapter.stop();
        MobclickAgent.onPageEnd("CosplayPage");
        MobclickAgent.onPause(mActivity);
        String oppuid= ResourceDataUitl.oppgotyeid;
        if( oppuid !=null && !oppuid.equals("")){
            HuanxinUitls.getInstance().sendanimer("stopPlay", oppuid);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recording still running ends here as at its stop tap.
        stoprecord();
        // Cancelling drops the one-minute play-table task if it has not run yet.
        timer.cancel();
        timer = null;
    }
    /**
     * 设置屏幕亮度
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On every key press the window brightness field is set to 255.0f. The key is then passed
        // on unchanged, so back and other keys still behave as usual.
        WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
        params.screenBrightness = 255.0f;
        mActivity.getWindow().setAttributes(params);
        return super.onKeyDown(keyCode, event);
    }

}
