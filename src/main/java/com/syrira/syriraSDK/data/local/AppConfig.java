package com.syrira.syriraSDK.data.local;

/**
 * The app and SDK values sent in every request's headers. apiKey and sdkVersion must not be null.
 */
public class AppConfig {
    public String apiKey;
    public String appName;
    public String bundleId;
    public String sdkVersion;
    public String userAgent;
    /** false asks the server for plain JSON. */
    public boolean fbsFormat = false;

    public AppConfig(String apiKey, String appName, String bundleId, String sdkVersion, String userAgent) {
        this.apiKey = apiKey;
        this.appName = appName;
        this.bundleId = bundleId;
        this.sdkVersion = sdkVersion;
        this.userAgent = userAgent;
    }
}
