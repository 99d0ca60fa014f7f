/*
 * Declares a plain run, a byte-array batch run, and an oversized-data handler.
 */
package com.huawei.android.hicloud.sync.service;

import android.os.RemoteException;

public interface IServiceProtocol {
    void execute() throws RemoteException;

    void executeBatches(byte[] data) throws RemoteException;

    void handleTranDataTooLarge();
}
