package com.huawei.android.hicloud.sync.service.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The sync service answers each request through this callback: msg is the reply code
 * (CallBackConstants.MsgCode) and data holds the result code and the result lists.
 */
public interface ISyncServiceCallback extends IInterface {
    void handlerEventMsg(int msg, int arg1, int arg2, Bundle data) throws RemoteException;

    abstract class Stub extends Binder implements ISyncServiceCallback {
        /**
         * Binder interface token. Both ends of the connection must use exactly this string.
         */
        private static final String DESCRIPTOR = "com.huawei.android.hicloud.sync.service.aidl.ISyncServiceCallback";

        public Stub() {
            // Lets queryLocalInterface return this object itself when the caller and the callback
            // share a process.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
