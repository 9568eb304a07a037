/*
 * Holds app-wide mutable state as public static fields that any class can read or assign directly.
 * These cover mute, playback and login flags, counters, ten integer lists, a user list, the last
 * chat message and one shared MediaPlayer. The values live for as long as the process does.
 */
package com.norsalio.util;

import android.media.MediaPlayer;

import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 收集资源状态数据
 */
public class ResourceDataUitl {

    //静音状态
    public static boolean mutestate = false;

    public static int localitynum = 0;
    public static int localitycount = 0;
    public static int oppositecount = 0;
    public static int oppositenum = 0;
    
    public static List<Integer> resourcelist1 = new ArrayList<Integer>();
    public static List<Integer> resourcelist2 = new ArrayList<Integer>();
    public static List<Integer> resourcelist3 = new ArrayList<Integer>();
    public static List<Integer> resourcelist4 = new ArrayList<Integer>();
    public static List<Integer> resourcelist5 = new ArrayList<Integer>();
    public static List<Integer> resourcelist6 = new ArrayList<Integer>();
    public static List<Integer> resourcelist7 = new ArrayList<Integer>();
    public static List<Integer> resourcelist8 = new ArrayList<Integer>();
    public static List<Integer> resourcelist9 = new ArrayList<Integer>();
    public static List<Integer> resourcelist10 = new ArrayList<Integer>();


    public static String oppgotyeid = "";

	public static List<Map<String,Object>> userlist = new ArrayList<Map<String,Object>>();

    public static boolean phonestate = false;

    //mediaPlayer的播放状态
    public static boolean playstate = true;

    public static boolean eixt_login = false;
    public static boolean parent_state = false;
    public static boolean baby_eixt_login = false;

    public static boolean who_colse = true;

    public static EMMessage resourcemessage;

    public static MediaPlayer mediaPlayer;
    public static int time = 0;
    public static int count = 0;

}
