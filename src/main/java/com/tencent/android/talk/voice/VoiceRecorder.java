/*
 * A singleton microphone recorder whose start, stop and discard are synchronized on the one
 * instance. start discards any earlier recording, opens a new timestamped AMR file in the app's
 * external "voice" folder and begins the animate loop. stop releases the recorder and returns the
 * file with its length, while discard releases it and deletes the file. release serves both and
 * also stops the animation.
 */
package com.tencent.android.talk.voice;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import com.tencent.android.talk.VoiceResult;
import com.tencent.android.talk.log.Logger;

import java.io.File;

/**
 * Records from the microphone into an AMR file. While recording, the handler gets a message every
 * 200 ms whose what steps through 0 to levels - 1, for the screen's recording animation.
 */
public class VoiceRecorder {
	private static VoiceRecorder instance;

	private final Context context;
	/**
	 * Each getInstance call with a non-null handler replaces this one; passing null keeps the old
	 * handler.
	 */
	private Handler handler;
	private MediaRecorder recorder;
	private File file;
	private long startTime;
	private int levels;
	private int step;
	private final Runnable animate = new Runnable() {
		@Override
		public void run() {
			if (recorder != null && handler != null) {
				// With levels 4, what runs 0, 1, 2, 3, 0 and so on; the loop ends once release
				// clears recorder or removes the callback.
				handler.sendEmptyMessage(step++ % levels);
				handler.postDelayed(this, 200);
			}
		}
	};

	private VoiceRecorder(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized VoiceRecorder getInstance(Handler handler, Context context) {
		if (instance == null) {
			instance = new VoiceRecorder(context);
		}
		if (handler != null) {
			instance.handler = handler;
		}
		return instance;
	}

	public synchronized void start(String name, int levels) {
		discard();
		File dir = new File(context.getExternalFilesDir(null), "voice");
		dir.mkdirs();
		// For example, name "chat" gives chat_<millis>.amr, while a null or empty name gives
		// <millis>.amr.
		file = new File(dir, (name == null || name.length() == 0 ? "" : name + "_") + System.currentTimeMillis() + ".amr");
		// Values below 1 become 1, so the modulo in animate never divides by zero.
		this.levels = Math.max(levels, 1);
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(file.getAbsolutePath());
		try {
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			// discard releases the recorder and deletes the half-made file before the exception is
			// thrown.
			discard();
			throw new IllegalStateException("cannot record", e);
		}
		startTime = SystemClock.elapsedRealtime();
		step = 0;
		if (handler != null) {
			handler.post(animate);
		}
	}

	/** Ends the recording; null when none runs. The length is in whole seconds. */
	public synchronized VoiceResult stop() {
		if (recorder == null) {
			return null;
		}
		release();
		VoiceResult result = new VoiceResult();
		result.fileAbsolutePath = file.getAbsolutePath();
		// The length is truncated to whole seconds: 2.9 s gives 2.
		result.timeLen = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
		return result;
	}

	/** Ends any recording and deletes its file. */
	public synchronized void discard() {
		if (recorder != null) {
			release();
		}
		if (file != null) {
			file.delete();
			file = null;
		}
	}

	private void release() {
		try {
			// MediaRecorder.stop throws a RuntimeException when no audio was captured; the
			// exception is logged so release still runs.
			recorder.stop();
		} catch (RuntimeException e) {
			Logger.warn("VoiceRecorder", "stop: " + e);
		}
		recorder.release();
		recorder = null;
		if (handler != null) {
			handler.removeCallbacks(animate);
		}
	}
}
