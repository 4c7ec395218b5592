/*
 * Nearby request option. limit starts at 20 and setLimit ignores zero or negative values. getUrl
 * uses a built-in endpoint when url is null or empty.
 */
package com.tencent.stat.lbs;

import android.text.TextUtils;

public class StatLbsRequestOption extends Option {
  private int limit = 20;

  public int getLimit() {
    return this.limit;
  }

  public void setLimit(int limit) {
    if (limit > 0) {
      this.limit = limit;
    }
  }

  @Override
  public String getUrl() {
    return TextUtils.isEmpty(this.url) ? "http://api.mta.qq.com:80/lbs/nearby/v1" : this.url;
  }
}
