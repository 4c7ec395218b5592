package com.tencent.android.talk;

/** A finished recording: the file and its length in seconds. */
public class VoiceResult {
	public String fileAbsolutePath;
	/**
	 * Whole seconds, rounded down, so a recording under one second gives 0.
	 */
	public int timeLen;
}
