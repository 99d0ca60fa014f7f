/*
 * Each call that reads or writes a data type's JSON holds the static LOCK from load to save, and
 * forgetDevice holds it too, so two calls never interleave on one store. checkState gates
 * startSync and uploadData: a call without a connected network, or whose sync type
 * SyncSwitchProvider has switched off, gets that failure code and changes nothing. uploadData
 * gives each stored record a fresh random etag. saveSyncResult copies that etag into the device
 * map, and the next startSync compares the two to sort each record into its change lists.
 */
package com.huawei.hidisk;

import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.android.hicloud.sync.constant.SyncConstant;
import com.huawei.android.hicloud.sync.service.aidl.ISyncServiceCallback;
import com.huawei.android.hicloud.sync.service.aidl.LocalId;
import com.huawei.android.hicloud.sync.service.aidl.SyncData;
import com.huawei.android.hicloud.sync.service.aidl.SyncServiceInterface;
import com.huawei.android.hicloud.sync.service.aidl.UnstructData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the sync service of the cloud-sync service app (com.huawei.hidisk) and for its cloud.
 * It keeps the cloud's records of each sync type and data type (guid, etag, data, files) in a JSON
 * file of this machine's storage, with the pictures beside it, and also what this device last
 * synced (guid to local id and etag). Each call is answered through the callback with the reply
 * codes and bundle keys that the app's sync client reads. Without a connected network it answers
 * NET_FAIL.
 */
public class SyncLogicService extends Service {
    private static final String TAG = "HiDiskSyncService";

    public static final ComponentName COMPONENT = new ComponentName(SyncConstant.Constant.HIDISK_PACKAGE_NAME,
            SyncConstant.Constant.SYNC_SERVICE_NAME);

    // the notepad's provider for the pictures of a sync
    private static final String NOTEPAD_SYNC_URI = "content://com.huawei.provider.NotePad.cloudSync/";

    private static final Object LOCK = new Object();

    /**
     * The intent the sync client binds with.
     */
    public static Intent bindIntent() {
        return new Intent(SyncConstant.Constant.SYNCSERVICE_NAME).setPackage(SyncConstant.Constant.HIDISK_PACKAGE_NAME);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder(getApplicationContext());
    }

    static File storeDir(Context context, String syncType) {
        return new File(context.getDir("hidisk_cloud", Context.MODE_PRIVATE), syncType);
    }

    /**
     * One data type's records: "records" maps guid to {etag, data, unstruct_uuid, files}, "device"
     * maps guid to {luid, etag} as this device last saved it.
     */
    static JSONObject load(Context context, String syncType, String dataType) {
        File file = new File(storeDir(context, syncType), dataType + ".json");
        try {
            if (file.exists()) {
                return new JSONObject(new String(readAll(new FileInputStream(file)), "UTF-8"));
            }
            return new JSONObject().put("records", new JSONObject()).put("device", new JSONObject());
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cloud store unreadable: " + file, e);
        }
    }

    static void save(Context context, String syncType, String dataType, JSONObject store) {
        File dir = storeDir(context, syncType);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("cannot create " + dir);
        }
        try (OutputStream out = new FileOutputStream(new File(dir, dataType + ".json"))) {
            out.write(store.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException("cloud store not written", e);
        }
    }

    /**
     * Forgets what this device synced (sync switched off) and returns its local ids per data type.
     */
    static HashMap<String, List<String>> forgetDevice(Context context, String syncType) {
        HashMap<String, List<String>> localIds = new HashMap<String, List<String>>();
        synchronized (LOCK) {
            String[] names = storeDir(context, syncType).list();
            for (String name : names == null ? new String[0] : names) {
                if (!name.endsWith(".json")) {
                    continue;
                }
                String dataType = name.substring(0, name.length() - ".json".length());
                JSONObject store = load(context, syncType, dataType);
                JSONObject device = store.optJSONObject("device");
                List<String> ids = new ArrayList<String>();
                for (Iterator<String> it = device.keys(); it.hasNext();) {
                    ids.add(device.optJSONObject(it.next()).optString("luid"));
                }
                localIds.put(dataType, ids);
                try {
                    store.put("device", new JSONObject());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                save(context, syncType, dataType, store);
            }
        }
        return localIds;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static final class Binder extends SyncServiceInterface.Stub {
        private final Context mContext;

        Binder(Context context) {
            mContext = context;
        }

        private int checkState(String syncType) {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                return SyncConstant.ResultCode.NET_FAIL;
            }
            if (!SyncSwitchProvider.isOn(mContext, syncType)) {
                return SyncConstant.ResultCode.SWITCH_CLOSE_FAIL;
            }
            return SyncConstant.ResultCode.SUCCESS;
        }

        private static void reply(ISyncServiceCallback callback, int msg, int resultCode, Bundle bundle)
                throws RemoteException {
            bundle.putInt("resultCode", resultCode);
            Log.i(TAG, "reply " + msg + ", resultCode = " + resultCode);
            callback.handlerEventMsg(msg, 0, 0, bundle);
        }

        private static Map<String, String> luidToGuid(JSONObject device) {
            Map<String, String> map = new HashMap<String, String>();
            for (Iterator<String> it = device.keys(); it.hasNext();) {
                String guid = it.next();
                map.put(device.optJSONObject(guid).optString("luid"), guid);
            }
            return map;
        }

        private static SyncData operate(String guid, String etag, String luid) {
            SyncData data = new SyncData();
            data.setGuid(guid);
            data.setEtag(etag);
            data.setLuid(luid);
            return data;
        }

        @Override
        public void startSync(String syncType, String dataType, List<LocalId> localIds, int order,
                ISyncServiceCallback callback) throws RemoteException {
            Bundle bundle = new Bundle();
            int state = checkState(syncType);
            if (state != SyncConstant.ResultCode.SUCCESS) {
                reply(callback, 10001, state, bundle);
                return;
            }
            ArrayList<String> ladd = new ArrayList<String>();
            ArrayList<String> lmod = new ArrayList<String>();
            ArrayList<String> ldel = new ArrayList<String>();
            ArrayList<String> lconflict = new ArrayList<String>();
            ArrayList<String> cadd = new ArrayList<String>();
            ArrayList<String> cmod = new ArrayList<String>();
            ArrayList<String> cdel = new ArrayList<String>();
            ArrayList<String> cconflict = new ArrayList<String>();
            ArrayList<String> lmodcdel = new ArrayList<String>();
            ArrayList<SyncData> operates = new ArrayList<SyncData>();
            synchronized (LOCK) {
                JSONObject store = load(mContext, syncType, dataType);
                JSONObject records = store.optJSONObject("records");
                JSONObject device = store.optJSONObject("device");
                Map<String, String> guids = luidToGuid(device);
                Set<String> local = new HashSet<String>();
                for (LocalId localId : localIds) {
                    String luid = localId.getId();
                    local.add(luid);
                    boolean dirty = localId.getDirty() != 0;
                    String guid = guids.get(luid);
                    JSONObject record = guid == null ? null : records.optJSONObject(guid);
                    if (guid == null) {
                        ladd.add(luid);
                    } else if (record == null) {
                        // deleted in the cloud: kept as a new record if it changed here
                        device.remove(guid);
                        if (dirty) {
                            ladd.add(luid);
                            lmodcdel.add(luid);
                        } else {
                            cdel.add(luid);
                        }
                    } else if (!record.optString("etag").equals(device.optJSONObject(guid).optString("etag"))) {
                        operates.add(operate(guid, record.optString("etag"), luid));
                        if (dirty) {
                            cconflict.add(guid);
                            lconflict.add(luid);
                        } else {
                            cmod.add(guid);
                        }
                    } else if (dirty) {
                        lmod.add(luid);
                    }
                }
                for (Iterator<String> it = records.keys(); it.hasNext();) {
                    String guid = it.next();
                    JSONObject synced = device.optJSONObject(guid);
                    if (synced == null) {
                        cadd.add(guid);
                        operates.add(operate(guid, records.optJSONObject(guid).optString("etag"), null));
                    } else if (!local.contains(synced.optString("luid"))) {
                        ldel.add(synced.optString("luid"));
                    }
                }
                save(mContext, syncType, dataType, store);
            }
            bundle.putStringArrayList("ladd", ladd);
            bundle.putStringArrayList("lmod", lmod);
            bundle.putStringArrayList("ldel", ldel);
            bundle.putStringArrayList("Lconflict", lconflict);
            bundle.putStringArrayList("cadd", cadd);
            bundle.putStringArrayList("cmod", cmod);
            bundle.putStringArrayList("cdel", cdel);
            bundle.putStringArrayList("cconflict", cconflict);
            bundle.putStringArrayList("lmodcdel", lmodcdel);
            bundle.putParcelableArrayList("coperatemap", operates);
            reply(callback, 10001, SyncConstant.ResultCode.SUCCESS, bundle);
        }

        @Override
        public void getStructData(String syncType, String dataType, List<String> guids, ISyncServiceCallback callback)
                throws RemoteException {
            ArrayList<SyncData> result = new ArrayList<SyncData>();
            synchronized (LOCK) {
                JSONObject records = load(mContext, syncType, dataType).optJSONObject("records");
                for (String guid : guids) {
                    JSONObject record = records.optJSONObject(guid);
                    if (record != null) {
                        SyncData data = operate(guid, record.optString("etag"), null);
                        data.setData(record.optString("data"));
                        data.setUnstruct_uuid(record.optString("unstruct_uuid", null));
                        result.add(data);
                    }
                }
            }
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("cdata", result);
            reply(callback, 10002, checkState(syncType), bundle);
        }

        /**
         * Records what the device saved. Pictures are not sent here: the app fetches them on demand.
         */
        @Override
        public void saveSyncResult(String syncType, String dataType, List<SyncData> saveData, List<String> deleteIds,
                boolean isUpload, ISyncServiceCallback callback) throws RemoteException {
            try {
                synchronized (LOCK) {
                    JSONObject store = load(mContext, syncType, dataType);
                    JSONObject records = store.optJSONObject("records");
                    JSONObject device = store.optJSONObject("device");
                    if (deleteIds != null) {
                        Map<String, String> guids = luidToGuid(device);
                        for (String luid : deleteIds) {
                            device.remove(String.valueOf(guids.get(luid)));
                        }
                    }
                    if (saveData != null) {
                        for (SyncData data : saveData) {
                            JSONObject record = records.optJSONObject(data.getGuid());
                            if (record != null && data.getLuid() != null) {
                                device.put(data.getGuid(), new JSONObject().put("luid", data.getLuid())
                                        .put("etag", record.optString("etag")));
                            }
                        }
                    }
                    save(mContext, syncType, dataType, store);
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            reply(callback, isUpload ? 10003 : 10004, SyncConstant.ResultCode.SUCCESS, new Bundle());
        }

        @Override
        public void updateCtag(String syncType, String dataType, ISyncServiceCallback callback)
                throws RemoteException {
            reply(callback, 10008, checkState(syncType), new Bundle());
        }

        @Override
        public void uploadData(String syncType, String dataType, List<SyncData> addData, List<SyncData> modifyData,
                List<String> deleteIds, boolean haveFile, ISyncServiceCallback callback) throws RemoteException {
            int state = checkState(syncType);
            if (state != SyncConstant.ResultCode.SUCCESS) {
                reply(callback, 10007, state, new Bundle());
                return;
            }
            ArrayList<SyncData> added = new ArrayList<SyncData>();
            ArrayList<SyncData> modified = new ArrayList<SyncData>();
            ArrayList<String> deleted = new ArrayList<String>();
            try {
                synchronized (LOCK) {
                    if (haveFile) {
                        receiveFiles(syncType);
                    }
                    JSONObject store = load(mContext, syncType, dataType);
                    JSONObject records = store.optJSONObject("records");
                    Map<String, String> guids = luidToGuid(store.optJSONObject("device"));
                    for (String luid : deleteIds) {
                        String guid = guids.get(luid);
                        if (guid != null) {
                            records.remove(guid);
                        }
                        deleted.add(luid);
                    }
                    for (SyncData data : modifyData) {
                        String guid = data.getGuid() != null ? data.getGuid() : guids.get(data.getLuid());
                        if (guid == null || !records.has(guid)) {
                            added.add(store(records, null, data));
                        } else {
                            modified.add(store(records, guid, data));
                        }
                    }
                    for (SyncData data : addData) {
                        added.add(store(records, null, data));
                    }
                    save(mContext, syncType, dataType, store);
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("cadd", added);
            bundle.putParcelableArrayList("cmod", modified);
            bundle.putStringArrayList("cdel", deleted);
            reply(callback, 10007, SyncConstant.ResultCode.SUCCESS, bundle);
        }

        private static SyncData store(JSONObject records, String guid, SyncData data) throws JSONException {
            String id = guid != null ? guid : UUID.randomUUID().toString();
            String etag = UUID.randomUUID().toString();
            JSONArray files = new JSONArray();
            if (data.getFileList() != null) {
                for (UnstructData file : data.getFileList()) {
                    files.put(new JSONObject().put("name", file.getName()).put("hash", file.getHash()));
                }
            }
            String unstructUuid = data.getUnstruct_uuid();
            if (unstructUuid == null && files.length() > 0) {
                unstructUuid = UUID.randomUUID().toString();
            }
            records.put(id, new JSONObject().put("etag", etag).put("data", data.getData())
                    .put("unstruct_uuid", unstructUuid).put("files", files));
            SyncData result = operate(id, etag, data.getLuid());
            result.setData(data.getData());
            result.setUnstruct_uuid(unstructUuid);
            return result;
        }

        /**
         * Reads the zip of pictures the app serves and keeps them in the cloud's files folder.
         */
        private void receiveFiles(String syncType) {
            File dir = new File(storeDir(mContext, syncType), "files");
            try (ParcelFileDescriptor pfd = mContext.getContentResolver()
                    .openFileDescriptor(Uri.parse(NOTEPAD_SYNC_URI + "get_upload_files"), "r")) {
                if (pfd == null) {
                    return;
                }
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("cannot create " + dir);
                }
                ZipInputStream zip = new ZipInputStream(new ParcelFileDescriptor.AutoCloseInputStream(pfd));
                try {
                    for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                        File file = new File(dir, new File(entry.getName()).getName());
                        try (OutputStream out = new FileOutputStream(file)) {
                            byte[] buffer = new byte[8192];
                            for (int n = zip.read(buffer); n > 0; n = zip.read(buffer)) {
                                out.write(buffer, 0, n);
                            }
                        }
                    }
                } finally {
                    zip.close();
                }
            } catch (IOException e) {
                Log.w(TAG, "upload files not received: " + e);
            }
        }

        @Override
        public void downUnstructFile(String syncType, String dataType, List<UnstructData> files,
                ISyncServiceCallback callback) throws RemoteException {
            int state = checkState(syncType);
            ArrayList<UnstructData> success = new ArrayList<UnstructData>();
            ArrayList<UnstructData> failed = new ArrayList<UnstructData>();
            File dir = new File(storeDir(mContext, syncType), "files");
            for (UnstructData file : files) {
                boolean have = file.getName() != null && new File(dir, file.getName()).isFile();
                (have && state == SyncConstant.ResultCode.SUCCESS ? success : failed).add(file);
            }
            if (!success.isEmpty()) {
                Uri uri = Uri.parse(NOTEPAD_SYNC_URI + "set_download_file");
                try (ParcelFileDescriptor pfd = mContext.getContentResolver().openFileDescriptor(uri, "w")) {
                    ZipOutputStream zip = new ZipOutputStream(new ParcelFileDescriptor.AutoCloseOutputStream(pfd));
                    try {
                        for (UnstructData file : success) {
                            zip.putNextEntry(new ZipEntry(file.getName()));
                            zip.write(readAll(new FileInputStream(new File(dir, file.getName()))));
                            zip.closeEntry();
                        }
                    } finally {
                        zip.close();
                    }
                    mContext.getContentResolver().update(uri, new ContentValues(), null, null);
                } catch (IOException e) {
                    Log.w(TAG, "files not sent: " + e);
                    failed.addAll(success);
                    success.clear();
                }
            }
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("unstructresult", success);
            bundle.putParcelableArrayList("unstructfailresult", failed);
            reply(callback, 10005, SyncConstant.ResultCode.SUCCESS, bundle);
        }

        @Override
        public void endSync(String syncType, List<String> dataTypes, List<String> dataTypeResults,
                ISyncServiceCallback callback) throws RemoteException {
            Log.i(TAG, "end sync " + dataTypes + " with " + dataTypeResults);
            reply(callback, 10009, SyncConstant.ResultCode.SUCCESS, new Bundle());
        }
    }
}
