/*
 * One MediaRecorder per recording: start creates and configures it, and stop releases it and
 * clears the field.
 */
package com.norsalio.util;

import java.io.File;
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
		// MediaRecorder requires this order: source, format, encoder, output file, prepare, start.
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
	}
}
