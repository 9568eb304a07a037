/*
 * Binds locally recorded audio entries, maps read from RecordTable, to list rows and drives their
 * playback, upload and deletion. A row's play button plays the entry's file through a MediaPlayer
 * that is also stored in ResourceDataUitl.mediaPlayer, and mpostion with state decide which row
 * shows the playing icon and what the next click does. Uploading sends the file to Qiniu on a
 * worker thread, first fetching and saving a token through gettoken when none is stored. It then
 * registers the file in uploading(), whose success writes the returned id into the table and
 * reloads the list through selectrole_db.
 */
package com.norsalio.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsalio.activity.R;
import com.norsalio.activity.ShareActivity;
import com.norsalio.activity.app.MyApplication;
import com.norsalio.db.RecordTable;
import com.norsalio.util.Constants;
import com.norsalio.util.JsonUtils;
import com.norsalio.util.MediaPlayerUtil;
import com.norsalio.util.PreferencesUtils;
import com.norsalio.util.ResourceDataUitl;
import com.norsalio.util.SendNetUitl;
import com.norsalio.util.ToastUtil;
import com.norsalio.view.ActionSheetDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Each item map is read by the keys selectrole_db writes: id, pid, name, filename, time, date,
 * url, type, rid and size. An rid of "0" marks an entry not yet uploaded and decides the status
 * label, the share item, the upload item and how deletion proceeds.
 */
public class LocalRecordAdapter extends SimpleBaseAdapte<Map<String, Object>> {

    /**
     * Starts as an unprepared player; play() replaces it and stop() sets it to null, so after the
     * first stop() it is non-null only between a play() and the next stop().
     */
    private MediaPlayer player = new MediaPlayer();
    /**
     * A single flag for all rows: true means the next play-button click starts playback, false
     * means a click on the row at mpostion stops it.
     */
    public boolean state = true;
    //当前播放的 postion
    private int mpostion = -1;
    /**
     * Holds the last key reported by the upload progress callback; uploads() returns this field.
     */
    private String url = "";
    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that creates the adapter; upload progress posts what=1 messages here so the status text is
     * changed on that thread and not on the upload's.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // local_upload is the status view of whichever row getItemView bound last, so
                    // the percentage is written to that view.
                    local_upload.setText(msg.obj.toString());
                    break;
            }
        }

        ;
    };
    /**
     * The same list object handed to the constructor; selectrole_db clears and refills it in
     * place, and the delete action removes from it, so positions shift after either.
     */
    private List<Map<String, Object>> data;
    private TextView local_upload;
    public Context context;
    /**
     * Set from the row's size each time an upload starts.
     */
    private String size;

    /**
     * Local table of recordings; rows are updated after a successful upload, deleted by id and
     * selected by type and user.
     */
    private RecordTable role_RecordDB;

    public LocalRecordAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
        this.context = context;
        this.data = list;
        role_RecordDB = new RecordTable(context);
    }


    /**
     * 上传录音文件到七牛
     *
     * @param filepath
     * @param token
     * @param uploaded runs once the file is stored
     */
    public String uploads(String filepath, String token, TextView text, final Runnable uploaded) {
        // Both addresses of the zone are the host in Constants.QINIU_UP, so every upload from here
        // goes to that one host.
        UploadManager uploadManager = new UploadManager(new com.qiniu.android.storage.Configuration.Builder().zone(new com.qiniu.android.common.Zone(new com.qiniu.android.common.ServiceAddress(Constants.QINIU_UP), new com.qiniu.android.common.ServiceAddress(Constants.QINIU_UP))).build());
        File data = new File(filepath);
        // 以文件名作为上传的 key
        String key = data.getName();

        try {
            // 上传七牛
            uploadManager.put(data, key, token, new UpCompletionHandler() {

                @Override
                public void complete(String key, ResponseInfo info,
                                     JSONObject response) {
                    Log.e("info", response + "--");
                    // The follow-up runs only when the upload reports success; on failure nothing
                    // else happens and the status view keeps the last percentage it was sent.
                    if (info.isOK()) {
                        uploaded.run();
                    }
                }

            }, new UploadOptions(null, null, false,
                    new UpProgressHandler() {

                        @Override
                        public void progress(final String key, double percent) {
                            // 更新百分率 上　上传成功的 百分率
                            Message message = handler.obtainMessage(1);
                            DecimalFormat format = new DecimalFormat("0");
                            // percent arrives as a fraction; for example 0.456 is multiplied to
                            // 45.6, formatted with no decimals as "46", parsed and posted as
                            // "46%".
                            String bilili = format.format(percent * 100);
                            message.obj = Integer.parseInt(bilili) + "%";
                            handler.sendMessage(message);
                            url = key;
                        }

                    }, null));
        } catch (Exception e) {
        }
        // The returned value is whatever key the progress callback has stored by now, which may be
        // the key of an earlier upload or empty if no progress has arrived yet.
        return url;
    }


    @Override
    public int getItemResouce() {
        return R.layout.local_list_item;
    }

    public View getItemView(final int position, View convertView) {
        // With an empty list the row view is returned without any binding or listeners.
        if (data.size() > 0) {
            ImageView local_paly = (ImageView) SimpleBaseAdapte.ViewHolderUtil.getView(convertView, R.id.local_paly);
            ImageView local_more = (ImageView) SimpleBaseAdapte.ViewHolderUtil.getView(convertView, R.id.local_more);
            TextView local_name = (TextView) SimpleBaseAdapte.ViewHolderUtil.getView(convertView, R.id.local_name);
            TextView local_time = (TextView) SimpleBaseAdapte.ViewHolderUtil.getView(convertView, R.id.local_time);
            TextView local_date = (TextView) SimpleBaseAdapte.ViewHolderUtil.getView(convertView, R.id.local_date);
            // Kept in a field, not a local, so the upload progress handler can reach it.
            local_upload = (TextView) SimpleBaseAdapte.ViewHolderUtil.getView(convertView, R.id.upload_txt);

            local_name.setText(data.get(position).get("name") + "");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The stored value is multiplied by 1000 as milliseconds, so 75 shows as "01:15". The
            // "mm:ss" pattern drops whole hours; it formats in UTC, so no zone offset shifts it.
            local_time.setText(simpleDateFormat.format(Integer.parseInt(data.get(position).get("time") + "") * 1000));
            local_date.setText(data.get(position).get("date") + "");
            // The row at mpostion gets the local_paly drawable and every other row gets
            // local_pause; mpostion is -1 when nothing is marked.
            if (mpostion == position) {
                local_paly.setImageResource(R.drawable.local_paly);
            } else {
                local_paly.setImageResource(R.drawable.local_pause);
            }

            //判断是否上传
            if (data.get(position).get("rid").equals("0")) {
                local_upload.setText("未上传");
            } else {
                local_upload.setText("已上传");
            }

            // Clicking another row while one plays switches to it.
            local_paly.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // state is true when no row is marked as playing; a click on any row other
                    // than mpostion counts the same. In both cases this row is marked, its file
                    // played and state set to false. Otherwise the click is on the playing row, so
                    // playback stops, state resets and the mark is cleared.
                    if (state || position != mpostion) {
                        selectpostion(position);
                        play(data.get(position).get("url") + "");
                        state = false;
                    } else {
                        state = true;
                        stop();
                        selectpostion(-1);
                    }
                }
            });
            local_more.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Builds a three-item sheet that can't be dismissed by the cancel key or an
                    // outside touch; each item reads the row by its bound position only when
                    // clicked.
                    ActionSheetDialog actionSheetDialog = new ActionSheetDialog(context).builder().setCancelable(false).setCanceledOnTouchOutside(false);
                    actionSheetDialog.addSheetItem("分享", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            String rid = data.get(position).get("rid") + "";
                            // Sharing needs the server id, so an entry with rid "0" only shows a
                            // toast; otherwise rid is passed to ShareActivity as the state extra.
                            if (!rid.equals("0")) {
                                Intent intent = new Intent(context, ShareActivity.class);
                                intent.putExtra("state", rid);
                                intent.putExtra("tuid", "0");
                                context.startActivity(intent);
                            } else {
                                ToastUtil.show(context, "录音未上传");
                            }
                        }
                    }).addSheetItem("上传", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            String rid = data.get(position).get("rid") + "";
                            // Only entries with rid "0" can be uploaded; a second upload of an
                            // uploaded entry is refused with a toast.
                            if (rid.equals("0")) {
                                // gettoken stores the token only when its response arrives, so
                                // with no token saved yet the upload thread starts from there.
                                String rtoken = PreferencesUtils.getString(context, "qin_token");

                                try {
                                    String uid = PreferencesUtils.getString(context, "uid");
                                    // An upload needs a stored, non-empty uid, which is also sent
                                    // to the server as the owner; without one a toast asks the
                                    // user to register.
                                    if (uid != null && !uid.equals("")) {
                                        size = data.get(position).get("size") + "";
                                        // Copied into a final local so the inner Runnable keeps
                                        // this row's size even if a later upload changes the
                                        // field.
                                        final String filesize = size;
                                        String filename = data.get(position).get("filename") + "";
                                        // The file upload runs on its own thread, and the server
                                        // registration in uploading() is sent once the file is
                                        // stored.
                                        Thread upload = new Thread() {
                                            public void run() {
                                                // The token is read again when the thread runs
                                                // rather than taken from rtoken, so a token that
                                                // gettoken saved just before starting the thread is
                                                // the one used.
                                                uploads(data.get(position).get("url") + "", PreferencesUtils.getString(context, "qin_token"), local_upload, new Runnable() {
                                                    public void run() {
                                                        //上传到服务器
                                                        uploading(Constants.UPLOAD_RECORD, position, filename, filesize, uid);
                                                    }
                                                });
                                            }

                                            ;
                                        };
                                        // With no stored token the thread starts only once
                                        // gettoken receives and saves one; if that request fails
                                        // or returns another ret, the upload never starts.
                                        if (rtoken == null) {
                                            gettoken(Constants.QINIUTOKEN, upload);
                                        } else {
                                            upload.start();
                                        }
                                    } else {
                                        ToastUtil.show(context, "请先注册");
                                    }
                                } catch (Exception e) {
                                }

                            } else {
                                ToastUtil.show(mContext, "不能重复上传");
                            }
                        }
                    }).addSheetItem("删除", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // Both branches remove the table row by id, delete the local file and
                            // drop the list entry; an uploaded entry also first sends a delete
                            // request carrying its rid.
                            if (data.get(position).get("rid").equals("0")) {
                                delet(Integer.parseInt(data.get(position).get("id") + ""));
                                new File(data.get(position).get("url") + "").delete();
                                // Removing shifts later entries down one index, so the notify call
                                // rebinds every row with listeners that capture the new positions.
                                data.remove(position);
                                LocalRecordAdapter.this.notifyDataSetChanged();
                            } else {
                                // The server request is only sent here; the local removal below
                                // goes ahead without waiting for its response.
                                delete(Constants.DELETE_RECORD, data.get(position).get("rid") + "");
                                delet(Integer.parseInt(data.get(position).get("id") + ""));
                                new File(data.get(position).get("url") + "").delete();
                                data.remove(position);
                                LocalRecordAdapter.this.notifyDataSetChanged();
                            }
                        }
                    }).show();
                }
            });
        }
        return convertView;
    }

    /**
     * 播放
     *
     * @param mpath
     */
    public void play(String mpath) {
        Log.e("str", mpath);
        // Releases whatever player is in the shared slot, started by this adapter or
        // OfflineAdapter, before a new one is created.
        stop();
        try {
            player = new MediaPlayer();
            // Published in the shared slot so that stop() here or in OfflineAdapter can release
            // this player.
            ResourceDataUitl.mediaPlayer = player;
            player.setDataSource(mpath);
            // prepare() is synchronous, so a slow or unreadable source holds the click until it
            // returns or throws; an exception is only logged and the row stays marked as playing.
            player.prepare();
            player.start();
            // Completion clears the highlight, so the next click on any row plays it.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    selectpostion(-1);
                }
            });
        } catch (Exception e) {
            Log.e("error", e.toString());
        }
    }

    /**
     * 暂停
     */
    public void pause() {
        // Toggles the player last created by play(): pauses it while playing and resumes it
        // otherwise.
        if (player != null && player.isPlaying()) {
            player.pause();
        } else if (player != null) {
            player.start();
        }
    }

    /**
     * 停止
     */
    public void stop() {
        // This releases the shared player, which may be one started by OfflineAdapter. This
        // adapter's own player is released by then, so pause() has none to use.
        MediaPlayerUtil.stopAndRelease(ResourceDataUitl.mediaPlayer);
        player = null;
    }

    public void selectpostion(int postion) {
        // Redrawing all rows moves the playing icon to this position; -1 leaves no row marked.
        mpostion = postion;
        //更新数据
        notifyDataSetChanged();
    }


    /**
     * Registers an uploaded file with the server at url. postion indexes data for the entry's pid,
     * type and time; cloud is sent as file, filesize as fileSize and userid as uid.
     */
    public void uploading(String url, final int postion, String cloud, String filesize, String userid) {
        RequestParams ajaxParams = new RequestParams();
        String time = System.currentTimeMillis() + "";

        // 参数
        Map<String, String> map = new HashMap<String, String>();
        // The map holds the same fields and values as the request body except sign, and the
        // signature is computed from it, so a field added to one must match the other.
        map.put("timestamp", time);
        map.put("format", "json");
        map.put("v", "1.0");
        map.put("uid", userid);
        map.put("sid", data.get(postion).get("pid").toString());
        map.put("classify", data.get(postion).get("type") + "");
        // time is parsed and turned back into text, so "075" is sent as "75" and a non-numeric
        // value throws before the request is sent.
        map.put("totleTime", Integer.parseInt(data.get(postion).get("time") + "") + "");
        map.put("fileSize", filesize);
        map.put("file", cloud);
        ajaxParams.addBodyParameter("timestamp", time);
        ajaxParams.addBodyParameter("format", "json");
        ajaxParams.addBodyParameter("v", "1.0");
        ajaxParams.addBodyParameter("sign",
                SendNetUitl.getSignature(map));
        ajaxParams.addBodyParameter("uid", userid);
        ajaxParams.addBodyParameter("sid", data.get(postion).get("pid") + "");
        ajaxParams.addBodyParameter("classify", data.get(postion).get("type") + "");
        ajaxParams.addBodyParameter("totleTime", Integer.parseInt(data.get(postion).get("time") + "") + "");
        ajaxParams.addBodyParameter("fileSize", filesize);
        ajaxParams.addBodyParameter("file", cloud);
        MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url,
                ajaxParams, new RequestCallBack<String>() {

                    // A failed request is ignored; the entry keeps rid "0" and can be uploaded
                    // again.
                    @Override
                    public void onFailure(HttpException e, String strMsg) {

                    }

                    @Override
                    public void onSuccess(
                            com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
                        Log.e("result", responseinfo.result + "");
                        int httpCode = responseinfo.statusCode;
                        // 返回
                        if (200 == httpCode) {
                            Map<String, Object> amap = JsonUtils
                                    .parseData(responseinfo.result);
                            // 获取code
                            String code = String.valueOf(amap.get("ret"));
                            // 获取message
                            String message = (String) amap.get("message");

                            // Only an HTTP 200 whose ret reads "1.0" as text counts as success;
                            // any other answer leaves the table unchanged.
                            if (code != null && code.equals("1.0")) {
                                Map<String, Object> map = (Map<String, Object>) amap.get("result");
                                // The new id is parsed through Double and cast to int, e.g. "123.0"
                                // becomes 123.
                                double rid = Double.valueOf(map.get("pid") + "");
                                //更新数据表
                                role_RecordDB.update(Integer.parseInt(data.get(postion).get("id") + ""),
                                        data.get(postion).get("pid") + "",
                                        data.get(postion).get("name") + "",
                                        data.get(postion).get("filename") + "",
                                        data.get(postion).get("time") + "",
                                        data.get(postion).get("date") + "",
                                        data.get(postion).get("url") + "",
                                        data.get(postion).get("type") + "",
                                        (int) rid + "");
                                // The stored uid is parsed as an int, and the list is then
                                // reloaded for this entry's type, replacing data with the table
                                // rows so the row shows its new upload state.
                                String uid = PreferencesUtils.getString(mContext, "uid");
                                selectrole_db(data.get(postion).get("type") + "", Integer.parseInt(uid));


                            }
                        }

                    }
                });
    }

    //删除服务器上的音频文档
    public void delete(String str, String pattrn) {
        // Posts the stored uid and the server id as pid to str with sign "0"; the response is
        // parsed but changes nothing locally.
        RequestParams ajaxParams = new RequestParams();
        String time = System.currentTimeMillis() + "";
        String[] strtr = {"timestamp" + time,
                "v1.0",
        };
        ajaxParams.addBodyParameter("timestamp", time);
        ajaxParams.addBodyParameter("format", "json");
        ajaxParams.addBodyParameter("v", "1.0");
        ajaxParams.addBodyParameter("sign", "0");
        ajaxParams.addBodyParameter("uid", PreferencesUtils.getString(context, "uid"));
        ajaxParams.addBodyParameter("pid", pattrn);
        Log.e("url", pattrn);
        MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, str,
                ajaxParams, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException e, String strMsg) {

                    }

                    @Override
                    public void onSuccess(
                            final com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
                        Log.e("result", responseinfo.result + "");
                        int httpCode = responseinfo.statusCode;
                        // 返回
                        if (200 == httpCode) {
                            Map<String, Object> amap = JsonUtils
                                    .parseData(responseinfo.result);
                            // 获取code
                            String code = String.valueOf(amap.get("ret"));
                            // 获取message
                            String message = (String) amap.get("msg");

                            if (code != null && code.equals("1.0")) {

                            }
                        }

                    }
                });
    }


    //获取七牛token, then start the upload that waits for it
    public void gettoken(String str, final Thread upload) {
        // The signature comes from SendNetUitl.fun over key-and-value strings built from the same
        // timestamp, version and format sent in the body.
        RequestParams ajaxParams = new RequestParams();
        // 当前时间戳
        String time = System.currentTimeMillis() + "";
        // 参数
        String[] strtr = {"timestamp" + time,
                "v1.0",
                "formatjson"
        };
        ajaxParams.addBodyParameter("timestamp", time);
        ajaxParams.addBodyParameter("format", "json");
        ajaxParams.addBodyParameter("v", "1.0");
        ajaxParams.addBodyParameter("sign", SendNetUitl
                .fun(strtr));
        Log.e("sign", SendNetUitl
                .fun(strtr) + "--time" + time);
        Log.e("url", str);
        MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, str,
                ajaxParams, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException e, String strMsg) {
                    }

                    @Override
                    public void onSuccess(
                            com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
                        int httpCode = responseinfo.statusCode;
                        // 返回
                        if (200 == httpCode) {
                            // 解析data
                            Map<String, Object> amap = JsonUtils
                                    .parseData(responseinfo.result);
                            // 获取code
                            String code = String.valueOf(amap.get("ret"));
                            // 获取message
                            String message = (String) amap.get("msg");

                            if (code != null && code.equals("1.0")) {
                                // Whatever result holds is stored as text under qin_token before
                                // the thread starts, so uploads() reads this token.
                                String token = amap.get("result") + "";
                                //存储 qin_token
                                PreferencesUtils.putString(mContext, "qin_token", token);
                                upload.start();
                            }
                        }

                    }
                });
    }

    //删除音频

    public void delet(Integer id) {
        // Removes the table row whose _id is id.
        role_RecordDB.delete(id);
    }

    //查询 音频
    public void selectrole_db(String type, int userid) {
        // data is emptied before the query, so afterwards it holds exactly the rows the table
        // returns for this type and user.
        data.clear();
        List<Map<String, Object>> contentslist = new ArrayList<>();
        Cursor cursor = role_RecordDB.select(type, userid);
        try {
            while (cursor.moveToNext()) {
                // Columns are looked up by name for every row; id and size are read as ints and
                // the rest as strings, under the keys getItemView and uploading read.
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String pid = cursor.getString(cursor.getColumnIndex("pid"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String time = cursor.getString(cursor.getColumnIndex("time"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                String url = cursor.getString(cursor.getColumnIndex("url"));
                String ctype = cursor.getString(cursor.getColumnIndex("type"));
                String rid = cursor.getString(cursor.getColumnIndex("rid"));
                String filename = cursor.getString(cursor.getColumnIndex("filename"));
                int size = cursor.getInt(cursor.getColumnIndex("size"));


                Map<String, Object> map = new HashMap();
                map.put("id", id);
                map.put("pid", pid);
                map.put("name", name);
                map.put("time", time);
                map.put("date", date);
                map.put("url", url);
                map.put("type", ctype);
                map.put("rid", rid);
                map.put("filename", filename);
                map.put("size", size);
                contentslist.add(map);

            }
        } finally {
            // Closed in finally so a failure while reading still releases the cursor.
            if (cursor != null) {
                cursor.close();
            }
        }
        // The rows are added in one step after reading ends, then all views are redrawn.
        data.addAll(contentslist);
        notifyDataSetChanged();
    }
}
