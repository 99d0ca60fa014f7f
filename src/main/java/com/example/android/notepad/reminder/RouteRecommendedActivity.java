/*
 * Shows recommended routes from the device's current location to a destination given by the "lat"
 * and "lon" extras. An ExtendGaodeManager drives the map, location lookup, address lookup and
 * route search. onCreate configures the manager, registers a route callback and then requests the
 * current location; once a start point arrives, the search begins. Results fill a list whose first
 * entry is drawn on the map at once. Tapping a row draws that route and moves the radio selection,
 * which is tracked through mCurrentMode. The header shows a searching state until routes arrive,
 * or a no-result message when none do, and lifecycle calls are passed on to the manager.
 */
package com.example.android.notepad.reminder;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.android.notepad.R;

public class RouteRecommendedActivity extends Activity {

    private static final String TAG = "RouteRecommended";
    ExtendGaodeManager mExtendGaodeManager;
    private LinearLayout mHeaderView;
    private ListView mRoutepathListView;
    /**
     * Routes from the last non-empty search, in list order so a row position indexes this array
     * directly; null until results arrive.
     */
    private ExtendGaodeManager.RoutePathInfo[] infos;
    private GeoAlarmContract.AddressInfo mStartPoint = new GeoAlarmContract.AddressInfo();
    private GeoAlarmContract.AddressInfo mEndPoint = new GeoAlarmContract.AddressInfo();
    private RoutePathAdapter mAdapter;
    /**
     * Route mode of the route drawn on the map; -1 matches no route before results arrive.
     */
    private int mCurrentMode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!RemindUtils.isGeoReminderEnable(this)) {
            this.finish();
            return;
        }
        setContentView(R.layout.layout_recomend_activity);
        mExtendGaodeManager = new ExtendGaodeManager(this);
        mExtendGaodeManager.onCreate(savedInstanceState);
        mExtendGaodeManager.disableShowingExtras();
        mExtendGaodeManager.setMarkerClickEnable(true);
        mExtendGaodeManager.setNeedGiveDefaultZoom(false);
        // Defaults to 2 when the extra is absent; only type 1 asks for a start address before
        // searching, as shown in the location callback.
        int type = getIntent().getIntExtra("route_type", 2);
        // Destination defaults to 0, 0 when the extras are missing.
        mEndPoint.lat = getIntent().getDoubleExtra("lat", 0);
        mEndPoint.lon = getIntent().getDoubleExtra("lon", 0);
        mExtendGaodeManager.setRouteType(type);

        mExtendGaodeManager.setOnRouteSearchedListener(new ExtendGaodeManager.OnRouteSearchedListener() {

            @Override
            public void onRouteSearched(ExtendGaodeManager.RoutePathInfo... paranInfos) {
                // A null or empty result swaps the searching indicator for the no-result message
                // and leaves the list hidden.
                if (paranInfos == null || paranInfos.length == 0) {
                    mHeaderView.findViewById(R.id.route_searching_container).setVisibility(View.GONE);
                    mHeaderView.findViewById(R.id.no_searching_result).setVisibility(View.VISIBLE);
                    return;
                }
                infos = paranInfos;
                mAdapter = new RoutePathAdapter();
                // The first route is the default choice: its mode marks the checked row, and it is
                // drawn on the map before the list is shown.
                mCurrentMode = infos[0].routeMode;
                mExtendGaodeManager.showRoutePathInfo(infos[0]);
                mRoutepathListView.setVisibility(View.VISIBLE);
                mHeaderView.setVisibility(View.GONE);
                mRoutepathListView.setAdapter(mAdapter);
            }
        });

        mExtendGaodeManager.getCurrentLocation(new ExtendGaodeManager.onDestinationChangedListener() {
            private boolean mAddressRequested;

            @Override
            public void onDestinationChanged(GeoAlarmContract.AddressInfo info) {
                // Acts only on non-null fixes while mStartPoint.isEmptyAddress() holds.
                if (info != null && mStartPoint.isEmptyAddress()) {
                    if (TextUtils.isEmpty(info.formatAddress) && type == 1 && !mAddressRequested) {
                        // Passes this same listener as the callback, so the geocoded address
                        // re-enters this method and then takes the copy-and-search branch. Geocoding
                        // is requested only once; an empty reply then goes on to the search.
                        mAddressRequested = true;
                        ExtendGaodeManager.getAddressAsync(RouteRecommendedActivity.this, info.lat, info.lon, this);
                    } else {
                        mStartPoint.copyForm(info);
                        mExtendGaodeManager.beginRouteSearch(RouteRecommendedActivity.this, mStartPoint, mEndPoint);
                    }
                }
            }
        });
        // init binds mHeaderView and the list view, which the route callback and the last line of
        // onCreate rely on.
        init();
        mExtendGaodeManager.beginTimeOutMonitor();
        mHeaderView.setVisibility(View.VISIBLE);
    }

    /**
     * The label depends on the row position, not on the route's mode, through the manager's
     * resource id for that index.
     */
    private String getTextByIndex(int index) {
        return getResources().getString(mExtendGaodeManager.getTextIdByindex(index));
    }

    private void init() {
        ((FrameLayout) findViewById(R.id.map_container)).addView(mExtendGaodeManager.getContentView());
        mHeaderView = (LinearLayout) findViewById(R.id.route_searching);
        mRoutepathListView = (ListView) findViewById(R.id.rout_path_list);
        mRoutepathListView.setOnItemClickListener(mClicklistener);
        mRoutepathListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        findViewById(R.id.close_recommend).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RouteRecommendedActivity.this.finish();
            }
        });
    }

    /**
     * A row tap checks the tapped radio button immediately, then records the route's mode and
     * redraws the list so getView unchecks every other row. Rows without a ViewHolder tag are
     * ignored.
     */
    private AdapterView.OnItemClickListener mClicklistener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder != null) {
                if (holder.selcetedButtom != null) {
                    holder.selcetedButtom.setChecked(true);
                }
                // infos is set here, because the list only becomes visible with an adapter after a
                // non-empty result.
                ExtendGaodeManager.RoutePathInfo info = infos[position];
                mCurrentMode = info.routeMode;
                mExtendGaodeManager.showRoutePathInfo(info);
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        mExtendGaodeManager.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mExtendGaodeManager.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mExtendGaodeManager.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null check covers the early finish in onCreate, which returns before the manager is
        // created.
        if (mExtendGaodeManager != null) {
            mExtendGaodeManager.onDestroy();
        }
    }

    class RoutePathAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Zero rows before any result.
            return infos == null ? 0 : infos.length;
        }

        @Override
        public ExtendGaodeManager.RoutePathInfo getItem(int position) {
            // Returns null past the end instead of throwing.
            return infos != null && position < getCount() ? infos[position] : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler works from the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.layout_route_path_list_item, null);
            }

            // The holder is built once per row view and cached in its tag, so view lookups happen
            // only on first use.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.costTimeTextView = (TextView) convertView.findViewById(R.id.routpath_used_time);
                holder.modeTextView = (TextView) convertView.findViewById(R.id.routpath_mode);
                holder.selcetedButtom = (RadioButton) convertView.findViewById(R.id.routpath_radio_button);
                convertView.setTag(holder);
            }
            ExtendGaodeManager.RoutePathInfo info = getItem(position);
            holder.costTimeTextView.setText(RemindUtils.formatTime(RouteRecommendedActivity.this, info.duration));
            holder.modeTextView.setText(getTextByIndex(position));
            // Checks each row whose mode equals mCurrentMode, so if two routes share a mode, both
            // show as selected.
            holder.selcetedButtom.setChecked(mCurrentMode == info.routeMode);
            return convertView;
        }
    }

    /**
     * Caches a row's three child views so reused rows skip findViewById.
     */
    static class ViewHolder {
        TextView costTimeTextView;
        TextView modeTextView;
        RadioButton selcetedButtom;
    }
}
