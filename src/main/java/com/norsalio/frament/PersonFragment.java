/*
 * Serves as the settings tab: it shows the parent and baby avatars, opens other screens from its
 * rows, and logs the user out. When the view is built it sends two requests. One fetches an upload
 * token and saves it under "qin_token"; the other asks whether a newer version exists and stores
 * the answer in isupdatestate. Tapping an avatar sets tag and opens the base class's photo picker.
 * The picked photo comes back through afterSavePhoto into setImgaes, which shows it, uploads it
 * with the saved token and posts the new header keys to the server. An upload started before the
 * token request succeeds sends whatever token value is already stored.
 */
package com.norsalio.frament;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsalio.activity.AboutUsActivity;
import com.norsalio.activity.CollectionActivity;
import com.norsalio.activity.ContentManageTwoActivity;
import com.norsalio.activity.FeedbackActivity;
import com.norsalio.activity.GuiderActivity;
import com.norsalio.activity.KownAppActivity;
import com.norsalio.activity.LocalRecordActivity;
import com.norsalio.activity.R;
import com.norsalio.activity.ShareActivity;
import com.norsalio.activity.app.MyApplication;
import com.norsalio.service.FloatWindowService;
import com.norsalio.util.AppImageLoader;
import com.norsalio.util.AppUtil;
import com.norsalio.util.Constants;
import com.norsalio.util.GlobalConfig;
import com.norsalio.util.JsonUtils;
import com.norsalio.util.PreferencesUtils;
import com.norsalio.util.SendNetUitl;
import com.norsalio.util.ToastUtil;
import com.norsalio.view.HintDialog;
import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @ClassName: PersonFragment.java
 * @Description: 设置
 * 
 */
@SuppressLint("ValidFragment")
public class PersonFragment extends PickPhotoFrament implements View.OnClickListener {
	private static final String TAG = "PersonFragment";
    public static final String DATEPICKER_TAG = "datepicker";
    public static final String TAG_USER_MODEL = "tag_user_model";
	LinearLayout updateLinearLayout;  //更新
	LinearLayout client_share_layout; //分享爆贝嘻
	public LinearLayout aboutus_Layout; //关于我们
	public LinearLayout content_download_manager_layout; //内容管理
	public LinearLayout myLove_layout; //我的收藏
	public LinearLayout guide_layout; //了解爆贝嘻
	public LinearLayout record_layout;
	ImageView personAvatarImageView;//家长头像
	ImageView badyAvatarImageView;//宝贝头像
	public LinearLayout user_feedback_line;//意见反馈
	String picPath = null; //相机或者相册获取的路径
	public boolean state =false;//有没有更新
	/**
	 * Selects which avatar a returned photo replaces: 0 is the parent, 1 is the baby. onClick sets
	 * it before opening the picker, and setImgaes reads it once the photo comes back.
	 */
	private int tag =0;
	private Button eixt_login_but;
	private ImageView red_img_one;
	private ImageView red_img_two;
	/**
	 * Filled in by the getversion callback, so it stays false until that reply arrives. A tap on
	 * the update row before then still shows the "已是最新版" toast.
	 */
	public boolean isupdatestate;
	public PersonFragment(){
		
	}
	public PersonFragment(int layDefid) {
	}

	/**
	 * Sets mActivity before attachment; onAttach assigns it again, so the other constructors also
	 * end up with a context.
	 */
	public PersonFragment(Activity act) {
		mActivity = act;
	}
	public static PersonFragment newInstance() {
		return new PersonFragment();
	}
	
	
	
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	/**
	 * Binds every view before initListener uses them, then starts two asynchronous requests whose
	 * callbacks finish after this method returns.
	 */
	@Override
	protected void initView() {
		personAvatarImageView = (ImageView) getView(R.id.person_avatarImageView);
		badyAvatarImageView = (ImageView) getView(R.id.bady_avatarImageView);
		updateLinearLayout = (LinearLayout) getView(R.id.update_Layout);
		client_share_layout = (LinearLayout) getView(R.id.client_share_layout);
		aboutus_Layout = (LinearLayout) getView(R.id.aboutus_Layout1);
		content_download_manager_layout = (LinearLayout) getView(R.id.content_download_manager_layout);
		myLove_layout = (LinearLayout) getView(R.id.myLove_layout);
		guide_layout = (LinearLayout) getView(R.id.guide_layout);
		TextView vertionText =(TextView) getView(R.id.app_version);
		vertionText.setText(AppUtil.getversionName(mActivity));
		user_feedback_line =(LinearLayout) getView(R.id.user_feedback_line);
		red_img_one = (ImageView) getView(R.id.red_img_one);
		red_img_two = (ImageView) getView(R.id.red_img_two);
		eixt_login_but = (Button) getView(R.id.eixt_login_but);
		record_layout =(LinearLayout) getView(R.id.record_layout);
		// Only stores the token in preferences; nothing waits for it here.
		gettoken(Constants.QINIUTOKEN);
		getversion(Constants.SYS_VERSION,AppUtil.getVersion(mActivity),"Android");
	
		
		
	}

	

	@Override
	protected void initVariable() {
		super.initVariable();
		
		
	}

	/**
	 * Each stored avatar URL is reduced to its file name and looked up under
	 * MyApplication.FileurL. A local file is decoded first, and the image loader is used when the
	 * file is missing or the decode returns null. A null or empty preference leaves the layout's
	 * default image, and any exception while reading is swallowed.
	 */
	@Override
	protected void initData() {
		
		String  userHeadUrl =PreferencesUtils.getString(mActivity, GlobalConfig.PARENTPHOTO);
		String  babyheader =PreferencesUtils.getString(mActivity, GlobalConfig.BABYPHOTO);
		
		//用户头像
		if ((userHeadUrl!=null)&&!userHeadUrl.equals("")){
			
			// With no slash, lastIndexOf returns -1 and substring(0) keeps the whole string;
			// "a/b/p.jpg" gives "p.jpg".
			int index =userHeadUrl.lastIndexOf("/");
			String image =userHeadUrl.substring(index+1);
		
			
			if (new File(MyApplication.FileurL+image).exists()){
				try {
					FileInputStream is = new FileInputStream(new File(MyApplication.FileurL+image));
					Bitmap bmp = BitmapFactory.decodeStream(is);
					if(bmp!=null){
						personAvatarImageView.setImageBitmap(bmp);	
					}else {
						AppImageLoader.display(personAvatarImageView, userHeadUrl);
					}
				} catch (Exception e) {
				} 		
				
			}else{ 
				
				AppImageLoader.display(personAvatarImageView, userHeadUrl);
			}
		}
		
		//宝贝的
		if ((babyheader!=null)&&!babyheader.equals("")){
			
			int index =babyheader.lastIndexOf("/");
			String image =babyheader.substring(index+1);
		
			
			if (new File(MyApplication.FileurL+image).exists()){
				try {
					FileInputStream is = new FileInputStream(
							new File(MyApplication.FileurL + image));
					Bitmap bmp = BitmapFactory.decodeStream(is);
					if (bmp!=null) {
						badyAvatarImageView.setImageBitmap(bmp);

					}else {
						AppImageLoader.display(badyAvatarImageView, babyheader);
					}
					
				} catch (Exception e) {
				}
				badyAvatarImageView.setImageURI(Uri.parse(MyApplication.FileurL+image));
				
			}
			
			
			else{
				
				AppImageLoader.display(badyAvatarImageView, babyheader);
			}
		}
		// A red dot hides once its preference holds any non-empty value. onClick writes "true"
		// when the matching row is opened, so each dot disappears for good after the first visit.
		String down_state =PreferencesUtils.getString(mActivity, GlobalConfig.DOWN_STATE);
		String kown_state =PreferencesUtils.getString(mActivity, GlobalConfig.KNOW_APP);
		if ((down_state !=null)&&!down_state.equals("")){
			red_img_one.setVisibility(View.GONE);
		}
		if ((kown_state !=null)&&!kown_state.equals("")){
			red_img_two.setVisibility(View.GONE);
		}
		
	
	
	}

	@Override
	protected void initListener() {
		
		badyAvatarImageView.setOnClickListener(this);
		personAvatarImageView.setOnClickListener(this);
		updateLinearLayout.setOnClickListener(this);
		client_share_layout.setOnClickListener(this);
		user_feedback_line.setOnClickListener(this);
		record_layout.setOnClickListener(this);
		myLove_layout.setOnClickListener(this);
		aboutus_Layout.setOnClickListener(this);
		guide_layout.setOnClickListener(this);
		content_download_manager_layout.setOnClickListener(this);
		eixt_login_but.setOnClickListener(this);
		
		

	}

	@Override
	protected int getContentView() {
		return R.layout.person_tab;
	}

	/**
	 * Avatar taps only set tag and open the picker; the rest of the avatar flow resumes in
	 * afterSavePhoto.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_avatarImageView://用户头像
			tag =0;
			selectitme("拍照", "从相册获取", 4,3);
			break;
		case R.id.bady_avatarImageView://宝贝的头像
			tag =1;
			selectitme("拍照", "从相册获取", 2,3);
			
			break;
			
		
		case R.id.myLove_layout://我的收藏
				startActivity(new Intent(mActivity, CollectionActivity.class));
			
			break;
		case R.id.record_layout://本地录音
			Intent intent =new Intent(mActivity, LocalRecordActivity.class);
			// typeid goes as the string "4", not an int, so the receiver must read it as a string
			// extra.
			intent.putExtra("typeid", "4");
			startActivity(intent);
		
		break;
		case R.id.content_download_manager_layout://内容管理
			// The flag is persisted before the screen opens, so the dot stays hidden on later
			// initData runs.
			PreferencesUtils.putString(mActivity, GlobalConfig.DOWN_STATE, "true");
			red_img_one.setVisibility(View.GONE);
			startActivity(new Intent(mActivity, ContentManageTwoActivity.class));
			break;
		case R.id.guide_layout://了解爆贝嘻
			PreferencesUtils.putString(mActivity, GlobalConfig.KNOW_APP, "true");
			red_img_two.setVisibility(View.GONE);
			startActivity(new Intent(mActivity, KownAppActivity.class));
			break;
		case R.id.client_share_layout://分享爆贝嘻
			Intent shareintent =new Intent(mActivity, ShareActivity.class);
			shareintent.putExtra("state", "0");
			shareintent.putExtra("tuid", "0");
			startActivity(shareintent);
			break;
		case R.id.user_feedback_line://意见反馈
			startActivity(new Intent(mActivity, FeedbackActivity.class));
			break;
		case R.id.update_Layout://自动更新
			// The update check runs on every tap. The toast depends only on the earlier getversion
			// reply, not on the result of this call.
			UmengUpdateAgent.forceUpdate(mActivity);
			if (!isupdatestate){
				ToastUtil.show(mActivity, "已是最新版");
			}
			break;
		case R.id.aboutus_Layout1:
			startActivity(new Intent(mActivity, AboutUsActivity.class));
			
			break;
		case R.id.eixt_login_but:
			eixtlogin_alert();
			
			break;

		default:
			break;
		}
	}

	
	/**
	 * The key is "babyHeader_" or "parentHeader_" followed by the millisecond time and the uid.
	 * With time 1234 and uid "42", that gives "babyHeader_123442.jpg". Both uses read the same
	 * Date object, so the uploaded key and the saved key match. The token and uid come from
	 * preferences and may be null if those were never stored.
	 */
	private void setImgaes(String imageUrl) {
		String token =PreferencesUtils.getString(mActivity, "qin_token");
		Date date =new Date();
		long updateTime =date.getTime();
		String uid = PreferencesUtils.getString(mActivity, "uid");
		
		if (tag ==1){
			try {
				File file = new File(imageUrl);
				FileInputStream in = new FileInputStream(file);
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				if (bitmap != null) {
					badyAvatarImageView.setImageBitmap(bitmap);
				}
				// The upload is asynchronous, and the preference is written straight after without
				// waiting for it to complete.
				uploads(imageUrl,token,"babyHeader_"+date.getTime()+uid+".jpg");	
				PreferencesUtils.putString(mActivity, GlobalConfig.BABYHEADER, "babyHeader_"+date.getTime()+uid+".jpg");
				
				} catch (Exception e) {
			
				}
		}else {
			try {
				File file = new File(imageUrl);
				FileInputStream in = new FileInputStream(file);
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				if (bitmap != null) {
					personAvatarImageView.setImageBitmap(bitmap);
				}
				uploads(imageUrl,token,"parentHeader_"+date.getTime()+uid+".jpg");
				PreferencesUtils.putString(mActivity, GlobalConfig.PARENTHEADER, "parentHeader_"+date.getTime()+uid+".jpg");

			} catch (Exception e) {
				
			}
		}
		// Sends both header keys read back from preferences, so the avatar that did not change is
		// resent with its stored value, or with null if it was never set.
		updateChild(Constants.UPLOAD_HEADER, uid,
				updateTime+"", PreferencesUtils.getString(mActivity, GlobalConfig.PARENTHEADER),
				PreferencesUtils.getString(mActivity, GlobalConfig.BABYHEADER));
		
		
		
	}

	
	
	/**
	 * Paired with onPageEnd in onPause so the analytics page time covers only the visible period.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PersonFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PersonFragment");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}
	
	/**
	 * The map carries the same fields as the body and is used only to compute the signature. The
	 * response is only logged; nothing in the UI or preferences changes.
	 */
	private void updateChild(String requestUrl, String uid, String timestamp,
			String parentheader ,String babyheader) {
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("timestamp", timestamp);
		map.put("format", "json");
		map.put("v", "1.0");
		map.put("uid", uid);
		map.put("pheader", parentheader);
		map.put("bheader", babyheader);
		RequestParams params = new RequestParams();
		params.addBodyParameter("timestamp", timestamp);
		params.addBodyParameter("format", "json");
		params.addBodyParameter("v", "1.0");
		// The signature covers every field except sign itself, so any field added to the body must
		// also be added to the map.
		params.addBodyParameter("sign", SendNetUitl.getSignature(map));
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("pheader", parentheader);
		params.addBodyParameter("bheader", babyheader);
	
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, requestUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(
							ResponseInfo<String> stringResponseInfo) {
						Log.e(TAG, "updateChild result: "
								+ stringResponseInfo.result);
						if (stringResponseInfo.statusCode == 200) {
							Map<String, Object> dataMap = JsonUtils
									.parseData(stringResponseInfo.result);
							String state = String.valueOf(dataMap.get("ret"));
							String s = (String) dataMap.get("message");
							if ((state != null) && state.equals("1.0")) {
							}
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						Log.i(TAG, "updateChild onFailure=" + s);
					}
				});
	}
	
	
	
	
	/**
	 * Builds a new upload manager on each call, using Constants.QINIU_UP for both zone addresses.
	 * The completion result is only logged, progress is ignored, and an exception thrown by put is
	 * swallowed.
	 */
	public void uploads(String path,String token,String key ) {
		Log.e("token", key);
		UploadManager uploadManager = new UploadManager(new com.qiniu.android.storage.Configuration.Builder().zone(new com.qiniu.android.common.Zone(new com.qiniu.android.common.ServiceAddress(Constants.QINIU_UP), new com.qiniu.android.common.ServiceAddress(Constants.QINIU_UP))).build());
		File data = new File(path);
		try {
			uploadManager.put(data, key, token,
							new UpCompletionHandler() {
								@Override
								public void complete(String key,
										com.qiniu.android.http.ResponseInfo info,
										JSONObject response) {
									Log.e("erro", "" + info);

								}
							}, new UploadOptions(null, null, false,
									new UpProgressHandler() {
										public void progress(String key,
												double percent) {
										}
									}, null));
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Signs with SendNetUitl.fun over key-and-value strings such as "timestamp1234", "v1.0" and
	 * "formatjson", not with the map-based getSignature used by the other requests.
	 */
	public void gettoken(String requestUrl){
		RequestParams params = new RequestParams();
		String time = System.currentTimeMillis() + "";
		String[] ss ={"timestamp"+time,"v"+"1.0","format"+"json"};
		params.addBodyParameter("timestamp", time);
		params.addBodyParameter("format", "json");
		params.addBodyParameter("v", "1.0");
		params.addBodyParameter("sign", SendNetUitl.fun(ss));
		Log.e("url",requestUrl);
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST,
				requestUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(
							ResponseInfo<String> stringResponseInfo) {
						// the response carries the upload token, so only the status is logged
						Log.e("result", "" + stringResponseInfo.statusCode);
						if (stringResponseInfo.statusCode == 200) {
							Map<String, Object> dataMap = JsonUtils
									.parseData(stringResponseInfo.result);
							String state =String.valueOf(dataMap.get("ret"));
							String s =(String) dataMap.get("msg");
							// ret is matched as the text "1.0", so it only passes when the parsed
							// value prints in that form.
							if ((state!=null)&&state.equals("1.0")){
								
								// Concatenating with "" turns a missing result into the string
								// "null", and that string is what gets stored as the token.
								String token =dataMap.get("result")+"";
								PreferencesUtils.putString(mActivity, "qin_token", token);
							}
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}
				});
	}

	/**
	 * The base class calls this with the path of the saved photo. The tag set in onClick at the
	 * time of the tap decides which avatar the photo goes to.
	 */
	@Override
	protected void afterSavePhoto(String picPath) {
		setImgaes(picPath);
	}
	
	
	/**
	 * Quit removes the uid and temp id, stops the floating window service, logs out of chat and
	 * opens GuiderActivity. Cancel only closes the dialog.
	 */
	public void eixtlogin_alert(){
		View eixtview = LayoutInflater.from(mActivity).inflate(R.layout.exist_login, null);
		TextView quit_but =(TextView) eixtview.findViewById(R.id.quit_but);
		TextView canle_but =(TextView) eixtview.findViewById(R.id.canle_but); 
		final HintDialog hintDialog = new HintDialog(mActivity,
				eixtview, R.style.dialog);
		quit_but.setOnClickListener(new android.view.View.OnClickListener() {
			
			public void onClick(View arg0) {
				// Writes null rather than removing the key; later reads of "uid" see whatever
				// PreferencesUtils returns for that.
				PreferencesUtils.putString(mActivity, "uid", null);
				PreferencesUtils.putString(mActivity, "user_tempid", null);
				mActivity.stopService(new Intent(mActivity,FloatWindowService.class));
				EMChatManager.getInstance().logout();
				// Starts the guide screen without finishing the hosting activity.
				startActivity(new Intent(mActivity,GuiderActivity.class));
				hintDialog.dismiss();
			}
		});
		canle_but.setOnClickListener(new android.view.View.OnClickListener() {
			
			public void onClick(View arg0) {
				hintDialog.cancel();
			}
		});
		hintDialog.show();
	}
	
	/**
	 * Signs all five fields through a map. The reply's result object is read only when ret is
	 * "1.0".
	 */
	public void getversion(String requestUrl,String ver,String platform){
		RequestParams params = new RequestParams();
		String time = System.currentTimeMillis() + "";
		Map<String, String> map =new HashMap<String, String>();
		map.put("timestamp", time);
		map.put("v", "1.0");
		map.put("format", "json");
		map.put("ver", ver);
		map.put("platform", platform);
		params.addBodyParameter("timestamp", time);
		params.addBodyParameter("v", "1.0");
		params.addBodyParameter("sign", SendNetUitl.getSignature(map));
		params.addBodyParameter("format", "json");
		params.addBodyParameter("ver", ver);
		params.addBodyParameter("platform", platform);
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST,
				requestUrl, params,
				new RequestCallBack<String>() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(
							ResponseInfo<String> stringResponseInfo) {
						Log.e("result", "" + stringResponseInfo.result);
						if (stringResponseInfo.statusCode == 200) {
							Map<String, Object> datamap = JsonUtils
									.parseData(stringResponseInfo.result);
							// msg is read here but not used.
							String s = ""+datamap.get("msg");
							String ret =String.valueOf(datamap.get("ret"));
							if (ret.equals("1.0")){
								Map<String, Object> resultmap =(Map<String, Object>)datamap.get("result");
								// The key read is "upgarde". If it is missing or not a boolean,
								// the cast or unboxing throws out of onSuccess, on the UI
								// thread.
								isupdatestate = (Boolean)resultmap.get("upgarde");
								
							}
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						
					}
				});
	}


}
