/*
 * Lists activity records with a picture, a name, a duration and a play button that plays the row's
 * sound file from local storage. The shared state is mpostion, the row whose button shows the
 * evens_play drawable, and state, which records whether that row is taken as playing. Clicks
 * change both through selectpostion, which redraws the list so every row's button is bound again.
 * play and stop work through the player kept in ResourceDataUitl.mediaPlayer, so starting a sound
 * here first ends whatever that shared player held.
 */
package com.norsalio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsalio.activity.R;
import com.norsalio.activity.app.MyApplication;
import com.norsalio.util.MediaPlayerUtil;
import com.norsalio.util.ResourceDataUitl;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 宝贝的活动记录 adpater2
 */
public class EventsTimeAdapter2 extends
		SimpleBaseAdapte<Map<String, Object>> {
	/**
	 * Reassigned on each bind, so afterwards it refers to the last row bound. Each click listener
	 * works from its own captured position instead.
	 */
	private ImageView play_imagebut;
	private MediaPlayer player;
	private boolean state = true;
	private int mpostion = -1;

	private BitmapUtils bitmapUtils;
	/**
	 * The same list passed to the superclass, read by the click listener to get the row's "pid".
	 */
	private List<Map<String, Object>> data;

	public EventsTimeAdapter2(Context context,
			List<Map<String, Object>> items) {
		super(context, items);
		bitmapUtils = new BitmapUtils(context);
		data = items;
	}

	@Override
	public int getItemResouce() {
		return R.layout.events_item2;
	}

	@Override
	public View getItemView(final int position, View convertView) {
		Map<String, Object> map = mItems.get(position);
		
		ImageView events_img = ViewHolderUtil.getView(convertView,
				R.id.events_img2);
		TextView events_name = ViewHolderUtil.getView(convertView,
				R.id.events_name);
		TextView events_type = ViewHolderUtil.getView(convertView,
				R.id.events_type);
		TextView events_time = ViewHolderUtil.getView(convertView,
				R.id.events_time);
		play_imagebut = ViewHolderUtil.getView(convertView, R.id.play_music);
		events_name.setText(""+ map.get("name"));
		String logo = "" + map.get("image");
		int index = logo.lastIndexOf("/");
		String image = logo.substring(index + 1);
		// The sound file name comes from the last segment of "ost" and is looked up in the same
		// "pid" folder as the picture.
		String soundname = "" + map.get("ost");
		int index2 = soundname.lastIndexOf("/");
		final String sound = soundname.substring(index2 + 1);
		// totle_time is in seconds and is scaled to milliseconds for mm:ss. For example, 125 shows
		// "02:05". A missing or non-numeric value makes parseInt throw. UTC keeps a zone's offset
		// out of it.
		SimpleDateFormat format = new SimpleDateFormat("mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		events_time.setText(format.format(Integer.parseInt(""
				+ map.get("totle_time")) * 1000));

		if (mpostion == position) {
			play_imagebut.setBackgroundResource(R.drawable.evens_play);
		} else {
			play_imagebut.setBackgroundResource(R.drawable.evens_pause);
		}
		try {
			FileInputStream in = new FileInputStream(new File(
					MyApplication.FileurL + map.get("pid") + "/" + image));
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap != null) {
				events_img.setImageBitmap(bitmap);
			}
		} catch (Exception e) {
			events_img.setImageDrawable(null);
		}
		play_imagebut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// There are three cases. Another row's button plays that row. The selected row's
				// button stops playback when state is true and plays again when it is false.
				if (mpostion != position) {
					state = true;
					selectpostion(position);
					play(MyApplication.FileurL
							+ data.get(position).get("pid") + "/" + sound);

				} else {
					if (!state) {
						state = true;
						selectpostion(position);
						play(MyApplication.FileurL
								+ data.get(position).get("pid") + "/"
								+ sound);
					} else {
						state = false;
						selectpostion(-1);
						stop();
					}
				}
			}
		});

		return convertView;
	}

	public void play(String url) {
		try {
			// Stopping first releases the shared player, so one sound plays at a time. Any failure
			// in setDataSource or prepare is swallowed, which leaves the row selected without
			// sound.
			stop();
			player = new MediaPlayer();
			ResourceDataUitl.mediaPlayer = player;
			player.setDataSource(url);
			player.prepare();
			player.start();
			player.setOnCompletionListener(new OnCompletionListener() {
				// 音乐播放完毕的事件处理
				@Override
				public void onCompletion(MediaPlayer arg0) {
					// Completion clears the selection but leaves state true. A later click on that
					// row then takes the other-row branch, since mpostion is -1, and plays again.
					selectpostion(-1);
				}
			});
		} catch (Exception e) {
		}

	}

	public void pause() {
		if (player != null && player.isPlaying()) {
			player.pause();
		} else if (player != null) {
			player.start();
		}

	}

	/**
	 * This releases the shared player in ResourceDataUitl, whichever adapter started it. This
	 * adapter's own player is released by then, so pause() has none to use.
	 */
	public void stop() {
		MediaPlayerUtil.stopAndRelease(ResourceDataUitl.mediaPlayer);
		player = null;
	}

	public void selectpostion(int postion) {
		this.mpostion = postion;
		notifyDataSetChanged();
	}

}
