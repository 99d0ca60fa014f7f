// Stand-in for the account app (com.huawei.hwid): its login service, which the SDK's CloudServiceProxy binds, and
// the one local account it signs in. The account (name, nickname, picture file, signed in or not) is kept in this
// device's storage, preferences "hwid_stand_in" and files/hwid/. A stored "decline_login" makes it decline sign-ins.
package com.huawei.hwid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.cloudservice.ICloudAccount;
import com.huawei.cloudservice.IHwIDCallback;
import com.huawei.hwid.core.datatype.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AccountService extends ICloudAccount.CloudAccountStub {
    public static final String PACKAGE = "com.huawei.hwid";
    public static final String VERSION_NAME = "1.0";
    public static final String ACTION_REMOVE_ACCOUNT = "com.huawei.hwid.ACTION_REMOVE_ACCOUNT";
    public static final String ACTION_HEAD_PIC_CHANGE = "com.huawei.hwid.ACTION_HEAD_PIC_CHANGE";
    private static final int[] PICTURE_COLORS = {0xFF3F7FBF, 0xFFBF7F3F};

    private final Context context;

    public AccountService(Context context) {
        this.context = context.getApplicationContext();
        attachInterface(this, "com.huawei.cloudservice.ICloudAccount");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * The login: declines with "not logged in" (0) when asked to, else signs the local account in and
     * answers it (-1).
     */
    @Override
    public void requestCallback(String callingPackage, Bundle options, IHwIDCallback callback) throws RemoteException {
        SharedPreferences prefs = prefs(context);
        if (prefs.getBoolean("decline_login", false)) {
            callback.onResult(0, null);
            return;
        }
        if (!prefs.contains("accountName")) {
            prefs.edit().putString("accountName", "user@notepad.local").putString("nickName", "Notepad user").apply();
            writeHeadPicture(context);
        }
        prefs.edit().putBoolean("hasLogin", true).apply();
        String accountName = prefs.getString("accountName", "");
        Bundle account = new Bundle();
        account.putString("accountName", accountName);
        callback.onResult(-1, account);
    }

    @Override
    public int handleIntent(Intent intent, int serviceId) {
        return 0;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("hwid_stand_in", Context.MODE_PRIVATE);
    }

    public static boolean isInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return prefs(context).getBoolean("set_up", false);
        }
    }

    public static void setUp(Context context) {
        prefs(context).edit().putBoolean("set_up", true).apply();
    }

    public static boolean hasLogin(Context context) {
        return isInstalled(context) && prefs(context).getBoolean("hasLogin", false);
    }

    public static UserInfo getUserInfo(Context context, String accountName) {
        SharedPreferences prefs = prefs(context);
        if (!hasLogin(context) || !prefs.getString("accountName", "").equals(accountName)) {
            return null;
        }
        return new UserInfo(prefs.getString("nickName", null), prefs.getString("headPictureURL", null));
    }

    /**
     * The user removes the account in the account app: it is signed out and the apps are told.
     */
    public static void removeAccount(Context context) {
        prefs(context).edit().putBoolean("hasLogin", false).apply();
        context.sendBroadcast(new Intent(ACTION_REMOVE_ACCOUNT));
    }

    /**
     * The user picks another picture in the account app: it is stored and the apps are told.
     */
    public static void changeHeadPicture(Context context) {
        writeHeadPicture(context);
        context.sendBroadcast(new Intent(ACTION_HEAD_PIC_CHANGE).putExtra("headPicChange", true));
    }

    private static void writeHeadPicture(Context context) {
        SharedPreferences prefs = prefs(context);
        int number = prefs.getInt("headPictureNumber", -1) + 1;
        File file = new File(new File(context.getFilesDir(), "hwid"), "head" + number + ".png");
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PICTURE_COLORS[number % PICTURE_COLORS.length]);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return;
        }
        prefs.edit().putInt("headPictureNumber", number)
                .putString("headPictureURL", Uri.fromFile(file).toString()).apply();
    }
}
