package com.lormetec.ctb.gen;

/**
 * What the platform says of the device it runs on.
 */
public class DeviceInfo {
    public final String model;
    public final String buildId;
    public final String os;
    public final String platform;

    public DeviceInfo(String model, String buildId, String os, String platform) {
        this.model = model;
        this.buildId = buildId;
        this.os = os;
        this.platform = platform;
    }
}
