/*
 * Builds a preference screen holding a calendar auto-add switch and a watermark entry, and opens
 * WatermarkActivity when that entry is chosen. Creation fills the screen from XML, drops every
 * item when geo reminder or the calendar app is unavailable, then appends the watermark row, so on
 * that path the watermark row is the only item. The switch state lives in a private
 * SharedPreferences file named AURO_ADD_CALENDAR and is toggled by hand in onPreferenceChange.
 * When getIsInPCScreen reports true, arrow keys move a position counter and Enter opens the
 * watermark editor, and list side padding is narrowed after first layout and on configuration
 * changes.
 */
package com.example.android.notepad.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import com.example.android.notepad.HwNotePadApplication;
import com.example.android.notepad.R;
import com.example.android.notepad.reminder.RemindUtils;
import com.example.android.notepad.util.NotePadReporter;
import com.example.android.notepad.util.Utils;
import com.huawei.android.preference.PreferenceEx;

/**
 * Settings menu interface for note. This activity can set the switches of adding to calendar
 * and watermark.
 */
public class SettingsActivity extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener {
    public static final String CALENDAR_PACKAGE_NAME = "com.android.calendar";

    public static final String AURO_ADD_CALENDAR = "addCalendarSwitch_default";

    /**
     * Divisor for side padding in the layout listener: a 1200 px wide display gets 100 px on each
     * side.
     */
    private static final int SIDE_PADDING_SCALE = 12;
    /**
     * Fraction of display width: if the display is wider than the list by more than this share
     * (over 150 px on a 1200 px display), padding counts as already applied.
     */
    private static final float DEFAULT_SIDE_PADDING_SCALE_FOR_PC = 0.125f;
    private static final int SETTINGS_ITEM_POSITION_FIRST = 0;
    /**
     * Index of the watermark row when the calendar switch is kept above it at index 0.
     */
    private static final int SETTINGS_ITEM_POSITION_SECOND = 1;

    /**
     * SharedPreferences for the add to calendar switch.
     */
    public SharedPreferences mSharePre;

    public SwitchPreference mSwitchPre;

    public SettingsWatermark mWatermark;

    public PreferenceScreen mPreferenceScreen;

    /**
     * In-memory copy of the switch, also used as the default for getBoolean when the key has never
     * been stored.
     */
    private boolean mIsAutoAddToCalendar = true;
    private ListView mListView;
    private boolean mIsReminderEnable;

    private static final String TAG = "Notes.SettingsSwitchActivity";

    /**
     * Keyboard-selected row index, kept by onKeyUp between 0 and the preference count minus one.
     */
    private int position = 0;
    private View.OnClickListener onWatermarkClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            Intent intent = new Intent(SettingsActivity.this, WatermarkActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Get getIsAutoAddToCalendar.
     * @return boolean of calendar.
     */
    public boolean getIsAutoAddToCalendar() {
        // Until initSettingsActivity assigns the preferences file, the switch counts as on.
        if (mSharePre == null) {
            return true;
        }
        return mSharePre.getBoolean(AURO_ADD_CALENDAR, mIsAutoAddToCalendar);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (HwNotePadApplication.getIsInPCScreen(getApplicationContext())) {
            // Key tracking happens only on PC screen; the event still goes to super afterwards so
            // default handling continues.
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (position > 0) {
                        --position;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // With two rows the counter stops at 1; mPreferenceScreen is assigned in
                    // onCreate, before any key event can arrive.
                    if (position < mPreferenceScreen.getPreferenceCount() - 1) {
                        ++position;
                    }
                    break;
                case KeyEvent.KEYCODE_ENTER:
                    // The watermark item is the only one when reminder is disabled.
                    if (position == SETTINGS_ITEM_POSITION_SECOND || !mIsReminderEnable) {
                        // Enter on index 1, or on any index when reminder is disabled, opens the
                        // editor; index 0 with reminder enabled does nothing here.
                        Intent intent = new Intent(this, WatermarkActivity.class);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSettingsActivity();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        mListView = getListView();
        ViewTreeObserver treeObserver = mListView.getViewTreeObserver();
        // Padding needs the list's real width, so it waits for layout; the listener removes itself
        // at its first call so later layouts do not reapply it.
        treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver viewTree = mListView.getViewTreeObserver();
                viewTree.removeOnGlobalLayoutListener(this);
                int listViewWidth = mListView.getWidth();
                int deviceWidth = getWindowManager().getDefaultDisplay().getWidth();
                // Example: display 1200, list 1000 gives a gap of 200, above 150, so padding is
                // treated as set and skipped.
                boolean isPaddingAlreadySet = deviceWidth - listViewWidth > deviceWidth
                        * DEFAULT_SIDE_PADDING_SCALE_FOR_PC;
                if (isNeedToCompressWidth() && !isPaddingAlreadySet) {
                    mListView.setPadding(deviceWidth / SIDE_PADDING_SCALE, 0,
                        deviceWidth / SIDE_PADDING_SCALE, 0);
                }
            }
        });

    }

    private void initSettingsActivity() {
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // The XML must declare the switch with key AURO_ADD_CALENDAR for findPreference below to
        // find it.
        addPreferencesFromResource(R.xml.settings_switch);
        mPreferenceScreen = getPreferenceScreen();
        // check whether reminder is supported
        mIsReminderEnable = RemindUtils.isGeoReminderEnable(this);
        // If reminder or calendar is not supported, remove the calendar switch
        if (!mIsReminderEnable
                || !Utils.isAppExist(getApplicationContext(), SettingsActivity.CALENDAR_PACKAGE_NAME)) {
            // This also removes the calendar switch, so findPreference below returns null and the
            // switch wiring is skipped.
            mPreferenceScreen.removeAll();
        }
        initWatermarkPreference();
        if (mWatermark != null) {
            mPreferenceScreen.addPreference(mWatermark);
        }
        // set add to calendar switch
        mSharePre = getSharedPreferences(AURO_ADD_CALENDAR, Context.MODE_PRIVATE);
        mSwitchPre = (SwitchPreference) findPreference(AURO_ADD_CALENDAR);
        if (mSwitchPre != null) {
            mSwitchPre.setChecked(getIsAutoAddToCalendar());
            mSwitchPre.setOnPreferenceChangeListener(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isNeedToCompressWidth()) {
            mListView.setPadding(Utils.getPadding(this), 0,
                    Utils.getPadding(this), 0);
        }
    }

    /**
     * @return true if the content width needs to be compressed.
     */
    private boolean isNeedToCompressWidth() {
        // In multi-window or on a phone or pad, width is compressed only on PC screen; every other
        // case compresses.
        if (isInMultiWindowMode() || Utils.isPhoneOrPad(this)) {
            return HwNotePadApplication.getIsInPCScreen(this);
        }
        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference prConfig, Object newValue) {
        // Inverts the stored value and ignores newValue, so each callback must correspond to
        // exactly one toggle.
        mIsAutoAddToCalendar = !getIsAutoAddToCalendar();
        if (mSharePre == null) {
            return false;
        }
        // commit writes synchronously, so the re-reads below see the new value.
        mSharePre.edit().putBoolean(AURO_ADD_CALENDAR, mIsAutoAddToCalendar).commit();
        mSwitchPre.setChecked(getIsAutoAddToCalendar());
        if (getIsAutoAddToCalendar()) {
            NotePadReporter.reportOpenCalendarSwitch(getApplicationContext());
        } else {
            NotePadReporter.reportCloseCalendarSwitch(getApplicationContext());
        }
        // Returning false stops the framework from storing newValue itself; the switch was already
        // updated above.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, home-as-up included, behaves as back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    private void initWatermarkPreference() {
        mWatermark = new SettingsWatermark(this);
        // The preference id is set only when PreferenceEx exists at runtime.
        if (Utils.isClassExist("com.huawei.android.preference.PreferenceEx")) {
            PreferenceEx.setPreferenceId(mWatermark, R.id.SettingsActivity_watermark);
        }
        mWatermark.setOnClickListener(onWatermarkClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWatermark != null) {
            // Rebinds the watermark row so its on/off label reflects changes made in
            // WatermarkActivity.
            mWatermark.updateStatus();
        }
    }
}
