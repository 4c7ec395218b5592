/*
 * Holds one process-wide enabled flag for the LBS features, built on the first getInstance call.
 * Construction initialises StatConfig and reads the __LBS_KILL__ SDK property, which defaults to
 * "0.0.0". When VersionUtil ranks that version above the local 2.2.1, the flag goes false. Any
 * error during the check leaves it true.
 */
package com.tencent.stat.lbs;

import android.content.Context;
import android.util.Log;

import com.tencent.stat.StatConfig;

public class StatLbsConfig {

  private static volatile StatLbsConfig instance = null;
  private Context appContext = null;
  boolean enabled = true;

  private StatLbsConfig(Context context) {
    appContext = context.getApplicationContext();
    checkKillVersion();
  }

  private void checkKillVersion() {
	  try {
		  StatConfig.init(appContext);
		  String version = StatConfig.getSDKProperty("__LBS_KILL__", "0.0.0");
		  if (VersionUtil.compareVersion("2.2.1", version) < 0) {
			  Log.e("MtaSDK","LBS is DISABLE, cause online disable version:"+version+" bigger than local version:2.2.1");
			  enabled = false;
		  }
	  } catch (Throwable e) {
		  e.printStackTrace();
	  }
  }
  
  public static StatLbsConfig getInstance(Context context) {
    // The unlocked first check avoids synchronizing once the instance exists, and volatile
    // publishes it to other threads. Context arguments after the first call are ignored.
    if (instance == null) {
      synchronized (StatLbsConfig.class) {
        if (instance == null) {
          instance = new StatLbsConfig(context);
        }
      }
    }
    return instance;
  }

  public boolean isEnable() {
    return this.enabled;
  }

  public void setEnable(boolean enable) {
    this.enabled = enable;
  }
}
