/*
 * Runs the child-side screen that a parent's device drives remotely through chat command messages.
 * On creation it keeps the screen on, stores the sender id from the launching intent in
 * ResourceDataUitl, sends that parent the pid lists of ten resource categories, turns the
 * speakerphone on, and registers with MessageBroadcast so incoming commands arrive through the
 * Messagelistenter callbacks. Those callbacks show images, play, pause or resume audio unpacked
 * under MyApplication.FileurL, run five-second reward animations, toggle a sleeping state, and
 * queue zip downloads that a background thread unpacks into the local database. Playback is shared
 * through the static ResourceDataUitl.mediaPlayer, and the state and downstate flags gate display,
 * animations and further downloads.
 */
package com.norsalio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.broadcastReceiver.MessageBroadcast;
import com.norsalio.broadcastReceiver.Messagelistenter;
import com.norsalio.service.FloatWindowService;
import com.norsalio.util.AppUtil;
import com.norsalio.util.ClassifySelect;
import com.norsalio.util.DownloadManager;
import com.norsalio.util.DownloadService;
import com.norsalio.util.HuanxinUitls;
import com.norsalio.util.LocalityJsonUtil;
import com.norsalio.util.MediaPlayerUtil;
import com.norsalio.util.ResourceDataUitl;
import com.norsalio.util.SoundUtil;
import com.norsalio.util.StreamTool;
import com.norsalio.util.ToastUtil;
import com.norsalio.util.ZipUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: BabyActivity
 * @Description: 父母远程控制宝贝端
 */
@SuppressLint("NewApi")
public class BabyActivity extends Activity implements Messagelistenter {
    /**
     * Loads image files from disk into baby_img when a display command names a file that exists
     * locally.
     */
    private BitmapUtils bitmapUtils;
    /**
     * Player created by the last play(String, ...) call; the same object goes into
     * ResourceDataUitl.mediaPlayer, which stop, pausePlay and resumePlay use, while swithPlayModel
     * reads the position from this field.
     */
    private MediaPlayer mediaPlayer;
    private ImageView anim;
    private ImageView baby_img;
    /**
     * Animation currently running on anim; each reward callback overwrites it, and TimeCount stops
     * whichever one it holds when its timer ends.
     */
    private AnimationDrawable animationDrawable;
    protected AudioManager audioManager;
    /**
     * Source of the ten category lists; each selecttypeN(0) row carries a "pid" value.
     */
    private ClassifySelect classifySelect;
    private Context context;
    /**
     * Receives the text of each unpacked db.json once a download has been extracted.
     */
    private LocalityJsonUtil localityJsonUtil;
    /**
     * Parent chat id from the intent extra "from"; recipient of the initial resource list, the
     * mute acknowledgement and the downloadEnd notice.
     */
    private String from;
    private DownloadManager downloadManager;
    /**
     * Set only by luminance; display and the three animate callbacks do nothing while it is false,
     * but audio commands are not gated by it.
     */
    private boolean state = true; // true表示正常显示状态 false 睡眠状态

    /**
     * Milliseconds passed to seekTo; stop() and playback completion both reset it to 0, so only
     * swithPlayModel stores a nonzero value here.
     */
    private int currpostion = 0; // 当前播放位置
    /**
     * Nothing in this class sets it back to true, so once download() rejects a file for size,
     * every later downloadResources entry stops all downloads instead of queueing one.
     */
    private boolean downstate = true; // 空间不足时置为false，停止后续下载

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 加入flag 防止锁屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.baby);
        context = this;
        bitmapUtils = new BitmapUtils(context);
        anim = (ImageView) findViewById(R.id.anim);
        baby_img = (ImageView) findViewById(R.id.baby_img);

        // With no "from" extra this is null, and the resource message, acknowledgements and
        // downloadEnd all go to a null recipient.
        from = getIntent().getStringExtra("from");
        // 对被控的标识赋值，记录发来指令的父母
        ResourceDataUitl.oppgotyeid = from;
        // classifySelect must exist before the sendmsg call below, since every jsontypeN query
        // goes through it; if it were null each call's exception would be swallowed and an empty
        // array sent.
        classifySelect = new ClassifySelect(context);
        localityJsonUtil = new LocalityJsonUtil(context);
        // 进来主动发送资源
        sendmsg("resources", from, jsontype1(), jsontype2(), jsontype3(),
                jsontype4(), jsontype5(), jsontype6(), jsontype7(),
                jsontype8(), jsontype9(), jsontype10());
        // Assigned after sendmsg but before openSpeakerOn, which dereferences it.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE); // 管理声音
        openSpeakerOn();
        // From here on, commands delivered through MessageBroadcast.getInstance() reach this
        // activity's callbacks.
        MessageBroadcast.getInstance().setlistener(BabyActivity.this);
        // Obtained last; download, downloadResources and onDestroy all use this manager.
        downloadManager = DownloadService.getDownloadManager(context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground clears the parent_state flag, stops FloatWindowService and
        // calls openmicrophone with false.
        ResourceDataUitl.parent_state = false;
        stopService(new Intent(context, FloatWindowService.class));
        AppUtil.openmicrophone(context, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared player so audio does not outlive the screen, then cancels every
        // queued download; a DbException from that is printed and ignored.
        stop();
        try {
            downloadManager.stopAllDownload();
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces any current playback: stop() releases the old player and zeros the field
     * currpostion, but the parameter was copied before that, so the saved offset survives.
     * Example: swithPlayModel stores 42000, calls play(path, user, 42000), stop() sets the field
     * to 0, and seekTo still receives 42000.
     */
    public void play(String url, final String uname, int currpostion)
            throws IllegalArgumentException, SecurityException,
            IllegalStateException, IOException {
        stop();
        mediaPlayer = new MediaPlayer();
        ResourceDataUitl.mediaPlayer = mediaPlayer;
        // setDataSource and the synchronous prepare throw for a missing or unreadable file; the
        // exception propagates to the command callback, whose catch ignores it.
        ResourceDataUitl.mediaPlayer.setDataSource(url);
        ResourceDataUitl.mediaPlayer.prepare();
        ResourceDataUitl.mediaPlayer.start();
        ResourceDataUitl.mediaPlayer.seekTo(currpostion);
        // On natural completion the position resets and "playEnd" goes to uname, the user who sent
        // the play command.
        ResourceDataUitl.mediaPlayer
                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer arg0) {
                        BabyActivity.this.currpostion = 0;
                        // 发送播放结束的指令 参数为需要返回的父母环信id
                        HuanxinUitls.getInstance().sendanimer("playEnd",
                                uname);
                    }
                });
    }

    /**
     * Releases whatever player ResourceDataUitl.mediaPlayer holds, then drops the local reference
     * and resets the resume position.
     */
    public void stop() {
        MediaPlayerUtil.stopAndRelease(ResourceDataUitl.mediaPlayer);
        mediaPlayer = null;
        currpostion = 0;
    }

    /**
     * Turns the speaker on only if it is off, then switches to communication mode; any exception,
     * including a null audioManager, is printed and ignored.
     */
    protected void openSpeakerOn() {
        try {
            if (!audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(true);
            }
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a CMD message whose action is the command name, addressed to gotyeuid, with res fixed
     * to "success" plus pid and classify; the outcome of the send is only logged. The unzip thread
     * calls it with "downloadEnd".
     */
    public void sendresourceok(String action, String gotyeuid, String res,
                               int pid, int classify) {
        EMChat.getInstance().setAppInited();
        final EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        CmdMessageBody cmdBody = new CmdMessageBody(action);
        String toUsername = gotyeuid;
        cmdMsg.setReceipt(toUsername);
        cmdMsg.setAttribute("res", "success");
        cmdMsg.setAttribute("pid", pid);
        cmdMsg.setAttribute("classify", classify);
        cmdMsg.addBody(cmdBody);
        EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {

            @Override
            public void onSuccess() {
                Log.e("ok", "发送成功");
            }

            @Override
            public void onProgress(int arg0, String arg1) {

            }

            @Override
            public void onError(int arg0, String arg1) {
                Log.e("sendok", "发送失败");
            }
        });
    }

    /**
     * Sends one CMD message carrying ten JSON arrays under the keys "1" to "10"; onCreate fills
     * them by position from jsontype1 to jsontype10.
     */
    public void sendmsg(String action, String uname, JSONArray array1,
                        JSONArray array2, JSONArray array3, JSONArray array4, JSONArray array5, JSONArray array6, JSONArray array7, JSONArray array8, JSONArray array9, JSONArray array10) {
        EMChat.getInstance().setAppInited();
        final EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        CmdMessageBody cmdBody = new CmdMessageBody(action);
        String toUsername = uname;
        cmdMsg.setReceipt(toUsername);
        cmdMsg.setAttribute("1", array1);
        cmdMsg.setAttribute("2", array2);
        cmdMsg.setAttribute("3", array3);
        cmdMsg.setAttribute("4", array4);
        cmdMsg.setAttribute("5", array5);
        cmdMsg.setAttribute("6", array6);
        cmdMsg.setAttribute("7", array7);
        cmdMsg.setAttribute("8", array8);
        cmdMsg.setAttribute("9", array9);
        cmdMsg.setAttribute("10", array10);
        cmdMsg.addBody(cmdBody);
        EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {
            @Override
            public void onSuccess() {
                // On success each attribute is read back as a string for the log; an
                // EaseMobException from that read is printed and the message stays sent.
                try {
                    Log.e("send", "发送成功" + cmdMsg.toString() + "---"
                            + cmdMsg.getStringAttribute("1")
                            + cmdMsg.getStringAttribute("2")
                            + cmdMsg.getStringAttribute("3")
                            + cmdMsg.getStringAttribute("4")
                            + cmdMsg.getStringAttribute("5")
                            + cmdMsg.getStringAttribute("6")
                            + cmdMsg.getStringAttribute("7")
                            + cmdMsg.getStringAttribute("8")
                            + cmdMsg.getStringAttribute("9")
                            + cmdMsg.getStringAttribute("10"));
                } catch (EaseMobException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onProgress(int arg0, String arg1) {
            }
            @Override
            public void onError(int arg0, String arg1) {
                Log.e("sendresoucer", "发送失败");
            }
        });
    }

    /**
     * Collects the integer pids of selecttype1(0). Each pid is concatenated with "" and then
     * parsed, so a stored 7 or "7" both become 7. Any exception stops the loop and returns the
     * array filled so far: rows with pids 3, "x", 5 give [3]. A null list returns [].
     */
    public JSONArray jsontype1() {
        JSONArray jsonarry = new JSONArray();
        try {
            List<Map<String, Object>> list = classifySelect.selecttype1(0);
            for (int i = 0; i < list.size(); i++) {
                jsonarry.put(Integer.parseInt((list.get(i).get("pid") + "")));
            }
            return jsonarry;
        } catch (Exception e) {

        }
        return jsonarry;
    }

    /**
     * Same as jsontype1 for selecttype2(0); sent under key "2".
     */
    public JSONArray jsontype2() {
        JSONArray jsonarry = new JSONArray();
        try {
            List<Map<String, Object>> list = classifySelect.selecttype2(0);
            for (int i = 0; i < list.size(); i++) {
                jsonarry.put(Integer.parseInt((list.get(i).get("pid") + "")));
            }
            return jsonarry;
        } catch (Exception e) {

        }
        return jsonarry;
    }

    /**
     * Same as jsontype1 for selecttype3(0); sent under key "3".
     */
    public JSONArray jsontype3() {
        JSONArray jsonarry = new JSONArray();
        try {
            List<Map<String, Object>> list = classifySelect.selecttype3(0);
            for (int i = 0; i < list.size(); i++) {
                jsonarry.put(Integer.parseInt((list.get(i).get("pid") + "")));
            }
            return jsonarry;
        } catch (Exception e) {

        }
        return jsonarry;
    }

    /**
     * Same as jsontype1 for selecttype4(0); sent under key "4".
     */
    public JSONArray jsontype4() {
        JSONArray jsonarry = new JSONArray();
        try {
            List<Map<String, Object>> list = classifySelect.selecttype4(0);
            for (int i = 0; i < list.size(); i++) {
                jsonarry.put(Integer.parseInt((list.get(i).get("pid") + "")));
            }
            return jsonarry;
        } catch (Exception e) {

        }
        return jsonarry;
    }

    /**
     * Same as jsontype1 for selecttype5(0); sent under key "5".
     */
    public JSONArray jsontype5() {
        JSONArray jsonarry = new JSONArray();
        try {
            List<Map<String, Object>> list = classifySelect.selecttype5(0);
            for (int i = 0; i < list.size(); i++) {
                jsonarry.put(Integer.parseInt((list.get(i).get("pid") + "")));
            }
            return jsonarry;
        } catch (Exception e) {

        }
        return jsonarry;
    }

    /**
     * Same as jsontype1 for selecttype6(0); sent under key "6".
     */
    public JSONArray jsontype6() {
        JSONArray jsonarry = new JSONArray();
        try {
            List<Map<String, Object>> list = classifySelect.selecttype6(0);
            for (int i = 0; i < list.size(); i++) {
                jsonarry.put(Integer.parseInt((list.get(i).get("pid") + "")));
            }
            return jsonarry;
        } catch (Exception e) {

        }
        return jsonarry;
    }

    /**
     * Same as jsontype1 for selecttype7(0); sent under key "7".
     */
    public JSONArray jsontype7() {
        JSONArray jsonarry = new JSONArray();
        try {
            List<Map<String, Object>> list = classifySelect.selecttype7(0);
            for (int i = 0; i < list.size(); i++) {
                jsonarry.put(Integer.parseInt((list.get(i).get("pid") + "")));
            }
            return jsonarry;
        } catch (Exception e) {

        }
        return jsonarry;
    }

    /**
     * Same as jsontype1 for selecttype8(0); sent under key "8".
     */
    public JSONArray jsontype8() {
        JSONArray jsonarry = new JSONArray();
        try {
            List<Map<String, Object>> list = classifySelect.selecttype8(0);
            for (int i = 0; i < list.size(); i++) {
                jsonarry.put(Integer.parseInt((list.get(i).get("pid") + "")));
            }
            return jsonarry;
        } catch (Exception e) {

        }
        return jsonarry;
    }

    /**
     * Same as jsontype1 for selecttype9(0); sent under key "9".
     */
    public JSONArray jsontype9() {
        JSONArray jsonarry = new JSONArray();
        try {
            List<Map<String, Object>> list = classifySelect.selecttype9(0);
            for (int i = 0; i < list.size(); i++) {
                jsonarry.put(Integer.parseInt((list.get(i).get("pid") + "")));
            }
            return jsonarry;
        } catch (Exception e) {

        }
        return jsonarry;
    }

    /**
     * Same as jsontype1 for selecttype10(0); sent under key "10".
     */
    public JSONArray jsontype10() {
        JSONArray jsonarry = new JSONArray();
        try {
            List<Map<String, Object>> list = classifySelect.selecttype10(0);
            for (int i = 0; i < list.size(); i++) {
                jsonarry.put(Integer.parseInt((list.get(i).get("pid") + "")));
            }
            return jsonarry;
        } catch (Exception e) {

        }
        return jsonarry;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With phonestate set, Back sends the user to the home screen and leaves this activity
        // alive; otherwise it finishes. Every key returns false and super is never called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ResourceDataUitl.phonestate) {
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
            } else {
                finish();
            }
        }

        return false;
    }

    @Override
    public void exmodel(EMMessage msg) {
        try {
            // The acknowledgement goes out before the model attribute is read, so the sender gets
            // it even if parsing then fails.
            HuanxinUitls.getInstance().sendok("directiveRes",
                    msg.getUserName(), msg.getMsgId(), "exmodel", true);
            int model = msg.getIntAttribute("model");
            // Model 0 only fetches the audio manager again; any other value opens
            // ExperienceContentActivity.
            if (model == 0) {
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE); // 管理声音
            } else {
                Intent intent = new Intent(getBaseContext(),
                        ExperienceContentActivity.class);
                startActivity(intent);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void switchClassify(EMMessage msg) {

    }

    @Override
    public void display(EMMessage msg) {
        // Awake only. The file name after the last "/" of "name" is looked up under FileurL plus
        // the pid. Example: name "img/cat.png", pid 12 gives FileurL + "12/cat.png"; with no "/",
        // lastIndexOf is -1 and the whole name is used.
        try {
            if (state) {
                String name = msg.getStringAttribute("name");
                int index = name.lastIndexOf("/");
                String image = name.substring(index + 1);
                String pid = msg.getIntAttribute("pid") + "";
                String classify = msg.getIntAttribute("classify") + "";
                if (new File(MyApplication.FileurL + pid + "/" + image).exists()) {
                    bitmapUtils.display(baby_img, MyApplication.FileurL + pid
                            + "/" + image);
                } else {
                    // 空白图片
                    baby_img.setImageResource(R.drawable.baby_waitting_sideways);
                }
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void play(EMMessage msg) {
        try {
            // Resolves the sound path the same way display does; a missing file shows a toast
            // asking for a resource update and sends nothing back.
            String name = msg.getStringAttribute("name");
            int index = name.lastIndexOf("/");
            String sound = name.substring(index + 1);
            String pid = msg.getIntAttribute("pid") + "";
            Log.e("pid", pid + "--" + sound);
            String classify = msg.getIntAttribute("classify") + "";
            if (new File(MyApplication.FileurL + pid + "/" + sound).exists()) {
                // Passes the field currpostion as the start offset; play() copies it before stop()
                // resets it.
                play(MyApplication.FileurL + pid + "/" + sound,
                        msg.getUserName(), currpostion);
            } else {
                ToastUtil.show(context, "请更新资源");
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void stopPlay(EMMessage msg) {
        // Releases the player directly, so the completion listener does not run and no playEnd is
        // sent from here.
        stop();
    }

    @Override
    public void playEnd(EMMessage msg) {

    }

    @Override
    public void luminance(EMMessage msg) {
        // Acknowledged before parsing; if "value" is missing the exception is ignored and state
        // stays as it was.
        HuanxinUitls.getInstance().sendok("directiveRes",
                msg.getUserName(), msg.getMsgId(), "luminance", true);
        try {
            int value = msg.getIntAttribute("value");
            // Value 1 shows the closed-eye image and enters sleep; any other value shows the
            // placeholder and wakes.
            if (value == 1) {
                // 闭眼睛
                baby_img.setImageResource(R.drawable.eyes);
                state = false;
            } else {
                // 空白图片
                baby_img.setImageResource(R.drawable.baby_waitting_sideways);
                state = true;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void animateApplaud(EMMessage msg) {
        // Awake only: starts the handclap frames on anim, a 5000 ms timer ticking every 1000 ms
        // that clears them, and the matching sound. Two rewards inside five seconds share
        // animationDrawable: applaud at 0 s and star at 3 s means the first timer clears the star
        // at 5 s.
        if (state) {
            anim.setBackgroundResource(R.anim.handclap);
            animationDrawable = (AnimationDrawable) anim.getBackground();
            animationDrawable.start();
            TimeCount time = new TimeCount(5000, 1000);// 构造CountDownTimer对象
            time.start();
            SoundUtil.soundpool(R.raw.handclap);
        }

    }

    @Override
    public void animateStar(EMMessage msg) {
        // Same sequence as animateApplaud with the five_star frames and sound.
        if (state) {
            anim.setBackgroundResource(R.anim.five_star);
            animationDrawable = (AnimationDrawable) anim.getBackground();
            animationDrawable.start();
            TimeCount time = new TimeCount(5000, 1000);// 构造CountDownTimer对象
            time.start();
            SoundUtil.soundpool(R.raw.five_star);
        }
    }

    @Override
    public void animatePraise(EMMessage msg) {
        // Same sequence as animateApplaud with the great frames and sound.
        if (state) {
            anim.setBackgroundResource(R.anim.great);
            animationDrawable = (AnimationDrawable) anim.getBackground();
            animationDrawable.start();
            TimeCount time = new TimeCount(5000, 1000);// 构造CountDownTimer对象
            time.start();
            SoundUtil.soundpool(R.raw.great);
        }
    }

    @Override
    public void cosplayList(EMMessage msg) {

    }

    @Override
    public void cancelCosplayList(EMMessage msg) {

    }

    @Override
    public void pausePlay(EMMessage msg) {
        try {
            // With no player yet, the NullPointerException is ignored, as is any other failure.
            ResourceDataUitl.mediaPlayer.pause();
        } catch (Exception e) {
        }
    }

    @Override
    public void resumePlay(EMMessage msg) {
        try {
            // Restarts the shared player from where it was paused; failures are ignored.
            ResourceDataUitl.mediaPlayer.start();
        } catch (Exception e) {
        }
    }

    @Override
    public void swithPlayModel(EMMessage msg) {
        try {
            // The position must be read before play() releases this player. Example: 42000 ms into
            // one track, a switch to another file of the same pid starts that file at 42000 ms.
            if (mediaPlayer != null) {
                currpostion = mediaPlayer.getCurrentPosition();
            }
            String name = msg.getStringAttribute("name");
            int index = name.lastIndexOf("/");
            String sound = name.substring(index + 1);
            String pid = msg.getIntAttribute("pid") + "";
            Log.e("pid", pid + "--" + sound);
            String classify = msg.getIntAttribute("classify") + "";
            // If the new file is missing, only a toast is shown and the saved position stays in
            // the field.
            if (new File(MyApplication.FileurL + pid + "/" + sound).exists()) {
                play(MyApplication.FileurL + pid + "/" + sound,
                        msg.getUserName(), currpostion);
            } else {
                ToastUtil.show(context, "请更新资源");
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void download(EMMessage msg) {
        try {
            int classify = msg.getIntAttribute("classify");
            int pid = msg.getIntAttribute("pid");
            String zip = msg.getStringAttribute("zip");
        } catch (Exception e) {
        }
    }

    /**
     * 下载未下载 和 更新的资源文件
     */
    @Override
    public void downloadResources(EMMessage msg) {
        try {
            // "resources" is an array of objects with classify, pid and zip; each zip value goes
            // to download() as its url. An entry missing a key throws, which ends the loop and is
            // only logged.
            JSONArray jsonarray = msg.getJSONArrayAttribute("resources");
            Log.e("classify", jsonarray.toString());
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                int classify = jsonobject.getInt("classify");
                int pid = jsonobject.getInt("pid");
                String zip = jsonobject.getString("zip");
                // download() may clear downstate partway through the loop, after which every
                // remaining entry just calls stopAllDownload.
                if (downstate) {
                    download(zip, pid, classify);
                } else {
                    try {
                        downloadManager.stopAllDownload();
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            Log.e("e", e.toString());
        }

    }

    @Override
    public void downloadEnd(EMMessage msg) {

    }

    @Override
    public void resources(EMMessage msg) {

    }

    @Override
    public void directiveRes(EMMessage msg) {

    }

    @Override
    public void online(EMMessage msg) {

    }

    @Override
    public void offline(EMMessage msg) {

    }

    @Override
    public void switchModel(EMMessage msg) {

    }

    @Override
    public void ping(EMMessage msg) {

    }

    /**
     * Countdown whose only effect is in onFinish; as an inner class it reaches the activity's
     * current animationDrawable and anim.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            // Resource id 0 removes the background, so the last frame does not stay on screen.
            animationDrawable.stop();
            anim.setBackgroundResource(0);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    /*
     * 下载资源文件
     */
    public void download(String url, final int pid, final int classify) {
        // Null or empty urls are skipped. The target is FileurL plus the last path segment:
        // "a/b/12.zip" gives FileurL + "12.zip", the same value passed twice to addNewDownload.
        if (url != null && !url.equals("")) {
            final int index = url.lastIndexOf("/");
            final String tager = MyApplication.FileurL
                    + url.substring(index + 1);
            try {
                // If url opens as a local file whose available byte count exceeds getAvailMemory
                // plus 50, a toast is shown, downstate is cleared and nothing is queued; if
                // opening fails, the exception is ignored and the download proceeds.
                InputStream is = new FileInputStream(new File(url));
                if (is.available() > AppUtil.getAvailMemory(context) + 50) {
                    ToastUtil.show(context, "内存不足,请清理内存。");
                    downstate = false;
                    return;
                }
            } catch (Exception e) {
            }

            try {
                // Progress and failure are ignored; only success starts unpacking.
                downloadManager.addNewDownload(url, tager, tager, true, false,
                        new RequestCallBack<File>() {

                            @Override
                            public void onLoading(long total, long current,
                                                  boolean isUploading) {
                            }

                            @Override
                            public void onFailure(HttpException arg0, String arg1) {
                            }

                            @Override
                            public void onSuccess(ResponseInfo<File> arg0) {
                                Log.e("tager", tager + "--"
                                        + MyApplication.FileurL);
                                try {
                                    // Unpacking and database loading run on a new thread so the
                                    // success callback returns at once.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Order: extract into FileurL + pid + "/", read that
                                                // folder's db.json into the database, delete the
                                                // archive, then notify. A missing db.json throws
                                                // before the deletion, so the zip stays and no
                                                // downloadEnd is sent.
                                                ZipUtil.Unzip(
                                                        tager,
                                                        MyApplication.FileurL
                                                                + pid + "/");
                                                ZipUtil.getAllFiles(new File(
                                                        MyApplication.FileurL),
                                                        "");
                                                FileInputStream file = new FileInputStream(
                                                        new File(
                                                                MyApplication.FileurL
                                                                        + pid
                                                                        + "/db.json"));
                                                InputStream is = new BufferedInputStream(
                                                        file);
                                                localityJsonUtil
                                                        .locationinitDB(StreamTool
                                                                .readText(is));
                                                // The archive is removed only after its data has
                                                // reached the database.
                                                new File(tager).delete();
                                                new File(MyApplication.FileurL
                                                        + pid + "/db.json");
                                                // 发消息给父母 下载以及解压完毕
                                                if (ResourceDataUitl.phonestate) {
                                                    sendresourceok("downloadEnd",
                                                            from, "success",
                                                            pid, classify);
                                                }
                                            } catch (Exception e) {
                                                Log.e("error", e.toString());
                                            }
                                        }
                                    }.start();
                                } catch (Exception e) {
                                }
                            }
                        });
            } catch (DbException e1) {
                LogUtils.e(e1.getMessage(), e1);
            }
        }
    }

    @Override
    public void mute(EMMessage msg) {
        // Unlike the other acknowledgements, this one goes to from rather than to the message's
        // sender.
        HuanxinUitls.getInstance().sendok("directiveRes", from,
                msg.getMsgId(), "mute", true);
        try {
            // The "mute" flag is passed straight to openmicrophone; a missing attribute is
            // ignored.
            boolean mutestate = msg.getBooleanAttribute("mute");
            AppUtil.openmicrophone(context, mutestate);
        } catch (Exception e) {
        }
    }

    @Override
    public void switchToBabyModel(EMMessage msg) {
    }

    @Override
    public void joinFamily(EMMessage msg) {

    }

    @Override
    public void quitFamily(EMMessage msg) {
    }
}
