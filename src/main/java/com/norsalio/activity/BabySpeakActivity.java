/*
 * Shows entries read from BabySayTable one at a time: the child can step through them, play each
 * entry's sound, record themselves and trigger praise animations. initView reads the intent's pid
 * and title and schedules a one-shot play-history insert. initData loads every entry into
 * contentmap, and cut() shows the one at count, updating pid and data, which the sound button and
 * the timer task later read. When ResourceDataUitl.oppgotyeid is non-empty, shown entries, sounds
 * and praise taps are also sent to that id through HuanxinUitls. The record button toggles
 * recording, and stoprecord keeps only files of at least five seconds.
 */
package com.norsalio.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.db.BabySayTable;
import com.norsalio.db.PlayTable;
import com.norsalio.db.RecordTable;
import com.norsalio.util.DBManager;
import com.norsalio.util.GlobalConfig;
import com.norsalio.util.HuanxinUitls;
import com.norsalio.util.MediaPlayerUtil;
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

public class BabySpeakActivity extends BaseActivity implements View.OnClickListener {
	private ImageView baby_img, record_imgbut, location_img, sound_img, guider_img,guider_jie;
	private ImageView handcld_img, five_img, thumb_img, anim;
	private ImageView last_img, next_img;
	private MediaPlayer mediaPlayer;
	private TextView desc_tv;
	private Chronometer time;
	/**
	 * True while no recording runs: the record button starts one when this is true and calls
	 * stoprecord when it is false, and stoprecord only acts when it is false.
	 */
	private boolean state = true;
	private RecordUtil mRecordUtil;
	private long starttime, stoptime;
	private AnimationDrawable animationDrawable;
	/**
	 * Every entry loaded by selectdb, each a map with name, image, sound, tips and pid (the row's
	 * integer _id). When no rows match it stays empty, and cut() then shows nothing.
	 */
	private List<Map<String, Object>> contentmap;
	/**
	 * Holds one map copied from the current entry by cut(). It stays null until cut() finds an
	 * entry, which the timer task checks before reading it.
	 */
	private List<Map<String, Object>> data;
	/**
	 * Index of the shown entry in contentmap.
	 */
	private int count = 0;
	/**
	 * Starts at 1, so the first tap on the guide makes it 2 and shows the second page, and the
	 * next tap hides the guide.
	 */
	private int guidecount = 1;
	private Timer timer;
	private RelativeLayout babyspeak_guider,babyspeak_guider2;
	private BitmapUtils bitmapUtils;
	private String pid;
	/**
	 * pid and title of the entry shown when the running recording started; its folder holds the
	 * file and its row carries both.
	 */
	private String recordpid, recordname;
	private View topview;
	private TextView title, right_title;
	private ImageView back_img;
	/**
	 * Five-character prefix drawn once per screen in initData and put into every recording file
	 * name before the start time, keeping names from this screen apart.
	 */
	private String randomStr = "";
	private String name;
	private String environment;
	/**
	 * Text shown in the popup when stepping past either end of the list; initData chooses it from
	 * the environment extra.
	 */
	private String modletips;
	

	@Override
	protected void initListener() {
		back_img.setOnClickListener(this);
		record_imgbut.setOnClickListener(this);
		location_img.setOnClickListener(this);
		sound_img.setOnClickListener(this);
		handcld_img.setOnClickListener(this);
		five_img.setOnClickListener(this);
		thumb_img.setOnClickListener(this);
		last_img.setOnClickListener(this);
		next_img.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		randomStr = SendNetUitl.getRandomString(5);
		String mode = this.getIntent().getStringExtra("environment");
		contentmap = new ArrayList<Map<String, Object>>();
		// Mode "0" picks the prompt asking the user to register for more free content; any other
		// value picks the "no more" text.
		if(mode.equals("0")){
			modletips="请注册使用更多免费内容";
		}else{
			modletips="没有了";
		}
		// Each id in ResourceDataUitl.resourcelist3 adds that id's rows to contentmap in list
		// order; an empty list loads the rows for id 0 instead. cut() then shows index 0.
		List<Integer> list = ResourceDataUitl.resourcelist3;
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				selectdb(Integer.parseInt(String.valueOf(list.get(i))));
			}
		} else {
			selectdb(0);
		}
		cut();
	}

	@Override
	protected void initVariable() {

	}

	@Override
	protected void initView() {
		
		mActivity = this;
		last_img =	(ImageView) getView(R.id.last_img);
		next_img =	(ImageView) getView(R.id.next_img);
		bitmapUtils = new BitmapUtils(mActivity);
		babyspeak_guider =	(RelativeLayout) getView(R.id.babyspeak_guider);
		babyspeak_guider2 =	(RelativeLayout) getView(R.id.babyspeak_guider2);
		guider_jie =	(ImageView) getView(R.id.guider_jie);
		topview = (View) getView(R.id.title);
		guider_img =	(ImageView) getView(R.id.guider_img);
		back_img = (ImageView) topview.findViewById(R.id.back_img);
		title = (TextView) topview.findViewById(R.id.title_tv);
		right_title = (TextView) topview.findViewById(R.id.right_title);
		baby_img = (ImageView) getView(R.id.baby_img
				);
		//获取分辨率
		int height = PreferencesUtils.getInt(mActivity, GlobalConfig.Height);
		//刷新图片高
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)baby_img.getLayoutParams();
        // The image height is the stored height divided by 2.8 and truncated: a stored 1920 gives
        // 685 pixels.
        layoutParams.height = (int) (height/2.8);
        baby_img.setLayoutParams(layoutParams);
		time = (Chronometer) getView(R.id.time);
		record_imgbut = (ImageView) getView(R.id.record_img);
		location_img = (ImageView) getView(R.id.location_img);
		sound_img = (ImageView) getView(R.id.sound_img);
		desc_tv = (TextView) getView(R.id.baby_desc_tv);
		anim = (ImageView) getView(R.id.anim);
		handcld_img = (ImageView) getView(R.id.handclap_img);
		five_img = (ImageView) getView(R.id.five_img);
		thumb_img = (ImageView) getView(R.id.thumb_img);

		back_img.setVisibility(View.VISIBLE);
		title.setText("宝贝自己说");
		right_title.setVisibility(View.VISIBLE);
		
		// These extras set the first pid and title, but cut() in initData runs later and
		// overwrites both from the first loaded entry whenever contentmap has any.
		pid = this.getIntent().getStringExtra("pid");
		environment = this.getIntent().getStringExtra("environment");
		name = this.getIntent().getStringExtra("title");
		title.setText(name);
		// Creating the timer here means it already exists when onDestroy cancels it.
		insertplaymessage();
	}

	@Override
	protected void initActionBar() {

	}

	@Override
	protected int getContentView() {
		return R.layout.baby_speak;
	}

	@Override
	public void onClick(View v) {
		// Read on each tap; a non-empty id means a paired device receives the action.
		final String oppuid = ResourceDataUitl.oppgotyeid;
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.last_img:
			// Stepping back from index 0 gives -1, which is reset to 0 and only shows the popup;
			// otherwise cut() shows the new entry.
			count--;
			if(count == -1){
				count = 0;
				try {
					 Promptutil.showPopwindow(findViewById(R.id.baby_speak),mActivity,R.drawable.plaint,modletips);
				} catch (Exception e) {
					
				}
			}else{
				cut();
			}
			break;
		case R.id.next_img:
			// With three entries, next from index 2 gives 3, which equals the size, so count
			// returns to 2 and the popup shows. With no entries, count keeps growing and cut()
			// does nothing, since it needs a size above 0.
			count++;
			if(count == contentmap.size()){
				count = (contentmap.size()-1);
				try {
					 Promptutil.showPopwindow(findViewById(R.id.baby_speak),mActivity,R.drawable.plaint,modletips);
				} catch (Exception e) {
					
				}
			}else{
				cut();
			}
			
			break;
		case R.id.sound_img:
			// Keeps the text after the last slash: "a/b/c.amr" gives "c.amr", and a value with no
			// slash is used whole because lastIndexOf returns -1. The local file is looked up in
			// the folder named by pid.
			final String sound = data.get(0).get("sound") + "";
			int s1 = sound.lastIndexOf("/");
			final String soundname = sound.substring(s1 + 1);
			// With a paired id, the full sound value is sent for remote playback and nothing plays
			// here.
			if(oppuid!=null&&!oppuid.equals("")){
				HuanxinUitls.getInstance().send("play", mActivity, 3, Integer.parseInt(pid), sound, oppuid);
			}else{
				play(MyApplication.FileurL + pid + "/" + soundname);
			}
			
			

			break;
		case R.id.thumb_img:
			anim.setBackgroundResource(R.anim.great);
			animationDrawable = (AnimationDrawable) anim.getBackground();
			animationDrawable.start();
			// The TimeCount clears the animation after 2000 ms here and after 4000 ms for the
			// other two praise buttons.
			new TimeCount(2000, 1000).start();
			soundpool(R.raw.great);
			if(oppuid!=null&&!oppuid.equals("")){
				HuanxinUitls.getInstance().sendanimer("animatePraise", oppuid);
			}
			break;
		case R.id.five_img:
			anim.setBackgroundResource(R.anim.five_star);
			animationDrawable = (AnimationDrawable) anim.getBackground();
			animationDrawable.start();
			new TimeCount(4000, 1000).start();
			soundpool(R.raw.five_star);
			if(oppuid!=null&&!oppuid.equals("")){
				HuanxinUitls.getInstance().sendanimer("animateStar", oppuid);
			}
			break;
		case R.id.handclap_img:
			anim.setBackgroundResource(R.anim.handclap);
			animationDrawable = (AnimationDrawable) anim.getBackground();
			animationDrawable.start();
			new TimeCount(4000, 1000).start();

			soundpool(R.raw.handclap);
			if(oppuid!=null&&!oppuid.equals("")){
				HuanxinUitls.getInstance().sendanimer("animateApplaud", oppuid);
			}
			break;

		/*
		 * 录音
		 */
		case R.id.record_img:
			// starttime is used both in the file name and in the later 5000 ms length check.
			final Date date = new Date();
			if (state) {
				record_imgbut.setBackgroundResource(R.drawable.parent_recorda);
				time.setVisibility(View.VISIBLE);
				time.setBase(SystemClock.elapsedRealtime());
				time.start();
				starttime = date.getTime();
				// stoprecord rebuilds this path from recordpid, randomStr and starttime, which
				// stay unchanged until the recording stops, even if cut() changes pid.
				recordpid = pid;
				recordname = title.getText().toString();
				String path = MyApplication.FileurL + recordpid
						+ "/record_android_"+randomStr + starttime + ".amr";
				// A new RecordUtil is made for each recording. If start throws, the error is
				// ignored, but state is already false, so the next tap still goes through
				// stoprecord.
				mRecordUtil = new RecordUtil(path);
				state = false;
				try {
					mRecordUtil.start();
				} catch (Exception e) {
				}
			} else {
				stoprecord();
			}
			break;
		case R.id.location_img:
			Intent localActivity = new Intent(mActivity, LocalRecordActivity.class);
			// "3" is the same type_id that insertrecord stores for these recordings.
			localActivity.putExtra("typeid", "3");
			startActivity(localActivity);
			break;
		default:
			break;
		}

	}
	/**
	 * Runs on every onStart. A tap that brings guidecount to exactly 2 shows the second guide page. Any
	 * other tap hides the guide and marks this class name as guided.
	 */
	public void addguiderimage(){
		// The guided flag is keyed by this class's full name, the same key the click handler
		// stores.
		if(MyPreferences.activityIsGuided(BabySpeakActivity.this, getClass().getName()))
		{
			babyspeak_guider.setVisibility(View.GONE);
		}else{
		
			babyspeak_guider.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					guidecount++;
					if(guidecount == 2){
						babyspeak_guider2.setVisibility(View.VISIBLE);
						guider_jie.setVisibility(View.VISIBLE);
						guider_img.setVisibility(View.GONE);
					}else{
						babyspeak_guider.setVisibility(View.GONE);
						MyPreferences.setIsGuided(getApplicationContext(),BabySpeakActivity.this.getClass().getName());
					}
				}
			});
		}
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		// Because this runs on every start, coming back to the screen checks the flag again and
		// hides the guide once it is set.
		addguiderimage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd and onPause in onPause, so Umeng times this page between them.
		MobclickAgent.onPageStart("BabySayPage"); // 统计页面
		MobclickAgent.onResume(mActivity);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BabySayPage");
		MobclickAgent.onPause(mActivity);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Releases the player held in ResourceDataUitl.mediaPlayer, then cancels the timer so a
		// pending play-history insert does not run after the screen closes.
		stop();
		contentmap = null;
		timer.cancel();
		timer = null;
	}

	/**
	 * Runs once on a Timer thread, 60 000 ms after the screen is built. It reads pid and the title
	 * when it runs, so it logs whichever entry is shown at that moment.
	 */
	public void insertplaymessage() {
		timer = new Timer();
		final TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {

				if (data != null) {
					insertplay(pid, "3", title.getText().toString(), data.get(0)
							.get("image") + "");
				}

			}
		};
		timer.schedule(timerTask, 1000 * 60);
	}

	/**
	 * Inserts a row only when PlayTable has none for this pid, so repeated visits keep one row per
	 * pid.
	 */
	public void insertplay(String pid, String type_id, String name, String logo) {
		PlayTable pdb = new PlayTable(mActivity);
		Cursor pc = pdb.select(pid);

		if (pc.getCount() == 0) {
			pdb.insert(pid, type_id, name, logo);
		}

	}

	public void stoprecord() {

		if (!state) {
			final Date date = new Date();
			stoptime = date.getTime();

			time.setBase(SystemClock.elapsedRealtime());
			time.stop();
			time.setVisibility(View.GONE);
			record_imgbut.setBackgroundResource(R.drawable.baby_speak_img);
			state = true;

			Log.e("time", "" + (stoptime - starttime));
			// Starting at 0 ms and stopping at 4999 ms deletes the file and shows a "too short"
			// popup. Stopping at 7400 ms keeps it and stores the duration "7", since integer
			// division drops the fraction of a second.
			if (stoptime - starttime < 5000) {

				try {
					mRecordUtil.stop();
					Promptutil.showPopwindow(findViewById(R.id.baby_speak),
							mActivity, R.drawable.record_prompt, "录音时间太短");
					new File(MyApplication.FileurL + recordpid
							+ "/record_android_" +randomStr + starttime + ".amr")
							.delete();
				} catch (Exception e) {
				}

			} else {
				try {
					mRecordUtil.stop();
					Promptutil.showPopwindow(findViewById(R.id.baby_speak),
							mActivity, R.drawable.record_promptok, "录音成功");
					String s_time = (stoptime - starttime) / 1000 + "";
					SimpleDateFormat simp;
					simp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String buy_time = simp.format(starttime);
					InputStream in = new FileInputStream(MyApplication.FileurL
							+ recordpid + "/record_android_" +randomStr+ starttime + ".amr");
					// On a newly opened FileInputStream, available() gives the bytes left, here
					// the file size, which is stored as length.
					int length = in.available(); // 获取文件的字节个数
					insertrecord(recordname, "record_android_" + randomStr
							+ starttime + ".amr", s_time, buy_time,
							MyApplication.FileurL + recordpid + "/"
									+ "record_android_" + randomStr+ starttime +".amr", "3",
							length);

				} catch (Exception e) {
				}

			}

		}
	}

	/**
	 * Used only for its end: each praise button starts one sized to its animation, and onFinish
	 * stops animationDrawable and clears anim's background.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			animationDrawable.stop();
			anim.setBackgroundResource(0);
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}

	/**
	 * Shows the entry at count: its fields are copied into a new one-map data list, pid is taken
	 * from the entry, the image is loaded from that pid's local folder by file name, and tips and
	 * title are filled. sound_img is only made visible here, when the sound value is not empty. A
	 * paired id receives a "display" message with the full image value.
	 */
	public void cut() {
		final String oppuid = ResourceDataUitl.oppgotyeid;
		if (contentmap.size() > 0) {
			data = new ArrayList<Map<String, Object>>();
			String tips = contentmap.get(count).get("tips") + "";
			String name = contentmap.get(count).get("name") + "";
			String sound = contentmap.get(count).get("sound") + "";
			String image = contentmap.get(count).get("image") + "";
			// pid comes from the Integer _id that selectdb stored, turned into text with + "".
			pid = contentmap.get(count).get("pid") + "";
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", image);
			map.put("tips", tips);
			map.put("name", name);
			map.put("sound", sound);
			Log.e("map", "" + map);
			data.add(map);
			int s;
			String logo = data.get(0).get("image") + "";
			s = logo.lastIndexOf("/");
			String logo2 = logo.substring(s + 1);
			bitmapUtils.display(baby_img, MyApplication.FileurL + pid + "/"
					+ logo2);
			desc_tv.setText(data.get(0).get("tips") + "");
			title.setText(data.get(0).get("name") + "");
			if (!data.get(0).get("sound").equals("")) {
				sound_img.setVisibility(View.VISIBLE);
			}
			if(oppuid!=null&&!oppuid.equals("")){
				HuanxinUitls.getInstance().send("display", mActivity, 3, Integer.parseInt(pid), logo, oppuid);
			}
		}
	}

	public void insertrecord(String name, String image, String time,
			String buy_time, String url, String type_id, int length) {
		RecordTable rdb = new RecordTable(mActivity);
		// A missing uid preference becomes "0" so that parseInt gets a number. The row is filed
		// under recordpid, not the pid now shown.
		String ids = PreferencesUtils.getString(mActivity, "uid");
		if (ids == null) {
			ids = "0";
		}

		rdb.insert(recordpid, name, image, time, buy_time, url, type_id, length,
				Integer.parseInt(ids), "", "0");

	}

	/**
	 * Adds every row that BabySayTable returns for this id to contentmap without clearing it, so
	 * several calls build one combined list. The cursor is closed in finally even if reading a
	 * column throws.
	 */
	public void selectdb(int id) {
		BabySayTable lsdb = new BabySayTable(mActivity);
		DBManager.getInstance();
		Cursor lsc = lsdb.select(id);
		try {
			while (lsc.moveToNext()) {
				int _id = lsc.getInt(lsc.getColumnIndex("_id"));
				String title = lsc.getString(lsc.getColumnIndex("title"));
				String logo = lsc.getString(lsc.getColumnIndex("image"));
				String url = lsc.getString(lsc.getColumnIndex("sound"));
				String desc = lsc.getString(lsc.getColumnIndex("tips"));

				Map<String, Object> map = new HashMap<String, Object>();

				map.put("name", title);
				map.put("image", logo);
				map.put("sound", url);
				map.put("tips", desc);
				map.put("pid", _id);
				contentmap.add(map);
			}
		} finally {
			if (lsc != null) {
				lsc.close();
				lsc = null;
			}
		}

	}

	/**
	 * Releases the player in ResourceDataUitl.mediaPlayer, then prepares and starts a new one
	 * synchronously and stores it there so that stop() can release it. Any exception is ignored
	 * and nothing plays.
	 */
	public void play(String uri) {
		stop();
		try {
			mediaPlayer = new MediaPlayer();
			ResourceDataUitl.mediaPlayer = mediaPlayer;
			mediaPlayer.setDataSource(uri);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
		}
	}

	public void stop() {
		MediaPlayerUtil.stopAndRelease(ResourceDataUitl.mediaPlayer);
	}

	/**
	 * Releases the player in this screen's mediaPlayer field, which play() also sets, then plays
	 * the raw resource. Unlike play(), it does not update ResourceDataUitl.mediaPlayer.
	 */
	public void soundpool(int soundRes){
		MediaPlayerUtil.stopAndRelease(mediaPlayer);
		mediaPlayer=MediaPlayer.create(mActivity, soundRes);
		mediaPlayer.start();
	}
}
