/*
 * Wraps an AMap map view and the AMap location and search services so a user can pick a
 * destination, look up places, locate themselves and compare routes. A long press, a chosen search
 * tip or a forward-geocode result moves the shared destination point and marker. The first two
 * also start a reverse geocode whose address goes to the destination listener. Route searches run
 * one mode at a time through the inner route manager, whose main-looper handler gathers replies
 * until enough paths exist, every mode was tried or a timeout fires, then reports them ranked by
 * mode preference. The location helper starts fixes on demand and stores the last position and
 * city, AES-encrypted, in shared preferences. The owner must forward the lifecycle calls, and
 * onCreate must run before location requests because it creates the location helper.
 */
package com.example.android.notepad.reminder;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.example.android.notepad.R;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.reminder.overlay.BusRouteOverlay;
import com.example.android.notepad.reminder.overlay.DrivingRouteOverlay;
import com.example.android.notepad.reminder.overlay.RouteOverlay;
import com.example.android.notepad.reminder.overlay.WalkRouteOverlay;
import com.example.android.notepad.util.PreferenceUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as listener for the map events attached in onCreate and for the geocode and POI searches it
 * starts itself; the long-press listener is detached and reattached by the showing-extras methods.
 */
public class ExtendGaodeManager implements AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, AMap.OnMapLongClickListener,
        GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener, AMap.OnMapLoadedListener {

    private static final String TAG = "ExtendGaodeManager";

    /**
     * Result code that every search callback here treats as success; any other code is passed to
     * handleErrorCode or ignored.
     */
    private static final int NEW_PARAMS = 1000;
    /**
     * Bundle key under which onSaveInstanceState stores the zoom that onCreate restores.
     */
    private static final String EXTRA_KEY_ZOOM = "extra_key_zoom";

    /**
     * Tolerance in degrees below which two consecutive location fixes count as the same position,
     * checked separately for latitude and longitude.
     */
    private static final Double DOUBLE_DIFFERENCE = 0.0000001D;

    public static final int ROUTE_MODE_SAVETIME = 0;
    public static final int ROUTE_MODE_SAVEDISTANCE = 1;
    public static final int ROUTE_MODE_SAVEMONEY = 2;

    /**
     * Route type values accepted by setRouteType; anything outside 1..3 is mapped to
     * ROUTE_TYPE_WALK there.
     */
    public static final int ROUTE_TYPE_BUS = 1;
    public static final int ROUTE_TYPE_DRIVE = 2;
    public static final int ROUTE_TYPE_WALK = 3;

    /**
     * Zoom applied the first time a destination or current position is shown, and returned by
     * getZoom when no camera position exists.
     */
    public static final int DEFAULT_ZOOM = 14;
    /**
     * Bus modes in preference order: doRouteSearch queries them from index 0 upward, and
     * sendSearchedResult ranks found paths by their position in this array.
     */
    private static final int[] BUS_ROUTETYPE_MODES = {0, 2, 4, 3, 5, 1};

    /**
     * Drive modes, used the same way; with ten entries a drive search can issue up to ten
     * sequential queries before it stops for running out of modes.
     */
    private static final int[] DRIVE_ROUTETYPE_MODES = {0, 4, 5, 9, 6, 7, 1, 8, 2, 3};

    /**
     * Walking has a single mode, so one reply always completes a walk search.
     */
    private static final int[] WALK_ROUTETYPE_MODES = {0};

    /**
     * Text ids for the ranked route results; getModeTextId clamps any index into this two-entry
     * range.
     */
    private static final int ROUTE_MODE_STRING_IDS[] = {R.string.first_recommend_route_path, R.string.scecond_recommend_route_path};

    /**
     * Receives POI results; the list is null when the search, and the city retry if one was
     * allowed, both found nothing.
     */
    public interface OnInterestingPointResult {
        void onTipsSearched(List<PoiItem> list, String keyWord);
    }

    /**
     * Used both for destination changes and for location fixes, each delivered as an AddressInfo
     * with latitude and longitude filled in.
     */
    public interface onDestinationChangedListener {
        void onDestinationChanged(GeoAlarmContract.AddressInfo info);
    }

    /**
     * Receives the found paths ranked by mode preference and capped per route type, possibly an
     * empty array after a timeout.
     */
    public interface OnRouteSearchedListener {
        void onRouteSearched(RoutePathInfo... resutl);
    }

    /**
     * Passed through to MapViewWrapper, which owns the radius circle.
     */
    public interface OnCheckedRadiusChangeListener {
        void onCheckedRaiusChange(float minRadius, float maxRadius);
    }

    /**
     * The context is only used to inflate the map wrapper; later code reaches a context through
     * getContentView().
     */
    public ExtendGaodeManager(Context context) {
        if (context == null) {
            throw new RuntimeException("Construct ExtendGaodeManager while the context is null");
        }

        // Inflated without a parent, so the caller attaches the view obtained from
        // getContentView() to display it.
        mMapViewWrapper = (MapViewWrapper) LayoutInflater.from(context).inflate(R.layout.mapview_wrapper, null);

        // Applies the protocol setting to the global AMap service settings before this manager
        // starts any search.
        ServiceSettings.getInstance().setProtocol(2);

    }

    /**
     * Creates the route manager on demand, so a call before any search finds no stored overlay and
     * only invalidates nothing.
     */
    public void showRoutePathInfo(RoutePathInfo info) {
        ensureRouteManager();
        mRouteManager.showRoutepathInfoInner(info);
    }

    /**
     * 设置类型，决定长按地图时显示的标识
     *
     * @param type
     */
    public void setType(int type) {
        // mType only selects which showing flags a long press or enableShowingExtras adds; it is
        // separate from the route type held by RouteManager.
        mType = type;
    }

    /**
     * Map listeners are attached only when the wrapper already has a map; the saved zoom is
     * applied after initLocationInfo loads the cached city.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (mMapViewWrapper != null) {
            mMapViewWrapper.onCreate(savedInstanceState);
            if (mMapViewWrapper.mMap != null) {
                mMapViewWrapper.mMap.setOnMapLongClickListener(this);
                mMapViewWrapper.mMap.setOnMarkerClickListener(this);
                mMapViewWrapper.mMap.setOnMapLoadedListener(this);
            }

            initLocationInfo();

            if (savedInstanceState != null) {
                // Falls back to DEFAULT_ZOOM when the bundle holds no saved zoom.
                setZoom(savedInstanceState.getFloat(EXTRA_KEY_ZOOM, DEFAULT_ZOOM));
            }
        }

        // Until this runs, getCurrentLocation does nothing, since it checks mLocationGetter for
        // null.
        mLocationGetter = new LocationGetter();
    }

    /**
     * 其余对应MapView的生命周期函数
     */
    public void onResume() {
        // Resuming the location helper restarts fixes only if getCurrentLocation has already been
        // called once.
        if (mMapViewWrapper.mMapView != null) {
            mMapViewWrapper.mMapView.onResume();
            Log.i(TAG, TAG + " onResume at time:" + System.currentTimeMillis());
        }
        if (mLocationGetter != null) {
            mLocationGetter.resume();
        }
    }

    public void onPause() {
        if (mMapViewWrapper.mMapView != null) {
            mMapViewWrapper.mMapView.onPause();
        }
        if (mLocationGetter != null) {
            mLocationGetter.pause();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        // 保存地图状态及缩放级别
        if (mMapViewWrapper.mMapView != null && outState != null) {
            mMapViewWrapper.mMapView.onSaveInstanceState(outState);
            // The zoom is saved separately because onCreate restores it explicitly through
            // setZoom.
            outState.putFloat(EXTRA_KEY_ZOOM, getZoom());
        }
    }

    /**
     * Clearing mLocationGetter makes later getCurrentLocation, onResume and onPause calls skip
     * location work.
     */
    public void onDestroy() {
        if (mMapViewWrapper.mMapView != null) {
            mMapViewWrapper.mMapView.onDestroy();
        }
        if (mLocationGetter != null) {
            mLocationGetter.destroy();
            mLocationGetter = null;
        }
    }

    /**
     * @return 返回一个正常的mapview
     */
    public MapViewWrapper getContentView() {
        return mMapViewWrapper;
    }

    /**
     * @param errorCode 发生错误时的错误码
     */
    private void handleErrorCode(int errorCode) {
        // Only logs; the two known codes just add a label to the message, and callers decide
        // separately how to continue.
        if (errorCode == 27) {
            Log.i(TAG, "GaodeException with code: " + errorCode + "unknown host");
        }
        else if (errorCode == 32) {
            Log.i(TAG, "GaodeException with code: " + errorCode +
                    "invalidate key");
        }
        else {
            Log.i(TAG, "GaodeException with code: " + errorCode);
        }
    }

    /**
     * 允许点击时切换marker的InfoWindow显示状态
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Clicks do nothing until setMarkerClickEnable(true) is called.
        if (mIsMarkerClickEnable) {
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
            }
            else {
                marker.showInfoWindow();
            }
        }
        // Returning false leaves the click unconsumed for the map.
        return false;
    }

    /**
     * 返回null时使用默认的InfoWindow
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Also returns null, supplying no custom contents.
        return null;
    }

    @Override
    public void onMapLoaded() {
        // Reads the cached last fix each time the map finishes loading.
        LatLng defaultL = getLastPosition();
        // Moves the camera only while the destination is still exactly (0, 0), so a destination
        // chosen before the map loaded is not overridden.
        if (defaultL != null && mDestPoint.getLatitude() == 0.0 && mDestPoint.getLongitude() == 0.0 && mMapViewWrapper.mMap != null) {
            mMapViewWrapper.mMap.moveCamera(CameraUpdateFactory.changeLatLng(defaultL));
        }
    }

    /**
     * Search object of the latest doSearchQuery; replaced on every new query.
     */
    private PoiSearch mPoiSearch;
    private PoiResult mPoiResult;
    /**
     * Reset to 0 for every query, so only the first page of up to 30 items is requested.
     */
    private int mCurrentPage = 0;
    /**
     * Identifies the latest POI query; responses whose query does not equal it are ignored as
     * stale.
     */
    private PoiSearch.Query mPoiQuery;
    /**
     * Shared mutable destination; long press, putTipsOnMap and forward-geocode results update it
     * in place, and getDestination returns this same object.
     */
    private LatLonPoint mDestPoint = new LatLonPoint(0.0d, 0.0d);

    /**
     * Created on the first reverse geocode and reused afterwards.
     */
    private GeocodeSearch mGeocodeSearch;

    /**
     * Created on demand by ensureRouteManager.
     */
    private RouteManager mRouteManager;

    MapViewWrapper mMapViewWrapper = null;

    /**
     * City last known from a location fix or preferences; empty until one is found, and used as
     * the default search city and for the POI retry.
     */
    private String mCurrentCity = "";

    /**
     * One-shot flag: the first of a long press, putTipsOnMap or showCurrentPosition to see it true
     * applies DEFAULT_ZOOM and clears it; setNeedGiveDefaultZoom can set it again.
     */
    boolean mIsNeedGiveDefaultZoom = true;

    boolean mIsMarkerClickEnable = false;

    /**
     * Defaults to driving, which selects the larger flag set on long press.
     */
    private int mType = ROUTE_TYPE_DRIVE;

    private OnInterestingPointResult mOnInterestingPointResult;
    private onDestinationChangedListener mOnDestinationChangedListener;

    /**
     * 地图手动点击位置
     *
     * @param latLng
     */
    @Override
    public void onMapLongClick(LatLng latLng) {
        // The flag values go to MapViewWrapper, which decides what is drawn; driving adds a
        // different set than the other types.
        if (mType == ROUTE_TYPE_DRIVE) {
            mMapViewWrapper.addMapShowingFlags(273);
        }
        else {
            mMapViewWrapper.addMapShowingFlags(256);
        }
        mMapViewWrapper.invalidate();
        mDestPoint.setLatitude(latLng.latitude);
        mDestPoint.setLongitude(latLng.longitude);
        // Only the first positioning animates the camera to the point at DEFAULT_ZOOM; later long
        // presses leave the camera where the user put it.
        if (mIsNeedGiveDefaultZoom && mMapViewWrapper.mMap != null) {
            mIsNeedGiveDefaultZoom = false;
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(mDestPoint.getLatitude(), mDestPoint.getLongitude()), DEFAULT_ZOOM);
            mMapViewWrapper.mMap.animateCamera(update);
        }

        mMapViewWrapper.setMarkerPosition(latLng.latitude, latLng.longitude);
        // Starts the asynchronous reverse geocode; the listener hears about the change only when
        // it returns.
        notifyDestinationChange();
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // Any code other than NEW_PARAMS is only logged, so the result listener gets no callback
        // for a failed search.
        if (rCode == NEW_PARAMS) {
            // Three cases follow: POIs found; nothing found but the single retry with the current
            // city is still allowed; or nothing found and no retry left.
            if (checkParams(poiResult)) {
                // Responses for an older query are dropped so a slow earlier search cannot
                // overwrite the latest tips.
                if (poiResult.getQuery().equals(mPoiQuery)) {// 是否是同一条
                    mPoiResult = poiResult;
                    List<PoiItem> poiItems = mPoiResult.getPois();
                    if (mOnInterestingPointResult != null) {
                        mOnInterestingPointResult.onTipsSearched(poiItems, mPoiQuery.getQueryString());
                    }
                }
            }
            else if (checkNotNull(poiResult) && !TextUtils.isEmpty(mCurrentCity) && mTrySearchedTimes == 0) {
                // 未搜索到结果时使用当前城市重新请求一次
                if (poiResult.getQuery().equals(mPoiQuery)) {
                    // The retry keeps the keyword but swaps the city for mCurrentCity;
                    // doSearchQuery resets mTrySearchedTimes to 0, so the increment has to come
                    // after the call to block a second retry. Example: no hits in city A with
                    // mCurrentCity B gives one retry in B, and if that is empty too the third
                    // branch reports null.
                    doSearchQuery(poiResult.getQuery().getQueryString(), "", mCurrentCity);
                    mTrySearchedTimes++;
                }
            }
            else if (checkNotNull(poiResult) && poiResult.getQuery().equals(mPoiQuery)) {
                if (mOnInterestingPointResult != null) {
                    mOnInterestingPointResult.onTipsSearched(null, mPoiQuery.getQueryString());
                }

            }
        }
        else {
            handleErrorCode(rCode);
        }
    }

    private boolean checkParams(PoiResult poiResult) {
        // True only for a result with a query and at least one POI.
        return checkNotNull(poiResult) && poiResult.getPois() != null && poiResult.getPois().size() > 0;

    }

    private boolean checkNotNull(PoiResult poiResult) {
        // A result without a query cannot be matched against mPoiQuery, so it is treated like a
        // missing result.
        return poiResult != null && poiResult.getQuery() != null;
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {
    }

    /**
     * Counts retries of the current query; 0 allows the single city retry in onPoiSearched.
     */
    private int mTrySearchedTimes = 0;

    /**
     * 根据用户键入的提示查询关键字进行兴趣点查询
     */
    protected void doSearchQuery(String keyWord, String poiType, String city) {
        // Resets the retry counter and page for each new query, including the retry that
        // onPoiSearched issues itself.
        mTrySearchedTimes = 0;
        mCurrentPage = 0;
        // This query object becomes the one onPoiSearched accepts; replies to any earlier query
        // are ignored from now on.
        mPoiQuery = new PoiSearch.Query(keyWord, poiType, city);
        mPoiQuery.setPageSize(30);
        mPoiQuery.setPageNum(mCurrentPage);

        mPoiSearch = new PoiSearch(getContentView().getContext(), mPoiQuery);
        mPoiSearch.setOnPoiSearchListener(this);
        try {
            // The result arrives later through onPoiSearched on this object.
            mPoiSearch.searchPOIAsyn();
        } catch (java.lang.OutOfMemoryError e) {
            Log.w(TAG, "OutOfMemoryError occurs when search for POI : " + e.toString());
        }
    }

    /**
     * 修改地图上的目的地,并通知外界
     */
    private void notifyDestinationChange() {
        // Reverse geocodes mDestPoint itself within a radius of 200; onRegeocodeSearched reads
        // mDestPoint again when the answer arrives, so the reported coordinates are the
        // destination at that moment.
        RegeocodeQuery query = new RegeocodeQuery(mDestPoint, 200, "");
        if (mGeocodeSearch == null) {
            mGeocodeSearch = new GeocodeSearch(mMapViewWrapper.getContext());
            mGeocodeSearch.setOnGeocodeSearchListener(this);
        }

        mGeocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * 根据地址进行查询，获取对应的坐标回调
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // Uses only the first address of a successful forward geocode; it moves the destination
        // and marker but neither notifies the destination listener nor moves the camera.
        if (rCode == NEW_PARAMS) {
            if (result != null && result.getGeocodeAddressList() != null
                    && result.getGeocodeAddressList().size() > 0) {
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                double lat = address.getLatLonPoint().getLatitude();
                double lon = address.getLatLonPoint().getLongitude();
                mDestPoint.setLatitude(lat);
                mDestPoint.setLongitude(lon);
                mMapViewWrapper.setMarkerPosition(lat, lon);
            }
        }
        else {
            handleErrorCode(rCode);
        }
    }

    /**
     * 根据经纬度值进行查询，获取对应的地址回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // Does nothing without a listener or on failure; failures here are not passed to
        // handleErrorCode.
        if (rCode == NEW_PARAMS && mOnDestinationChangedListener != null) {
            GeoAlarmContract.AddressInfo info = new GeoAlarmContract.AddressInfo();
            info.lat = mDestPoint.getLatitude();
            info.lon = mDestPoint.getLongitude();
            // AddressInfo fills its address fields from the result, while lat and lon come from
            // mDestPoint.
            info.regeocodeSearchedOperation(regeocodeResult);
            mOnDestinationChangedListener.onDestinationChanged(info);
        }
    }

    /**
     * 设置路线类型，无效值按步行处理
     */
    public void setRouteType(int routeType) {
        ensureRouteManager();
        // Example: 0 or 5 become ROUTE_TYPE_WALK (3), while 1, 2 and 3 pass through unchanged.
        int type = routeType < ROUTE_TYPE_BUS || routeType > ROUTE_TYPE_WALK ? ROUTE_TYPE_WALK : routeType;
        mRouteManager.setRouteType(type);
    }

    /**
     * Returns the live point, so later destination changes show through it and changes made to it
     * move the stored destination.
     */
    public LatLonPoint getDestination() {
        return mDestPoint;
    }

    /**
     * 将显示的经过点信息移除，并修改mapevent标识 使用该方法暂时禁止长按地图功能
     */
    public void disableShowingExtras() {
        // Detaching the listener stops long presses from choosing a destination until
        // enableShowingExtras attaches it again.
        if (mMapViewWrapper.mMap != null) {
            mMapViewWrapper.mMap.setOnMapLongClickListener(null);
        }
        disableShowingExtrasExceptLongClick();
    }

    /**
     * 将显示的经过点信息移除，并修改mapevent标识 使用该方法但使用长按地图功能
     */
    public void disableShowingExtrasExceptLongClick() {
        // Replaces all showing flags with this value, unlike the enabling paths, which add flags
        // with addMapShowingFlags.
        mMapViewWrapper.setMapShowingFlags(4096);
        mMapViewWrapper.invalidate();
    }

    /**
     * 显示选点信息，并恢复长按地图功能
     */
    public void enableShowingExtras() {
        // Mirrors onMapLongClick, so the flag set depends on mType.
        if (mType == ROUTE_TYPE_DRIVE) {
            mMapViewWrapper.addMapShowingFlags(273);
        }
        else {
            mMapViewWrapper.addMapShowingFlags(256);
        }
        if (mMapViewWrapper.mMap != null) {
            mMapViewWrapper.mMap.setOnMapLongClickListener(this);
        }
        mMapViewWrapper.invalidate();
    }

    /**
     * 获取选点的半径大小
     */
    public float getRadius() {
        // Delegates to MapViewWrapper, which holds the radius.
        return mMapViewWrapper.getCheckedRadius();
    }

    /**
     * 设置点击checkradius的回调 mapview显示checkradius圆大小改变回调
     */
    public void setOnCheckedRadiusChangeListener(OnCheckedRadiusChangeListener checkedRadiusChangeListener) {
        if (mMapViewWrapper != null) {
            mMapViewWrapper.setOnCheckedRadiusChangeListener(checkedRadiusChangeListener);
        }
    }

    /**
     * 设置显示在mapview上选点的半径
     */
    public void setRadius(float meter) {
        if (mMapViewWrapper != null) {
            mMapViewWrapper.setCheckedRadius(meter);
        }
    }


    /**
     * Identifies one searched route; it is the key of RouteManager's result map and what a
     * listener passes back to showRoutePathInfo.
     */
    public static final class RoutePathInfo {
        final int routeType;
        final int routeMode;
        final long duration;
        /**
         * Not part of equals or hashCode, so a found and a not-found entry with the same type,
         * mode and duration are the same key.
         */
        final boolean hasRoutPath;

        RoutePathInfo(int rType, int rMode, long dura, boolean hasRPath) {
            routeType = rType;
            routeMode = rMode;
            duration = dura;
            hasRoutPath = hasRPath;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj != null && obj instanceof RoutePathInfo) {
                RoutePathInfo rInfoObj = (RoutePathInfo) obj;
                return rInfoObj != null && routeType == rInfoObj.routeType
                        && routeMode == rInfoObj.routeMode
                        && duration == rInfoObj.duration;
            }

            return false;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            // Example: driving, mode 4, duration 1800000 gives "2|4|1800000".
            sb.append(routeType).append("|").append(routeMode).append("|").append(duration);
            return sb.toString();
        }

        @Override
        public int hashCode() {
            // Equal infos produce the same string, so they hash the same.
            return toString().hashCode();
        }
    }

    /**
     * Controls whether onMarkerClick toggles info windows; off by default.
     */
    public void setMarkerClickEnable(boolean enable) {
        mIsMarkerClickEnable = enable;
    }

    /**
     * 设置是否需要使用默认缩放级别
     *
     * @param isNeedGiveDefaultZoom
     */
    public void setNeedGiveDefaultZoom(boolean isNeedGiveDefaultZoom) {
        this.mIsNeedGiveDefaultZoom = isNeedGiveDefaultZoom;
    }

    /**
     * 兴趣点查询，未指定城市时使用当前城市
     */
    void searchInterestingPoint(String keyword, String city, OnInterestingPointResult callBack) {
        // The callback is replaced, so only the latest caller receives results.
        mOnInterestingPointResult = callBack;
        // An empty city falls back to mCurrentCity; if both are empty the empty city is passed on
        // as given.
        if (TextUtils.isEmpty(city) && !TextUtils.isEmpty(mCurrentCity)) {
            Log.e(TAG, "doSearchQuery else");
            doSearchQuery(keyword, "", mCurrentCity);
        }
        else {
            doSearchQuery(keyword, "", city);
        }
    }

    /**
     * 将指定点设为目的地并移动地图到该点
     */
    public void putTipsOnMap(LatLonPoint point) {
        // A null point leaves destination and camera unchanged.
        if (point == null) {
            Log.i(TAG, "Attempt to put point on map ,while the tip is null");
            return;
        }
        // The destination is updated even when the map is missing and the method returns below,
        // but then no reverse geocode is started.
        mDestPoint.setLatitude(point.getLatitude());
        mDestPoint.setLongitude(point.getLongitude());
        if (mMapViewWrapper != null && mMapViewWrapper.mMap != null) {
            mMapViewWrapper.setMarkerPosition(point.getLatitude(), point.getLongitude());
            // Keeps the current zoom unless the one-shot default zoom is still pending.
            float zoom = mMapViewWrapper.mMap.getCameraPosition().zoom;
            if (mIsNeedGiveDefaultZoom) {
                mIsNeedGiveDefaultZoom = false;
                zoom = DEFAULT_ZOOM;
            }
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(point.getLatitude(), point.getLongitude()), zoom);
            mMapViewWrapper.mMap.animateCamera(update);
            // The listener hears of the new destination only after the reverse geocode returns.
            notifyDestinationChange();
            return;
        }
        Log.i(TAG, "Attempt to put point on map ,while the mMapViewWrapper or mMap is null");
    }

    public void setOnDestinationChangedListener(onDestinationChangedListener listener) {
        mOnDestinationChangedListener = listener;
    }

    /**
     * 添加定位点
     */
    public void showCurrentPosition(LatLonPoint curPoint) {
        // The wrapper receives the flag before it is cleared, so only the first call asks it for
        // the default zoom.
        mMapViewWrapper.showingCurrentLcoation(curPoint, mIsNeedGiveDefaultZoom);
        if (mIsNeedGiveDefaultZoom) {
            mIsNeedGiveDefaultZoom = false;
        }

    }


    /**
     * 设置路线搜索结果监听
     */
    public void setOnRouteSearchedListener(OnRouteSearchedListener routeSearchedListener) {
        ensureRouteManager();
        mRouteManager.setOnRouteSearchedListener(routeSearchedListener);
    }

    /**
     * Searches use the route type set by setRouteType, driving by default, and report to the
     * listener set with setOnRouteSearchedListener.
     */
    public void beginRouteSearch(Context context, GeoAlarmContract.AddressInfo start, GeoAlarmContract.AddressInfo end) {
        ensureRouteManager();
        mRouteManager.beginRouteSearch(context, start, end);
    }

    /**
     * Out-of-range indexes are clamped to the available texts.
     */
    public int getTextIdByindex(int index) {
        ensureRouteManager();
        return mRouteManager.getModeTextId(index);
    }

    /**
     * Separate from beginRouteSearch, so a search has no time limit unless this is also called.
     */
    public void beginTimeOutMonitor() {
        ensureRouteManager();
        mRouteManager.beginTimeOutMonitor();
    }

    /**
     * Each route method goes through here, so one RouteManager keeps the route type, listener and
     * results between calls.
     */
    private void ensureRouteManager() {
        if (mRouteManager == null) {
            mRouteManager = new RouteManager();
        }
    }

    /**
     * 获取当前缩放级别大小
     */
    public float getZoom() {
        // Falls back to DEFAULT_ZOOM when there is no map or camera position yet.
        if (mMapViewWrapper != null && mMapViewWrapper.mMap != null) {
            if (mMapViewWrapper.mMap.getCameraPosition() != null) {
                return mMapViewWrapper.mMap.getCameraPosition().zoom;
            }
        }

        return DEFAULT_ZOOM;
    }

    /**
     * 设置缩放级别大小
     *
     * @param zoom 指定当前级别的缩放级别大小
     */
    public void setZoom(float zoom) {
        // Ignored while the map is absent.
        if (mMapViewWrapper.mMap != null) {
            mMapViewWrapper.mMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
        }
    }

    /**
     * Returns null when no position was stored; writeLocationToPreference stores the coordinates
     * as AES-encrypted strings, which are decrypted here before parsing.
     */
    private LatLng getLastPosition() {
        Context context = getContentView().getContext();
        SharedPreferences sp = PreferenceUtil.getLocationInfoPreference(context);
        String lat = sp.getString(PREFRENCE_KEY_LAST_LAT, "");
        String lon = sp.getString(PREFRENCE_KEY_LAST_LNG, "");
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
            double dLat = 0;
            double dLng = 0;

            try {
                dLat = Double.valueOf(EncryptUtil.decryptAES(lat));
                dLng = Double.valueOf(EncryptUtil.decryptAES(lon));
            } catch (NumberFormatException e) {
                dLat = 0;
            }
            return new LatLng(dLat, dLng);
        }
        return null;
    }

    /**
     * Runs one route query per mode in sequence and keeps each reply, with its overlay, keyed by
     * RoutePathInfo. beginRouteSearch resets the state and issues the first query; each reply is
     * posted to mRouteHandler, which stores it and either finishes the search or issues the next
     * query.
     */
    class RouteManager {

        private static final String TAG = "Notes.RouteManager";

        private static final int MSG_NEW_ROUTPATH_SEARCHED = 0;
        private static final int MSG_SEARCHED_TIMEOUT = 1;

        /**
         * Milliseconds after beginTimeOutMonitor before the search ends with whatever was
         * gathered.
         */
        private static final int ROUTE_SEARCH_TIMEOUT = 20000;

        /**
         * Number of found paths that ends a search early and caps the reported list for each route
         * type.
         */
        public static final int ROUTTYPE_DRIVE_SUPPORT_NUMS = 2;
        public static final int ROUTTYPE_BUS_SUPPORT_NUMS = 2;
        public static final int ROUTTYPE_WALK_SUPPORT_NUMS = 1;

        /**
         * Only PART accepts new replies; SUCCESSFULLY and FAILED both make the handler drop late
         * ones.
         */
        public static final int STATUS_SEARCHED_SUCCESSFULLY = 0;
        public static final int STATUS_SEARCHED_SUCCESSFULLY_PART = 1;
        public static final int STATUS_SEARCHED_FAILED = 2;

        private OnRouteSearchedListener mOnRouteSearchedListener = null;

        private int routeType = ROUTE_TYPE_DRIVE;

        /**
         * Values are the overlays, or null when a mode found no path.
         */
        private Map<RoutePathInfo, Object> mRoutePathMap = new HashMap();
        /**
         * Starts as PART so the handler accepts replies to the first search.
         */
        private int mStatus = STATUS_SEARCHED_SUCCESSFULLY_PART;

        /**
         * Index of the next mode to query in getCurrentModes(); it is advanced right after each
         * query is issued.
         */
        private int mCurrentModeIndex = 0;

        /**
         * Overlay currently drawn, so showing another one can remove it first.
         */
        private Object mShownOverlay = null;

        RouteManager() {

        }

        /**
         * Bound to the main looper, so result bookkeeping and the listener callback run on the
         * main thread whatever thread the search callback came from.
         */
        Handler mRouteHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case MSG_SEARCHED_TIMEOUT:
                        // A timeout reports the paths found so far and marks the search failed, so
                        // later replies are ignored.
                        mStatus = STATUS_SEARCHED_FAILED;
                        sendSearchedResult();
                        break;
                    case MSG_NEW_ROUTPATH_SEARCHED: {
                        // Replies arriving after completion or timeout are discarded.
                        if (mStatus != STATUS_SEARCHED_FAILED && mStatus != STATUS_SEARCHED_SUCCESSFULLY) {
                            Object[] obj = (Object[]) msg.obj;
                            RoutePathInfo rpinfo = (RoutePathInfo) obj[0];
                            mRoutePathMap.put(rpinfo, obj[1]);
                            // Example for driving: mode index 0 was queried and the index is 1; if
                            // that reply has a path, one path is below two and 1 is below 10, so
                            // index 1 is queried and the index becomes 2; a second found path then
                            // completes the search.
                            if (isRouteSearchedCompleted()) {
                                mStatus = STATUS_SEARCHED_SUCCESSFULLY;
                                if (mOnRouteSearchedListener != null) {
                                    // Cancels the pending timeout so the same search is not
                                    // reported a second time.
                                    if (hasMessages(MSG_SEARCHED_TIMEOUT)) {
                                        removeMessages(MSG_SEARCHED_TIMEOUT);
                                    }
                                    sendSearchedResult();
                                }
                            }
                            else {
                                // The query reads mCurrentModeIndex before it is advanced, so the
                                // increment has to follow the call.
                                doRouteSearch();
                                mCurrentModeIndex++;
                            }

                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };

        /**
         * Unknown route types fall back to the drive modes.
         */
        private int[] getCurrentModes() {
            switch (routeType) {
                case ROUTE_TYPE_BUS:
                    return BUS_ROUTETYPE_MODES;
                case ROUTE_TYPE_DRIVE:
                    return DRIVE_ROUTETYPE_MODES;
                case ROUTE_TYPE_WALK:
                    return WALK_ROUTETYPE_MODES;
                default:
                    return DRIVE_ROUTETYPE_MODES;
            }
        }

        /**
         * The same two text ids serve every route type.
         */
        private int[] getCurrentModesTextArrays() {
            return ROUTE_MODE_STRING_IDS;
        }


        /**
         * Unknown route types fall back to the drive count.
         */
        private int getCurrentShouldSupportRoutePathNums() {
            switch (routeType) {
                case ROUTE_TYPE_BUS:
                    return ROUTTYPE_BUS_SUPPORT_NUMS;
                case ROUTE_TYPE_DRIVE:
                    return ROUTTYPE_DRIVE_SUPPORT_NUMS;
                case ROUTE_TYPE_WALK:
                    return ROUTTYPE_WALK_SUPPORT_NUMS;
                default:
                    return ROUTTYPE_DRIVE_SUPPORT_NUMS;
            }
        }


        /**
         * Does nothing without a listener. It sorts by insertion: each found path is placed after
         * every listed path whose mode comes no later in getCurrentModes(). Example: driving modes
         * 5 and 0 found, at array positions 2 and 0, give [0, 5] in either arrival order.
         */
        private void sendSearchedResult() {
            if (mOnRouteSearchedListener != null) {
                // sort the found paths by the order of the current modes
                List<RoutePathInfo> pathInfoList = new ArrayList();
                Set<RoutePathInfo> rps = mRoutePathMap.keySet();
                Iterator<RoutePathInfo> rpIterator = rps.iterator();
                while (rpIterator.hasNext()) {
                    RoutePathInfo rp = rpIterator.next();
                    // Entries that found no path are left out, as are modes missing from the
                    // current mode array.
                    if (rp.hasRoutPath) {
                        int index = indexOf(getCurrentModes(), rp.routeMode);
                        if (index != -1) {
                            int putPosition = 0;
                            int size = pathInfoList.size();
                            for (int i = 0; i < size; i++) {
                                int rIndex = indexOf(getCurrentModes(), pathInfoList.get(i).routeMode);
                                if (index < rIndex) {
                                    break;
                                }
                                putPosition = i + 1;

                            }
                            pathInfoList.add(putPosition, rp);
                        }

                    }
                }

                // Keeps only the highest-ranked entries up to the per-type count.
                if (pathInfoList.size() > getCurrentShouldSupportRoutePathNums()) {
                    pathInfoList = pathInfoList.subList(0, getCurrentShouldSupportRoutePathNums());
                }

                RoutePathInfo[] result = pathInfoList.toArray(new RoutePathInfo[pathInfoList.size()]);
                mOnRouteSearchedListener.onRouteSearched(result);
            }
        }


        /**
         * Filled from the caller's address in beginRouteSearch and read by every query of the
         * search.
         */
        private GeoAlarmContract.AddressInfo mStartAddress = new GeoAlarmContract.AddressInfo();

        private GeoAlarmContract.AddressInfo mEndAddress = new GeoAlarmContract.AddressInfo();

        /**
         * True only for a result with at least one path; only the first path is then used.
         */
        private boolean checkResult(BusRouteResult result) {
            return result != null && result.getPaths() != null && result.getPaths().size() > 0;
        }

        private boolean checkResult(DriveRouteResult result) {
            return result != null && result.getPaths() != null && result.getPaths().size() > 0;
        }

        private boolean checkResult(WalkRouteResult result) {
            return result != null && result.getPaths() != null && result.getPaths().size() > 0;
        }

        /**
         * One listener per query; it remembers the mode it was created for so the reply is tagged
         * with it.
         */
        class CustomRouteSearchListener implements RouteSearch.OnRouteSearchListener {

            int mode;

            CustomRouteSearchListener(int mode) {
                this.mode = mode;
            }

            @Override
            public void onBusRouteSearched(BusRouteResult result, int rCode) {
                Log.i(TAG, "onBusRouteSearched " + (result == null ? "null" : result) + " rCode: " + rCode);
                handleSearchedResult(ROUTE_TYPE_BUS, result, rCode);
            }


            @Override
            public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
                Log.i(TAG, "onDriveRouteSearched " + (result == null ? "null" : result) + " rCode: " + rCode);
                handleSearchedResult(ROUTE_TYPE_DRIVE, result, rCode);
            }

            @Override
            public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {
            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
                Log.i(TAG, "onWalkRouteSearched " + (result == null ? "null" : result) + " rCode: " + rCode);
                handleSearchedResult(ROUTE_TYPE_WALK, result, rCode);
            }

            /**
             * Builds an overlay from the first path of a successful reply; a failure, a missing
             * map or an empty result still posts a message with hasPath false, so the handler
             * moves on to the next mode instead of waiting.
             */
            private void handleSearchedResult(int routeType, RouteResult rResult, int rCode) {

                BusPath busPath;
                WalkPath walkPath;
                DrivePath drivePath;

                boolean hasPath = false;
                RouteOverlay overlay = null;
                long duration = 0;


                // A missing map is treated like a failed reply, since the overlays need the map.
                if (rCode == NEW_PARAMS && mMapViewWrapper.mMap != null) {
                    switch (routeType) {
                        case ROUTE_TYPE_BUS:
                            if (rResult != null && rResult instanceof BusRouteResult) {
                                BusRouteResult bResult = (BusRouteResult) rResult;
                                if (checkResult(bResult)) {
                                    Log.i(TAG, "bus result path: " + bResult.getPaths());
                                    busPath = bResult.getPaths().get(0);
                                    BusRouteOverlay busRouteOverlay = new BusRouteOverlay(mMapViewWrapper.getContext(),
                                            mMapViewWrapper.mMap, busPath,
                                            bResult.getStartPos(),
                                            bResult.getTargetPos());
                                    hasPath = true;
                                    overlay = busRouteOverlay;
                                    // The path duration is multiplied by 1000L in long arithmetic,
                                    // so 1800 is stored as 1800000.
                                    duration = busPath.getDuration() * 1000L;
                                }
                            }
                            break;
                        case ROUTE_TYPE_WALK:
                            if (rResult != null && rResult instanceof WalkRouteResult) {
                                WalkRouteResult wResult = (WalkRouteResult) rResult;
                                if (checkResult(wResult)) {
                                    walkPath = wResult.getPaths().get(0);
                                    WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(
                                            mMapViewWrapper.mMap, walkPath,
                                            wResult.getStartPos(),
                                            wResult.getTargetPos());
                                    hasPath = true;
                                    overlay = walkRouteOverlay;
                                    duration = walkPath.getDuration() * 1000L;
                                }
                            }
                            break;
                        case ROUTE_TYPE_DRIVE:
                        // Any other type is handled as driving.
                        default:
                            if (rResult != null && rResult instanceof DriveRouteResult) {
                                DriveRouteResult dResult = (DriveRouteResult) rResult;
                                if (checkResult(dResult)) {
                                    drivePath = dResult.getPaths().get(0);
                                    DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
                                            mMapViewWrapper.mMap, drivePath,
                                            dResult.getStartPos(),
                                            dResult.getTargetPos(), null);
                                    hasPath = true;
                                    overlay = drivingRouteOverlay;
                                    duration = drivePath.getDuration() * 1000L;

                                }
                            }
                            break;
                    }
                }
                else {
                    handleErrorCode(rCode);
                }

                Message msg = Message.obtain();
                msg.what = MSG_NEW_ROUTPATH_SEARCHED;
                // The payload is a two-element array that the handler unpacks: the info at index 0
                // and the overlay, or null, at index 1.
                msg.obj = new Object[]{new RoutePathInfo(routeType, mode, duration, hasPath), overlay};
                mRouteHandler.sendMessage(msg);
            }
        }

        public void setOnRouteSearchedListener(OnRouteSearchedListener listener) {
            mOnRouteSearchedListener = listener;
        }


        /**
         * Read by every later query and by result ranking, which both index the mode array chosen
         * by this type.
         */
        public void setRouteType(int routeType) {
            this.routeType = routeType;
        }

        /**
         * Resets status, mode index and stored results, then issues the first query; the remaining
         * queries are issued by the handler as replies arrive.
         */
        public void beginRouteSearch(Context context, GeoAlarmContract.AddressInfo startAddress, GeoAlarmContract.AddressInfo endAddress) {
            mStartAddress.copyForm(startAddress);
            mEndAddress.copyForm(endAddress);
            mStatus = STATUS_SEARCHED_SUCCESSFULLY_PART;
            mCurrentModeIndex = 0;
            mRoutePathMap.clear();
            doRouteSearch();
            mCurrentModeIndex++;
        }


        /**
         * Builds a new RouteSearch and listener for each query.
         */
        private void doRouteSearch() {
            GeoAlarmContract.AddressInfo start = mStartAddress;
            GeoAlarmContract.AddressInfo end = mEndAddress;
            RouteSearch saveDistanceSearch = new RouteSearch(mMapViewWrapper.getContext());
            // The mode is picked by the current index; the caller advances the index afterwards.
            int currentMode = getCurrentModes()[mCurrentModeIndex];
            saveDistanceSearch.setRouteSearchListener(new CustomRouteSearchListener(currentMode));
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(start.lat, start.lon),
                    new LatLonPoint(end.lat, end.lon));
            switch (routeType) {
                case ROUTE_TYPE_DRIVE:
                    RouteSearch.DriveRouteQuery driveQueryDistance = new RouteSearch.DriveRouteQuery(fromAndTo, currentMode, null, null, "");
                    saveDistanceSearch.calculateDriveRouteAsyn(driveQueryDistance);
                    break;
                case ROUTE_TYPE_BUS:
                    // Bus queries need a city; the start address's city is used, with the fixed
                    // "beijing" when it is empty.
                    RouteSearch.BusRouteQuery busQueryDistance = new RouteSearch.BusRouteQuery(fromAndTo, currentMode, TextUtils.isEmpty(start.city)?"beijing":start.city, 0);
                    saveDistanceSearch.calculateBusRouteAsyn(busQueryDistance);
                    break;
                case ROUTE_TYPE_WALK:
                    RouteSearch.WalkRouteQuery walkRouteQuery = new RouteSearch.WalkRouteQuery(fromAndTo, currentMode);
                    saveDistanceSearch.calculateWalkRouteAsyn(walkRouteQuery);
                    break;
            }
        }

        public void beginTimeOutMonitor() {
            // Posts the timeout 20000 ms after this call; a completed search removes it.
            mRouteHandler.sendEmptyMessageDelayed(MSG_SEARCHED_TIMEOUT, ROUTE_SEARCH_TIMEOUT);
        }

        /**
         * Example: index 5 becomes 1 and index -2 becomes 0.
         */
        public int getModeTextId(int index) {
            int[] list = getCurrentModesTextArrays();
            if (index > (list.length - 1)) {
                index = list.length - 1;
            }

            if (index < 0) {
                index = 0;
            }

            return list[index];
        }

        /**
         * The info has to match a stored key by type, mode and duration; an unknown info, or one
         * stored without an overlay, changes nothing except invalidating the wrapper.
         */
        public void showRoutepathInfoInner(RoutePathInfo info) {
            if (info != null) {
                mMapViewWrapper.invalidate();
                Object obj = mRoutePathMap.get(info);
                if (obj != null) {
                    // The previous overlay is removed only when a different one is shown.
                    if (mShownOverlay != null && mShownOverlay != obj) {
                        removeOverlayFromMap(mShownOverlay);
                    }
                    mShownOverlay = obj;
                    // Removing before adding keeps a re-shown overlay from being drawn twice;
                    // zoomToSpan then fits the camera to the route.
                    if (obj instanceof DrivingRouteOverlay) {
                        ((DrivingRouteOverlay) obj).removeFromMap();
                        ((DrivingRouteOverlay) obj).addToMap();
                        ((DrivingRouteOverlay) obj).zoomToSpan();
                    }
                    else if (obj instanceof BusRouteOverlay) {
                        ((BusRouteOverlay) obj).removeFromMap();
                        ((BusRouteOverlay) obj).addToMap();
                        ((BusRouteOverlay) obj).zoomToSpan();
                    }
                    else if (obj instanceof WalkRouteOverlay) {
                        ((WalkRouteOverlay) obj).removeFromMap();
                        ((WalkRouteOverlay) obj).addToMap();
                        ((WalkRouteOverlay) obj).zoomToSpan();
                    }
                }
            }
        }

        /**
         * Works through the common RouteOverlay type, so all three overlay kinds are handled.
         */
        private void removeOverlayFromMap(Object obj) {
            if (obj instanceof RouteOverlay) {
                ((RouteOverlay) obj).removeFromMap();
            }
        }

        /**
         * Complete when every mode has been queried or enough found paths are stored; the index
         * test comes first because the next query reads getCurrentModes()[mCurrentModeIndex].
         */
        private boolean isRouteSearchedCompleted() {
            if (mCurrentModeIndex >= getCurrentModes().length) {
                return true;
            }

            Set<RoutePathInfo> infos = mRoutePathMap.keySet();
            int routeNums = 0;
            Iterator<RoutePathInfo> infoIterator = infos.iterator();
            while (infoIterator.hasNext()) {
                RoutePathInfo info = infoIterator.next();
                if (info.hasRoutPath) {
                    routeNums++;
                }
            }

            return routeNums >= getCurrentShouldSupportRoutePathNums();
        }
    }


    /**
     * Starts AMap location fixes once getCurentLocation is called and relays new ones. Listeners
     * added through addListener hear only the next relayed fix and are then removed; after that,
     * each new fix just updates the current-position display.
     */
    class LocationGetter {
        private CustomOnLocationChangeListener networkListener;
        private AMapLocationClient mlocationClient;
        private AMapLocationClientOption mLocationOption = null;
        /**
         * Pending one-shot listeners; after a relayed fix it holds only mOnLocationChangeListener
         * plus any listener added since.
         */
        private List<onDestinationChangedListener> mLocationListeners;
        /**
         * Start time of the latest resume, used only to log how long a fix took.
         */
        private long mStartLocationTime;

        private onDestinationChangedListener mOnLocationChangeListener;

        LocationGetter() {
            networkListener = new CustomOnLocationChangeListener();
            mLocationListeners = new ArrayList();
            // Position updater that moves the current-position display on relayed fixes.
            mOnLocationChangeListener = new onDestinationChangedListener() {
                @Override
                public void onDestinationChanged(GeoAlarmContract.AddressInfo addressInfo) {
                    if (addressInfo != null) {
                        showCurrentPosition(new LatLonPoint(addressInfo.lat, addressInfo.lon));
                    }
                }
            };
            networkListener.setCustomDestinationChangedListener(new onDestinationChangedListener() {
                @Override
                public void onDestinationChanged(GeoAlarmContract.AddressInfo addressInfo) {
                    Log.i(TAG, "use network location");
                    // The first relayed fix reaches only the pending listeners; the position
                    // updater is added afterwards and sees fixes from the next one on.
                    int size = mLocationListeners.size();
                    for (int i = 0; i < size; i++) {
                        mLocationListeners.get(i).onDestinationChanged(addressInfo);
                    }
                    // Clearing drops the listeners just notified, so each caller of
                    // getCurrentLocation hears one fix.
                    mLocationListeners.clear();
                    mLocationListeners.add(mOnLocationChangeListener);
                }
            });
        }

        void addListener(onDestinationChangedListener listener) {
            // Null and already-added listeners are ignored.
            if (listener != null && !mLocationListeners.contains(listener)) {
                mLocationListeners.add(listener);
            }
        }

        /**
         * Creates the client once and reuses it.
         */
        public AMapLocationClient getInstance() {
            Context context = getContentView().getContext();
            if (mlocationClient == null) {
                mlocationClient = new AMapLocationClient(context);
            }
            return mlocationClient;
        }

        void resume() {
            // Nothing starts until getCurentLocation sets the flag; afterwards each onResume
            // restarts fixes with fresh options.
            if (mIsBeginGotLocation) {
                mStartLocationTime = System.currentTimeMillis();
                mlocationClient = getInstance();

                // High-accuracy mode with a 2000 ms interval between fixes.
                mLocationOption = new AMapLocationClientOption();
                //设置定位监听
                mlocationClient.setLocationListener(networkListener);
                //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                //设置定位间隔
                mLocationOption.setInterval(2000);

                //设置定位参数
                mlocationClient.setLocationOption(mLocationOption);
                //启动定位
                mlocationClient.startLocation();
            }
        }

        void pause() {
        }

        private boolean mIsBeginGotLocation = false;

        /**
         * Sets the flag that resume checks, then starts fixes at once.
         */
        void getCurentLocation() {
            mIsBeginGotLocation = true;
            resume();
        }

        /**
         * Destroys the client and drops pending listeners.
         */
        void destroy() {
            pause();
            if (mlocationClient != null) {
                mlocationClient.onDestroy();
            }
            mLocationListeners.clear();
        }


        /**
         * 自定义获取gps定位提供点的监听类，主要为了避免通知多次相同的定位位置[在两次经纬度位置的间的值小于DOUBLE_DIFFERENCE)）]
         */
        class CustomOnLocationChangeListener implements AMapLocationListener {
            /**
             * Last fix that was relayed; later fixes are compared against it.
             */
            private GeoAlarmContract.AddressInfo lastInfo;
            private onDestinationChangedListener listener;

            public void setCustomDestinationChangedListener(onDestinationChangedListener listener) {
                this.listener = listener;
            }

            @Override
            public void onLocationChanged(AMapLocation location) {
                // Failed fixes are ignored without logging.
                if (location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    Log.i(TAG, "got current location success use: " + location.getProvider()
                            + " using " + (System.currentTimeMillis() - mStartLocationTime));
                    GeoAlarmContract.AddressInfo info = new GeoAlarmContract.AddressInfo();
                    info.lat = location.getLatitude();
                    info.lon = location.getLongitude();
                    Bundle locBundle = location.getExtras();
                    // Falls back to the cached city only when the fix carries no city.
                    if (location.getCity() == null && mCurrentCity != null) {
                        info.city = mCurrentCity;
                    }
                    else {
                        info.city = location.getCity();
                    }
                    if (locBundle != null) {
                        // The formatted address comes from the "desc" entry of the fix's extras.
                        info.formatAddress = locBundle.getString("desc");
                    }
                    // Relays only a fix that differs from the last relayed one by more than
                    // DOUBLE_DIFFERENCE in latitude or longitude; a change of 0.00000005 in both
                    // is dropped. Each relayed fix is also saved to preferences.
                    if (lastInfo == null || Math.abs(lastInfo.lat - info.lat) > DOUBLE_DIFFERENCE || Math.abs(lastInfo.lon - info.lon) > DOUBLE_DIFFERENCE) {
                        lastInfo = info;
                        writeLocationToPreference(lastInfo);
                        if (listener != null) {
                            listener.onDestinationChanged(info);
                        }
                    }
                }
            }
        }
    }

    /**
     * 异步获取指定经纬度的地址信息
     */
    public static void getAddressAsync(Context context, final double lat, final double lon, final onDestinationChangedListener listener) {
        // Static, so it needs no map; each call creates its own GeocodeSearch.
        Log.i(TAG, "use network location");
        GeocodeSearch search = new GeocodeSearch(context);
        // Reverse geocodes within a radius of 1000, wider than the 200 used for the destination.
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(lat, lon), 1000, "");
        search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                // Failures and a null listener produce no callback.
                if (rCode == NEW_PARAMS && listener != null) {
                    GeoAlarmContract.AddressInfo info = new GeoAlarmContract.AddressInfo();
                    info.lat = lat;
                    info.lon = lon;
                    // Coordinates come from the arguments, address fields from the result.
                    info.getAddressAsyncRegeocodeSearchedOperation(regeocodeResult);
                    listener.onDestinationChanged(info);
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {
                // Uses the first address; its coordinates shadow the captured lat and lon here.
                if (rCode == NEW_PARAMS) {
                    if (result != null && result.getGeocodeAddressList() != null
                            && result.getGeocodeAddressList().size() > 0) {
                        GeocodeAddress address = result.getGeocodeAddressList().get(0);
                        double lat = address.getLatLonPoint().getLatitude();
                        double lon = address.getLatLonPoint().getLongitude();
                        if (listener != null) {
                            GeoAlarmContract.AddressInfo info = new GeoAlarmContract.AddressInfo();
                            info.lat = lat;
                            info.lon = lon;
                            info.geocodeSearchedOperation(address);
                            listener.onDestinationChanged(info);
                        }
                    }
                }
            }
        });
        search.getFromLocationAsyn(query);
    }

    private LocationGetter mLocationGetter = null;

    /**
     * 获取当前定位点，结果通过监听回调
     *
     * @param listenser 监听获取更新定位的变化
     */
    public void getCurrentLocation(onDestinationChangedListener listenser) {
        // Does nothing before onCreate or after onDestroy, since the helper is absent then.
        if (mLocationGetter != null) {
            mLocationGetter.addListener(listenser);
            mLocationGetter.getCurentLocation();
        }
    }

    /**
     * Saves the city through setCurrentCity, which commits on its own, then commits the encrypted
     * coordinates.
     */
    private void writeLocationToPreference(GeoAlarmContract.AddressInfo info) {
        if (info != null) {
            Context context = getContentView().getContext();
            SharedPreferences sp = PreferenceUtil.getLocationInfoPreference(context);
            SharedPreferences.Editor e = sp.edit();
            setCurrentCity(info.city);
            e.putString(PREFRENCE_KEY_LAST_LAT, EncryptUtil.encryptAES(String.valueOf(info.lat)));
            e.putString(PREFRENCE_KEY_LAST_LNG, EncryptUtil.encryptAES(String.valueOf(info.lon)));
            e.commit();
        }
    }

    /**
     * Loads only the city; the coordinates are read on demand by getLastPosition.
     */
    private void initLocationInfo() {
        Context context = getContentView().getContext();
        SharedPreferences sp = PreferenceUtil.getLocationInfoPreference(context);
        String city = sp.getString(PREFRENCE_KEY_LAST_CITY, "");
        if (!TextUtils.isEmpty(city)) {
            mCurrentCity = EncryptUtil.decryptAES(city);
        }
    }

    public void setCurrentCity(String city) {
        // The placeholder city name is neither stored nor made current.
        if (UNKNOWN_CITY_NAME.equals(city)) {
            Log.i(TAG, "unknown city name");
            return;
        }
        mCurrentCity = city;
        SharedPreferences sp = PreferenceUtil.getLocationInfoPreference(getContentView().getContext());
        SharedPreferences.Editor e = sp.edit();
        // An empty or null city still replaces mCurrentCity but leaves the stored city unchanged.
        if (!TextUtils.isEmpty(city)) {
            e.putString(PREFRENCE_KEY_LAST_CITY, EncryptUtil.encryptAES(city));
        }
        e.commit();
    }

    /**
     * 用于保存上次地图定位的信息，该信息可以保存至本地
     */
    public static final String PREFRENCE_KEY_LAST_CITY = "last_city";
    /**
     * Keys in the location preferences; the values under them are AES-encrypted strings.
     */
    public static final String PREFRENCE_KEY_LAST_LAT = "last_lat";
    public static final String PREFRENCE_KEY_LAST_LNG = "last_lng";
    /**
     * Compared in setCurrentCity to skip placeholder cities.
     */
    public static final String UNKNOWN_CITY_NAME = "unknown_city";
    public static final String UNKNOWN_ADDRESS_NAME = new String(new byte[]{(byte) 0xE6, (byte) 0x9C, (byte) 0xAA, (byte) 0xE5, (byte) 0x91, (byte) 0xBD, (byte) 0xE5, (byte) 0x90, (byte) 0x8D, (byte) 0xE5, (byte) 0x9C, (byte) 0xB0, (byte) 0xE5, (byte) 0x9D, (byte) 0x80}, Charset.forName("utf-8"));

    /**
     * 在一组中搜索指定key的索引
     */
    private int indexOf(int[] arrays, int key) {
        // Returns -1 for a null or empty array or a missing key; sendSearchedResult uses -1 to
        // leave a path out.
        if (arrays == null || arrays.length == 0) {
            return -1;
        }
        for (int i = 0; i < arrays.length; i++) {
            if (arrays[i] == key) {
                return i;
            }
        }

        return -1;
    }

}
