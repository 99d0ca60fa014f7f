/*
 * Logs named usage events at info level under one tag. Each public method passes its own name as
 * the event text to report, plus any arguments it takes. A log line can therefore be traced
 * straight back to the method that wrote it.
 */
package com.example.android.notepad.util;

import android.content.Context;

import com.example.android.notepad.logUtil.Log;

import java.util.Arrays;

/**
 * The app's usage events. Each is logged; the analytics service that received them is not part of this app.
 */
public final class NotePadReporter {
    private static final String TAG = "NotePadReporter";

    private NotePadReporter() {
    }

    /**
     * A null context drops the event without logging. With no values the line is the event name
     * alone; otherwise Arrays.toString appends them, so reportReminderAgreeType(context, 1, 2)
     * logs "reportReminderAgreeType [1, 2]".
     */
    private static void report(Context context, String event, Object... values) {
        if (context == null) {
            return;
        }
        // Every caller here passes its arguments one by one, so values is an array, empty when
        // there are none, and never null.
        Log.i(TAG, event + (values.length == 0 ? "" : " " + Arrays.toString(values)));
    }

    /**
     * The event text matches the method name exactly, spelling included, so the log shows
     * "reporCreateCancel".
     */
    public static void reporCreateCancel(Context context) {
        report(context, "reporCreateCancel");
    }

    public static void reporCreateSave(Context context) {
        report(context, "reporCreateSave");
    }

    /**
     * The add events log only their name, with no detail about what was added.
     */
    public static void reportAddBulletSubscription(Context context) {
        report(context, "reportAddBulletSubscription");
    }

    public static void reportAddImageSubscription(Context context) {
        report(context, "reportAddImageSubscription");
    }

    public static void reportAddNoteFromWidgetSubscription(Context context) {
        report(context, "reportAddNoteFromWidgetSubscription");
    }

    public static void reportAddNoteSubscription(Context context) {
        report(context, "reportAddNoteSubscription");
    }

    public static void reportAddReminderSubscription(Context context) {
        report(context, "reportAddReminderSubscription");
    }

    /**
     * The reminder type int is boxed and logged in brackets: value 3 gives "reportAddReminderType
     * [3]".
     */
    public static void reportAddReminderType(Context context, int value) {
        report(context, "reportAddReminderType", value);
    }

    public static void reportAddTagsFromDrawer(Context context) {
        report(context, "reportAddTagsFromDrawer");
    }

    public static void reportAddWidget(Context context) {
        report(context, "reportAddWidget");
    }

    /**
     * The long is logged as given, with no unit conversion: 4500 gives
     * "reportAutoSaveFromEnterToEndEdit [4500]".
     */
    public static void reportAutoSaveFromEnterToEndEdit(Context context, long editTime) {
        report(context, "reportAutoSaveFromEnterToEndEdit", editTime);
    }

    /**
     * The five events starting with "reportBrow" share that prefix, so one search of the log finds
     * them all.
     */
    public static void reportBrow(Context context) {
        report(context, "reportBrow");
    }

    public static void reportBrowAddTOBookmarks(Context context) {
        report(context, "reportBrowAddTOBookmarks");
    }

    public static void reportBrowCopy(Context context) {
        report(context, "reportBrowCopy");
    }

    public static void reportBrowEdit(Context context) {
        report(context, "reportBrowEdit");
    }

    public static void reportBrowOpen(Context context) {
        report(context, "reportBrowOpen");
    }

    public static void reportCancel(Context context) {
        report(context, "reportCancel");
    }

    public static void reportClickBullet(Context context) {
        report(context, "reportClickBullet");
    }

    public static void reportClickCloseFontStyleLayout(Context context) {
        report(context, "reportClickCloseFontStyleLayout");
    }

    /**
     * The style's int is logged as given, with no check of its range.
     */
    public static void reportClickFontStyle(Context context, int value) {
        report(context, "reportClickFontStyle", value);
    }

    /**
     * Like reportClickFontStyle, the tab span value is logged without any check.
     */
    public static void reportClickTabSpan(Context context, int value) {
        report(context, "reportClickTabSpan", value);
    }

    public static void reportCloseCalendarSwitch(Context context) {
        report(context, "reportCloseCalendarSwitch");
    }

    public static void reportDelete(Context context) {
        report(context, "reportDelete");
    }

    /**
     * Each of the four drawer items logs its own event, so the item opened is read from the event
     * name, not from an argument.
     */
    public static void reportDrawerItemAllNotes(Context context) {
        report(context, "reportDrawerItemAllNotes");
    }

    public static void reportDrawerItemFavorite(Context context) {
        report(context, "reportDrawerItemFavorite");
    }

    public static void reportDrawerItemReminders(Context context) {
        report(context, "reportDrawerItemReminders");
    }

    public static void reportDrawerItemToDo(Context context) {
        report(context, "reportDrawerItemToDo");
    }

    public static void reportDrawerSettings(Context context) {
        report(context, "reportDrawerSettings");
    }

    public static void reportEditTagsFromDrawer(Context context) {
        report(context, "reportEditTagsFromDrawer");
    }

    public static void reportEnterAddTagForNote(Context context) {
        report(context, "reportEnterAddTagForNote");
    }

    public static void reportEnterDetailFormGrid(Context context) {
        report(context, "reportEnterDetailFormGrid");
    }

    public static void reportEnterDetailFormList(Context context) {
        report(context, "reportEnterDetailFormList");
    }

    public static void reportEnterMyFavouriteSubscription(Context context) {
        report(context, "reportEnterMyFavouriteSubscription");
    }

    public static void reportIntelligentReminderSetLocation(Context context) {
        report(context, "reportIntelligentReminderSetLocation");
    }

    public static void reportIntelligentReminderSetTime(Context context) {
        report(context, "reportIntelligentReminderSetTime");
    }

    /**
     * The six events starting with "reportKetwords" share that prefix and log their names as they
     * stand.
     */
    public static void reportKetwordsCall(Context context) {
        report(context, "reportKetwordsCall");
    }

    public static void reportKetwordsCopytoclipboard(Context context) {
        report(context, "reportKetwordsCopytoclipboard");
    }

    public static void reportKetwordsCreateNewcontact(Context context) {
        report(context, "reportKetwordsCreateNewcontact");
    }

    public static void reportKetwordsEdit(Context context) {
        report(context, "reportKetwordsEdit");
    }

    public static void reportKetwordsSaveTocontact(Context context) {
        report(context, "reportKetwordsSaveTocontact");
    }

    public static void reportKetwordsSendmessage(Context context) {
        report(context, "reportKetwordsSendmessage");
    }

    /**
     * Only the event is logged; no memory figure goes with it.
     */
    public static void reportLackOfMemory(Context context) {
        report(context, "reportLackOfMemory");
    }

    public static void reportLoginAccount(Context context) {
        report(context, "reportLoginAccount");
    }

    public static void reportMarkSubscription(Context context) {
        report(context, "reportMarkSubscription");
    }

    public static void reportMultiSelect(Context context) {
        report(context, "reportMultiSelect");
    }

    public static void reportNoteSelectAll(Context context) {
        report(context, "reportNoteSelectAll");
    }

    public static void reportNoteSelectDelete(Context context) {
        report(context, "reportNoteSelectDelete");
    }

    public static void reportOpenCalendarSwitch(Context context) {
        report(context, "reportOpenCalendarSwitch");
    }

    public static void reportOperDrawerMenu(Context context) {
        report(context, "reportOperDrawerMenu");
    }

    public static void reportPrint(Context context) {
        report(context, "reportPrint");
    }

    public static void reportReMoveBulletSubscription(Context context) {
        report(context, "reportReMoveBulletSubscription");
    }

    /**
     * Both values are logged in call order, so swapping the arguments changes the line.
     */
    public static void reportReminderAgreeType(Context context, int value1, int value2) {
        report(context, "reportReminderAgreeType", value1, value2);
    }

    public static void reportRemoveWidget(Context context) {
        report(context, "reportRemoveWidget");
    }

    public static void reportSave(Context context) {
        report(context, "reportSave");
    }

    public static void reportSearchNotesSubscription(Context context) {
        report(context, "reportSearchNotesSubscription");
    }

    public static void reportSelectFontSize(Context context, int value) {
        report(context, "reportSelectFontSize", value);
    }

    public static void reportShareNoteSubscription(Context context) {
        report(context, "reportShareNoteSubscription");
    }

    /**
     * The share type int is logged here; reportShareTypeAll, reportShareTypeImage and
     * reportShareTypeText carry the type in their names instead.
     */
    public static void reportShareType(Context context, int value) {
        report(context, "reportShareType", value);
    }

    public static void reportShareTypeAll(Context context) {
        report(context, "reportShareTypeAll");
    }

    public static void reportShareTypeImage(Context context) {
        report(context, "reportShareTypeImage");
    }

    public static void reportShareTypeText(Context context) {
        report(context, "reportShareTypeText");
    }

    public static void reportShortcutMenuDelete(Context context) {
        report(context, "reportShortcutMenuDelete");
    }

    public static void reportShortcutMenuFavorite(Context context) {
        report(context, "reportShortcutMenuFavorite");
    }

    public static void reportSlideShortcutMenu(Context context) {
        report(context, "reportSlideShortcutMenu");
    }

    public static void reportTagEditCancel(Context context) {
        report(context, "reportTagEditCancel");
    }

    public static void reportTagEditColorEdit(Context context) {
        report(context, "reportTagEditColorEdit");
    }

    /**
     * The colour string is logged as given; a null colour is wrapped as a single element and logs
     * "reportTagEditColorSelect [null]".
     */
    public static void reportTagEditColorSelect(Context context, String color) {
        report(context, "reportTagEditColorSelect", color);
    }

    /**
     * The tag name is written into the log text exactly as it is passed.
     */
    public static void reportSaveNewTagName(Context context, String name) {
        report(context, "reportSaveNewTagName", name);
    }

    public static void reportTagEditConfirm(Context context) {
        report(context, "reportTagEditConfirm");
    }

    public static void reportTagEditDeleteTags(Context context) {
        report(context, "reportTagEditDeleteTags");
    }

    public static void reportTagEditName(Context context) {
        report(context, "reportTagEditName");
    }

    public static void reportTakePhotoSubscription(Context context) {
        report(context, "reportTakePhotoSubscription");
    }

    /**
     * The event is logged alone; the chosen time is not passed.
     */
    public static void reportTimeReminderSetTime(Context context) {
        report(context, "reportTimeReminderSetTime");
    }

    public static void reportViewOneNoteFromWidgetSubscription(Context context) {
        report(context, "reportViewOneNoteFromWidgetSubscription");
    }

    public static void reportViewOneNoteSubscription(Context context) {
        report(context, "reportViewOneNoteSubscription");
    }

    /**
     * Each view type has its own event, and neither carries an argument.
     */
    public static void reportViewTypeGrid(Context context) {
        report(context, "reportViewTypeGrid");
    }

    public static void reportViewTypeTimeLine(Context context) {
        report(context, "reportViewTypeTimeLine");
    }

    public static void reportWidgetViewMore(Context context) {
        report(context, "reportWidgetViewMore");
    }

    /**
     * The lower-case "ketwords" differs from the six "reportKetwords" events above, so a
     * case-sensitive search for one of them misses it.
     */
    public static void reportketwords(Context context) {
        report(context, "reportketwords");
    }
}
