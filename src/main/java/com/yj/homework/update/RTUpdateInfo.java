/*
 * Holds one update record parsed from JSON; parceFromjObj returns null for a null object and fills
 * missing keys with empty strings or 0, so isforce defaults to not forced.
 */
package com.yj.homework.update;

import org.json.JSONObject;

public class RTUpdateInfo {
	public RTUpdateInfo() {
	}
	
	public String versioncode;
	public String msg;
	public String downloadurl;
	public int isforce;
	public String md5string;
	
	public static RTUpdateInfo parceFromjObj(JSONObject jObj){
		RTUpdateInfo res = null;
		if(jObj == null) return res;
		res = new RTUpdateInfo();
		res.versioncode = jObj.optString("VersionCode", "");
		res.msg = jObj.optString("Msg", "");
		res.downloadurl = jObj.optString("DownloadURL", "");
		res.isforce = jObj.optInt("IsForce", 0);
		res.md5string = jObj.optString("MD5", "");
		return res;
	}
}
