/*
 * Declares, with no code, the device facts, app identity, request signature, UUID and AES byte
 * operations that a platform subclass must supply.
 */
package com.lormetec.ctb.gen;

/**
 * The services that each platform gives the shared code.
 */
public abstract class PlatformUtil {
    public abstract DeviceInfo getDeviceInfo();

    public abstract String createAppSignature(String clientId, String secretKey);

    public abstract String getAppPkgId();

    public abstract String getAppVersionName();

    public abstract long getAppVersionCode();

    public abstract String createUuid();

    public abstract byte[] aesEncrypt(byte[] sourceData, byte[] sourceKey);

    public abstract byte[] aesDecrypt(byte[] sourceData, byte[] sourceKey);
}
