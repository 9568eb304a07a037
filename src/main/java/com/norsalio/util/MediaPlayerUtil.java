package com.norsalio.util;

import android.media.MediaPlayer;

public class MediaPlayerUtil {
	/**
	 * Stops the player if it is playing and releases it. Null and already released players are
	 * accepted, since callers pass shared fields that are never cleared.
	 */
	public static void stopAndRelease(MediaPlayer mediaPlayer) {
		if (mediaPlayer == null) {
			return;
		}
		try {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
		} catch (Exception e) {
		}
		try {
			mediaPlayer.release();
		} catch (Exception e) {
		}
	}
}
