/*
 * Builds, and creates if absent, directories under an "ewk" folder on external storage. The two
 * static fields are subfolder names ending in a slash, in the form getSdcard_path takes.
 */
package com.norsalio.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * 手机SD卡文件夹
 */
public class ScardFold_Util {

    public static String imagecake = "imagecakes/";
    public static String checkIn ="check_in/";
    /**
     * 通过文件夹名获得SD卡中指定的路径
     */
    public static String getSdcard_path(String fileDir) {
        String sdcard_path = null;
        String sdStateString = Environment.getExternalStorageState();
        // Returns null when storage is not mounted; for example, getSdcard_path("imagecakes/")
        // gives <storage root>/ewk/imagecakes/.
        if (sdStateString.equals(Environment.MEDIA_MOUNTED)) {
            try {
                File SDFile = Environment.getExternalStorageDirectory();
                File fileDir_;
                sdcard_path = SDFile.getAbsolutePath() + File.separator + "ewk" + File.separator + fileDir;
                fileDir_ = new File(sdcard_path);
                if (!fileDir_.exists()) {
                    // The path is returned whether or not mkdirs succeeds; only an exception makes
                    // it null.
                    fileDir_.mkdirs();
                }
            } catch (Exception e) {
                Log.e("Sdard_error", e.toString());
                sdcard_path = null;
            }
        }
        return sdcard_path;
    }
}
