/*
 * Register request option. getUrl uses a built-in endpoint when url is null or empty.
 */
package com.tencent.stat.lbs;

import android.text.TextUtils;

public class StatLbsRegisterOption extends Option {
  @Override
  public String getUrl() {
    return TextUtils.isEmpty(this.url) ? "http://api.mta.qq.com:80/lbs/register/v1" : this.url;
  }
}
