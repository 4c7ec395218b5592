/*
 * Holds location reporting settings: a report interval and a maximum reporting interval, both in
 * seconds. Its endpoint URL falls back to a built-in report address when the inherited url is
 * empty.
 */
package com.tencent.stat.lbs;

import android.text.TextUtils;

public class StatLbsReportOption extends Option {
  private long maxReportingIntervalSeconds = 720000L;
  private long reportIntervalSeconds = 180L;

  public long getMaxReportingIntervalSeconds() {
    return this.maxReportingIntervalSeconds;
  }

  public long getReportIntervalSeconds() {
    return this.reportIntervalSeconds;
  }

  @Override
  public String getUrl() {
    return TextUtils.isEmpty(this.url) ? "http://api.mta.qq.com:80/lbs/reportgeo/v1" : this.url;
  }

  public void setMaxReportingIntervalSeconds(long maxReportingIntervalSeconds) {
    // Zero or negative values are ignored and the previous value is kept, so the defaults stay
    // 720000 and 180.
    if (maxReportingIntervalSeconds > 0L) {
      this.maxReportingIntervalSeconds = maxReportingIntervalSeconds;
    }
  }

  public void setReportIntervalSeconds(long reportIntervalSeconds) {
    if (reportIntervalSeconds > 0L) {
      this.reportIntervalSeconds = reportIntervalSeconds;
    }
  }
}
