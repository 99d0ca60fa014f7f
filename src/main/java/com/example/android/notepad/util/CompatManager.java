/*
 * Runtime-permission helper shared as one process-wide instance. It checks and requests
 * permissions by looking up checkSelfPermission, requestPermissions and startActivityForResult on
 * the context's class through reflection, and caches each Method after first use.
 * doRequestPermission and doCalendarRequestPermission choose between the system prompt and an
 * in-app dialog that sends the user to the app's settings page. Callers register a
 * PermissionCallBack per permission key, and executePermissionCallback fires it once and then
 * drops it. A single SelfPermissionCallBack is told when the user cancels one of the in-app
 * dialogs.
 */
package com.example.android.notepad.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.example.android.notepad.NoteEditor;
import com.example.android.notepad.R;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.reminder.RemindUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class CompatManager {

    private static final String TAG = "CompatManager";

    /**
     * Request codes go to requestPermissions and startActivityForResult unchanged; REQUEST_SHARE
     * also makes the internal dialog close the NoteEditor on either button.
     */
    public static final int REQUEST_CALL_PHONE = 101;

    public static final int REQUEST_REMIND = 102;

    public static final int REQUEST_CALENDAR = 103;

    public static final int REQUEST_SHARE = 104;

    /**
     * Looked up from the class of the first context passed in and reused for all later calls.
     */
    private Method mCheckSelfPermission = null;

    private Method mRequestPermissions = null;

    private SelfPermissionCallBack mSelfPermissionCallBack;

    private Method mStartActivityForResult = null;

    /**
     * Keyed by the permission string the caller chooses; an entry stays until
     * executePermissionCallback runs it once.
     */
    private HashMap<String, PermissionCallBack> mCallBackMap = new HashMap<String, PermissionCallBack>();

    private static CompatManager sInstance = null;

    private static final Object lock = new Object();

    /**
     * singleton instance build.
     * @return singleton instance of this class.
     */
    public static CompatManager getInstance() {
        // The lock makes concurrent first calls create only one instance.
        synchronized (lock) {
            if (sInstance == null) {
                sInstance = new CompatManager();
            }
            return sInstance;
        }
    }

    /**
     *  The default constructor.
     */
    private CompatManager() {
    }

    /**
     *  Permission callback interface definition.
     */
    public interface PermissionCallBack {
        /**
         * GRANTED callback.
         */
        void onPermissionGrante();

        /**
         * DENIED callback.
         */
        void onPermissionDenied();
    }

    /**
     * Self permission callback interface definition.
     */
    public interface SelfPermissionCallBack {
        /**
         * Self permission DENIED callback.
         */
        void onSelfPermissionDenied();
    }

    /**
     * Keeps the first callback for a key. A second registration with the same key is ignored until
     * the first has been executed and removed.
     */
    public void registerCallBack(String permissions, PermissionCallBack callBack) {
        if (!mCallBackMap.containsKey(permissions)) {
            mCallBackMap.put(permissions, callBack);
        }
    }

    /**
     * Returns PERMISSION_DENIED when context is null, when the reflective call yields null, or on
     * a checked reflection exception; runtime exceptions from the lookup or the call are rethrown.
     */
    public final int checkSelfPermission(Context context, String permission) {
        if (context == null) {
            Log.d(TAG, "localCheckSelfPermission is not executed because context is NULL");
            return PackageManager.PERMISSION_DENIED;
        }
        try {
            if (mCheckSelfPermission == null) {
                Log.d(TAG, "checkSelfPermission is null");
                mCheckSelfPermission = context.getClass().getMethod("checkSelfPermission",
                        String.class);
            }
            Integer res = (Integer) mCheckSelfPermission
                    .invoke(context, permission);
            Log.d(TAG, "res = " + res);
            return res != null ? res.intValue() : PackageManager.PERMISSION_DENIED;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            return PackageManager.PERMISSION_DENIED;
        }
    }

    /**
     * Example: outside mainland builds, the first call for code 102 records the prompt and asks
     * the system for every requested permission. Later calls filter to the permissions not yet
     * granted and use the system prompt only if each of them still allows a rationale; otherwise
     * they show the in-app dialog listing just those. If nothing is missing the list is empty,
     * handleShowPer returns true, and the full array is requested again.
     */
    public final void doRequestPermission(Activity activity, String[] permissons, int requestCode) {
        if (activity == null) {
            Log.d(TAG, "localRequestPermissions is not executed because activity is NULL");
            return;
        }
        if (permissons == null || permissons.length == 0) {
            return;
        }
        if (!RemindUtils.isMainlandBuildVersion() &&
                PreferenceUtil.isFirstShowPermission(activity, requestCode)) {
            PreferenceUtil.updateFirstShowPermission(activity, requestCode);
            requestPermissions(activity, permissons, requestCode);
        } else {
            ArrayList<String> permissionArray = handlePermission(activity, permissons);
            boolean showPermission = handleShowPer(activity, permissionArray);
            if (showPermission) {
                requestPermissions(activity, permissons, requestCode);
            } else {
                // The array is sized to the missing permissions, so toArray fills it in place.
                String[] permissonsArray = new String[permissionArray.size()];
                showInternalPermissionDialog(activity, requestCode,
                        permissionArray.toArray(permissonsArray));
            }
        }
    }

    /**
     * True only when shouldShowRequestPermissionRationale holds for every permission in the list;
     * the first one that does not makes it false. An empty list gives true.
     */
    private boolean handleShowPer(Activity activity, ArrayList<String> permissionArray) {
        boolean showPermission = true;
        int permissionArray_size = permissionArray.size();
        for (int i = 0; i < permissionArray_size; i++) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    permissionArray.get(i))) {
                showPermission = false;
                break;
            }
        }
        return showPermission;
    }

    /**
     * Keeps input order. On API 22 and lower checkPermission always succeeds, so the result is
     * empty there.
     */
    private ArrayList<String> handlePermission(Context activity, String[] permissons) {
        ArrayList<String> permissionArray = new ArrayList<String>();
        for (String permission : permissons) {
            if (!checkPermission(activity, permission)) {
                permissionArray.add(permission);
            }
        }
        return permissionArray;
    }

    /**
     * Makes the same decision as doRequestPermission with the rationale loop written inline. The
     * fallback is the fixed calendar dialog instead of a dialog built from the missing
     * permissions' labels.
     */
    public final void doCalendarRequestPermission(Activity activity, String[] permissons,
            int requestCode) {
        if (activity == null) {
            Log.d(TAG, "localRequestPermissions is not executed because activity is NULL");
            return;
        }
        if (permissons == null || permissons.length == 0) {
            return;
        }
        if (!RemindUtils.isMainlandBuildVersion() &&
                PreferenceUtil.isFirstShowPermission(activity, requestCode)) {
            PreferenceUtil.updateFirstShowPermission(activity, requestCode);
            requestPermissions(activity, permissons, requestCode);
        } else {
            ArrayList<String> permissionArray = handlePermission(activity, permissons);
            boolean showPermission = true;
            int permissionArray_size = permissionArray.size();
            for (int i = 0; i < permissionArray_size; i++) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        permissionArray.get(i))) {
                    showPermission = false;
                    break;
                }
            }
            if (showPermission) {
                requestPermissions(activity, permissons, requestCode);
            } else {
                showCalendarPermissionDialog(activity, requestCode);
            }
        }
    }

    /**
     * The dialog is not cancelable, so it closes only through a button: Cancel notifies the
     * self-permission callback, and the settings button opens the app details page.
     */
    private void showCalendarPermissionDialog(Context context, int requestCode) {
        if (context == null) {
            Log.w(TAG,"showCalendarPermissionDialog activity is null");
            return;
        }
        new AlertDialog.Builder(context).setTitle(
                R.string.hw_grantpermission_dlg_title)
                .setMessage(R.string.hw_grantpermission_dlg_content_for_calendar)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mSelfPermissionCallBack != null) {
                            mSelfPermissionCallBack.onSelfPermissionDenied();
                        }
                    }
                })
                .setCancelable(false)
                .setPositiveButton(R.string.hw_grantpermission_dlg_set,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startToAppInfoActivity(context,requestCode);
                            }
                        }).show();
    }

    /**
     * The grant result is delivered to the activity's onRequestPermissionsResult, not returned
     * here. If the reflective lookup or call throws a checked exception, nothing is requested and
     * the exception is dropped.
     */
    public final void requestPermissions(Context activity, String[] permissions, int requestCode) {
        try {
            if (mRequestPermissions == null) {
                Log.d(TAG, "requestPermissions is null");
                mRequestPermissions = activity.getClass().getMethod("requestPermissions",
                        String[].class, int.class);
            }
            Log.e(TAG, "requestPermissions=" + mRequestPermissions);
            mRequestPermissions.invoke(activity, permissions, requestCode);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
        }
    }

    /**
     * Runtime permissions exist only from API 23, so on 22 and below every permission counts as
     * granted.
     */
    public boolean checkPermission(Context context, String permission) {
        Log.d(TAG, "build version is " + android.os.Build.VERSION.SDK_INT);
        if (android.os.Build.VERSION.SDK_INT <= 22) {
            return true;
        }
        return checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * An unknown key is logged and ignored. A known one is called exactly once with granted or
     * denied and then removed, so the next registration for that key takes effect.
     */
    public void executePermissionCallback(String permissions, int gantResult) {
        Log.d(TAG, "executePermissionCallback  permissions = "
                + permissions + ", gantResult =" + gantResult);
        PermissionCallBack callBack = mCallBackMap.get(permissions);
        if (callBack == null) {
            Log.d(TAG, "callBack is null");
            return;
        }
        if (gantResult == PackageManager.PERMISSION_GRANTED) {
            callBack.onPermissionGrante();
        } else {
            callBack.onPermissionDenied();
        }
        mCallBackMap.remove(permissions);
    }

    public void setmSelfPermissionCallBack(SelfPermissionCallBack mSelfPermissionCallBack) {
        this.mSelfPermissionCallBack = mSelfPermissionCallBack;
    }

    /**
     * The message lists the labels of the given permissions. For REQUEST_SHARE the context must be
     * a NoteEditor, because both buttons cast it and finish it.
     */
    private void showInternalPermissionDialog(Context context,int requestCode, String[] permissions) {
        if (context == null) {
            Log.w(TAG,"showInternalPermissionDialog activity is null");
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.hw_grantpermission_dlg_title)
                .setMessage(getPermissionLabel(context, permissions))
                .setNegativeButton(
                        R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mSelfPermissionCallBack != null) {
                                    mSelfPermissionCallBack.onSelfPermissionDenied();
                                }
                                if (requestCode == REQUEST_SHARE) {
                                    NoteEditor activity = (NoteEditor) context;
                                    activity.finish();
                                }
                            }
                        })
                .setCancelable(false)
                .setPositiveButton(
                        R.string.hw_grantpermission_dlg_set, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startToAppInfoActivity(context,requestCode);
                                if (requestCode == REQUEST_SHARE) {
                                    NoteEditor activity = (NoteEditor) context;
                                    activity.finish();
                                }
                            }
                        }).show();
    }

    /**
     * Opens the system settings details page for the app's package. startActivityForResult is
     * preferred so the activity gets requestCode back; if the context class lacks that method,
     * plain startActivity is used, and any other failure is only logged.
     */
    private void startToAppInfoActivity(Context context, int requestCode) {
        Intent it = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Restricts the intent to the settings package, so another app cannot handle it.
        it.setPackage("com.android.settings");
        it.setData(Uri.fromParts("package", "com.example.android.notepad", null));
        try {
            if (mStartActivityForResult == null) {
                mStartActivityForResult = context.getClass().getMethod("startActivityForResult",
                        Intent.class, int.class);
            }
            mStartActivityForResult.invoke(context, it, requestCode);
        } catch (NoSuchMethodException e) {
            try {
                context.startActivity(it);
            } catch (Exception ex) {
                Log.e(TAG, "startToAppInfoActivity - startActivity: Exception! ", ex);
            }
        } catch (Exception e) {
            Log.e(TAG, "startToAppInfoActivity - startActivityForResult: Exception! ", e);
        }
    }

    /**
     * Get the permission label by input of special permissions array list
     * @param context the context
     * @param permissonsArray the permission array list
     * @return the dialog text followed by the permission labels, one per line.
     */
    public static String getPermissionLabel(Context context, String[] permissonsArray) {
        // A null context gives an empty string.
        if (context == null) {
            return "";
        }
        PackageItemInfo groupInfo;
        PackageManager pm = context.getPackageManager();
        ArrayList<String> permissionGroup = new ArrayList<String>();
        CharSequence tempLabel;
        CharSequence permName = null;
        int i;
        // Each permission adds its group's label when the group resolves, otherwise its own label.
        // Unknown names and empty labels are skipped. Labels are not deduplicated, so two
        // permissions in one group add that group's label twice.
        for (i = 0; i < permissonsArray.length; i++) {
            tempLabel = null;
            PermissionInfo permissionInfo;
            try {
                permissionInfo = pm.getPermissionInfo(permissonsArray[i], 0);
            } catch (NameNotFoundException ex) {
                Log.w(TAG, "checkRequest: Fail to get permission info : " + permissonsArray[i]);
                continue;
            }
            if (permissionInfo.group != null) {
                try {
                    groupInfo = pm.getPermissionGroupInfo(permissionInfo.group, 0);
                    tempLabel = groupInfo.loadLabel(pm);
                } catch (NameNotFoundException ex1) {
                    Log.w(TAG, "checkRequest: Fail to get permission info : " + ex1.getMessage());
                }
            }
            if (tempLabel == null) {
                permName = permissionInfo.loadLabel(pm);
            } else {
                permName = tempLabel;
            }
            if (permName != null && permName.length() > 0) {
                permissionGroup.add(permName.toString());
            } else {
                Log.w(TAG, "checkRequest: Fail to get permission label : "
                        + permissonsArray[i]);
            }
        }

        // The plural form follows how many permissions were requested, not how many labels were
        // found.
        String textContent = context.getResources().getQuantityString(
                R.plurals.hw_grantpermission_dlg_content, permissonsArray.length,
                permissonsArray.length);
        StringBuffer buiBuffers = new StringBuffer();
        buiBuffers.append(textContent).append("\n");

        i = 0;
        int permissionGroup_size = permissionGroup.size();
        for (; i < permissionGroup_size; i++) {
            buiBuffers.append(permissionGroup.get(i)).append("\n");
        }
        // Drops the trailing newline. The header line always adds one, so the buffer is never
        // empty at this point.
        buiBuffers.deleteCharAt(buiBuffers.length()-1);
        return buiBuffers.toString();
    }
}
