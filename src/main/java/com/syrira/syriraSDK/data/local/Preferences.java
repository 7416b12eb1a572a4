package com.syrira.syriraSDK.data.local;

/**
 * The per-install ids sent with every request and session.
 */
public class Preferences {
    public String syriraId;
    public String deviceId;

    public Preferences(String syriraId, String deviceId) {
        this.syriraId = syriraId;
        this.deviceId = deviceId;
    }
}
