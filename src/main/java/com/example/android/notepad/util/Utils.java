package com.example.android.notepad.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Binder;
import android.os.RemoteException;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.notepad.R;
import com.example.android.notepad.logUtil.Log;
import com.huawei.android.app.WindowManagerEx;
import com.huawei.android.immersion.ImmersionStyle;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.tmr.util.TMRManagerProxy;

import java.math.BigDecimal;
import java.util.Date;
import java.util.TimeZone;

/**
 * Utils. for common function
 */
public class Utils {
    /**
     * Huawei account constants.
     */
    public interface HuaweiAccounts {
        /**
         * HuaweiAccounts TYPE
         */
        String CALENDAR_ACCOUNT_TYPE = "com.android.huawei.phone";
        /**
         * HuaweiAccounts NAME
         */
        String PHONE_ACCOUNT_NAME = "Phone";
    }

    /**
     * Window manager for huawei phone.
     */
    public static final String WINDOW_MANAGER_EX_CLASS_NAME = "com.huawei.android.app.WindowManagerEx";

    /**
     * Preference for huawei phone
     */
    public static final String PREFERENCE_EX_CLASS_NAME = "com.huawei.android.preference.PreferenceEx";

    /**
     * Searchview for huawei phone.
     */
    public static final String SEARCHVIEW_EX_CLASS_NAME = "com.huawei.android.widget.SearchViewEx";

    /**
     * Intent extension for huawei phone.
     */
    public static final String INTENT_EX_CLASS_NAME = "com.huawei.android.content.IntentExEx";

    /**
     * Action bar text color when action bar background is light.
     */
    public static final int ACTIONBAR_TEXTCOLOR_DARK =
            0xff000000;

    /**
     * Action bar text color when action bar background is dark.
     */
    public static final int ACTIONBAR_TEXTCOLOR_LIGHT =
            0xd8ffffff;
    /**
     * Error floating constant
     */
    public static final float FLOAT = 0.0000001f;

    /**
     * Block guard for huawei phone.
     */
    public static final String BLOCK_GUARD_EX_CLASS_NAME = "com.huawei.dalvik.system.BlockGuardEx";

    /**
     * ActivityManager for huawei phone.
     */
    public static final String ACTIVITY_MANAGER_EX_CLASS_NAME =
            "com.huawei.android.app.ActivityManagerEx";
    /**
     * Device system proposerties for huawei phone
     */
    public static final String SYSTEM_PROPERTIES_EX_CLASS_NAME =
            "com.huawei.android.os.SystemPropertiesEx";

    public static final String HI_CLOUD_PKG_NAME = "com.huawei.hidisk";
    /**
     * Padding of zero
     */
    public static final int PADDING_ZERO = 0;
    /**
     * Divisor of the screen width used for landscape padding
     */
    public static final int PADDING_TWELVE = 12;

    // Rounding offset for px to dp conversion.
    private static final float DP = 0.5f;

    private static final String TAG = "Utils";
    /**
     * This is computed during class initialisation, so the first use of Utils triggers a class
     * lookup and a system property read.
     */
    public static final float DEFAULT_DENSITY = getDefaultDensity();
    private static final int WIDTH_LIMIT_PORT = 533;
    private static final int WIDTH_LIMIT_LAND = 592;
    private static final int DEFAULT_NUMBER = -1;
    private static final String NOTEPAD_EVENT_ID = "data1";
    private static final String NOTEPAD_NOTES_URL = "content://com.google.provider.NotePad/notes/";
    private static final String CALENDAR_EVENT_URL = "content://com.android.calendar/events";
    private static final String CALENDAR_REMINDER_URL = "content://com.android.calendar/reminders";

    private static double mDeviceSize = 0.0D;
    private static final double DEVICE_SIZE_55 = 5.5D; //  Device size = 5.5 inch
    private static final double DEVICE_SIZE_80 = 8.0D; // Device size = 8.0 inch
    private static final double DEVICE_SIZE_67 = 6.7D; // Device size = 6.7 inch

    /**
     * Tolerance for screen size comparisons
     */
    public static final double FLOAT_SCREEN_SIZE = 0.1D;
    /**
     * MIN_SCREEN_SIZE
     */
    public static final double MIN_SCREEN_SIZE = DEVICE_SIZE_55;
    /**
     * MAX_SCREEN_SIZE
     */
    public static final double MAX_SCREEN_SIZE = DEVICE_SIZE_80;

    /**
     * System property holding the display density, like : (hdpi,mdpi,xhdpi...)
     */
    public static final String RO_DENSITY = "ro.sf.lcd_density";
    /**
     * System properties class for huawei phone.
     */
    public static final String SYSTEMPROPERTIES_CLASS = "com.huawei.android.os.SystemPropertiesEx";

    /**
     * Check has the Android Manifest.permission.
     *
     * @param context    samples
     * @param permission samples
     */
    public static void checkPermission(Context context, String permission) {
        // The calling uid and pid are taken from Binder, so this only reflects a remote caller
        // while handling an IPC. Otherwise it checks this process itself.
        int uid = Binder.getCallingUid();
        int pid = Binder.getCallingPid();
        // A null permission means no check is made.
        if (permission != null) {
            context.enforcePermission(permission, pid, uid, "Permission Denial:" +
                    " reading  from pid=" + Binder.getCallingPid() + ", uid=" +
                    Binder.getCallingUid() + " requires " + permission);
        }
    }

    /**
     * Get control color.
     *
     * @param mContext Call the context object of this method.
     * @return color
     */
    public static int getControlColor(Context mContext) {
        int color = 0;
        try {
            int resId = mContext.getResources().getIdentifier("colorful_emui", "color",
                    "androidhwext");
            // A zero resource id means the theme color is absent on this system. A return value of
            // 0 means "no theme color" to the callers here.
            if (resId == 0) {
                return 0;
            }
            color = mContext.getResources().getColor(resId);
        } catch (Resources.NotFoundException ir) {
            Log.e(TAG, ir.toString());
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        return color;
    }

    /**
     * The same.
     *
     * @param mContext Call the context object of this method.
     * @param id       samples
     * @return Drawable
     */
    public static Drawable getColorfulDrawable(Context mContext, int id) {
        int defaultColor = getControlColor(mContext);
        return getColorDrawable(mContext, id, defaultColor);
    }

    /**
     * The same.
     *
     * @param mContext Call the context object of this method.
     * @param id       samples
     * @return Bitmap
     */
    public static Bitmap getColorfulBitmap(Context mContext, int id) {
        return drawableToBitmap(getColorfulDrawable(mContext, id));
    }

    /**
     * For color esay access.
     *
     * @param mContext     Call the context object of this method.
     * @param id           samples
     * @param defaultColor samples
     * @return Drawable
     */
    public static Drawable getColorDrawable(Context mContext, int id, int defaultColor) {
        Drawable drawable = mContext.getResources().getDrawable(id);
        // A color of 0 means no tint is applied, so the drawable keeps its own colors.
        if (defaultColor != 0) {
            drawable.setTint(defaultColor);
        }
        return drawable;
    }

    /**
     * Theme color icon
     *
     * @param mContext   Call the context object of this method.
     * @param tintId     samples
     * @param elementId  elementId samples
     * @param defDrawabl if the color resource is null, use this drawable
     * @return Drawable
     */
    public static Drawable getColorfulDoubleDrawable(Context mContext, int tintId, int elementId,
                                                     Drawable defDrawabl) {
        int defaultColor = getControlColor(mContext);
        // Without a theme color, the caller's fallback drawable is returned unchanged.
        if (defaultColor == 0) {
            return defDrawabl;
        }
        Drawable colorDrawalbe = mContext.getResources().getDrawable(tintId);
        colorDrawalbe.setTint(defaultColor);
        Drawable elementDrawable = mContext.getResources().getDrawable(elementId);
        // The tinted layer is drawn first, and the element is drawn on top of it.
        Drawable[] lays = {colorDrawalbe, elementDrawable};
        LayerDrawable layerDrawable = new LayerDrawable(lays);
        return layerDrawable;
    }

    /**
     * Get color drawable double type.
     *
     * @param mContext  Call the context object of this method.
     * @param tintId    samples
     * @param elementId samples
     * @return Drawable
     */
    public static Drawable getColorfulDoubleDrawableSetting(Context mContext, int tintId,
                                                            int elementId) {
        int defaultColor = getControlColor(mContext);
        // This returns null when there is no theme color, so callers must handle null.
        if (defaultColor == 0) {
            return null;
        }
        Resources res = mContext.getResources();
        Drawable colorDrawalbe = res.getDrawable(tintId);
        colorDrawalbe.setTint(defaultColor);
        Drawable elementDrawable = res.getDrawable(elementId);
        // The order is the reverse of getColorfulDoubleDrawable: the tinted layer is drawn over
        // the element.
        Drawable[] lays = {elementDrawable, colorDrawalbe};
        LayerDrawable layerDrawable = new LayerDrawable(lays);
        return layerDrawable;
    }

    /**
     * The same.
     *
     * @param drawable samples
     * @return Bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The bitmap takes the intrinsic size of the drawable. Drawables with no intrinsic size
        // report -1, and createBitmap rejects that. A translucent drawable keeps its alpha in
        // ARGB_8888, while an opaque one uses RGB_565.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE
                ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The same.
     *
     * @param context context
     * @param id      samples
     * @return Bitmap
     */
    public static Bitmap drawableToBitmap(Context context, int id) {
        return drawableToBitmap(context.getResources().getDrawable(id));
    }

    /**
     * The same.
     *
     * @param tv      samples
     * @param context context
     */
    public static void updateTextViewColor(TextView tv, Context context) {
        if (getImmsersionStyle(context)) {
            tv.setTextColor(getActionBarTextColorDark(context));
        } else {
            tv.setTextColor(getActionBarTextColorLight(context));
        }
    }

    /**
     * The same.
     *
     * @param context Call the context object of this method.
     * @return boolean
     */
    public static boolean getImmsersionStyle(Context context) {
        int colorStyle = ImmersionStyle.getSuggestionForgroundColorStyle(
                ImmersionStyle.getPrimaryColor(context));
        // A suggested foreground style of 0 means the action bar needs dark text.
        boolean actionbarTextColorIsDark = (colorStyle == 0);
        return actionbarTextColorIsDark;
    }

    /**
     * Get action bar text color on dark background.
     *
     * @param context App context, used to get resources
     * @return the color to draw text on dark background
     */
    private static int getActionBarTextColorDark(Context context) {
        int colorDark = ACTIONBAR_TEXTCOLOR_DARK;
        Resources res = context.getResources();
        int idColorDark = res.getIdentifier("emui_action_bar_title_text_color_light", "color",
                "androidhwext");
        // The hard-coded default is used unless the theme resource exists.
        if (idColorDark > 0) {
            colorDark = res.getColor(idColorDark);
        }
        return colorDark;
    }

    /**
     * Get action bar text color on light background.
     *
     * @param context App context, used to get resources
     * @return the color to draw text on light background
     */
    private static int getActionBarTextColorLight(Context context) {
        int colorLight = ACTIONBAR_TEXTCOLOR_LIGHT;
        Resources res = context.getResources();
        int idColorLight = res.getIdentifier("emui_action_bar_title_text_color", "color",
                "androidhwext");
        if (idColorLight > 0) {
            colorLight = res.getColor(idColorLight);
        }
        return colorLight;
    }

    /**
     * When the screen is horizontally oriented,
     * the near side of the screen to the border is 1/12 of the screen width.
     *
     * @param context is where we are.
     * @return padding
     */
    public static int getPadding(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int padding = PADDING_ZERO;
        if (isLandScape(context)) {
            // In landscape, the padding is 1/12 of the display width. For example, 2400 px gives
            // 200 px.
            padding = manager.getDefaultDisplay().getWidth() / PADDING_TWELVE;
        }
        return padding;
    }

    /**
     * Build event
     *
     * @param mContext     Call the context object of this method.
     * @param startCal     samples
     * @param endCal       samples
     * @param alertTilte   samples
     * @param calendarTime samples
     * @return ContentValues
     */
    public static ContentValues buildEvent(Context mContext, long startCal, long endCal,
                                           String alertTilte, String calendarTime) {
        int id = 1;
        String[] calEventProjection = new String[]{"_id", "account_type"};
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(
                    CalendarContract.Calendars.CONTENT_URI, calEventProjection,
                    null, null, null);
            // Every calendar row is scanned, and the last one with the matching account type wins.
            // If none matches, the calendar id stays 1.
            while (cursor != null && cursor.moveToNext()) {
                String accountType = cursor.getString(
                        cursor.getColumnIndex("account_type"));
                if (accountType != null && accountType.equals(
                        HuaweiAccounts.CALENDAR_ACCOUNT_TYPE)) {
                    id = cursor.getInt(cursor.getColumnIndex("_id"));
                }
            }
        } catch (Exception eventEx) {
            Log.e(TAG, "Get _id about the account_type of com.android.huawei.phone FAILURE" + eventEx.toString());
            // A query failure returns null instead of values that point at calendar 1.
            // insertToCalendar then returns -1 for null values.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Both start and end are set. The description carries the raw time text passed in by the
        // caller.
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, startCal);
        values.put(CalendarContract.Events.DTEND, endCal);
        values.put(CalendarContract.Events.HAS_ALARM, 1);
        values.put(CalendarContract.Events.TITLE, alertTilte);
        values.put(CalendarContract.Events.CALENDAR_ID, id);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Events.HAS_ATTENDEE_DATA, 1);
        values.put(CalendarContract.Events.DESCRIPTION, calendarTime);
        return values;
    }

    /**
     * Insert calendar.
     *
     * @param mContext context
     * @param values   values
     * @return calendar id.
     */
    public static int insertToCalendar(Context mContext, ContentValues values) {
        if (values != null) {
            try {
                Uri eventUri = mContext.getContentResolver().insert(
                        Uri.parse(CALENDAR_EVENT_URL),
                        values);
                if (eventUri == null) {
                    return DEFAULT_NUMBER;
                }
                // The new event id is the last path segment of the returned URI. A segment that is
                // not numeric throws NumberFormatException, which is not caught here.
                int eventId = Integer.parseInt(eventUri.getLastPathSegment());
                return eventId;
            } catch (SQLiteException sE) {
                Log.e(TAG, "Insert to CalendarEvent Failure: " + sE.toString());
                return DEFAULT_NUMBER;
            } catch (SecurityException ex) {
                Log.e(TAG, "Insert to CalendarEvent SecurityException Failure.");
                return DEFAULT_NUMBER;
            }
        }
        return DEFAULT_NUMBER;
    }

    /**
     * Insert calendar reminders.
     *
     * @param mContext context
     * @param eventId  eventid
     * @return if eventId is error,return the default value -1
     */
    public static int insertToCalendarReminders(Context mContext, int eventId) {
        // Only positive event ids get a reminder. The reminder uses method 1, fired 0 minutes
        // before the event.
        if (eventId > 0) {
            ContentValues alertValues = new ContentValues();
            alertValues.put(CalendarContract.Reminders.METHOD, 1);
            alertValues.put(CalendarContract.Reminders.MINUTES, 0);
            alertValues.put(CalendarContract.Reminders.EVENT_ID, eventId);
            try {
                Uri eventUri = mContext.getContentResolver().insert(
                        Uri.parse(CALENDAR_REMINDER_URL),
                        alertValues);
                if (eventUri == null) {
                    return DEFAULT_NUMBER;
                }
                int reminderId = Integer.parseInt(eventUri.getLastPathSegment());
                return reminderId;
            } catch (SQLiteException sE) {
                Log.e(TAG, "Insert to CalendarReminder Failure: " + sE.toString());
                return DEFAULT_NUMBER;
            }
        }
        return DEFAULT_NUMBER;
    }

    /**
     * Convert a time expression into timestamps.
     *
     * @param strTime samples
     * @return return value long[]
     */
    public static long[] getTime(String strTime) {
        Date[] dateArry = null;
        try {
            dateArry = TMRManagerProxy.convertDate(strTime, System.currentTimeMillis());
        } catch (Exception ex) {
            Log.e(TAG, "Convert Date error.");
        } catch (NoSuchMethodError error) {
            Log.e(TAG, "Convert Date NoSuchMethodError.");
        }
        // A failed or unavailable conversion, including a missing TMR method on this platform,
        // yields an empty array rather than null.
        if (dateArry == null || dateArry.length == 0) {
            return new long[]{};
        }
        int size = dateArry.length;
        long[] longArr = new long[size];
        // Only one or two dates are copied. With more than two, the array keeps its length but all
        // entries stay 0.
        if (size == 1) {
            longArr[0] = dateArry[0].getTime();
        } else if (size == 2) {
            longArr[0] = dateArry[0].getTime();
            longArr[1] = dateArry[1].getTime();
        }
        return longArr;
    }

    /**
     * Whether to enter the split screen mode.
     *
     * @param context Context
     * @return if enter the split screen mode,return ture ,or return false;
     */
    public static boolean isEnterSplitModel(Context context) {
        if (context == null) {
            return false;
        }
        // The split mode is entered for any size that isSmallDeviceSize does not reject.
        return isSmallDeviceSize(context) ? false : true;
    }

    /**
     * choice Split Model.
     *
     * @param context Context
     * @return split mode: 0, 1 or 2
     */
    public static int choiceSplitModel(Context context) {
        if (context == null) {
            return 0;
        }
        double sizeInch = calculateDeviceSize(context);
        // A size of zero or less means the size could not be measured (null context or no display
        // size), so this falls back to the single-pane mode.
        if (sizeInch <= 0.0D) {
            return 0;
        }
        // A screen is only treated as smaller than 5.5 inch when it is also more than 0.1 inch
        // below it. So 5.41 counts as 5.5 class, while 5.39 returns 0.
        if ((sizeInch < MIN_SCREEN_SIZE)
                && (Math.abs(sizeInch - MIN_SCREEN_SIZE) > FLOAT_SCREEN_SIZE)) {
            return 0;
        }
        // Screens of 8.0 inch or more get mode 2. Sizes from about 5.4 up to 8.0 get mode 1.
        if (sizeInch >= DEVICE_SIZE_80) {
            return 2;
        }
        return 1;
    }

    /**
     * splitModelForMulWindow
     *
     * @param mContext Context
     * @return split mode: 0 or 2
     */
    public static int splitModelForMulWindow(Context mContext) {
        final Configuration mConfig = mContext.getResources().getConfiguration();
        int mOrientation = mConfig.orientation;
        // This converts the app window width from dp to physical pixels. For example, 600 dp at
        // 480 dpi gives 600*480/160 = 1800 px. Integer division truncates the result.
        int mAppWidth = mConfig.screenWidthDp * mConfig.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The 592 dp landscape limit is also converted to pixels, so both sides of the
            // comparison are in px at the current density.
            if (mAppWidth < dip2px(mContext, WIDTH_LIMIT_LAND)) {
                return 0;
            }
            return 2;
        }
        if (mAppWidth < dip2px(mContext, WIDTH_LIMIT_PORT)) {
            return 0;

        }
        return 2;
    }

    /**
     * choose SplitModel For MutliWindow
     *
     * @param mContext Context
     * @return split mode: 0, 1 or 2
     */
    public static int getSplitModelForMulWindow(Context mContext) {
        // process screen size in muti-winodws.
        if (calculateDeviceSize(mContext) >= DEVICE_SIZE_80) {
            return splitModelForMulWindow(mContext);
        }
        return choiceSplitModel(mContext);
    }

    /**
     * isPhoneOrPad.
     *
     * @param context samples
     * @return boolean
     */
    public static boolean isPhoneOrPad(Context context) {
        return calculateDeviceSize(context) <= DEVICE_SIZE_67;
    }

    /**
     * Calculate Device's inch.
     *
     * @param mContext samples
     * @return screen diagonal in inches
     */
    public static double calculateDeviceSize(Context mContext) {
        // Only a positive cached size counts as cached, so 0.0 means "not yet known" and the size
        // is measured again.
        if (mDeviceSize > 0.0D) {
            return mDeviceSize;
        }
        if (mContext == null) {
            return 0.0D;
        }
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = (WindowManager) mContext.getSystemService(
                Context.WINDOW_SERVICE);
        // Real metrics are read before the fallback path below because the RemoteException branch
        // divides the full real pixel size by these DPI values.
        manager.getDefaultDisplay().getRealMetrics(dm);
        Point realScreenSize = new Point();
        try {
            // When WindowManagerEx cannot be loaded, realScreenSize stays at (0, 0), so the
            // computed size is 0.0 and is not cached, because the cache check needs a value above
            // zero.
            if (isClassExist(WINDOW_MANAGER_EX_CLASS_NAME)) {
                WindowManagerEx.getDisplaySize(0, 0, realScreenSize);
            }
            // The diagonal in inches is sqrt((px_x/xdpi)^2 + (px_y/ydpi)^2). For example,
            // 1080x2340 px at 400 dpi gives sqrt(2.7^2 + 5.85^2), which is about 6.44.
            double width = Math.pow(realScreenSize.x / dm.xdpi, 2.0D);
            double height = Math.pow(realScreenSize.y / dm.ydpi, 2.0D);
            BigDecimal inch = new BigDecimal(Math.sqrt(width + height));
            // The result is rounded half-up to two decimals and cached in a static field. Every
            // later call in the process returns it, even after a configuration change.
            mDeviceSize = inch.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        } catch (RemoteException ex) {
            Log.e(TAG, "RemoteException while calculate device size", ex);
            double width = Math.pow(dm.widthPixels / dm.xdpi, 2.0D);
            double height = Math.pow(dm.heightPixels / dm.ydpi, 2.0D);
            BigDecimal inch = new BigDecimal(Math.sqrt(width + height));
            mDeviceSize = inch.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
        return mDeviceSize;
    }

    /**
     * PRAGMA dip 2 px.
     *
     * @param context  Call the context object of this method.
     * @param dpValue: context dpValue
     * @return: int
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The value is truncated, not rounded. For example, 533 dp at density 2.75 gives 1465.75,
        // which becomes 1465.
        return (int) (dpValue * scale);
    }

    /**
     * PRAGMA px 2 dip.
     *
     * @param context  Call the context object of this method.
     * @param pxValue: page twist amount
     * @return: int
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest dp for non-negative input. For
        // example, 100 px at density 3 gives 33.83, which becomes 34.
        return (int) (pxValue / scale + DP);
    }

    /**
     * Get columns number.
     *
     * @param mContext Call the context object of this method.
     * @return int
     */
    public static int getColumnsNumber(Context mContext) {
        double mDeviceSize = calculateDeviceSize(mContext);
        if (mDeviceSize <= 0.0D) {
            return 1;
        }
        final Configuration mConfig = mContext.getResources().getConfiguration();
        int mOrientation = mConfig.orientation;
        int mAppWidth =
                mConfig.screenWidthDp * mConfig.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
        // This check comes after the size check above, so an unmeasured size has already returned
        // 1.
        if (isSmallDeviceSize(mContext)) {
            return 1;
        }
        if (mDeviceSize >= DEVICE_SIZE_80) {
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (mAppWidth >= dip2px(mContext, WIDTH_LIMIT_LAND)) {
                    return 2;
                }
                return 1;
            }
            if (mAppWidth >= dip2px(mContext, WIDTH_LIMIT_PORT)) {
                return 2;
            }
            return 1;
        } else {
            // Screens under 8 inch get two columns only in landscape. Portrait always returns 1.
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (mAppWidth >= dip2px(mContext, WIDTH_LIMIT_LAND)) {
                    return 2;
                }
                return 1;
            } else {
                return 1;
            }
        }
    }

    /**
     * Determines whether it is a reduced device.
     *
     * @param mContext samples
     * @return true if the device is smaller than 5.5 inch
     */
    public static boolean isSmallDeviceSize(Context mContext) {
        double mDeviceSize = calculateDeviceSize(mContext);
        // This uses the same 0.1 inch tolerance as choiceSplitModel, so a 5.45 inch screen is not
        // small. An unmeasured size of 0.0 counts as small.
        return ((mDeviceSize < MIN_SCREEN_SIZE)
                && (Math.abs(mDeviceSize - MIN_SCREEN_SIZE) > FLOAT_SCREEN_SIZE)) ? true : false;
    }

    /**
     * return no landscape and landscape
     *
     * @param context Context.
     * @return if landspcape ,return true ,or return false
     */
    public static boolean isLandScape(Context context) {
        if (context == null) {
            return false;
        }
        return (context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * Determine if the active ste
     * NoteEditor for editor.
     *
     * @param activity Activity
     * @return true - Activity is editor ,false is note to activity
     */
    public static boolean isEditorActivity(Activity activity) {
        if (activity == null) {
            return false;
        }
        // This compares the local class name exactly, so an activity in a subpackage of the app
        // will not match.
        return activity.getLocalClassName().equals("NoteEditor");
    }

    public static int[] getTimePosition(String string) {
        int[] noteRec = null;
        // The result is null for empty input or when TMR is unavailable, so callers must check for
        // null.
        if (TextUtils.isEmpty(string)) {
            return noteRec;
        }
        if (string.length() < 1) {
            return noteRec;
        }
        try {
            noteRec = TMRManagerProxy.getTime(string);
        } catch (Exception ex) {
            Log.e(TAG, "getTime has an error >>> " + ex);
        } catch (NoSuchMethodError error) {
            Log.e(TAG, "getTimePosition has an NoSuchMethodError.");
        }
        return noteRec;
    }

    /**
     * Update huawei note calendar Event ID to note from com.google to the noteId consistent with
     * eventId Note:the eventId is positive.
     *
     * @param context Context
     * @param noteId  long((>0))
     * @param eventId int(>=0)
     */
    public static void updateNoteEventId(Context context, long noteId, int eventId) {
        Log.i(TAG, "updateNoteEventId --> noteId = " + noteId + ", eventId = " + eventId);
        // Invalid inputs are ignored without a message. An eventId of 0 is still written, while
        // negative ids are skipped.
        if (context == null || noteId <= 0 || eventId < 0) {
            return;
        }
        ContentValues eventIdValues = new ContentValues();
        eventIdValues.put(NOTEPAD_EVENT_ID, eventId);
        try {
            context.getContentResolver().update(
                    ContentUris.withAppendedId(Uri.parse(
                            NOTEPAD_NOTES_URL), noteId),
                    eventIdValues, null, null);
        } catch (SQLiteException ex) {
            Log.e(TAG, "Update NotePad eventId Failed");
        }
    }

    /**
     * query calendar event Id
     *
     * @param context Context
     * @param noteId  long ((>0))
     * @return calendar event id
     */
    public static int queryCalendarEventId(Context context, long noteId) {
        Log.i(TAG, "queryCalendarEventId --> noteId = " + noteId);
        if (context == null) {
            return DEFAULT_NUMBER;
        }
        Cursor eventCursor = null;
        int id = DEFAULT_NUMBER;
        try {
            eventCursor = context.getContentResolver().query(ContentUris.withAppendedId(
                    Uri.parse(NOTEPAD_NOTES_URL), noteId),
                    new String[]{NOTEPAD_EVENT_ID}, null, null, null);
            if (eventCursor == null || !eventCursor.moveToFirst()) {
                return DEFAULT_NUMBER;
            }
            // The event id column is read as a string. Empty or null yields -1, and a non-numeric
            // value throws NumberFormatException, which is not caught.
            String eventId = eventCursor.getString(0);
            if (TextUtils.isEmpty(eventId)) {
                return DEFAULT_NUMBER;
            }
            id = Integer.parseInt(eventId);
        } catch (SQLiteException sE) {
            Log.e(TAG, "Query NotePad eventId Failed");
            return DEFAULT_NUMBER;
        } finally {
            if (eventCursor != null) {
                eventCursor.close();
            }
        }
        return id;
    }

    /**
     * query calendar Remind Id (>0)
     *
     * @param context Context
     * @param eventId [> 0]
     * @return calendar remind id
     */
    public static int queryCalendarRemindId(Context context, int eventId) {
        Log.i(TAG, "queryCalendarRemindId --> eventId = " + eventId);
        if (context == null) {
            return DEFAULT_NUMBER;
        }
        // An id of 0 passes this check, even though the documented range is above zero.
        if (eventId < 0) {
            return DEFAULT_NUMBER;
        }
        Cursor eventCursor = null;
        int id = DEFAULT_NUMBER;
        try {
            eventCursor = context.getContentResolver().query(Uri.parse(CALENDAR_REMINDER_URL),
                    new String[]{CalendarContract.Reminders._ID},
                    CalendarContract.Reminders.EVENT_ID + " = ?",
                    new String[]{String.valueOf(eventId)}, null);
            if (eventCursor == null || !eventCursor.moveToFirst()) {
                return DEFAULT_NUMBER;
            }
            String eventIdStr = eventCursor.getString(0);
            if (TextUtils.isEmpty(eventIdStr)) {
                return DEFAULT_NUMBER;
            }
            id = Integer.parseInt(eventIdStr);
            return id;
        } catch (SQLiteException sE) {
            Log.e(TAG, "Query Calendar remindId Failed");
            return id;
        } finally {
            if (eventCursor != null) {
                eventCursor.close();
            }
        }
    }

    /**
     * update Event To Calendar according to calender id and eventid
     *
     * @param context samples
     * @param values  samples
     * @param eventId samples
     */
    public static void updateEventToCalendar(Context context, ContentValues values, int eventId) {
        Log.i(TAG, "updateEventToCalendar --> eventId = " + eventId);
        // Only the -1 sentinel is rejected. Other non-positive ids go through to the update.
        if (eventId == DEFAULT_NUMBER || context == null) {
            return;
        }
        try {
            context.getContentResolver().update(ContentUris.
                            withAppendedId(Uri.parse(CALENDAR_EVENT_URL), eventId),
                    values, null, null);
        } catch (SQLiteException ex) {
            Log.e(TAG, "Update to CalendarEvent Failed");
        }
    }

    /**
     * Check that certain applications are installed.
     *
     * @param context    samples
     * @param applicaton samples
     * @return if application is exist ,return true.or return false
     */
    public static boolean isAppExist(Context context, String applicaton) {
        if (context == null) {
            return false;
        }
        boolean exist = false;
        try {
            // This is true only if the package is found and enabled. It also looks at uninstalled
            // packages that still have data.
            exist = context.getPackageManager().getApplicationInfo(applicaton, PackageManager.
                    GET_UNINSTALLED_PACKAGES).enabled;
        } catch (PackageManager.NameNotFoundException ex) {
            Log.v(TAG, applicaton + " is not exist!");
        }
        Log.v(TAG, applicaton + " result = " + exist);
        return exist;
    }

    /**
     * Whether a black night mode topic
     *
     * @param mContext Context
     * @return the value ture of black night themes ,or None black night themes
     */
    public static boolean isBlackThemes(Context mContext) {
        if (mContext == null) {
            return false;
        }
        int counfDateColor = mContext.getResources().getColor(R.color.
                notecontent_date_text_color);
        int counfDateColorPrint = mContext.getResources().getColor(
                R.color.notecontent_date_text_color_print);
        // This compares the screen and print date colors. The themes are told apart only when the
        // two colors differ.
        return counfDateColor != counfDateColorPrint;
    }

    public static int getScreenWith(Context context, int defalutWidth) {
        if (context == null) {
            // The default width is used only when the context is null.
            return defalutWidth;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    /**
     * Check whether a class can be loaded.
     *
     * @param className class Name
     * @return true if the class exists
     */
    public static boolean isClassExist(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException classNotExistException) {
            Log.w(TAG, className + " class not found", classNotExistException);
            return false;
        }
    }

    /**
     * Show Toast Message.
     *
     * @param context context
     * @param strId   Resource ID of a string resource to display.
     */
    public static void showToast(Context context, int strId) {
        Toast toast = Toast.makeText(context, strId, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Android desktop icon size display compatibility
     *
     * @return default density scale
     */
    public static float getDefaultDensity() {
        int sysDensity = 160;
        if (isClassExist(SYSTEM_PROPERTIES_EX_CLASS_NAME)) {
            sysDensity = SystemPropertiesEx.getInt(RO_DENSITY, sysDensity);
        }
        // The density property is divided by 160 to get a scale factor. For example, 480 gives
        // 3.0. Without the property, the default of 160 gives 1.0.
        return sysDensity / (float) DisplayMetrics.DENSITY_DEFAULT;
    }

    /**
     * get current display density
     *
     * @param mContext Context
     * @return current display density
     */
    public static float getCurrentDensity(Context mContext) {
        DisplayMetrics mDisplayMetrics = mContext.getResources().getDisplayMetrics();
        return mDisplayMetrics.density;
    }
}
