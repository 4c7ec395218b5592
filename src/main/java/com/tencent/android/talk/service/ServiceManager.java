/*
 * Keeps one socket to the IM server and bridges it to broadcasts. The constructor registers a
 * receiver that passes each outgoing MqttWireMessage to write, which sends in order on one writer
 * thread. start opens the socket on a new thread, announces SERVICE_START and then loops in read,
 * turning each incoming frame into a broadcast. The socket field is shared by these threads; close
 * clears it only while it still holds the socket being closed, so a newer connection is kept.
 */
package com.tencent.android.talk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.tencent.android.talk.AppInfo;
import com.tencent.android.talk.log.Logger;
import com.tencent.android.tpush.im.protocol.wire.MqttInputStream;
import com.tencent.android.tpush.im.protocol.wire.MqttPublish;
import com.tencent.android.tpush.im.protocol.wire.MqttWireMessage;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The connection to the IM server. It writes each message the client broadcasts as
 * INTERNAL_MQTT_ACTION_MESSAGE, broadcasts SERVICE_START once connected, and broadcasts what the
 * server sends: incoming messages as "package.IM_PUSH_MESSAGE", the rest as
 * INTERNAL_MQTT_CALLBACKMESSAGE; all with the message in "msg".
 */
public class ServiceManager {
	private static final String TAG = "ServiceManager";
	private static ServiceManager instance;

	private final Context context;
	/**
	 * One writer thread keeps outgoing frames in broadcast order and off the main thread.
	 */
	private final ExecutorService writer = Executors.newSingleThreadExecutor();
	/**
	 * Set by the connection thread and read by the writer thread and callers, so it is volatile.
	 */
	private volatile Socket socket;
	/**
	 * Set under the start lock and cleared in the connection thread's finally block, so a failed
	 * connect lets the next start try again.
	 */
	private volatile boolean connecting;

	private ServiceManager(Context context) {
		this.context = context.getApplicationContext();
		BroadcastReceiver outgoing = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				// Any extra that is not an MqttWireMessage is ignored.
				Object msg = intent.getSerializableExtra("msg");
				if (msg instanceof MqttWireMessage) {
					write((MqttWireMessage) msg);
				}
			}
		};
		registerPrivate(this.context, outgoing, new IntentFilter("com.tencent.android.talk.action.INTERNAL_MQTT_ACTION_MESSAGE"));
	}

	/** Registers a receiver that only this app's own broadcasts reach (API 33+; earlier ones have no such flag). */
	public static void registerPrivate(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	public static synchronized ServiceManager getInstance(Context context) {
		if (instance == null) {
			instance = new ServiceManager(context);
		}
		return instance;
	}

	public boolean isConnected() {
		Socket s = socket;
		// The field is null until a connect succeeds and again after close, so both of those
		// states count as down.
		return s != null && s.isConnected() && !s.isClosed();
	}

	/** Connects on its own thread unless connected (then answers SERVICE_START at once) or connecting. */
	public synchronized void start() {
		if (isConnected()) {
			context.sendBroadcast(new Intent("com.tencent.android.talk.action.SERVICE_START"));
			return;
		}
		if (connecting) {
			return;
		}
		connecting = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Socket s = new Socket();
				try {
					// Uses a 10-second connect timeout; the socket is stored only after the
					// connect succeeds, so isConnected stays false while connecting.
					s.connect(new InetSocketAddress(AppInfo.getHost(context), AppInfo.getPort(context)), 10000);
					socket = s;
				} catch (IOException e) {
					Logger.warn(TAG, "connect failed: " + e);
					return;
				} finally {
					// This runs on success and on failure alike.
					connecting = false;
				}
				// read then blocks this thread for as long as the connection lasts.
				context.sendBroadcast(new Intent("com.tencent.android.talk.action.SERVICE_START"));
				read(s);
			}
		}, "im-connection").start();
	}

	/** The register packet went out; its answer comes back as INTERNAL_MQTT_CALLBACKMESSAGE. */
	public void onRegisterSent() {
		Logger.info(TAG, "register sent");
	}

	private void read(Socket s) {
		try {
			MqttInputStream in = new MqttInputStream(s.getInputStream());
			while (true) {
				MqttWireMessage msg = in.readMqttWireMessage();
				Intent intent;
				if (msg instanceof MqttPublish) {
					// Publishes go to a per-app action; every other frame carries the package name
					// as a category.
					intent = new Intent(context.getPackageName() + ".IM_PUSH_MESSAGE");
				} else {
					intent = new Intent("com.tencent.android.talk.action.INTERNAL_MQTT_CALLBACKMESSAGE");
					intent.addCategory(context.getPackageName());
				}
				intent.putExtra("msg", msg);
				// setPackage limits delivery to this app.
				intent.setPackage(context.getPackageName());
				context.sendBroadcast(intent);
			}
		} catch (Exception e) {
			Logger.info(TAG, "connection closed: " + e);
		} finally {
			// The socket is closed whatever ended the loop, including end of stream.
			close(s);
		}
	}

	private void write(final MqttWireMessage msg) {
		writer.execute(new Runnable() {
			@Override
			public void run() {
				// The socket is read when the task runs, not when it is queued.
				Socket s = socket;
				try {
					OutputStream out = s.getOutputStream();
					out.write(msg.getSendByte());
					out.flush();
				} catch (Exception e) {
					Logger.warn(TAG, "send failed: " + e);
					// Closing the socket also makes the blocked read on the connection thread
					// fail, which ends that loop.
					close(s);
				}
			}
		});
	}

	private void close(Socket s) {
		try {
			if (s != null) {
				s.close();
			}
		} catch (IOException e) {
		}
		// The field is cleared only while it holds this socket, so closing an old socket does not
		// drop a newer one.
		if (socket == s) {
			socket = null;
		}
	}
}
