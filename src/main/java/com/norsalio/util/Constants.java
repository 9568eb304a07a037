package com.norsalio.util;

/**
 * Backend addresses, all under one host setting: the system property norsalio.host
 * (default http://127.0.0.1:8765/, the stub server in stubs/server).
 */
public class Constants {

	public static final String HOST = System.getProperty("norsalio.host", "http://127.0.0.1:8765/");

	public static final String USER_TEMP = HOST + "api/user/temp";
	public static final String REGISTER = HOST + "api/user/register";
	public static final String USERGET_VALIDATECODE = HOST + "api/user/sendcode";
	public static final String LOGIN = HOST + "api/user/login";
	public static final String SWICHMODEL = HOST + "api/user/model";
	public static final String PASUH_TOKEN = HOST + "api/user/pushtoken";
	public static final String UPLOAD_HEADER = HOST + "api/user/header";
	public static final String INVITE_CODE = HOST + "api/family/code";
	public static final String InviteJoinFamily = HOST + "api/family/invite";
	public static final String RM_FAMILY = HOST + "api/family/remove";
	public static final String INVITE_ONLINE = HOST + "api/family/inviteonline";
	public static final String CONNECT_CODE = HOST + "api/connect/code";
	public static final String SYS_VERSION = HOST + "api/sys/version";
	public static final String GUEST_URL = HOST + "api/feedback";
	public static final String QINIUTOKEN = HOST + "api/qiniu/token";
	public static final String USERDIYI_URL = HOST + "api/baby/options";
	public static final String GETBABYINFO = HOST + "api/baby/info";
	public static final String USER_INFO_URL = HOST + "api/baby/save";
	public static final String CONTENT_UPDATE = HOST + "api/content/update";
	public static final String GETZIPPATH = HOST + "api/content/zippath";
	public static final String RECOMMD = HOST + "api/content/recommend";
	public static final String SHOW = HOST + "api/favorite";
	public static final String GETRECOMMDING = HOST + "api/record/list";
	public static final String UPLOAD_RECORD = HOST + "api/record/upload";
	public static final String DELETE_RECORD = HOST + "api/record/delete";

	/** Qiniu form upload (zone address for the upload SDK). */
	public static final String QINIU_UP = HOST + "qiniu/up";
	/** Any hosted file (content media, uploads) by its file name. */
	public static final String MEDIA_URL = HOST + "media/";

	/** Invite page (+ contact code), and content media (+ pid + "/" + file). */
	public static String getHostImageUrl() {
		return HOST + "s/";
	}

	/** Page that plays a shared recording (+ record id). */
	public static String getRecordUrl() {
		return HOST + "r/";
	}
}
