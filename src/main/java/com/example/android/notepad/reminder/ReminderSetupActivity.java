/*
 * Hosts the reminder setup screen when geo reminders are enabled. It reads the reminder passed in
 * the "current_reminder" extra and turns its location fields into a MapPlaceInfo, or null when no
 * location is set. That place and the reminder's start time go to an IntelligentSetupFragment
 * shown in the main frame, and a fragment already in that frame is reused and refreshed instead of
 * recreated. Results flow two ways: notifiBack sets this activity's OK result, and
 * onActivityResult forwards results from launched activities to the fragment.
 */
package com.example.android.notepad.reminder;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.example.android.notepad.R;

public class ReminderSetupActivity extends Activity {

    private static final String TAG = "ReminderSetup";
    private IntelligentSetupFragment mIntelligentSetupFragment;
    private MapPlaceInfo mPlaceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes at once when geo reminders are disabled, so no layout is set and
        // mIntelligentSetupFragment stays null; the null check in onActivityResult covers that
        // path.
        if (!RemindUtils.isGeoReminderEnable(this)) {
            this.finish();
            return;
        }
        setContentView(R.layout.remind_setting);

        // After recreation the fragment manager may already hold the setup fragment in main_frame;
        // reusing it avoids adding a second instance.
        Fragment setupFragment = getFragmentManager().findFragmentById(R.id.main_frame);
        if (setupFragment instanceof IntelligentSetupFragment) {
            mIntelligentSetupFragment = (IntelligentSetupFragment) setupFragment;
        }

        Intent intent = getIntent();
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        mPlaceInfo = getPlaceInfo(intent);

        Reminder reminder = intent.getParcelableExtra("current_reminder");
        // Stays 0 when no reminder is passed, so a new reminder reaches the fragment with a start
        // time of 0.
        long reminderTime = 0;
        if (reminder != null) {
            reminderTime = reminder.startTime;
        }

        if (mIntelligentSetupFragment == null) {
            mIntelligentSetupFragment = new IntelligentSetupFragment(mPlaceInfo, reminderTime);
        } else {
            mIntelligentSetupFragment.setPlaceInfo(mPlaceInfo, reminderTime);
        }
        ft.replace(R.id.main_frame, mIntelligentSetupFragment);
        ft.show(mIntelligentSetupFragment);
        ft.commit();
    }

    private MapPlaceInfo getPlaceInfo(Intent intent) {
        MapPlaceInfo placeInfo = new MapPlaceInfo();
        Reminder reminder = intent.getParcelableExtra("current_reminder");
        double positionX = reminder != null ? reminder.longitude : 0;
        double positionY = reminder != null ? reminder.latitude : 0;
        float radius = reminder != null ? reminder.radius : 0;
        String positionPlace = reminder != null ? reminder.formattedAddress : "";
        int mapType = reminder != null ? reminder.type : 0;
        // Location counts as unset only when both coordinates are within 0.00001 of zero and the
        // address is null or empty. For example, 0, 0 and "" return null, while 0, 0 with a
        // non-empty address still builds a place. A missing reminder always returns null because
        // every default is zero or empty.
        if (Math.abs(positionX) < 0.00001 && Math.abs(positionY) < 0.00001
                && (positionPlace == null || positionPlace.equals(""))) {
            return null;
        }
        placeInfo.setPositionName(positionPlace);
        placeInfo.setPositionX(positionX);
        placeInfo.setPositionY(positionY);
        placeInfo.setRadius(radius);
        placeInfo.setMapType(mapType);
        return placeInfo;
    }

    /**
     * Only records the result; the activity is not finished here, so closing is left to the
     * caller.
     */
    public void notifiBack(Intent intent) {
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mIntelligentSetupFragment != null) {
            // Forwarded by hand so the fragment's handler runs for results delivered to this
            // activity.
            mIntelligentSetupFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

}
