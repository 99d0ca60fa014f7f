/*
 * Binds the account service by its explicit component and publishes the resulting ICloudAccount in
 * a static instance that getInstance reads. Each connect call installs a new ServiceConnection.
 * When that connection comes up, it replaces the shared instance and connection under the class
 * lock and unbinds the connection it replaced. The Runnable passed to connect runs once, either on
 * the first connection or at once when binding fails. Callers must therefore check getInstance for
 * null before using it.
 */
package com.huawei.hwid.api.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.huawei.cloudservice.ICloudAccount;

/**
 * The connection to the account app's login service; getInstance is null while it is not bound.
 */
public final class CloudServiceProxy {
    private static CloudServiceProxy instance;

    private static ServiceConnection connection;

    private final ICloudAccount cloudAccount;

    private CloudServiceProxy(ICloudAccount cloudAccount) {
        this.cloudAccount = cloudAccount;
    }

    /**
     * The context is ignored. The result is whatever the latest connection stored, and it is null
     * before any connection, after a disconnect or after a failed bind.
     */
    public static synchronized CloudServiceProxy getInstance(Context context) {
        return instance;
    }

    public ICloudAccount getCloudAccount() {
        return cloudAccount;
    }

    /**
     * Binds the service for a request and runs onConnected once it is bound, or at once when it cannot be.
     */
    static void connect(Context context, final Runnable onConnected) {
        Intent intent = new Intent().setComponent(
                new ComponentName("com.huawei.hwid", "com.huawei.hwid.AccountService"));
        // Binding and the later unbindService of a replaced connection both go through this one
        // application context.
        final Context appContext = context.getApplicationContext();
        boolean bound = appContext.bindService(intent, new ServiceConnection() {
            private boolean ran;

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                ICloudAccount account = ICloudAccount.CloudAccountStub.asInterface(service);
                ServiceConnection previous;
                synchronized (CloudServiceProxy.class) {
                    instance = account == null ? null : new CloudServiceProxy(account);
                    previous = connection;
                    connection = this;
                }
                // Releases the binding made by an earlier connect call. The identity check keeps a
                // reconnect of this same connection from unbinding itself.
                if (previous != null && previous != this) {
                    appContext.unbindService(previous);
                }
                // onServiceConnected can fire again after a disconnect and reconnect. The ran flag
                // limits onConnected to one run per connect call.
                if (!ran) {
                    ran = true;
                    onConnected.run();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                synchronized (CloudServiceProxy.class) {
                    instance = null;
                }
            }
        }, Context.BIND_AUTO_CREATE);
        // When bindService returns false no connection callback follows, so the instance is
        // cleared and onConnected runs at once and finds null.
        if (!bound) {
            synchronized (CloudServiceProxy.class) {
                instance = null;
            }
            onConnected.run();
        }
    }
}
