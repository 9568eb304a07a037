/*
 * Shows a sequence of picture stories read from the local database and lets the user step through
 * them, tap their pages and trigger praise effects. On setup, selectdb fills `list` with story
 * rows, and selectdesity loads the current story's pages into `data` and hands off to cutdata,
 * which shows the first page and refreshes the horizontal gallery through setGallery. The last and
 * next buttons move `index` through `list` and rerun that chain. When a peer id is set in
 * `ResourceDataUitl.oppgotyeid`, page changes and effects are also sent through `HuanxinUitls`. A
 * one-shot timer records the visit in `PlayTable`, and a guide overlay is shown until it has been
 * dismissed once.
 */
package com.norsalio.activity;

import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.adapter.BabySoliterAdapter;
import com.norsalio.adapter.SimpleBaseRecyclerAdapter;
import com.norsalio.db.PlayTable;
import com.norsalio.db.WikinovelPageTable;
import com.norsalio.db.WikinovelTable;
import com.norsalio.util.DBManager;
import com.norsalio.util.GlobalConfig;
import com.norsalio.util.HuanxinUitls;
import com.norsalio.util.MediaPlayerUtil;
import com.norsalio.util.MyPreferences;
import com.norsalio.util.PreferencesUtils;
import com.norsalio.util.Promptutil;
import com.norsalio.util.ResourceDataUitl;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BabySolitaireActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView image_but1, anim_img;
	AnimationDrawable animationDrawable;
	private ImageView back_img, last_img, next_img;
	private TextView desc_tv;
	private TextView title;
	private RecyclerView mBabySoliretGallery;
	private BabySoliterAdapter mBabySoliterAdapter;
	private BitmapUtils bitmapUtils;
	private ImageView babysolitaire_content_image, image_but2, image_but3;
	private Timer timer;
	private String desc;
	private RelativeLayout babysoler_guider;// 引导浮层
	private View topview;
	private ImageView imageguider1, imageguider2, imageguider3;
	/**
	 * Counts taps on the guide overlay; the first tap swaps the guide images and any later tap
	 * closes it.
	 */
	private int count = 0;
	/**
	 * Position of the current story in `list`; onClick keeps it between 0 and the last position.
	 */
	private int index = 0;
	/**
	 * Page rows of the current story; selectdesity replaces it with a new list on each story
	 * change.
	 */
	private List<Map<String, Object>> data;
	/**
	 * Id of the story being shown, as text; it is used in image paths and in the play record.
	 */
	private String pid;
	private List<Map<String, Object>> resutlarray;
	/**
	 * Story rows in load order, each with keys "pid", "title" and "tips".
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * `modeltips` is the text of the popup shown when stepping past either end of `list`.
	 */
	private String environment, modeltips;
	private MediaPlayer mediaPlayer;

	@Override
	protected void initListener() {
		last_img.setOnClickListener(this);
		next_img.setOnClickListener(this);
		image_but1.setOnClickListener(this);
		image_but2.setOnClickListener(this);
		image_but3.setOnClickListener(this);
		back_img.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Each key in `resourcelist7` adds its stories to `list`; with no keys, key 0 is queried
		// instead.
		List<Integer> resource = ResourceDataUitl.resourcelist7;
		if (resource.size() > 0) {
			for (int i = 0; i < resource.size(); i++) {
				selectdb(Integer.parseInt(resource.get(i).toString()));
			}
		} else {
			selectdb(0);
		}
		// Only the story at `index` gets its pages loaded, and only if any story was found.
		if (list.size() > 0) {
			selectdesity(Integer.parseInt(list.get(index).get("pid").toString()));
		}
		environment = getIntent().getStringExtra("environment");
		// An `environment` of "0" selects the registration prompt; any other value selects the
		// plain end-of-list text.
		if (environment.equals("0")) {
			modeltips = "请注册使用更多免费内容";
		} else {
			modeltips = "没有了";
		}
	}

	@Override
	protected void initVariable() {

	}

	@Override
	protected void initView() {
		mActivity = this;
		last_img = (ImageView) getView(R.id.last_img);
		next_img = (ImageView) getView(R.id.next_img);
		topview = (View) getView(R.id.title);
		back_img = (ImageView) topview.findViewById(R.id.back_img);
		title = (TextView) topview.findViewById(R.id.title_tv);
		mBabySoliretGallery = (RecyclerView) getView(R.id.baby_soleirt_gallery);
		babysolitaire_content_image = (ImageView) getView(R.id.babysolitaire_content_image);
		// The image height is the stored screen height divided by 2.8, truncated; for example 1920
		// gives 685.
		int height = PreferencesUtils.getInt(mActivity,
				GlobalConfig.Height);
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) babysolitaire_content_image
				.getLayoutParams(); // 取控件当前的布局参数
		linearParams.height = (int) (height / 2.8);// 控件的高强制设
		babysolitaire_content_image.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件
		back_img.setVisibility(View.VISIBLE);
		title.setText("宝贝来接龙");
		anim_img = (ImageView) getView(R.id.anim_img);
		image_but1 = (ImageView) getView(R.id.image_but1);
		image_but2 = (ImageView) getView(R.id.image_but2);
		image_but3 = (ImageView) getView(R.id.image_but3);
		desc_tv = (TextView) getView(R.id.desc_tv);
		babysoler_guider = (RelativeLayout) getView(R.id.babysoler_guider);
		imageguider1 = (ImageView) getView(R.id.babysoloiter_guider_img1);
		imageguider2 = (ImageView) getView(R.id.babysoloiter_guider_img2);
		imageguider3 = (ImageView) getView(R.id.babysoler_guider_img3);
		bitmapUtils = new BitmapUtils(mActivity);

		environment = getIntent().getStringExtra("environment");
		pid = getIntent().getStringExtra("pid");
		// Starts the delayed play record as soon as the views and `pid` are set.
		insertplaymessage();
	}

	@Override
	protected void initActionBar() {

	}

	@Override
	protected int getContentView() {
		return R.layout.baby_solitaire;
	}

	/**
	 * Hides the gallery when there are no pages, and creates its layout manager and adapter only
	 * on the first call; later calls pass in the new pages and scroll back to the first item.
	 */
	private void setGallery() {
		if (data != null && data.size() > 0) {
			mBabySoliretGallery.setVisibility(View.VISIBLE);
		} else {
			mBabySoliretGallery.setVisibility(View.GONE);
		}
		if (mBabySoliretGallery.getLayoutManager() == null) {
			RecyclerView.LayoutManager lm = new LinearLayoutManager(mActivity,
					LinearLayoutManager.HORIZONTAL, false);
			mBabySoliretGallery.setLayoutManager(lm);
		}
		if (mBabySoliterAdapter == null) {
			mBabySoliterAdapter = new BabySoliterAdapter(mBabySoliretGallery,
					data);
			mBabySoliretGallery.setAdapter(mBabySoliterAdapter);
			mBabySoliterAdapter
					.setOnItemClickListener(new SimpleBaseRecyclerAdapter.OnItemClickListener() {

						// The listener reads the `data` field at tap time, so after a story change
						// it works on the new pages. The file name after the last "/" is joined to
						// the story folder; for example "x/y/p3.png" with pid 12 loads FileurL +
						// "12/p3.png". The full logo path is what is sent to the peer.
						@Override
						public void onItemClick(RecyclerView parent, View item,
								int postion) {
							String oppuid = ResourceDataUitl.oppgotyeid;
							mBabySoliterAdapter.setSelectedPos(postion);
							String logo = "" + data.get(postion).get("image");
							int index = logo.lastIndexOf("/");
							String image = logo.substring(index + 1);
							bitmapUtils.display(
									babysolitaire_content_image,
									MyApplication.FileurL + pid + "/" + image);
							if (oppuid != null && !oppuid.equals("")) {
								HuanxinUitls.getInstance().send("display",
										mActivity, 7, Integer.parseInt(pid),
										logo, oppuid);
							}
						}
					});
		} else {
			mBabySoliterAdapter.setData(data);
			mBabySoliretGallery.scrollToPosition(0);
		}
	}

	@Override
	public void onClick(View v) {
		String oppuid = ResourceDataUitl.oppgotyeid;
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		// At the first story, `index` returns to 0 and the popup is shown instead of loading;
		// errors from the popup are ignored.
		case R.id.last_img:
			index--;
			if (index == -1) {
				index = 0;
				try {
					Promptutil.showPopwindow(
							findViewById(R.id.baby_solitaire), mActivity,
							R.drawable.plaint, modeltips);
				} catch (Exception e) {
				}
			} else {
				selectdesity(Integer.parseInt(list.get(index).get("pid")
						.toString()));
			}
			break;
		case R.id.next_img:
			index++;
			// At the end, `index` is clamped to the last position, so it always stays within
			// `list` (at 0 when `list` is empty).
			if (index >= list.size()) {
				index = Math.max(list.size() - 1, 0);
				try {
					Promptutil.showPopwindow(
							findViewById(R.id.baby_solitaire), mActivity,
							R.drawable.plaint, modeltips);
				} catch (Exception e) {
				}
			} else {
				selectdesity(Integer.parseInt(list.get(index).get("pid")
						.toString()));
			}
			break;
		// Each effect button loads a frame animation and its sound, and a TimeCount of 4 s here (2
		// s for the third button) clears it again.
		case R.id.image_but1:
			anim_img.setBackgroundResource(R.anim.handclap);
			animationDrawable = (AnimationDrawable) anim_img.getBackground();
			animationDrawable.start();
			new TimeCount(4000, 1000).start();
			soundpool(R.raw.handclap);
			if (oppuid != null && !oppuid.equals("")) {
				HuanxinUitls.getInstance().sendanimer("animateApplaud", oppuid);
			}
			break;

		case R.id.image_but2:
			anim_img.setBackgroundResource(R.anim.five_star);
			animationDrawable = (AnimationDrawable) anim_img.getBackground();
			animationDrawable.start();
			new TimeCount(4000, 1000).start();
			soundpool(R.raw.five_star);
			if (oppuid != null && !oppuid.equals("")) {
				HuanxinUitls.getInstance().sendanimer("animateStar", oppuid);
			}
			break;
		case R.id.image_but3:
			anim_img.setBackgroundResource(R.anim.great);
			animationDrawable = (AnimationDrawable) anim_img.getBackground();
			animationDrawable.start();
			new TimeCount(2000, 1000).start();
			soundpool(R.raw.great);
			if (oppuid != null && !oppuid.equals("")) {
				HuanxinUitls.getInstance().sendanimer("animatePraise", oppuid);
			}
			break;
		default:
			break;
		}
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			animationDrawable.stop();
			anim_img.setBackgroundResource(0);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
		}
	}

	/**
	 * The guide check runs on every start, so a guide that was not finished appears again.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		addguiderimage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		/**
		 * 设置页面统计
		 */
		MobclickAgent.onPageStart("WikinovelPage");
		MobclickAgent.onResume(mActivity);
	}

	@Override
	protected void onPause() {
		super.onPause();
		/**
		 * 设置页面统计
		 */
		MobclickAgent.onPageEnd("WikinovelPage");
		MobclickAgent.onPause(mActivity);
	}

	/**
	 * The guided flag is stored under this class's name, so it is set once for this screen and
	 * then hides the overlay at every later start.
	 */
	public void addguiderimage() {
		if (MyPreferences.activityIsGuided(this, this.getClass().getName())) {
			babysoler_guider.setVisibility(View.GONE);
		} else {
			babysoler_guider.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					count++;
					if (count == 1) {
						imageguider1.setVisibility(View.GONE);
						imageguider2.setVisibility(View.VISIBLE);
						imageguider3.setVisibility(View.VISIBLE);
					} else {
						babysoler_guider.setVisibility(View.GONE);
						MyPreferences.setIsGuided(getApplicationContext(),
								BabySolitaireActivity.this.getClass().getName());
					}
				}
			});
		}
	}

	public void insertplaymessage() {
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if (data != null && data.size() > 0) {
					insertplay(pid, "7",
							title.getText().toString(),
							"" + (data.get(0).get("image")));
				}
			}
		};
		// The visit is recorded once, 60 s after opening, when pages are shown. The record runs on
		// the `Timer` thread and uses the first page image as its logo.
		timer.schedule(task, 60000);
	}

	/**
	 * A row is inserted only when `PlayTable` has none for this pid, so repeated visits to a story
	 * add no duplicates.
	 */
	public void insertplay(String pid, String type, String name, String logo) {
		PlayTable playTable = new PlayTable(mActivity);
		Cursor cursor = playTable.select(pid);
		if (cursor.getCount() == 0) {
			playTable.insert(pid, type, name, logo);
		}
	}

	/**
	 * Relies on selectdesity having just filled `data` for the story at `index`; it copies that
	 * story's id into `pid` and shows its tips text.
	 */
	public void cutdata() {
		String oppuid = ResourceDataUitl.oppgotyeid;
		pid = "" + list.get(index).get("pid");
		desc_tv.setText("" + list.get(index).get("tips"));
		// A story without page rows keeps the last page shown; its empty gallery is hidden.
		if (data.size() == 0) {
			setGallery();
			return;
		}
		// The local `index` here is the slash position in the path and shadows the field.
		String logo = "" + data.get(0).get("image");
		int index = logo.lastIndexOf("/");
		String image = logo.substring(index + 1);
		bitmapUtils.display(babysolitaire_content_image, MyApplication.FileurL
				+ pid + "/" + image);
		if (oppuid != null && !oppuid.equals("")) {
			HuanxinUitls.getInstance().send("display", mActivity, 7,
					Integer.parseInt(pid), logo, oppuid);
		}
		setGallery();
	}

	/**
	 * Appends every story row for the key to `list` without clearing it, so several keys add up in
	 * order.
	 */
	public void selectdb(int key) {
		WikinovelTable winTable = new WikinovelTable(mActivity);
		DBManager.getInstance();
		Cursor cursor = winTable.select(key);
		try {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				String title = cursor.getString((cursor
						.getColumnIndex("title")));
				String desc = cursor.getString((cursor.getColumnIndex("tips")));
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("pid", id);
				map.put("title", title);
				map.put("tips", desc);
				list.add(map);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * A story id of 0 loads nothing, so the previous pages and display stay in place.
	 */
	public void selectdesity(int wid) {
		if (wid != 0) {
			data = new ArrayList<Map<String, Object>>();
			WikinovelPageTable winPageTable = new WikinovelPageTable(mActivity);
			DBManager.getInstance();
			Cursor cursor = winPageTable.select(wid);
			try {
				while (cursor.moveToNext()) {
					int id = cursor.getInt(cursor.getColumnIndex("_id"));
					// Each page map stores its title under "note" and its story id under "pid".
					int wikinovelid = cursor.getInt(cursor
							.getColumnIndex("wid"));
					String image = cursor.getString((cursor
							.getColumnIndex("image")));
					String title = cursor.getString((cursor
							.getColumnIndex("title")));
					String pinyin = cursor.getString((cursor
							.getColumnIndex("pinyin")));
					String sound = cursor.getString((cursor
							.getColumnIndex("sound")));
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("image", image);
					map.put("note", title);
					map.put("pinyin", pinyin);
					map.put("sound", sound);
					map.put("pid", wikinovelid);
					data.add(map);
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
			// The display is refreshed only after the cursor has been read and closed.
			cutdata();
		}
	}

	/**
	 * The previous player is stopped and released first, so only one effect sound plays at a time.
	 */
	public void soundpool(int soundresd) {
		MediaPlayerUtil.stopAndRelease(mediaPlayer);
		mediaPlayer = MediaPlayer.create(mActivity, soundresd);
		mediaPlayer.start();
	}

	/**
	 * Releases the player and cancels the timer, so a visit record that has not run yet is dropped
	 * when the screen closes.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MediaPlayerUtil.stopAndRelease(mediaPlayer);
		list = null;
		timer.cancel();
		timer = null;
	}
}
