package com.amap.api.location;

/**
 * Stand-in for the AMap location SDK's client options; the stand-in device reports its one
 * location whatever mode and interval are asked for.
 */
public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        // Ignored here, unlike the real option.
        return this;
    }
}
