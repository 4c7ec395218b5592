/*
 * Holds the server's answer to an app register and turns it into compact JSON with one-letter
 * keys.
 */
package com.tencent.android.talk.model;

import org.json.JSONException;
import org.json.JSONObject;

/** What the server answered to the app's register; checkRegisterInfo reads "a" and "p". */
public class RegisterInfo {
	public int appId;
	public String pkgName;
	public String ver;
	public String token;
	public int result;

	public RegisterInfo(int appId, String pkgName, String ver, String token, int result) {
		this.appId = appId;
		this.pkgName = pkgName;
		this.ver = ver;
		this.token = token;
		this.result = result;
	}

	/**
	 * Uses keys a, p, v, t and r for appId, pkgName, ver, token and result; JSONObject.put drops a
	 * key whose value is null, and a JSONException gives an empty string.
	 */
	public String toJson() {
		try {
			return new JSONObject().put("a", appId).put("p", pkgName).put("v", ver).put("t", token).put("r", result)
					.toString();
		} catch (JSONException e) {
			return "";
		}
	}
}
