package com.norsalio.util;

import java.io.File;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Plays a recorded file; stopPlayer() stops what this instance started.
 */
public class BeepManager {
	private MediaPlayer player;
	private final MediaPlayer.OnCompletionListener listener;
	private final int streamType;

	/**
	 * @param listener called when playback ends, or null
	 * @param streamType the audio stream, or -1 for music
	 */
	public BeepManager(Activity activity, MediaPlayer.OnCompletionListener listener, int streamType) {
		this.listener = listener;
		this.streamType = streamType == -1 ? AudioManager.STREAM_MUSIC : streamType;
		activity.setVolumeControlStream(this.streamType);
	}

	public void playMicFile(File file) {
		stopPlayer();
		player = new MediaPlayer();
		try {
			player.setAudioStreamType(streamType);
			player.setDataSource(file.getAbsolutePath());
			if (listener != null) {
				player.setOnCompletionListener(listener);
			}
			player.prepare();
			player.start();
		} catch (Exception e) {
			stopPlayer();
		}
	}

	public void stopPlayer() {
		MediaPlayerUtil.stopAndRelease(player);
		player = null;
	}
}
