/*
 * Receives sync broadcasts and forwards them to CloudSyncService only when the syncType extra is
 * "notepad". A start action needs a valid syncScene and an enabled switch from CloudSyncManager,
 * and is forwarded with data type SYNC_ALL and zero delay. A stop action is forwarded with
 * STOP_SYNC and the sender's deleteData extra. Every other case is only logged.
 */
package com.example.android.notepad.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.android.notepad.logUtil.Log;

import java.io.Serializable;

public class HwSyncReceiver extends BroadcastReceiver {
    private static final String TAG = "HwSyncReceiver";

    @Override
    public void onReceive(Context ctx, Intent data) {
        if (data == null) {
            Log.w(TAG, "onReceive intent is null.");
            return;
        }
        String action = data.getAction();
        Log.i(TAG, "action = " + action);
        String syncType = data.getStringExtra("syncType");
        if (HwSyncConstants.NOTEPAD_SYNC_TYPE.equals(syncType)) {
            int syncScene;
            Intent syncServiceIntent;
            if ("com.huawei.android.hicloud.intent.STARTSYNC".equals(action)) {
                // -1 is returned when the extra is absent, so it also serves as the invalid-scene
                // marker checked next.
                syncScene = data.getIntExtra("syncScene", -1);
                if (syncScene == -1) {
                    Log.w(TAG, "illegal sync scene.");
                } else if (CloudSyncManager.getInstance(ctx.getApplicationContext()).getSwitchState()) {
                    Log.i(TAG, "sync trigger, syncType = " + syncType + " , syncScene = " + syncScene);
                    syncServiceIntent = new Intent(ctx.getApplicationContext(), CloudSyncService.class);
                    // These literal keys match HwSyncConstants.EXTRA_SYNC_SCENE, EXTRA_DATA_TYPE
                    // and EXTRA_TASK_DELAY_TIME, and the zero delay equals MESSAGE_NO_DELAY.
                    syncServiceIntent.putExtra("syncScene", syncScene);
                    syncServiceIntent.putExtra("EXTRA_DATA_TYPE", HwSyncConstants.SYNC_ALL);
                    syncServiceIntent.putExtra("delaytime", 0);
                    ctx.startService(syncServiceIntent);
                } else {
                    Log.i(TAG, "sync switch closed, syncType = " + syncType + " , syncScene = " + syncScene);
                }
            } else if ("com.huawei.android.hicloud.intent.STOPSYNC".equals(action)) {
                // The value is read as Serializable and put into the service intent as it is, so
                // the service gets the sender's payload; it is null when the sender set none.
                Serializable deleteData = data.getSerializableExtra("deleteData");
                Log.i(TAG, "switch close trigger, syncType = " + syncType);
                syncServiceIntent = new Intent(ctx.getApplicationContext(), CloudSyncService.class);
                syncServiceIntent.putExtra("EXTRA_DATA_TYPE", HwSyncConstants.STOP_SYNC);
                syncServiceIntent.putExtra("deleteData", deleteData);
                ctx.startService(syncServiceIntent);
            } else {
                Log.w(TAG, "unsupported action:" + action);
            }
        } else {
            Log.i(TAG, "ignore sync, syncType = " + syncType);
        }
    }
}
