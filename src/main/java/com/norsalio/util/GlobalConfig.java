/*
 * Holds string constants used as storage keys and identifiers, plus a few mutable static fields
 * that act as shared process-wide state. Most keys are final, but the group from MODEL onward is
 * plain static and can be reassigned at runtime, which changes the value for every reader.
 * getInstance hands out one eagerly created object that carries no instance state.
 */
package com.norsalio.util;

public class GlobalConfig {

	/**
	 * 简单的标识符值对存储
	 */
	public static final String USER_MODEL = "user_model";
	public static final String USER_TEMPID = "user_tempid";
	public static final String IDNENTITY = "identity";
	public static final  String Version="version";
	

	public static final String USER_SYSTEMID = "sysId";


	public static final String USER_MOBILE = "mobile";
	public static final String USER_ID = "uid";
	public static final String CHARA_PREFS = "charades_prefs";
	public static final String USER_PASSKEY = "passKey";



	public static final String CONTECT_ID = "contect_code";
	public static final String TEMP_CODE = "temp_code";
	public static final String FAMILY_ID = "familyid";
	/**
	 * USER_LOCALHEADIMAGEURL and USER_HEADIMAGEURL hold the same string, so any store keyed by
	 * them sees one entry.
	 */
	public static final String USER_LOCALHEADIMAGEURL = "photoUrl";
	public static final String USER_HEADIMAGEURL="photoUrl";

	public static final String USER_SEX="usersex";
	
	public static final String USER_NICKNAME="nickName";
	public static final String PARTNER_NAME="partnerName";

	public static final String PARTNER_SEX="partnersex";
	public static final String CHILD_MODEL="child_model";
	/**
	 * Equal to USER_NICKNAME, so the two keys address the same entry.
	 */
	public static final String CHILD_NICKNAME="nickName";
	
	public static final String CHILD_ID="childId";
	public static final String CHILD_NAME="childName";
	public static final String PARTNER_ID="partnerId";
	public static final String CHILD_HEADIMAGEURL="childphotoUrl";
	public static final String PARTNER_HEADIMAGEURL="partenPhotoUrl";
	
	public static final String BANNER="banner";
	public static final String BANNER2="baner2";
	public static final String FAMILY_CODE = "familycode";
	public static final String DATASTATE="datastate";
	public static final String TOYSTATE="toys_state";
	public static final String COLORSTATE="color_state";
	public static final String ZIPSTATE="zipstate";
	public static final String IS_AUTO_LOGIN = "isAutoLogin";

	public static final String RECOMMDSTATE="recommdstate";
	public static final String FRIENDSTATE="friend_state";
	public static final String REGISTRA_ID = "registrationID";
	public static final String IS_FIRST_LOGIN = "isFirstLogin";
	public static final String QINIU_TOKEN = "qin_token";
	/**
	 * Mutable values shared by all callers; the flags start false and userName null until other
	 * code assigns them, and nothing here resets them.
	 */
	public static boolean isFirstUse;
	public static boolean isFirstRun;
	public static String userName;
	public static final String GOTYPE_ID = "gotype_id";

	public static final String SCHEDULED_IDS = "ids";
	public static final String SCHEDULED_INSTANCE = "instanceId";
	public static final String SCHEDU_COUNT = "count";
	
	
	/**
	 * From here the fields are not final, so a write from anywhere replaces the key for all later
	 * readers.
	 */
	public static  String MODEL="model";
	public static  String PARENTHEADER="parentheader";
	public static  String BABYHEADER="babyheader";
	public static  String PARENTPHOTO="parentphoto";
	public static  String BABYPHOTO="babyphoto";
	public static  String DOWN_STATE="down_state";

	public static  String KNOW_APP="know_app";
	public static  String ONE_STATE="one";
	public static  String TWO_STATE="two";
	public static  String THREE_STATE="three";
	public static  String FOUR_STATE="four";

	public static  String BackstageSATE="backstage";
	public static  String WIFISTATE="wifistate";
	
	public static  String Count1="count1";

	public static  String Count2="count2";
	public static  String Count3="count3";
	public static  String Count4="count4";

	public static  String Num1="num1";
	public static  String Num2="num2";
	public static  String Num3="num3";
	public static  String Num4="num4";

	public static  String INITRECOMMEND="initrecommend";

	public static  String custom="custom";
	public static  String RESOURS="resours";

	public static  String YOUToken="youtoken";
	public static  String Height="height";
	public static  String Width="width";

	public static  String Floatwindow="floatwindow";
	public static final String SEX = "sex";
	public static final String FINISH_GUIDE="finishGuide";
	public static final String RED_ONCLICK="red_onclick";
	
	/**
	 * Created when the class initializes; since every field is static, the instance is only a
	 * handle, and getInstance always returns this same object.
	 */
	private static GlobalConfig config = new GlobalConfig();
	public static GlobalConfig getInstance() {
		return config;
	}

}
