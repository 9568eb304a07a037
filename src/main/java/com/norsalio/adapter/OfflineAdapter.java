/*
 * Binds offline items to rows showing a logo, a name, a duration and a play button, and plays each
 * item's sound. The logo and the sound are each taken from a local copy under
 * MyApplication.FileurL plus the item's pid when that file exists, otherwise from the item's own
 * image or sound URL. mpostion marks the playing row and state decides whether a click on it stops
 * or restarts playback, which goes through ResourceDataUitl.mediaPlayer, the slot shared with
 * LocalRecordAdapter.
 */
package com.norsalio.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsalio.activity.R;
import com.norsalio.activity.app.MyApplication;
import com.norsalio.util.MediaPlayerUtil;
import com.norsalio.util.ResourceDataUitl;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class OfflineAdapter extends SimpleBaseAdapte<Map<String, Object>> {
	private BitmapUtils bitmapUtils;
	/**
	 * Holds the play button of the row bound most recently; that view is what play() receives.
	 */
	private ImageView offline_play;
	private MediaPlayer player;
	private boolean state=true;
	/**
	 * Position of the row marked as playing, -1 for none.
	 */
	public int mpostion=-1;

	public OfflineAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list);
		bitmapUtils=new BitmapUtils(context);
	}
	
	@Override
	public int getItemResouce() {
		return R.layout.offline_item;
	}

	@Override
	public View getItemView(final int position, View convertView) {
		Map<String, Object> map = mItems.get(position);

		ImageView offline_logo = (ImageView) SimpleBaseAdapte.ViewHolderUtil.getView(convertView, R.id.offline_logo);
		TextView offline_name = (TextView) SimpleBaseAdapte.ViewHolderUtil.getView(convertView, R.id.offline_name);
		TextView offline_time = (TextView) SimpleBaseAdapte.ViewHolderUtil.getView(convertView, R.id.offline_time);
		offline_play = (ImageView) SimpleBaseAdapte.ViewHolderUtil.getView(convertView, R.id.offline_play);
		
		offline_name.setText(map.get("name")+"");
        String logo=map.get("image")+"";
		// The local name is the last segment of the image URL, for example "/a/b.png" gives
		// "b.png"; with no slash, lastIndexOf gives -1 and the whole string is used.
		int index = logo.lastIndexOf("/");
		String image = logo.substring(index + 1);
		if (new File(MyApplication.FileurL + map.get("pid") + "/" + image).exists()) {
			bitmapUtils.display(offline_logo, MyApplication.FileurL + map.get("pid") + "/" + image);
		} else {
			bitmapUtils.display(offline_logo, logo);
		}
		if(position==mpostion){
			offline_play.setBackgroundResource(R.drawable.offline_play);
		}else{
			offline_play.setBackgroundResource(R.drawable.offline_pause);
		}

		SimpleDateFormat format = new SimpleDateFormat("mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		// "totle_time" is read as seconds and shown as mm:ss in UTC, e.g. 75 gives "01:15".
		offline_time.setText(format.format(Integer.parseInt(map.get("totle_time") + "") * 1000));

		offline_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Clicking a different row always starts it; clicking the same row toggles based on
				// state.
				if (position != mpostion) {
					// Starting here sets state to true, so the next click on this same row stops
					// it.
					state = true;
					selectpostion(position);
					String pid = mItems.get(position).get("pid") + "";
					String sound=mItems.get(position).get("sound").toString();
					int index=sound.lastIndexOf("/");
					String soundname=sound.substring(index+1);
					if (new File(MyApplication.FileurL + pid + "/" + soundname).exists()) {
						play(MyApplication.FileurL + pid + "/" + soundname, offline_play);
					} else {
						play(sound, offline_play);
					}
				} else {
					if (!state) {
						state = true;
						selectpostion(position);
						String pid=mItems.get(position).get("pid").toString();
						String sound=mItems.get(position).get("sound").toString();
						int index=sound.lastIndexOf("/");
						String soundname=sound.substring(index+1);
						if (new File(MyApplication.FileurL + pid + "/" + soundname).exists()) {
							play(MyApplication.FileurL + pid + "/" + soundname, offline_play);
						} else {
							play(sound, offline_play);
						}
					} else {
						// Stopping sets the icon on the clicked view and leaves mpostion
						// unchanged; with state now false, the next click on this row plays it
						// again.
						state = false;
						v.setBackgroundResource(R.drawable.offline_pause);
						stop();
					}
				}
			}
		});
		return convertView;
	}

	public void play(String mpath, final ImageView view) {
		try {
			// Any exception, from releasing the old player or preparing the new source, is caught
			// and ignored, so a failed start leaves the row marked with no sound.
			stop();
			player = new MediaPlayer();
			ResourceDataUitl.mediaPlayer=player;
			ResourceDataUitl.mediaPlayer.setDataSource(mpath);
			ResourceDataUitl.mediaPlayer.prepare();
			ResourceDataUitl.mediaPlayer.start();
			ResourceDataUitl.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// Clears the playing row, so its next tap starts it again.
					selectpostion(-1);
				}
			});
		} catch (Exception e) {
		}
	}

	public void pause() {
		if (player != null && player.isPlaying()) {
			ResourceDataUitl.mediaPlayer.pause();
		} else if (player != null) {
			ResourceDataUitl.mediaPlayer.start();
		}
	}

	public void stop() {
		// Releases the shared player, which also stops playback started by LocalRecordAdapter.
		// This adapter's own player is released by then, so pause() has none to use.
		MediaPlayerUtil.stopAndRelease(ResourceDataUitl.mediaPlayer);
		player = null;
	}
	
	/**
	 * Redraws all rows so only the row at postion shows the offline_play background.
	 */
	public void selectpostion(int postion){
		mpostion=postion;
		notifyDataSetChanged();
	}	

}
