/*
 * Shows a geofence or time reminder for a note as an alert dialog, a system notification and, when
 * a flip cover is closed, a small cover-window view. onCreate reads the reminder, note, travel
 * time and dialog type from the launching intent, builds the dialog view and registers two
 * receivers. It then posts a message to the main-thread handler, which marks the reminder expired
 * and picks the time/place or smart variant. The dialog buttons, the cover button and the
 * receivers all end in finishActivity, which dismisses the dialog and removes the cover item
 * before finishing; most of them also cancel the notification whose id is the note id.
 */
package com.example.android.notepad.reminder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.android.notepad.R;
import com.example.android.notepad.data.Noteable;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.note.ContentHandler;
import com.example.android.notepad.note.NoteElement;
import com.example.android.notepad.richedit.Html;
import com.example.android.notepad.richedit.span.ElementSpan;
import com.example.android.notepad.util.NotesUtils;
import com.example.android.notepad.util.Utils;
import com.huawei.android.app.WindowManagerEx;
import com.huawei.android.os.SystemPropertiesEx;

/**
 * A transparent host activity: the user sees only the dialog it shows and the cover item. It
 * listens to its own dialog's buttons and cancel events.
 */
public class ReminderActivity extends Activity implements DialogInterface.OnClickListener,
        DialogInterface.OnCancelListener {
    private static final String TAG = "ReminderActivity";
    /**
     * The what-code of the one message the handler acts on; its obj carries the Reminder.
     */
    private static final int NOTIFY_TO_DISPLAY = 123;
    /**
     * Travel time read from the "costtime" extra; only the smart variant formats it into its text.
     */
    private long mCostTime;
    /**
     * Read from the "dialog_type" extra, default 0; displayNotifyAndDialog shows something only
     * when it is 4.
     */
    private int mDialogType = 0;

    // for dialog
    Dialog mDialog;
    /**
     * Inflated once in init and handed to every dialog built by showRemindDialog; the button
     * fields below are its children.
     */
    View mView;
    Button mLookAt;
    Button mNavigation;
    LinearLayout mNavigationLayout;
    TextView mContentOne;
    Button mCloseButton;

    // for cover
    private CoverItemController mController;
    /**
     * Intent extra; when true, awakenScreenOn does not ask the window to turn the screen on.
     */
    protected static final String SCREEN_OFF = "screen_off";
    public static final String COVER_STATE_CHANGED_ACTION = "com.huawei.android.cover.STATE";
    public static final String COVER_STATE = "coverOpen";
    /**
     * Both receivers are created and registered in onCreate and unregistered and cleared in
     * onDestroy.
     */
    private BroadcastReceiver mBroadcastReceiver = null;
    private BroadcastReceiver mBroadcastDeleteReceiver = null;

    // for navigation coordinate
    private double lat;
    private double lon;
    /**
     * Text shown in the dialog, cover and notification body: either the note's title or lines
     * pulled from a to-do note. It is trimmed, and is never null once a note was supplied.
     */
    private String mContentString;
    /**
     * Note from the "notePad_content" extra; its id also serves as the notification id that is
     * cancelled on close.
     */
    private Noteable mCurrentNote;
    private int mNotifiIdTired;
    /**
     * Created on the main thread, so a message sent from onCreate is handled only after onCreate
     * returns and the dialog view and receivers exist.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NOTIFY_TO_DISPLAY:
                    Reminder reminder = null;
                    if (msg.obj != null) {
                        reminder = (Reminder)msg.obj;
                    }
                    if (reminder != null) {
                        // The reminder is marked expired before any UI is shown, so it is expired
                        // even if showing the dialog throws.
                        Reminder.expired(ReminderActivity.this, reminder);
                    }

                    // Starting the note-edit screen from a dialog button can throw; the exception
                    // is printed so the handler thread does not crash.
                    try {
                        displayNotifyAndDialog(reminder, mCostTime);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Smart-variant text kept so the inline look-at button can pass it as "recommend_info"; it
     * stays empty for time and place reminders.
     */
    private String mSmartInfo = "";

    /**
     * True only when noteId is non-zero, a note was supplied and the ids match. For example, 42
     * against a note with id 42 returns true, and 0 always returns false.
     */
    private boolean isDeleteNotify(long noteId) {
        return !(noteId == 0) && (mCurrentNote != null) ? noteId == mCurrentNote.getId()
                : false;
    }

    private void registerBroadcastReceiver() {
        // Reacts to cover state changes: an open cover only drops the cover item and keeps the
        // dialog. A closed cover, or a missing controller, cancels the note's notification and
        // finishes.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null || !COVER_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    return;
                }

                // A missing extra counts as open, so a broadcast without it only removes the cover
                // item.
                boolean coverOpen = intent.getBooleanExtra(COVER_STATE, true);
                if (mController != null && coverOpen) {
                    mController.removeCoverItem();
                } else {
                    if (mCurrentNote != null) {
                        deleteNotification((int)mCurrentNote.getId());
                    }
                    finishActivity();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(COVER_STATE_CHANGED_ACTION);
        registerReceiver(mBroadcastReceiver, intentFilter);

        mBroadcastDeleteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null
                        || !"android.notePad.intent.action.DeteDialog".equals(intent.getAction())) {
                    return;
                }

                // A missing id defaults to 0, which isDeleteNotify rejects, so such broadcasts are
                // ignored.
                long noteId = intent.getLongExtra("delete_dialog_id", 0);
                if (isDeleteNotify(noteId)) {
                    finishActivity();
                    deleteNotification((int)noteId);
                }
            }
        };
        // The permission argument makes the system deliver only broadcasts whose sender holds that
        // read permission.
        registerReceiver(mBroadcastDeleteReceiver, new IntentFilter(
                "android.notePad.intent.action.DeteDialog"),
                "com.huawei.notepad.provider.readPermission", null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With geo reminders turned off, the activity closes before any window setup or receiver
        // registration, so onDestroy finds both receiver fields null.
        if (!RemindUtils.isGeoReminderEnable(ReminderActivity.this)) {
            finish();
            return;
        }

        // The title bar has to be dropped before any content or dialog is attached to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Assigning flags replaces all existing window flags with keep-screen-on alone, and alpha
        // 0 makes the activity window invisible. awakenScreenOn then adds the wake flags on top.
        wl.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        wl.alpha = 0;
        window.setAttributes(wl);
        awakenScreenOn();

        Intent intent = getIntent();
        mController = CoverItemController.getInstance(ReminderActivity.this);
        init();
        registerBroadcastReceiver();

        Reminder reminder = null;
        if (intent != null) {
            // Every extra is optional; without a reminder no message is posted and nothing is
            // displayed.
            reminder = (Reminder) intent.getParcelableExtra("alarmid");
            mCurrentNote = (Noteable) intent.getParcelableExtra("notePad_content");
            mCostTime = intent.getLongExtra("costtime", 0);
            mDialogType = intent.getIntExtra("dialog_type", 0);

            if (mCurrentNote != null) {
                // Notes with to-dos, whether flagged or detected in plain content when there is no
                // HTML, show their extracted lines instead of their title.
                if (mCurrentNote.isHasTodo()
                        || (TextUtils.isEmpty(mCurrentNote.getHtmlContent())
                                && NotesUtils.hasTodo(mCurrentNote.getContentString()))) {
                    mContentString = titleForRemindDialog(mCurrentNote);
                } else {
                    String title = null;
                    if (mCurrentNote != null) {
                        title = mCurrentNote.getTitle() == null ? null : mCurrentNote.getTitle()
                                .toString();
                    }
                    mContentString = title;
                }
                // A null title, or null derived text, becomes an empty string.
                mContentString = mContentString == null ? "" : mContentString.trim();
            }
        }

        if (reminder != null) {
            // Index 0 is taken as latitude and index 1 as longitude.
            double[] coordinates = reminder.getCoordinates();
            lat = coordinates[0];
            lon = coordinates[1];
            // Display is deferred to the handler rather than done inline.
            Message msg = mHandler.obtainMessage(NOTIFY_TO_DISPLAY, reminder);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * HTML content wins when present; plain content is parsed only when the HTML is null. Returns
     * null only for a null note.
     */
    private String titleForRemindDialog(Noteable note) {
        String content = note == null ? null : note.getHtmlContent();
        String remindTitle = null;
        if (note != null) {
            if (content != null) {
                remindTitle = titleFromHtmlForRemindDialog(note.getHtmlContent(), note);
            } else {
                remindTitle = titleFromContentForRemindDialog(note.getContentString(), note);
            }
        }
        return remindTitle;
    }

    /**
     * Walks the parsed elements and appends one line per kept element. Text elements that are only
     * whitespace are dropped. Bullet elements are always kept, minus a leading 0 or 1 marker.
     * Returns null when the handler finds no elements array.
     */
    private String titleFromContentForRemindDialog(String contentString, Noteable note) {
        String reminderfile = note.getRelatedReminder();
        String stringOne = null;
        StringBuffer StringBuffer = null;
        ContentHandler.DefaultContentHandler handler = new ContentHandler.DefaultContentHandler();
        if (contentString == null) {
            contentString = "";
        }
        // A null content string was replaced by "" above so the handler always receives text.
        NoteElement[] elements = handler.findElements(contentString, reminderfile);
        if (elements != null) {
            StringBuffer = new StringBuffer();
            for (NoteElement ele : elements) {
                if (ele == null) {
                    continue;
                }
                CharSequence seq = ele.getContentString().trim();
                if (ele.getType() == NoteElement.Type.Text) {
                    // Removing all whitespace tests for blank text: "  \n" becomes "" and is
                    // skipped, while " a " is kept.
                    if (seq.toString().replaceAll("\\s*", "").length() != 0) {
                        StringBuffer.append(seq).append("\n");
                    }
                } else if (ele.getType() == NoteElement.Type.Bullet) {
                    // Only the first character is removed, so "1Buy milk" becomes "Buy milk";
                    // bullets with other first characters are kept whole.
                    if (seq.toString().startsWith("0") || seq.toString().startsWith("1")) {
                        seq = seq.subSequence(1, seq.length());
                    }
                    StringBuffer.append(seq).append("\n");
                }
            }
            stringOne = StringBuffer.toString();
        }
        return stringOne;
    }

    /**
     * Same extraction as the plain-content version, but driven by ElementSpan types in the parsed
     * HTML: type 1 is handled like text and type 3 like a bullet. Returns "" rather than null when
     * there are no spans.
     */
    private String titleFromHtmlForRemindDialog(String oldContent, Noteable note) {
        String stringOne = "";
        StringBuffer StringBuffer = null;
        // Spans come back from getSpans without any promise of document order, so lines are
        // appended in the order returned.
        Spanned resultNote = Html.fromHtml(oldContent);
        ElementSpan[] spans = resultNote.getSpans(0, resultNote.length(), ElementSpan.class);

        if (spans != null) {
            StringBuffer = new StringBuffer();
            for (ElementSpan span : spans) {
                int type = span.mType;
                int start = resultNote.getSpanStart(span);
                int end = resultNote.getSpanEnd(span);
                CharSequence seq = resultNote.subSequence(start, end);
                if (type == 1) {
                    if (seq.toString().replaceAll("\\s*", "").length() != 0) {
                        StringBuffer.append(seq).append("\n");
                    }
                } else if (type == 3) {
                    if (seq.toString().startsWith("0") || seq.toString().startsWith("1")) {
                        seq = seq.subSequence(1, seq.length());
                    }
                    StringBuffer.append(seq).append("\n");
                }
            }
            stringOne = StringBuffer.toString();
        }
        return stringOne;
    }

    /**
     * Switches button backlights off and, unless the launching intent says the screen is off, asks
     * the window to turn the screen on and allow locking while it is on.
     */
    private void awakenScreenOn() {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        winParams.buttonBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF;
        win.setAttributes(winParams);
        if (!getIntent().getBooleanExtra(SCREEN_OFF, false)) {
            win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs only when a controller exists and reports the cover closed, so with an open cover
     * nothing is drawn there.
     */
    private void addCoverScreen(String title, String content) {
        if (mController != null && !mController.isCoverOpen()) {
            // Any earlier item is removed first so that at most one reminder view sits on the
            // cover.
            mController.removeCoverItem();

            LayoutInflater inflater = LayoutInflater.from(ReminderActivity.this);
            // The rect is in screen pixels; its size and offset become the cover view's margins
            // and dimensions, so the view lands exactly on the cover window.
            Rect rect = getCoverRect();
            RelativeLayout view = inflateCoverScreen(rect, inflater);

            CoverRelativeLayout coverView = (CoverRelativeLayout)view.findViewById(R.id.cover_view);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coverView
                    .getLayoutParams();
            layoutParams.topMargin = rect.top;
            layoutParams.width = rect.width();
            layoutParams.height = rect.height();
            layoutParams.leftMargin = rect.left;
            coverView.setLayoutParams(layoutParams);

            TextView coverTitle = (TextView)view.findViewById(R.id.coverTitle);
            TextView coverContent = (TextView)view.findViewById(R.id.coverContent);
            Button coverButton = (Button)view.findViewById(R.id.coverButton);

            coverTitle.setText(title);
            NotesUtils.setDroidSansChineseslim(coverTitle);
            coverContent.setText(content);
            // Closing from the cover cancels the note's notification, or a stored id if it is
            // non-zero, and then tears down the dialog and cover as well.
            coverButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCurrentNote != null) {
                        deleteNotification((int)mCurrentNote.getId());
                    } else if (mNotifiIdTired != 0) {
                        deleteNotification(mNotifiIdTired);
                    }
                    finishActivity();
                }
            });
            // show cover
            mController.addCoverItem(view, true);
        }
    }

    /**
     * The window bounds come from a system property holding four comma-separated integers, read as
     * left, top, right, bottom. Any other shape falls back to fixed dp bounds. The result is then
     * rescaled for a changed display resolution.
     */
    private Rect getCoverRect() {
        String[] location = null;
        // The class check keeps devices without SystemPropertiesEx on the dp fallback.
        if (Utils.isClassExist("com.huawei.android.os.SystemPropertiesEx")
                && SystemPropertiesEx.get("ro.config.huawei_smallwindow") != null) {
            location = SystemPropertiesEx.get("ro.config.huawei_smallwindow").split(",");
        }
        Rect rect;
        if (location != null && location.length == 4) {
            rect = new Rect(Integer.parseInt(location[0]), Integer.parseInt(location[1]),
                    Integer.parseInt(location[2]), Integer.parseInt(location[3]));
        } else {
            Display display = ((WindowManager)ReminderActivity.this
                    .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            // dp values are multiplied by density; at density 3 this gives left 90, top 552, right
            // 990 and bottom 1014, a 900 by 462 pixel window.
            int left = (int)(30 * displayMetrics.density);
            int right = (int)(330 * displayMetrics.density);
            int top = (int)(184 * displayMetrics.density);
            int bottom = (int)(338 * displayMetrics.density);
            rect = new Rect(left, top, right, bottom);
        }
        rect = checkRectSize(ReminderActivity.this, rect);
        return rect;
    }

    /**
     * Rescales the rect when the rog width and height properties are both non-zero and differ from
     * the original portrait display size. Otherwise the rect is returned unchanged.
     */
    private static Rect checkRectSize(Context context, Rect r) {
        int width = 0;
        if (Utils.isClassExist("com.huawei.android.os.SystemPropertiesEx")) {
            width = SystemPropertiesEx.getInt("persist.sys.rog.width", 0);
        }
        if (width == 0) {
            return r;
        }

        int height = 0;
        if (Utils.isClassExist("com.huawei.android.os.SystemPropertiesEx")) {
            height = SystemPropertiesEx.getInt("persist.sys.rog.height", 0);
        }
        if (height == 0) {
            return r;
        }

        Point tempPoint = getOriginDisplayPoint(context);
        if (tempPoint == null) {
            return r;
        }
        Point oPoint = resetPointWidthHeight(tempPoint);
        if (oPoint.x == width && oPoint.y == height) {
            return r;
        }

        // Each edge scales by the ratio of new to original size; with width 720 against 1080, left
        // 90 becomes 90*720/1080 = 60. Integer division truncates.
        return new Rect(r.left * width / oPoint.x, r.top * height / oPoint.y, r.right * width
                / oPoint.x, r.bottom * height / oPoint.y);
    }

    /**
     * Swaps in place so x is the shorter side: (1920, 1080) becomes (1080, 1920). The caller's
     * Point is changed and also returned.
     */
    private static Point resetPointWidthHeight(Point point) {
        if (point.x > point.y) {
            int temp = point.x;
            point.x = point.y;
            point.y = temp;
        }
        return point;
    }

    /**
     * Returns the full physical size of the default display, including system decorations, or null
     * when the context is null.
     */
    public static Point getPoint(Context context) {
        if (context == null) {
            Log.w(TAG, "getPoint context is null");
            return null;
        }

        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        return size;
    }

    /**
     * Tries WindowManagerEx for the size of display 0. When the class is missing or the call
     * throws, it falls back to getPoint, so it returns null only when the fallback gets a null
     * context.
     */
    public static Point getOriginDisplayPoint(Context context) {
        Point initialSize = new Point();
        if (Utils.isClassExist("com.huawei.android.app.WindowManagerEx")) {
            try {
                WindowManagerEx.getDisplaySize(0, 0, initialSize);
                return initialSize;
            } catch (RemoteException e) {
                Log.e(TAG, "getOriginDisplayPoint Fail");
            } catch (Exception e) {
                Log.e(TAG, "getOriginDisplayPoint Fail");
            }
        }
        return getPoint(context);
    }

    /**
     * Portrait rects wider than two thirds of the display width, and all landscape or square
     * rects, use cover_remind; narrower portrait rects use cover_remind_port. For example, 900x462
     * is landscape and gets cover_remind.
     */
    private RelativeLayout inflateCoverScreen(Rect rect, LayoutInflater inflater) {
        if (rect.width() < rect.height()) {
            WindowManager windowManager = getWindowManager();
            int width = windowManager.getDefaultDisplay().getWidth();
            if (rect.width() > (width * 2 / 3)) {
                return (RelativeLayout)inflater.inflate(R.layout.cover_remind, null);
            } else {
                return (RelativeLayout)inflater.inflate(R.layout.cover_remind_port, null);
            }
        } else {
            return (RelativeLayout)inflater.inflate(R.layout.cover_remind, null);
        }
    }

    /**
     * Only dialog type 4 with a non-null reminder shows anything. Reminder type 1 or 2 goes to the
     * plain variant and type 3 to the smart variant; all other combinations leave the invisible
     * activity open with no UI.
     */
    private void displayNotifyAndDialog(Reminder reminder, long costTime) {
        switch (mDialogType) {
            case 0:
                break;
            case 4:
                if (reminder != null) {
                    if (reminder.type == 1 || reminder.type == 2) {
                        showTimeOrPlaceNotify(reminder);
                    } else if (reminder.type == 3) {
                        showSmartNotify(reminder, costTime);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the title string and the note text on the cover and in a type-5 dialog that has
     * look-at and close buttons, then posts notification 1004.
     */
    private void showTimeOrPlaceNotify(Reminder reminder) {
        String remindTitle = getResources().getString(R.string.note_reminder);
        addCoverScreen(remindTitle, mContentString);
        showRemindDialog(5, remindTitle, mContentString);
        // The notification's second line is the formatted time for type 1 and the formatted
        // address for type 2.
        if (reminder.type == 1) {
            RemindUtils.notifyRemind(ReminderActivity.this, mContentString,
                    reminder.formatTimeInfo(ReminderActivity.this), mCurrentNote, 1004);
        } else if (reminder.type == 2) {
            RemindUtils.notifyRemind(ReminderActivity.this, mContentString,
                    reminder.formattedAddress, mCurrentNote, 1004);
        } else {
            RemindUtils.notifyRemind(ReminderActivity.this, remindTitle, mContentString,
                    mCurrentNote, 1004);
        }
    }

    /**
     * Builds one sentence from the reminder time, address and formatted travel time, then uses it
     * for the cover, a type-3 dialog with inline buttons and notification 1003.
     */
    private void showSmartNotify(Reminder reminder, long costTime) {
        // The argument order must match the placeholders in the smart_info string resource.
        String notifyString = String.format(
                getResources().getString(R.string.smart_info),
                reminder.formatTimeInfo(ReminderActivity.this),
                reminder.formattedAddress,
                RemindUtils.formatTime(ReminderActivity.this, costTime));

        mSmartInfo = notifyString;
        String smartTitle = getResources().getString(R.string.intelligent_out_remind);
        addCoverScreen(smartTitle, notifyString);
        showRemindDialog(3, smartTitle, notifyString);
        RemindUtils.notifyRemind(ReminderActivity.this, notifyString,
                reminder.formatTimeInfo(ReminderActivity.this) + "  " + reminder.formattedAddress,
                mCurrentNote, 1003);
    }

    /**
     * Cancels by id only; callers cast the note's long id to int, so ids larger than an int wrap.
     */
    private void deleteNotification(int id) {
        NotificationManager notificationMgr = (NotificationManager)ReminderActivity.this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationMgr.cancel(id);
    }

    /**
     * Builds the shared dialog view and one listener for its three inline buttons. It must run
     * before showRemindDialog, which writes into mContentOne and mNavigationLayout.
     */
    private void init() {
        mView = getLayoutInflater().inflate(R.layout.remind_dialog, null);
        mNavigationLayout = (LinearLayout)mView.findViewById(R.id.navigation_layer);
        mContentOne = (TextView)mView.findViewById(R.id.note_one);
        mLookAt = (Button)mView.findViewById(R.id.lookout);
        mNavigation = (Button)mView.findViewById(R.id.navigation);
        mCloseButton = (Button)mView.findViewById(R.id.close_remind);

        // The navigation button is shown only when RemindUtils reports the navigation app
        // installed.
        if (RemindUtils.isGaodeApkExits(ReminderActivity.this)) {
            mNavigation.setVisibility(View.VISIBLE);
        } else {
            mNavigation.setVisibility(View.GONE);
        }
        // Look-at opens the note editor with look_at_type 1003 and the smart text; navigation
        // starts routing to lat and lon; close finishes. Every path then cancels the note's
        // notification and finishes.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == mLookAt.getId()) {
                    Intent intent = new Intent("android.huawei.intent.action.note.edit");
                    intent.setPackage(ReminderActivity.this.getPackageName());
                    intent.putExtra("mode", 2);
                    intent.putExtra("look_at_type", 1003);
                    intent.putExtra("recommend_info", mSmartInfo);
                    if (mCurrentNote != null) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("notedata", mCurrentNote);
                        intent.putExtra("bundle", bundle);
                        intent.putExtra("foldId", mCurrentNote.getFoldId());
                    }
                    startActivity(intent);
                } else if (v.getId() == mNavigation.getId()) {
                    RemindUtils.beginNagivation(v.getContext(), lat, lon);
                } else if (v.getId() == mCloseButton.getId()) {
                    ReminderActivity.this.finish();
                }
                if (mCurrentNote != null) {
                    deleteNotification((int)mCurrentNote.getId());
                }
                finishActivity();
            }
        };
        mLookAt.setOnClickListener(onClickListener);
        mNavigation.setOnClickListener(onClickListener);
        mCloseButton.setOnClickListener(onClickListener);
    }

    /**
     * Type 3 reveals the inline button row from mView; type 5 adds dialog positive and negative
     * buttons that route to onClick. Any other type shows just the title and text.
     */
    private void showRemindDialog(int type, String title, String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ReminderActivity.this);
        builder.setTitle(title);
        mContentOne.setText(content);
        switch (type) {
            case 3:
                mNavigationLayout.setVisibility(View.VISIBLE);
                break;
            case 5:
                builder.setPositiveButton(R.string.look_at, this);
                builder.setNegativeButton(R.string.close_remind, this);
                break;
            default:
                break;
        }
        // The cancel listener makes back-press dismissal finish the activity too, so the invisible
        // activity does not stay behind.
        builder.setView(mView);
        builder.setOnCancelListener(this);
        mDialog = builder.create();
        // Touching outside does not close the dialog, so the user has to pick a button or press
        // back.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * Unregisters both receivers, then removes the dialog and cover item and cancels the note's
     * notification. This covers teardown that was not started by a button.
     */
    @Override
    protected void onDestroy() {
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        if (mBroadcastDeleteReceiver != null) {
            unregisterReceiver(mBroadcastDeleteReceiver);
            mBroadcastDeleteReceiver = null;
        }
        // Dismissing here keeps the dialog window from outliving the activity.
        finishActivity();
        if (mCurrentNote != null) {
            deleteNotification((int)mCurrentNote.getId());
        }
        super.onDestroy();
    }

    /**
     * Back-press on the dialog ends up here.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        finishActivity();
    }

    /**
     * Positive opens the note editor with look_at_type 1004; negative and anything else only
     * close. Both paths cancel the note's notification.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                Intent intent = new Intent("android.huawei.intent.action.note.edit");
                intent.setPackage(ReminderActivity.this.getPackageName());
                intent.putExtra("mode", 2);
                intent.putExtra("look_at_type", 1004);
                if (mCurrentNote != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("notedata", mCurrentNote);
                    intent.putExtra("bundle", bundle);
                    intent.putExtra("foldId", mCurrentNote.getFoldId());
                }
                startActivity(intent);
                break;
            default:
                break;
        }

        finishActivity();
        if (mCurrentNote != null) {
            deleteNotification((int)mCurrentNote.getId());
        }
    }

    /**
     * Dialog and cover item are removed before finish, because neither is torn down by finish on
     * its own.
     */
    private void finishActivity() {
        dismissDialog();
        if (mController != null) {
            mController.removeCoverItem();
        }
        finish();
    }

    /**
     * Clearing the field after dismissal makes repeated calls from the many close paths do
     * nothing.
     */
    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
