/*
 * Prepares local content and then closes. On a run where the bundled data has not yet fully
 * loaded, a worker thread unpacks each zip under the assets zip folder, loads its db.json into the
 * database and reports progress to a round progress bar through a handler; the handler closes the
 * screen when the count reaches the total. The activity also posts a signed request for
 * recommended content. It queues downloads of banner images and of any cosplay or chants package
 * whose pid has no row in its table yet. Each downloaded package with a nonzero pid is unpacked
 * into a folder named after its pid, and its db.json is loaded the same way. A preference flag
 * records that the bundled data loaded in full.
 */
package com.norsalio.activity;

import android.database.Cursor;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.db.ChantsTable;
import com.norsalio.db.CosplayTable;
import com.norsalio.util.Constants;
import com.norsalio.util.DownloadManager;
import com.norsalio.util.DownloadService;
import com.norsalio.util.JsonUtils;
import com.norsalio.util.JsonValidator;
import com.norsalio.util.LocalityJsonUtil;
import com.norsalio.util.PreferencesUtils;
import com.norsalio.util.SendNetUitl;
import com.norsalio.util.SoundUtil;
import com.norsalio.util.StreamTool;
import com.norsalio.util.ToastUtil;
import com.norsalio.util.ZipUtil;
import com.norsalio.view.RoundProgressBar;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class ResourceActivity extends BaseActivity {
    private RoundProgressBar progessbar;
    /**
     * Number of bundled zips loaded without error. The unpack thread writes it, and the handler
     * compares it against the total it receives.
     */
    private int count = 0;
    /**
     * Number of downloads queued by getrecommd: one for each banner plus one for each package not
     * yet in its table.
     */
    private int size = 0;
    private DownloadManager downloadManager;
    private LocalityJsonUtil localityJsonUtil;
    /**
     * Both tables are looked up by pid so that packages already present in the database are not
     * downloaded again.
     */
    private ChantsTable chantable = new ChantsTable(MyApplication.applicationContext);
    private CosplayTable cosplayTable = new CosplayTable(MyApplication.applicationContext);

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
  // A missing zipstate value means the bundled zips have not all loaded yet, so they are unpacked
  // again; otherwise the screen closes. finish only schedules the close, so the recommendation
  // request below is sent in both cases.
  if(PreferencesUtils.getString(mActivity,"zipstate")==null){
      initZipData();
  }else{
      finish();
  }

        String uid = PreferencesUtils.getString(mActivity, "uid");
        getrecommd(Constants.RECOMMD, uid);

    }

    @Override
    protected void initVariable() {

    }

    @Override
    protected void initView() {

        // The window fills the screen in both directions.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        progessbar = (RoundProgressBar) getView(R.id.resouce_progess);
        downloadManager = DownloadService.getDownloadManager(mActivity);
        localityJsonUtil = new LocalityJsonUtil(mActivity);
    }

    @Override
    protected void initActionBar() {

    }

    @Override
    protected int getContentView() {
        return R.layout.resouce;
    }

    /**
     * 获取网络资源
     *
     * @param url
     * @param uid
     */
    public void getrecommd(String url, String uid) {
        final RequestParams params = new RequestParams();
        String time = System.currentTimeMillis() + "";
        // SendNetUitl.fun signs these strings, each made of a field name joined to its value,
        // matching the four body fields other than sign. For example, format json becomes
        // formatjson.
        String[] ss = {"timestamp" + time, "formatjson", "v1.0", "uid" + uid};
        params.addBodyParameter("timestamp", time);
        params.addBodyParameter("format", "json");
        params.addBodyParameter("v", "1.0");
        params.addBodyParameter("sign", SendNetUitl.fun(ss));
        params.addBodyParameter("uid", uid);
        MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                Log.e("result", stringResponseInfo.result + "");
                if (stringResponseInfo.statusCode == 200) {
                    if (new JsonValidator().validate(stringResponseInfo.result)) {
                        Map<String, Object> dataMap = JsonUtils.parseData(stringResponseInfo.result);
                        String state = String.valueOf(dataMap.get("ret"));
                        String s = (String) dataMap.get("message");
                        // ret is compared with the string "1.0", and any other value shows a
                        // toast. A body that fails JsonValidator is dropped without any message.
                        if (state != null && state.equals("1.0")) {
                            Map<String, Object> mapresult = (Map<String, Object>) dataMap.get("result");
                            List<Map<String, Object>> banner = (List) mapresult.get("banner");
                            for (int i = 0; i < banner.size(); i++) {
                                String image = banner.get(i).get("image") + "";
                                // Banners are passed pid 0, which download treats as a plain file
                                // to keep rather than a package to unpack.
                                download(image, 0);
                                size++;
                            }
                            List<Map<String, Object>> cosplay = (List) mapresult.get("cosplay");
                            for (int i = 0; i < cosplay.size(); i++) {
                                Log.e("pid", cosplay.get(i).get("pid") + "");
                                // The pid goes through float and then int, so a value read as 12.0
                                // becomes 12. This number keys both the table lookup and the
                                // unpack folder.
                                double pid = Float.valueOf(cosplay.get(i).get("pid")+"").floatValue();
                                String zip = cosplay.get(i).get("zip") + "";

                                Cursor cuton = cosplayTable.select((int)pid);
                                Log.e("cuton", cuton.getCount() + "--");
                                if (cuton.getCount() == 0) {//数据表是否存在数据
                                    size++;
                                    download(zip, (int)pid);
                                }
                            }
                            List<Map<String, Object>> chants = (List) mapresult.get("chants");
                            for (int i = 0; i < chants.size(); i++) {
                                double pid = Float.valueOf(""+chants.get(i).get("pid")).floatValue();
                                String zip = chants.get(i).get("zip") + "";
                                Cursor cuton = chantable.select((int)pid);
                                if (cuton.getCount() == 0) {//数据表是否存在数据
                                    size++;
                                    download(zip, (int)pid);
                                }
                            }
                        } else {
                            ToastUtil.show(mActivity, "验证有误");
                        }

                    }
                } else {
                    ToastUtil.show(mActivity, "请求超时");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtil.show(mActivity, "网络错误");
            }
        });

    }

    public void download(String url, final int pid) {
        int index = url.lastIndexOf("/");
        // The local file is named after the last path segment of the url, so a/b/c.zip is saved as
        // c.zip under MyApplication.FileurL. The same path is passed for both string arguments
        // that follow the url.
        final String tager = MyApplication.FileurL + url.substring(index + 1);
        try {
            downloadManager.addNewDownload(url, tager, tager,
                    true, false, new RequestCallBack<File>() {

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                        }

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            Log.e("tager", tager + "--" + MyApplication.FileurL);

                            try {
                                // A nonzero pid marks a package. It is unpacked into a folder
                                // named after the pid, its db.json is loaded into the database,
                                // and then the zip and db.json are deleted, leaving the unpacked
                                // files. A failure at any step is logged, and the later steps are
                                // skipped.
                                if (pid != 0) {
                                    //文件解压
                                    ZipUtil.Unzip(tager, MyApplication.FileurL + pid + "/");
                                    Log.e("true", new File(MyApplication.FileurL + pid + "/db.json").exists() + "");
                                    InputStream in = new BufferedInputStream(new FileInputStream(new File(MyApplication.FileurL + pid + "/db.json")));
                                    String jsonstr = StreamTool.readText(in);
                                    localityJsonUtil.locationinitDB(jsonstr);
                                    new File(tager).delete();
                                    new File(MyApplication.FileurL + pid + "/db.json").delete();
                                }

                            } catch (Exception e) {
                                Log.e("error", e.toString());
                            }

                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                        }
                    });
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    /**
     * 解压初始数据
     */
    private void initZipData() {
        // Plays the loading sound, then unpacks on a worker thread so the UI thread stays free to
        // draw the progress bar and handle messages.
        SoundUtil.soundpool(R.raw.loading);
        new Thread() {
            @Override
            public void run() {
                try {
                    String[] files = getAssets().list("zip");
                    // With an empty folder the progress maximum is 0 and the loop does nothing.
                    // Count 0 then equals the length, so zipstate is set and the closing message
                    // is still sent.
                    progessbar.setMax(files.length);
                    for (String item : files) {
                        // The folder name is the item name up to its first dot, so 12.zip unpacks
                        // into FileurL + 12.
                        String[] data = item.split("\\.");
                        InputStream in = null;
                        try {
                            ZipUtil.unZip(mActivity, "zip/" + item, MyApplication.FileurL + data[0], true);
                            in = new BufferedInputStream(new FileInputStream(new File((MyApplication.FileurL + data[0]) + "/db.json")));
                            String jsonstr = StreamTool.readText(in);
                            localityJsonUtil.locationinitDB(jsonstr);
                            new File(MyApplication.FileurL + data[0] + "/db.json").delete();
                            // count grows only for items that unpack and load without error. If any
                            // item fails, count never reaches the total; the message sent after the
                            // loop closes the screen then.
                            count++;
                            // Each loaded item posts the full item count as arg1. The handler
                            // reads the live count, so with three items the screen closes at the
                            // third success.
                            Message message = handler.obtainMessage(1);
                            message.arg1 = files.length;
                            handler.sendMessage(message);
                        } catch (Exception ex) {
                            Log.e("error", ex.toString());
                            ex.printStackTrace();
                        } finally {
                            try {
                                if (in != null) {
                                    in.close();
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }
                    // Set only when every item loaded, so a failed item is unpacked again at the
                    // next start.
                    if (count == files.length)
                        PreferencesUtils.putString(mActivity,"zipstate","true");
                    // Carries count as the total, so the handler closes the screen even when an
                    // item failed.
                    handler.sendMessage(handler.obtainMessage(1, count, 0));
                } catch (IOException e) {
                    // If the asset folder cannot be listed, no message is sent, so the screen
                    // stays open and zipstate stays unset.
                    e.printStackTrace();
                }
            }

        }.start();
    }

    private final android.os.Handler handler = new android.os.Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 1:
                    // arg1 is the total to compare against: files.length in the per-item messages
                    // and count in the final one.
                    int downsize = msg.arg1;
                    // Progress shows the live count field, not a value carried by the message.
                    progessbar.setProgress(count);
                    // Closes the screen once every asset zip has loaded, or at the message sent
                    // after the loop.
                    if (count == downsize) {
                        finish();
                    }

                    break;

                default:
                    break;
            }
        }
    };


}
