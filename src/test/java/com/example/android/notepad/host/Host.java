package com.example.android.notepad.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.android.calendar.CalendarProvider;
import com.huawei.ca.AlarmServiceProvider;
import com.huawei.hidisk.SyncLogicService;
import com.huawei.hidisk.SyncSwitchProvider;
import com.huawei.hwid.AccountService;
import com.huawei.hwid.HasLoginProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Collections;

/**
 * The host's part (Robolectric here): registers the stand-ins of the other apps the code talks to.
 */
public final class Host {
    private Host() {
    }

    /**
     * The launcher, not this app, is the top activity of the only reported task, so the app looks
     * as if it is in the background.
     */
    private static ActivityManager.RunningTaskInfo homeTask() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        return task;
    }

    /**
     * Each test class calls this in its setup, because Robolectric starts every test with a fresh
     * application and no registrations.
     */
    public static void registerStandIns(Application app) {
        PackageManager packages = app.getPackageManager();
        // the app holds the signature permissions its manifest declares, as the system grants them at install
        shadowOf(app).grantPermissions("com.huawei.notepad.provider.readPermission", "com.huawei.notepad.provider.writePermission");
        // the cloud-sync service app: its sync service (bound by SyncServiceProtocol) and its switch provider
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(SyncLogicService.bindIntent(), SyncLogicService.COMPONENT, Robolectric.setupService(SyncLogicService.class).onBind(null));
        Robolectric.setupContentProvider(SyncSwitchProvider.class, SyncSwitchProvider.AUTHORITY);
        // the device's alarm service
        Robolectric.setupContentProvider(AlarmServiceProvider.class, AlarmServiceProvider.AUTHORITY);
        // the account app: its package, its login service (bound by CloudServiceProxy) and its has_login provider
        shadowOf(packages).addPackage(AccountService.PACKAGE);
        // The account service is constructed directly with the app as its context, not run through
        // Robolectric's service lifecycle.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(AccountService.PACKAGE, AccountService.class.getName()), new AccountService(app));
        // This provider is registered under a literal authority, not an AUTHORITY constant as the
        // others are.
        Robolectric.setupContentProvider(HasLoginProvider.class, "com.huawei.hwid.api.provider");
        // the cloud app's sync switch page, which HwIdManager.openHiCloudSwitchPage opens
        shadowOf(packages).addResolveInfoForIntent(new Intent("com.huawei.hicloud.action.EXTERNAL_LOGIN"), ShadowResolveInfo.newResolveInfo("Cloud", "com.huawei.hidisk", "com.huawei.hidisk.ExternalLoginActivity"));
        // the home screen's task: getRunningTasks reports it on top, as on a device where the app's own window is not
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(homeTask()));
        // the apps the editor checks for before it offers them: gallery, camera, the system share sheet, e-mail, calendar
        shadowOf(packages).addPackage("com.android.gallery3d");
        // Each package is only added. Nothing resolves an activity in it, so the code under test
        // can check for it but not start it.
        shadowOf(packages).addPackage("com.huawei.camera");
        shadowOf(packages).addPackage("com.huawei.android.internal.app");
        shadowOf(packages).addPackage("com.android.email");
        shadowOf(packages).addPackage("com.android.calendar");
        // the calendar app's provider, which time reminders add their events to
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarProvider.AUTHORITY);
        // the device's free storage, which the editor checks before it saves or adds a picture
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }
}
