package com.huawei.hidisk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.huawei.android.hicloud.sync.constant.BroadCastConstant;
import com.huawei.android.hicloud.sync.constant.SyncConstant;
import com.huawei.android.hicloud.sync.provider.QueryHuaweiCloud;
import com.huawei.android.hicloud.sync.service.aidl.SerializableMap;

import java.util.List;

/**
 * Stand-in for the sync switches of the cloud-sync service app (com.huawei.hidisk): its provider
 * answers QueryHuaweiCloud with the switch of a sync type. Switching on asks the app to sync
 * (STARTSYNC); switching off forgets what the device synced and asks the app to delete those
 * local records (STOPSYNC), as the service app's settings do.
 */
public class SyncSwitchProvider extends ContentProvider {
    public static final String AUTHORITY = QueryHuaweiCloud.SWITCH_URI.getAuthority();

    private static final String PREFS = "hidisk_sync_switch";

    static boolean isOn(Context context, String syncType) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(syncType, false);
    }

    /**
     * The user turns the sync of syncType on or off in the service app.
     */
    public static void setSyncSwitch(Context context, String syncType, boolean on) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(syncType, on).commit();
        Intent intent = new Intent(on ? BroadCastConstant.STARTSYNC : BroadCastConstant.STOPSYNC);
        intent.putExtra(SyncConstant.BroadParam.SYNC_TYPE, syncType);
        if (on) {
            intent.putExtra(SyncConstant.BroadParam.SYNC_SCENE, SyncConstant.SceneConstant.OPEN_SWITCH);
        } else {
            SerializableMap<String, List<String>> deleteData = new SerializableMap<String, List<String>>();
            deleteData.setMap(SyncLogicService.forgetDevice(context, syncType));
            intent.putExtra(SyncConstant.BroadParam.DELETE_DATA, deleteData);
        }
        context.sendBroadcast(intent);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!QueryHuaweiCloud.METHOD_QUERY_SWITCH.equals(method)) {
            return null;
        }
        Bundle result = new Bundle();
        result.putBoolean(arg, isOn(getContext(), arg));
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
