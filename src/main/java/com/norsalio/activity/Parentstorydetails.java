/*
 * Shows a parent story from the local database as a cover image and a text list, and lets the user
 * record their own reading to an AMR file, replay it, and open the list of local recordings. Rows
 * for the story id passed in the intent fill the list adapter, and the first row's image names the
 * cover file in the story's folder. One record tap starts RecordUtil and the chronometer, and the
 * next runs stoprecord, which either discards a take under five seconds or stores its details
 * through RecordTable. A one-minute Timer adds the story to PlayTable once, and onDestroy stops
 * playback, any running recording and the timer.
 */
package com.norsalio.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.adapter.ParentContentAdater;
import com.norsalio.db.PlayTable;
import com.norsalio.db.RecodingTable;
import com.norsalio.db.RecordTable;
import com.norsalio.util.BeepManager;
import com.norsalio.util.DBManager;
import com.norsalio.util.HuanxinUitls;
import com.norsalio.util.MyPreferences;
import com.norsalio.util.PreferencesUtils;
import com.norsalio.util.Promptutil;
import com.norsalio.util.RecordUtil;
import com.norsalio.util.ResourceDataUitl;
import com.norsalio.util.SendNetUitl;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 家长故事详情界面
 */
public class Parentstorydetails extends BaseActivity implements View.OnClickListener {

	private ImageView parent_list_img, back_img, parent_record_img,
			parent_img_content, parent_paly_img;
	private ListView listview;
	private TextView title;
	private View toptitle;
	/**
	 * state is true while idle and false while recording; flag is true when the next play tap
	 * should start playback rather than stop it.
	 */
	private boolean state = true, flag = true;
	// 录音
	private RecordUtil mRecordUtil;
	/**
	 * starttime is the epoch-millisecond start of the current take; it is also part of the
	 * recording's file name, and 0 means no kept take exists.
	 */
	private long starttime, stoptime;
	private Chronometer parent_timer;
	private List<Map<String, Object>> list;
	private BitmapUtils bitmapUtils;
	private ParentContentAdater adater;
	private String pid;
	private BeepManager beepManager;
	private RelativeLayout parentsotry_story_guider;
	private int playcount = 0;
	/**
	 * Five random characters set in initData; together with starttime they form each recording
	 * file name made on this screen.
	 */
	private String str = "";

	@Override
	protected void initListener() {

		parent_list_img.setOnClickListener(this);
		back_img.setOnClickListener(this);
		parent_record_img.setOnClickListener(this);
		parent_paly_img.setOnClickListener(this);

	}

	@Override
	protected void initData() {
		selectdb();
		str = SendNetUitl.getRandomString(5);

	}

	@Override
	protected void initVariable() {

	}

	@Override
	protected void initView() {
		mActivity = this;
		bitmapUtils = new BitmapUtils(mActivity);

		parentsotry_story_guider = (RelativeLayout) getView(R.id.parent_guider);

		parent_timer = (Chronometer) getView(R.id.parent_timer);
		parent_record_img = (ImageView) getView(R.id.parent_record_img);
		parent_img_content = (ImageView) getView(R.id.parent_img_content);
		parent_list_img = (ImageView) getView(R.id.parent_list_img);
		parent_paly_img = (ImageView) getView(R.id.parent_paly_img);
		listview = (ListView) getView(R.id.parent_txt_content);
		toptitle = (View) getView(R.id.title);

		back_img = (ImageView) toptitle.findViewById(R.id.back_img);
		title = (TextView) toptitle.findViewById(R.id.title_tv);
		back_img.setVisibility(View.VISIBLE);
		// pid and name come from the launching intent; pid must parse as an integer for selectdb.
		title.setText(getIntent().getStringExtra("name"));
		pid = getIntent().getStringExtra("pid");
		list = new ArrayList<Map<String, Object>>();
		starttime = 0;
		listview.setDividerHeight(0);
		listview.setVerticalScrollBarEnabled(false);
		// The play entry is written only if the screen stays open for a minute, since onDestroy
		// cancels this timer.
		insertplaymessage();

	}

	@Override
	protected void initActionBar() {

	}

	@Override
	protected int getContentView() {
		return R.layout.parentstorydetails;
	}

	/**
	 * Message 1 closes the prompt popup shown through Promptutil.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Promptutil.colsepopwindow();
				break;

			}
		};
	};

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {

		case R.id.back_img:
			finish();
			break;

		case R.id.parent_paly_img:// 播放录音
			if (beepManager == null) {
				beepManager = new BeepManager(mActivity, null, -1);
			}
			if (flag == true) {
				String starttime1 = starttime + "";
				// A starttime of 0 means no take exists, either because none was recorded or
				// because the last one was discarded as too short, so the prompt is shown instead
				// of playback.
				if (starttime1 == null || starttime1.equals("0")) {
					try {
						Promptutil.showPopwindow(
								findViewById(R.id.parent_promat), mActivity,
								R.drawable.record_prompt, "请先录制音频");
					} catch (Exception e) {
					}

				} else {
					// The path is rebuilt from the same pieces used when recording, so it points
					// to the latest kept take.
					beepManager.playMicFile(new File(MyApplication.FileurL
							+ pid + "/record_android_" + str + starttime
							+ ".amr"));
					parent_paly_img
							.setImageResource(R.drawable.parent_paly);
					playcount++;
				}
				// flag turns false even when only the prompt was shown, so the next tap takes the
				// stop branch.
				flag = false;

			} else {

				beepManager.stopPlayer();
				parent_paly_img.setImageResource(R.drawable.parent_pause);

				flag = true;

			}

			break;
		case R.id.parent_record_img: // 录音
			Date date = new Date();
			if (state == true) {
				parent_record_img.setImageResource(R.drawable.parent_recorda);
				parent_timer.setVisibility(View.VISIBLE);
				// Resetting the base to now makes the chronometer count from zero for this take.
				parent_timer.setBase(SystemClock.elapsedRealtime());
				parent_timer.start();
				state = false;// 正在录音
				// starttime is set before the path is built because the file name embeds it.
				starttime = date.getTime();
				String path = MyApplication.FileurL + pid + "/record_android_"
						+ str + starttime + ".amr";
				mRecordUtil = new RecordUtil(path);
				// A failure to start is ignored; state stays false, so the next tap still runs
				// stoprecord.
				try {
					mRecordUtil.start();
				} catch (Exception e) {
				}

				state = false;
			} else {

				stoprecord();

			}
			break;
		case R.id.parent_list_img:// 列表
			Intent intent = new Intent(mActivity, LocalRecordActivity.class);
			// typeid 4 matches the type stored with recordings and play entries from this screen.
			intent.putExtra("typeid", 4 + "");
			startActivity(intent);
			break;

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		addguiderimage();
	}

	public void addguiderimage() {

		// The guide overlay is keyed by this class name in preferences, so once it is dismissed it
		// stays hidden on later starts.
		if (MyPreferences.activityIsGuided(Parentstorydetails.this,
				this.getClass().getName())) {

			parentsotry_story_guider.setVisibility(View.GONE);

		} else {
			parentsotry_story_guider.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					parentsotry_story_guider.setVisibility(View.GONE);
					MyPreferences.setIsGuided(getApplicationContext(),
							Parentstorydetails.this.getClass().getName());
				}
			});

		}
	}

	/**
	 * 停止录音
	 */
	public void stoprecord() {
		// Acts only while recording, so a call from onDestroy when idle does nothing.
		if (state == false) {
			Date date = new Date();
			stoptime = date.getTime();
			state = true;
			parent_record_img.setImageResource(R.drawable.parent_record);
			parent_timer.setBase(SystemClock.elapsedRealtime());
			parent_timer.stop();
			parent_timer.setVisibility(View.GONE);

			// Takes shorter than 5000 ms are deleted and starttime is reset to 0, which makes the
			// play button show the record prompt again.
			if (stoptime - starttime < 5000) {
				try {
					mRecordUtil.stop();
					Promptutil.showPopwindow(
							findViewById(R.id.parent_promat), mActivity,
							R.drawable.record_prompt, "录音时间太短");
					File file = new File(MyApplication.FileurL + pid
							+ "/record_android_" + str + starttime + ".amr");
					file.delete();
					starttime = 0;
				} catch (Exception e) {
				}
			} else {

				try {
					mRecordUtil.stop();
					Promptutil.showPopwindow(
							findViewById(R.id.parent_promat), mActivity,
							R.drawable.record_promptok, "录音完毕");

					// Duration in whole seconds by integer division: 12,700 ms gives "12".
					String timesize = (stoptime - starttime) / 1000 + "";

					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");

					String datatime = sdf.format(starttime);

					InputStream in = new FileInputStream(MyApplication.FileurL
							+ pid + "/record_android_" + str + starttime
							+ ".amr");
					int leng;
					try {
						// available() on the freshly opened file stream is used as the stored size
						// in bytes.
						leng = in.available();
					} finally {
						in.close();
					}
					insertrecord(title.getText().toString(),
							("record_android_" + str + starttime + ".amr"),
							timesize, datatime, MyApplication.FileurL + pid
									+ "/record_android_" + str + starttime
									+ ".amr", "4", leng);

				} catch (Exception e) {
				}

			}
		}
	}

	/**
	 * 1分钟之后产生数据
	 */
	private Timer timer;

	public void insertplaymessage() {
		timer = new Timer();
		// 指定任务执行时间
		TimerTask task1 = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer thread a minute after scheduling, reading the title view and
				// the first list row from that thread.
				insertplay(pid, 4 + "", title.getText().toString(), list.get(0)
						.get("image")
						+ "");
			}
		};
		timer.schedule(task1, 60000);
	}

	public void insertplay(String pid, String type, String title, String img) {
		PlayTable playdb = new PlayTable(mActivity);
		Cursor cursor = playdb.select(pid);
		try {
			// Inserts only when no row exists for this pid, so repeat visits add no duplicates.
			if (cursor.getCount() == 0) {
				playdb.insert(pid, type, title, img);
			}
		} finally {
			cursor.close();
		}

	}

	public void insertrecord(String tiele, String filename, String timesize,
			String data, String filepath, String type, int size) {
		RecordTable recorddb = new RecordTable(mActivity);
		String uid = PreferencesUtils.getString(mActivity, "uid");
		// A missing uid falls back to "0"; any stored uid must parse as an integer.
		if (uid == null) {
			uid = "0";
		}
		recorddb.insert(pid, tiele, filename, timesize, data, filepath, type,
				size, Integer.parseInt(uid), "", 0 + "");
	}

	public void selectdb() {
		String oppgotyeid = ResourceDataUitl.oppgotyeid;
		RecodingTable recod = new RecodingTable(mActivity);
		DBManager.getInstance();
		Cursor cursor = recod.select(Integer.parseInt(pid));
		try {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				String title1 = cursor.getString(cursor
						.getColumnIndex("title"));
				String content = cursor.getString(cursor
						.getColumnIndex("content"));
				String image = cursor
						.getString(cursor.getColumnIndex("image"));

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", title1);
				map.put("content", content);
				map.put("image", image);
				map.put("pid", id);
				list.add(map);

			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The cover is loaded from the local story folder by the last path segment of the first
		// row's image: an image "a/b/cover.png" with pid "7" loads FileurL + "7/cover.png". An
		// empty result makes list.get(0) throw.
		String picuser = list.get(0).get("image") + "";
		int position = picuser.lastIndexOf("/");

		String logoname = picuser.substring(position + 1);
		bitmapUtils.display(parent_img_content, MyApplication.FileurL + pid
				+ "/" + logoname);

		// The display message goes out only when oppgotyeid is non-null and non-empty.
		if (oppgotyeid != null && !oppgotyeid.equals("")) {
			HuanxinUitls.getInstance().send("display", mActivity, 4,
					Integer.parseInt(pid), picuser, oppgotyeid);
		}
		adater = new ParentContentAdater(mActivity, list);
		listview.setAdapter(adater);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RecodingPage"); // 统计页面
		MobclickAgent.onResume(mActivity);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RecodingPage");
		MobclickAgent.onPause(mActivity);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (beepManager != null) {
			beepManager.stopPlayer();
		}
		// A recording still running ends here as at its stop tap.
		stoprecord();

		// Cancelling drops the pending one-minute task if it has not run yet.
		timer.cancel();
		timer = null;
	}

}
