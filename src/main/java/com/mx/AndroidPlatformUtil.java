/*
 * Supplies the Android-side implementations that PlatformUtil expects: device facts from
 * DeviceInfoUtil, package name and version from the running YJApplication instance, random UUIDs,
 * and AES through AESUtils. Crypto failures never propagate; they print a stack trace and yield an
 * empty string or an empty byte array, so callers must treat empty output as failure.
 */
package com.mx;

import android.util.Base64;

import com.lormetec.ctb.gen.DeviceInfo;
import com.lormetec.ctb.gen.PlatformUtil;
import com.lormetec.wrongbook.application.YJApplication;
import com.lormetec.wrongbook.utils.AESUtils;
import com.lormetec.wrongbook.utils.DeviceInfoUtil;
import com.lormetec.wrongbook.utils.MyDebug;
import com.lormetec.wrongbook.utils.UUIDUtil;

public class AndroidPlatformUtil extends PlatformUtil {

	@Override
	public DeviceInfo getDeviceInfo() {
		return new DeviceInfo(DeviceInfoUtil.getDeviceModel(),
				DeviceInfoUtil.getBuildId(), "ANDROID",
				DeviceInfoUtil.getPlatform());
	}

	@Override
	public String createAppSignature(String clientId, String secretKey) {
		String res = "";

		// Using the build id ties the signature to the device build: the same client id and secret
		// key give different results on different builds.
		String strMachineCode = DeviceInfoUtil.getBuildId();
		try{
			// The signature is built in three stages: AES-encrypt clientId plus build id under
			// secretKey, Base64-encode that, then return the SHA-1 of the text as hex.
			String candidateStr = clientId + strMachineCode;
			String baseTmp = Base64.encodeToString(
					AESUtils.encrypt(secretKey.getBytes(), candidateStr.getBytes()), Base64.DEFAULT);
			// Base64.DEFAULT ends its output with a newline; dropping the last character removes
			// it before hashing.
			baseTmp = baseTmp.substring(0, baseTmp.length()-1);
			MyDebug.i("baseTmp:"+baseTmp);
			byte[] sha1Res = AESUtils.sha1(baseTmp.getBytes());
			String shaStr = AESUtils.toHex(sha1Res);
			MyDebug.i("sha1Res HEX:"+shaStr);

			res = shaStr;
		}catch(Exception e){
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public String getAppPkgId() {
		return YJApplication.getInstance().getPackageName();
	}
	@Override
	public String getAppVersionName() {
		return DeviceInfoUtil.getVersionName(YJApplication.getInstance());
	}
	@Override
	public long getAppVersionCode() {
		return DeviceInfoUtil.getVersionCode(YJApplication.getInstance());
	}

	@Override
	public String createUuid() {
		return UUIDUtil.getRandomUUID();
	}

	@Override
	public byte[] aesEncrypt(byte[] sourceData, byte[] sourceKey) {
		try {
			// AESUtils takes the key first, the same order createAppSignature uses, so the
			// arguments are swapped relative to this method's parameters.
			return AESUtils.encrypt(sourceKey, sourceData);
		} catch(Exception e) {
			e.printStackTrace();
			return new byte[0];
		}
	}

	@Override
	public byte[] aesDecrypt(byte[] sourceData, byte[] sourceKey) {
		try {
			return AESUtils.decrypt(sourceKey, sourceData);
		} catch(Exception e) {
			e.printStackTrace();
			return new byte[0];
		}
	}
}
