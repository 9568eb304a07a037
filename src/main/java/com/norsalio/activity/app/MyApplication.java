/*
 * Runs process-wide setup when the app starts and wires incoming voice calls to shared state and
 * screens. onCreate sets the static context references, creates a files subdirectory and
 * initializes HTTP, request and image helpers in every process. Only the process named after the
 * package goes on to set up the chat SDK, the call receiver, the call-state listener and the
 * message broadcast. A worker thread then runs initdb, updatedata and the token request in that
 * order. CallReceiver and the call-state listener share ResourceDataUitl flags: ACCEPTED sets
 * phonestate, and the receiver reads it to close or answer the next call.
 */
package com.norsalio.activity.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;

import com.norsalio.activity.ActivateActivity;
import com.norsalio.activity.BabyActivity;
import com.norsalio.activity.ConnectActivity;
import com.norsalio.activity.volley.RequestManager;
import com.norsalio.broadcastReceiver.MessageBroadcast;
import com.norsalio.db.ColorTable;
import com.norsalio.db.InitCustomizedata;
import com.norsalio.db.QinpeiDB;
import com.norsalio.db.ResourcesVersionTable;
import com.norsalio.db.UserTable;
import com.norsalio.service.MsgSevice;
import com.norsalio.util.AppImageLoader;
import com.norsalio.util.AppUtil;
import com.norsalio.util.Constants;
import com.norsalio.util.DBManager;
import com.norsalio.util.HuanxinUitls;
import com.norsalio.util.MediaPlayerUtil;
import com.norsalio.util.PreferencesUtils;
import com.norsalio.util.ResourceDataUitl;
import com.norsalio.util.Resourcesuitl;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMCallStateChangeListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.util.NetUtils;
import com.lidroid.xutils.HttpUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class MyApplication extends Application {
	/**
	 * Both statics are set at the start of onCreate; static call() and the listeners depend on
	 * them being set first.
	 */
	public static Context applicationContext;
	public static MyApplication mAppapplicationContext;
	private static HttpUtils mHttpUtils;
	public static String FileurL;
	private String from;

	@Override
	public void onCreate() {
		super.onCreate();
		mAppapplicationContext = this;
		applicationContext = this;
		// A fixed subdirectory of the internal files directory, created with mkdirs when it is
		// missing, including any parents.
		FileurL = getFilesDir()+"/亲陪/";
		File makeFile = new File(FileurL);
		if (!makeFile.exists()) {
			makeFile.mkdirs();
		}

		mHttpUtils = new HttpUtils();
		RequestManager.init(this);
		AppImageLoader.init(this);

		int pid = android.os.Process.myPid();
		// getAppName returns null when no running process matches or the lookup throws, and in
		// either case the method returns here.
		String processAppName = getAppName(pid);
		// only the main process initializes the chat SDK
		if (processAppName == null
				|| !processAppName.equalsIgnoreCase("com.norsalio.activity")) {
			return;
		}
		EMChat.getInstance().init(applicationContext);

		EMChat.getInstance().setAutoLogin(true);
		EMChat.getInstance().setDebugMode(true);
		EMChatManager.getInstance().addConnectionListener(
				new MyConnectionListener());

		IntentFilter filter = new IntentFilter(EMChatManager.getInstance()
				.getIncomingCallBroadcastAction());
		CallReceiver callReceiver = new CallReceiver();
		// The chat SDK sends it from inside this app, so the receiver is not exported to other apps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(callReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(callReceiver, filter);
		}

		EMChat.getInstance().setAppInited();
		call();
		MessageBroadcast.getInstance().message(applicationContext);
		// The three steps run in sequence on one thread, so initdb finishes before updatedata
		// reads the version table.
		new Thread() {
			public void run() {
				initdb(applicationContext);
				updatedata();
				Resourcesuitl.gettoken(Constants.QINIUTOKEN);
			}
		}.start();

	}

	public static HttpUtils getHttpUtils() {
		return mHttpUtils;
	}

	public static MyApplication getInstance() {
		return mAppapplicationContext;
	}

	/**
	 * Scans the running processes for the given pid. For the match, getApplicationInfo is called
	 * with the process name as a package name. A secondary process such as
	 * "com.norsalio.activity:remote" is not a package, so the lookup throws, the exception is
	 * swallowed and the result stays null.
	 */
	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();
		PackageManager pm = this.getPackageManager();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i
					.next());
			try {
				if (info.pid == pID) {
					pm.getApplicationLabel(pm
							.getApplicationInfo(info.processName,
									PackageManager.GET_META_DATA));
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
			}
		}
		return processName;
	}

	private class CallReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The caller id is stored for the rest of the app before deciding how to handle the
			// call.
			from = intent.getStringExtra("from");
			intent.getStringExtra("type");
			ResourceDataUitl.oppgotyeid = from;
			// If a call was already accepted (phonestate true), this one is closed. Otherwise it
			// is answered and BabyActivity opens. FLAG_ACTIVITY_NEW_TASK is needed because the
			// start comes from the application context, not an activity.
			if (ResourceDataUitl.phonestate) {
				HuanxinUitls.getInstance().close();
			} else {
				HuanxinUitls.getInstance().answer();
				startActivity(new Intent(mAppapplicationContext,
						BabyActivity.class).putExtra("from", from)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		}
	}

	/**
	 * The color table is filled from USERDIYI_URL only when it is empty. The user table gets one
	 * all-null row when it is empty, so getbabyinfo always has a row to work with. Baby info is
	 * fetched only if a uid is stored.
	 */
	public void initdb(Context context) {
		QinpeiDB qindb = new QinpeiDB(context);
		qindb.open();
		DBManager.getInstance();
		String uid = PreferencesUtils.getString(context, "uid");
		ColorTable colortable = new ColorTable(context);
		InitCustomizedata intdata = new InitCustomizedata(context);
		Cursor cursor1 = colortable.select();
		if (cursor1.getCount() == 0) {
			intdata.getdata(Constants.USERDIYI_URL);
		}
		UserTable usertable = new UserTable(context);
		Cursor cursor2 = usertable.select();
		if (cursor2.getCount() == 0) {
			usertable.insert(null, null, null, null, null, null, null);
		}
		if (uid != null) {
			intdata.getbabyinfo(Constants.GETBABYINFO, uid, usertable);
		}
	}

	public static void call() {
		EMChatManager.getInstance().addVoiceCallStateChangeListener(
				new EMCallStateChangeListener() {
					@Override
					public void onCallStateChanged(CallState callState,
							CallError error) {
						switch (callState) {

						case CONNECTED:
							Log.e("contect", "双方已经建立连接");
							break;
						case ACCEPTED:
							Log.e("contect", "电话接通成功");
							// An accepted call clears baby_eixt_login, calls openmicrophone with
							// false, starts MsgSevice and sets phonestate, which CallReceiver
							// checks for the next incoming call.
							ResourceDataUitl.baby_eixt_login = false;
							AppUtil.openmicrophone(applicationContext, false);
							applicationContext.startService(new Intent(
									applicationContext, MsgSevice.class)
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
							ResourceDataUitl.phonestate = true;
							break;
						case CONNECTING:
							break;
						case DISCONNNECTED:
							Log.e("contect", "电话断了");

							// On disconnect every per-call value is reset: counters, caller id,
							// the ten resource lists and the media player.
							ResourceDataUitl.count = 0;
							ResourceDataUitl.phonestate = false;
							ResourceDataUitl.oppgotyeid = "";
							cleanlist();
							MediaPlayerUtil
									.stopAndRelease(ResourceDataUitl.mediaPlayer);
							ResourceDataUitl.time = 0;
							// baby_eixt_login ends up true only when parent_state and who_colse
							// are both true.
							if (ResourceDataUitl.parent_state
									&& ResourceDataUitl.who_colse) {
								ResourceDataUitl.baby_eixt_login = true;
							} else {
								ResourceDataUitl.baby_eixt_login = false;
							}
							applicationContext.stopService(new Intent(
									applicationContext, MsgSevice.class));
							String uid = PreferencesUtils.getString(
									applicationContext, "uid");
							// When parent_state is false, a stored uid leads to ActivateActivity
							// and no uid leads to ConnectActivity. When parent_state is true, no
							// screen is opened.
							if (uid != null) {
								if (ResourceDataUitl.parent_state) {
								} else {
									applicationContext.startActivity(new Intent(
											applicationContext,
											ActivateActivity.class)
											.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
								}

							} else {
								if (ResourceDataUitl.parent_state) {
								} else {
									ResourceDataUitl.parent_state = false;
									applicationContext
											.startActivity(new Intent(
													applicationContext,
													ConnectActivity.class)
													.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
								}
							}
							break;

						case RINGING:
							break;

						default:
							break;
						}

					}
				});

	}

	private class MyConnectionListener implements EMConnectionListener {

		@Override
		public void onConnected() {
			Log.e("log", "已经登录服务器");
		}

		@Override
		public void onDisconnected(final int error) {
			// run() is called directly, so the handling happens at once on the thread that
			// delivered the SDK callback.
			new Runnable() {
				public void run() {
					// -1023: account removed, -1014: logged in on another device
					if (error == -1023) {
						Log.e("log", "显示帐号已经被移除");
					} else if (error == -1014) {
						 // Login elsewhere sets eixt_login before ActivateActivity opens.
						 ResourceDataUitl.eixt_login = true;
						mAppapplicationContext.startActivity(new Intent(
								mAppapplicationContext, ActivateActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						Log.e("log", "显示帐号在其他设备登陆");
					} else {

						if (NetUtils.hasNetwork(applicationContext))
							Log.e("log", "连接不到聊天服务器");
						else
							Log.e("log", "当前网络不可用，请检查网络设置");
					}
				};
			}.run();
		}
	}

	/**
	 * Builds "id-version" pairs joined by "|". Rows (1,"a") and (2,"b") give "1-a|2-b|", and the
	 * trailing bar is then cut to "1-a|2-b". An empty table or a missing uid is sent as "0", so
	 * there are four possible request forms.
	 */
	public void updatedata() {

		String dbVersionID = "";
		ResourcesVersionTable resoourcetable = new ResourcesVersionTable(
				applicationContext);
		Cursor cursor2 = resoourcetable.select(0);

		while (cursor2.moveToNext()) {
			int version_id = cursor2.getInt(cursor2
					.getColumnIndex("_id"));
			String versionText = cursor2.getString(cursor2
					.getColumnIndex("version"));
			dbVersionID += version_id + "-" + versionText + "|";
		}
		if (!dbVersionID.equals("")) {
			dbVersionID = dbVersionID.substring(0, dbVersionID.length() - 1);
		}

		String sayid = PreferencesUtils.getString(applicationContext, "uid");

		if (sayid != null && !sayid.equals("")) {
			if (dbVersionID != null && !dbVersionID.equals("")) {
				Resourcesuitl.inithttp(Constants.CONTENT_UPDATE, sayid, "0",
						dbVersionID);
			} else {
				Resourcesuitl.inithttp(Constants.CONTENT_UPDATE, sayid, "0",
						"0");
			}
		} else {
			if (!dbVersionID.equals("")) {
				Resourcesuitl.inithttp(Constants.CONTENT_UPDATE, "0", "0",
						dbVersionID);
			} else {
				Resourcesuitl.inithttp(Constants.CONTENT_UPDATE, "0", "0", "0");
			}

		}

	}

	/**
	 * Empties the ten shared resource lists, which the call-disconnect path relies on.
	 */
	public static void cleanlist() {
		ResourceDataUitl.resourcelist1.clear();
		ResourceDataUitl.resourcelist2.clear();
		ResourceDataUitl.resourcelist3.clear();
		ResourceDataUitl.resourcelist4.clear();
		ResourceDataUitl.resourcelist5.clear();
		ResourceDataUitl.resourcelist6.clear();
		ResourceDataUitl.resourcelist7.clear();
		ResourceDataUitl.resourcelist8.clear();
		ResourceDataUitl.resourcelist9.clear();
		ResourceDataUitl.resourcelist10.clear();
	}

}
