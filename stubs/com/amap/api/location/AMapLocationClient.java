package com.amap.api.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.ServiceStandIn;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap location client. There is no GPS here: the device's location is the one
 * given by the system property "amap.location" ("lat,lon") or set by {@link #setDeviceLocation},
 * and every started client reports it to its listener on the main thread.
 */
public class AMapLocationClient {
    private static final List<AMapLocationClient> STARTED = new ArrayList<AMapLocationClient>();
    private static AMapLocation sDeviceLocation = fromProperty(System.getProperty("amap.location"));

    private final Context mAppContext;
    private AMapLocationListener mListener;

    public AMapLocationClient(Context context) {
        mAppContext = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    /**
     * The option is ignored here. The real client locates by the option's mode and interval.
     */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        synchronized (STARTED) {
            // Clients of another application (an earlier run of the host) are dropped.
            for (int i = STARTED.size() - 1; i >= 0; i--) {
                if (STARTED.get(i).mAppContext != mAppContext) {
                    STARTED.remove(i);
                }
            }
            if (!STARTED.contains(this)) {
                STARTED.add(this);
            }
        }
        report(sDeviceLocation);
    }

    public void onDestroy() {
        synchronized (STARTED) {
            STARTED.remove(this);
        }
        mListener = null;
    }

    /**
     * Moves the stand-in device to the given point; started clients report the new fix.
     */
    public static void setDeviceLocation(double lat, double lon) {
        AMapLocation location = create(lat, lon);
        List<AMapLocationClient> started;
        synchronized (STARTED) {
            sDeviceLocation = location;
            started = new ArrayList<AMapLocationClient>(STARTED);
        }
        for (AMapLocationClient client : started) {
            client.report(location);
        }
    }

    private void report(final AMapLocation location) {
        if (location == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onLocationChanged(location);
                }
            }
        });
    }

    private static AMapLocation create(double lat, double lon) {
        AMapLocation location = new AMapLocation("network");
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        location.setCity(ServiceStandIn.cityOf(lat, lon));
        Bundle extras = new Bundle();
        extras.putString("desc", ServiceStandIn.nameOf(lat, lon));
        location.setExtras(extras);
        return location;
    }

    private static AMapLocation fromProperty(String value) {
        if (value == null) {
            return null;
        }
        String[] parts = value.split(",");
        try {
            return create(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
