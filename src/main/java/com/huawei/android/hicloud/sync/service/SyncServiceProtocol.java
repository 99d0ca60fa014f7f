/*
 * Queues requests while binding the cloud-sync service app's sync service, then sends them in
 * arrival order once connected; a connected service takes each request at once. Shared state (the
 * service handle, the binding flag and the queue) changes only under the object's monitor, while
 * remote calls and binding run outside it. Each Request knows the message code its reply uses, so
 * a failure reaches the caller's ISyncServiceCallback as that code with SDK_SERVICE_EXCEPTION. The
 * exception is endSync, whose failure unbinds and calls onSyncEnd directly.
 */
package com.huawei.android.hicloud.sync.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.android.hicloud.sync.constant.CallBackConstants;
import com.huawei.android.hicloud.sync.constant.SyncConstant;
import com.huawei.android.hicloud.sync.logic.SyncProcessInterface;
import com.huawei.android.hicloud.sync.service.aidl.ISyncServiceCallback;
import com.huawei.android.hicloud.sync.service.aidl.LocalId;
import com.huawei.android.hicloud.sync.service.aidl.SyncData;
import com.huawei.android.hicloud.sync.service.aidl.SyncServiceInterface;
import com.huawei.android.hicloud.sync.service.aidl.UnstructData;
import com.huawei.android.hicloud.sync.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the cloud-sync service app's sync service and forwards CloudSync's requests to it.
 * Requests made before the service is bound wait in a queue. When the bind fails or a call throws
 * RemoteException, the request is answered with SDK_SERVICE_EXCEPTION, which ends the sync.
 */
public class SyncServiceProtocol {
    private static final String TAG = "SyncServiceProtocol";

    private final Context mContext;

    private final String mSyncType;

    private final SyncProcessInterface mCallback;

    /**
     * Null while unbound, while a bind is in progress, after a disconnect or after
     * doUnbindService; send queues whenever it is null.
     */
    private SyncServiceInterface mService;

    /**
     * True from the first queued request until the connection arrives or the bind fails, so only
     * one bind is started at a time.
     */
    private boolean mBinding;

    /**
     * Requests waiting for the connection, in the order send received them.
     */
    private final List<Request> mPending = new ArrayList<Request>();

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            SyncServiceInterface service = SyncServiceInterface.Stub.asInterface(binder);
            // asInterface yields null for a null binder; the connection is then dropped and all
            // waiting requests fail instead of hanging.
            if (service == null) {
                LogUtil.e(TAG, "no sync service behind " + name);
                mContext.unbindService(this);
                failPending();
                return;
            }
            List<Request> pending;
            synchronized (SyncServiceProtocol.this) {
                mBinding = false;
                mService = service;
                // The queue is copied and emptied under the lock and flushed outside it, so remote
                // calls never run while holding the monitor, and requests sent meanwhile go
                // straight to the service.
                pending = new ArrayList<Request>(mPending);
                mPending.clear();
            }
            LogUtil.i(TAG, "service connected: " + name + ", pending requests: " + pending.size());
            for (Request request : pending) {
                // If the service drops during the flush, send sees null again, requeues the rest
                // and starts a new bind.
                send(request);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.w(TAG, "service disconnected: " + name);
            synchronized (SyncServiceProtocol.this) {
                // Only the handle is cleared; mBinding is already false, so the next send starts a
                // fresh bind, and requests already sent get no reply from here.
                mService = null;
            }
        }
    };

    public SyncServiceProtocol(Context context, String syncType, SyncProcessInterface callback) {
        mContext = context;
        mSyncType = syncType;
        mCallback = callback;
    }

    /**
     * One call to the service and the reply code it is answered with.
     */
    private abstract class Request implements IServiceProtocol {
        private final int mReplyCode;

        protected final ISyncServiceCallback mReply;

        /**
         * replyCode is the message code used when this request has to be failed locally.
         */
        Request(int replyCode, ISyncServiceCallback reply) {
            mReplyCode = replyCode;
            mReply = reply;
        }

        /**
         * Reads the handle at call time rather than capturing it.
         */
        protected SyncServiceInterface service() {
            return mService;
        }

        @Override
        public void executeBatches(byte[] data) throws RemoteException {
            // The batch bytes are ignored, and the request is simply executed whole.
            execute();
        }

        @Override
        public void handleTranDataTooLarge() {
            fail();
        }

        void fail() {
            Bundle bundle = new Bundle();
            // The reply always carries SDK_SERVICE_EXCEPTION under RESULT_CODE, with both int
            // arguments zero.
            bundle.putInt(CallBackConstants.Paramar.RESULT_CODE, SyncConstant.ResultCode.SDK_SERVICE_EXCEPTION);
            try {
                mReply.handlerEventMsg(mReplyCode, 0, 0, bundle);
            } catch (RemoteException e) {
                LogUtil.e(TAG, "report failure: " + e.toString());
            }
        }
    }

    private void send(Request request) {
        boolean bind = false;
        SyncServiceInterface service;
        synchronized (this) {
            service = mService;
            if (service == null) {
                mPending.add(request);
                // Only the caller that flips mBinding from false starts the bind: three requests
                // before connection give one bindService and three queued entries.
                bind = !mBinding;
                mBinding = true;
            }
        }
        if (service == null) {
            if (bind) {
                bindService();
            }
            return;
        }
        try {
            request.execute();
        } catch (RemoteException e) {
            LogUtil.e(TAG, "remote call failed: " + e.toString());
            // A RemoteException fails only this request; the handle is kept.
            request.fail();
        }
    }

    private void bindService() {
        Intent intent = new Intent(SyncConstant.Constant.SYNCSERVICE_NAME);
        // The package is set so the intent resolves only to the cloud-sync service app's
        // component.
        intent.setPackage(SyncConstant.Constant.HIDISK_PACKAGE_NAME);
        boolean bound;
        try {
            bound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            LogUtil.e(TAG, "bind refused: " + e.toString());
            bound = false;
        }
        LogUtil.i(TAG, "bind sync service, syncType = " + mSyncType + ", result = " + bound);
        if (!bound) {
            failPending();
        }
    }

    private void failPending() {
        List<Request> pending;
        synchronized (this) {
            // Clearing mBinding lets the next send try to bind again.
            mBinding = false;
            pending = new ArrayList<Request>(mPending);
            mPending.clear();
        }
        for (Request request : pending) {
            request.fail();
        }
    }

    public void startSync(final String syncType, final String dataType, final List<LocalId> localIds, final int order,
            ISyncServiceCallback callback) {
        send(new Request(CallBackConstants.MsgCode.BEGIN_SYNC_RESULT, callback) {
            @Override
            public void execute() throws RemoteException {
                service().startSync(syncType, dataType, localIds, order, mReply);
            }
        });
    }

    public void getStructData(final String syncType, final String dataType, final List<String> guids,
            ISyncServiceCallback callback) {
        send(new Request(CallBackConstants.MsgCode.QUERY_CLOUDDATA_RESULT, callback) {
            @Override
            public void execute() throws RemoteException {
                service().getStructData(syncType, dataType, guids, mReply);
            }
        });
    }

    public void saveSyncResult(final String syncType, final String dataType, final List<SyncData> saveData,
            final List<String> deleteIds, final boolean isUpload, ISyncServiceCallback callback) {
        // The reply code depends on direction, so a failed save is reported under the upload or
        // download code the caller listens for.
        int replyCode = isUpload ? CallBackConstants.MsgCode.UPLOAD_SAVE_RESULT
                : CallBackConstants.MsgCode.DOWNLOAD_SAVE_RESULT;
        send(new Request(replyCode, callback) {
            @Override
            public void execute() throws RemoteException {
                service().saveSyncResult(syncType, dataType, saveData, deleteIds, isUpload, mReply);
            }
        });
    }

    public void updateCtag(final String syncType, final String dataType, ISyncServiceCallback callback) {
        send(new Request(CallBackConstants.MsgCode.UPDATE_CTAG_RESULT, callback) {
            @Override
            public void execute() throws RemoteException {
                service().updateCtag(syncType, dataType, mReply);
            }
        });
    }

    public void uploadData(final String syncType, final String dataType, final List<SyncData> addData,
            final List<SyncData> modifyData, final List<String> deleteIds, final boolean haveFile,
            ISyncServiceCallback callback) {
        send(new Request(CallBackConstants.MsgCode.UPLOAD_RESULT, callback) {
            @Override
            public void execute() throws RemoteException {
                service().uploadData(syncType, dataType, addData, modifyData, deleteIds, haveFile, mReply);
            }
        });
    }

    public void downUnstructFile(final String syncType, final String dataType, final List<UnstructData> files,
            ISyncServiceCallback callback) {
        send(new Request(CallBackConstants.MsgCode.DOWNLOAD_UNSTRUCT_RESULT, callback) {
            @Override
            public void execute() throws RemoteException {
                service().downUnstructFile(syncType, dataType, files, mReply);
            }
        });
    }

    /**
     * A failed end still ends the whole sync on the app's side.
     */
    public void endSync(final String syncType, final List<String> dataTypes, final List<String> dataTypeResults,
            ISyncServiceCallback callback) {
        send(new Request(CallBackConstants.MsgCode.SYNC_END_RESULT, callback) {
            @Override
            public void execute() throws RemoteException {
                service().endSync(syncType, dataTypes, dataTypeResults, mReply);
            }

            @Override
            void fail() {
                // On failure, the service is unbound and the app is told the whole sync is over,
                // instead of a reply going to mReply.
                doUnbindService(mReply);
                mCallback.onSyncEnd();
            }
        });
    }

    public void doUnbindService(ISyncServiceCallback callback) {
        boolean bound;
        synchronized (this) {
            // Clearing the handle under the lock makes later sends queue and rebind. unbindService
            // runs only when a handle was present, so a second call, or one before connection,
            // does nothing.
            bound = mService != null;
            mService = null;
        }
        if (bound) {
            mContext.unbindService(mConnection);
            LogUtil.i(TAG, "sync service unbound");
        }
    }
}
