/*
 * Static client for an MQTT-style messaging channel: public calls build wire messages (register,
 * set and unset user id, publish, publish ack, add group) and queue them in sendQueue. Queued
 * messages go out through an app-private broadcast to a background push service, which is started
 * first when needed. Replies come back through IMCloudCallBackReceiver into handleCallBackMsg,
 * which finds the original request by message id in localSendMsgs and the caller's callback in
 * callbacks. It then updates the cached user id or registered app id, stores chat rows in
 * MessageStore, and runs the callback on TaskScheduler; a timeout task guards each tracked
 * callback. Until a register ack sets registeredAppId, only the register message may leave the
 * queue, so every other send waits behind it. Media is uploaded by MediaUploader, with the
 * serialized publish frame attached as a Base64 extra.
 */
package com.tencent.android.talk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.tencent.android.talk.core.MessageStore;
import com.tencent.android.talk.core.TalkHelper;
import com.tencent.android.talk.core.TaskScheduler;
import com.tencent.android.talk.model.RegisterInfo;
import com.tencent.android.talk.log.Logger;
import com.tencent.android.talk.storage.LastMsgIdStore;
import com.tencent.android.talk.device.DeviceInfo;
import com.tencent.android.talk.voice.VoiceRecorder;
import com.tencent.android.talk.net.MediaUploader;
import com.tencent.android.talk.service.ServiceManager;
import com.tencent.android.talk.service.util.PreferenceHelper;
import com.tencent.android.talk.service.util.ServiceHelper;
import com.tencent.android.talk.service.util.StringUtil;
import com.tencent.android.tpush.im.protocol.MqttMessage;
import com.tencent.android.tpush.im.protocol.wire.MqttAck;
import com.tencent.android.tpush.im.protocol.wire.MqttAddGroup;
import com.tencent.android.tpush.im.protocol.wire.MqttExpand;
import com.tencent.android.tpush.im.protocol.wire.MqttExpandAck;
import com.tencent.android.tpush.im.protocol.wire.MqttPubAck;
import com.tencent.android.tpush.im.protocol.wire.MqttPublish;
import com.tencent.android.tpush.im.protocol.wire.MqttSetUserId;
import com.tencent.android.tpush.im.protocol.wire.MqttUnSetUseId;
import com.tencent.android.tpush.im.protocol.wire.MqttWireMessage;
import com.tencent.teg.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all state in static fields, so every caller in the process shares one queue, one callback
 * table and one cached user id.
 */
public class IMCloudManager {
	final static String	logTag				= IMCloudManager.class.getSimpleName();

	/**
	 * Error codes handed to IMCloudCallback.onFail; the send wrappers report
	 * ERRORCODE_CHARACTER_ENCODING for any exception from the text or media path, not only for
	 * encoding errors.
	 */
	public static final int	ERRORCODE_TIMEOUT	       = 1;
	// 超时时间
	public static final int	TIMEOUT				       = 40000;
	/**
	 * 未登录错误
	 */
	public static final int	ERRORCODE_NOT_LOGINED	  = 2;

	/**
	 * useid为空
	 */
	public static final int	ERRORCODE_NULL_USERID	  = 3;

	/**
	 * 字符编码转换错误
	 */
	public static final int	ERRORCODE_CHARACTER_ENCODING	= 4;

	/**
	 * message为空
	 */
	public static final int	ERRORCODE_NULL_MSG	      = 5;

	/**
	 * ticket为空
	 */
	public static final int	ERRORCODE_NULL_TICKET	  = 6;


	/**
	 * Becomes true after the first init, but init runs again on every call while registeredAppId
	 * is still -1, repeating channel setup and the register check until a register ack arrives.
	 */
	private static volatile AtomicBoolean	   initialized		                   	        = new AtomicBoolean(
																	                            false);

	// 回调管理
	public static ConcurrentHashMap			       callbacks			                    = new ConcurrentHashMap();

	// 广播接收器
	private static IMCloudCallBackReceiver	   callBackReceiver	         	                = null;

	/**
	 * Outgoing wire messages in send order; enqueueMessage may swap in a new queue instance to put
	 * the register message at the head, so the field is not final.
	 */
	private static ConcurrentLinkedQueue	     sendQueue			                        = new ConcurrentLinkedQueue();

	/**
	 * -1 means not registered; set from stored register info in checkRegisterInfo or from the
	 * server reply in handleRegisterCallback, and it gates sendQueMsgs.
	 */
	private static int	                       registeredAppId		                      = -1;

	/**
	 * Cache of the preference "com.tencent.im.userid"; an empty value means no user is logged in
	 * and is re-read from preferences on each getLocalUseId call.
	 */
	private static String	                     localUserId			                        = "";

	/**
	 * One reused task; startSerivce cancels any pending run before rescheduling it, so at most one
	 * start timeout is pending.
	 */
	static ServiceStartTimeoutTask	          startTimeoutTask;

	/**
	 * Message id to sent request, kept until the matching ack so handlers can recover the user id
	 * or payload; msgAck, addGroup and register do not add entries here.
	 */
	public static ConcurrentHashMap	          localSendMsgs		                          = new ConcurrentHashMap();

	// 超时任务map
	private static Map							          timeoutTasks			                    = new ConcurrentHashMap();

	/**
	 * Built once and resent as-is by later register calls, so retries keep the same message id and
	 * the server's ack matches either attempt.
	 */
	private static MqttExpand	                registerMessage;
	
	/**
	 * Filled from a successful register ack.
	 */
	private static String                      registeredPkgName = null;

	/**
	 * Set in startSerivce; while true, sendMessage does not flush but schedules a
	 * ServiceRestartTask one second later.
	 */
	static volatile boolean					          serviceStarting		                      = false;

	/**
	 * Created lazily on the first service start and reused for every later receiver registration.
	 */
	private static ServiceStartReceiver					serviceStartReceiver                 	= null;

	/**
	 * Null until first read or set, so the preference is read from storage at most once per
	 * process unless a setter runs.
	 */
	private static Boolean					          autoSpeakerOn		                        = null;

	/**
	 * Same lazy cache pattern as autoSpeakerOn, with a default of false instead of true.
	 */
	private static Boolean					          autoSwitchOn			                        = null;
	
	/**
	 * Always returns true. The receiver is registered before checkRegisterInfo because that step
	 * may send a register message, and its ack must have somewhere to land.
	 */
	private static boolean init(Context context) {
		if (!initialized.get() || registeredAppId == -1) {
			Logger.verbose(logTag, "Action -> init");
			TalkHelper.initPushChannel(context);// 推送通道的初始化
			registerReceiver( context );
			checkRegisterInfo(context);
			checkOldService(context);
			initialized.set(true);
		}
		return true;
	}

	/**
	 * Runs only when ServiceHelper reports no start is needed. It reads stored service info JSON
	 * and, if its "v" is below 10.01 (the version this code reports in its register payload),
	 * stops that package's service and schedules a cleanup 500 later. A missing "v" defaults to 0
	 * and is stopped; malformed JSON is ignored.
	 */
	private static void checkOldService(Context cx) {
		if (!ServiceHelper.needStartService(cx)) {
			String jsonStr = ServiceHelper.getServiceInfo(cx);
			if (!StringUtil.isEmpty(jsonStr)) {
				try {
					JSONObject json = new JSONObject(jsonStr);
					String pkgName = json.optString("p", null);
					if (!StringUtil.isEmpty(pkgName)) {
						float version = (float) json.optDouble("v", 0);
						if (version < 10.01f) {
							stopOldService(cx, pkgName);
							TaskScheduler.getInstance().schedule(new OldServiceCleanupTask(cx), 500);
						}
					}
				} catch (JSONException e) {
				}
			}
		}
	}

	/**
	 * Adds the package name as a category so only receivers whose filter declares that category
	 * match the stop broadcast.
	 */
	private static void stopOldService(Context cx, String pkgName) {
		Logger.info(logTag, "stopOldService " + pkgName);
		Intent intent = new Intent("com.tencent.android.talk.action.IM_CLOUD_STOP_SERVICE");
		intent.addCategory(pkgName);
		cx.sendBroadcast(intent);
	}

	public static boolean isValidUserId(String userId) {
		if (userId == null)
			return false;
		Pattern p = Pattern.compile("^[0-9a-zA-Z_@.]{0,50}$");
		Matcher m = p.matcher(userId);
		return m.matches();
	}

	/**
	 * Reads the encoded register info, where "p" is compared to this package and "a" holds a saved
	 * app id. With a matching package and a=100: if the current app id is 100, it returns without
	 * registering; if the current id is 200, registeredAppId is reset to -1 and register runs. A
	 * parse failure also resets to -1.
	 */
	private static void checkRegisterInfo(Context cx) {
		String regInfo = PreferenceHelper.getString(cx, StringUtil.encodeKey("com.tencent.im.registerinfo"), null);
		if (!StringUtil.isEmpty(regInfo)) {
			regInfo = TalkHelper.decode(cx, regInfo);
		}
		if (!StringUtil.isEmpty(regInfo)) {
			try {
				JSONObject json = new JSONObject(regInfo);
				int appid = AppInfo.getAppId(cx);
				String pkgName = json.optString("p", "");
				int savedAppId = json.optInt("a", -1);
				if (cx.getPackageName().equals(pkgName)){
					registeredAppId = savedAppId;
				}
				if (appid != registeredAppId) {
					registeredAppId = -1;
				} else {
					return;
				}
			} catch (Exception e) {
				registeredAppId = -1;
			}
		}
		// Also reached when no register info is stored, so a first run always sends a register
		// message.
		if (registeredAppId == -1) {
			register(cx, null);
		}
	}

	/**
	 * With no logged-in user this only starts the service. Otherwise it sends an ACK_RESUME
	 * publish ack carrying the largest stored message id for that user.
	 */
	public static void start(Context context) {
		init(context);
		String userId = getLocalUseId(context);
		if (StringUtil.isEmpty(userId)) {
			startSerivce(context);
		} else {
			long maxMsgId = LastMsgIdStore.getInstance(context).getMaxMsgId(context, userId);
			// The store returns -1 when it has no message; that is sent as 0.
			long msgTime = maxMsgId == -1 ? 0 : maxMsgId;
			msgAck(context, userId, MqttWireMessage.getNextMessageId(), AppInfo.getAppId(context), MqttPubAck.ACK_RESUME, msgTime);
		}
	}

	/**
	 * 登陆
	 * 
	 * @param context
	 * @param useId
	 * @param callBack
	 *           void
	 */
	public static void login(Context context, String useId, String ticket, IMCloudCallback callBack) {
		// Validates the user id and then the ticket before anything is queued; each failure
		// reports through onFail and returns without sending.
		init(context);
		if (StringUtil.isEmpty(useId)) {
			if (callBack != null)
				callBack.onFail(null, ERRORCODE_NULL_USERID, "null userId");
			Logger.warn(logTag, "the useid is null");
		} else if (StringUtil.isEmpty(ticket)) {
			if (callBack != null)
				callBack.onFail(null, ERRORCODE_NULL_TICKET, "null ticket");
			Logger.warn(logTag, "the ticket is null");
		} else {
			init(context);
			Logger.info(logTag, "Action -> login");
			Long messageId = MqttWireMessage.getNextMessageId();

			// The ticket and user id are joined as "ticket;userId"; setLocalUseId later splits on
			// ';' and keeps index 1, so "t0k;alice" stores alice.
			MqttSetUserId msg = new MqttSetUserId(AppInfo.getAppId(context), ticket + ";" + useId, 1);
			// The callback is registered before sending so an ack that arrives quickly still finds
			// it; the request goes into localSendMsgs so handleLoginAck can read the user id back.
			if (callBack != null) {
				addCallBacks(context, messageId, callBack);
			}
			msg.setMessageId(messageId);
			localSendMsgs.put(messageId, msg);
			sendMessage(context, msg);
		}
	}

	/**
	 * Removes only the first queued message with this id. It is synchronized with enqueueMessage
	 * and sendQueMsgs so it does not interleave with a flush; iteration errors are logged and
	 * swallowed.
	 */
	public static synchronized void removeSendMsgQue(long messageId) {
		if (sendQueue != null && !sendQueue.isEmpty()) {
			try {
				Iterator iterator = sendQueue.iterator();
				while (iterator.hasNext()) {
					MqttWireMessage message = (MqttWireMessage) iterator.next();
					if (message.getMessageId() == messageId) {
						sendQueue.remove(message);
						return;
					}
				}
			} catch (Throwable e) {
				Logger.error(logTag, "removeSendMsgQue", e);
			}
		}
	}

	/**
	 * Uses the cached user id, so when no one is logged in the four-argument overload reports
	 * ERRORCODE_NOT_LOGINED.
	 */
	public static void unLogin( Context context, String ticket, IMCloudCallback callBack ) {
		String userId = getLocalUseId(context);
		unLogin( context, userId, ticket, callBack );
	}
	
	/**
	 * 取消登陆
	 * 
	 * @param userId
	 * @param callBack
	 *           void
	 */
	public static void unLogin(Context context, String userId, String ticket, IMCloudCallback callBack) {
		init(context);
		if (StringUtil.isEmpty(userId)) {
			if (callBack != null)
				callBack.onFail(null, ERRORCODE_NOT_LOGINED, "not logined");
			Logger.warn(logTag, "the useid is null");
		} else if (StringUtil.isEmpty(ticket)) {
			if (callBack != null)
				callBack.onFail(null, ERRORCODE_NULL_TICKET, "null ticket");
			Logger.warn(logTag, "the ticket is null");
		} else {
			init(context);
			Logger.info(logTag, "Action -> unLogin userId = " + userId );
			System.err.println("Action -> unLogin userId = " + userId);

			Long messageId = MqttWireMessage.getNextMessageId();

			// handleUnLoginAck clears the local user only when this message's first topic equals
			// the cached localUserId.
			MqttUnSetUseId msg = new MqttUnSetUseId(ticket + ";" + userId, AppInfo.getAppId(context));
			if (callBack != null) {
				addCallBacks(context, messageId, callBack);
			}
			msg.setMessageId(messageId);
			localSendMsgs.put(messageId, msg);
			sendMessage(context, msg);
		}
	}

	/**
	 * 添加群组
	 * 
	 * @param groupId
	 *           void
	 */
	public static void addGroup(Context context, String groupId, IMCloudCallback callBack) {
		// Performs no input or login checks and adds no localSendMsgs entry; the reply is matched
		// to the callback only through the callbacks map by message id.
		init(context);
		Long messageId = MqttWireMessage.getNextMessageId();
		MqttAddGroup msg = new MqttAddGroup(AppInfo.getAppId(context), groupId, 1);
		if (callBack != null) {
			addCallBacks(context, messageId, callBack);
		}
		msg.setMessageId(messageId);
		sendMessage(context, msg);
	}

	/**
	 * 给某人返回消息，与sendMsgToUserId的区别是，这边有个ackType，回应别端发来消息的callack
	 * 
	 * @param context
	 * @param userId
	 * @param seqId
	 * @param appId
	 * @param ackType
	 * @param msgTime
	 *           void
	 */
	public static void msgAck(Context context, String userId, long seqId, int appId, int ackType, long msgTime) {
		// Adds no callback and no tracking entry; it still passes through sendMessage, so it waits
		// behind registration like any other message.
		init(context);
		Logger.info(logTag, "msg Ack with maxMsgId = " + msgTime + " userId = " + userId + " seqId = " + seqId);
		sendMessage(context, new MqttPubAck(userId, seqId, appId, msgTime, ackType, (byte) 0));
	}

	/**
	 * 给某个userId发送消息
	 * 
	 * @param context
	 * @param useId
	 * @param message
	 * @param callBack
	 *           void
	 */
	public static void sendMsgToUserId(Context context, String useId, String message, IMCloudCallback callBack) {
		// Mode 0 addresses a single user, while sendMsgToGroupId passes 1 for a group. Any
		// exception below is reported as ERRORCODE_CHARACTER_ENCODING.
		try {
			sendTextMessage(context, useId, message, 0,  callBack, false);
		} catch (Exception e) {
			Logger.info(logTag, "sendMsgToUseId", e);
			if (callBack != null) {
				callBack.onFail(null, IMCloudManager.ERRORCODE_CHARACTER_ENCODING, "Unsupported character encoding");
			}
		}
	}

	/**
	 * 给某个群组发消息。
	 * 
	 * @param context
	 * @param groupId
	 * @param message
	 * @param callBack
	 *           void
	 */
	public static void sendMsgToGroupId(Context context, String groupId, String message, IMCloudCallback callBack) {
		try {
			sendTextMessage(context, groupId, message, 1, callBack, false);
		} catch (Exception e) {
			Logger.info(logTag, "sendMsgToGroupId", e);
			if (callBack != null) {
				callBack.onFail(null, IMCloudManager.ERRORCODE_CHARACTER_ENCODING, "Unsupported character encoding");
			}
		}
	}

	/**
	 * A seqId of 0 makes sendTextMessageWithId take a fresh message id.
	 */
	private static void sendTextMessage(Context context, String id, String message, int mode, IMCloudCallback callBack, boolean isReSend) throws UnsupportedEncodingException {
		sendTextMessageWithId(context, id, message, mode, callBack, isReSend, 0);
	}

	/**
	 * Checks run in order: logged in, message non-empty, target non-empty. On a resend, a seqId
	 * other than 0 or -1 is reused as the message id, so the ack id matches the stored failed row:
	 * resend seqId 57 gives id 57, while a new send takes getNextMessageId.
	 */
	private static void sendTextMessageWithId(Context context, String id, String message, int mode, IMCloudCallback callBack, boolean isReSend, long seqId) throws UnsupportedEncodingException {
		init(context);
		if (StringUtil.isEmpty(getLocalUseId(context))) {
			if (callBack != null)
				callBack.onFail(null, ERRORCODE_NOT_LOGINED, "not login");
			return;
		}
		if (StringUtil.isEmpty(message)) {
			if (callBack != null)
				callBack.onFail(null, ERRORCODE_NULL_MSG, "message is null");
			return;
		}
		if (StringUtil.isEmpty(id)) {
			if (callBack != null)
				callBack.onFail(null, ERRORCODE_NULL_USERID, "the userId is null");
			return;
		}
		init(context);
		Long messageId = 0L;
		if (isReSend && seqId != 0 && seqId != -1)
			messageId = seqId;
		else
			messageId = MqttWireMessage.getNextMessageId();
		// The payload is the UTF-8 bytes of the text; the sixth argument is 0 here, whereas
		// sendMediaMessage passes 1.
		MqttPublish pushMsg = new MqttPublish(id, mode, getLocalUseId(context), AppInfo.getAppId(context), new MqttMessage(message.getBytes("UTF-8")), 0, isReSend);
		if (callBack != null) {
			addCallBacks(context, messageId, callBack);
		}
		pushMsg.setMessageId(messageId);
		localSendMsgs.put(messageId, pushMsg);
		sendMessage(context, pushMsg);
	}

	/**
	 * Unlike sendMsgToGroupId, this performs no login or empty-input checks and lets
	 * UnsupportedEncodingException reach the caller.
	 */
	public static void sendMsgToGroup(Context context, String groupId, String message, IMCloudCallback callBack) throws UnsupportedEncodingException {
		init(context);
		Long messageId = MqttWireMessage.getNextMessageId();
		MqttPublish pushMsg = new MqttPublish(groupId, 1, getLocalUseId(context), AppInfo.getAppId(context), new MqttMessage(message.getBytes("UTF-8")));
		if (callBack != null) {
			addCallBacks(context, messageId, callBack);
		}
		pushMsg.setMessageId(messageId);
		localSendMsgs.put(messageId, pushMsg);
		sendMessage(context, pushMsg);
	}

	/**
	 * 队列发包中加入
	 * 
	 * @param msg
	 *           void
	 */
	private static synchronized void enqueueMessage(Context context, MqttWireMessage msg) {
		// A register message must sit at the head of the queue. It is added when the queue is
		// empty, moved to the front when other messages are waiting, and dropped when a register
		// message is already at the head. Other messages are skipped if an equal one, by equals,
		// is already queued.
		if (isRegisterMqttWireMessage(msg)) {
			if (null == sendQueue || sendQueue.isEmpty()) {
				sendQueue.add(msg);
			} else {
				if (!isRegisterMqttWireMessage((MqttWireMessage) sendQueue.peek())) {
					Logger.info(logTag, "Already have other msgs, insert the register pkg in the head");
					// ConcurrentLinkedQueue has no add-at-front operation, so the queue is rebuilt
					// with the register message first and the old contents after it.
					ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();
					queue.add(msg);
					queue.addAll(sendQueue);
					sendQueue = queue;
				}
			}
		} else {
			if (!sendQueue.contains(msg)) {
				sendQueue.add(msg);
			} else {
				Logger.warn(logTag, "Already have the same msg");
			}
		}
	}

	/**
	 * 这里应该保证通道的初始化
	 * 
	 * @param context
	 *           void
	 */
	private static synchronized void register(Context context, IMCloudCallback callBack) {
		// Returns success at once when the current app id is valid and already registered. The
		// callback goes straight into callbacks without a timeout task, keyed by the register
		// message's id.
		Logger.info(logTag, "Action -> register");
		String mid = DeviceInfo.getMid(context);
		int oriAppId = AppInfo.getAppId(context);
		if (oriAppId != -1 && oriAppId == registeredAppId){
			if ( callBack != null ){
				callBack.onSuccess(null, 0);
			}
			return;
		}
		if (registerMessage == null) {
			long seqId = MqttWireMessage.getNextMessageId();
			if (callBack != null) {
				callbacks.put(seqId, callBack);
			}
			String pkg = context.getPackageName();
			// The version sent here, 10.01, is the threshold checkOldService compares against.
			String ver = String.valueOf(10.01f);
			try {
				JSONObject json = new JSONObject();
				json.put("app_id", oriAppId);
				json.put("pkg_name", pkg);
				json.put("ver", ver);
				json.put("mid", mid);
				json.put("app_key", AppInfo.getAppKey(context));
				json.put("device_type", 1);
				// Cached so repeated register calls resend this exact message instead of building
				// a new one.
				registerMessage = new MqttExpand(json.toString(), oriAppId, MqttExpand.COMMAND_REGISTER);
				registerMessage.setMessageId(seqId);
				sendMessage(context, registerMessage);
			} catch (Exception e) {
				callBack.onFail(null, -1, e.getMessage());
			}
		} else {
			sendMessage(context, registerMessage);
		}

	}

	/**
	 * The message is queued first so it is kept while the service starts. If the service must be
	 * started, the message stays queued for a later flush; if a start is in progress, a retry is
	 * scheduled after 1000; otherwise the queue is flushed now.
	 */
	private static void sendMessage(Context context, MqttWireMessage message) {
		enqueueMessage(context, message);
		if (ServiceHelper.needStartService(context)) {
			startSerivce(context);
		} else {
			if (!serviceStarting)
				sendQueMsgs(context);
			else {
				Logger.info(logTag, "Service is still starting, but not still not register the broadcast");
				TaskScheduler.getInstance().schedule(new ServiceRestartTask(context), 1000);
			}
		}
	}

	/**
	 * Returns at once while a start is in progress. The start receiver is registered and the 8000
	 * timeout scheduled before TalkHelper.startPushService, so a fast start broadcast is not
	 * missed. Exceptions are only logged.
	 */
	public static synchronized void startSerivce(Context context) {
		try {
			if (serviceStarting)
				return;
			Logger.info(logTag, "try start serive");
			if (null == serviceStartReceiver)
				serviceStartReceiver = new ServiceStartReceiver(context);
			serviceStarting = true;
			context.registerReceiver(serviceStartReceiver, new IntentFilter("com.tencent.android.talk.action.SERVICE_START"));
			if (null == startTimeoutTask)
				startTimeoutTask = new ServiceStartTimeoutTask();
			TaskScheduler.getInstance().cancel(startTimeoutTask);
			TaskScheduler.getInstance().schedule(startTimeoutTask, 8000);
			TalkHelper.startPushService(context);
		} catch (Exception ex) {
			Logger.debug(logTag, "startSerivce", ex);
		}
	}

	/**
	 * A message counts as a register message only when its type is EXPAND, it is an MqttExpand,
	 * and its command is COMMAND_REGISTER.
	 */
	public static boolean isRegisterMqttWireMessage(MqttWireMessage message) {
		return (message.getType() == MqttWireMessage.MESSAGE_TYPE_EXPAND && message instanceof MqttExpand && ((MqttExpand) message).command == MqttExpand.COMMAND_REGISTER);
	}

	/**
	 * 将发包队列存的消息发送到server
	 * 
	 * @param context
	 *           void
	 */
	public static synchronized void sendQueMsgs(Context context) {
		// Drains the queue in order once registered. While unregistered, the loop sends at most
		// one message, a register message at the head, and then returns.
		Logger.verbose(logTag, "Sdk sendQueMsgs with size = " + sendQueue.size());
		try {
			if (sendQueue != null) {
				while (!sendQueue.isEmpty()) {
					// 未注册时只能先发送注册包
					if( registeredAppId == -1 ){
						// Example: queue [register, publish] with registeredAppId -1 sends only
						// the register message; the publish waits until handleRegisterCallback
						// flushes again.
						if (isRegisterMqttWireMessage((MqttWireMessage) sendQueue.peek())) {
							sendMQTTMsg(context, (MqttWireMessage) sendQueue.poll());
							ServiceManager.getInstance(context).onRegisterSent();
							return;
						} else {
							Logger.info(logTag, "The head of the queue msg is not the register pkg");
							return;
						}
					}
					// After registration, any register message still queued is polled and
					// discarded rather than sent.
					MqttWireMessage message = (MqttWireMessage) sendQueue.poll();
					if( !isRegisterMqttWireMessage( message ) ){
						sendMQTTMsg( context, message );
					}
				}
			}
		} catch (Throwable e) {
			Logger.info(logTag, "sendQueMsgs", e);
		}
	}

	public static String getLocalUseId(Context context) {
		if (StringUtil.isEmpty(localUserId))
			localUserId = PreferenceHelper.getString(context, "com.tencent.im.userid", "");
		return localUserId;
	}

	/**
	 * Null logs out and clears both the cache and the preference. Any other value must look like
	 * "ticket;userId": "abc;alice" stores alice, "a;b;c" stores b, and "alice" has no ';' and
	 * changes nothing. The write is skipped when the value equals the cached id.
	 */
	public static void setLocalUseId(Context context, String userId) {
		if (userId == null) {// 注销: 清除本地用户
			localUserId = "";
			PreferenceHelper.putString(context, "com.tencent.im.userid", "");
			return;
		}
		String[] strs = userId.split(";");
		if (strs.length >= 2 && (strs[1] == null || !strs[1].equals(localUserId))) {
			localUserId = strs[1];
			PreferenceHelper.putString(context, "com.tencent.im.userid", strs[1]);
		}
	}

	/**
	 * 发送图片消息
	 * 
	 * @param url
	 * @param callBack
	 *           void
	 */
	public static void sendImageToUserId(Context context, String id, String url, IMCloudCallback callBack) {
		// Uses a default compression of 30.
		sendImageToUserId(context, id, url, 30, callBack);
	}

	/**
	 * Acktype 0 targets a user, content type 0 means image, and the seqId of 0 means no reused id.
	 */
	public static void sendImageToUserId(Context context, String id, String url, int compressPercent, IMCloudCallback callBack) {
		try {
			sendMediaMessage(context, id, url, 0, callBack, false, 0, 0, null, compressPercent);
		} catch (Exception e) {
			Logger.info(logTag, "sendImageToUserId", e);
			if (callBack != null) {
				callBack.onFail(null, IMCloudManager.ERRORCODE_CHARACTER_ENCODING, "Unsupported character encoding");
			}
		}
	}

	/**
	 * 发送图片消息
	 * 
	 * @param url
	 * @param callBack
	 *           void
	 */
	public static void sendImageToGroupId(Context context, String id, String url, IMCloudCallback callBack) {
		sendImageToGroupId(context, id, url, 30, callBack);
	}

	public static void sendImageToGroupId(Context context, String id, String url, int compressPercent, IMCloudCallback callBack) {
		try {
			sendMediaMessage(context, id, url, 1, callBack, false, 0, 0, null, compressPercent);
		} catch (Exception e) {
			Logger.info(logTag, "sendImageToGroupId", e);
			if (callBack != null) {
				callBack.onFail(null, IMCloudManager.ERRORCODE_CHARACTER_ENCODING, "Unsupported character encoding");
			}
		}
	}

	/**
	 * 发送语音消息
	 * 
	 * @param voiceResult
	 * @param callBack
	 *           void
	 */
	public static void sendVoiceToUserId(Context context, String id, VoiceResult voiceResult, IMCloudCallback callBack) {
		try {
			// Content type 2 is voice; no image path is given and the compression is -1.
			sendMediaMessage(context, id, null, 0, callBack, false, 0, 2, voiceResult, -1);
		} catch (Exception e) {
			Logger.info(logTag, "sendVoiceToUserId", e);
			if (callBack != null) {
				callBack.onFail(null, IMCloudManager.ERRORCODE_CHARACTER_ENCODING, "Unsupported character encoding");
			}
		}
	}

	public static void sendVoiceToGroupId(Context context, String id, VoiceResult voiceResult, IMCloudCallback callBack) {
		try {
			sendMediaMessage(context, id, null, 1, callBack, false, 0, 2, voiceResult, -1);
		} catch (Exception e) {
			Logger.info(logTag, "sendVoiceToGroupId", e);
			if (callBack != null) {
				callBack.onFail(null, IMCloudManager.ERRORCODE_CHARACTER_ENCODING, "Unsupported character encoding");
			}
		}
	}

	/**
	 * 更新message到数据库,内部使用
	 * 
	 * @param imMessage
	 *           void
	 */
	public static void updateIMMessage(Context context, IMMessage imMessage) {
		MessageStore.saveMessage(context, imMessage);
	}

	/**
	 * Removing rather than reading means each callback can fire at most once; any exception, such
	 * as a null key, yields null.
	 */
	public static IMCloudCallback getCallBacks(Long messageId) {
		Object obj = null;
		try {
			obj = callbacks.remove(messageId);
		} catch (Exception e) {
		}
		return (IMCloudCallback) obj;
	}

	/**
	 * The callback and its timeout task share the message id, and dispatchCallback cancels the
	 * task when a reply arrives within TIMEOUT. Failures are swallowed.
	 */
	public static void addCallBacks(Context context, Long messageId, IMCloudCallback callBack) {
		try {
			callbacks.put(messageId, callBack);
			CallBackTimeoutTask timeoutTask = new CallBackTimeoutTask(context, messageId);
			timeoutTasks.put(messageId, timeoutTask);
			TaskScheduler.getInstance().schedule(timeoutTask, TIMEOUT);
		} catch (Exception e) {
		}
	}

	/**
	 * Estimates server time from the last stored message: utime + now - localTime. With utime
	 * 1000000, localTime 999000 and now 1005000, the result is 1006000. If either stored time is
	 * not positive, the local clock is used.
	 */
	static long getServerTime(Context context) {
		long localServerTime = System.currentTimeMillis();
		IMMessage msg = MessageStore.getLastMessage(context);
		if (msg.utime > 0 && msg.localTime > 0) {
			localServerTime = msg.utime + System.currentTimeMillis() - msg.localTime;
		}
		return localServerTime;
	}

	/**
	 * 前端发消息，失败的消息存该
	 * 
	 * @param context
	 * @param mqttPublish
	 * @return
	 *           IMMessage
	 */
	static IMMessage saveFailedMessage(Context context, MqttPublish mqttPublish) {
		// Builds a message row from the publish payload, stamped with the estimated server time. A
		// null context is only logged, and processing continues.
		Logger.debug(logTag, "Action -> saveFailedMsg");
		if (context == null) {
			Logger.warn(logTag, "NULL context");
		}
		long serverTime = getServerTime(context);
		IMMessage msg = null;
		try {
			String msgStr = new String(mqttPublish.getPayloadBytes(), "UTF-8");
			msg = new IMMessage(1, //
					mqttPublish.getMessageId(), //
					0, //
					mqttPublish.useId, //
					mqttPublish.topicName, //
					msgStr, //
					serverTime, //
					1,//
					mqttPublish.type,//
					mqttPublish.contextType);
			// A resent message already has a stored row, so only first failures are saved; the
			// built message is returned either way, or null on an exception.
			if (!mqttPublish.isResent)// 如果不是重发的消息
				MessageStore.saveMessage(context, msg);
		} catch (Exception e) {
			Logger.info(logTag, "saveFailedMsg", e);
			msg = null;
		}
		return msg;
	}

	/**
	 * msgType 0 resends to a user and 1 to a group; contentType 0 is text, 1 image and 2 voice.
	 * msg.seqId is passed so the ack matches the stored row. Other msgType values do nothing, and
	 * image or voice rows resend only when they are the matching subclass.
	 */
	public static void reSendFailedMessage(Context context, IMMessage msg, IMCloudCallback callBack) {
		switch (msg.msgType) {
		case 0:
			if (msg.contentType == 0) {
				try {
					sendTextMessageWithId(context, msg.toUser, msg.content, 0, callBack, true, msg.seqId);
				} catch (UnsupportedEncodingException e) {
					Logger.info(logTag, "ReDendMsgToUseId", e);
					if (callBack != null) {
						callBack.onFail(null, IMCloudManager.ERRORCODE_CHARACTER_ENCODING, "Unsupported character encoding");
					}
				}
			} else if (msg.contentType == 1) {
				try {
					if (msg instanceof ImageMessage) {
						ImageMessage imageMessage = (ImageMessage) msg;
						sendMediaMessage(context, msg.toUser, imageMessage.localImageUrl, 0, callBack, true, msg.seqId, 0, null, imageMessage.compressPercent);
					}
				} catch (Exception e) {
					if (callBack != null) {
						callBack.onFail(null, IMCloudManager.ERRORCODE_CHARACTER_ENCODING, "Unsupported character encoding");
					}
				}
			} else if (msg.contentType == 2) {
				if (msg instanceof VoiceMessage) {
					VoiceMessage voiceMessage = (VoiceMessage) msg;
					// Rebuilds the recording details from the stored path and duration, because
					// the upload path takes a VoiceResult.
					VoiceResult voiceResult = new VoiceResult();
					voiceResult.fileAbsolutePath = voiceMessage.localVoicePath;
					voiceResult.timeLen = voiceMessage.voiceTime;
					try {
						sendMediaMessage(context, msg.toUser, "", 0, callBack, true, msg.seqId, 2, voiceResult, -1);
					} catch (Exception e) {
						if (callBack != null) {
							callBack.onFail(null, IMCloudManager.ERRORCODE_CHARACTER_ENCODING, "Unsupported character encoding");
						}
					}
				}
			} else {
				Logger.warn(logTag, "unknow contenttype " + msg.contentType);
			}
			break;
		case 1:
			if (msg.contentType == 0) {
				try {
					sendTextMessageWithId(context, msg.toUser, msg.content, 1, callBack, true, msg.seqId);
				} catch (UnsupportedEncodingException e) {
					Logger.info(logTag, "ReDendMsgToUseId", e);
					if (callBack != null) {
						callBack.onFail(null, IMCloudManager.ERRORCODE_CHARACTER_ENCODING, "Unsupported character encoding");
					}
				}
			} else if (msg.contentType == 1) {
				if (msg instanceof ImageMessage) {
					ImageMessage imageMessage = (ImageMessage) msg;
					try {
						sendMediaMessage(context, msg.toUser, imageMessage.localImageUrl, 1, callBack, true, msg.seqId, 0, null, imageMessage.compressPercent);
					} catch (Exception e) {
						if (callBack != null) {
							callBack.onFail(null, IMCloudManager.ERRORCODE_CHARACTER_ENCODING, "Unsupported character encoding");
						}
					}
				}
			} else if (msg.contentType == 2) {
				if (msg instanceof VoiceMessage) {
					VoiceMessage voiceMessage = (VoiceMessage) msg;
					VoiceResult voiceResult = new VoiceResult();
					voiceResult.fileAbsolutePath = voiceMessage.localVoicePath;
					voiceResult.timeLen = voiceMessage.voiceTime;
					try {
						sendMediaMessage(context, msg.toUser, "", 1, callBack, true, msg.seqId, 2, voiceResult, -1);
					} catch (Exception e) {
						if (callBack != null) {
							callBack.onFail(null, IMCloudManager.ERRORCODE_CHARACTER_ENCODING, "Unsupported character encoding");
						}
					}
				}
			} else {
				Logger.warn(logTag, "unknow contenttype " + msg.contentType);
			}
			break;
		}
	}

	/**
	 * Builds a publish with an empty payload, serializes it with getSendByte and Base64 flag 0,
	 * and hands that to MediaUploader as the extra, with the device mid, app id and target.
	 * Content type 0 uploads imgUrl, 2 uploads the voice file, and anything else uploads "". No
	 * callback or localSendMsgs entry is added here; the callback goes to MediaSendCallback.
	 */
	private static void sendMediaMessage(Context context, String id, String imgUrl, int acktype, IMCloudCallback callBack, boolean isReSend, long seqId, int contenttype, VoiceResult voiceResult, int imgPercent) throws Exception {
		init(context);
		if (StringUtil.isEmpty(getLocalUseId(context))) {
			if (callBack != null)
				callBack.onFail(null, ERRORCODE_NOT_LOGINED, "not login");
			return;
		}
		if (StringUtil.isEmpty(id)) {
			if (callBack != null)
				callBack.onFail(null, ERRORCODE_NULL_USERID, "the userId is null");
			return;
		}
		
		MqttPublish pushMsg = new MqttPublish(id, acktype, getLocalUseId(context), AppInfo.getAppId(context), new MqttMessage("".getBytes("UTF-8")), 1, isReSend);
		// A stored seqId is reused only when it is neither 0 nor -1.
		if (seqId != 0 && seqId != -1)
			pushMsg.setMessageId(seqId);
		String base64M = Base64.encodeToString(pushMsg.getSendByte(), 0);// 采用默认标识
		Logger.warn(logTag, "extra = " + base64M + " acktype = " + acktype);
		String appkey = DeviceInfo.getMid(context);
		String index = String.valueOf(AppInfo.getAppId(context));
		MediaUploader mediaUploader = new MediaUploader(context, appkey, index, id, base64M);
		List<String> imgPaths = new ArrayList<String>(1);
		String path = "";
		if(contenttype == 0)
			path = imgUrl;
		else if(contenttype == 2)
			path = voiceResult.fileAbsolutePath;
		imgPaths.add(path);
		Logger.warn(logTag, "localImageUrl " + imgUrl);

		int duration = 0;
		// Duration is 0 for images and the recorded length for voice.
		if (voiceResult != null)
			duration = voiceResult.timeLen;
		mediaUploader.upload(imgPaths, new MediaSendCallback(pushMsg, context, contenttype, imgUrl, id, acktype, imgPercent, voiceResult, callBack, isReSend), contenttype, imgPercent, duration);
	}

	/**
	 * 获取聊天的历史消息
	 * 
	 * @param id
	 * @param messageSize
	 * @param startTime
	 * @return
	 *           List<IMMessage>
	 */
	public static List<IMMessage> getHistoryMessagesOfUserId(Context context, String id, int messageSize, int startTime) {
		// Conversation type 0 selects user chats; the group variants pass 1.
		return MessageStore.queryMessages(context, id, 0, messageSize, startTime);
	}
	
	public static int getHistoryMessagesCountOfUserId(Context context, String id) {
		return MessageStore.countMessages(context, id, 0);
	}


	public static int getHistoryMessagesCountOfGroupId(Context context, String id) {
		return MessageStore.countMessages(context, id, 1);
	}
	
	public static List<IMMessage> getHistoryMessagesOfGroupId(Context context, String id, int messageSize, int startTime) {
		return MessageStore.queryMessages(context, id, 1, messageSize, startTime);
	}

	public static void getUseIdStatus(Context context, String userId, String ticket, IMCloudCallback callBack) {
		
		
	}
	
	/**
	 * Registers once per process for two broadcasts: the internal callback action limited by a
	 * category equal to this package, and this package's own IM_PUSH_MESSAGE action.
	 */
	public static void registerReceiver(Context context) {
		try {
			if (null == callBackReceiver)
			{
				callBackReceiver = new IMCloudCallBackReceiver();
				
				IntentFilter it1 = new IntentFilter("com.tencent.android.talk.action.INTERNAL_MQTT_CALLBACKMESSAGE");
				it1.addCategory(context.getPackageName());
				IntentFilter it2 = new IntentFilter(context.getPackageName() + ".IM_PUSH_MESSAGE");
				ServiceManager.registerPrivate(context, callBackReceiver, it1);
				ServiceManager.registerPrivate(context, callBackReceiver, it2);
				
			}
		} catch (Exception ex) {
			Logger.error("", "registerReceiver error", ex);
		}
	}
	
	public static void sendMQTTMsg(Context context, MqttWireMessage mqtt) {
	    Logger.info(logTag, "sendMQTTMsg " + mqtt);
		Intent it = new Intent("com.tencent.android.talk.action.INTERNAL_MQTT_ACTION_MESSAGE");
		// The wire message travels as the "msg" extra, so MqttWireMessage must be a type putExtra
		// accepts.
		it.putExtra("msg", mqtt);
		it.setPackage(context.getPackageName()); // the ticket and user id stay in this app
		context.sendBroadcast(it);
	}
	
	/**
	 * EXPAND register acks go to handleRegisterCallback with no callback dispatch. Login and
	 * logout acks update state and then dispatch with their return code. Publish acks dispatch
	 * inside handlePublishAck, so the early return avoids a second dispatch. Any other type,
	 * including a non-register EXPAND, is dispatched with code 0.
	 */
	public static void handleCallBackMsg(Context context, MqttWireMessage message) {
		Logger.info(logTag, "handleCallBackMsg" + message);
		int errorcode = 0;
		Object obj = null;
		if ( message.getType() == MqttWireMessage.MESSAGE_TYPE_EXPAND ){
			if( message instanceof MqttExpandAck ){
				MqttExpandAck msg = (MqttExpandAck) message;
				if( msg.command == MqttExpandAck.COMMAND_REGISTER_ACK ){
					handleRegisterCallback(context, msg);
					return;
				}
			}				
		}
		else if ( message.getType() == MqttWireMessage.MESSAGE_TYPE_SETUSERIDACK ){
			errorcode = handleLoginAck(context, message);
		}else if ( message.getType() == MqttWireMessage.MESSAGE_TYPE_UNSETUSERIDACK){
			errorcode = handleUnLoginAck(context, message);
		}
		else if ( message.getType() == MqttWireMessage.MESSAGE_TYPE_PUBACK ){
			// 回调已在handlePublishAck中处理
			errorcode = handlePublishAck(context, message);
			return;
		}
		dispatchCallback( message, errorcode, obj);
	}

	/**
	 * Takes the callback out of the map, cancels its timeout task, and runs success or failure on
	 * TaskScheduler so the callback runs there rather than on the receiver thread.
	 */
	private static void dispatchCallback(MqttWireMessage message, int errorcode, Object obj) {
		Long id = message.getMessageId();
		IMCloudCallback callBack = getCallBacks(id);
		if (callBack != null) {
			//超时检测
			CallBackTimeoutTask timeoutTask = (CallBackTimeoutTask) timeoutTasks.get(id);
			if( timeoutTask != null ){
				TaskScheduler.getInstance().cancel( timeoutTask );
			}
			//回调处理
			if (errorcode == 0) {
				TaskScheduler.getInstance().execute(new SuccessCallbackTask(callBack, obj));
			} else {
				TaskScheduler.getInstance().execute(new FailCallbackTask(callBack, obj, errorcode));
			}
		} else {
			Logger.warn(logTag, "handleCallBackMsg null callback with id = " + id);
		}
		
	}

	/**
	 * A non-zero return code saves the request as a failed message. On success, a resent message's
	 * old row is deleted and a new row is stored with the ack's msgTime; for example, a resend
	 * with id 57 that succeeds deletes row 57 and inserts a row with seqId -1.
	 */
	private static int handlePublishAck(Context context, MqttWireMessage message) {
		long msgTime = 0;
		int errorcode = getReturnCode(message);
		MqttWireMessage mqtt = (MqttWireMessage) localSendMsgs.remove(Long.valueOf(message.getMessageId()));
		if (message instanceof MqttAck)
			msgTime = ((MqttPubAck) message).msgTime;
		IMMessage iMessage = null;
		if (errorcode != 0 && mqtt instanceof MqttPublish)
			iMessage = saveFailedMessage(context, (MqttPublish) mqtt);
		if (errorcode == 0 && mqtt != null && mqtt instanceof MqttPublish) {
			MqttPublish msg = (MqttPublish) mqtt;
			try {
				if (msg.isResent && msg.getMessageId() != 0 && msg.getMessageId() != -1)// 如果是重新发送,则删除数据库里存在的该id的消息
					MessageStore.deleteMessage(context, msg.getMessageId());
				iMessage = new IMMessage(//
						0,//
						-1,//
						0,//
						msg.useId,//
						msg.topicName,//
						new String(msg.message.getPayload(), "UTF-8"),//
						msgTime,//
						1, //
						msg.type);
				MessageStore.saveMessage(context, iMessage);
			} catch (Exception e) {
				Logger.info(logTag, "handlerPubAckAction", e);
			}
		}
		dispatchCallback( message, errorcode, iMessage );
		return errorcode;
	}

	/**
	 * Only a successful ack for a logout request whose first topic equals the cached user clears
	 * the local user.
	 */
	private static int handleUnLoginAck(Context context, MqttWireMessage message) {
		Logger.info(logTag, "Action -> handlerUnLoginAction");
		int errorcode = getReturnCode(message);
		MqttWireMessage mqtt = (MqttWireMessage) localSendMsgs.remove(Long.valueOf(message.getMessageId()));
		if (errorcode == 0 && mqtt != null && mqtt instanceof MqttUnSetUseId) {
			MqttUnSetUseId msg = (MqttUnSetUseId) mqtt;
			try {
				if (null != msg.topics[0] && msg.topics[0].equals(localUserId)) {
					setLocalUseId(context, null);
				} else {
					Logger.warn(logTag, "not the same userId " + msg.topics[0]);
				}
			} catch (Exception e) {
				Logger.info(logTag, "handlerLoginAction", e);
			}
		}
		return errorcode;
	}

	/**
	 * Messages that are not MqttAck count as success, with code 0.
	 */
	public static int getReturnCode(MqttWireMessage msg) {
		int errorcode = 0;
		if (msg instanceof MqttAck)
			errorcode = ((MqttAck) msg).returnCode;
		return errorcode;
	}

	/**
	 * On success, the stored "ticket;userId" topic is passed to setLocalUseId, which keeps the
	 * part after the first ';'.
	 */
	private static int handleLoginAck(Context context, MqttWireMessage message) {
		int errorcode = getReturnCode(message);
		MqttWireMessage mqtt = (MqttWireMessage) localSendMsgs.remove(Long.valueOf(message.getMessageId()));
		if (errorcode == 0 && mqtt != null && mqtt instanceof MqttSetUserId) {
			MqttSetUserId msg = (MqttSetUserId) mqtt;
			try {
				if (null != msg.topics[0]) {
					setLocalUseId(context, msg.topics[0]);
				}
			} catch (Exception e) {
				Logger.info(logTag, "handlerLoginAction", e);
			}
		}
		return errorcode;
	}

	/**
	 * A reply is accepted only with a non-zero app_id and a non-empty pkg_name and ver; then the
	 * registered id is set and the encoded register info is saved for checkRegisterInfo. The queue
	 * is flushed even when the reply is rejected, but with registeredAppId still -1 only a
	 * register message at the head can go out.
	 */
	public static void handleRegisterCallback(Context context, MqttExpandAck message) {
		Logger.info(logTag, "handleRegisterCallback");
		String resultJson = message.resultJson;
		if (!StringUtil.isEmpty(resultJson)) {
			try {
				JSONObject json = new JSONObject(resultJson);
				String pkg = json.optString("pkg_name", null);
				int apid = json.optInt("app_id", 0);
				String ver = json.optString("ver", null);
				int result = 0;
				if (apid != 0 && (!StringUtil.isEmpty(pkg)) && (!StringUtil.isEmpty(ver))) {
					registeredAppId = apid;
					registeredPkgName = pkg;
					RegisterInfo regInfo = new RegisterInfo(apid, pkg, ver, "", result);
					PreferenceHelper.putString(context, StringUtil.encodeKey("com.tencent.im.registerinfo"), TalkHelper.encode(context, regInfo.toJson()));
				} 
				sendQueMsgs(context);
			} catch (Exception e) {
				Logger.info(logTag, "handleRegisterCallBack error", e);
			}
		}
	}
	
	/**
	 * 开始录音
	 * @param context
	 * @param handler 接收录音状态回调
	 */
	public static void startVoiceRecorder( Context context, Handler handler, final String name,  final int levels) {
		// The handler passed here receives recording state; discard and stop pass null, so they
		// depend on the instance already created.
		VoiceRecorder.getInstance(handler, context).start(name ,levels);
	}
	
	/**
	 * 放弃录音 discardRecord 突然不想录音直接放弃掉
	 * @param context
	 *           void
	 */
	public static void discardVoiceRecorder(Context context) {
		VoiceRecorder.getInstance(null, context).discard();
	}
	
	/**
	 * 结束录音 
	 * @param context
	 * @return 录音结果
	 */
	public static VoiceResult stopVoiceRecorder(Context context) {
		return VoiceRecorder.getInstance(null,context).stop();
	}

	/**
	 * Updates the cache and the preference together, so the getter never needs to reread storage.
	 */
	public static void setSettingSpeaker(Context context, boolean auto_speaker_flag) {
		autoSpeakerOn = auto_speaker_flag;
		PreferenceHelper.putBoolean(context, "imcloud_auto_speeker_flag", autoSpeakerOn);
	}

	/**
	 * With a null context, this returns true without touching the cache.
	 */
	public static boolean getSettingSpeakerOn(Context context) {
		if (null != context) {
			if (null == autoSpeakerOn)
				autoSpeakerOn = PreferenceHelper.getBoolean(context, "imcloud_auto_speeker_flag", true);
			return autoSpeakerOn;
		}
		return true;
	}
	
	public static void setEnableAutoSwitch(Context context, boolean auto_switch_flag) {
		autoSwitchOn = auto_switch_flag;
		PreferenceHelper.putBoolean(context, "imcloud_auto_switch_flag", autoSwitchOn);
	}

	/**
	 * With a null context, this returns false without touching the cache.
	 */
	public static boolean getEnableAutoSwitch(Context context) {
		if (null != context) {
			if (null == autoSwitchOn)
				autoSwitchOn = PreferenceHelper.getBoolean(context, "imcloud_auto_switch_flag", false);
			return autoSwitchOn;
		}
		return false;
	}
	
}
