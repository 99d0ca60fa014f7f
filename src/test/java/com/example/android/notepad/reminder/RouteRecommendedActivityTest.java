/*
 * Starts the route activity for driving, with the device at one point and the target north and
 * east of it. Once the main looper has run the route search, it checks the listed paths and where
 * the map is centred. setUp must set the device location before the activity starts, because the
 * route begins there.
 */
package com.example.android.notepad.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.example.android.notepad.R;
import com.example.android.notepad.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The recommended route from the current location to a reminder's place.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteRecommendedActivityTest {
    @Before
    public void setUp() {
        Host.registerStandIns(RuntimeEnvironment.getApplication());
        AMapLocationClient.setDeviceLocation(31.2304, 121.4737);
    }

    private static Activity start(int routeType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteRecommendedActivity.class)
                .putExtra("route_type", routeType).putExtra("lat", 31.2400).putExtra("lon", 121.4900);
        return Robolectric.buildActivity(RouteRecommendedActivity.class, intent).setup().get();
    }

    @Test
    public void drivingPathsAreListedWithTheirTimesAndTheFirstIsDrawn() {
        Activity activity = start(ExtendGaodeManager.ROUTE_TYPE_DRIVE);
        shadowOf(Looper.getMainLooper()).idle();

        ListView paths = (ListView) activity.findViewById(R.id.rout_path_list);
        assertEquals(View.VISIBLE, paths.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.route_searching).getVisibility());
        // Two driving paths are expected. The first carries the recommended label, and its time
        // text must equal RemindUtils.formatTime of that path's duration.
        assertEquals(2, paths.getAdapter().getCount());
        View first = paths.getAdapter().getView(0, null, paths);
        assertEquals(activity.getString(R.string.first_recommend_route_path),
                ((TextView) first.findViewById(R.id.routpath_mode)).getText().toString());
        ExtendGaodeManager.RoutePathInfo fastest = (ExtendGaodeManager.RoutePathInfo) paths.getAdapter().getItem(0);
        assertEquals(RemindUtils.formatTime(activity, fastest.duration),
                ((TextView) first.findViewById(R.id.routpath_used_time)).getText().toString());
        // The first path is drawn and the map shows its span, from here to the place.
        LatLng shown = ((MapView) activity.findViewById(R.id.map)).getMap().getCameraPosition().target;
        // A camera target strictly between both ends on each axis shows that the map was fitted to
        // the route's span, not centred on either end.
        assertTrue(shown.latitude > 31.2304 && shown.latitude < 31.2400);
        assertTrue(shown.longitude > 121.4737 && shown.longitude < 121.4900);
    }
}
