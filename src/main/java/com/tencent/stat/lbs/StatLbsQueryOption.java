/*
 * Holds the parameters of a location query: whether the JSON array entries are accounts or
 * devices, an optional begin and end date-hour range, and the endpoint URL. The URL is taken from
 * the inherited url field, with a built-in default.
 */
package com.tencent.stat.lbs;

import android.text.TextUtils;

import org.json.JSONArray;

public class StatLbsQueryOption extends Option {
  public static final int QUERY_TYPE_ACCOUNT = 1;
  public static final int QUERY_TYPE_DEVICE = 2;
  /**
   * Defaults to device queries; setQueryType accepts any int, not only the two constants.
   */
  private int queryType = QUERY_TYPE_DEVICE;
  private JSONArray queryArray = null;
  private String beginDateHour = "";
  private String endDateHour = "";

  public StatLbsQueryOption() {
  }

  public StatLbsQueryOption(int queryType, JSONArray queryArray) {
    this.queryType = queryType;
    this.queryArray = queryArray;
  }

  public String getBeginDateHour() {
    return this.beginDateHour;
  }

  public String getEndDateHour() {
    return this.endDateHour;
  }

  public JSONArray getQueryArray() {
    return this.queryArray;
  }

  public int getQueryType() {
    return this.queryType;
  }

  @Override
  public String getUrl() {
    // A null or empty url falls back to the built-in query endpoint.
    return TextUtils.isEmpty(this.url) ? "http://api.mta.qq.com:80/lbs/querygeo/v1" : this.url;
  }

  public void setBeginHour(String beginDateHour) {
    this.beginDateHour = beginDateHour;
  }

  public void setEndHour(String endDateHour) {
    this.endDateHour = endDateHour;
  }

  public void setQueryArray(JSONArray queryArray) {
    this.queryArray = queryArray;
  }

  public void setQueryType(int queryType) {
    this.queryType = queryType;
  }
}
