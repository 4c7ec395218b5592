/*
 * Describes a user in both directions. toJson builds the user object for a register request: uid,
 * attr and ext only when set, and accounts always present as an array. fromJson reads one entry of
 * a nearby answer, keeping only uid, lat, lng and distance.
 */
package com.tencent.stat.lbs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A user of the location service; a nearby answer also gives the position and distance. */
public class StatUser {
  private final String uid;
  private StatUserAttr userAttr;
  private Map<String, String> ext;
  /**
   * addAccount appends without checks, so the same account added twice is sent twice.
   */
  private final List<StatLbsAccount> accounts = new ArrayList<StatLbsAccount>();
  private double latitude;
  private double longitude;
  private double distance;

  public StatUser(String uid) {
    this.uid = uid;
  }

  public String getUid() {
    return this.uid;
  }

  public void setUserAttr(StatUserAttr userAttr) {
    this.userAttr = userAttr;
  }

  public void setExt(Map<String, String> ext) {
    this.ext = ext;
  }

  public void addAccount(StatLbsAccount account) {
    this.accounts.add(account);
  }

  public double getDistance() {
    return this.distance;
  }

  JSONObject toJson() {
    JSONObject json = new JSONObject();
    try {
      json.put("uid", uid);
      if (userAttr != null) {
        json.put("attr", userAttr.toJson());
      }
      if (ext != null) {
        // Each map entry becomes a string property of the "ext" object.
        json.put("ext", new JSONObject(ext));
      }
      JSONArray array = new JSONArray();
      for (StatLbsAccount account : accounts) {
        array.put(account.toJson());
      }
      json.put("accounts", array);
    } catch (JSONException e) {
      // A JSON failure is rethrown unchecked, so register gets no checked exception to handle.
      throw new IllegalArgumentException(e);
    }
    return json;
  }

  static StatUser fromJson(JSONObject json) {
    // When a key is missing, optString yields "" and optDouble yields NaN, so an entry without
    // "distance" gives getDistance() NaN.
    StatUser user = new StatUser(json.optString("uid"));
    user.latitude = json.optDouble("lat");
    user.longitude = json.optDouble("lng");
    user.distance = json.optDouble("distance");
    return user;
  }
}
