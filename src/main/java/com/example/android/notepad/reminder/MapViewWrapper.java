/*
 * Wraps an AMap map view with three radius buttons and a current-location button, drawing a circle
 * of the chosen radius around a pin. The constructor loads button labels and radii from resources,
 * onFinishInflate binds the child views, and onCreate, forwarded from the host with its Bundle,
 * creates the map and the circle and marker options. Later, setMarkerPosition, setCheckedRadius
 * and showingCurrentLcoation change those options. invalidate then clears the map and re-adds
 * overlays as the bits in mMapFlags allow. Radius clicks report the new and old radius to an
 * optional listener.
 */
package com.example.android.notepad.reminder;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.example.android.notepad.HwNotePadApplication;
import com.example.android.notepad.R;
import com.example.android.notepad.logUtil.Log;

public class MapViewWrapper extends RelativeLayout {
    /**
     * Display bits kept in mMapFlags; invalidate tests each with (mMapFlags & flag) == flag.
     * FLAG_SHOW_LOCATION_TOOL is the same bit as FLAG_SHOW_CURRENT_LOCATION, so the location
     * button and the current-location marker are shown or hidden together.
     */
    public static final int FLAG_SHOW_POSITION_TAG = 0x00000100;
    public static final int FLAG_SHOW_CURRENT_LOCATION = 0x00001000;
    public static final int FLAG_SHOW_CIRCLES = 0x00000010;
    public static final int FLAG_SHOW_LOCATION_TOOL = FLAG_SHOW_CURRENT_LOCATION;
    public static final int FLAG_SHOW_TOOLBARS = 0x00000001;
    /**
     * Each flag setter ANDs its argument with this mask before storing it; all four display bits
     * above fall inside it, so they pass through unchanged.
     */
    public static final int FLAG_SHOW_MASK = 0x11111111;
    public static final int DEFAULT_FLAGS = FLAG_SHOW_CURRENT_LOCATION;

    private static final String TAG = "MapViewWrapper";
    /**
     * ARGB colors for the radius circle; only the alpha byte differs, so the edge is drawn more
     * opaque than the fill.
     */
    private static final int COLOR_FILL = 0x3329C0C6;
    private static final int COLOR_EDGE = 0x4D29C0C6;
    private static final int MARGIN_ZERO = 0;

    AMap mMap = null;
    MapView mMapView = null;

    private LinearLayout mToolsLayout = null;
    CircleOptions mCircleOptions = null;
    MarkerOptions mMarkerOptions = null;
    /**
     * Stays null until showingCurrentLcoation first gets a point; mLocationMarker is the marker
     * last added from it, kept so it can be removed before a new one is added.
     */
    private MarkerOptions mCurrentLcoationMarkerOptions = null;
    private Marker mLocationMarker = null;
    Button m500Button = null;
    Button m1000Button = null;
    Button m2000Button = null;

    ImageButton mLocationButton = null;

    /**
     * Index 0, 1 and 2 of both arrays belong to the 500, 1000 and 2000 buttons in that order, so
     * each array needs at least three entries for onFinishInflate.
     */
    String[] mToolbarText = null;
    int[] mToolsData = null;
    private Toast mToastInstance;
    private ExtendGaodeManager.OnCheckedRadiusChangeListener mListener;

    /**
     * The arrays are read here because onFinishInflate runs after construction and indexes into
     * them.
     */
    public MapViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        mToolbarText = context.getResources().getStringArray(R.array.tool_bar_display_arrays);
        mToolsData = context.getResources().getIntArray(R.array.tool_bar_param_arrays);
    }

    /**
     * Stays (0, 0) until setMarkerPosition runs after onCreate.
     */
    private LatLng mMarkerPosition = new LatLng(0, 0);

    /**
     * Starts with only the current-location bit. The first invalidate therefore hides the toolbar,
     * circle and pin until setCheckedRadius or a flag setter adds their bits.
     */
    private int mMapFlags = DEFAULT_FLAGS;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mMapView = (MapView) findViewById(R.id.map);
        mToolsLayout = (LinearLayout) findViewById(R.id.map_tool_bar);
        m500Button = (Button) findViewById(R.id.tool_500);
        m500Button.setText(mToolbarText[0]);
        // The tag holds the button's radius as an Integer; onClick, getCheckedRadius and
        // setCheckedRadius cast it back.
        m500Button.setTag(Integer.valueOf(mToolsData[0]));
        m500Button.setOnClickListener(mOnclicklickListener);
        m1000Button = (Button) findViewById(R.id.tool_1000);
        m1000Button.setText(mToolbarText[1]);
        m1000Button.setTag(Integer.valueOf(mToolsData[1]));
        m1000Button.setOnClickListener(mOnclicklickListener);
        m2000Button = (Button) findViewById(R.id.tool_2000);
        m2000Button.setText(mToolbarText[2]);
        m2000Button.setOnClickListener(mOnclicklickListener);
        m2000Button.setTag(Integer.valueOf(mToolsData[2]));
        if (HwNotePadApplication.getIsInPCScreen(getContext())) {
            m500Button.setFocusable(false);
            m1000Button.setFocusable(false);
            m2000Button.setFocusable(false);
        }

        // Preselects the button whose radius equals 500, checking the second and third buttons and
        // falling back to the first. With radii 500, 1000 and 2000, both tests fail and m500Button
        // is selected.
        if (Float.compare(500f, ((Integer) m1000Button.getTag())) == 0) {
            toggleSelectedStatus(m1000Button);
        } else if (Float.compare(500f, ((Integer) m2000Button.getTag())) == 0) {
            toggleSelectedStatus(m2000Button);
        } else {
            toggleSelectedStatus(m500Button);
        }
        mLocationButton = (ImageButton) findViewById(R.id.location_button);
        // On a desktop-style screen the location button gets its size and margins from the pad or
        // PC dimension sets. On a pad, the toolbar also gets a fixed size and a start margin.
        if (HwNotePadApplication.getIsInPCScreen(getContext())) {
            if (HwNotePadApplication.getIsInPadPC(getContext())) {
                Log.i(TAG, "run here isPad");
                LayoutParams layoutParams = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.map_tool_bar_width),
                        getResources().getDimensionPixelSize(R.dimen.map_tool_bar_height));
                layoutParams.setMarginStart(getResources().getDimensionPixelSize(R.dimen.dimen_16dp));
                mToolsLayout.setLayoutParams(layoutParams);
                setParams(R.dimen.location_button_side_length_Pad_PC,
                        R.dimen.location_button_margin_end_Pad_PC,
                        R.dimen.location_button_margin_bottom_Pad_PC);
            } else {
                Log.i(TAG, "run here PC");
                setParams(R.dimen.location_button_side_length_PC,
                        R.dimen.location_button_margin_end_PC,
                        R.dimen.location_button_margin_bottom_PC);
            }
        }
        mLocationButton.setFocusable(false);
        mLocationButton.setOnClickListener(mOnclicklickListener);
    }

    /**
     * Builds square layout params whose side is the first dimension. The bottom margin comes from
     * the third dimension and the end margin from the second; top and start stay zero.
     */
    private void setParams(int locationButtonSideLength, int marginEnd, int magiegBottom) {
        int locationButtonSideLengthPC = getResources().getDimensionPixelSize(locationButtonSideLength);
        int locationButtonMarginEndPC = getResources().getDimensionPixelSize(marginEnd);
        int locationButtonMarginBottomPC = getResources().getDimensionPixelSize(magiegBottom);
        LayoutParams mLayoutParams = new LayoutParams(locationButtonSideLengthPC, locationButtonSideLengthPC);
        mLayoutParams.setMargins(MARGIN_ZERO, MARGIN_ZERO, MARGIN_ZERO, locationButtonMarginBottomPC);
        mLayoutParams.setMarginEnd(locationButtonMarginEndPC);
        mLocationButton.setLayoutParams(mLayoutParams);
    }

    /**
     * Must follow onFinishInflate. If the map view is missing, it returns before mMap and both
     * option objects exist, so setMarkerPosition later does nothing.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (mMapView != null) {
            mMapView.onCreate(savedInstanceState);
        } else {
            return;
        }
        mMap = mMapView.getMap();
        if (mMap != null) {
            // Circle radius comes from the currently selected button and its center from
            // mMarkerPosition, so both match what onFinishInflate chose.
            mCircleOptions = new CircleOptions().center(mMarkerPosition)
                    .radius(getCheckedRadius())
                    .strokeColor(COLOR_EDGE)
                    .fillColor(COLOR_FILL);
            mMarkerOptions = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin))
                    .position(mMarkerPosition);
            // Added without checking mMapFlags; the next invalidate clears the map and re-adds
            // only the overlays whose flags are set.
            mMap.addCircle(mCircleOptions);
            mMap.addMarker(mMarkerOptions);

            UiSettings settings = mMap.getUiSettings();
            settings.setRotateGesturesEnabled(false);
            settings.setScaleControlsEnabled(false);
        } else {
            Log.w(TAG, "mMap = null");
        }
    }

    /**
     * Selects exactly the given button and deselects the others. Any other view deselects all
     * three, after which getCheckedRadius falls back to the third button.
     */
    private void toggleSelectedStatus(View slelected) {
        m500Button.setSelected(slelected == m500Button);
        m1000Button.setSelected(slelected == m1000Button);
        m2000Button.setSelected(slelected == m2000Button);
    }

    View.OnClickListener mOnclicklickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The location button passes no point, so the camera only re-centers on the last
            // stored location.
            if (v == mLocationButton) {
                showingCurrentLcoation(null, true);
            } else {
                // The old radius is read before the selection changes. Moving from 500 to 1000
                // reports (1000, 500) to the listener.
                float old = getCheckedRadius();
                toggleSelectedStatus(v);
                // Only the options change here; the invalidate below clears the map and re-adds
                // the circle with this radius.
                mCircleOptions.radius(((Integer) v.getTag()).intValue());
                invalidate();
                if (mListener != null) {
                    mListener.onCheckedRaiusChange(getCheckedRadius(), old);
                }
                // One toast is created and reused, so repeated clicks show the same toast again
                // instead of queuing new ones.
                if (mToastInstance == null) {
                    mToastInstance = Toast.makeText(getContext(), R.string.lcoation_radius_change_notify, Toast.LENGTH_LONG);
                }
                mToastInstance.show();
            }

        }
    };

    /**
     * Does nothing until onCreate has built the options; otherwise it moves the pin and the circle
     * center together and redraws.
     */
    public void setMarkerPosition(double lat, double lon) {
        if (mMarkerOptions == null) {
            return;
        }
        mMarkerPosition = new LatLng(lat, lon);
        mMarkerOptions.position(mMarkerPosition);
        mCircleOptions.center(mMarkerPosition);

        invalidate();
    }

    /**
     * Checks the buttons in order. If none is selected, it returns the third button's radius.
     */
    public int getCheckedRadius() {
        View selected;
        if (m500Button.isSelected()) {
            selected = m500Button;
        } else if (m1000Button.isSelected()) {
            selected = m1000Button;
        } else {
            selected = m2000Button;
        }
        return ((Integer) selected.getTag()).intValue();
    }

    /**
     * Matches the radius against the second and third buttons with an exact float compare; any
     * other value selects the first button, so 1500f picks m500Button. It also turns on the
     * circle, pin and toolbar bits, so this call makes them visible.
     */
    public void setCheckedRadius(float radius) {
        if (m500Button == null || m1000Button == null || m2000Button == null) {
            return;
        }
        if (Float.compare(radius, ((Integer) m1000Button.getTag())) == 0) {
            toggleSelectedStatus(m1000Button);
        } else if (Float.compare(radius, ((Integer) m2000Button.getTag())) == 0) {
            toggleSelectedStatus(m2000Button);
        } else {
            toggleSelectedStatus(m500Button);
        }

        if (mCircleOptions != null) {
            mCircleOptions.radius(getCheckedRadius());
        }
        addMapShowingFlags(FLAG_SHOW_CIRCLES | FLAG_SHOW_POSITION_TAG
                | FLAG_SHOW_TOOLBARS);

        invalidate();
    }

    /**
     * Replaces all display bits. None of these flag setters redraw; call invalidate afterwards.
     */
    public void setMapShowingFlags(int flags) {
        mMapFlags = FLAG_SHOW_MASK & flags;
    }

    public void addMapShowingFlags(int flags) {
        mMapFlags = mMapFlags | (FLAG_SHOW_MASK & flags);
    }

    /**
     * Clears only the given bits: removing FLAG_SHOW_CIRCLES from 0x00001111 leaves 0x00001101.
     */
    public void removeMapShowingFlags(int flags) {
        mMapFlags = mMapFlags & ~(FLAG_SHOW_MASK & flags);
    }

    @Override
    public void invalidate() {
        if (mMap != null) {
            mMap.clear();
        }

        if ((mMapFlags & FLAG_SHOW_TOOLBARS) == FLAG_SHOW_TOOLBARS) {
            mToolsLayout.setVisibility(View.VISIBLE);
        } else {
            mToolsLayout.setVisibility(View.GONE);
        }
        if ((mMapFlags & FLAG_SHOW_CURRENT_LOCATION) == FLAG_SHOW_CURRENT_LOCATION) {
            mLocationButton.setVisibility(View.VISIBLE);
        } else {
            mLocationButton.setVisibility(View.GONE);
        }
        if (mMap == null) {
            super.invalidate();
            return;
        }
        if ((mMapFlags & FLAG_SHOW_CIRCLES) == FLAG_SHOW_CIRCLES) {
            mMap.addCircle(mCircleOptions);
        }
        if ((mMapFlags & FLAG_SHOW_POSITION_TAG) == FLAG_SHOW_POSITION_TAG) {
            mMap.addMarker(mMarkerOptions);
        }
        if ((mMapFlags & FLAG_SHOW_CURRENT_LOCATION) == FLAG_SHOW_CURRENT_LOCATION) {
            if (mCurrentLcoationMarkerOptions != null) {
                // Keeps the new marker so showingCurrentLcoation can remove it before adding the
                // next one.
                mLocationMarker = mMap.addMarker(mCurrentLcoationMarkerOptions);
            }
        }

        super.invalidate();
    }

    public void setOnCheckedRadiusChangeListener(ExtendGaodeManager.OnCheckedRadiusChangeListener l) {
        mListener = l;

    }

    /**
     * With a null point, it animates to the stored current location at the present zoom, or does
     * nothing if no location was ever given. With a point, it creates or moves the marker options,
     * swaps in a new marker and, if camerad is set, animates to the point at zoom 14. Both paths
     * rely on mMap set by onCreate.
     */
    public void showingCurrentLcoation(LatLonPoint point, boolean camerad) {
        if (point == null && mCurrentLcoationMarkerOptions == null) {
            return;
        }
        if (point == null) {
            LatLng position = mCurrentLcoationMarkerOptions.getPosition();
            if (position != null) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position,
                        mMap.getCameraPosition().zoom));
            }
        } else {
            if (mCurrentLcoationMarkerOptions == null) {
                mCurrentLcoationMarkerOptions = new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.current_location))
                        .position(new LatLng(point.getLatitude(), point.getLongitude()));
            } else {
                mCurrentLcoationMarkerOptions.position(new LatLng(point.getLatitude(), point
                        .getLongitude()));
            }
            if (mLocationMarker != null) {
                mLocationMarker.remove();
            }
            mLocationMarker = mMap.addMarker(mCurrentLcoationMarkerOptions);
            if (camerad) {
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
                        new LatLng(point.getLatitude(), point.getLongitude()), 14);
                mMap.animateCamera(update);
            }
        }
    }
}
