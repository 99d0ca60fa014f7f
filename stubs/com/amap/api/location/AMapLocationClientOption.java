package com.amap.api.location;

/**
 * Stand-in for the AMap location SDK's client options; the stand-in device reports its one
 * location whatever mode and interval are asked for.
 */
public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    private AMapLocationMode mMode = AMapLocationMode.Hight_Accuracy;
    private long mInterval = 2000;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        mMode = mode;
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        mInterval = interval;
        return this;
    }
}
