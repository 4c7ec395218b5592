/*
 * Holds gender and an age range for a register request. toJson always writes all three ints, which
 * stay 0 when their setter was never called.
 */
package com.tencent.stat.lbs;

import org.json.JSONException;
import org.json.JSONObject;

public class StatUserAttr {
  private int gender;
  private int beginAge;
  private int endAge;

  public void setGender(int gender) {
    this.gender = gender;
  }

  public void setBeginAge(int beginAge) {
    this.beginAge = beginAge;
  }

  public void setEndAge(int endAge) {
    this.endAge = endAge;
  }

  JSONObject toJson() throws JSONException {
    return new JSONObject().put("gender", gender).put("beginAge", beginAge).put("endAge", endAge);
  }
}
