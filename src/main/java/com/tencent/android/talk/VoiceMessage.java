package com.tencent.android.talk;

/** A voice message: its URL on the media server, the local file, and its length in seconds. */
public class VoiceMessage extends IMMessage {
	private static final long serialVersionUID = 1L;

	public String remoteVoicePath;
	public String localVoicePath;
	public int voiceTime;

	/**
	 * The remote path comes before the local one.
	 */
	public VoiceMessage(IMMessage message, String remoteVoicePath, String localVoicePath, int voiceTime) {
		super(message);
		// Content type 2 makes MessageStore read the row back as a VoiceMessage.
		this.contentType = 2;
		this.remoteVoicePath = remoteVoicePath;
		this.localVoicePath = localVoicePath;
		this.voiceTime = voiceTime;
	}
}
