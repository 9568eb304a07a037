/*
 * Runs a home screen that starts in baby mode and unlocks parent mode when the user solves an
 * arithmetic puzzle. It also manages the family-device list kept in the shared
 * ResourceDataUitl.userlist. At start-up it builds an entry for this device, then either logs in
 * or reports baby mode to the server. Logging in fetches the family, queues their avatar downloads
 * and appends a trailing placeholder entry. The list feeds a horizontal RecyclerView; tapping an
 * item picks a member and relabels condition_but2, whose label then decides whether a click
 * invites, connects or switches that member. A single Timer field serves the start-up sound, the
 * 15-second connection timeout and the one-second delay after a connection, so cancelling it in
 * one place drops the others' pending tasks.
 */
package com.norsalio.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.adapter.FacilityAdapter;
import com.norsalio.adapter.SimpleBaseRecyclerAdapter;
import com.norsalio.broadcastReceiver.MessageBroadcast;
import com.norsalio.broadcastReceiver.Messagelistenter;
import com.norsalio.service.FloatWindowService;
import com.norsalio.service.MsgSevice;
import com.norsalio.util.AppImageLoader;
import com.norsalio.util.BitmapCache;
import com.norsalio.util.Constants;
import com.norsalio.util.DownloadManager;
import com.norsalio.util.DownloadService;
import com.norsalio.util.GlobalConfig;
import com.norsalio.util.HuanxinUitls;
import com.norsalio.util.JsonUtils;
import com.norsalio.util.JsonValidator;
import com.norsalio.util.MediaPlayerUtil;
import com.norsalio.util.MyPreferences;
import com.norsalio.util.NetUtils;
import com.norsalio.util.PreferencesUtils;
import com.norsalio.util.Promptutil;
import com.norsalio.util.ResourceDataUitl;
import com.norsalio.util.SendNetUitl;
import com.norsalio.util.ToastUtil;
import com.norsalio.view.HintDialog;
import com.norsalio.view.JoinDialog;
import com.norsalio.view.RoundImageView;
import com.norsalio.view.ValidateImageView;
import com.easemob.chat.EMMessage;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主界面
 */
public class ActivateActivity extends BaseActivity implements View.OnClickListener,
        Messagelistenter, SimpleBaseRecyclerAdapter.OnItemClickListener, SimpleBaseRecyclerAdapter.OnItemLongClick {
	// 页面的控件
	private TextView modle_tv;
	private TextView who_phone;
	private TextView parent_phone;
	private TextView invitation_tv;
	private RoundImageView parent_img;
	private RoundImageView head_img;
	private RoundImageView me_img;
	private ImageButton parent_select_but;
	private ImageButton condition_but;
	private Button condition_but2;
	private ImageButton browse_select_but;
	private RelativeLayout relative;
	private EditText invitv_code;
	private Button invitv_button;
	/**
	 * Join-family layout inflated in initView. invitv_code and invitv_button come from this view,
	 * not the activity layout, and showdialog wraps it in joinDialog.
	 */
	private View view;
	private String babyheader;
	private String me_header;
	private LinearLayout linearLayout;
	private LinearLayout code_lin;
	private EditText code;
	private ValidateImageView code_img;
	private TextView cut;
	// 定时
	private Timer timer;
	/**
	 * Caption shown in modle_tv. It starts as the baby-mode text and becomes the parent-mode text
	 * in swtichmodelview.
	 */
	private String title = "宝宝模式";
	/**
	 * gotyeUid of the last online member tapped in onItemClick. The connect and set-baby-mode
	 * actions target this member.
	 */
	private String gotypeuser;
	/**
	 * This device's messaging id, read from preferences. It is used to skip the device's own entry
	 * when sending messages and to spot that entry in onItemClick.
	 */
	private String gotyeuid;
	private String uid;
	/**
	 * Ten digit words (indices 0 to 9), plus the three operator words on the next field. Both
	 * arrays are passed to code_img whenever a new puzzle is drawn.
	 */
	private String[] str = {"零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌",
			"玖"};
	private String[] operator = {"加", "减", "乘"};
	private MediaPlayer mediaPlayer;
	/**
	 * Index into ResourceDataUitl.userlist of the last tapped item. condition_but2 clicks read the
	 * member at this index, so it must stay valid for the current list.
	 */
	private int postion;
	private RecyclerView recyclerview;
	private FacilityAdapter facilityAdapter;
	/**
	 * Entry describing this device, added to the shared list in initData and again in quitFamily.
	 * The uid gets ".0" appended so it matches the text of a uid parsed as a double, the form
	 * login compares family uids against.
	 */
	public static Map<String, Object> usermap;
	//验证码
	private boolean code_state = true;
	/**
	 * Set to true once parent mode is unlocked. setGallery shows the device list only while this
	 * is true.
	 */
	private boolean state = false;
	private RelativeLayout active_guider_relative;
	/**
	 * Latest puzzle input, captured in onTextChanged before afterTextChanged checks it.
	 */
	private CharSequence anwser;
	private DownloadManager downloadManager;
	private JoinDialog joinDialog;
	private TextView user_code;
	private String contect_code;
	/**
	 * Created on the thread that constructs the activity, so message what 1, posted from the Timer
	 * thread by the connection timeout, is handled on that thread. It closes the pending popup.
	 * When ResourceDataUitl.phonestate is false, it also stops MsgSevice, closes the messaging
	 * helper and shows a network error.
	 */
	private final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					Promptutil.colsepopwindow();
					if (!ResourceDataUitl.phonestate) {
						stopService(new Intent(mActivity, MsgSevice.class));
						try {
							HuanxinUitls.getInstance().close();
							Promptutil.showPopwindow(findViewById(R.id.activate), mActivity, R.drawable.record_error, "请检查当前网络是否可用");
						} catch (Exception e) {
						}
					}
					break;
			}
		}
	};
	/**
	 * cut and invitv_button are wired here too; invitv_button belongs to the inflated join-family
	 * view, so its clicks reach onClick only while that dialog is shown.
	 */
	@Override
	protected void initListener() {
		parent_select_but.setOnClickListener(this);
		browse_select_but.setOnClickListener(this);
		invitation_tv.setOnClickListener(this);
		condition_but.setOnClickListener(this);
		condition_but2.setOnClickListener(this);
		cut.setOnClickListener(this);
		invitv_button.setOnClickListener(this);
	}
	public static String tager="";
	/**
	 * Relies on the views looked up in initView. Builds this device's entry; when online, it
	 * either reports baby mode ("0") if the shared list already has entries, or logs in to fetch
	 * the family. Both requests are asynchronous, so usermap is appended below before their
	 * callbacks run, and login's gallery therefore lists this device first.
	 */
	@Override
	protected void initData() {
		// Flag for the account having been logged in on another device. The notice is shown and,
		// when the list holds more than one entry, the first entry is marked offline.
		boolean exit_state = ResourceDataUitl.eixt_login;
		if (exit_state) {
			String title = "下线通知";
			String content = "你的账号在其他设备登陆,请检查用户信息是否泄漏";
			eixt_login(title, content);
			if (ResourceDataUitl.userlist.size() > 1) {
				ResourceDataUitl.userlist.get(0).put("online", false);
			}
		}
		uid = PreferencesUtils.getString(mActivity, "uid");
		gotyeuid = PreferencesUtils.getString(mActivity, "gotype_id");
		String nickname = PreferencesUtils.getString(mActivity, "nickName");
		me_header = PreferencesUtils.getString(mActivity, GlobalConfig.PARENTPHOTO);
		babyheader = PreferencesUtils.getString(mActivity, GlobalConfig.BABYPHOTO);
		usermap = new HashMap<String, Object>();
		usermap.put("uid", uid + ".0");
		usermap.put("gotyeUid", gotyeuid);
		usermap.put("nickname", nickname);
		usermap.put("header", me_header);
		usermap.put("babyHeader", babyheader);
		usermap.put("parent", true);
		if (NetUtils.isConnected(mActivity)) {
			usermap.put("online", true);
			// 做处理
			List<Map<String, Object>> userlist = ResourceDataUitl.userlist;
			if (userlist.size() > 0) {
				SwichModel(Constants.SWICHMODEL, "0", uid);
			} else {
				login(Constants.LOGIN, uid);
			}
		} else {

			usermap.put("online", false);
			String title = "网络错误";
			String content = "网络有问题不要担心，可以先玩离线游戏";
			eixt_login(title, content);
		}
		// Appended after the requests are sent; their callbacks run later and find this entry
		// already in the list.
		ResourceDataUitl.userlist.add(usermap);
		modle_tv.setText(title);
		contect_code = PreferencesUtils.getString(mActivity, ("contect_code"));
		user_code.setText("亲情号: " + contect_code);
		// Only the text after the last "/" of the stored URL is used, the same file name download
		// saves under MyApplication.FileurL. With no local file, or an undecodable one, the
		// default baby avatar is shown.
		if (babyheader != null && !babyheader.equals("")) {
			int index = babyheader.lastIndexOf("/");
			String image = babyheader.substring(index + 1);
			if (new File(MyApplication.FileurL + image).exists()) {
				try {
					InputStream in = new FileInputStream(new File(MyApplication.FileurL
							+ image));
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					if (bitmap != null) {
						head_img.setImageBitmap(bitmap);
					} else {
						head_img.setImageResource(R.drawable.baby_head);
					}

				} catch (Exception e) {

				}
			} else {
				head_img.setImageResource(R.drawable.baby_head);
			}
		}

		// After 10 seconds the task plays the mode-loading sound once, but only if parent mode is
		// still locked and playstate is true (set in onResume, cleared in onPause). It then clears
		// playstate and cancels and clears the timer. If the condition fails, the task just ends
		// and the timer stays usable by the connect button.
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				if (!ResourceDataUitl.parent_state) {
					if (ResourceDataUitl.playstate) {
						soundpool(R.raw.modle_loading);
						ResourceDataUitl.playstate = false;
						timer.cancel();
						timer = null;
					}
				}
			}
		};
		timer.schedule(timerTask, 10 * 1000);
		// When parent mode was unlocked earlier in the process, the screen switches straight to it
		// without the puzzle.
		boolean parent_state = ResourceDataUitl.parent_state;
		if(parent_state){
			swtichmodelview();
		}
	}
	@Override
	protected void initVariable() {
	}

	/**
	 * Looks up every view and inflates the join-family layout that showdialog uses later. It
	 * registers this activity with MessageBroadcast so the EMMessage callbacks below reach it, and
	 * enables push delivery.
	 */
	@Override
	protected void initView() {
		downloadManager = DownloadService.getDownloadManager(mActivity);
		mActivity = this;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		modle_tv = (TextView) getView(R.id.modle_tv);
		invitation_tv = (TextView) getView(R.id.invitation_tv);
		who_phone = (TextView) getView(R.id.who_phone);
		head_img = (RoundImageView) getView(R.id.head);
		condition_but = (ImageButton) getView(R.id.condition_but);
		browse_select_but = (ImageButton) getView(R.id.browse_select_but);
		parent_select_but = (ImageButton) getView(R.id.parent_select_but);
		condition_but2 = (Button) getView(R.id.condition_but2);
		relative = (RelativeLayout) getView(R.id.childRelativeLayout);
		linearLayout = (LinearLayout) getView(R.id.childlinelayout);
		me_img = (RoundImageView) getView(R.id.me_img);
		parent_img = (RoundImageView) getView(R.id.parent_img);
		parent_phone = (TextView) getView(R.id.parent_phone);
		recyclerview = (RecyclerView) getView(R.id.facile_recyview);
		user_code = (TextView) getView(R.id.user_code);
		view = LayoutInflater.from(mActivity).inflate(R.layout.joinfamily, null);
		invitv_code = (EditText) view.findViewById(R.id.intivit_code);
		invitv_button = (Button) view.findViewById(R.id.intivit_but);
		code_lin = (LinearLayout) getView(R.id.code_line);
		code = (EditText) getView(R.id.code);
		code_img = (ValidateImageView) getView(R.id.code_img);
		cut = (TextView) getView(R.id.cut);
		active_guider_relative = (RelativeLayout) getView(R.id.active_guider_relative);
		// 友盟自动更新
		UmengUpdateAgent.update(mActivity);
		UmengUpdateAgent.silentUpdate(mActivity);
		MessageBroadcast.getInstance().setlistener(this);
		PushAgent mPushAgent = PushAgent.getInstance(mActivity);
		mPushAgent.enable();
        // The push device id is stored and uploaded only when no token has been saved yet. It is
        // saved before the request, so later launches skip the upload once any value is stored.
        String token=PreferencesUtils.getString(mActivity, GlobalConfig.YOUToken);
        String uid=PreferencesUtils.getString(mActivity, "uid");
        String device_token = UmengRegistrar.getRegistrationId(mActivity);
        if(token==null||token.equals("")){
            PreferencesUtils.putString(mActivity, GlobalConfig.YOUToken,device_token);
            pushToken(Constants.PASUH_TOKEN, uid,device_token);
        }
		// Decides whether the one-time guide overlay stays on screen.
		addguiderimage();
	}
	/**
	 * Rebuilds the horizontal member list from ResourceDataUitl.userlist. It runs after login,
	 * after a join and on each presence, mode or join message.
	 */
	private void setGallery() {
		// The list is visible only in parent mode (state) and only when it has entries; the
		// deduplication and adapter update below run either way.
		if (ResourceDataUitl.userlist != null && ResourceDataUitl.userlist.size() > 0&&state) {
			recyclerview.setVisibility(View.VISIBLE);
		} else {
			recyclerview.setVisibility(View.GONE);
		}
			// A list holding only this device gets a placeholder entry (uid and gotyeUid "0").
			// Being last, it is what onItemClick treats as the join-family tile.
			if (ResourceDataUitl.userlist.size() == 1) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("uid", "0");
				map.put("gotyeUid", "0");
				map.put("nickname", "nicname");
				map.put("header", "");
				map.put("babyHeader", "");
				map.put("online", "");
				map.put("parent", "");
				ResourceDataUitl.userlist.add(map);
			}
			// Removes later entries whose gotyeUid matches an earlier one, keeping the first. For
			// [A g1, B g2, C g1], j=2 matches i=0 and C is removed, leaving [A, B]. A second
			// placeholder with gotyeUid "0" is dropped the same way.
			for(int i=0;i<ResourceDataUitl.userlist.size();i++){
				for(int j=ResourceDataUitl.userlist.size()-1;j>i;j--){
					if(ResourceDataUitl.userlist.get(j).get("gotyeUid").equals(ResourceDataUitl.userlist.get(i).get("gotyeUid"))){
							ResourceDataUitl.userlist.remove(j);
                        }
				}
			}
			// The layout manager and adapter are created once. Later calls hand the current list
			// to the adapter and scroll back to the first item.
			if (recyclerview.getLayoutManager() == null) {
				RecyclerView.LayoutManager lm = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
				recyclerview.setLayoutManager(lm);
			}
			if (facilityAdapter == null) {
				facilityAdapter = new FacilityAdapter(recyclerview, ResourceDataUitl.userlist);
				recyclerview.setAdapter(facilityAdapter);
				facilityAdapter.setOnItemClickListener(this);
				facilityAdapter.setOnItemLongClick(this);
			} else {
				facilityAdapter.setData(ResourceDataUitl.userlist);
				recyclerview.scrollToPosition(0);
			}
	}


	@Override
	protected void initActionBar() {

	}
	@Override
	protected int getContentView() {
		return R.layout.activate;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Opens ShareActivity with state "1" and tuid "0"; the invite-online case below passes
			// state "0" and the selected member's uid.
			case R.id.invitation_tv:
				Intent intent = new Intent(mActivity, ShareActivity.class);
				intent.putExtra("state", "1");
				intent.putExtra("tuid", "0");
				startActivity(intent);
				break;
			case R.id.condition_but:
				/* 跳转到离线游戏的界面 */
				MobclickAgent.onEvent(mActivity, "BabyOfflineEvent");
				startActivity(new Intent(mActivity, OfflineActivity.class));
				break;
			// condition_but2's current label decides the action. The label is set by onItemClick
			// or by the branches below, so the label strings on both sides must match exactly.
			case R.id.condition_but2:
				/* 请求连接的操作 */
				if (condition_but2.getText().toString().equals("邀请上线")) {
					// A uid text such as "12.0" is parsed as a float and cast to int, so the extra
					// becomes "12".
					double tuid = Float.valueOf(ResourceDataUitl.userlist.get(postion).get("uid").toString());
					startActivity(new Intent(mActivity, ShareActivity.class).putExtra("state", "0").putExtra("tuid", (int) tuid + ""));
				} else if (condition_but2.getText().toString().equals("连接对方")) {
					// A parent-mode member cannot be connected. The button is relabelled to the
					// set-baby-mode action, and the break inside try leaves the switch before any
					// call starts.
					if (ResourceDataUitl.userlist.get(postion).get("parent").equals(true)) {
						try {
							Promptutil.showPopwindow(findViewById(R.id.activate), mActivity, R.drawable.plaint, "请先设成宝宝模式");
							condition_but2.setBackgroundResource(R.drawable.shape_but2);
							condition_but2.setText("设为宝宝模式");
							break;
						} catch (Exception e) {

						}
					}
					// Records the target and starts the call through the messaging helper. It then
					// schedules a 15-second timeout that posts what 1 to handler; resources
					// cancels the shared timer on success, which drops this timeout.
					ResourceDataUitl.oppgotyeid = gotypeuser;
					// 连接的gotyeuid
					HuanxinUitls.getInstance().playcall(gotypeuser);
					MobclickAgent.onEvent(mActivity, "ConnectEvent");
					try {
						Promptutil.showPopwindow(findViewById(R.id.activate), mActivity, 0, "连接中...");
					} catch (Exception e) {

					}
					TimerTask timerTask = new TimerTask() {

						@Override
						public void run() {
							handler.sendEmptyMessage(1);

						}
					};
					// The start-up sound task may already have cancelled and cleared the timer, so
					// a fresh one is made here.
					if (timer == null) {
						timer = new Timer();
					}
					timer.schedule(timerTask, 15000);
				} else if (condition_but2.getText().toString().equals("设为宝宝模式")) {
					// Tells the selected member to switch to baby mode. It then marks the local
					// entry as not parent and relabels the button so the next click connects.
					MobclickAgent.onEvent(mActivity,"SettingBabyModelEvent");
					ResourceDataUitl.oppgotyeid = gotypeuser;
					HuanxinUitls.getInstance()
							.sendanimer("switchToBabyModel", gotypeuser);
					condition_but2.setBackgroundResource(R.drawable.shape_but_select);
					condition_but2.setText("连接对方");
					ResourceDataUitl.userlist.get(postion).put("parent", false);
					facilityAdapter.notifyDataSetChanged();
				}
				break;
			case R.id.browse_select_but:
				// Both branches open MainActivity; only the offline case logs an analytics event.
				if (ResourceDataUitl.phonestate) {
					startActivity(new Intent(mActivity, MainActivity.class));
				} else {
					MobclickAgent.onEvent(mActivity,"ParentOfflineEvent");
					startActivity(new Intent(mActivity, MainActivity.class));
				}
				break;
			case R.id.parent_select_but:
				// Toggles the puzzle row: the first press shows it with a new puzzle, the next
				// hides it.
				if (code_state) {
					showPopwindow();
					code_state = false;
				} else {
					code_lin.setVisibility(View.GONE);
					code_state = true;
				}
				/* 父母模式选择 */
				break;
			case R.id.cut:
				/* 换一道题 */
				code_img.getValidataAndSetImage(str, operator);
				break;
			case R.id.intivit_but:
				// An empty contact code shows a prompt instead of sending the join request.
				String inivit_code = invitv_code.getText().toString();
				if (inivit_code != null && !inivit_code.equals("")) {
					inviteJoinFamily(Constants.InviteJoinFamily, inivit_code, uid);
				} else {
					try {
						Promptutil.showPopwindow(findViewById(R.id.activate), mActivity, R.drawable.record_error, "请输入亲情号");
					} catch (Exception e) {

					}
				}
				break;
		}
	}
	/**
	 * Shows the puzzle row, draws a new puzzle and checks typed answers. With a two-digit answer,
	 * the first character is left unchecked until a second is typed: for answer 12, typing "1"
	 * waits and "12" unlocks parent mode. With a one-digit answer each entry is checked at once:
	 * for answer 7, typing "3" clears the field and shows an error.
	 */
	protected void showPopwindow() {
		code_lin.setVisibility(View.VISIBLE);
		// 键盘弹出来
		code.setFocusable(true);
		code.setFocusableInTouchMode(true);
		code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {
				anwser = arg0;
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
										  int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				// Clearing the field with setText("") re-enters this callback with empty text,
				// which this check skips, so the cleared field is never parsed.
				if (code.getText().toString() != null
						&& !code.getText().toString().equals("")) {
					if (code_img.getAnwser() >= 10) {
						// A single character toward a two-digit answer only adjusts focus and is
						// not compared yet.
						if (anwser.length() == 1) {
							code.setFocusable(false);
							code.setFocusableInTouchMode(true);
						} else {
							if (code_img.getAnwser() == Integer.parseInt(anwser
									.toString())) {
								swtichmodelview();
							} else {
								code.setText("");
								code.setFocusable(true);
								code.setFocusableInTouchMode(true);
								try {
									Promptutil.showPopwindow(findViewById(R.id.activate), mActivity, R.drawable.record_error, "答案有误");
								} catch (Exception e) {

								}
							}

						}
					} else if (code_img.getAnwser() < 10) {
						if (code_img.getAnwser() == Integer.parseInt(anwser
								.toString())) {
							swtichmodelview();
						} else {
							code.setText("");
							code.setFocusable(true);
							code.setFocusableInTouchMode(true);
							try {
								Promptutil.showPopwindow(findViewById(R.id.activate), mActivity, R.drawable.record_error, "答案有误");
							} catch (Exception e) {
							}
						}
					}
				}
			}
		});
		cut.setOnClickListener(this);
		code_img.getValidataAndSetImage(str, operator);
	}

	/**
	 * Back launches the home screen rather than finishing this activity. super is not called, and
	 * false is returned for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);
		}
		return false;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Stops the floating window service while this screen is in front. Setting playstate lets
		// the pending start-up sound task play.
		MobclickAgent.onResume(this);
		stopService(new Intent(mActivity, FloatWindowService.class));
		ResourceDataUitl.playstate = true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Clearing playstate keeps the 10-second task silent while the screen is away; the shared
		// player is stopped and released.
		ResourceDataUitl.playstate = false;
		MediaPlayerUtil.stopAndRelease(ResourceDataUitl.mediaPlayer);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MediaPlayerUtil.stopAndRelease(ResourceDataUitl.mediaPlayer);
		ResourceDataUitl.playstate = false;
		// Cancelling the timer drops any pending sound, timeout or delayed-launch task so none
		// runs after destruction.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	// 登录
	public void login(final String url, String uid) {
		// Posts a signed login for uid; the sign comes from SendNetUitl.fun over "name+value"
		// strings for every other body field. On success it shows this user's baby avatar, saves
		// the profile to preferences and queues each family member's avatars for download. It
		// announces online status and baby mode to every other member and adds them to the shared
		// list. Finally it appends the placeholder, reports model "0" and refreshes the gallery.
		RequestParams params = new RequestParams();
		String time = System.currentTimeMillis() + "";
		String arrays[] = {"timestamp" + time, "formatjson", "v1.0", "uid" + uid};
		params.addBodyParameter("timestamp", time);
		params.addBodyParameter("format", "json");
		params.addBodyParameter("v", "1.0");
		params.addBodyParameter("sign", SendNetUitl.fun(arrays));
		params.addBodyParameter("uid", uid);
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> stringResponseInfo) {
						Log.e("result", "" + stringResponseInfo.result);
						if (stringResponseInfo.statusCode != 200) {
							ToastUtil.show(mActivity, "服务器请求有误");
						} else {
							JsonValidator validator = new JsonValidator();
							if (validator.validate(stringResponseInfo.result)) {
								Map<String, Object> dataMap = JsonUtils.parseData(stringResponseInfo.result);
								// ret is matched as the text "1.0", the form a numeric 1 takes
								// once parsed as a double; every request in this screen uses the
								// same test.
								String state = String.valueOf(dataMap.get("ret"));
								String msg = dataMap.get("msg").toString();
								if (state != null && state.equals("1.0")) {
									Map<String, Object> resultarray = (Map) dataMap.get("result");
									Map<String, Object> memap = (Map) resultarray.get("self");
									// useruid + "" gives text such as "12.0". Each family uid is
									// compared with it below so this user is not added or messaged
									// twice.
									double useruid = Float.valueOf("" + memap.get("uid"));
									String babyHeader = "" + memap.get("babyHeader");
									if (babyHeader != null && !babyHeader.equals("")) {
										int index = babyHeader.lastIndexOf("/");
										String image = babyHeader.substring(index + 1);
										if (new File(MyApplication.FileurL + image).exists()) {
											try {
												InputStream is = new FileInputStream(new File(
														MyApplication.FileurL +image));
												Bitmap bmp = BitmapFactory.decodeStream(is);
                                                if (bmp != null) {
                                                    head_img.setImageBitmap(bmp);
                                                } else {
                                                    head_img.setImageResource(R.drawable.baby_head);
                                                }
											} catch (Exception e) {
											}
										} else {
											// No local copy exists yet, so the avatar is loaded
											// from its URL.
											try {
												AppImageLoader.display(head_img, babyHeader);
											} catch (Exception e) {
											}
										}
										// The nickname and both avatar URLs are saved only in this
										// branch, that is, when the baby avatar text is not empty.
										PreferencesUtils.putString(MyApplication.applicationContext,
												"nickName", "" + memap.get("nickname"));
										PreferencesUtils.putString(MyApplication.applicationContext,
												GlobalConfig.PARENTPHOTO, "" + memap.get("header"));
										PreferencesUtils.putString(MyApplication.applicationContext,
												GlobalConfig.BABYPHOTO, "" + memap.get("babyHeader"));
									} else {
                                        head_img.setImageResource(R.drawable.baby_head);
                                    }
									List<Map<String, Object>> familylist = (List<Map<String, Object>>) resultarray
											.get("family");
									for (int i = 0; i < familylist.size(); i++) {
										Map<String, Object> map = familylist.get(i);
										String header = "" + map.get("header");
										String babyHeaderurl = "" + map.get("babyHeader");
										String fuid = map.get("uid").toString();
										download(header);
										download(babyHeaderurl);
										// Other members are told this device is online and in baby
										// mode (0), then added to the shared list.
										if (!fuid.equals(useruid + "")) {
											HuanxinUitls.getInstance().sendonline(
													"online", "" + map.get("gotyeUid"), (int) useruid);
											HuanxinUitls
													.getInstance()
													.switchModel("switchModel", 0,
															"" + map.get("gotyeUid"),(int) useruid);
											ResourceDataUitl.userlist.add(map);
										}
									}
                                    // Placeholder appended last so it becomes the join-family
                                    // tile. Here online and parent are false, while the
                                    // placeholders made in setGallery and inviteJoinFamily use
                                    // empty strings.
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map.put("uid", "0");
                                    map.put("gotyeUid", "0");
                                    map.put("nickname", "nicname");
                                    map.put("header", "");
                                    map.put("babyHeader", "");
                                    map.put("online", false);
                                    map.put("parent", false);
                                    ResourceDataUitl.userlist.add(map);
                                    SwichModel(Constants.SWICHMODEL, "0",uid+ "");
                                    setGallery();
								} else {
									try {
										Promptutil.showPopwindow(findViewById(R.id.activate), mActivity, R.drawable.record_error, "登录失败,请检查网络设置.");
									} catch (Exception e) {

									}
								}
							}
						}
					}
					@Override
					public void onFailure(HttpException e, String s) {
						try {
							Promptutil.showPopwindow(findViewById(R.id.activate), mActivity, R.drawable.record_error, "登录失败,请检查网络设置。");
						} catch (Exception e1) {
						}
					}
				});
	}
	// 邀請加入家庭
	public void inviteJoinFamily(final String url, String code, String uid) {
		// Posts the entered contact code with uid, signed like login. On success the returned
		// member is added with its avatars queued for download, and the dialog closes. On a failed
		// ret the dialog is cancelled and the server's msg is shown.
		RequestParams params = new RequestParams();
		String time = System.currentTimeMillis() + "";
		String arrays[] = {"timestamp" + time, "formatjson", "v1.0",
				"uid" + uid, "code" + code};
		params.addBodyParameter("timestamp", time);
		params.addBodyParameter("format", "json");
		params.addBodyParameter("v", "1.0");
		params.addBodyParameter("sign", SendNetUitl.fun(arrays));
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("code", code);
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> stringResponseInfo) {
						Log.e("result", "" + stringResponseInfo.result);
						if (stringResponseInfo.statusCode != 200) {
							ToastUtil.show(mActivity, "服务器请求有误");
						} else {
							JsonValidator validator = new JsonValidator();
							if (validator.validate(stringResponseInfo.result)) {
								Map<String, Object> dataMap = JsonUtils
										.parseData(stringResponseInfo.result);
								String state = String.valueOf(dataMap.get("ret"));
								String msg = dataMap.get("msg").toString();
								if (state != null && state.equals("1.0")) {
									// Removing the last element before adding the new member, then
									// appending a new placeholder, keeps the placeholder at the
									// end where onItemClick expects it.
									ResourceDataUitl.userlist.remove(ResourceDataUitl.userlist.size() - 1);
									Map<String, Object> resultarray = (Map) dataMap.get("result");
									String header = "" + resultarray.get("header");
									String babyHeader = "" + resultarray.get("babyHeader");
									download(header);
									download(babyHeader);
									ResourceDataUitl.userlist.add(resultarray);
									joinDialog.dismiss();
									Map<String, Object> map1 = new HashMap<String, Object>();
									map1.put("uid", "0");
									map1.put("gotyeUid", "0");
									map1.put("nickname", "nicname");
									map1.put("header", "");
									map1.put("babyHeader", "");
									map1.put("online", "");
									map1.put("parent", "");
									ResourceDataUitl.userlist.add(map1);
									setGallery();
									try {
										Promptutil.showPopwindow(findViewById(R.id.activate), mActivity,
												R.drawable.record_promptok, "加入成功");
									} catch (Exception e) {

									}
								} else {
									joinDialog.cancel();
									try {
										Promptutil.showPopwindow(findViewById(R.id.activate),
												mActivity, R.drawable.record_error, msg);
									} catch (Exception e) {

									}
								}
							}
						}
					}
					@Override
					public void onFailure(HttpException e, String s) {
						joinDialog.cancel();
						Promptutil.showPopwindow(findViewById(R.id.activate), mActivity, R.drawable.record_error, "加入失败，请检查网络设置");
					}
				});
	}
	/**
	 * Reports mode model for userid. Callers pass "0" from the baby-mode paths (initData, login)
	 * and "1" from swtichmodelview. On success it relays the same mode to each other list member
	 * over messaging; a failed ret or request shows the same error popup.
	 */
	public void SwichModel(final String url, final String model, final String userid) {
		Log.e("swichmodel", "model   " + model);
		RequestParams params = new RequestParams();
		String time = System.currentTimeMillis() + "";
		String arrays[] = {"timestamp" + time, "formatjson", "v1.0",
				"uid" + userid, "model" + model};
		params.addBodyParameter("timestamp", time);
		params.addBodyParameter("format", "json");
		params.addBodyParameter("v", "1.0");
		params.addBodyParameter("sign", SendNetUitl.fun(arrays));
		params.addBodyParameter("uid", userid);
		params.addBodyParameter("model", model);
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> stringResponseInfo) {
						Log.e("result", "" + stringResponseInfo.result);
						if (stringResponseInfo.statusCode != 200) {
							ToastUtil.show(mActivity, "服务器请求有误");
						} else {
							JsonValidator validator = new JsonValidator();
							if (validator.validate(stringResponseInfo.result)) {
								Map<String, Object> dataMap = JsonUtils
										.parseData(stringResponseInfo.result);
								String state = String.valueOf(dataMap.get("ret"));
								if (state != null && state.equals("1.0")) {
									Log.e("uid", userid + "----");
									List<Map<String, Object>> userlist = ResourceDataUitl.userlist;
									if (userlist.size() > 0) {
										for (int i = 0; i < userlist.size(); i++) {
											String gotyeUid = userlist.get(i).get("gotyeUid").toString();
											// Placeholders, whose gotyeUid is "0", and this
											// device's own entry are skipped.
											if (gotyeUid != null && !gotyeUid.equals("0")) {
												if (!gotyeUid.equals(gotyeuid)) {
													HuanxinUitls
															.getInstance()
															.switchModel(
																	"switchModel",
																	Integer.parseInt( model),
																	gotyeUid,Integer.parseInt(userid));
												}
											}
										}
									}

								} else {
									try {
										Promptutil.showPopwindow(findViewById(R.id.activate), mActivity, R.drawable.record_error, "切换模式失败，请检查网络设置");
									} catch (Exception e) {
									}
								}
							}
						}
					}
					@Override
					public void onFailure(HttpException e, String s) {
						try {
							Promptutil.showPopwindow(findViewById(R.id.activate), mActivity, R.drawable.record_error, "切换模式失败，请检查网络设置");
						} catch (Exception ex) {
						}
					}
				});

	}
	// 开启引导图
	public void addguiderimage() {
		// Hides the guide overlay if this class was already guided. Otherwise the first tap hides
		// it and records the class name, so later launches hide it at once.
		if (MyPreferences.activityIsGuided(this,
				this.getClass().getName())) {
			active_guider_relative.setVisibility(View.GONE);
		} else {
			active_guider_relative.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					active_guider_relative.setVisibility(View.GONE);
					MyPreferences.setIsGuided(getApplicationContext(), ActivateActivity.this.getClass().getName());
				}
			});
		}
	}
	// 音频播放
	public void soundpool(int id) {
		// Releases any previous player first, then publishes the new one in
		// ResourceDataUitl.mediaPlayer so onPause and onDestroy can stop it. The start-up sound
		// task calls this from the Timer thread.
		MediaPlayerUtil.stopAndRelease(mediaPlayer);
		try {
			mediaPlayer = MediaPlayer.create(
					mActivity, id);
			ResourceDataUitl.mediaPlayer = mediaPlayer;
			ResourceDataUitl.mediaPlayer.start();
		} catch (Exception e) {
		}
	}
	@Override
	public void exmodel(EMMessage msg) {
	}
	@Override
	public void switchClassify(EMMessage msg) {
	}
	@Override
	public void display(EMMessage msg) {
	}
	@Override
	public void play(EMMessage msg) {
	}
	@Override
	public void stopPlay(EMMessage msg) {
	}
	@Override
	public void playEnd(EMMessage msg) {
	}
	@Override
	public void luminance(EMMessage msg) {
	}
	@Override
	public void animateApplaud(EMMessage msg) {
	}
	@Override
	public void animateStar(EMMessage msg) {
	}
	@Override
	public void animatePraise(EMMessage msg) {
	}
	@Override
	public void cosplayList(EMMessage msg) {
	}
	@Override
	public void cancelCosplayList(EMMessage msg) {
	}
	@Override
	public void pausePlay(EMMessage msg) {
	}
	@Override
	public void resumePlay(EMMessage msg) {
	}
	@Override
	public void swithPlayModel(EMMessage msg) {
	}
	@Override
	public void download(EMMessage msg) {
	}
	@Override
	public void downloadResources(EMMessage msg) {
	}
	@Override
	public void downloadEnd(EMMessage msg) {
	}
	/**
	 * Runs when the other side answers a connection. It confirms success and, one second later,
	 * opens Syn_ContentActivity; that task cancels the shared timer first, which also drops the
	 * 15-second timeout. When the timer is null, nothing is scheduled and the screen stays put.
	 */
	@Override
	public void resources(EMMessage msg) {
		try {
			Promptutil.colsepopwindow();
			Promptutil.showPopwindow(findViewById(R.id.activate), mActivity, R.drawable.record_promptok, "连接成功");
		} catch (Exception e) {
		}
		TimerTask timerTasr = new TimerTask() {

			@Override
			public void run() {
				timer.cancel();
				timer=null;
				startActivity(new Intent(mActivity, Syn_ContentActivity.class));

			}
		};
		if (timer != null) {
			timer.schedule(timerTasr, 1000);
		}

	}
	@Override
	public void directiveRes(EMMessage msg) {
	}
	@Override
	public void online(EMMessage msg) {
		// Presence, mode and join messages only refresh the list view; no list entries are changed
		// by these callbacks.
		setGallery();
	}
	@Override
	public void offline(EMMessage msg) {
		setGallery();
	}
	@Override
	public void switchModel(EMMessage msg) {
		setGallery();

	}
	@Override
	public void ping(EMMessage msg) {
	}
	@Override
	public void switchToBabyModel(EMMessage msg) {
	}
	@Override
	public void joinFamily(EMMessage msg) {
		setGallery();
	}
	@Override
	public void quitFamily(EMMessage msg) {
		// Re-adds this device's entry and logs in again to fetch the family once more. Because the
		// list is not cleared, setGallery later removes any duplicate gotyeUid entries.
		ResourceDataUitl.userlist.add(usermap);
		login(Constants.LOGIN, uid);
	}

	/**
	 * The dialog is created once around the join-family view inflated in initView, then reused for
	 * every later tap on the placeholder tile.
	 */
	public void showdialog() {
		if (joinDialog == null) {
			joinDialog = new JoinDialog(mActivity, view, R.style.dialog);
		}
		joinDialog.show();
	}

	/**
	 * Queues a download of url to MyApplication.FileurL plus the text after the last "/", the same
	 * name every avatar lookup in this screen builds. A URL ending in "/img/p1.png" is saved as
	 * FileurL + "p1.png". Null or empty URLs are ignored, and the progress callbacks do nothing.
	 */
	public void download(final String url) {
		if (url==null||url.equals("")) {
			return;
		}
		Log.e("uid", url);
		int index = url.lastIndexOf("/");
		String tager = MyApplication.FileurL + url.substring(index + 1);
		try {
			downloadManager.addNewDownload(url, tager,
                     tager, true,
					false, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
					new RequestCallBack<File>() {
						@Override
						public void onLoading(long total, long current, boolean isUploading) {
						}
						@Override
						public void onSuccess(ResponseInfo<File> arg0) {
						}
						@Override
						public void onFailure(HttpException arg0, String arg1) {
						}
					});
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
	}


    /**
     * 保存用户标识到远程服务器
     *
     * @param requestUrl    请求接口的完整url
     * @param uid   用户id
     * @param token         手机标识
     */
    public void pushToken(final String requestUrl, String uid, final String token) {
        // Unlike the other requests, the sign comes from SendNetUitl.getSignature over a
        // name-to-value map of the same fields. The server's reply is only logged.
        RequestParams params = new RequestParams();
        String time = System.currentTimeMillis() + "";
        Map<String, String> map = new HashMap<String, String>();
        map.put("timestamp", time);
        map.put("v", "1.0");
        map.put("format", "json");
        map.put("uid", uid);
        map.put("token", token);
        params.addBodyParameter("timestamp", time);
        params.addBodyParameter("v", "1.0");
        params.addBodyParameter("sign", SendNetUitl.getSignature(map));
        params.addBodyParameter("format", "json");
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("token", token);
        MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, requestUrl,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                        Log.e("result", "" + stringResponseInfo.result);
                        if (stringResponseInfo.statusCode != 200) {
                            return;
                        }
                         JsonValidator jsonValidator=new JsonValidator();
                        if(jsonValidator.validate(stringResponseInfo.result)){
                            Map<String,Object> datamap=JsonUtils.parseData(stringResponseInfo.result);
                            String message = "" + datamap.get("msg");
                            String ret=String.valueOf(datamap.get("ret"));
                            Log.e("token",message);
                            if(ret.equals("1.0")){
                            }
                        }

                    }
                    @Override
                    public void onFailure(HttpException e, String s) {
                    }
                });
    }

    @Override
    public void onItemLongClick(RecyclerView parent, View item, int position) {
        // A long press passes "true" to the adapter's selection, while a normal tap on a member
        // passes "false".
        facilityAdapter.selectpostion(position, "true");
    }
    /**
     * Fills the detail area for the tapped member through three independent checks run in order,
     * each skipping the trailing placeholder. An offline member gets a greyed avatar and the
     * invite-online button. An online member gets the two-avatar layout with the set-baby-mode or
     * connect button and becomes gotypeuser. This device's own entry then replaces that layout
     * with its contact code and no button.
     */
    @Override
    public void onItemClick(RecyclerView parent, View item, int position) {
        postion = position;
			// online is compared against Boolean values, so placeholders whose online is "" match
			// neither this branch nor the online one.
			if (ResourceDataUitl.userlist.get(position).get("online").equals(false)&&ResourceDataUitl.userlist.size()-1!=position) {
				condition_but2.setVisibility(View.VISIBLE);
				condition_but2.setBackgroundResource(R.drawable.shape_but2);
				condition_but2.setText("邀请上线");
				user_code.setVisibility(View.GONE);
				who_phone.setVisibility(View.VISIBLE);
				who_phone.setText("" + ResourceDataUitl.userlist.get(position).get("nickname"));
				linearLayout.setVisibility(View.GONE);
				relative.setVisibility(View.VISIBLE);
				// Parent-mode members show their header avatar and baby-mode members their
				// babyHeader, both greyed. Without a local file the URL is loaded as is, in
				// colour.
				if (ResourceDataUitl.userlist.get(position).get("parent").equals(true)) {
					// 父母模式
					String header = ResourceDataUitl.userlist.get(position).get("header").toString();
					if (header == null || header.equals("")) {
						Bitmap bitmap1 = BitmapCache.readBitMap(mActivity, R.drawable.person_head);
						head_img.setImageBitmap(BitmapCache.grey(bitmap1));
					} else {

						int index = header.lastIndexOf("/");
						String image = header.substring(index + 1);
						if (new File(MyApplication.FileurL + image).exists()) {
							try {
								InputStream is = new FileInputStream(new File(
										MyApplication.FileurL+image));
								Bitmap bmp = BitmapFactory.decodeStream(is);
                                if (bmp != null) {
                                    head_img.setImageBitmap(BitmapCache.grey(bmp));
                                } else {
                                    Bitmap bitmap1 = BitmapCache.readBitMap(mActivity, R.drawable.person_head);
                                    head_img.setImageBitmap(BitmapCache.grey(bitmap1));
                                }
							} catch (Exception e) {
							}
						} else {
							AppImageLoader.display(head_img, header);
						}
					}

				} else {
					String header = ResourceDataUitl.userlist.get(position).get("babyHeader").toString();
					if (header == null || header.equals("")) {
						Bitmap bitmap1 = BitmapCache.readBitMap(mActivity, R.drawable.baby_head);
						head_img.setImageBitmap(BitmapCache.grey(bitmap1));
					} else {
						int index = header.lastIndexOf("/");
						String image = header.substring(index + 1);
						if (new File(MyApplication.FileurL + image).exists()) {
							try {
								InputStream is = new FileInputStream(
										new File(MyApplication.FileurL + image));
								Bitmap bmp = BitmapFactory.decodeStream(is);
                                if (bmp != null) {
                                    head_img.setImageBitmap(BitmapCache.grey(bmp));
                                } else {
                                    Bitmap bitmap1 = BitmapCache.readBitMap(mActivity, R.drawable.baby_head);
                                    head_img.setImageBitmap(BitmapCache.grey(bitmap1));
                                }
							} catch (Exception e) {
							}
						} else {
							AppImageLoader.display(head_img, header);
						}
					}
				}
			}

			if (ResourceDataUitl.userlist.get(position).get("online").equals(true)&&ResourceDataUitl.userlist.size()-1!=position) {
				// A member in parent mode must first be switched to baby mode, so the button
				// offers that action; otherwise it offers to connect.
				if (ResourceDataUitl.userlist.get(position).get("parent").equals(true)) {
					modle_tv.setText("父母模式");
					linearLayout.setVisibility(View.VISIBLE);
					relative.setVisibility(View.GONE);
					condition_but2.setVisibility(View.VISIBLE);
					condition_but2.setBackgroundResource(R.drawable.shape_but2);
					condition_but2.setText("设为宝宝模式");
					user_code.setVisibility(View.GONE);
					parent_phone.setVisibility(View.VISIBLE);
					parent_phone.setText("" + ResourceDataUitl.userlist.get(position)
							.get("nickname"));
					who_phone.setVisibility(View.GONE);
					String header = ResourceDataUitl.userlist.get(position)
							.get("header").toString();
					if (header == null || header.equals("")) {
						parent_img.setImageResource(R.drawable.person_head);
					} else {
						int index = header.lastIndexOf("/");
						String image = header.substring(index + 1);
						if (new File(MyApplication.FileurL + image).exists()) {
							try {
								InputStream is = new FileInputStream(new File(
										MyApplication.FileurL+image));
								Bitmap bmp = BitmapFactory.decodeStream(is);
                                if (bmp != null) {
                                    parent_img.setImageBitmap(bmp);
                                } else {
                                    parent_img.setImageResource(R.drawable.person_head);
                                }
							} catch (Exception e) {
							}
						} else {
							AppImageLoader.display(parent_img, header);
						}
					}
					// The right-hand avatar is always this device's own stored avatar, with the
					// same local-file-then-URL fallback.
					if (me_header == null || me_header.equals("")) {
						me_img.setImageResource(R.drawable.person_head);
					} else {
						int index = me_header.lastIndexOf("/");
						String image = me_header.substring(index + 1);
						if (new File(MyApplication.FileurL + image).exists()) {
							try {
								InputStream is = new FileInputStream(new File(
										MyApplication.FileurL+image));
								Bitmap bmp = BitmapFactory.decodeStream(is);
                                if (bmp != null) {
                                    me_img.setImageBitmap(bmp);
                                } else {
                                    me_img.setImageResource(R.drawable.person_head);
                                }
							} catch (Exception e) {
							}
						} else {
							AppImageLoader.display(me_img, me_header);
						}

					}

				} else {
					linearLayout.setVisibility(View.VISIBLE);
					relative.setVisibility(View.GONE);
					condition_but2.setVisibility(View.VISIBLE);
					condition_but2.setBackgroundResource(R.drawable.shape_but_select);
					condition_but2.setText("连接对方");
					parent_phone.setText("" + ResourceDataUitl.userlist.get(position)
							.get("nickname"));
					who_phone.setVisibility(View.GONE);
					String header = ResourceDataUitl.userlist.get(position)
							.get("babyHeader").toString();
					if (header == null || header.equals("")) {
						parent_img.setImageResource(R.drawable.person_head);
					} else {
						int index = header.lastIndexOf("/");
						String image = header.substring(index + 1);
						if (new File(MyApplication.FileurL + image).exists()) {
							try {
								InputStream is = new FileInputStream(new File(
										MyApplication.FileurL+image));
								Bitmap bmp = BitmapFactory.decodeStream(is);
                                if (bmp != null) {
                                    parent_img.setImageBitmap(bmp);
                                } else {
                                    parent_img.setImageResource(R.drawable.person_head);
                                }
							} catch (Exception e) {
							}
						} else {
							AppImageLoader.display(parent_img, header);
						}
					}
					if (me_header == null || me_header.equals("")) {
						me_img.setImageResource(R.drawable.person_head);
					} else {
						int index = me_header.lastIndexOf("/");
						String me_image = me_header.substring(index + 1);
						if (new File(MyApplication.FileurL + me_image).exists()) {
							try {
								InputStream is = new FileInputStream(new File(
                                        MyApplication.FileurL+me_image));
								Bitmap bmp = BitmapFactory.decodeStream(is);
                                if (bmp != null) {
                                    me_img.setImageBitmap(bmp);
                                } else {
                                    me_img.setImageResource(R.drawable.person_head);
                                }
							} catch (Exception e) {
							}
						} else {
							AppImageLoader.display(me_img, me_header);
						}

					}
				}
				// Only online members become the target of the connect and set-baby-mode actions.
				gotypeuser = "" + ResourceDataUitl.userlist.get(position)
						.get("gotyeUid");
			}

			// This device's own entry is online too, so the previous block has already run; this
			// block overrides its layout with the contact code.
			if (ResourceDataUitl.userlist.get(position).get("gotyeUid").toString()
					.equals(gotyeuid)&&ResourceDataUitl.userlist.size()-1!=position) {
				modle_tv.setText("父母模式");
				condition_but2.setVisibility(View.GONE);
				user_code.setVisibility(View.VISIBLE);
				user_code.setText("亲情号: " + contect_code);
				linearLayout.setVisibility(View.GONE);
				relative.setVisibility(View.VISIBLE);
				if (me_header == null || me_header.equals("")) {
					head_img.setImageResource(R.drawable.person_head);
				} else {
					int index = me_header.lastIndexOf("/");
					String me_img = me_header.substring(index + 1);
					if (new File(MyApplication.FileurL + me_img).exists()) {
						try {
							InputStream is = new FileInputStream(new File(
									MyApplication.FileurL+me_img));
							Bitmap bmp = BitmapFactory.decodeStream(is);
                            if (bmp != null) {
                                head_img.setImageBitmap(bmp);
                            } else {
                                head_img.setImageResource(R.drawable.person_head);
                            }
						} catch (Exception e) {
						}
					} else {
						head_img.setImageResource(R.drawable.person_head);
					}
				}
			}
		// The last position is always the placeholder, so tapping it opens the join dialog instead
		// of marking a selection.
		if(position==ResourceDataUitl.userlist.size()-1){
			showdialog();
		}else {
			facilityAdapter.selectpostion(position,"false");
		}
    }

	/**
	 * Switches the screen to parent mode: it swaps the mode buttons, shows the list and puts this
	 * device's avatar on head_img. It tells every other list member over messaging that this
	 * device is in mode 1, and reports "1" to the server if connected. It then hides the puzzle
	 * and the keyboard and sets parent_state, so initData later skips the puzzle and the start-up
	 * sound stays silent.
	 */
	public void swtichmodelview() {
		InputMethodManager inputmet = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		browse_select_but.setVisibility(View.VISIBLE);
		parent_select_but.setVisibility(View.GONE);
		user_code.setVisibility(View.VISIBLE);
		title = "父母模式";
		modle_tv.setText(title);
		invitation_tv.setVisibility(View.VISIBLE);
		condition_but.setVisibility(View.GONE);
		who_phone.setVisibility(View.VISIBLE);
		// Cleared here so the pending 10-second start-up sound does not play once parent mode is
		// on.
		ResourceDataUitl.playstate = false;
		state=true;
		setGallery();
		if (me_header == null || me_header.equals("")) {
			head_img.setImageResource(R.drawable.person_head);
		} else {
			int index = me_header.lastIndexOf("/");
			String image = me_header.substring(index + 1);
			if (new File(MyApplication.FileurL + image).exists()) {
				try {
					FileInputStream is = new FileInputStream(new File(
                            MyApplication.FileurL + image));
					Bitmap bitmap = BitmapFactory.decodeStream(is);
                    if (bitmap != null) {
					head_img.setImageBitmap(bitmap);
                    } else {
                        head_img.setImageResource(R.drawable.person_head);
                    }
				} catch (Exception e) {

				}
			} else {

				AppImageLoader.display(head_img, me_header);
			}
		}
		// Every entry whose gotyeUid differs from this device's is sent mode 1, with the uid
		// parsed as an int.
		for (int i = 0; i < ResourceDataUitl.userlist.size(); i++) {
			if (!gotyeuid.equals(ResourceDataUitl.userlist.get(i).get("gotyeUid").toString())) {
				HuanxinUitls.getInstance().switchModel("switchModel", 1, ResourceDataUitl.userlist.get(i).get("gotyeUid").toString(), Integer.parseInt(uid));
			}
		}
		if (NetUtils.isConnected(mActivity)) {
			SwichModel(Constants.SWICHMODEL, "1", uid);
		}
		code_lin.setVisibility(View.GONE);
		inputmet.hideSoftInputFromWindow(code.getWindowToken(), 0);
		ResourceDataUitl.parent_state=true;
	}
	/**
	 * Shows a dialog built from place_login with the given title and content; its single button
	 * only dismisses it. It serves both the logged-in-elsewhere notice and the no-network notice
	 * in initData.
	 */
	public void eixt_login(String title, String content) {
		View eixt_loginview = LayoutInflater.from(mActivity).inflate(R.layout.place_login, null);
		final HintDialog hintDialog = new HintDialog(mActivity, eixt_loginview, R.style.dialog);
		Button eixt_login_but = (Button) eixt_loginview.findViewById(R.id.eixt_login_but);
		TextView title_tv = (TextView) eixt_loginview.findViewById(R.id.login_title);
		TextView title_content = (TextView) eixt_loginview.findViewById(R.id.login_content);
		title_tv.setText(title);
		title_content.setText(content);
		eixt_login_but.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hintDialog.dismiss();
			}
		});
		hintDialog.show();

	}

	@Override
	public void mute(EMMessage msg) {

	}


}
