/*
 * Declares the sync service's binder operations (start, fetch structured data, save results,
 * update the ctag, upload, download files, end), each answering through an ISyncServiceCallback,
 * plus a Stub base class that registers itself under a fixed descriptor. asInterface only resolves
 * a binder that holds a local object for that descriptor. A binder from another process holds
 * none, so it yields null here.
 */
package com.huawei.android.hicloud.sync.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * The sync service's interface, as SyncServiceProtocol calls it. Each call is answered through
 * the given callback.
 */
public interface SyncServiceInterface extends IInterface {
    void startSync(String syncType, String dataType, List<LocalId> localIds, int order,
            ISyncServiceCallback callback) throws RemoteException;

    void getStructData(String syncType, String dataType, List<String> guids, ISyncServiceCallback callback)
            throws RemoteException;

    void saveSyncResult(String syncType, String dataType, List<SyncData> saveData, List<String> deleteIds,
            boolean isUpload, ISyncServiceCallback callback) throws RemoteException;

    void updateCtag(String syncType, String dataType, ISyncServiceCallback callback) throws RemoteException;

    void uploadData(String syncType, String dataType, List<SyncData> addData, List<SyncData> modifyData,
            List<String> deleteIds, boolean haveFile, ISyncServiceCallback callback) throws RemoteException;

    void downUnstructFile(String syncType, String dataType, List<UnstructData> files, ISyncServiceCallback callback)
            throws RemoteException;

    void endSync(String syncType, List<String> dataTypes, List<String> dataTypeResults,
            ISyncServiceCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements SyncServiceInterface {
        /**
         * Must be the same string for attachInterface and queryLocalInterface, or lookup in
         * asInterface fails.
         */
        private static final String DESCRIPTOR = "com.huawei.android.hicloud.sync.service.aidl.SyncServiceInterface";

        public Stub() {
            // Registers this object so that queryLocalInterface(DESCRIPTOR) on it returns it.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service object behind the binder, or null when the binder is missing or holds none.
         */
        public static SyncServiceInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A local object registered under the descriptor but not implementing this interface
            // also gives null.
            return local instanceof SyncServiceInterface ? (SyncServiceInterface) local : null;
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the binder, so asBinder hands out this object unchanged.
            return this;
        }
    }
}
