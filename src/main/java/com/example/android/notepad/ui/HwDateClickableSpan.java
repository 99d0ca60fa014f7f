/*
 * Date span that, when tapped, offers a menu to add the date's times to the calendar, copy the
 * date text, or edit the span. onClick first makes sure READ_CALENDAR is held when a calendar app
 * is installed. It then calls showDialog, which takes its labels from setDialogItemString and
 * turns each tapped position into an action through the ITEM_INDEX arrays. The calendar action
 * broadcasts the stored times inside this app's own package through sendCalendar. Copy goes to the
 * clipboard helper, and edit is handed to the clicked SpandTextView.
 */
package com.example.android.notepad.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.example.android.notepad.R;
import com.example.android.notepad.util.CompatManager;
import com.example.android.notepad.util.PreferenceUtil;
import com.example.android.notepad.util.Utils;

public class HwDateClickableSpan extends ClickableSpan {
    public static final String ADD_CALENDAR_TIME = "times";

    private static final int DIALOG_DEFAULT_CODE = -1;

    private static final int DIALOG_DATE_ITEM_TO_CALENDAR = 0;

    private static final int DIALOG_DATE_ITEM_COPY = 1;

    private static final int DIALOG_DATE_ITEM_EDIT_NOTE = 2;

    public static final String CALENDAR_PACKAGE_NAME = "com.android.calendar";

    private String mData = "";

    /**
     * Private copy of the times given to the constructor, later sent as the broadcast extra;
     * copying means later changes to the caller's array do not reach it.
     */
    private final long[] mTimes;

    private Context mContext;

    /**
     * Maps a dialog position to an action code, so its order must match the labels from
     * setDialogItemString; for example, without a calendar app position 0 means copy, not
     * add-to-calendar.
     */
    private final int[] ITEM_INDEX_WITH_CALENDAR = {DIALOG_DATE_ITEM_TO_CALENDAR,
            DIALOG_DATE_ITEM_COPY, DIALOG_DATE_ITEM_EDIT_NOTE};

    private final int[] ITEM_INDEX_WITHOUT_CALENDAR = {DIALOG_DATE_ITEM_COPY,
            DIALOG_DATE_ITEM_EDIT_NOTE};

    public HwDateClickableSpan(String data, Context context, long[] time) {
        mData = data;
        mContext = context;
        long[] tLongs = new long[time.length];
        System.arraycopy(time, 0, tLongs, 0, time.length);
        mTimes = tLongs;
    }

    @Override
    public void onClick(final View widget) {
        final CompatManager compatManager = CompatManager.getInstance();
        // The permission flow is skipped when the permission is already granted or when no
        // calendar app is installed, since the calendar item is not offered in that case.
        if (compatManager.checkPermission(mContext, Manifest.permission.READ_CALENDAR)
                || !Utils.isAppExist(mContext, CALENDAR_PACKAGE_NAME)) {
            showDialog(widget);
        } else {
            // The callback shows the dialog only after a grant; a denial leaves the click without
            // effect.
            compatManager.registerCallBack(Manifest.permission.READ_CALENDAR,
                    new CompatManager.PermissionCallBack() {
                        @Override
                        public void onPermissionGrante() {
                            showDialog(widget);
                        }

                        @Override
                        public void onPermissionDenied() {
                        }
                    });
            // The first request under this code goes through requestPermissions and is recorded in
            // preferences; later clicks use the activity-based request, and do nothing when the
            // context is not an Activity.
            if (PreferenceUtil.isFirstShowPermission(mContext, 103)) {
                PreferenceUtil.updateFirstShowPermission(mContext, 103);
                compatManager.requestPermissions(mContext, new String[] {Manifest.permission.
                        READ_CALENDAR}, 103);
            } else {
                if (mContext instanceof Activity) {
                    Activity activity = (Activity) mContext;
                    compatManager.doCalendarRequestPermission(activity,
                            new String[] {Manifest.permission.READ_CALENDAR}, 103);
                }
            }
        }
    }

    private void showDialog(final View widget) {
        final boolean isCalendarExist = Utils.isAppExist(mContext, CALENDAR_PACKAGE_NAME);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mData);
        builder.setItems(setDialogItemString(isCalendarExist), new DialogInterface.
                OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int index = DIALOG_DEFAULT_CODE;
                // A position outside the current mapping keeps the default code, which falls
                // through to the no-op branch.
                if (isCalendarExist) {
                    if (which < ITEM_INDEX_WITH_CALENDAR.length) {
                        index = ITEM_INDEX_WITH_CALENDAR[which];
                    }
                } else {
                    if (which < ITEM_INDEX_WITHOUT_CALENDAR.length) {
                        index = ITEM_INDEX_WITHOUT_CALENDAR[which];
                    }
                }
                switch (index) {
                    case DIALOG_DATE_ITEM_TO_CALENDAR:
                        sendCalendar(mTimes);
                        break;
                    case DIALOG_DATE_ITEM_COPY:
                        SpanUtils.copyToClipboard(mContext, mData);
                        break;
                    case DIALOG_DATE_ITEM_EDIT_NOTE:
                        // Editing only applies when the span lives in a SpandTextView.
                        if (widget != null && widget instanceof SpandTextView) {
                            SpandTextView v = (SpandTextView) widget;
                            v.onEditSpanSelect();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // The dialog is shown only on a live Activity; a failure while showing is printed and
        // swallowed, so the click does not crash.
        if (mContext instanceof Activity && !((Activity) mContext).isDestroyed()) {
            try {
                builder.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private CharSequence[] setDialogItemString(boolean isCalendarExist) {
        if (isCalendarExist) {
            final String[] strArray = {
                    mContext.getResources().getString(R.string.Dialog_add_event_to_calendar),
                    mContext.getResources().getString(R.string.
                            OverFlowMenu_NoteDetail_KeyWordCopyToClipboard),
                    mContext.getResources().getString(R.string.
                            OverFlowMenu_NoteDetail_KeyWordEdit_382)
            };
            return strArray;
        } else {
            final String[] strArray = {
                    mContext.getResources().getString(R.string.
                            OverFlowMenu_NoteDetail_KeyWordCopyToClipboard),
                    mContext.getResources().getString(R.string.
                            OverFlowMenu_NoteDetail_KeyWordEdit_382)
            };
            return strArray;
        }
    }

    private void sendCalendar(long[] time) {
        // The broadcast is limited to this app's package and carries the times under
        // ADD_CALENDAR_TIME.
        Intent intent = new Intent("notify_sync_to_calendar");
        intent.putExtra(ADD_CALENDAR_TIME, time);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
}
