/*
 * Keeps a per-user conversation summary in step with each incoming message. onReceive loads the
 * list stored under the logged-in user's id through DataHelper, updates or appends the entry for
 * the message's conversation and writes the list back. Only then does it post the notification and
 * broadcast. Saving before broadcasting means a screen that reloads the list on IM_LISTVIEW
 * already sees the change, because putSettings commits synchronously.
 */
package com.kevin.health.pedometer.ImTalk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.kevin.health.pedometer.ImTalk.po.IMListInfo;
import com.kevin.health.pedometer.ImTalk.util.DataHelper;
import com.tencent.android.talk.IMCloudManager;
import com.tencent.android.talk.IMMessage;

/**
 * An incoming message, already stored by the IM client: puts it in the logged-in user's
 * conversation list, posts a notification, and tells the open screens (IM_LISTVIEW, and
 * UPDATE_DETAIL with "im_message").
 */
public class IMMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Object obj = intent.getSerializableExtra("im_message");
		if (!(obj instanceof IMMessage)) {
			return;
		}
		IMMessage msg = (IMMessage) obj;
		Context app = context.getApplicationContext();
		String userId = IMCloudManager.getLocalUseId(app);
		Object stored = DataHelper.getSettings(app, userId);
		// If nothing is stored yet, or the stored value is of another type, the code starts from
		// an empty list.
		IMListInfo info = stored instanceof IMListInfo ? (IMListInfo) stored : new IMListInfo();
		boolean found = false;
		// The loop does not stop at the first hit. Every matching entry takes the new preview,
		// time and types, so any duplicates stay in step.
		for (IMMessage entry : info.getUserAll()) {
			// One-to-one entries are keyed by the other user in fromUser, group entries by the group in toUser.
			boolean same = entry.msgType == msg.msgType
					&& (msg.msgType == 1 ? msg.toUser.equals(entry.toUser) : msg.fromUser.equals(entry.fromUser));
			if (same) {
				entry.content = msg.content;
				entry.utime = msg.utime;
				entry.contentType = msg.contentType;
				entry.type = msg.type;
				found = true;
			}
		}
		// A conversation seen for the first time keeps the whole incoming object as its entry.
		if (!found) {
			info.getUserAll().add(msg);
		}
		DataHelper.putSettings(app, userId, info);
		notify(app, userId, msg);
		app.sendBroadcast(new Intent("com.qq.imdemo.activity.IM_LISTVIEW"));
		app.sendBroadcast(new Intent("com.qq.imdemo.activity.UPDATE_DETAIL").putExtra("im_message", msg).setPackage(app.getPackageName()));
	}

	private void notify(Context context, String userId, IMMessage msg) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent open = new Intent(context, IMActivity.class).putExtra("userID", userId)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT makes all of these notifications share one
		// PendingIntent, whose extras follow the latest post.
		PendingIntent pending = PendingIntent.getActivity(context, 0, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel("im", "聊天消息", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, "im");
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(msg.fromUser)
				.setContentText(msg.content).setAutoCancel(true).setContentIntent(pending);
		// The id is per conversation, so a newer message from the same sender or group replaces
		// the earlier notification instead of stacking.
		manager.notify(msg.msgType == 1 ? msg.toUser.hashCode() : msg.fromUser.hashCode(), builder.build());
	}
}
