package com.amap.api.services.route;

import static com.amap.api.services.core.ServiceStandIn.BUS_SPEED;
import static com.amap.api.services.core.ServiceStandIn.DRIVE_SPEED;
import static com.amap.api.services.core.ServiceStandIn.WALK_SPEED;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.ServiceStandIn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the AMap route search, a server that can't be reached here. A route's time is
 * {@link ServiceStandIn#routeTime} at the speed of its kind (walk, bus or car). Its points are the
 * start, a bend and the target. Answers reach the listener on the main thread with the success
 * code.
 */
public class RouteSearch {
    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onRideRouteSearched(RideRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);
    }

    public static class FromAndTo {
        private final LatLonPoint mFrom;
        private final LatLonPoint mTo;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            mFrom = from;
            mTo = to;
        }

        public LatLonPoint getFrom() {
            return mFrom;
        }

        public LatLonPoint getTo() {
            return mTo;
        }
    }

    public static class DriveRouteQuery {
        final FromAndTo mFromAndTo;
        final int mMode;

        /**
         * passedByPoints, avoidPolygons and avoidRoad are ignored here, whereas the SDK routes
         * through the given points and around the given areas and road.
         */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            mFromAndTo = fromAndTo;
            mMode = mode;
        }
    }

    public static class BusRouteQuery {
        final FromAndTo mFromAndTo;
        final int mMode;

        /**
         * city and nightFlag are ignored here, whereas the SDK searches transit in that city and
         * uses the flag to admit night buses.
         */
        public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
            mFromAndTo = fromAndTo;
            mMode = mode;
        }
    }

    public static class WalkRouteQuery {
        final FromAndTo mFromAndTo;
        final int mMode;

        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            mFromAndTo = fromAndTo;
            mMode = mode;
        }
    }

    private OnRouteSearchListener mListener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        mListener = listener;
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        FromAndTo ft = query.mFromAndTo;
        answer(new DriveRouteResult(ft.getFrom(), ft.getTo(), Collections.singletonList(
                new DrivePath(duration(ft, query.mMode, DRIVE_SPEED), polyline(ft, query.mMode)))));
    }

    public void calculateBusRouteAsyn(BusRouteQuery query) {
        FromAndTo ft = query.mFromAndTo;
        answer(new BusRouteResult(ft.getFrom(), ft.getTo(), Collections.singletonList(
                new BusPath(duration(ft, query.mMode, BUS_SPEED), polyline(ft, query.mMode)))));
    }

    public void calculateWalkRouteAsyn(WalkRouteQuery query) {
        FromAndTo ft = query.mFromAndTo;
        answer(new WalkRouteResult(ft.getFrom(), ft.getTo(), Collections.singletonList(
                new WalkPath(duration(ft, query.mMode, WALK_SPEED), polyline(ft, query.mMode)))));
    }

    /** Hands the answer to the listener method of its kind. */
    private void answer(final RouteResult result) {
        ServiceStandIn.post(new Runnable() {
            @Override
            public void run() {
                // Every answer carries the success code, whereas the SDK passes an error code when
                // a search fails.
                if (mListener == null) {
                    return;
                }
                if (result instanceof DriveRouteResult) {
                    mListener.onDriveRouteSearched((DriveRouteResult) result, ServiceStandIn.CODE_SUCCESS);
                } else if (result instanceof BusRouteResult) {
                    mListener.onBusRouteSearched((BusRouteResult) result, ServiceStandIn.CODE_SUCCESS);
                } else {
                    mListener.onWalkRouteSearched((WalkRouteResult) result, ServiceStandIn.CODE_SUCCESS);
                }
            }
        });
    }

    /**
     * The mode only stretches the time and the bend here, whereas the SDK reads it as the routing
     * strategy.
     */
    private static long duration(FromAndTo ft, int mode, double speed) {
        return ServiceStandIn.routeTime(ft.getFrom(), ft.getTo(), mode, speed);
    }

    private static List<LatLonPoint> polyline(FromAndTo ft, int mode) {
        List<LatLonPoint> points = new ArrayList<LatLonPoint>();
        LatLonPoint from = ft.getFrom();
        LatLonPoint to = ft.getTo();
        points.add(from);
        double bend = 0.1d * (mode + 1) / 10d;
        points.add(new LatLonPoint(from.getLatitude() + (to.getLatitude() - from.getLatitude()) * 0.5d
                + (to.getLongitude() - from.getLongitude()) * bend,
                from.getLongitude() + (to.getLongitude() - from.getLongitude()) * 0.5d
                - (to.getLatitude() - from.getLatitude()) * bend));
        points.add(to);
        return points;
    }
}
