/*
 * Runs the entry and onboarding screen: a four-page pager (two intro pages, a video page and a
 * join page with a family-code input) with a three-dot indicator. On creation it reads the stored
 * uid and any launch link, then either forwards to the waiting screen or prepares the onboarding.
 * On first run it unpacks the bundled zip data on a background thread, reporting progress through
 * the Handler, and registers a temporary user. The join page and launch links post signed
 * requests. On success they store the returned user profile in preferences, log into the chat
 * service and open WaitingActivity.
 */
package com.norsalio.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.adapter.MyViewPagerAdapter;
import com.norsalio.util.AppUtil;
import com.norsalio.util.BitmapCache;
import com.norsalio.util.Constants;
import com.norsalio.util.GlobalConfig;
import com.norsalio.util.JsonUtils;
import com.norsalio.util.JsonValidator;
import com.norsalio.util.LocalityJsonUtil;
import com.norsalio.util.PhoneInfoTools;
import com.norsalio.util.PreferencesUtils;
import com.norsalio.util.Promptutil;
import com.norsalio.util.SendNetUitl;
import com.norsalio.util.SoundUtil;
import com.norsalio.util.StreamTool;
import com.norsalio.util.ToastUtil;
import com.norsalio.util.ZipUtil;
import com.norsalio.view.MyViewpager;
import com.norsalio.view.RoundProgressBar;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 引导页
 * 
 */
public class GuiderActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Paging is turned off in initView and turned on only by initZipData once every package has
	 * been processed, so the user cannot leave the first page while data is loading.
	 */
	private MyViewpager viewpager;

	/**
	 * Holds pages in the order view1, view2, view3, view4; index 3 is the join page that
	 * setCurrentItem(3) jumps to and that the page listener treats as the last page.
	 */
	private List<View> listview;
	private MyViewPagerAdapter adpAdapter;
	/**
	 * The three dots match pages 0 to 2 only; the last page has no dot and hides the whole dot row
	 * instead.
	 */
	private ImageView imageview1, imageview2, imageview3;
	private List<View> dots;
	private RoundProgressBar progess;
	private View view1;
	private View view2;
	private View view3;
	private View view4;
	private ImageButton video_play;
	private ImageView video_img;
	private ImageButton query_button;
	private LinearLayout query_line;
	private LinearLayout circle_line;
	private Button verification_imgbut;
	private EditText fam_code;
	/**
	 * Index of the dot currently highlighted, so the page listener can reset it before
	 * highlighting the new one.
	 */
	private int oldPosition = 0;
	private TextView skip;
	/**
	 * True while the code input row is hidden; each arrow click flips it together with the row's
	 * visibility.
	 */
	private boolean state = true;
	private RelativeLayout loading_relative;
	/**
	 * Stored logged-in user id read in initView; empty or null means no user has joined yet.
	 */
	private String uid = "";
	private LocalityJsonUtil localityJsonUtil;

	/**
	 * Starts at 1 and rises by one per package whose db.json loaded, e.g. three packages all
	 * loaded leave it at 4; it is shown as progress and checked after the loop.
	 */
	private int count = 1;// 解压进度

	/**
	 * Message code that starts unpacking; it must stay equal to the case 4 branch of the handler.
	 */
	public int Decompress = 4;// 解压消息提醒

	/**
	 * Created on the main thread, so the unpacking worker posts messages here to touch views
	 * instead of changing them from its own thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 1 hides the loading overlay, 2 shows the current count on the round bar, 3 hides the
			// dot row, 4 starts initZipData.
			switch (msg.what) {
			case 1:// 解压完成界面消失
				loading_relative.setVisibility(View.GONE);
				break;
			case 2:// 解压的圆形进度
				progess.setProgress(count);
				break;
			case 3:
				circle_line.setVisibility(View.GONE);
				break;
			case 4:// 开始解压
				initZipData();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void initListener() {
		query_button.setOnClickListener(this);
		skip.setOnClickListener(this);
		verification_imgbut.setOnClickListener(this);
		video_play.setOnClickListener(this);
	}

	/**
	 * Rounds the video preview image corners with a radius of 10 before showing it on the video
	 * page.
	 */
	@Override
	protected void initData() {
		// 视频图片设置为圆角
		video_img.setImageBitmap(BitmapCache.toRoundCorner(
				BitmapFactory.decodeResource(this.getResources(),
						R.drawable.video_img), 10));
	}

	@Override
	protected void initVariable() {

	}

	@Override
	protected void initView() {
		// Builds the pages and dots first, because scheme and the routing below may start requests
		// whose callbacks use these views.
		mActivity = this;
		loading_relative = (RelativeLayout) getView(R.id.loading_relative);
		viewpager = (MyViewpager) getView(R.id.guider);
		progess = (RoundProgressBar) getView(R.id.progre);
		listview = new ArrayList<View>();
		view1 = LayoutInflater.from(mActivity).inflate(
				R.layout.guiderviewpager1, null);
		view2 = LayoutInflater.from(mActivity).inflate(
				R.layout.guiderviewpager2, null);
		view3 = LayoutInflater.from(mActivity).inflate(R.layout.videopage, null);
		view4 = LayoutInflater.from(mActivity).inflate(
				R.layout.guiderviewpager3, null);
		video_img = (ImageView) view3.findViewById(R.id.video_img);
		video_play = (ImageButton) view3.findViewById(R.id.video_play);
		query_button = (ImageButton) view4.findViewById(R.id.query_button);
		query_line = (LinearLayout) view4.findViewById(R.id.query_line);
		verification_imgbut = (Button) view4
				.findViewById(R.id.verification_imgbut);
		circle_line = (LinearLayout) getView(R.id.circle_line);
		fam_code = (EditText) view4.findViewById(R.id.fam_code);

		listview.add(view1);
		listview.add(view2);
		listview.add(view3);
		listview.add(view4);

		skip = (TextView) view4.findViewById(R.id.skip);

		adpAdapter = new MyViewPagerAdapter(listview);
		viewpager.setAdapter(adpAdapter);

		dots = new ArrayList<View>();

		imageview1 = (ImageView) getView(R.id.guider_circle1);
		imageview2 = (ImageView) getView(R.id.guider_circle2);
		imageview3 = (ImageView) getView(R.id.guider_circle3);
		dots.add(imageview1);
		dots.add(imageview2);
		dots.add(imageview3);
		localityJsonUtil = new LocalityJsonUtil(mActivity);
		// Locked until unpacking ends; the non-first-run branch keeps it locked because it lands
		// directly on the last page.
		viewpager.isCanScroll = false;
		// scheme acts on any launch link right away and returns the intent's scheme, which is null
		// for a normal launch; a non-empty result makes this method skip its own routing.
		uid = PreferencesUtils.getString(mActivity, "uid");
		// 是否是第三方打开
		String codepress = scheme(uid);

		// 尚未保存屏幕尺寸时获取并保存
		if (PreferencesUtils.getInt(mActivity, GlobalConfig.Height) < 10) {
			// A stored height below 10 is taken to mean the screen size was never saved, so it is
			// measured and stored once.
			sceen();
		}

		// 是否是链接跳转过来的
		if (codepress != null && !codepress.equals("")) {

		} else if (uid != null && !uid.equals("")) {// 判断是否登录过 如果登录过 跳转到排队界面
			// A stored uid means the user already joined, so the onboarding is bypassed.
			startActivity(new Intent(mActivity, WaitingActivity.class));
		} else {
			// 判断是否是第一次运行本APP
			if (PreferencesUtils.getString(mActivity, "zipstate") == null) {
				// 显示数据加载完成的进度条
				loading_relative.setVisibility(View.VISIBLE);
				// No zipstate means unpacking never fully succeeded, so the overlay stays visible
				// until message 1 arrives from the worker.
				handler.sendEmptyMessage(Decompress);
			} else {
				// 不是则直接跳转到引导页面3
				viewpager.setCurrentItem(3);
				// Data is already unpacked, so the onboarding jumps to the join page and hides the
				// overlay and dots at once.
				viewpager.isCanScroll = false;
				handler.sendEmptyMessage(1);
				handler.sendEmptyMessage(3);
			}

			String oppid = PreferencesUtils
					.getString(mActivity, "user_tempid");
			// Registers a temporary user only when neither a uid nor a temporary id is stored.
			login(uid, oppid);

		}

		// On the last page the dot row is hidden; on other pages the highlight moves, e.g. swiping
		// from 0 to 1 resets dot 0 to circle and sets dot 1 to circlea.
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int postion) {
				if (postion == listview.size() - 1) {
					handler.sendEmptyMessage(3);
				} else {
					dots.get(oldPosition).setBackgroundResource(
							R.drawable.circle);
					dots.get(postion).setBackgroundResource(R.drawable.circlea);
					oldPosition = postion;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	@Override
	protected void initActionBar() {
	}

	@Override
	protected int getContentView() {
		return R.layout.guider;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Portrait is requested on every resume, and the analytics agent is told the screen is
		// active; onPause reports the matching pause.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.skip:
			startActivity(new Intent(mActivity, RegisterActivity.class));
			break;
		case R.id.query_button:// 点击箭头弹出输入框

			// The arrow on the join page toggles the code input row; state records which way the
			// next click goes.
			if (state) {
				query_line.setVisibility(View.VISIBLE);
				state = false;
			} else {
				query_line.setVisibility(View.GONE);
				state = true;

			}
			break;
		case R.id.verification_imgbut:// 点击确定发送去网络获取信息
			MobclickAgent.onEvent(mActivity, "InviteEvent");
			// The check uses the untrimmed text, so a code of only spaces passes here and is sent
			// trimmed to an empty string.
			if (fam_code.getText().toString().equals("")) {
				Promptutil.showPopwindow(findViewById(R.id.guider_relative),
						mActivity, R.drawable.record_error, "请输入亲情号");
			} else {
				Promptutil
						.showPopwindow(findViewById(R.id.guider_relative),
								mActivity, 0, "加入中...");
				// A pending popup is shown first; the addfram callbacks close it before showing
				// their own result.
				this.addfram(Constants.INVITE_CODE, fam_code.getText()
						.toString().trim());
			}

			break;
		case R.id.video_play:
			// 点击图片跳转到视频播放界面
			startActivity(new Intent(mActivity, VideoActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Joins a family by code without a logged-in user (uid 0) and makes the returned user the
	 * logged-in one. It is called from the join button and from launch links without a stored uid.
	 */
	public void addfram(String url, String code) {
		RequestParams params = new RequestParams();
		String time = System.currentTimeMillis() + "";
		// The signature input repeats each body parameter as key followed by value, e.g. "v1.0"
		// for v=1.0; any change to a body parameter needs the matching entry here.
		String[] str = { "timestamp" + time, "formatjson", "v1.0",
				"code" + code, "uid0",
				"appv" + AppUtil.getVersion(mActivity),
				"dv" + Build.VERSION.RELEASE, "dtAndroid",
				"di" + Build.MODEL, "jb0",
				"dcode" + PhoneInfoTools.IMSIandPhone(mActivity) };
		params.addBodyParameter("timestamp", time);
		params.addBodyParameter("format", "json");
		params.addBodyParameter("v", "1.0");
		params.addBodyParameter("sign", SendNetUitl.fun(str));
		params.addBodyParameter("code", code);
		params.addBodyParameter("uid", "0");
		params.addBodyParameter("appv", AppUtil.getVersion(mActivity));
		params.addBodyParameter("dv", Build.VERSION.RELEASE);
		params.addBodyParameter("dt", "Android");
		params.addBodyParameter("di", Build.MODEL);
		params.addBodyParameter("jb", "0");
		params.addBodyParameter("dcode",
				PhoneInfoTools.IMSIandPhone(mActivity));
		Log.e("url", url);
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.e("result", "" + arg0.result);
						// Only HTTP 200 with text that passes JsonValidator is parsed; invalid
						// JSON gives no feedback and leaves the pending popup open.
						if (arg0.statusCode == 200) {

							JsonValidator val = new JsonValidator();
							// 验证json格式是否正确
							if (val.validate(arg0.result)) {
								// 解析数据
								Map<String, Object> dataMap = JsonUtils
										.parseData(arg0.result);
								// ret is matched on its string form "1.0"; a value whose text is
								// "1" would count as a failure.
								String state = String.valueOf(dataMap.get("ret"));
								String message = (String) dataMap.get("msg");
								if (state != null && state.equals("1.0")) {
									try {
										// Popup errors are swallowed so that the stored profile
										// and the redirect below still happen.
										Promptutil.colsepopwindow();
										Promptutil.showPopwindow(
												findViewById(R.id.guider_relative),
												mActivity, R.drawable.record_promptok,
												"加入成功");
									} catch (Exception e1) {

									}
									
									Map<String, Object> map = (Map<String, Object>) dataMap
											.get("result");
									// 用户ID
									Float uidfloat = Float.valueOf(""
											+ map.get("uid"));

									// The uid arrives as a number, e.g. "1234.0", goes through
									// float and is stored as the integer text "1234".
									double userid = uidfloat.floatValue();
									// The previous chat session is logged out before logging in
									// with the returned chat id.
									EMChatManager.getInstance().logout();
									// 登录环信
									Login("" + map.get("gotyeUid"));

									// familycode is taken from the input field, not from the code
									// argument, so a launch-link join stores whatever the field
									// holds.
									PreferencesUtils.putString(mActivity,
											"familycode",
											fam_code.getText().toString());
									// 存储用户信息
									PreferencesUtils.putString(mActivity,
											"uid", (int) userid + "");
									// 存储环信ID
									PreferencesUtils.putString(mActivity,
											"gotype_id", "" + map.get("gotyeUid"));
									// 联系代码
									PreferencesUtils.putString(mActivity,
											"contect_code", "" + map.get("code"));
									// 昵称
									PreferencesUtils.putString(mActivity,
											"nickName", map.get("nickname")
													.toString());
									// 用户头像
									PreferencesUtils.putString(mActivity,
											GlobalConfig.PARENTPHOTO,
											map.get("header").toString());
									// 宝宝的头像
									PreferencesUtils.putString(mActivity,
											GlobalConfig.BABYPHOTO,
											map.get("babyHeader").toString());

									// The waiting screen opens 1.5 seconds later so the success
									// popup can be seen; the task runs on the timer's own thread.
									Timer timer = new Timer();
									TimerTask task = new TimerTask() {
										@Override
										public void run() {

											startActivity(new Intent(mActivity,
													WaitingActivity.class));
										}
									};

									timer.schedule(task, 1500);

								} else {
									try {
										Promptutil.colsepopwindow();
										Promptutil
												.showPopwindow(
														findViewById(R.id.guider_relative),
														mActivity,
														R.drawable.record_error,
														message);
									} catch (Exception e) {
									}
								}

							}

						} else {
							// Non-200 responses only show a toast; the pending popup is not closed
							// here.
							ToastUtil.show(mActivity, "网络错误");
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						try {
							// The failure popup is anchored on the pager view, unlike the other
							// popups, which use guider_relative.
							Promptutil.colsepopwindow();
							Promptutil.showPopwindow(
									findViewById(R.id.guider), mActivity,
									R.drawable.record_error, "请检查网络设置");
						} catch (Exception e) {
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the loading sound started by initZipData in case it is still playing.
		SoundUtil.stop();
	}

	/**
	 * 加载数据
	 */
	private void initZipData() {
		// Plays the loading sound, then unpacks every archive under assets/zip on a new thread and
		// imports each one's db.json.
		SoundUtil.soundpool(R.raw.loading);
		new Thread() {
			public void run() {
				String file = "zip";
				String[] fileNames;
				try {
					// 获取assets目录下的资源文件列表
					fileNames = getAssets().list(file);
					// Bar maximum is the package count, and count is posted as progress after each
					// import.
					progess.setMax(fileNames.length);
					for (String str : fileNames) {
						// The folder name is the text before the first dot, e.g. "city.zip"
						// unpacks into FileurL + "city".
						String targe = str.split("\\.")[0];
						InputStream ips = null;
						try {
							// A failure in unzip or in opening db.json is logged and the loop
							// moves on to the next package without raising count.
							ZipUtil.unZip(mActivity, "zip/" + str,
									MyApplication.FileurL + targe, true);
							ips = new BufferedInputStream(new FileInputStream(
									new File(MyApplication.FileurL + targe
											+ "/db.json")));
							try {
								// db.json is deleted only after a successful import, and the
								// stream is closed in every case.
								localityJsonUtil.locationinitDB(StreamTool
										.readText(ips));
								new File(MyApplication.FileurL + targe
										+ "/db.json").delete();
								count++;
								handler.sendEmptyMessage(2);
							} catch (Exception e) {
								Log.e("error", e.toString());
								e.printStackTrace();
							} finally {
								try {
									ips.close();
								} catch (Exception e) {
								}
							}

						} catch (Exception e) {
							Log.e("error", e.toString());
							e.printStackTrace();
						}

					}
					// count starts at 1, so it passes the number of packages only when every one
					// loaded; a failed one is unpacked again at the next start.
					if (count > fileNames.length)
						PreferencesUtils.putString(mActivity, "zipstate", "true");
					// Reached even when some packages failed, so the overlay hides and paging
					// opens; an IOException while listing assets skips both.
					handler.sendEmptyMessage(1);
					viewpager.isCanScroll = true;
				} catch (IOException e1) {
					e1.printStackTrace();
				}

			};
		}.start();

	}

	/**
	 * 登录
	 * 
	 * @param uid
	 */
	public void login(String uid, String oppid) {
		// Only both values being null triggers registration; an empty string for either counts as
		// present.
		if (uid == null && oppid == null) {
			register(Constants.USER_TEMP);
		}
	}

	/**
	 * 注册
	 * 
	 * @param url
	 */
	public void register(String url) {

		// Registers a temporary user for this device code and logs it into the chat service,
		// storing it under user_tempid rather than uid.
		RequestParams params = new RequestParams();
		String dcode = PhoneInfoTools.IMSIandPhone(mActivity);
		String time = System.currentTimeMillis() + "";

		// Signature pairs in the same key-then-value form as the body parameters below, e.g.
		// "uid0"; both lists must change together.
		String[] str = { "timestamp" + time, "v1.0", "formatjson",
				"appv" + AppUtil.getVersion(mActivity), "uid0",
				"dcode" + dcode };
		params.addBodyParameter("timestamp", time);
		params.addBodyParameter("v", "1.0");
		params.addBodyParameter("sign", SendNetUitl.fun(str));
		params.addBodyParameter("appv", AppUtil.getVersion(mActivity));
		params.addBodyParameter("uid", "0");
		params.addBodyParameter("format", "json");
		params.addBodyParameter("dcode", dcode);
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.e("result", arg0.result + "");
						if (arg0.statusCode == 200) {
							JsonValidator val = new JsonValidator();
							if (val.validate(arg0.result)) {

								Map<String, Object> datamap = JsonUtils
										.parseData(arg0.result);
								String msg = datamap.get("msg") + "";
								String ret = String.valueOf(datamap.get("ret"));
								// Anything other than ret "1.0", invalid JSON, a non-200 status or
								// a network failure is ignored silently.
								if (ret.equals("1.0")) {

									// 登录成功保存数据
									Map<String, Object> map = (Map<String, Object>) datamap
											.get("result");
									// 用户id 转成double
									double uidstring = Double.parseDouble(map
											.get("uid") + "");
									// The id is kept as user_tempid, not uid, so the next start
									// still shows the onboarding while login sees a temporary user
									// and does not register again.
									int id = (int) uidstring;
									// 环信ID
									String gotype_id = map.get("gotyeUid") + "";
									// 联系代码
									String contect_code = map.get("code") + "";
									// 昵称
									String nickname = map.get("nickname") + "";
									String connectuid = map.get("connectuid")
											+ "";
									// 用户头像
									String header = map.get("header") + "";
									// 宝宝头像
									String babyHeader = map.get("babyHeader")
											+ "";
									// 用户ID
									PreferencesUtils.putString(mActivity,
											"user_tempid", id + "");
									// 环信ID
									PreferencesUtils.putString(mActivity,
											"gotype_id", gotype_id);
									// 联系代码
									PreferencesUtils.putString(mActivity,
											"contect_code", contect_code);
									// 用户昵称
									PreferencesUtils.putString(mActivity,
											"nickName", nickname);
									// 用户头像
									PreferencesUtils.putString(mActivity,
											GlobalConfig.PARENTPHOTO, header);
									// 宝宝头像
									PreferencesUtils.putString(mActivity,
											GlobalConfig.BABYPHOTO, babyHeader);

									// Chat login uses the returned chat id; the result is only
									// logged.
									Login(gotype_id);
								}
							}
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}
				});
	}

	/**
	 * 登录环信
	 * 
	 * @param ispas
	 */
	public void Login(final String ispas) {
		// The chat id is used as both user name and password. Success is logged on the UI thread,
		// and errors are logged with their code and message.
		EMChatManager.getInstance().login(ispas, ispas, new EMCallBack() {

			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.e("login", "登陆聊天服务器成功！");

					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				Log.e("login", "登陆聊天服务器失败 code" + code + "message" + message);
			}
		});
	}

	/**
	 * 接收第三方跳转
	 */
	public String scheme(String uid) {
		// 得到启动activity的Intent对象
		Intent intent = getIntent();
		// 得到intent的scheme
		String scheme = intent.getScheme();
		// 得到intent中携带的数据
		Uri uri = intent.getData();
		// Only a launch with data is handled. The host "experience" selects the trial flow; any
		// other host joins the family whose code is the id query parameter.
		if (uri != null) {
			// 获取URL的主机名
			String host = uri.getHost();
			// 获取URL的查询(某个键的值)
			String id = uri.getQueryParameter("id");
			// 获取path部分
			uri.getPath();
			// 判断是否为体验版
			if (host.equals("experience")) {
				// 判断是否已经登录
				if (uid != null && !uid.equals("")) {
					// 已登录进入正式版连接
					ToastUtil.show(mActivity, "请在正式版中进行连接");
					// A logged-in user opening a trial link gets a toast and goes to the waiting
					// screen; a new user goes to OnlineConnectActivity with the id as "code".
					startActivity(new Intent(mActivity, WaitingActivity.class));

				} else {
					// 未注册直接进入该界面
					startActivity(new Intent(mActivity,
							OnlineConnectActivity.class).putExtra("code", id));

				}

			} else {
				// 正式版
				// 判断是否已经登录
				if (uid != null && !uid.equals("")) {
					// A logged-in user joins the extra family under the stored uid; a new user
					// joins through addfram and becomes logged in.
					inviteJoinFamily(Constants.InviteJoinFamily, id, uid);

				} else {
					// 未登录进如正式版先加入亲情号再进入连接
					addfram(Constants.INVITE_CODE, id);
				}
			}

		}
		// Returned even when there was no data, so initView relies on the scheme alone to decide
		// whether a link was handled.
		return scheme;
	}

	/**
	 * 加入亲情号
	 */
	public void inviteJoinFamily(String url, String code, String uid) {

		// Signature pairs cover timestamp, format, v, uid and code in key-then-value form,
		// matching the body parameters.
		RequestParams params = new RequestParams();
		String time = System.currentTimeMillis() + "";
		String[] str = { "timestamp" + time, "formatjson", "v1.0",
				"uid" + uid, "code" + code, };
		params.addBodyParameter("timestamp", time);
		params.addBodyParameter("format", "json");
		params.addBodyParameter("v", "1.0");
		params.addBodyParameter("sign", SendNetUitl.fun(str));
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("code", code);
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.e("result", "" + arg0.result);
						if (arg0.statusCode == 200) {
							Map<String, Object> dataMap = JsonUtils
									.parseData(arg0.result);
							String state = String.valueOf(dataMap.get("ret"));
							String message = dataMap.get("msg").toString();
							// Both outcomes open the waiting screen; a refused join also hides the
							// loading overlay first.
							if (state != null && state.equals("1.0")) {
								startActivity(new Intent(mActivity,
										WaitingActivity.class));
							} else {
								// msg is read but not shown, so a refused code reaches the waiting
								// screen without a message.
								loading_relative.setVisibility(View.GONE);
								startActivity(new Intent(mActivity,
										WaitingActivity.class));
							}
						} else {
							ToastUtil.show(mActivity, "服务器请求有误");
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						try {
							Promptutil.showPopwindow(
									findViewById(R.id.guider_relative),
									mActivity, R.drawable.record_error, "加入失败");
						} catch (Exception e) {
						}

					}
				});

	}

	/**
	 * 向服务器查询此设备码是否已注册
	 */
	public void Checkdcode(String url, String dcode) {
		// Signs and posts only the device code; a match makes that user the logged-in one.
		RequestParams params = new RequestParams();
		String time = System.currentTimeMillis() + "";
		String[] str = { "timestamp" + time, "formatjson", "v1.0",
				"dcode" + dcode };
		params.addBodyParameter("timestamp", time);
		params.addBodyParameter("format", "json");
		params.addBodyParameter("sign", SendNetUitl.fun(str));
		params.addBodyParameter("v", "1.0");
		params.addBodyParameter("dcode", dcode);
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.e("result", "" + arg0.result);
						if (arg0.statusCode == 200) {
							Map<String, Object> dataMap = JsonUtils
									.parseData(arg0.result);
							String state = String.valueOf(dataMap.get("ret"));
							String message = dataMap.get("msg").toString();
							// On ret "1.0" the returned profile is stored under uid like a joined
							// user, then the chat login starts and the waiting screen opens.
							if (state != null && state.equals("1.0")) {
								// 存储用户信息
								Map<String, Object> map = (Map<String, Object>) dataMap
										.get("result");
								Float uidfloat = Float.valueOf(""
										+ map.get("uid"));
								double userid = uidfloat.floatValue();
								// 环信ID
								String gotype_id = map.get("gotyeUid") + "";
								// 联系代码
								String contect_code = map.get("code") + "";
								// 昵称
								String nickname = map.get("nickname") + "";
								// 用户头像
								String header = map.get("header") + "";
								// 宝宝头像
								String babyHeader = map.get("babyHeader") + "";
								
								Log.e("content-code", contect_code);
								// The uid goes through float and int as in addfram, e.g. "56.0" is
								// stored as "56".
								PreferencesUtils.putString(mActivity, "uid",
										(int) userid + "");
								// 环信ID
								PreferencesUtils.putString(mActivity,
										"gotype_id", gotype_id);
								// 联系代码
								PreferencesUtils.putString(mActivity,
										"contect_code", contect_code);
								// 用户昵称
								PreferencesUtils.putString(mActivity,
										"nickName", nickname);
								// 用户头像
								PreferencesUtils.putString(mActivity,
										GlobalConfig.PARENTPHOTO, header);
								// 宝宝头像
								PreferencesUtils.putString(mActivity,
										GlobalConfig.BABYPHOTO, babyHeader);
								// 登录环信
								Login(gotype_id);
								// 跳转到排队界面
								startActivity(new Intent(mActivity,
										WaitingActivity.class));
							} else {
								// 判断是否是第一次运行本APP
								if (PreferencesUtils.getString(mActivity,
										"zipstate") == null) {
									// 显示数据加载完成的进度条
									loading_relative.setVisibility(View.VISIBLE);
									// Unlike initView, this calls initZipData directly instead of
									// posting Decompress.
									initZipData();
								} else {
									// 非第一次直接跳转到引导页面
									viewpager.setCurrentItem(3);
									viewpager.isCanScroll = false;
									// Hides the overlay only; the dot row is not hidden on this
									// path.
									handler.sendEmptyMessage(1);
								}
								// 得到存储的临时用户ID
								String oppid = PreferencesUtils.getString(
										mActivity, "user_tempid");
								// Passes the field uid, not a parameter, so registration happens
								// only if that field and user_tempid are both null.
								login(GuiderActivity.this.uid, oppid);

							}
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}
				});
	}

	/**
	 * 获取手机当前的分辨率
	 */
	private void sceen() {
		// Stores the display size in pixels for the current orientation; onResume later requests
		// portrait.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// 获取的高度
		int height = metric.heightPixels;
		// 获取的宽度
		int widht = metric.widthPixels;
		// Height is the value initView checks against 10 to decide whether to measure again.
		PreferencesUtils.putInt(mActivity, GlobalConfig.Height, height);
		PreferencesUtils.putInt(mActivity, GlobalConfig.Width, widht);
	}
}
