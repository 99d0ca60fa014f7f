package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

/**
 * Part of the AMap SDK stand-in (no such class in the SDK): the map of the stand-in searches.
 * The world is cut into one-degree cells; a cell is a city named after its corner, a point is
 * named after its coordinates, a route's time is its length at the speed of its kind, and answers
 * reach the listeners on the main thread as the SDK's do.
 */
public final class ServiceStandIn {
    /** AMap's success code. */
    public static final int CODE_SUCCESS = 1000;

    /** Speeds of the route kinds in metres a second. */
    public static final double WALK_SPEED = 1.3d;
    public static final double BUS_SPEED = 6d;
    public static final double DRIVE_SPEED = 11d;

    private static final double EARTH_RADIUS = 6371000d;

    private ServiceStandIn() {
    }

    public static String cityOf(double lat, double lon) {
        return String.format(Locale.US, "City %d,%d", (int) Math.floor(lat), (int) Math.floor(lon));
    }

    public static String nameOf(double lat, double lon) {
        return String.format(Locale.US, "%.5f, %.5f", lat, lon);
    }

    /**
     * South-west corner of a city's cell: parsed from a stand-in city name, else derived from
     * the name's hash.
     */
    public static LatLonPoint cornerOf(String city) {
        if (city != null && city.startsWith("City ")) {
            String[] parts = city.substring(5).split(",");
            try {
                return new LatLonPoint(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
            } catch (RuntimeException e) {
                // not one of ours: falls through to the hash
            }
        }
        int hash = city == null ? 0 : city.hashCode();
        return new LatLonPoint(Math.floorMod(hash, 120) - 60, Math.floorMod(hash / 120, 360) - 180);
    }

    /** Great-circle distance in metres. */
    public static double distance(LatLonPoint from, LatLonPoint to) {
        double lat1 = Math.toRadians(from.getLatitude());
        double lat2 = Math.toRadians(to.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(to.getLongitude() - from.getLongitude());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1d, Math.sqrt(a)));
    }

    /**
     * A route's time in seconds: the great-circle distance times a detour that grows with the
     * mode number, at the given speed.
     */
    public static long routeTime(LatLonPoint from, LatLonPoint to, int mode, double speed) {
        return Math.round((float) (distance(from, to) * (1.2d + 0.05d * mode)) / speed);
    }

    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
