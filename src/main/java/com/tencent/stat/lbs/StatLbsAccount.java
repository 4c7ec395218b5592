package com.tencent.stat.lbs;

import org.json.JSONException;
import org.json.JSONObject;

/** One account of a user, such as a QQ number (type 5) or a phone number (type 2). */
public class StatLbsAccount {
  private int accountType;
  private String account = "";

  public void setAccountType(int accountType) {
    this.accountType = accountType;
  }

  /**
   * A null account leaves the key out, since org.json's put removes a key set to null.
   */
  public void setAccount(String account) {
    this.account = account;
  }

  JSONObject toJson() throws JSONException {
    return new JSONObject().put("type", accountType).put("account", account);
  }
}
