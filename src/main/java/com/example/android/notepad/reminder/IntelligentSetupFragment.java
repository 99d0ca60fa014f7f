/*
 * Lets the user pick a place and a start time for a location reminder, shows both, and returns the
 * result to the hosting activity. All choices collect in mReminder. setPlaceInfo seeds it,
 * onActivityResult updates it with results from the location screen or the calendar date picker
 * that onClick starts, and the end action bar button saves it or hands it back. The view code
 * relies on the activity and action bar that onAttach stores. mIsFirstClick blocks a second launch
 * until a result comes back, and the time text is split onto two lines when it does not fit on
 * one.
 */
package com.example.android.notepad.reminder;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.notepad.HwNotePadApplication;
import com.example.android.notepad.R;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.note.NoteManager;
import com.example.android.notepad.util.NotePadDateUtils;
import com.example.android.notepad.util.NotePadReporter;
import com.example.android.notepad.util.Utils;
import com.huawei.android.app.ActionBarEx;

/**
 * Fragment for setting up an intelligent (place and time) reminder.
 */
public class IntelligentSetupFragment extends Fragment implements View.OnClickListener {
    public static final int SET_TIME_REQUEST = 121;
    public static final int SET_PLACE_REQUEST = 122;
    public static final char ENTER = '\n';

    /**
     * Line count above which the time text is split into a date line and a time line.
     */
    public static final int NEED_GO_THERE_TIME_LINE_COUNT_DEFAULT = 1;
    private static final String TAG = "IntelligentSetupFragment";

    private RelativeLayout mTargetPositionSet;
    private RelativeLayout mTargetTimeSet;
    private RelativeLayout mRelativeLayout;
    private TextView mTargetPosition;
    private TextView mNeedGoThereTime;
    private ActionBar mActionBar;
    private Activity mActivity;
    /**
     * Set to false by any click and restored only in onActivityResult, so one picker launch is
     * allowed per returned result.
     */
    private boolean mIsFirstClick = true;
    private Reminder mReminder;

    public IntelligentSetupFragment() {
        mReminder = new Reminder();
    }

    /**
     * Constructor
     *
     * @param placeInfo The MapPlaceInfo
     * @param mill The target time
     */
    public IntelligentSetupFragment(MapPlaceInfo placeInfo, long mill) {
        mReminder = new Reminder();
        // Seeds the reminder before the fragment is attached. setPlaceInfo does not touch
        // mActivity, so calling it this early is allowed.
        setPlaceInfo(placeInfo, mill);
    }

    /**
     * Set map place info.
     */
    public final void setPlaceInfo(MapPlaceInfo placeInfo, long mill) {
        // The given time is stored first. A value of 0 is then replaced by
        // RemindUtils.giveDefaultTime in setDefaultTime.
        mReminder.startTime = mill;
        if (placeInfo != null) {
            // Position Y is taken as latitude and position X as longitude.
            mReminder.latitude = placeInfo.getPositionY();
            mReminder.longitude = placeInfo.getPositionX();
            mReminder.radius = placeInfo.getRadius();
            mReminder.formattedAddress = placeInfo.getPositionName();
        }
        // Marked as not updated; only the save listener sets isUpdated to true.
        mReminder.isUpdated = false;
        setDefaultTime();
    }

    /**
     * Called to do initial creation of a fragment.
     *
     * @param savedInstanceState we can retrieve data in this Bundle during normal creation
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     *
     * @param inflater an inflater to inflate views in fragment
     * @param container The parent view, the view to attach interface
     * @param savedInstanceState we can retrieve data in this Bundle during normal creation
     * @return View of the fragment's UI, or null
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the returned view is not yet attached to
        // container.
        View view = inflater.inflate(R.layout.intelligent_setting, null);
        mRelativeLayout = (RelativeLayout) view.findViewById(R.id.intelligent_relative);
        if (getActivity() != null && isNeedToCompressWidth()) {
            mRelativeLayout.setPadding(Utils.getPadding(getContext()), 0,
                                        Utils.getPadding(getContext()), 0);
        }
        mTargetPositionSet = (RelativeLayout) view.findViewById(R.id.selector_group);
        mTargetTimeSet = (RelativeLayout) view.findViewById(R.id.need_time);
        mTargetPosition = (TextView) view.findViewById(R.id.target_positon);
        mNeedGoThereTime = (TextView) view.findViewById(R.id.time_display);
        // The end (save) icon is shown only when an address is already set; onActivityResult turns
        // it on once a place is chosen.
        if (TextUtils.isEmpty(mReminder.formattedAddress)) {
            ActionBarEx.setEndIcon(mActionBar, false, null, mEndActionBarListener);
            mTargetPosition.setText(mActivity.getResources()
                .getString(R.string.no_place_select));
        } else {
            mTargetPosition.setText(mReminder.formattedAddress);
            ActionBarEx.setEndIcon(mActionBar, true, null, mEndActionBarListener);
        }
        Log.i(TAG, "mPlaceInfo = " + mReminder);
        setNeedGoThereTimeText(mReminder.startTime);

        mTargetPositionSet.setOnClickListener(this);
        mTargetTimeSet.setOnClickListener(this);
        return view;
    }

    private boolean isNeedToCompressWidth() {
        // Padding is narrowed outside multi-window mode on devices that are neither phone nor pad.
        // Otherwise it is narrowed only when the PC-screen flag is set.
        if (!getActivity().isInMultiWindowMode() && !Utils.isPhoneOrPad(getContext())) {
            return true;
        } else {
            return HwNotePadApplication.getIsInPCScreen(getContext());
        }
    }

    private void setNeedGoThereTimeText(long startTime) {
        // Sets the single-line form first. The layout listener below then checks how many lines it
        // actually took after layout.
        mNeedGoThereTime.setText(setTimeDisplay(startTime));
        ViewTreeObserver observer = mNeedGoThereTime.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = mNeedGoThereTime.getViewTreeObserver();
                // The listener removes itself on its first call, so the check runs once for each
                // call to this method.
                obs.removeOnGlobalLayoutListener(this);
                // If the text wrapped, it is replaced by date, newline, time, built from the
                // startTime captured here.
                if (mNeedGoThereTime.getLineCount() > NEED_GO_THERE_TIME_LINE_COUNT_DEFAULT) {
                    mNeedGoThereTime.setText(
                        setOnlyDateDisplay(startTime) + ENTER + setOnlyTimeDisplay(startTime));
                }
            }
        });
    }

    private void setDefaultTime() {
        if (mReminder.startTime == 0) {
            mReminder.startTime = RemindUtils.giveDefaultTime();
        }
    }

    /**
     * Builds flags for date, year and time, adding 24-hour style when the system uses it. A
     * timeMill of 0 shows the current moment instead.
     */
    private String setTimeDisplay(long timeMill) {
        int flags;
        if (DateFormat.is24HourFormat(mActivity)) {
            flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_24HOUR
                | DateUtils.FORMAT_SHOW_TIME;
        } else {
            flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_SHOW_TIME;
        }
        if (timeMill == 0) {
            return NotePadDateUtils.formatDateTime(mActivity, System.currentTimeMillis(), flags);
        } else {
            return NotePadDateUtils.formatDateTime(mActivity, timeMill, flags);
        }
    }

    /**
     * Same rules as setTimeDisplay but without the time part; used for the first of the two split
     * lines.
     */
    private String setOnlyDateDisplay(long timeMill) {
        int flags;
        if (DateFormat.is24HourFormat(mActivity)) {
            flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_24HOUR;
        } else {
            flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR;
        }
        if (timeMill == 0) {
            return NotePadDateUtils.formatDateTime(mActivity, System.currentTimeMillis(), flags);
        } else {
            return NotePadDateUtils.formatDateTime(mActivity, timeMill, flags);
        }
    }

    /**
     * Same rules, time part only; used for the second of the two split lines.
     */
    private String setOnlyTimeDisplay(long timeMill) {
        int flags;
        if (DateFormat.is24HourFormat(mActivity)) {
            flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR;
        } else {
            flags = DateUtils.FORMAT_SHOW_TIME;
        }
        if (timeMill == 0) {
            return NotePadDateUtils.formatDateTime(mActivity, System.currentTimeMillis(), flags);
        } else {
            return NotePadDateUtils.formatDateTime(mActivity, timeMill, flags);
        }
    }

    @Override
    public void onClick(View view) {
        // Ignores clicks until onActivityResult resets the flag, which stops a second picker from
        // opening on a double tap.
        if (!mIsFirstClick) {
            Log.w(TAG, "onClick --> isFirstClick = false");
            return;
        }

        if (view.getId() == mTargetPositionSet.getId()) {
            postTargetPositionSet();
        } else if (view.getId() == mTargetTimeSet.getId()) {
            // The current start time is copied into an AdjustTimeUtils and packed under
            // "date_data" for the calendar app's date picker.
            AdjustTimeUtils atu = new AdjustTimeUtils();
            atu.set(mReminder.startTime);
            Intent intent = new Intent();
            intent.setPackage("com.android.calendar");
            intent.setAction("huawei.intent.action.AdvancedDatePickerActivity");
            intent.setType("date.picher.activity/time");
            Bundle bundle = new Bundle();
            RemindUtils.putTimeToCalendar(bundle, atu);
            bundle.putBoolean("is_lunar_time", false);
            intent.putExtra("date_data", bundle);
            startActivityForResult(intent, SET_TIME_REQUEST);
        }
        // Cleared for any clicked view, including ids that match neither branch.
        mIsFirstClick = false;
    }

    private void postTargetPositionSet() {
        Intent intent = new Intent();
        intent.setClass(mActivity.getBaseContext(), LocationSetupActivity.class);
        // The location screen receives a copy, so mReminder changes only when a result comes back.
        Reminder r = new Reminder(mReminder);
        r.type = 3;
        intent.putExtra("current_reminder", r);
        startActivityForResult(intent, SET_PLACE_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The click guard is reset before the null check, so a cancelled picker with no data still
        // re-enables clicks.
        mIsFirstClick = true;
        if (data == null) {
            return;
        }
        Reminder r = data.getParcelableExtra("current_reminder");
        // The time result is accepted only for this request code together with result code 0x4b4.
        if (requestCode == SET_TIME_REQUEST && resultCode == 0x4b4) {
            AdjustTimeUtils atu = new AdjustTimeUtils();
            RemindUtils.setBackTimeFromCalendar(data, atu);
            long sTime = atu.getTimeInMillis();
            // A picked time that is not later than the current clock shows a toast and redisplays
            // the old time. mReminder.startTime then stays unchanged.
            if (atu.getCurrentMillis() >= sTime) {
                tips();
                setNeedGoThereTimeText(mReminder.startTime);
            } else {
                setNeedGoThereTimeText(sTime);
                mReminder.startTime = sTime;
            }
            NotePadReporter.reportIntelligentReminderSetTime(getActivity());
        }

        if (requestCode == SET_PLACE_REQUEST && resultCode == Activity.RESULT_OK) {
            // A null reminder in the result clears the place to 0.0 coordinates, radius 0 and an
            // empty address. The save icon is still enabled.
            mReminder.latitude = (r != null) ? r.latitude : 0.0;
            mReminder.longitude = (r != null) ? r.longitude : 0.0;
            mReminder.radius = (r != null) ? r.radius : 0.0f;
            String address = (r != null) ? r.formattedAddress : "";
            mReminder.formattedAddress = address;
            ActionBarEx.setEndIcon(mActionBar, true, null, mEndActionBarListener);
            mTargetPosition.setText(address);
            NotePadReporter.reportIntelligentReminderSetLocation(getActivity());
        }
    }

    private void tips() {
        Toast.makeText(getActivity(), R.string.notpad_time_setting_reminder, Toast.LENGTH_SHORT)
            .show();
    }

    /**
     * Called once the fragment is associated with its activity.
     *
     * @param activity The Fragment's activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stores the activity and its action bar, which the view code and listeners use later.
        // getActionBar is assumed to return non-null here.
        mActivity = activity;
        mActionBar = activity.getActionBar();
        mActionBar.setTitle(activity.getResources().getString(R.string.intelligent_out_remind));
        // The start icon runs mStartActionBarListener, which cancels.
        ActionBarEx.setStartIcon(mActionBar, true, null, mStartActionBarListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TextPaint tp = mNeedGoThereTime.getPaint();
        // Measures the full single-line text with the view's current paint when the configuration
        // changes.
        float mt = tp.measureText(setTimeDisplay(mReminder.startTime));
        mNeedGoThereTime.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            int timeWidth = 0;

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // timeWidth always ends up equal to the view's current width.
                timeWidth = timeWidth == v.getWidth() ? timeWidth : v.getWidth();
                // For example, text measuring 320 px in a 280 px wide view is split into date and
                // time lines; otherwise the single-line form is restored.
                if ((int) mt > timeWidth) {
                    mNeedGoThereTime.setText(setOnlyDateDisplay(mReminder.startTime)
                        + ENTER + setOnlyTimeDisplay(mReminder.startTime));
                } else {
                    mNeedGoThereTime.setText(setTimeDisplay(mReminder.startTime));
                }
            }
        });
        // Padding is applied only when compression is needed; this branch does not reset it to
        // zero otherwise.
        if (getActivity() != null && isNeedToCompressWidth()) {
            mRelativeLayout.setPadding(Utils.getPadding(getContext()), 0,
                                        Utils.getPadding(getContext()), 0);
        }
    }

    private final View.OnClickListener mStartActionBarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel reports the action and finishes without setting a result.
            NotePadReporter.reportCancel(mActivity);
            mActivity.finish();
        }
    };

    private final View.OnClickListener mEndActionBarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NotePadReporter.reportSave(mActivity);
            // Only a ReminderSetupActivity host gets the reminder back; any other host simply
            // finishes.
            if (mActivity instanceof ReminderSetupActivity) {
                mReminder.type = 3;
                mReminder.isUpdated = true;
                Intent result = new Intent();
                // In mode 2 the reminder is saved at once, against the last saved one. A non-zero
                // error returns early, so the screen stays open.
                if (mActivity.getIntent().getIntExtra("mode", 0) == 2) {
                    Reminder lastSaved = mActivity.getIntent().
                        getParcelableExtra("last_saved_reminder");
                    int error = NoteManager.tryDoSave(
                        mActivity, null, lastSaved, mReminder, true);
                    if (error != 0) {
                        return;
                    }
                    result.putExtra("last_saved_reminder", mReminder);
                }
                ReminderSetupActivity activity = (ReminderSetupActivity) mActivity;
                result.putExtra("current_reminder", mReminder);
                // The reminder goes back through notifiBack before the activity finishes.
                activity.notifiBack(result);
            }
            mActivity.finish();
        }
    };

}
