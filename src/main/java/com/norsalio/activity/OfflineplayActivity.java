/*
 * Plays one story's audio with its picture and lets the user step back and forth through a list of
 * stories or pick one from a popup list. The opening story comes from the launching intent (pid,
 * name, image, sound, index), while the list in data is filled either by a recommendation request
 * or from the local story table, depending on the "type" extra. For each story the picture and
 * sound are looked for first as a file under MyApplication.FileurL plus the pid folder, and
 * fetched from a server only when that file is absent. Playback here goes through play(), stop()
 * and pause(), which keep one MediaPlayer in both the mediaPlayer field and the static
 * ResourceDataUitl.mediaPlayer.
 */
package com.norsalio.activity;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.adapter.OfflinePopAdapter;
import com.norsalio.db.OldStoryTable;
import com.norsalio.util.AppImageLoader;
import com.norsalio.util.Constants;
import com.norsalio.util.DBManager;
import com.norsalio.util.JsonUtils;
import com.norsalio.util.MediaPlayerUtil;
import com.norsalio.util.PreferencesUtils;
import com.norsalio.util.ResourceDataUitl;
import com.norsalio.util.ToastUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfflineplayActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout offlinedetails, realtvie_title;
	private LinearLayout line_bottom;
	private ImageView back_img, offline_list_image, content_img, image_last,
			image_next, pause;

	/**
	 * True while the title bar and bottom bar are shown; tapping the picture area flips it and
	 * their visibility together.
	 */
	private boolean state = true;

	private TextView offline_name;

	private View popview;
	private ListView offline_listview;
	private PopupWindow popupWindow;

	private BitmapUtils bitmapUtils;
	/**
	 * Current story's id and the raw name, picture and sound values from the intent; pid is
	 * replaced as the user moves through data.
	 */
	private String pid, name, image, sound;

	/**
	 * Stories used by previous/next and the popup list, each a map with keys pid, name, image,
	 * sound and totle_time, where image and sound hold only the file name after the last '/'.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

	/**
	 * Position in data of the story now shown; it starts from the intent's "index" extra and is
	 * only moved by previous/next and by picking a row in the popup.
	 */
	private int index;

	/**
	 * True while audio is meant to be playing; the pause button flips it and previous/next set it
	 * back to true.
	 */
	private boolean play_state = true;
	/**
	 * This activity's handle on the player; null means play() has not run or stop() has released
	 * it, which makes pause() do nothing.
	 */
	private MediaPlayer mediaPlayer;
	@Override
	protected void initActionBar() {

	}

	@Override
	protected void initListener() {
		offlinedetails.setOnClickListener(this);
		back_img.setOnClickListener(this);
		offline_list_image.setOnClickListener(this);
		image_last.setOnClickListener(this);
		image_next.setOnClickListener(this);
		pause.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Type "0" loads recommendations for the saved uid over the network and fills data later
		// in the callback, so until the reply arrives data is empty and previous/next do nothing;
		// any other type reads the local table at once.
		if (getIntent().getStringExtra("type").equals("0")) {
			getrecoding(Constants.GETRECOMMDING,// 获取推荐
					PreferencesUtils.getString(mActivity, "uid"));
		} else {
			selectsing();
		}

		

	}

	@Override
	protected void initVariable() {

	}

	@Override
	protected void initView() {

		mActivity = this;

		bitmapUtils = new BitmapUtils(mActivity);

		offlinedetails = getView(R.id.offlinedetails);
		realtvie_title = getView(R.id.relative_title);
		line_bottom = getView(R.id.line_bottom);
		back_img = getView(R.id.back_img);
		offline_list_image = getView(R.id.offline_list_image);
		offline_name = getView(R.id.offline_name);
		content_img = getView(R.id.content_image);
		image_last = getView(R.id.image_last);
		image_next = getView(R.id.image_next);
		pause = getView(R.id.pause);

		popview = getLayoutInflater().inflate(R.layout.offline_list, null);
		offline_listview = (ListView) popview
				.findViewById(R.id.offline_list_listview);

		// Appending "" turns a missing extra into the text "null", so the path checks below then
		// look for a file named after that text instead of throwing.
		pid = getIntent().getStringExtra("pid") + "";

		name = getIntent().getStringExtra("name") + "";

		image = getIntent().getStringExtra("image") + "";
		// Only the part after the last '/' is used to find a local copy: for "a/b/c.jpg" that is
		// "c.jpg", and a value without '/' is kept whole because lastIndexOf returns -1.
		int index = image.lastIndexOf("/");
		String logo = image.substring(index + 1);

		sound = getIntent().getStringExtra("sound") + "";
		int index1 = sound.lastIndexOf("/");
		String soundurl = sound.substring(index1 + 1);

		// The "index" extra must be a decimal integer string, otherwise parseInt throws
		// NumberFormatException.
		this.index = Integer.parseInt(getIntent().getStringExtra("index"));

		// A downloaded copy at FileurL + pid + "/" + file name wins; otherwise the picture is
		// loaded from the full image value as it came in the intent.
		if (new File(MyApplication.FileurL + pid + "/" + logo).exists()) {

			bitmapUtils.display(content_img, MyApplication.FileurL + pid + "/"
					+ logo);
		} else {
			AppImageLoader.display(content_img, image);
		}

		// Audio starts on open only when the screen is on; if it is off nothing plays and
		// mediaPlayer stays null, so the pause button does nothing until another story is picked.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = pm.isScreenOn();
		
		if (isScreenOn) {
			if (new File(MyApplication.FileurL + pid + "/" + soundurl).exists()) {

				play(MyApplication.FileurL + pid + "/" + soundurl);
			} else {
				play(sound);
			}
		}

		offline_name.setText(name);

	}

	@Override
	protected int getContentView() {
		return R.layout.offflineplay;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.offlinedetails:
			if (state) {
				realtvie_title.setVisibility(View.GONE);
				line_bottom.setVisibility(View.GONE);
				state = false;
			} else {
				realtvie_title.setVisibility(View.VISIBLE);
				line_bottom.setVisibility(View.VISIBLE);
				state = true;
			}
			break;
		case R.id.offline_list_image:
			showPopwindow(data);
			break;
		case R.id.image_last:

			// At the first entry, or while data does not yet reach index, this does nothing; index
			// only moves within data.
			if (index != 0 && index <= data.size()) {
				// Example: with three stories and index 3 this steps to 2, the last valid
				// position; with index 1 it steps to 0, after which the guard stops further steps
				// back.
				index--;
				pid = data.get(index).get("pid") + "";
				offline_name.setText(data.get(index).get("name") + "");
				String logo = data.get(index).get("image") + "";
				int index1 = logo.lastIndexOf("/");
				String image = logo.substring(index1 + 1);

				String soundname = data.get(index).get("sound") + "";
				int index2 = soundname.lastIndexOf("/");
				String sound = soundname.substring(index2 + 1);

				// When no local picture exists, the URL is built from the host image address, the
				// pid and the file name.
				if (new File(MyApplication.FileurL + pid + "/" + image).exists()) {

					bitmapUtils.display(content_img, MyApplication.FileurL
							+ pid + "/" + logo);
				} else {
					bitmapUtils.display(content_img, Constants
							.getHostImageUrl()
							+ pid
							+ "/"
							+ image);
				}

				// The sound follows the same order: local copy in the pid folder first, else
				// MEDIA_URL plus the file name.
				if (new File(MyApplication.FileurL + pid + "/" + sound).exists()) {

					play(MyApplication.FileurL + pid + "/" + sound);
				} else {
					play(Constants.MEDIA_URL + sound);
				}
				// Keeps the popup list scrolled to the story now playing.
				offline_listview.setSelection(index);
				// play() has just started a fresh player, so the button state and icon are reset
				// to playing.
				play_state = true;
				pause.setImageResource(R.drawable.offline_detais_play);
			}
			break;
		case R.id.pause:
			// While play_state is true a press pauses and swaps the icon; the next press resumes
			// the same player with start() rather than restarting it.
			if (play_state) {
				pause(play_state);
				play_state = false;
				pause.setImageResource(R.drawable.offline_details_pasue);
			} else {
				pause(play_state);
				play_state = true;
				pause.setImageResource(R.drawable.offline_detais_play);
			}
			break;
		case R.id.image_next:
			// At the last entry of data, or while data is still empty, this does nothing.
			if (index < data.size() - 1) {
				// Example: with three stories, index 1 steps to 2; at index 2 the guard above
				// blocks any further step.
				index++;
				pid = data.get(index).get("pid") + "";
				offline_name.setText(data.get(index).get("name") + "");
				String logo = data.get(index).get("image") + "";
				int index1 = logo.lastIndexOf("/");
				String image = logo.substring(index1 + 1);

				String soundname = data.get(index).get("sound") + "";
				int index2 = soundname.lastIndexOf("/");
				String sound = soundname.substring(index2 + 1);

				if (new File(MyApplication.FileurL + pid + "/" + image).exists()) {

					bitmapUtils.display(content_img, MyApplication.FileurL
							+ pid + "/" + logo);
				} else {
					bitmapUtils.display(content_img, Constants
							.getHostImageUrl()
							+ pid
							+ "/"
							+ image);
				}

				if (new File(MyApplication.FileurL + pid + "/" + sound).exists()) {

					play(MyApplication.FileurL + pid + "/" + sound);
				} else {
					play(Constants.MEDIA_URL + sound);
				}
				offline_listview.setSelection(index);

				play_state = true;
				pause.setImageResource(R.drawable.offline_detais_play);
			}
			break;
		}
	}

	/**
	 * Builds a fresh adapter over the given list and a new PopupWindow around the popview inflated
	 * once in initView, then shows it below the list button.
	 */
	protected void showPopwindow(List<Map<String, Object>> list) {

		OfflinePopAdapter adapter = new OfflinePopAdapter(mActivity, list);

		offline_listview.setAdapter(adapter);

		offline_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int postion,
					long arg3) {
				// The tapped row becomes the current index, so previous/next continue from the
				// picked story; rows are read from data, the same list onClick passes in.
				index = postion;

				pid = data.get(index).get("pid") + "";

				String logo = data.get(index).get("image") + "";
				int index1 = logo.lastIndexOf("/");
				String image = logo.substring(index1 + 1);

				String soundname = data.get(index).get("sound") + "";
				int index2 = soundname.lastIndexOf("/");
				String sound = soundname.substring(index2 + 1);

				// The local file path is given to setImageURI as a parsed Uri; if the file is
				// missing, the host image URL is loaded through AppImageLoader.
				if (new File(MyApplication.FileurL + pid + "/" + image).exists()) {

					content_img.setImageURI(Uri.parse(MyApplication.FileurL
							+ pid + "/" + image));
				} else {
					AppImageLoader.display(content_img, Constants
							.getHostImageUrl() + pid + "/" + image);
				}

				if (new File(MyApplication.FileurL + pid + "/" + sound).exists()) {

					play(MyApplication.FileurL + pid + "/" + sound);
				} else {
					play(Constants.MEDIA_URL + sound);
				}

				offline_listview.setSelection(index);
				pause.setImageResource(R.drawable.offline_play);

			}
		});

		this.popupWindow = new PopupWindow(popview,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		this.popupWindow.setFocusable(true);
		this.popupWindow.setOutsideTouchable(true);
		this.popupWindow.setTouchable(true);
		// A background drawable together with setOutsideTouchable lets a tap outside the window
		// dismiss the popup.
		this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
		this.popupWindow.showAsDropDown(offline_list_image);
	}
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the shared player so audio does not keep running after the screen closes.
		stop();
	}

	/**
	 * Reads every row that OldStoryTable.select(0) returns into data, cutting image and sound down
	 * to file names so they match the local-file checks in onClick; the cursor is closed in
	 * finally even if a column read throws.
	 */
	public void selectsing() {
		OldStoryTable oldTable = new OldStoryTable(mActivity);
		DBManager.getInstance();
		Cursor cursor = oldTable.select(0);
		try {
			while (cursor.moveToNext()) {
				int pid = cursor.getInt(cursor.getColumnIndex("_id"));
				String name = cursor.getString(cursor.getColumnIndex("title"));
				String logo = cursor.getString(cursor.getColumnIndex("image"));
				int index = logo.lastIndexOf("/");
				String image = logo.substring(index + 1);
				String sound = cursor.getString(cursor.getColumnIndex("sound"));
				int index1 = sound.lastIndexOf("/");
				String soundname = sound.substring(index1 + 1);
				int totletime = cursor.getInt(cursor
						.getColumnIndex("totaltime"));
				Map<String, Object> map = new HashMap<String, Object>();

				map.put("name", name);
				map.put("image", image);
				map.put("sound", soundname);
				map.put("pid", pid);
				map.put("totle_time", totletime);
				data.add(map);

			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * Posts a request for the first page of recommendations for uid and, on a good reply, appends
	 * each entry of result.content to data in the same map shape selectsing() uses. The call is
	 * asynchronous: data grows only when onSuccess runs, and onFailure leaves it unchanged without
	 * any message.
	 */
	public void getrecoding(String requestUrl, String uid) {
		RequestParams params = new RequestParams();
		// Current time in milliseconds, sent as text.
		String time = System.currentTimeMillis() + "";
		params.addBodyParameter("timestamp", time);
		params.addBodyParameter("format", "json");
		params.addBodyParameter("v", "1.0");
		params.addBodyParameter("sign", "0");
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("page", "1");
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST,
				requestUrl, params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("result", responseInfo.result + "");
						if (responseInfo.statusCode != 200) {
							ToastUtil.show(mActivity, "服务器请求有误");
						} else {
							Map<String, Object> dataMap = JsonUtils
									.parseData(responseInfo.result);
							// Success is recognized only when the string form of ret is exactly
							// "1.0", as a double 1 prints; an integer 1 would print as "1" and the
							// content would be skipped.
							String state = String.valueOf(dataMap.get("ret"));
							if (state != null && state.equals("1.0")) {
								Map<String, Object> resultmap = (Map<String, Object>) dataMap
										.get("result");
								List<Map<String, Object>> contentmap = (List<Map<String, Object>>) resultmap
										.get("content");
								for (int i = 0; i < contentmap.size(); i++) {

									// sid and totalTime are read through their text form as floats
									// and cut to int, so "42" and 42.0 both give 42.
									double pid = Float.valueOf(contentmap
											.get(i).get("sid") + "");

									String soundurl = contentmap.get(i)
											.get("sound") + "";
									int index = soundurl.lastIndexOf("/");
									String sound = soundurl.substring(index + 1);
									double totaltime = Float
											.valueOf(contentmap.get(i).get(
													"totalTime")
													+ "");
									String name = contentmap.get(i).get("title")
											+ "";
									String logo = contentmap.get(i).get("image")
											+ "";
									int index1 = logo.lastIndexOf("/");
									String image = logo.substring(index1 + 1);
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("pid", (int) pid);
									map.put("image", image);
									map.put("sound", sound);
									map.put("totle_time", (int) totaltime);
									map.put("name", name);

									data.add(map);

								}

							}
						}

					}

				});

	}
	/**
	 * Stops and releases any previous player first, then prepares the new source synchronously, so
	 * the calling thread waits until the file or URL is ready. Any exception from setDataSource,
	 * prepare or start is swallowed: nothing plays and no message is shown.
	 */
	public void play(String url) {
		stop();
		try {
			mediaPlayer = new MediaPlayer();
			// The player is also stored in the static ResourceDataUitl.mediaPlayer, and stop()
			// releases whatever player that field holds at the time.
			ResourceDataUitl.mediaPlayer = mediaPlayer;
			ResourceDataUitl.mediaPlayer.setDataSource(url);
			ResourceDataUitl.mediaPlayer.prepare();
			ResourceDataUitl.mediaPlayer.start();
		} catch (Exception e) {
		}

	}

	public void stop() {
		MediaPlayerUtil.stopAndRelease(ResourceDataUitl.mediaPlayer);
		// Clearing the field makes pause() do nothing until the next play().
		mediaPlayer = null;
	}

	/**
	 * true pauses and false resumes; does nothing until play() has made a player.
	 */
	public void pause(boolean state) {
		if (mediaPlayer == null) {
			return;
		}
		// The null check above uses this activity's field, while the call goes to the static copy
		// that play() set to the same object.
		if (state) {
			ResourceDataUitl.mediaPlayer.pause();
		} else {
			ResourceDataUitl.mediaPlayer.start();
		}
	}

}
