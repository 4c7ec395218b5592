/*
 * Stores chat messages in a single SQLite table, messages, in imcloud_messages.db, and rebuilds
 * typed messages from its rows. saveMessage flattens an IMMessage, plus any image or voice fields,
 * into a row tagged with the current local user. countMessages and queryMessages select one
 * conversation through the shared CONVERSATION clause, and read turns rows back into IMMessage,
 * ImageMessage or VoiceMessage by contentType. Every public method is static and synchronized on
 * the class, as is db, which creates the helper lazily on first use.
 */
package com.tencent.android.talk.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.android.talk.IMCloudManager;
import com.tencent.android.talk.IMMessage;
import com.tencent.android.talk.ImageMessage;
import com.tencent.android.talk.VoiceMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chat history in SQLite, kept per local (logged-in) user. A one-to-one conversation with X
 * holds the messages received from X and those sent to X; a group conversation those whose toUser
 * is the group.
 */
public class MessageStore extends SQLiteOpenHelper {
	/**
	 * Created by db on first use; only the application context is kept, so any Context may be
	 * passed in.
	 */
	private static MessageStore instance;

	private MessageStore(Context context) {
		super(context.getApplicationContext(), "imcloud_messages.db", null, 1);
	}

	private static synchronized SQLiteDatabase db(Context context) {
		if (instance == null) {
			instance = new MessageStore(context);
		}
		// SQLiteOpenHelper opens the database once and hands back the same open database on later
		// calls.
		return instance.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Image and voice rows share localPath and remotePath; smallUrl, bigUrl and voiceTime stay
		// null for message kinds that do not set them.
		db.execSQL("create table messages(_id integer primary key autoincrement, localUser text, sentFlag integer, seqId integer,"
				+ " msgId integer, fromUser text, toUser text, content text, utime integer, localTime integer,"
				+ " type integer, msgType integer, contentType integer, localPath text, remotePath text,"
				+ " smallUrl text, bigUrl text, voiceTime integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static synchronized void saveMessage(Context context, IMMessage msg) {
		// The caller's message object gets this localTime as well, so it matches the stored row.
		msg.localTime = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		// The row belongs to whoever is logged in at save time, and the conversation queries later
		// filter on the user logged in when they run.
		values.put("localUser", IMCloudManager.getLocalUseId(context));
		values.put("sentFlag", msg.sentFlag);
		values.put("seqId", msg.seqId);
		values.put("msgId", msg.msgId);
		values.put("fromUser", msg.fromUser);
		values.put("toUser", msg.toUser);
		values.put("content", msg.content);
		values.put("utime", msg.utime);
		values.put("localTime", msg.localTime);
		values.put("type", msg.type);
		values.put("msgType", msg.msgType);
		values.put("contentType", msg.contentType);
		if (msg instanceof ImageMessage) {
			ImageMessage image = (ImageMessage) msg;
			values.put("localPath", image.localImageUrl);
			values.put("remotePath", image.remoteImageUrl);
			values.put("smallUrl", image.smallImageUrl);
			values.put("bigUrl", image.bigImageUrl);
		} else if (msg instanceof VoiceMessage) {
			VoiceMessage voice = (VoiceMessage) msg;
			values.put("localPath", voice.localVoicePath);
			values.put("remotePath", voice.remoteVoicePath);
			values.put("voiceTime", voice.voiceTime);
		}
		db(context).insert("messages", null, values);
	}

	/** Deletes the stored copies of the message sent with this sequence id. */
	public static synchronized void deleteMessage(Context context, long seqId) {
		// No unique constraint holds on seqId, so every row with this value is removed, whichever
		// local user saved it.
		db(context).delete("messages", "seqId=?", new String[] { String.valueOf(seqId) });
	}

	/**
	 * The placeholders bind in this order: local user, msgType, then the id three times, as the
	 * group's toUser, the sender and the recipient.
	 */
	private static final String CONVERSATION = "localUser=? and msgType=? and ((msgType=1 and toUser=?)"
			+ " or (msgType=0 and ((type=0 and fromUser=?) or (type=1 and toUser=?))))";

	private static String[] conversation(Context context, String id, int msgType) {
		return new String[] { IMCloudManager.getLocalUseId(context), String.valueOf(msgType), id, id, id };
	}

	public static synchronized int countMessages(Context context, String id, int msgType) {
		Cursor c = db(context).rawQuery("select count(*) from messages where " + CONVERSATION, conversation(context, id, msgType));
		try {
			// An empty result gives 0.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** Skips the offset newest messages of the conversation and returns the next count, oldest first. */
	public static synchronized List<IMMessage> queryMessages(Context context, String id, int msgType, int offset, int count) {
		// The limit string is "offset,count": with 50 stored messages, offset 0 and count 20 take
		// the 20 newest, and offset 20 takes the next 20; equal utime values fall back to
		// insertion order.
		Cursor c = db(context).query("messages", null, CONVERSATION, conversation(context, id, msgType), null, null,
				"utime desc, _id desc", offset + "," + count);
		List<IMMessage> list = read(c);
		// The rows arrive newest first, so the list is reversed to put the oldest first.
		Collections.reverse(list);
		return list;
	}

	/** The newest stored message, or an empty one. */
	public static synchronized IMMessage getLastMessage(Context context) {
		// This query filters on no local user and orders by insertion (_id), not by utime.
		List<IMMessage> list = read(db(context).query("messages", null, null, null, null, null, "_id desc", "1"));
		return list.isEmpty() ? new IMMessage() : list.get(0);
	}

	private static List<IMMessage> read(Cursor c) {
		List<IMMessage> list = new ArrayList<IMMessage>();
		while (c.moveToNext()) {
			IMMessage m = new IMMessage(c.getInt(c.getColumnIndex("sentFlag")), c.getLong(c.getColumnIndex("seqId")),
					c.getLong(c.getColumnIndex("msgId")), c.getString(c.getColumnIndex("fromUser")),
					c.getString(c.getColumnIndex("toUser")), c.getString(c.getColumnIndex("content")),
					c.getLong(c.getColumnIndex("utime")), c.getInt(c.getColumnIndex("type")),
					c.getInt(c.getColumnIndex("msgType")), c.getInt(c.getColumnIndex("contentType")));
			m.localTime = c.getLong(c.getColumnIndex("localTime"));
			String local = c.getString(c.getColumnIndex("localPath"));
			String remote = c.getString(c.getColumnIndex("remotePath"));
			// contentType 1 builds an ImageMessage and 2 a VoiceMessage; any other value stays a
			// plain IMMessage, and the two paths read above are then left unused.
			if (m.contentType == 1) {
				m = new ImageMessage(m, local, remote, c.getString(c.getColumnIndex("smallUrl")),
						c.getString(c.getColumnIndex("bigUrl")));
			} else if (m.contentType == 2) {
				m = new VoiceMessage(m, remote, local, c.getInt(c.getColumnIndex("voiceTime")));
			}
			list.add(m);
		}
		// The cursor is closed here, so callers must not use it after read returns.
		c.close();
		return list;
	}
}
