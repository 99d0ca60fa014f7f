package com.example.android.notepad.host;

import android.app.Application;

import com.huawei.ca.AlarmServiceProvider;

import org.robolectric.Robolectric;

/**
 * The host's part (Robolectric here): registers the stand-ins of the other apps the code talks to.
 */
public final class Host {
    private Host() {
    }

    private static android.app.ActivityManager.RunningTaskInfo homeTask() {
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = new android.content.ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        return task;
    }

    public static void registerStandIns(Application app) {
        // stand-ins: data
        // the app holds the signature permissions its manifest declares, as the system grants them at install
        org.robolectric.Shadows.shadowOf(app).grantPermissions("com.huawei.notepad.provider.readPermission", "com.huawei.notepad.provider.writePermission");
        //
        // stand-ins: sync
        // the cloud-sync service app: its sync service (bound by SyncServiceProtocol) and its switch provider
        org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(com.huawei.hidisk.SyncLogicService.bindIntent(), com.huawei.hidisk.SyncLogicService.COMPONENT, org.robolectric.Robolectric.setupService(com.huawei.hidisk.SyncLogicService.class).onBind(null));
        org.robolectric.Robolectric.setupContentProvider(com.huawei.hidisk.SyncSwitchProvider.class, com.huawei.hidisk.SyncSwitchProvider.AUTHORITY);
        //
        // stand-ins: reminder
        Robolectric.setupContentProvider(AlarmServiceProvider.class, AlarmServiceProvider.AUTHORITY);
        //
        // stand-ins: account
        // the account app: its package, its login service (bound by CloudServiceProxy) and its has_login provider
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).addPackage(com.huawei.hwid.AccountService.PACKAGE);
        org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(com.huawei.hwid.AccountService.PACKAGE, com.huawei.hwid.AccountService.class.getName()), new com.huawei.hwid.AccountService(app));
        org.robolectric.Robolectric.setupContentProvider(com.huawei.hwid.HasLoginProvider.class, "com.huawei.hwid.api.provider");
        // the cloud app's sync switch page, which HwIdManager.openHiCloudSwitchPage opens
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(new android.content.Intent("com.huawei.hicloud.action.EXTERNAL_LOGIN"), org.robolectric.shadows.ShadowResolveInfo.newResolveInfo("Cloud", "com.huawei.hidisk", "com.huawei.hidisk.ExternalLoginActivity"));
        //
        // stand-ins: main
        // the home screen's task: getRunningTasks reports it on top, as on a device where the app's own window is not
        org.robolectric.Shadows.shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setTasks(java.util.Collections.singletonList(homeTask()));
        //
        // stand-ins: editor
        // the apps the editor checks for before it offers them: gallery, camera, the system share sheet, e-mail, calendar
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).addPackage("com.android.gallery3d");
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).addPackage("com.huawei.camera");
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).addPackage("com.huawei.android.internal.app");
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).addPackage("com.android.email");
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).addPackage("com.android.calendar");
        // the device's free storage, which the editor checks before it saves or adds a picture
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        //
        // stand-ins: tags, settings, widget
    }
}
