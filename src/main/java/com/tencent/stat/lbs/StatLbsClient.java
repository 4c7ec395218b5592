package com.tencent.stat.lbs;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of the location service. Each call posts one JSON request to its option's URL on a
 * background thread and answers the option's callback on the main thread with the opcode (0 is
 * success) and the answer's body. Every call is refused while the service is disabled.
 */
public class StatLbsClient {

  /**
   * These are negative so they cannot clash with the HTTP statuses the callback also receives.
   */
  public static final int OPCODE_DISABLED = -1;
  public static final int OPCODE_NETWORK = -2;

  /**
   * volatile so that the double-checked getInstance never hands out a half-built client.
   */
  private static volatile StatLbsClient instance = null;
  private final Context appContext;
  /**
   * Callbacks and background reports run on the main thread through this handler.
   */
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * One worker thread, so requests go out one at a time in call order.
   */
  private final ExecutorService executor = Executors.newSingleThreadExecutor();
  /**
   * The id, key and uid are copied into the body when a call is made. Changing them later leaves
   * queued requests as they were.
   */
  private long lbsId = 0L;
  private String lbsKey = "";
  private String uid = "";
  private StatLbsReportOption backgroundOption = null;
  private final Runnable reportTask = new Runnable() {
    @Override
    public void run() {
      // Checked on every run, so stopReportLaction ends the loop. The interval is multiplied as a
      // long, e.g. 60 gives 60000 ms.
      if (backgroundOption != null) {
        reportCurrentLocation(backgroundOption);
        mainHandler.postDelayed(this, backgroundOption.getReportIntervalSeconds() * 1000L);
      }
    }
  };

  private StatLbsClient(Context context) {
    // Uses the application context, so the singleton holds no activity.
    appContext = context.getApplicationContext();
  }

  public static StatLbsClient getInstance(Context context) {
    // The first caller's context is kept, and later contexts are ignored.
    if (instance == null) {
      synchronized (StatLbsClient.class) {
        if (instance == null) {
          instance = new StatLbsClient(context);
        }
      }
    }
    return instance;
  }

  public void setLbsId(long lbsId) {
    this.lbsId = lbsId;
  }

  public void setLbsKey(String lbsKey) {
    this.lbsKey = lbsKey;
  }

  public boolean isGpsOpened() {
    LocationManager manager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
    return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
  }

  /** Registers the user; later calls speak for this user. */
  public void register(StatUser user, StatLbsRegisterOption option) {
    // Set before the body is built, so this request already carries the uid.
    uid = user.getUid();
    send(option, body(false, "user", user.toJson()));
  }

  /** Reports the device position and asks for up to the option's limit of users near it. */
  public void requestLocation(StatLbsRequestOption option) {
    send(option, body(true, "limit", option.getLimit()));
  }

  /** Removes this user's current position, so nearby answers no longer list it. */
  public void clearLocation(StatLbsClearOption option) {
    send(option, body(false));
  }

  /** Reports the device position once; a null option reports with the defaults. */
  public void reportCurrentLocation(StatLbsReportOption option) {
    send(option == null ? new StatLbsReportOption() : option, body(true));
  }

  /** Asks for the positions of the option's ids between its begin and end hours (yyyyMMddHH). */
  public void queryLocations(StatLbsQueryOption option) {
    // A null id array is sent as an empty one.
    send(option, body(false, "queryType", option.getQueryType(),
        "ids", option.getQueryArray() == null ? new JSONArray() : option.getQueryArray(),
        "begin", option.getBeginDateHour(), "end", option.getEndDateHour()));
  }

  /** Background reporting at the default report interval. */
  public void start() {
    startReportLaction(new StatLbsReportOption());
  }

  public void stop() {
    stopReportLaction();
  }

  /** Reports now and then every report interval of the option until stopped. */
  public void startReportLaction(StatLbsReportOption option) {
    // Checked once here; each report also passes the check in send.
    if (!StatLbsConfig.getInstance(appContext).isEnable()) {
      answer(option, OPCODE_DISABLED, "LBS is disabled");
      return;
    }
    // Removed first so that a second start does not run two loops.
    mainHandler.removeCallbacks(reportTask);
    backgroundOption = option;
    // Posted, not run, so the first report happens on the main thread after this returns.
    mainHandler.post(reportTask);
  }

  public void stopReportLaction() {
    backgroundOption = null;
    mainHandler.removeCallbacks(reportTask);
  }

  /** The users of a nearby answer, or null when it is not one. */
  public static ArrayList<StatUser> decode(String msg) {
    try {
      JSONArray users = new JSONObject(msg).getJSONArray("users");
      ArrayList<StatUser> list = new ArrayList<StatUser>();
      for (int i = 0; i < users.length(); i++) {
        list.add(StatUser.fromJson(users.getJSONObject(i)));
      }
      return list;
    } catch (JSONException e) {
      return null;
    } catch (NullPointerException e) {
      return null;
    }
  }

  /** The request: who asks, the given fields, and the device position when asked for. */
  private JSONObject body(boolean withPosition, Object... fields) {
    JSONObject body = new JSONObject();
    try {
      body.put("lbsId", lbsId).put("key", lbsKey).put("uid", uid);
      for (int i = 0; i < fields.length; i += 2) {
        body.put((String) fields[i], fields[i + 1]);
      }
      Location location = withPosition ? lastLocation() : null;
      if (location != null) {
        body.put("lat", location.getLatitude()).put("lng", location.getLongitude());
      }
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
    return body;
  }

  private Location lastLocation() {
    LocationManager manager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
    try {
      // Tries GPS first, then the network provider, and either may be null. Without location
      // permission the request goes out without a position.
      Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
      return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    } catch (SecurityException e) {
      Log.e("MtaSDK", "no location permission", e);
      return null;
    }
  }

  private void send(final Option option, final JSONObject body) {
    // Checked on the caller's thread at call time. A disabled answer still comes on the main
    // thread.
    if (!StatLbsConfig.getInstance(appContext).isEnable()) {
      answer(option, OPCODE_DISABLED, "LBS is disabled");
      return;
    }
    executor.execute(new Runnable() {
      @Override
      public void run() {
        try {
          HttpURLConnection connection = (HttpURLConnection) new URL(option.getUrl()).openConnection();
          // Allows ten seconds each to connect and to read; a timeout answers OPCODE_NETWORK.
          connection.setConnectTimeout(10000);
          connection.setReadTimeout(10000);
          connection.setDoOutput(true);
          connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
          OutputStream out = connection.getOutputStream();
          out.write(body.toString().getBytes("UTF-8"));
          out.close();
          int status = connection.getResponseCode();
          // Statuses of 400 and above are read from the error stream. That stream may be null,
          // which gives an empty msg.
          InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
          ByteArrayOutputStream answer = new ByteArrayOutputStream();
          byte[] buffer = new byte[4096];
          // Stops at end of stream (-1) and also on a read of 0.
          for (int n; in != null && (n = in.read(buffer)) > 0; ) {
            answer.write(buffer, 0, n);
          }
          connection.disconnect();
          String msg = answer.toString("UTF-8");
          // A 200 answer takes its opcode from the JSON "code", or OPCODE_NETWORK when that is
          // absent. A 200 body that is not JSON ends in the catch. Other statuses pass as the
          // opcode, e.g. 404.
          answer(option, status == 200 ? new JSONObject(msg).optInt("code", OPCODE_NETWORK) : status, msg);
        } catch (Exception e) {
          answer(option, OPCODE_NETWORK, e.toString());
        }
      }
    });
  }

  private void answer(Option option, final int opcode, final String msg) {
    final StatLbsCallback callback = option.getCallback();
    // With no callback, nothing is posted.
    if (callback == null) {
      return;
    }
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        callback.onReceive(opcode, msg);
      }
    });
  }
}
