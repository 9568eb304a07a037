/*
 * Shows four content sections, each a list of zip packages read from the local resource tables,
 * with a size, a progress bar and a start/stop control for each. initData runs downtask, which
 * loads the four lists, totals their sizes, saves the item totals and reads back the saved
 * progress, then calls show() to resume any section left part-way. A click calls downloadtype,
 * which counts items ClassifySelect already finds locally and passes the rest to download1. When a
 * package downloads, it is unzipped, imported through LocalityJsonUtil, counted and saved, and the
 * handler repaints that section's percentage. The per-section count, num and state fields are
 * shared by all of these paths.
 */
package com.norsalio.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.db.ResourcesContentTable;
import com.norsalio.db.ResourcesVersionTable;
import com.norsalio.util.ClassifySelect;
import com.norsalio.util.DownloadManager;
import com.norsalio.util.DownloadService;
import com.norsalio.util.GlobalConfig;
import com.norsalio.util.LocalityJsonUtil;
import com.norsalio.util.NetUtils;
import com.norsalio.util.NetworkUtils;
import com.norsalio.util.PreferencesUtils;
import com.norsalio.util.Promptutil;
import com.norsalio.util.StreamTool;
import com.norsalio.util.ToastUtil;
import com.norsalio.util.ZipUtil;
import com.norsalio.view.SwitchButton;
import com.norsalio.view.TopBarView;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 内容管理（自定义模板）
 *
 */
public class ContentManageTwoActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Created in initView and used in download1 to import each unpacked package's db.json into the
     * local database.
     */
    private LocalityJsonUtil localityJsonUtil;
    /**
     * togglebutton1 mirrors the GlobalConfig.BackstageSATE preference and togglebutton2 mirrors
     * GlobalConfig.WIFISTATE; see initListener.
     */
    private SwitchButton togglebutton1, togglebutton2;
    /**
     * Start/stop icons for sections 1 to 4 in this order: collection_icon, then one_, two_ and
     * three_down_img, so section 2 uses the one_ views.
     */
    ImageView collection_icon, one_down_img, two_down_img, three_down_img;
    /**
     * one_ to four_linearlayout are the click targets that onClick maps to sections 1 to 4;
     * customlinear is hidden in initView when a custom template is stored.
     */
    private LinearLayout one_linearlayout, two_linearlayout,
            three_linearlayout, four_linearlayout, customlinear;
    TopBarView mTopBarView;
    Button quickButton;
    /**
     * Taken from DownloadService in initView; download1 queues packages on it and every stop path
     * calls its stopAllDownload.
     */
    DownloadManager downloadManager;
    /**
     * Section numbers. Their string forms "1" to "4" are the values passed to downloadtype
     * and download1.
     */
    private static final int SECTION1 = 1;
    private static final int SECTION2 = 2;
    private static final int SECTION3 = 3;
    private static final int SECTION4 = 4;
    /**
     * Progress bars for sections 1 to 4 in this order, set from the handler as percentages from 0
     * to 100.
     */
    ProgressBar collection_prebar, one_prebar, two_prebar, three_prebar;
    /**
     * Each text shows the section's total size after downtask, then the percentage while
     * downloading, then "已下载" once show() finds the section complete.
     */
    private TextView collectin_text, one_text, two_text, three_text;
    /**
     * true means the section is idle: the next click or resume starts it and sets false, and the
     * click after that stops downloads and sets true again.
     */
    private boolean state1 = true, state2 = true, state3 = true, state4 = true;
    /**
     * listcontent holds the version rows. list, list1, list2 and list3 hold the items of sections
     * 1 to 4, taken in downtask from version rows 3, 1, 2 and 0 respectively.
     */
    private List<Map<String, Object>> listcontent = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> list1 = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> list2 = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> list3 = new ArrayList<Map<String, Object>>();
    /**
     * Running byte total reused for each section's sum in downtask.
     */
    private int filesize = 0;
    /**
     * countN is how many items of section N are downloaded or already present, saved under
     * GlobalConfig.CountN after every change so progress survives a restart.
     */
    private int count1 = 0, count2 = 0, count3 = 0, count4 = 0;
    /**
     * numN is section N's item total, written to GlobalConfig.NumN from the list size and read
     * back in downtask.
     */
    private int num1 = 0, num2 = 0, num3 = 0, num4 = 0;
    /**
     * Built with no looper argument, so it binds to the thread that constructs the activity.
     * Message what values are the section numbers, and each one repaints only that section's text
     * and bar.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Integer percentage: with count1 = 3 and num1 = 8, 3 * 100 / 8 gives 37, so the text
            // reads "37%" and the bar is set to 37.
            switch (msg.what) {
                case SECTION1:
                    collectin_text.setText(count1 * 100 / num1 + "%");
                    collection_prebar.setProgress(count1 * 100 / num1);
                    break;
                case SECTION2:
                    one_text.setText(count2 * 100 / num2 + "%");
                    one_prebar.setProgress(count2 * 100 / num2);
                    break;
                case SECTION3:
                    two_text.setText(count3 * 100 / num3 + "%");
                    two_prebar.setProgress(count3 * 100 / num3);
                    break;
                case SECTION4:
                    three_text.setText(count4 * 100 / num4 + "%");
                    three_prebar.setProgress(count4 * 100 / num4);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // 快速模板
            case R.id.quick_Button:
                intent = new Intent(mActivity, QuickCusActivity.class);
                startActivity(intent);
                break;
            case R.id.one_linearlayout:
                downloadtype("1");
                break;
            case R.id.two_linearlayout:
                downloadtype("2");
                break;
            case R.id.three_linearlayout:
                downloadtype("3");
                break;
            case R.id.four_linearlayout:
                downloadtype("4");
                break;
            default:
                break;
        }
    }

    @Override
    protected void initListener() {
        quickButton.setOnClickListener(this);
        one_linearlayout.setOnClickListener(this);
        two_linearlayout.setOnClickListener(this);
        three_linearlayout.setOnClickListener(this);
        four_linearlayout.setOnClickListener(this);
        // A stored string of any value counts as on and null counts as off. The listeners are
        // attached after setChecked, so setting the initial state does not write the preferences
        // back.
        String BackstageSATE = PreferencesUtils.getString(mActivity,
                GlobalConfig.BackstageSATE);
        String wifistate = PreferencesUtils.getString(mActivity,
                GlobalConfig.WIFISTATE);
        if (BackstageSATE != null) {
            togglebutton1.setChecked(true);
        } else {
            togglebutton1.setChecked(false);
        }
        if (wifistate != null) {
            togglebutton2.setChecked(true);
        } else {
            togglebutton2.setChecked(false);
        }
        togglebutton1
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean ischecked) {
                        // Checking stores "true" and unchecking stores null, which is what the
                        // null test above reads.
                        if (ischecked) {
                            PreferencesUtils.putString(mActivity,
                                    GlobalConfig.BackstageSATE, "true");
                        } else {
                            PreferencesUtils.putString(mActivity,
                                    GlobalConfig.BackstageSATE, null);
                        }
                    }
                });
        togglebutton2
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean ischecked) {
                        if (ischecked) {
                            PreferencesUtils.putString(mActivity,
                                    GlobalConfig.WIFISTATE, "true");
                        } else {
                            PreferencesUtils.putString(mActivity,
                                    GlobalConfig.WIFISTATE, null);
                        }
                    }
                });
    }

    @Override
    protected void initData() {
        // The AsyncTask's background step does nothing; the tables are read in onPostExecute, so
        // the views from initView must exist before this runs.
        downtask ddown = new downtask();
        ddown.execute("");
    }

    @Override
    protected void initVariable() {

    }

    @Override
    protected void initView() {
        // Set first because getString, LocalityJsonUtil and DownloadService below all receive
        // mActivity.
        this.mActivity = this;
        mTopBarView = (TopBarView) this.getView(R.id.topbar);
        quickButton = (Button) this.getView(R.id.quick_Button);
        collection_icon = (ImageView) this.getView(R.id.collection_icon);
        one_down_img = (ImageView) this.getView(R.id.one_down_img);
        two_down_img = (ImageView) this.getView(R.id.two_down_img);
        three_down_img = (ImageView) this.getView(R.id.three_down_img);
        one_linearlayout = (LinearLayout) this.getView(R.id.one_linearlayout);
        two_linearlayout = (LinearLayout) this.getView(R.id.two_linearlayout);
        three_linearlayout = (LinearLayout) this
                .getView(R.id.three_linearlayout);
        four_linearlayout = (LinearLayout) this.getView(R.id.four_linearlayout);
        mTopBarView.setTitle(getString(R.string.content_download_manager));
        mTopBarView.setActivity(this);
        collection_prebar = (ProgressBar) this.getView(R.id.collection_prebar);
        one_prebar = (ProgressBar) this.getView(R.id.one_prebar);
        two_prebar = (ProgressBar) this.getView(R.id.two_prebar);
        three_prebar = (ProgressBar) this.getView(R.id.three_prebar);
        collectin_text = (TextView) this.getView(R.id.collection_class);
        one_text = (TextView) this.getView(R.id.one_text);
        two_text = (TextView) this.getView(R.id.two_text);
        three_text = (TextView) this.getView(R.id.three_text);
        togglebutton1 = (SwitchButton) this.getView(R.id.mTogBtn1);
        togglebutton2 = (SwitchButton) this.getView(R.id.mTogBtn2);
        customlinear = (LinearLayout) this.getView(R.id.custom_linear);
        String custom = PreferencesUtils.getString(mActivity,
                GlobalConfig.custom);
        // Only a stored non-empty value hides the custom block; a missing value or "" leaves it
        // visible.
        if (custom != null) {
            if (!custom.equals("")) {
                customlinear.setVisibility(View.GONE);
            }
        }
        localityJsonUtil = new LocalityJsonUtil(mActivity);
        // The top bar's right-hand text is not used on this screen.
        mTopBarView.mTvRight.setVisibility(View.GONE);
        downloadManager = DownloadService.getDownloadManager(mActivity);
    }

    @Override
    protected void initActionBar() {
    }

    @Override
    protected int getContentView() {
        return R.layout.content_manager_two_layout;
    }

    /***
     * 修改资源列表
     *
     * @param pid
     */
    public void upadteresours(int pid) {
        ResourcesContentTable reTable = new ResourcesContentTable(mActivity);
        reTable.update(pid, "true");
    }

    /**
     * 查询内容资源
     */
    public List<Map<String, Object>> selectresourd() {
        // Reads the rows returned by ResourcesVersionTable.select(0) into maps, in cursor order;
        // downtask relies on that order to assign rows to sections.
        ResourcesVersionTable resource = new ResourcesVersionTable(mActivity);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Cursor cursor = resource.select(0);
        try {
            while (cursor.moveToNext()) {
                int _id = cursor.getInt(cursor
                        .getColumnIndex("_id"));
                String name = cursor
                        .getString(cursor
                                .getColumnIndex("name"));
                int type = cursor.getInt(cursor
                        .getColumnIndex("type"));
                Map<String, Object> map = new HashMap<String, Object>();
                // _id is stored under "gid" so downtask can pass it straight to selectrecurs.
                map.put("gid", _id);
                map.put("name", name);
                map.put("type", type);
                list.add(map);
            }
            return list;
        } finally {
            // The cursor is closed in finally, so it is also released when a column lookup throws.
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * 查询要下载的资源
     *
     * @param rgid
     */
    public List<Map<String, Object>> selectrecurs(int rgid) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        ResourcesContentTable reTable = new ResourcesContentTable(mActivity);
        Cursor cursor = reTable.select(rgid);
        try {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                int gid = cursor.getInt(cursor.getColumnIndex("gid"));
                int pid = cursor.getInt(cursor.getColumnIndex("pid"));
                int classify = cursor.getInt(cursor.getColumnIndex("classify"));
                String zip = cursor.getString(cursor.getColumnIndex("zip"));
                int filesize = cursor.getInt(cursor.getColumnIndex("fileSize"));
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("id", id);
                map.put("gid", gid);
                map.put("pid", pid);
                map.put("classify", classify);
                map.put("zip", zip);
                map.put("filesize", filesize);
                list.add(map);
            }
            return list;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /***
     * 下载各个栏目信息
     */
    public void download1(String url, final int pid, final String section) {
        // The local name is the URL's last path segment: for "a/pack/17.zip" the target is FileurL
        // + "17.zip". With no slash, lastIndexOf returns -1 and the whole url is appended.
        int index = url.lastIndexOf("/");
        final String tager = MyApplication.FileurL + url.substring(index + 1);
        try {
            // The same path is passed as both the download's name and its target. A DbException
            // from queueing is logged below and the item is not queued, so its count does not
            // rise.
            downloadManager.addNewDownload(url,
                    tager, tager, true, false,
                    new RequestCallBack<File>() {

                        // Per-byte progress is ignored; the bars advance only by whole items
                        // through the handler.
                        @Override
                        public void onLoading(long total, long current,
                                              boolean isUploading) {

                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {

                        }

                        @Override
                        public void onSuccess(ResponseInfo<File> response) {
                            Log.e("tager", tager + "--" + MyApplication.FileurL);

                            try {
                                // Unpacks into FileurL + pid + "/" and imports that folder's
                                // db.json into the local database. The zip is deleted after the
                                // import returns, or when unzip or import fails, so a retry fetches
                                // it anew.
                                ZipUtil.Unzip(tager, MyApplication.FileurL + pid
                                        + "/");
                                // 转为流文件
                                FileInputStream file = new FileInputStream(
                                        new File(MyApplication.FileurL + pid
                                                + "/" + "db.json"));
                                InputStream is;
                                is = new BufferedInputStream(file);
                                // The whole db.json is read as text and handed to locationinitDB
                                // in one call.
                                localityJsonUtil.locationinitDB(StreamTool
                                        .readText(is));
                                File finish = new File(tager);
                                finish.delete();
                                File file1 = new File(MyApplication.FileurL
                                        + pid + "/db.json");
                            } catch (Exception e) {
                                new File(tager).delete();
                                return;
                            }
                            // Reached only when unzip and import succeeded; a failed item stays
                            // uncounted and its row unchanged, so a later start fetches it again.
                            if (section.equals("1")) {
                                count1++;
                                PreferencesUtils.putInt(mActivity, GlobalConfig.Count1, count1);
                                handler.sendEmptyMessage(SECTION1);
                            } else if (section.equals("2")) {
                                count2++;
                                PreferencesUtils.putInt(mActivity, GlobalConfig.Count2, count2);
                                handler.sendEmptyMessage(SECTION2);
                            } else if (section.equals("3")) {
                                count3++;
                                PreferencesUtils.putInt(mActivity, GlobalConfig.Count3, count3);
                                handler.sendEmptyMessage(SECTION3);
                            } else if (section.equals("4")) {
                                count4++;
                                PreferencesUtils.putInt(mActivity, GlobalConfig.Count4, count4);
                                handler.sendEmptyMessage(SECTION4);
                            }
                            // 更新下载列表
                            upadteresours(pid);
                        }

                    });
        } catch (DbException e) {
            // The item is skipped and the loop that called download1 goes on with the next one.
            LogUtils.e(e.getMessage(), e);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /***
     * 下载
     */
    class DownloadTask extends AsyncTask<String, ProgressBar, Map<String, Object>> {

        /**
         * Only copies the section string into a map under "gender"; onPostExecute then calls
         * downloadtype with it on the UI thread.
         */
        @Override
        protected Map<String, Object> doInBackground(String... params) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("gender", params[0]);
            return map;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            String section = result.get("gender").toString();
            downloadtype(section);
        }
    }

    /***
     * 查看是否已经下载了
     *
     * @param type
     * @param pid
     * @return
     */
    public List<Map<String, Object>> selecttype(int type, int pid) {
        ClassifySelect classifySelect = new ClassifySelect(mActivity);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        if (type == 1) {
            list = classifySelect.selecttype1(pid);
        } else if (type == 2) {
            list = classifySelect.selecttype2(pid);
        } else if (type == 3) {
            list = classifySelect.selecttype3(pid);
        } else if (type == 4) {
            list = classifySelect.selecttype4(pid);
        } else if (type == 5) {
            list = classifySelect.selecttype5(pid);
        } else if (type == 6) {
            list = classifySelect.selecttype6(pid);
        } else if (type == 7) {
            list = classifySelect.selecttype7(pid);
        } else if (type == 8) {
            list = classifySelect.selecttype8(pid);
        } else if (type == 9) {
            list = classifySelect.selecttype9(pid);
        } else if (type == 10) {
            list = classifySelect.selecttype10(pid);
        }
        return list;
    }

    // 重启显示页面状态
    public void show() {
        // Runs once from downtask after counts and totals are loaded. A section with 0 < count <
        // num is resumed exactly as a click would resume it, and a section with count >= num is
        // marked done. A section with count 0 and num > 0 is left alone. Example: num1 0 and
        // count1 0 goes to the done branch.
        if (count1 > 0 && count1 < num1) {
            collection_prebar.setVisibility(View.VISIBLE);
            collection_icon.setImageResource(R.drawable.stop_dwon);
            handler.sendEmptyMessage(SECTION1);
            // Section 1 resumes only on Wi-Fi, while sections 2 to 4 below only need some
            // connection.
            if (NetUtils.isWifi(mActivity)) {
                if (state1) {
                    // The saved count only says how many items finished, in any order, so the
                    // count restarts at 0 and every item is checked again.
                    count1 = 0;
                    for (int i = 0; i < list.size(); i++) {
                        String zip = list.get(i).get("zip") + "";
                        String type = list.get(i).get("classify") + "";
                        String pid = list.get(i).get("pid") + "";
                        if (count1 < num1) {
                            if (selecttype(Integer.parseInt(type),
                                    Integer.parseInt(pid)).size() > 0) {
                                count1++;
                                PreferencesUtils.putInt(mActivity,
                                        GlobalConfig.Count1, count1);
                                handler.sendEmptyMessage(SECTION1);
                            } else {
                                download1(zip, Integer.parseInt(pid), SECTION1
                                        + "");
                            }
                        }
                    }
                    state1 = false;
                } else {
                    state1 = true;
                    collection_icon.setImageResource(R.drawable.no_download);
                    try {
                        downloadManager.stopAllDownload();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                ToastUtil.show(mActivity, "网络未连接");
            }
        } else if (count1 >= num1) {
            one_linearlayout.setClickable(false);
            collectin_text.setText("已下载");
            collection_icon.setImageResource(R.drawable.download_icon);
            collection_icon.setFocusable(false);
            collection_icon.setEnabled(false);
        }
        if (count2 > 0 && count2 < num2) {
            one_prebar.setVisibility(View.VISIBLE);
            // Unlike section 1, the stop icon and the percentage are shown before the state test,
            // also on the stop path, which then sets no_download.
            if (NetUtils.isConnected(mActivity)) {
                one_down_img.setImageResource(R.drawable.stop_dwon);
                handler.sendEmptyMessage(SECTION2);
                if (state2) {
                    // state2 is cleared before the loop, while sections 1, 3 and 4 clear it after
                    // the loop.
                    state2 = false;
                    count2 = 0;
                    for (int i = 0; i < list1.size(); i++) {
                        String zip = list1.get(i).get("zip") + "";
                        String type = list1.get(i).get("classify") + "";
                        String pid = list1.get(i).get("pid") + "";
                        if (count2 < num2) {
                            if (selecttype(Integer.parseInt(type),
                                    Integer.parseInt(pid)).size() > 0) {
                                count2++;
                                PreferencesUtils.putInt(mActivity,
                                        GlobalConfig.Count2, count2);
                                handler.sendEmptyMessage(SECTION2);
                            } else {
                                download1(zip, Integer.parseInt(pid), SECTION2
                                        + "");
                            }
                        }
                    }
                } else {
                    state2 = true;
                    one_down_img.setImageResource(R.drawable.no_download);
                    try {
                        downloadManager.stopAllDownload();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                ToastUtil.show(mActivity, "网络未连接");
            }
        } else if (count2 >= num2) {
            // Section 2 is marked done through two_linearlayout and the one_ views, matching the
            // mapping in onClick.
            two_linearlayout.setClickable(false);
            one_down_img.setImageResource(R.drawable.download_icon);
            one_text.setText("已下载");
            one_down_img.setFocusable(false);
            one_down_img.setEnabled(false);
        }
        if (count3 > 0 && count3 < num3) {
            // Section 3 has the same resume rules as section 2, but the percentage is posted only
            // on the start path.
            if (NetUtils.isConnected(mActivity)) {
                two_prebar.setVisibility(View.VISIBLE);
                if (state3) {
                    two_down_img.setImageResource(R.drawable.stop_dwon);
                    handler.sendEmptyMessage(SECTION3);

                    count3 = 0;
                    for (int i = 0; i < list2.size(); i++) {
                        String zip = list2.get(i).get("zip") + "";
                        String type = list2.get(i).get("classify") + "";
                        String pid = list2.get(i).get("pid") + "";
                        if (count3 < num3) {
                            if (selecttype(Integer.parseInt(type),
                                    Integer.parseInt(pid)).size() > 0) {
                                count3++;
                                PreferencesUtils.putInt(mActivity,
                                        GlobalConfig.Count3, count3);
                                handler.sendEmptyMessage(SECTION3);
                            } else {
                                download1(zip, Integer.parseInt(pid), SECTION3
                                        + "");
                            }
                        }
                    }
                    state3 = false;
                } else {
                    state3 = true;
                    two_down_img.setImageResource(R.drawable.no_download);
                    try {
                        downloadManager.stopAllDownload();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                ToastUtil.show(mActivity, "网络未连接");
            }
        } else if (count3 >= num3) {
            three_linearlayout.setClickable(false);
            two_down_img.setImageResource(R.drawable.download_icon);
            two_text.setText("已下载");
            two_down_img.setFocusable(false);
            two_down_img.setEnabled(false);
        }
        // Section 4 posts the percentage before the state test, so both the start and stop paths
        // repaint it.
        if (count4 > 0 && count4 < num4) {
            if (NetUtils.isConnected(mActivity)) {
                three_prebar.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(SECTION4);
                if (state4) {
                    three_down_img.setImageResource(R.drawable.stop_dwon);

                    count4 = 0;
                    // This loop has no count4 < num4 test, so every item in list3 is checked.
                    for (int i = 0; i < list3.size(); i++) {
                        String zip = list3.get(i).get("zip") + "";
                        String type = list3.get(i).get("classify") + "";
                        String pid = list3.get(i).get("pid") + "";

                        if (selecttype(Integer.parseInt(type),
                                Integer.parseInt(pid)).size() > 0) {
                            count4++;
                            PreferencesUtils.putInt(mActivity,
                                    GlobalConfig.Count4, count4);
                            handler.sendEmptyMessage(SECTION4);
                        } else {
                            download1(zip, Integer.parseInt(pid), SECTION4
                                    + "");
                        }
                    }
                    state4 = false;
                } else {
                    state4 = true;
                    three_down_img.setImageResource(R.drawable.no_download);
                    try {
                        downloadManager.stopAllDownload();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                ToastUtil.show(mActivity, "网络未连接");
            }
        } else if (count4 >= num4) {
            // Section 4 is marked done through four_linearlayout and the three_ views.
            four_linearlayout.setClickable(false);
            three_down_img.setImageResource(R.drawable.download_icon);
            three_text.setText("已下载");
            three_down_img.setFocusable(false);
            three_down_img.setEnabled(false);
        }

    }

    // 栏目下载
    private void downloadtype(String section) {
        // Starts or stops one section's download. section "1" to "3" picks sections 1 to 3, and any
        // other value falls through to section 4. With no connection a popup is shown. A
        // connection that is not Wi-Fi shows a toast and starts nothing.
        if (!NetUtils.isConnected(mActivity)) {
            Promptutil.showPopwindow(
                    findViewById(R.id.contentwo_mainger_linear),
                    mActivity, R.drawable.record_error, "网络错误");
        } else {
            // 判断是否正在下载
            if (section.equals(SECTION1 + "")) {
                // Start path example: list holds 3 items, one already stored. count1 is reset to
                // 0, the stored one raises it to 1, and the other two go to download1, each
                // raising it on success. The count1 < num1 test stops checking once the count
                // reaches the total.
                if (NetUtils.isWifi(mActivity)) {
                    collection_prebar.setVisibility(View.VISIBLE);
                    if (state1) {
                        collection_icon
                                .setImageResource(R.drawable.stop_dwon);

                        count1 = 0;
                        for (int i = 0; i < list.size(); i++) {
                            String zip = list.get(i).get("zip") + "";
                            String type = list.get(i).get("classify") + "";
                            String pid = list.get(i).get("pid") + "";
                            if (count1 < num1) {
                                if (selecttype(Integer.parseInt(type),
                                        Integer.parseInt(pid)).size() > 0) {
                                    count1++;
                                    PreferencesUtils.putInt(mActivity,
                                            GlobalConfig.Count1, count1);
                                    handler.sendEmptyMessage(SECTION1);
                                } else {
                                    download1(zip, Integer.parseInt(pid),
                                            section);
                                }
                            }

                        }
                        state1 = false;
                    } else {
                        // Stop path: the icon shows no_download again and stopAllDownload is
                        // called on the shared manager. Items already counted keep their saved
                        // count.
                        state1 = true;
                        collection_icon
                                .setImageResource(R.drawable.no_download);
                        try {
                            downloadManager.stopAllDownload();
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    ToastUtil.show(mActivity, "请在wifi网络下载");
                }
            } else if (section.equals(SECTION2 + "")) {
                // Section 2 checks Wi-Fi through NetworkUtils.isWifiConnected, while sections 1, 3
                // and 4 use NetUtils.isWifi.
                if (NetworkUtils.isWifiConnected(mActivity)) {
                    one_prebar.setVisibility(View.VISIBLE);
                    // The stop icon is set before the state test; on the stop path it is replaced
                    // with no_download below.
                    one_down_img.setImageResource(R.drawable.stop_dwon);
                    if (state2) {
                        state2 = false;
                        count2 = 0;
                        for (int i = 0; i < list1.size(); i++) {
                            String zip = list1.get(i).get("zip") + "";
                            String type = list1.get(i).get("classify") + "";
                            String pid = list1.get(i).get("pid") + "";
                            if (count2 < num2) {
                                if (selecttype(Integer.parseInt(type),
                                        Integer.parseInt(pid)).size() > 0) {
                                    count2++;
                                    PreferencesUtils.putInt(mActivity,
                                            GlobalConfig.Count2, count2);
                                    handler.sendEmptyMessage(SECTION2);
                                } else {
                                    download1(zip, Integer.parseInt(pid),
                                            section);
                                }
                            }
                        }
                    } else {
                        state2 = true;
                        one_down_img.setImageResource(R.drawable.no_download);
                        try {
                            downloadManager.stopAllDownload();
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    ToastUtil.show(mActivity, "请在wifi网络下载");
                }
            } else if (section.equals(SECTION3 + "")) {
                if (NetUtils.isWifi(mActivity)) {
                    two_prebar.setVisibility(View.VISIBLE);
                    if (state3) {
                        two_down_img.setImageResource(R.drawable.stop_dwon);

                        count3 = 0;
                        for (int i = 0; i < list2.size(); i++) {
                            String zip = list2.get(i).get("zip") + "";
                            String type = list2.get(i).get("classify") + "";
                            String pid = list2.get(i).get("pid") + "";
                            if (count3 < num3) {
                                if (selecttype(Integer.parseInt(type),
                                        Integer.parseInt(pid)).size() > 0) {
                                    count3++;
                                    PreferencesUtils.putInt(mActivity,
                                            GlobalConfig.Count3, count3);
                                    handler.sendEmptyMessage(SECTION3);
                                } else {
                                    download1(zip, Integer.parseInt(pid),
                                            section);
                                }
                            }
                        }
                        state3 = false;
                    } else {
                        state3 = true;
                        two_down_img.setImageResource(R.drawable.no_download);
                        try {
                            downloadManager.stopAllDownload();
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    ToastUtil.show(mActivity, "请在wifi网络下载");
                }
            } else {
                // Reached for section "4" and for any other string.
                if (NetUtils.isWifi(mActivity)) {
                    three_prebar.setVisibility(View.VISIBLE);
                    if (state4) {
                        three_down_img.setImageResource(R.drawable.stop_dwon);

                        count4 = 0;
                        for (int i = 0; i < list3.size(); i++) {
                            String zip = list3.get(i).get("zip") + "";
                            String type = list3.get(i).get("classify") + "";
                            String pid = list3.get(i).get("pid") + "";
                            if (count4 < num4) {
                                if (selecttype(Integer.parseInt(type),
                                        Integer.parseInt(pid)).size() > 0) {
                                    count4++;
                                    PreferencesUtils.putInt(mActivity,
                                            GlobalConfig.Count4, count4);
                                    handler.sendEmptyMessage(SECTION4);
                                } else {
                                    download1(zip, Integer.parseInt(pid),
                                            section);
                                }
                            }
                        }
                        state4 = false;
                    } else {
                        state4 = true;
                        three_down_img.setImageResource(R.drawable.no_download);
                        try {
                            downloadManager.stopAllDownload();
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    ToastUtil.show(mActivity, "请在wifi网络下载");
                }

            }
        }
    }

    /***
     * 下载栏目
     *
     *
     */
    private class downtask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            listcontent = selectresourd();
            // Needs at least four version rows. With fewer, the lists, counts and totals keep
            // their initial values, no sizes are shown and show() is not called.
            if (listcontent.size() > 3) {
                // Version row 3 feeds section 1; rows 1, 2 and 0 below feed sections 2, 3 and 4.
                list = selectrecurs(Integer.parseInt(listcontent.get(3)
                        .get("gid").toString()));
                // Not reset before this first sum, so it starts from the field's value, which is 0
                // on the first run.
                for (int i = 0; i < list.size(); i++) {
                    filesize += Integer.parseInt(list.get(i).get("filesize")
                            + "");
                }
                // Shows the byte total through ZipUtil.bytes2kb, e.g. items of 1024 and 2048 bytes
                // sum to 3072 before formatting.
                collectin_text.setText(ZipUtil.bytes2kb(filesize));
                list1 = selectrecurs(Integer.parseInt(listcontent.get(1)
                        .get("gid").toString()));
                filesize = 0;
                for (int i = 0; i < list1.size(); i++) {
                    filesize += Integer
                            .parseInt(list1.get(i).get("filesize") + "");
                }
                one_text.setText(ZipUtil.bytes2kb(filesize));
                list2 = selectrecurs(Integer.parseInt(listcontent.get(2)
                        .get("gid").toString()));
                filesize = 0;
                for (int i = 0; i < list2.size(); i++) {
                    filesize += Integer
                            .parseInt(list2.get(i).get("filesize") + "");
                }
                two_text.setText(ZipUtil.bytes2kb(filesize));
                list3 = selectrecurs(Integer.parseInt(listcontent.get(0)
                        .get("gid").toString()));
                filesize = 0;
                for (int i = 0; i < list3.size(); i++) {
                    filesize += Integer
                            .parseInt(list3.get(i).get("filesize") + "");
                }
                three_text.setText(ZipUtil.bytes2kb(filesize));
                // 获取配置文件长度
                PreferencesUtils.putInt(mActivity, GlobalConfig.Num1,
                        list.size());
                PreferencesUtils.putInt(mActivity, GlobalConfig.Num2,
                        list1.size());
                PreferencesUtils.putInt(mActivity, GlobalConfig.Num3,
                        list2.size());
                PreferencesUtils.putInt(mActivity, GlobalConfig.Num4,
                        list3.size());
                // 获取已经下载长度
                count1 = PreferencesUtils.getInt(mActivity, GlobalConfig.Count1);
                count2 = PreferencesUtils.getInt(mActivity, GlobalConfig.Count2);
                count3 = PreferencesUtils.getInt(mActivity, GlobalConfig.Count3);
                count4 = PreferencesUtils.getInt(mActivity, GlobalConfig.Count4);
                // 获取初始数
                num1 = PreferencesUtils.getInt(mActivity, GlobalConfig.Num1);
                num2 = PreferencesUtils.getInt(mActivity, GlobalConfig.Num2);
                num3 = PreferencesUtils.getInt(mActivity, GlobalConfig.Num3);
                num4 = PreferencesUtils.getInt(mActivity, GlobalConfig.Num4);
                // A count never saved reads -1 and starts at 0.
                count1 = Math.max(count1, 0);
                count2 = Math.max(count2, 0);
                count3 = Math.max(count3, 0);
                count4 = Math.max(count4, 0);
                // Must run after counts and totals are set, since each of its branches compares
                // them.
                show();

            }
        }
    }

}
