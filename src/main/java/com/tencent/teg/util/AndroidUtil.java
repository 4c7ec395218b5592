/*
 * Static entry point that hands out shared helper singletons, wraps factory calls so their
 * failures come back as ChannelException, and owns the app-wide HTTP and TCP send channels. The
 * first method given a Context stores its application context in a shared field, which later
 * lazily built components reuse. The HTTP channel is created on first use under httpLock and then
 * shared by image loading, sends and cancels. The TCP channel lives under tcpLock: initTcpChannel
 * must first be called with a context and data handler, after which checkTcpChannel and
 * sendTcpRequest can rebuild the channel from the remembered values once closeTcpChannel has
 * dropped it. mqttReport builds a JSON error event, sends it as an MQTT message over TCP and falls
 * back to HTTP when that fails.
 */
package com.tencent.teg.util;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Parcel;
import android.util.Log;

import com.tencent.android.tpush.im.protocol.wire.MqttExpand;
import com.tencent.android.tpush.im.protocol.wire.MqttWireMessage;
import com.tencent.teg.cache.CacheManager;
import com.tencent.teg.compression.Compression;
import com.tencent.teg.compression.CompressionFactory;
import com.tencent.teg.device.DeviceInfo;
import com.tencent.teg.device.DeviceInfoImpl;
import com.tencent.teg.intent.IntentDispatcher;
import com.tencent.teg.db.DbConfig;
import com.tencent.teg.db.DbUtils;
import com.tencent.teg.thread.AsyncTaskCallback;
import com.tencent.teg.thread.AsyncTaskImpl;
import com.tencent.teg.thread.ThreadPools;
import com.tencent.teg.network.HttpChannelFactory;
import com.tencent.teg.network.SendChannel;
import com.tencent.teg.network.cache.HttpRequestCache;
import com.tencent.teg.network.request.SendRequest;
import com.tencent.teg.network.request.http.HttpReportRequest;
import com.tencent.teg.network.request.http.ImageLoader;
import com.tencent.teg.network.request.mqtt.MqttRequest;
import com.tencent.teg.network.tcp.IDataHandler;
import com.tencent.teg.network.tcp.TcpDataAdapter;
import com.tencent.teg.network.tcp.TcpSendChannel;
import com.tencent.teg.network.tcp.receiver.NetworkChangeReceiver;
import com.tencent.teg.preference.IPreference;
import com.tencent.teg.preference.PreferenceFactory;
import com.tencent.teg.report.ReportManager;
import com.tencent.teg.security.CRC;
import com.tencent.teg.security.ISecurity;
import com.tencent.teg.security.MD5;
import com.tencent.teg.security.SHA1;
import com.tencent.teg.security.SecurityFactory;

import java.lang.reflect.Proxy;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class AndroidUtil {

	/**
	 * Application context shared by the lazily built components below; the methods here assign it
	 * only while it is still null, so contexts passed by later callers are not stored.
	 */
	public static Context context;

	/**
	 * 获取一个判断网络的工具类
	 */
	public static NetworkUtils getNetworkUtils() {
		return NetworkUtils.INSTANCE;
	}

	/**
	 * 获取一个关于字符的工具类
	 */
	public static StringUtils getStringUtils() {
		return StringUtils.INSTANCE;
	}

	/**
	 * 获取一个关于地址转换的工具类
	 */
	public static URLUtils getURLUtils() {
		return URLUtils.INSTANCE;
	}

	/**
	 * 获取一个关于文件的工具类
	 */
	public static FileUtils getFileUtils() {
		return FileUtils.INSTANCE;
	}

	/**
	 * 获取constant的工具类
	 */
	public static ConstantUtil getConstantUtil() {
		return ConstantUtil.INSTANTCE;
	}

	/**
	 * 获取压缩zip的工具类
	 */
	public static ZipFileUtils getZipFileUtils() {
		return ZipFileUtils.INSTANCE;
	}

	/**
	 * 获取检查进程的工具类
	 */
	public static ProcessUtils getProcessUtils() {
		return ProcessUtils.INSTANCE;
	}

	/**
	 * 获取与软件包相关的工具类
	 */
	public static PackageUtils getPackageUtils() {
		return PackageUtils.INSTANCE;
	}

	/**
	 * 获取与Apk相关的工具类
	 */
	public static ApkUtils getApkUtils() {
		return ApkUtils.INSTANCE;
	}

	/**
	 * 获取BspatchUtil工具类
	 */
	public static BspatchUtil getBspatchUtil() {
		return BspatchUtil.INSTANCE;
	}

	/**
	 * 获取与线程相关的工具类
	 */
	public static ThreadUtils getThreadUtils() {
		return ThreadUtils.INSTANCE;
	}

	/**
	 * 获取与时间相关的工具类
	 */
	public static DateUtils getDateUtils() {
		return DateUtils.INSTANCE;
	}

	/**
	 * 获取与内存相关的工具类
	 */
	public static MemoryUtils getMemoryUtils() {
		return MemoryUtils.INSTANCE;
	}

	/**
	 * 获取与oom相关的工具类
	 */
	public static OOMUtils getOOMUtils() {
		return OOMUtils.INSTANCE;
	}

	/**
	 * 获取运行so库工具类
	 */
	public static NativeLibraryUtils getNativeLibraryUtils() {
		return NativeLibraryUtils.INSTANCE;
	}

	/**
	 * 获取与Peoperty属性相关的工具类
	 */
	public static PropertyUtils getPropertyUtils() {
		return PropertyUtils.INSTANCE;
	}

	/**
	 * 获取阻止手机休眠的工具类
	 */
	public static WakeLockManager getWakeLockManager() {
		return WakeLockManager.INSTANTCE;
	}

	/**
	 * 获取检查cpu的工具类
	 */
	public static CpuUtils getCpuUtils() {
		return CpuUtils.INSTANCE;
	}

	/**
	 * 获取检查存储空间的工具类
	 */
	public static StorageUtils getStorageUtils() {
		return StorageUtils.INSTANCE;
	}

	/**
	 * 获取与toast相关的工具类
	 */
	public static ToastUtils getToastUtils() {
		return ToastUtils.INSTANCE;
	}

	/**
	 * 获取ConfigManager对象，parcel为null时新建空配置
	 */
	public static ConfigManager getConfigManager(Parcel parcel) {
		if (parcel == null) {
			return new ConfigManager();
		}
		return new ConfigManager(parcel);
	}

	/**
	 * 获取与缓冲相关的工具类
	 */
	public static CacheManager getCacheManager() {
		return CacheManager.INSTANCE;
	}
	
	/**
	 * 获取本类的版本号
	 */
	public static int getVersion(){
		return 1;
	}

	/**
	 * 获取Alarm管理对象
	 */
	public static UalarmManager getAlarmManager(Context context) {
		return UalarmManager.getAlarmManager(context);
	}

	/**
	 * 获取AsyncTaskImpl对象
	 */
	private static final ConcurrentHashMap<String, AsyncTaskImpl> asyncTaskImpls = new ConcurrentHashMap<String, AsyncTaskImpl>();

	/**
	 * Returns the task cached under url and creates one only when none exists, so a later call
	 * with the same url gets the first instance with its first callback, and the new callback
	 * argument is ignored. A null url makes the map lookup throw NullPointerException. Entries
	 * stay until removed or cleared.
	 */
	public static AsyncTaskImpl getAsyncTaskImpl(String url,
			AsyncTaskCallback callback) {
		AsyncTaskImpl impl = asyncTaskImpls.get(url);
		if (impl == null) {
			impl = new AsyncTaskImpl(callback);
			asyncTaskImpls.put(url, impl);
		}
		return impl;
	}

	/**
	 * 清除AsyncTaskImpl对象
	 */
	public static void clearAsyncTaskImpl() {
		asyncTaskImpls.clear();
	}

	/**
	 * 移除AsyncTaskImpl对象
	 */
	public static void removeAsyncTaskImpl(String tag) {
		// The tag is the same key passed as url to getAsyncTaskImpl; removing it lets the next
		// call for that key build a fresh task with a new callback.
		asyncTaskImpls.remove(tag);
	}

	/**
	 * 获取Compression对象,压缩
	 * 
	 * @throws ChannelException
	 */
	public static Compression getCompression(int level) throws Exception {
		// Any failure from the factory, Errors included, is wrapped in ChannelException naming the
		// level, e.g. level 1 gives "Compression 1 init error".
		try {
			return CompressionFactory.create(level);
		} catch (Throwable e) {
			throw new ChannelException("Compression " + level + " init error", e);
		}
	}

	/**
	 * 获取MD5对象
	 * 
	 * @throws ChannelException
	 */
	public static MD5 getMD5() throws Exception {
		try {
			return MD5.getInstance();
		} catch (Throwable e) {
			throw new ChannelException("fail to new digest", e);
		}
	}

	/**
	 * 获取CRC对象
	 * @throws ChannelException
	 */
	public static CRC getCRC() throws Exception {
		try {
			return CRC.INSTANCE;
		} catch (Throwable e) {
			throw new ChannelException("fail to new crc", e);
		}
	}

	/**
	 * 获取SHA1对象
	 * 
	 * @throws ChannelException
	 */
	public static SHA1 getSHA1() throws Exception {
		try {
			return SHA1.getInstance();
		} catch (Throwable e) {
			throw new ChannelException("fail to new digest", e);
		}
	}

	/**
	 * 获取一个ISecurity对象
	 * 
	 * @throws ChannelException
	 */
	public static ISecurity getSecurity(int level, byte[] key) throws Exception {
		try {
			// The key goes to the factory unchanged; any failure there is reported as
			// ChannelException naming the level.
			return SecurityFactory.create(level, key);
		} catch (Throwable e) {
			throw new ChannelException("Security " + level + " init error", e);
		}
	}

	/**
	 * 获取PreferenceManager对象
	 * @throws ChannelException
	 */
	public static IPreference getPreferenceManager(Context context)
			throws Exception {
		try {
			// If both this field and the argument are null, getApplicationContext throws and the
			// caller receives a ChannelException.
			if (AndroidUtil.context == null) {
				AndroidUtil.context = context.getApplicationContext();
			}
			Class<?>[] classes = new Class<?>[1];
			classes[0] = IPreference.class;
			// Each call builds a new preference object and wraps it in a dynamic proxy
			// implementing only IPreference, so every interface call passes through ProxyHandler
			// before reaching the real object; callers can cast the result only to the interface,
			// not to a concrete class.
			ProxyHandler handler = new ProxyHandler(
					PreferenceFactory.create(AndroidUtil.context));
			return (IPreference) Proxy.newProxyInstance(
					AndroidUtil.class.getClassLoader(), classes, handler);
		} catch (Throwable e) {
			throw new ChannelException("Preference init error", e);
		}
	}

	/**
	 * 获取处理intent的类
	 */
	public static IntentDispatcher getIntentDispatcher(boolean sub_level) {
		// Each call returns a new dispatcher; nothing is cached.
		return new IntentDispatcher(sub_level);
	}
	
    /**
     * 获取ReportManager
     */
    public static ReportManager getReportManager() {
        return ReportManager.INSTANCE;
    }

	/**
	 * 获取setting信息
	 * @throws ChannelException
	 */
	public static DeviceInfo getDeviceInfo(Context context) throws Exception {
		try {
			if (AndroidUtil.context == null) {
				AndroidUtil.context = context.getApplicationContext();
			}
			Class<?>[] classes = new Class<?>[1];
			classes[0] = DeviceInfo.class;
			// Same proxy pattern as getPreferenceManager, with a fresh DeviceInfoImpl per call.
			ProxyHandler handler = new ProxyHandler(new DeviceInfoImpl(AndroidUtil.context));
			return (DeviceInfo) Proxy.newProxyInstance(AndroidUtil.class.getClassLoader(), classes, handler);
		} catch (Throwable e) {
			throw new ChannelException("DeviceInfo init error", e);
		}
	}

	/**
	 * 获取ImageLoader 对象
	 */
	private static final Object httpLock = new Object();
	public static final int GZIP_LEVEL = 1;
	public static final int TEA_LEVEL = 1;
	private static ImageLoader imageLoader;
	/**
	 * httpChannel is shared by getImageLoader, sendHttpRequest and cancelHttpRequest and is never
	 * reset to null in this class, so once created it stays in use.
	 */
	private static SendChannel httpChannel;
	private static HttpRequestCache httpRequestCache;

	/**
	 * Synchronized on the class so only one loader is built; after the first successful call the
	 * cached loader is returned. The channel is still created under httpLock because the send and
	 * cancel methods create it under that lock without holding the class lock.
	 */
	public static synchronized ImageLoader getImageLoader(Context context)
			throws Exception {
		try {
			if (AndroidUtil.context == null) {
				AndroidUtil.context = context.getApplicationContext();
			}
			if (imageLoader != null) {
				return imageLoader;
			}
			synchronized (httpLock) {
				if (httpChannel == null) {
					httpChannel = HttpChannelFactory.create(AndroidUtil.context,
								null);
				}
			}
			// The cache is created only under the class lock; if the ImageLoader constructor
			// throws, the channel and cache already built are kept and reused by the next attempt.
			if (httpRequestCache == null) {
				httpRequestCache = new HttpRequestCache(AndroidUtil.context);
			}
			imageLoader = new ImageLoader(httpChannel, httpRequestCache);
			return imageLoader;
		} catch (Throwable e) {
			throw new ChannelException("ImageLoader init error", e);
		}
	}

	/**
	 * 取消一个HTTP请求
	 * 
	 * @param tag
	 * @throws ChannelException
	 */
	public static <T> void cancelHttpRequest(Context context, String tag)
			throws Exception {
		try {
			if (AndroidUtil.context == null) {
				AndroidUtil.context = context.getApplicationContext();
			}
			// Cancelling creates the channel if no request has been sent yet, so the cancel always
			// reaches a real channel.
			synchronized (httpLock) {
				if (httpChannel == null) {
					httpChannel = HttpChannelFactory.create(AndroidUtil.context,
							null);
				}
			}
			httpChannel.cancel(tag);
		} catch (Throwable e) {
			throw new ChannelException("Send Channel cancel error", e);
		}
	}

	/**
	 * 发送一个HTTP请求
	 * 
	 * @param request
	 * @throws ChannelException
	 */
	public static <T> void sendHttpRequest(Context context,
			SendRequest<T> request) throws Exception {
		try {
			if (AndroidUtil.context == null) {
				AndroidUtil.context = context.getApplicationContext();
			}
			synchronized (httpLock) {
				if (httpChannel == null) {
					httpChannel = HttpChannelFactory.create(AndroidUtil.context,
							null);
				}
			}
			// A failure in either creating the channel or sending is rethrown as ChannelException
			// with the same init error message.
			httpChannel.send(request);
		} catch (Throwable e) {
			throw new ChannelException("Send Channel init error", e);
		}
	}

	/**
	 * 创建一个DYS的全局变量
	 */
	public static final ConcurrentHashMap<Long, Long> dys = new ConcurrentHashMap<Long, Long>();
	/**
	 * appId and mid appear in every TCP error log line and in each mqttReport body.
	 */
	public static int appId = 0;
	public static String mid = "sample-mid";
	
	/**
	 * tcpChannel, dataHandler and the receiver registration change only while tcpLock is held;
	 * dataHandler is remembered so the channel can be rebuilt after it has been closed.
	 */
	private static SendChannel tcpChannel;
	private static final Object tcpLock = new Object();
	public static boolean isTcpLowMode = false;
	private static IDataHandler<?> dataHandler;
	/**
	 * One receiver instance for connectivity changes; it is unregistered before each registration,
	 * so this class never registers it twice.
	 */
	private static NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();

	/**
	 * 初始化TCP长连接，当需要重新连接tcp的时候也使用此方法
	 */
	public static <T> boolean initTcpChannel(Context context,
			IDataHandler<?> dataHandler) {
		// Returns false without touching any state when either argument is null.
		boolean result = true;
		if (context != null && dataHandler != null) {
			try {
				synchronized (tcpLock) {
					if (AndroidUtil.context == null) {
						AndroidUtil.context = context.getApplicationContext();
					}
					// The handler is stored even when a channel already exists, but that channel
					// keeps the adapter it was built with; only a newly built channel uses the new
					// handler.
					AndroidUtil.dataHandler = dataHandler;
					if (tcpChannel == null) {
						TcpSendChannel channel = new TcpSendChannel(
								new TcpDataAdapter(dataHandler));
						// If start throws, tcpChannel stays null and the catch below still tears
						// everything down.
						channel.start();
						tcpChannel = channel;
						// Clears any earlier registration first; the exception thrown when the
						// receiver was not registered is ignored.
						try {
							AndroidUtil.context
									.unregisterReceiver(networkReceiver);
						} catch (Throwable e) {
						}
						IntentFilter filter = new IntentFilter();
						filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
						AndroidUtil.context.registerReceiver(networkReceiver, filter);
					} else {
						// An existing channel is not rebuilt; it is only asked to check its
						// connection.
						tcpChannel.checkConnection();
					}
				}
			} catch (Throwable e) {
				// Runs after tcpLock has been released; closing clears tcpChannel and unregisters
				// the receiver, so the next init or send starts over.
				ErrorLogger.log(e,
						"init tcp channel failed , mid: %s , appId : %s", mid,appId);
				closeTcpChannel();
				result = false;
			}
		} else
			result = false;
		return result;
	}

	/**
	 * 检测长连接,并不关闭tcp通道，当需要重新连接tcp的时候也使用此方法
	 */
	public static <T> void checkTcpChannel() {
		// Builds nothing if initTcpChannel was never called, since context and dataHandler are
		// then null; calling initTcpChannel while holding tcpLock works because Java monitors are
		// reentrant.
		try {
			synchronized (tcpLock) {
				if (tcpChannel != null) {
					tcpChannel.checkConnection();
				} else if (context != null && dataHandler != null) {
					initTcpChannel(context, dataHandler);
				}
			}
		} catch (Throwable e) {
			ErrorLogger.log(e, "close tcp channel failed , mid: %s , appId : %s",
					mid, appId);
		}
	}

	/**
	 * 关闭TCP长连接
	 */
	public static <T> void closeTcpChannel() {
		try {
			synchronized (tcpLock) {
				// Unregistering comes first and its failure is ignored, so a receiver that was
				// never registered does not stop the channel from closing.
				if (context != null) {
					try {
						context.unregisterReceiver(networkReceiver);
					} catch (Throwable e) {
						
					}
				}
				if (tcpChannel != null) {
					// The field is cleared before close, so if close throws, the channel still
					// counts as gone and the next send or check rebuilds it.
					SendChannel channel = tcpChannel;
					tcpChannel = null;
					channel.close();
				}
			}
		} catch (Throwable e) {
			ErrorLogger.log(e, "close tcp channel failed , mid: %s , appId : %s",
					mid, appId);
		}
	}

	/**
	 * 发送一个TCP请求
	 * 
	 * @param request
	 */
	public static <T> boolean sendTcpRequest(SendRequest<T> request)
			throws Exception {
		// Returns true once the request is handed to a channel, and false when no channel exists
		// and none can be built, or when any step throws; errors are logged, not rethrown, despite
		// the throws clause.
		try {
			synchronized (tcpLock) {
				if (tcpChannel != null) {
					tcpChannel.send(request);
					return true;
				} else if (context != null && dataHandler != null) {
					// When initialization fails it leaves tcpChannel null, so the send below
					// throws, is caught and the method returns false.
					initTcpChannel(context, dataHandler);
					tcpChannel.send(request);
					return true;
				}
			}
		} catch (Throwable e) {
			ErrorLogger.log(e, "Send Channel send request error , mid: %s , appId : %s",mid, appId);
		}
		return false;
	}

	/**
	 * 取消一个TCP请求
	 * 
	 * @param tag
	 */
	public static <T> void cancelTcpRequest(String tag)
			throws Exception {
		try {
			synchronized (tcpLock) {
				if (tcpChannel != null) {
					// Cancels only on a live channel; with no channel it does nothing and does not
					// rebuild one.
					tcpChannel.cancel(tag);
				}
			}
		} catch (Throwable e) {
			ErrorLogger.log(e, "Send Channel cancel error , mid: %s , appId : %s", mid, appId);
		}
	}

	/**
	 * 清除tcp中的所有的request
	 */
	public static <T> void ClearReqs(Throwable t) throws Exception {
		try {
			synchronized (tcpLock) {
				if (tcpChannel != null) {
					// Passes t on to the channel; nothing happens when no channel exists.
					tcpChannel.clearRequests(t);
				}
			}
		} catch (Throwable e) {
			ErrorLogger.log(e, "Send Channel clear reqs error , mid: %s , appId : %s", mid, appId);
		}
	}

	/**
	 * 获取TIME管理器
	 */
	private static final ConcurrentHashMap<String, TimingManager> timingManagers = new ConcurrentHashMap<String, TimingManager>();
	
	/**
	 * Same get-or-create pattern as getAsyncTaskImpl, keyed by timingTag, which is also handed to
	 * the new manager; repeated calls with one tag return the first manager until it is removed or
	 * cleared.
	 */
	public static TimingManager getTimingManager(String timingTag) {
		TimingManager timingmanager = timingManagers.get(timingTag);
		if (timingmanager == null) {
			timingmanager = new TimingManager(timingTag);
			timingManagers.put(timingTag, timingmanager);
		}
		return timingmanager;
	}

	/**
	 * 移除TIME管理器
	 * @param timingTag
	 */
	public static void removeTimingManager(String timingTag) {
		timingManagers.remove(timingTag);
	}
	
	/**
	 * 清除TIME管理器
	 */
	public static void clearTimingManager() {
		timingManagers.clear();
	}

	/**
	 * 获取处理Thread的一个类
	 */
	public static ThreadPools getThreadPools() {
		return ThreadPools.INSTANCE;
	}

	/**
	 * 获取一个关于DB的工具类
	 */
	public static DbUtils getDbUtils(DbConfig dbConfig) {
		return DbUtils.get(dbConfig);
	}
	
	/**
	 * 发送 MQTT 事件，TCP 发送失败时改用 HTTP 上报
	 * @param subType : 子类型
	 * @param ret : 返回值
	 * @param messageId : MQTT 包的标识
	 * @param uid : 用户的身份标示
	 * @param msg : log 信息
	 * @param error : error 对象
	 */
	public static void mqttReport(String subType, int ret,long messageId, String uid, long dy, String msg, Throwable error) {
		// Does nothing unless log reporting is turned on.
		if (ConstantUtil.isLogReportOpen()) {
			MqttExpand internal = null;
			try {
	            // msg1 joins the message and the error text, e.g. msg "timeout" with error message
	            // "reset" gives "timeout\r\nreset"; with an empty msg only the error text is used.
	            String msg1 = "";
	            if (!StringUtils.isEmpty(msg)){
	                msg1 = msg + "\r\n";
	            }
	            if (error != null){
	                msg1 += error.getMessage();
	            }
	            JSONObject body = new JSONObject();
	            body.put("appid", appId);
	            body.put("pt", 1);
	            body.put("ot", "err");
	            body.put("subot", subType);
	            // A value of -1 for messageId or dy leaves that field out of the body; uid and msg
	            // are left out when empty.
	            if (messageId != -1)
	                body.put("mi", messageId);
	            body.put("ret", ret);
	            if (!StringUtils.isEmpty(msg1))
	                body.put("msg", msg1);
	            body.put("ts", System.currentTimeMillis());
	            if(!StringUtils.isEmpty(uid))
	            	body.put("uid", uid);
	            body.put("mid", mid);
	            if (dy != -1) {
                    body.put("dy", dy);
                }
	            // The message id is assigned before the message is serialized, so the bytes sent
	            // over TCP and HTTP carry the id that the request is keyed by.
	            internal = new MqttExpand(body.toString(), appId, (byte)118);
	            internal.setMessageId(MqttWireMessage.getNextMessageId());
	            byte[] data = internal.getSendByte();
	            // The serialized bytes go both into the request and into the MqttSendCallback.
	            MqttRequest request = new MqttRequest(internal.getMessageId(), data, new MqttResultHandler(),
	                    new MqttSendCallback(data));
	            // The fixed tag lets all these reports be cancelled together through
	            // cancelTcpRequest.
	            request.setTag(Constants.MQTT_REPORT_TAG);
	            // sendTcpRequest returns false instead of throwing, so the HTTP fallback runs
	            // whenever no TCP channel can take the request.
	            if(!sendTcpRequest(request)){
	            	Log.e("TEG", "tcp report mqtt Error");
	            	try {
						// Serializes the message again for HTTP; a failure there is only logged.
						reportMqttByHttp(internal.getSendByte());
					} catch (Exception e) {
						Log.e("TEG", "mqtt get send bytes error");
					}
	            }
	            // The log cache is flushed only after a send attempt got this far; a failure here
	            // lands in the catch below, which also reports over HTTP.
	            CacheManager.get(context, "logs").flush();
			} catch (Throwable e) {
				// Any failure while building, sending or flushing falls back to HTTP; if internal
				// was never built, that fallback throws and only a log line results.
				Log.e("TEG", "tcp report mqtt Error", e);
            	try {
					reportMqttByHttp(internal.getSendByte());
				} catch (Exception ex) {
					Log.e("TEG", "mqtt get send bytes error", e);
				}
			}
		}
	}

    /**
     * Posts the raw MQTT bytes to the configured report URL through the shared HTTP channel and
     * catches every error, so it never throws back into mqttReport.
     */
    static void reportMqttByHttp(byte[] data) {
    	try {
	        final HttpReportRequest reportRequest = new HttpReportRequest(ConstantUtil.INSTANTCE.getHttpReportUrl(), data);
	        sendHttpRequest(context, reportRequest);
    	} catch(Throwable e) {
    		Log.e("TEG", "http report mqtt error", e);
    	}
    }
}
