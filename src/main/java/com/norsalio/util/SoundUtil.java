/*
 * Plays sounds through one shared static MediaPlayer. Each play call first stops and releases the
 * previous player through MediaPlayerUtil, so this class has at most one sound playing at a time.
 */
package com.norsalio.util;

import android.media.MediaPlayer;
import android.util.Log;

import com.norsalio.activity.app.MyApplication;

/**
 * 声音工具
 */
public class SoundUtil {
    public static MediaPlayer mediaPlayer;

    /**
     * 播放音效
     */
    public static void soundpool(int id) {
        stop();
        mediaPlayer = MediaPlayer.create(MyApplication.applicationContext,
                id);
        Log.e("id", id + "--");
        mediaPlayer.start();
    }

    public static void stop() {
        MediaPlayerUtil.stopAndRelease(mediaPlayer);
    }

    public void playpool(String url) {
        try {
            Log.e("url", url + "--");
            // As in soundpool, the earlier player is stopped and released first.
            stop();
            mediaPlayer = new MediaPlayer();
            // prepare blocks until the source is ready; any exception, such as a bad path, is
            // swallowed and nothing plays.
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
        }
    }
}
