/*
 * Displays a picture book page by page from local tables. The book list comes from
 * ManuscriptsTable into list, the pages of the current book come from ManuscriptsPageTable into
 * imagelist, and count picks the page that addview renders into the ViewFlipper. Swipes, the
 * page-number strip and the book popup change count or pid and then rebuild the flipper through
 * imageTask. Favourite state lives in flags and is mirrored to CollectTable and a signed POST,
 * while reaction buttons play an animation and a sound and can notify a peer through HuanxinUitls.
 */
package com.norsalio.activity;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.adapter.PicterAdapter;
import com.norsalio.adapter.PicternameAdapter;
import com.norsalio.adapter.SimpleBaseRecyclerAdapter;
import com.norsalio.db.CollectTable;
import com.norsalio.db.ManuscriptsPageTable;
import com.norsalio.db.ManuscriptsTable;
import com.norsalio.db.PlayTable;
import com.norsalio.util.Constants;
import com.norsalio.util.DBManager;
import com.norsalio.util.HuanxinUitls;
import com.norsalio.util.MediaPlayerUtil;
import com.norsalio.util.MyPreferences;
import com.norsalio.util.PreferencesUtils;
import com.norsalio.util.Promptutil;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PicterActivity extends BaseActivity implements View.OnClickListener, GestureDetector.OnGestureListener {
    private ImageView back_img, right_img, image_but1, image_but2, image_but3, anim_img, show_img;
    private ImageView guider_img1, guider_img2, guider_img3;
    private TextView title_tv;
    private TextView canle;
    private TextView number_tv;
    private ViewFlipper viewFlipper;
    private AnimationDrawable animationDrawable;
    private RelativeLayout real_number;
    private BitmapUtils bitmapUtils;
    /**
     * true while the book popup is closed; each right_img tap that opens or dismisses the popup
     * flips it.
     */
    private boolean state = true;
    /**
     * Books offered in the popup; each map holds name, pid (the integer _id) and image.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private ListView listview;
    private PicternameAdapter nameadAdapter;
    /**
     * Current book id as a string. It is replaced by selectlistdb and by book-list taps, and is
     * parsed with Integer.parseInt in several places, so it must hold digits.
     */
    private String pid, name, title;
    private PopupWindow popupWindow, popupdawindow2;
    private View picter_list_item, picter_view;
    /**
     * true when the current book is not a favourite, so the next show_img tap adds it; false after
     * adding, or when CollectTable already holds a row for pid.
     */
    private boolean flags = true;
    private CollectTable tab;
    /**
     * Zero-based index into imagelist of the page on screen; addview, the number badge and
     * addcollect all read it.
     */
    private int count = 0;
    /**
     * Built with this activity as its listener, so onFling below receives the gestures that
     * onTouchEvent forwards.
     */
    private GestureDetector detector = new GestureDetector(this);
    private MediaPlayer mediaPlayer;
    /**
     * Pages of the current book; each map holds image and name (taken from pagetitle).
     */
    private List<Map<String, Object>> imagelist = new ArrayList<Map<String, Object>>();
    private Timer timer;
    private RelativeLayout picter_guider;
    private RecyclerView picter_gridview;
    private PicterAdapter adapter;
    /**
     * Counts taps on the guide overlay starting at 1; see addguiderimage.
     */
    private int guider_count=1;

    @Override
    protected void initListener() {
        show_img.setOnClickListener(this);
        image_but1.setOnClickListener(this);
        image_but2.setOnClickListener(this);
        image_but3.setOnClickListener(this);
        real_number.setOnClickListener(this);
        back_img.setOnClickListener(this);
        right_img.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Needs show_img from initView. When phonestate is set and pid is "0", every id in
        // resourcelist10 is queried and the rows are appended to list; for example, ids [12, 15]
        // add the rows for 12 and then for 15. selectlistdb then overwrites pid with the _id of
        // list entry count (0 here), so the page load and the favourite lookup below use that id
        // rather than "0".
        boolean phonestate = ResourceDataUitl.phonestate;
        pid = getIntent().getStringExtra("pid");
        if (phonestate) {
            List<Integer> list2 = ResourceDataUitl.resourcelist10;
            if (pid.equals("0")) {
                if (list2.size() > 0) {
                    for (int i = 0; i < list2.size(); i++) {
                        selectlistdb(Integer.parseInt(String.valueOf(list2.get(i))));
                    }
                }
            } else {
                selectlistdb(Integer.parseInt(pid));
            }
            // pid now comes from the integer _id column, so parsing it succeeds.
            selectdestity(Integer.parseInt(pid));
            CollectTable tab = new CollectTable(mActivity);
            Cursor cursor = tab.select(pid);
            // A row in CollectTable for this book means it is already a favourite, so the filled
            // icon shows and flags becomes false, making the next tap remove it.
            if (cursor.getCount() > 0) {
                flags = false;
                show_img.setImageResource(R.drawable.pic_btn_praisea);
            } else {
                show_img.setImageResource(R.drawable.pic_btn_praise);
                flags = true;
            }
        } else {
            // Without phonestate, a pid of "0" is passed to the table as id 0 instead of being
            // expanded through resourcelist10.
            if (pid.equals("0")) {
                selectlistdb(0);
            } else {
                selectlistdb(Integer.parseInt(pid));
            }
            selectdestity(Integer.parseInt(pid));
            CollectTable tab = new CollectTable(mActivity);
            Cursor cursor = tab.select(pid);
            if (cursor.getCount() > 0) {
                flags = false;
                show_img.setImageResource(R.drawable.pic_btn_praisea);
            } else {
                show_img.setImageResource(R.drawable.pic_btn_praise);
                flags = true;
            }
        }
    }

    @Override
    protected void initVariable() {

    }

    @Override
    protected void initView() {
        // mActivity is set first because CollectTable, BitmapUtils and the guide setup below take
        // it as their context.
        mActivity = PicterActivity.this;
        back_img = ((ImageView) getView(R.id.back_img));
        title_tv = ((TextView) getView(R.id.title_tv));
        right_img = ((ImageView) getView(R.id.right_img));
        real_number = ((RelativeLayout) getView(R.id.real_number));
        number_tv = ((TextView) getView(R.id.number_tv));
        image_but1 = ((ImageView) getView(R.id.image_but1));
        image_but2 = ((ImageView) getView(R.id.image_but2));
        image_but3 = ((ImageView) getView(R.id.image_but3));
        anim_img = ((ImageView) getView(R.id.anim_img));
        viewFlipper = ((ViewFlipper) getView(R.id.viewfliepper));
        show_img = ((ImageView) getView(R.id.show_img));
        pid = getIntent().getStringExtra("pid");
        name = getIntent().getStringExtra("name");
        picter_guider=(RelativeLayout)getView(R.id.picter_guider);
        guider_img1=(ImageView)getView(R.id.guider_img1);
        guider_img2=(ImageView)getView(R.id.guider_img2);
        guider_img3=(ImageView)getView(R.id.guider_img3);
        tab = new CollectTable(mActivity);
        bitmapUtils = new BitmapUtils(mActivity);
        addguiderimage();
        // Starts the one-minute history timer, counted from view setup.
        insertplaymessage();

    }

    @Override
    protected void initActionBar() {
    }

    @SuppressWarnings("unchecked")
    @SuppressLint("NewApi")
    public ImageView addview() {
        // Builds a new ImageView for page count, which callers add to the flipper. The file name
        // after the last '/' of the stored path is appended to MyApplication.FileurL + pid + "/";
        // for example, "x/y/p3.jpg" in book 12 loads FileurL + "12/p3.jpg". The title becomes name
        // plus position, so count 2 of 10 pages gives name + "3/10页".
        String oppuid = ResourceDataUitl.oppgotyeid;
        ImageView iv = new ImageView(mActivity);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        String logo = "" + imagelist.get(count).get("image");
        title_tv.setText(name + (count + 1) + "/" + imagelist.size() + "页");
        int index = logo.lastIndexOf("/");
        String image = logo.substring(index + 1);
        this.bitmapUtils.display(iv,
                MyApplication.FileurL + pid + "/" + image);
        number_tv.setText("" + (count + 1));
        // The full stored path, not the trimmed file name, is sent, and only when a peer id is
        // set.
        if (!(oppuid == null || oppuid.equals(""))) {
            HuanxinUitls.getInstance().send("display", mActivity, 10, Integer.parseInt(pid), logo, oppuid);
        }
        return iv;
    }

    @Override
    protected int getContentView() {
        return R.layout.picture;
    }

    public void onClick(View v) {
        // The three reaction buttons share one pattern. Each sets a frame animation as the
        // background of anim_img, starts it, lets TimeCount stop it after 4000 ms (2000 ms for
        // image_but3), plays the matching raw sound and forwards the animation name to the peer if
        // one is set.
        String oppuid = ResourceDataUitl.oppgotyeid;
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.image_but1:
                anim_img.setBackgroundResource(R.anim.handclap);
                animationDrawable = (AnimationDrawable) anim_img.getBackground();
                animationDrawable.start();
                new TimeCount(4000, 1000).start();
                soundpool(R.raw.handclap);
                if (!(oppuid == null || oppuid.equals(""))) {
                    HuanxinUitls.getInstance().sendanimer("animateApplaud", oppuid);
                }
                break;
            case R.id.image_but2:
                anim_img.setBackgroundResource(R.anim.five_star);
                animationDrawable = (AnimationDrawable) anim_img.getBackground();
                animationDrawable.start();
                new TimeCount(4000, 1000).start();
                soundpool(R.raw.five_star);
                if (!(oppuid == null || oppuid.equals(""))) {
                    HuanxinUitls.getInstance().sendanimer("animateStar", oppuid);
                }
                break;
            case R.id.image_but3:
                anim_img.setBackgroundResource(R.anim.great);
                animationDrawable = (AnimationDrawable) anim_img.getBackground();
                animationDrawable.start();
                new TimeCount(2000, 1000).start();
                soundpool(R.raw.great);
                if (!(oppuid == null || oppuid.equals(""))) {
                    HuanxinUitls.getInstance().sendanimer("animatePraise", oppuid);
                }
                break;
            case R.id.right_img:
                // state decides whether this tap opens the popup (true) or dismisses it.
                if (state) {
                    showPopwindow();
                    state = false;
                } else {
                    state = true;
                    popupWindow.dismiss();
                }
                break;
            case R.id.show_img:
                // The toggle and the icon change at once, before any reply; show only logs the
                // server response, so the local state stands whatever the request returns.
                if (flags) {
                    ToastUtil.show(mActivity, "已收藏");
                    flags = false;
                    show_img.setImageResource(R.drawable.pic_btn_praisea);
                    show(Constants.SHOW, "add");
                    addcollect();
                } else {
                    show(Constants.SHOW, "del");
                    ToastUtil.show(mActivity, "取消收藏");
                    // Deletion passes the current book name to CollectTable.delete, while lookups
                    // elsewhere use pid.
                    deletcollect(name);
                    flags = true;
                    show_img.setImageResource(R.drawable.pic_btn_praise);
                }
                break;
            case R.id.picter_canle:
                popupdawindow2.dismiss();
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
                real_number.setVisibility(View.VISIBLE);
                real_number.setBackgroundResource(R.drawable.shape_number_select);
                number_tv.setText("" + (count + 1));
                break;
            case R.id.real_number:
                // Hides the page badge while the page strip is open; a tap on a strip item or the
                // next touch handled by onTouchEvent shows it again.
                real_number.setVisibility(View.GONE);
                showPopwindow1();
                break;
        }
    }

    public void insertplaymessage() {
        // The Timer is kept in a field so that onDestroy can cancel it.
        timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                if (imagelist.size() > 0) {
                    insertplay(pid, "10", name, "" + imagelist.get(0).get("image"));
                }
            }
        };
        // This is a one-shot delay of 1 * 60 * 1000 = 60000 ms on the Timer thread. A visit
        // shorter than a minute records nothing, because onDestroy cancels the timer. The task
        // takes its image from imagelist.get(0), so a book with no pages records nothing.
        timer.schedule(task, 1 * 60 * 1000);
    }

    public void insertplay(String pid, String classtify, String title, String logo) {
        // Writes one play-history row with classify "10"; its only caller here is the timer task,
        // so it runs on the Timer thread.
        PlayTable playtable = new PlayTable(mActivity);
        playtable.insert(pid, classtify, title, logo);
    }

    protected void showPopwindow() {
        // A new popup is inflated over the current list on each open. It takes focus, gets a
        // background drawable, and is shown 20 px below right_img.
        picter_list_item = getLayoutInflater().inflate(R.layout.picter_list_name, null);
        listview = (ListView) picter_list_item.findViewById(R.id.picter_name_listview);
        nameadAdapter = new PicternameAdapter(mActivity, list);
        listview.setAdapter(nameadAdapter);
        popupWindow = new PopupWindow(picter_list_item,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // To switch books, pid and name are taken from the tapped row. selectdestity then
                // reloads imagelist and resets count to 0 when the book has pages, and imageTask
                // replaces every flipper child with that page, including the view selectdestity
                // added.
                pid = "" + list.get(position).get("pid");
                name = "" + list.get(position).get("name");
                title_tv.setText("" + list.get(position).get("name"));
                Log.e("pid", pid + list.get(position).get("name") + "--" + position);
                selectdestity(Integer.parseInt(pid));
                new imageTask().execute("");
                CollectTable tab = new CollectTable(mActivity);
                Cursor cursor = tab.select(pid);
                // Refreshes the favourite icon and flags for the new pid, by the same rule as
                // initData.
                if (cursor.getCount() > 0) {
                    flags = false;
                    show_img.setImageResource(R.drawable.pic_btn_praisea);
                } else {
                    show_img.setImageResource(R.drawable.pic_btn_praise);
                    flags = true;
                }
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(right_img, 0, 20);

    }

    @SuppressWarnings("deprecation")
    public void show(String URL, String add) {
        // Posts the favourite change for the current pid with classify 10. SendNetUitl.fun
        // computes the sign over each key joined to its value with no separator (uid 7 gives
        // "uid7"), so ss must carry the same values as the body parameters below; editing one list
        // without the other makes the sign cover different data than was sent.
        String uid = PreferencesUtils.getString(mActivity, "uid");
        RequestParams params = new RequestParams();
        String time = System.currentTimeMillis() + "";
        String[] ss = {
                "timestamp" + time, "formatjson", "v1.0",
                "uid" + uid, "favorites" + add, "pid" + pid,
                "classify10"};
        params.addBodyParameter("timestamp", time);
        params.addBodyParameter("format", "json");
        params.addBodyParameter("v", "1.0");
        params.addBodyParameter("sign", SendNetUitl.fun(ss));
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("favorites", add);
        params.addBodyParameter("pid", pid);
        params.addBodyParameter("classify", "10");
        MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, URL,
                params, new RequestCallBack<String>() {
                    public void onSuccess(
                            ResponseInfo<String> stringResponseInfo) {
                        // The response is only logged.
                        Log.e("result", "" + stringResponseInfo.result);
                        if (stringResponseInfo.statusCode != 200) {
                        }
                    }

                    public void onFailure(HttpException e, String s) {
                    }
                });
    }

    /**
     * 滚动条pop
     */
    protected void showPopwindow1() {
        // Opens a horizontal strip of page numbers at the bottom and dims the activity window to
        // alpha 0.6; both the cancel button and picking a page set alpha back to 1.
        picter_view = getLayoutInflater().inflate(R.layout.picter_number, null);
        picter_gridview = (RecyclerView) picter_view.findViewById(R.id.picter_list_view);
        canle = (TextView) picter_view.findViewById(R.id.picter_canle);
        canle.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View arg0) {
                popupdawindow2.dismiss();
                Window window = getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 1f;
                window.setAttributes(params);
            }
        });
        popupdawindow2 = new PopupWindow(picter_view,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        popupdawindow2.setFocusable(true);
        popupdawindow2.setOutsideTouchable(false);
        popupdawindow2.setTouchable(true);
        popupdawindow2.setBackgroundDrawable(new BitmapDrawable());
        popupdawindow2.showAtLocation((View) findViewById(R.id.picter_lin),
                Gravity.BOTTOM, 0, 0);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = 0.6f;
        window.setAttributes(params);
        // One entry per page holding its 1-based number, so three pages give 1, 2 and 3; the
        // position of a tapped entry is therefore the zero-based page index.
        List<Map<String, Object>> listnumber = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < imagelist.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("number", i + 1);
            listnumber.add(map);
        }
        setGallery(listnumber);
    }

    private void setGallery(final List<Map<String, Object>> data) {
        // An empty page list hides the strip instead of showing an empty row.
        if (data != null && data.size() > 0) {
            this.picter_gridview.setVisibility(View.VISIBLE);
        } else {
            this.picter_gridview.setVisibility(View.GONE);
        }
        // A horizontal layout manager is installed only when the view has none.
        if (picter_gridview.getLayoutManager() == null) {
            RecyclerView.LayoutManager lm = new LinearLayoutManager(mActivity,
                    LinearLayoutManager.HORIZONTAL, false);
            picter_gridview.setLayoutManager(lm);
        }
        this.adapter = new PicterAdapter(this.picter_gridview, data);
        this.picter_gridview.setAdapter(adapter);
        adapter.setOnItemClickListener(new SimpleBaseRecyclerAdapter.OnItemClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onItemClick(RecyclerView parent, View item, final int postion) {
                popupdawindow2.dismiss();
                // The adapter position becomes count directly, so number 1 maps to page 0;
                // imageTask then redraws the flipper with that page.
                count = postion;
                real_number.setVisibility(View.VISIBLE);
                real_number.setBackgroundResource(R.drawable.shape_number_select);
                number_tv.setText("" + (postion + 1));
                new imageTask().execute("");
                Window window1 = getWindow();
                WindowManager.LayoutParams params1 = window1.getAttributes();
                params1.alpha = 1f;
                window1.setAttributes(params1);
            }
        });
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        boolean result = false;
        // Only horizontal travel of more than 120 px counts, and velocity is ignored. A start x
        // minus end x above 120 (500 to 300 gives 200) moves to the next page, and a difference
        // below -120 moves back.
        if ((e1.getX() - e2.getX()) > 120) {
            count++;
            // Past the last page, count is clamped back and a "没有啦" prompt shows; any exception
            // from the prompt is swallowed, so the method still returns false.
            if (count > imagelist.size() - 1) {
                count = imagelist.size() - 1;
                try {
                    Promptutil.showPopwindow(findViewById(R.id.picter_lin), mActivity, R.drawable.plaint,
                            "没有啦");
                } catch (Exception e) {
                }

            } else {
                // imageTask rebuilds the flipper later on the UI thread, so showNext acts on the
                // current children before they are replaced by the single new page view.
                new imageTask().execute("");
                viewFlipper.showNext();
                result = true;
            }
        } else if ((e1.getX() - e2.getX()) < -120) {
            count--;
            // The same clamp and prompt apply before the first page.
            if (count < 0) {
                count = 0;
                try {
                    Promptutil.showPopwindow(findViewById(R.id.picter_lin), mActivity, R.drawable.plaint,
                            "没有啦");
                } catch (Exception e) {
                }
            } else {
                new imageTask().execute("");
                viewFlipper.showPrevious();
                result = true;
            }
        }
        // true only when the page changed.
        return result;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {
    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
                            float arg3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch the activity receives restores the page badge with the current number and
        // sets screenBrightness on the window, then goes to the gesture detector, whose result is
        // returned.
        real_number.setVisibility(View.VISIBLE);
        real_number.setBackgroundResource(R.drawable.shape_number_select);
        number_tv.setText("" + (count + 1));
        WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
        params.screenBrightness = 255;
        mActivity.getWindow().setAttributes(params);
        return detector.onTouchEvent(event);
    }

    class TimeCount extends CountDownTimer {
        /**
         * Counts down with 1000 ms ticks that do nothing; onFinish stops the AnimationDrawable
         * held in the field at that moment and clears the background of anim_img.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            animationDrawable.stop();
            anim_img.setBackgroundResource(0);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    public void addguiderimage(){
        // The guide shows once per activity class, because MyPreferences records the class name
        // when it is dismissed. The first tap raises guider_count from 1 to 2 and swaps image 1
        // for images 2 and 3; the next tap hides the overlay and stores the flag.
        boolean islead = MyPreferences.activityIsGuided(PicterActivity.this,PicterActivity.this.getClass().getName());
        if (islead) {
            picter_guider.setVisibility(View.GONE);
        } else {
            picter_guider.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guider_count=guider_count+1;
                    if (guider_count==2) {
                        guider_img1.setVisibility(View.GONE);
                        guider_img2.setVisibility(View.VISIBLE);
                        guider_img3.setVisibility(View.VISIBLE);
                    } else {
                        picter_guider.setVisibility(View.GONE);
                        MyPreferences.setIsGuided(getApplicationContext(),PicterActivity.this.getClass().getName());
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page timing: onPageStart here pairs with onPageEnd in onPause under the same page
        // name.
        MobclickAgent.onPageStart("ManuscriptsPage");
        MobclickAgent.onResume(mActivity);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ManuscriptsPage");
        MobclickAgent.onPause(mActivity);
    }

    public void addcollect() {
        com.norsalio.util.DBManager.getInstance();
        // The page at count is stored as the favourite's image (none for a book without pages),
        // with type "10" matching the classify value sent to the server.
        tab.insert("10", "绘本", "", name, imagelist.size() > 0 ? "" + imagelist.get(count).get("image") : "", pid);
    }

    public void deletcollect(String name) {
        tab.delete(name);
    }

    public void selectlistdb(int i) {
        // Appends the rows for i to list without clearing it, so repeated calls from initData
        // accumulate. Inside the loop, the local pid and name hide the fields; after it, the
        // fields are set from list entry count, which with count 0 is the first row ever added,
        // not the latest query's.
        ManuscriptsTable tab = new ManuscriptsTable(mActivity);
        DBManager.getInstance();
        Cursor cursor = tab.select(i);
        try {
            while (cursor.moveToNext()) {
                int pid = cursor.getInt(cursor.getColumnIndex("_id"));
                String image = cursor.getString(cursor.getColumnIndex("image"));
                String name = cursor.getString(cursor.getColumnIndex("title"));
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("name", name);
                map.put("pid", pid);
                map.put("image", image);
                list.add(map);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        pid = "" + list.get(count).get("pid");
        name = "" + list.get(count).get("name");
    }

    public void selectdestity(int pid) {
        // Replaces imagelist with the pages of book pid. If there are pages, it shows the first
        // page title, resets count to 0 and adds the first page view without removing older
        // flipper children; with no pages, count and the flipper stay as they were.
        imagelist.clear();
        ManuscriptsPageTable tab = new ManuscriptsPageTable(mActivity);
        Cursor cursor = tab.select(pid);
        try {
            while (cursor.moveToNext()) {
                String image = cursor.getString(cursor.getColumnIndex("image"));
                String name = cursor.getString(cursor.getColumnIndex("pagetitle"));
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("image", image);
                map.put("name", name);
                imagelist.add(map);
            }
            Log.e("imagelist", imagelist + "--");
            if (imagelist.size() > 0) {
                title_tv.setText("" + imagelist.get(0).get("name"));
                count = 0;
                viewFlipper.addView(addview());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void soundpool(int i) {
        // Releases any earlier player first, so only one clip plays; MediaPlayer.create returns a
        // prepared player, so start can follow at once.
        stopPlayer();
        mediaPlayer = MediaPlayer.create(mActivity, i);
        mediaPlayer.start();
    }

    /**
     * doInBackground does no work; the task only defers the rebuild to onPostExecute on the UI
     * thread, which empties the flipper and adds the view for the current count.
     */
    private class imageTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            viewFlipper.removeAllViews();
            viewFlipper.addView(addview());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPlayer();
        imagelist = null;
        list = null;
        // Cancelling keeps the pending history task from running after the activity is gone.
        timer.cancel();
        timer = null;
    }

    public void stopPlayer() {
        // The field is nulled so that the next soundpool call creates a new player.
        MediaPlayerUtil.stopAndRelease(mediaPlayer);
        mediaPlayer = null;
    }

}
