package com.tencent.android.talk;

import java.io.Serializable;

/**
 * One chat message. type: 0 received, 1 sent. msgType: 0 one-to-one, 1 group (toUser is the
 * group). contentType: 0 text, 1 image, 2 voice. sentFlag: 0 sent, 1 failed, 2 to send, 3 sending,
 * 4 to resend.
 */
public class IMMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	public int sentFlag;
	public long seqId;
	public long msgId;
	/**
	 * These default to "" rather than null, so comparisons on an unset message do not fail.
	 */
	public String fromUser = "";
	public String toUser = "";
	public String content = "";
	/** Server time of the message, in milliseconds. */
	public long utime;
	/** Local time when it was stored. */
	public long localTime;
	public int type;
	public int msgType;
	public int contentType;

	public IMMessage() {
	}

	public IMMessage(int sentFlag, long seqId, long msgId, String fromUser, String toUser, String content, long utime,
			int type, int msgType) {
		// contentType is 0, which means text.
		this(sentFlag, seqId, msgId, fromUser, toUser, content, utime, type, msgType, 0);
	}

	public IMMessage(int sentFlag, long seqId, long msgId, String fromUser, String toUser, String content, long utime,
			int type, int msgType, int contentType) {
		this.sentFlag = sentFlag;
		this.seqId = seqId;
		this.msgId = msgId;
		this.fromUser = fromUser;
		this.toUser = toUser;
		this.content = content;
		this.utime = utime;
		this.type = type;
		this.msgType = msgType;
		this.contentType = contentType;
	}

	/** A copy of the base fields, for the media messages that wrap a message. */
	protected IMMessage(IMMessage m) {
		this(m.sentFlag, m.seqId, m.msgId, m.fromUser, m.toUser, m.content, m.utime, m.type, m.msgType, m.contentType);
		// localTime is not a constructor argument, so it is copied separately.
		this.localTime = m.localTime;
	}
}
