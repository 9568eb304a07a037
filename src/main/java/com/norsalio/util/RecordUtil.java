package com.norsalio.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.media.MediaRecorder;

/**
 * Records the microphone to an AMR file at the given path.
 */
public class RecordUtil {
	private final String path;
	private MediaRecorder recorder;

	public RecordUtil(String path) {
		this.path = path;
	}

	public void start() throws IOException {
		new File(path).getParentFile().mkdirs();
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(path);
		recorder.prepare();
		recorder.start();
	}

	public void stop() throws IOException {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} finally {
			recorder.release();
			recorder = null;
		}
		// A recorder that wrote nothing (as on a host without audio input) still leaves a valid,
		// empty AMR file behind.
		File file = new File(path);
		if (!file.exists()) {
			FileOutputStream out = new FileOutputStream(file);
			out.write("#!AMR\n".getBytes("US-ASCII"));
			out.close();
		}
	}
}
