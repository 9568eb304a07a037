/*
 * Shows a paged reading session built from the ReadTogetherPageTable rows for the intent's pid,
 * one page at a time in a ViewFlipper, with horizontal flings moving between pages. Each page
 * change runs cut(), which rebuilds the page image, counter title, text, tips and sound controls,
 * and sends the shown image to a peer through HuanxinUitls whenever ResourceDataUitl.oppgotyeid is
 * set. A favourite toggle writes CollectTable and posts add or del to the server. A one-shot
 * one-minute timer records the session in PlayTable while playstate is still true, and stop()
 * releases the shared player on page changes and on destroy.
 */
package com.norsalio.activity;

import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.db.CollectTable;
import com.norsalio.db.PlayTable;
import com.norsalio.db.ReadTogetherPageTable;
import com.norsalio.util.Constants;
import com.norsalio.util.GlobalConfig;
import com.norsalio.util.HuanxinUitls;
import com.norsalio.util.JsonValidator;
import com.norsalio.util.MediaPlayerUtil;
import com.norsalio.util.MyPreferences;
import com.norsalio.util.PreferencesUtils;
import com.norsalio.util.ProgressDialogUtil;
import com.norsalio.util.ResourceDataUitl;
import com.norsalio.util.SendNetUitl;
import com.norsalio.util.ToastUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 共读好时光播放界面
 */
public class ReadingTimePlayActivity extends BaseActivity implements
		View.OnClickListener, GestureDetector.OnGestureListener {

	private ImageView back_img;
	private BitmapUtils bitmapUtils;
	private TextView title;
	private ViewFlipper viewFlipper;
	/**
	 * Every page row from selectdb(), in cursor order; count indexes into it.
	 */
	private List<Map<String, Object>> resultarray;
	private View topview;
	/**
	 * Holds only the current page's map, at index 0; cut() clears and refills it, and clicks, the
	 * timer task and addcollect read list.get(0).
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private int count = 0;// 首页为0页，最后一页为resultarray.size()-1页
	/**
	 * Fed by onTouchEvent with this activity as listener, so flings reach onFling.
	 */
	private GestureDetector detector = new GestureDetector(this);
	private String name;
	/**
	 * Parsed with Integer.parseInt in selectdb and in every peer send, so a non-numeric pid throws
	 * NumberFormatException.
	 */
	public String pid;
	private ImageView reading_audio;
	private MediaPlayer mediaPlayer;
	private TextView title_js;
	private ImageView sound_img, show_img;
	// 课程收藏表
	private CollectTable tab;
	/**
	 * True means not yet favourited; set in initData from CollectTable, and flipped on each
	 * show_img tap.
	 */
	private boolean flag = true;
	private RelativeLayout audio_line;
	private TextView tips_txt;
	private RelativeLayout tips_realtive;// 标识出现或消失的布局
	private LinearLayout reading_record_guider;// 引导布局
	/**
	 * Gate for the one-shot history insert: the timer task clears it after inserting, and
	 * onDestroy clears it so a pending task inserts nothing.
	 */
	public boolean playstate = true;
	private Timer timer;
	private RelativeLayout reading_guider_relatvie;

	@Override
	protected int getContentView() {
		return R.layout.readingtimeplay;
	}

	@Override
	protected void initVariable() {

	}

	@Override
	protected void initView() {
		mActivity = this;
		this.bitmapUtils = new BitmapUtils(mActivity);
		topview = getView(R.id.title);
		back_img = (ImageView) topview.findViewById(R.id.back_img);
		title = (TextView) topview.findViewById(R.id.title_tv);
		back_img.setVisibility(View.VISIBLE);
		name = getIntent().getStringExtra("name");
		pid = getIntent().getStringExtra("pid");
		viewFlipper = (ViewFlipper) getView(R.id.viewflipper);
		// Stored screen height drives layout: the flipper gets height / 2.8, e.g. 1920 gives 685
		// px after the int cast.
		int height = PreferencesUtils.getInt(mActivity, GlobalConfig.Height);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewFlipper.getLayoutParams();
		layoutParams.height = (int) (height / 2.8);
		viewFlipper.setLayoutParams(layoutParams);
		reading_audio = (ImageView) getView(R.id.reading_audio);
		title_js = (TextView) getView(R.id.title_js);
		sound_img = (ImageView) getView(R.id.imageView1);
		audio_line = (RelativeLayout) getView(R.id.audio_line);
		show_img = (ImageView) getView(R.id.show_img);
		tips_txt = (TextView) getView(R.id.tips_txt);
		tips_realtive = (RelativeLayout) getView(R.id.tips_relative);
		tab = new CollectTable(mActivity);
		reading_record_guider = (LinearLayout) getView(R.id.reading_record_guider);
		ViewGroup.MarginLayoutParams marginlayoutParams = (ViewGroup.MarginLayoutParams) reading_record_guider
				.getLayoutParams();
		// Guide sits height / 2 − 40 from the top, e.g. 920 px for a height of 1920.
		marginlayoutParams.setMargins(0, height / 2 - 40, 0, 0);
		reading_record_guider.requestLayout();
		reading_guider_relatvie=(RelativeLayout) getView(R.id.reading_relative);
	}

	@Override
	protected void initData() {
		// Must run first: it fills resultarray and calls cut(), which fills list, read by the
		// timer task below.
		selectdb();
		// Local tab shadows the field; this cursor is used only for its row count.
		CollectTable tab;
		tab = new CollectTable(mActivity);
		Cursor cursor = tab.select(pid);
		if (cursor.getCount() > 0) {
			flag = false;
			show_img.setImageResource(R.drawable.pic_btn_praisea);
		} else {
			show_img.setImageResource(R.drawable.pic_btn_praise);
			flag = true;
		}

		// The task runs once, 60000 ms later, on the Timer's own thread, and records the
		// first-page image of the page shown at that time.
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				if (playstate) {
					insertplay(pid, "2", name, list.get(0).get("image") + "");
					playstate = false;
				}
			}
		};
		timer.schedule(timerTask, 1000 * 60);

	}

	@Override
	protected void initActionBar() {

	}

	@Override
	protected void initListener() {
		back_img.setOnClickListener(this);
		reading_audio.setOnClickListener(this);
		show_img.setOnClickListener(this);
		sound_img.setOnClickListener(this);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Activity-level touches arrive here only when no child view consumed them.
		return detector.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		String oppuid = ResourceDataUitl.oppgotyeid;
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.show_img:
			if (flag) {
				ToastUtil.show(mActivity, "已收藏");
				addcollect();
				show(Constants.SHOW, "add");
				show_img.setImageResource(R.drawable.pic_btn_praisea);
				flag = false;
			} else {
				ToastUtil.show(mActivity, "取消收藏");
				deletcollect(name);
				show_img.setImageResource(R.drawable.pic_btn_praise);
				show(Constants.SHOW, "del");
				flag = true;
			}

			break;
		case R.id.imageView1:

			new cutTask().execute("");
			break;
		case R.id.reading_audio:
			// Plays the local copy named by the last path segment: sound "a/b/c.mp3" plays FileurL
			// + pid + "/c.mp3", while the peer receives the full sound path.
			String sound = list.get(0).get("sound") + "";
			int index = sound.lastIndexOf("/");
			String soundname = sound.substring(index + 1);// 获取文件名
			if (oppuid != null && !oppuid.equals(""))
				HuanxinUitls.getInstance().send("play", mActivity, 2,
						Integer.parseInt(pid), sound, oppuid);
			play(MyApplication.FileurL + pid + "/" + soundname);
			break;
		default:
			break;
		}
	}

	/**
	 * Saves the current page's image as the favourite's picture, with type "2".
	 */
	public void addcollect() {
		tab.insert("2", "共读好时光", "", name, list.get(0).get("image") + "", pid);
	}

	/**
	 * Does no background work; onPostExecute is posted to the UI thread, so the flipper is cleared
	 * and rebuilt for the new count only after onFling has returned.
	 */
	private class imageTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			viewFlipper.removeAllViews();

			cut();

		};
	}

	/**
	 * Replaces the flipper content with the current page's effect image ("soundimage") and sends
	 * its full path to the peer as "display".
	 */
	private class cutTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			viewFlipper.removeAllViews();
			ImageView image;

			image = new ImageView(mActivity);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			String logo = list.get(0).get("soundimage") + "";
			int index = logo.lastIndexOf("/");
			String imagename = logo.substring(index + 1);
			bitmapUtils.display(image, MyApplication.FileurL + pid + "/"
					+ imagename);
			viewFlipper.addView(image);

			String oppuid = ResourceDataUitl.oppgotyeid;
			if (oppuid != null && !oppuid.equals(""))

				HuanxinUitls.getInstance().send("display", mActivity, 2,
						Integer.parseInt(pid), logo, oppuid);

		};
	}

	/**
	 * Builds the image for the last path segment of logo under FileurL/pid; the stop() call
	 * silences the previous page's sound whenever a page is built.
	 */
	public ImageView addview(String logo) {
		ImageView image;
		image = new ImageView(mActivity);
		image.setScaleType(ImageView.ScaleType.FIT_XY);

		int index = logo.lastIndexOf("/");
		String image2 = logo.substring(index + 1);

		bitmapUtils.display(image, MyApplication.FileurL + pid + "/" + image2);

		stop();
		return image;
	}

	/**
	 * 发送收藏状态到服务端，act 为 add 或者 del
	 */

	public void show(String requestUrl, String act) {
		String uid = PreferencesUtils.getString(mActivity, "uid");

		RequestParams params = new RequestParams();

		String time = System.currentTimeMillis() + "";
		String[] ss = { "timestamp" + time, "formatjson", "v1.0", "uid" + uid,
				"favorites" + act, "pid" + pid, "classify2" };

		params.addBodyParameter("timestamp", time);
		params.addBodyParameter("format", "json");
		params.addBodyParameter("v", "1.0");
		params.addBodyParameter("sign", SendNetUitl.fun(ss));

		params.addBodyParameter("uid", uid);
		params.addBodyParameter("favorites", act);
		params.addBodyParameter("pid", pid);
		params.addBodyParameter("classify", "2");
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, requestUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						Log.e("result", responseInfo.result + "");
						// Only a non-200 status produces user feedback: the progress dialog is
						// dismissed and a network-error toast shown.
						if (responseInfo.statusCode == 200) {

							if (new JsonValidator().validate(responseInfo.result)) {

							}
						} else {
							ProgressDialogUtil.dismiss();
							ToastUtil.show(mActivity, "网络有误");

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// Distance is e1.x − e2.x: above 120 px goes forward, below −120 goes back, anything
		// between returns false. With 5 pages and count 4, a forward fling makes count 5, clamps
		// it back to 4 and returns false.
		if ((e1.getX() - e2.getX()) > 120) {// 如果滑动距离大于120个像素则显示下一个View
			count++;
			if (count > resultarray.size() - 1) {
				count = resultarray.size() - 1;
				return false;
			} else {
				new imageTask().execute("");
				viewFlipper.showNext();
				return true;
			}

		} else if ((e1.getX() - e2.getX()) < -120) {// 反之上一个
			count--;
			if (count < 0) {
				count = 0;
				return false;
			} else {
				new imageTask().execute("");
				viewFlipper.showPrevious();
				return true;
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	/**
	 * Builds the page at count; with no rows, resultarray.get(0) throws IndexOutOfBoundsException.
	 */
	public void cut() {
		String oppuid = ResourceDataUitl.oppgotyeid;
		list.clear();
		Map<String, Object> map = resultarray.get(count);
		list.add(map);
		// Counter title, e.g. count 1 of 5 pages with name "X" gives "2/5X".
		title.setText((count + 1) + "/" + resultarray.size() + name);

		// Values are joined with "", so a null column becomes the text "null".
		String tips = list.get(0).get("tips") + "";
		String content = list.get(0).get("content") + "";
		Log.e("list", list + "--" + tips);
		title_js.setText(content);
		tips_txt.setText(list.get(0).get("tips") + "");

		String logo = list.get(0).get("soundimage") + "";
		int index = logo.lastIndexOf("/");
		String logo2 = logo.substring(index + 1);
		// The audio button shows only when the page has a non-empty sound value.
		if (list.get(0).get("sound") != null && !list.get(0).get("sound").equals("")) {
			reading_audio.setVisibility(View.VISIBLE);
		} else {
			reading_audio.setVisibility(View.GONE);
		}
		if (logo2 != null && !logo2.equals("")) {
			sound_img.setVisibility(View.VISIBLE);
			sound_img.setImageURI(Uri.parse(MyApplication.FileurL + pid + "/"
					+ logo2));
		} else {
			sound_img.setVisibility(View.GONE);
		}

		// Tips box hides for a null or empty tip.
		if (list.get(0).get("tips") == null
				|| list.get(0).get("tips").equals("")) {
			tips_realtive.setVisibility(View.GONE);
		} else {
			tips_realtive.setVisibility(View.VISIBLE);
		}
		if (oppuid != null && !oppuid.equals(""))
			HuanxinUitls.getInstance().send("display", mActivity, 2,
					Integer.parseInt(pid), list.get(0).get("image") + "",
					oppuid);
		// Guide overlay depends on the effect image name, so it never appears for a page without
		// one.
		addguiderimage(logo2);
		viewFlipper.addView(addview(list.get(0).get("image") + ""));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ReadTogetherPage"); // 统计页面
		MobclickAgent.onResume(mActivity);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ReadTogetherPage");
		MobclickAgent.onPause(mActivity);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player is released first. Then playstate is cleared so a pending history insert does
		// nothing, and the timer is cancelled. A peer stops its sound too.
		stop();
		String oppuid = ResourceDataUitl.oppgotyeid;
		if (oppuid != null && !oppuid.equals("")) {
			HuanxinUitls.getInstance().sendanimer("stopPlay", oppuid);
		}
		playstate = false;
		list = null;
		resultarray = null;
		timer.cancel();
		timer = null;

	}

	public void deletcollect(String name) {
		tab.delete(name);
	}

	// 添加浏览历史
	public void insertplay(String pid, String type, String name, String logo) {
		PlayTable playtable = new PlayTable(mActivity);
		Cursor cursor = playtable.select(pid);
		if (cursor.getCount()==0) {
			playtable.insert(pid, type, name, logo);
		}

	}

	public void selectdb() {

		// Column names are remapped: effectImage becomes "soundimage" and effectsound becomes
		// "sound" in each map.
		resultarray = new ArrayList<Map<String, Object>>();
		ReadTogetherPageTable tab = new ReadTogetherPageTable(mActivity);
		Cursor cur = tab.select(Integer.parseInt(pid));

		try {
			while (cur.moveToNext()) {
				int id = cur.getInt(cur.getColumnIndex("_id"));
				String image = cur.getString(cur.getColumnIndex("image"));
				String content = cur.getString(cur.getColumnIndex("content"));
				String soundimage = cur.getString(cur
						.getColumnIndex("effectImage"));
				String sound = cur.getString(cur.getColumnIndex("effectsound"));
				String tips = cur.getString(cur.getColumnIndex("tips"));
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", id);
				map.put("image", image);
				map.put("soundimage", soundimage);
				map.put("sound", sound);
				map.put("tips", tips);
				map.put("content", content);
				resultarray.add(map);
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		// Shows the page at count, 0 on first load.
		cut();

	}

	/**
	 * Any previous player is released first; the new one is also stored in
	 * ResourceDataUitl.mediaPlayer so stop() releases this same instance.
	 */
	public void play(String url) {
		stop();
		try {
			mediaPlayer = new MediaPlayer();
			ResourceDataUitl.mediaPlayer = mediaPlayer;
			mediaPlayer.setDataSource(url);
			// prepare() is synchronous and blocks the UI thread until the file is ready; any
			// exception is dropped, leaving silence.
			mediaPlayer.prepare();
			mediaPlayer.start();

		} catch (Exception e) {
		}
	}

	/**
	 * Hides the guide when there is no effect image or this class is already marked as guided;
	 * otherwise its visibility is left as the layout sets it, and a tap reveals audio_line, hides
	 * the guide and records the class name so it is not shown again.
	 */
	public void addguiderimage(String logo) {
		if (logo.equals("") || logo == null) {
			reading_guider_relatvie.setVisibility(View.GONE);
		} else {
			if (MyPreferences.activityIsGuided(this, getClass().getName())) {
				reading_guider_relatvie.setVisibility(View.GONE);
			} else {
				reading_guider_relatvie.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						audio_line.setVisibility(View.VISIBLE);
						reading_guider_relatvie.setVisibility(View.GONE);
						MyPreferences.setIsGuided(getApplicationContext(),
								ReadingTimePlayActivity.this.getClass().getName());
					}
				});
			}
		}
	}

	/**
	 * Releases whichever player ResourceDataUitl.mediaPlayer holds, then drops the local
	 * reference.
	 */
	public void stop() {
		MediaPlayerUtil.stopAndRelease(ResourceDataUitl.mediaPlayer);
		mediaPlayer = null;
	}
}
