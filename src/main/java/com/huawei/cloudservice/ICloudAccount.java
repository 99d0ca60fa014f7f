/*
 * Defines a Binder call contract with two operations: a request that carries a package string, an
 * optional Bundle and a callback binder, and an intent handler that returns an int.
 * CloudAccountStub unpacks incoming transactions and dispatches them to the abstract methods that
 * a subclass implements, while its nested proxy packs the same arguments for a remote binder. Both
 * sides must agree on transaction codes 1 and 2, the interface token and the field order.
 */
package com.huawei.cloudservice;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface ICloudAccount extends IInterface
{
  public abstract void requestCallback(String paramString, Bundle paramBundle, IHwIDCallback paramIHwIDCallback)
    throws RemoteException;

  public abstract int handleIntent(Intent paramIntent, int paramInt)
    throws RemoteException;

  // A login is a request for the account of the calling package.
  default void login(String serviceType, Bundle loginExtras, IHwIDCallback callback) throws RemoteException
  {
    requestCallback(serviceType, loginExtras, callback);
  }

  public static abstract class CloudAccountStub extends Binder
    implements ICloudAccount
  {
    /**
     * Returns null for a null binder; otherwise returns the local object when the binder lives in
     * this process, so no parceling happens, and wraps anything else in a proxy.
     */
    public static ICloudAccount asInterface(IBinder obj)
    {
      if (obj == null)
        return null;
      IInterface localIn = obj.queryLocalInterface("com.huawei.cloudservice.ICloudAccount");
      if ((localIn != null) && ((localIn instanceof ICloudAccount)))
      {
        return (ICloudAccount)localIn;
      }
      return new CloudAccountProxy(obj);
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // Code 1 maps to requestCallback and code 2 to handleIntent; any other code goes to Binder's
      // own handling.
      switch (code)
      {
      case IBinder.INTERFACE_TRANSACTION:
        reply.writeString("com.huawei.cloudservice.ICloudAccount");
        return true;
      case 1:
        // Rejects a parcel whose interface token does not match before any field is read.
        data.enforceInterface("com.huawei.cloudservice.ICloudAccount");
        String _callingPackage = data.readString();
        Bundle _arg1;
        // A leading int acts as a presence flag: 0 means null, and any other value means a Bundle
        // follows, mirroring the proxy's writes.
        if (data.readInt() != 0)
          _arg1 = (Bundle)Bundle.CREATOR.createFromParcel(data);
        else
          _arg1 = null;
        // A null callback binder yields a null callback here.
        IHwIDCallback _arg2 = IHwIDCallback.HwIDCallbackStub.asInterface(data.readStrongBinder());
        requestCallback(_callingPackage, _arg1, _arg2);
        reply.writeNoException();
        return true;
      case 2:
        data.enforceInterface("com.huawei.cloudservice.ICloudAccount");
        Intent _intent;
        if (data.readInt() != 0)
          _intent = (Intent)Intent.CREATOR.createFromParcel(data);
        else
          _intent = null;
        // The service id comes after the intent, so its position must match the proxy's write
        // order.
        int _serviceId = data.readInt();
        int _result = handleIntent(_intent, _serviceId);
        reply.writeNoException();
        // The result follows the no-exception header, the same order in which the proxy reads it.
        reply.writeInt(_result);
        return true;
      }
      return super.onTransact(code, data, reply, flags);
    }
    private static class CloudAccountProxy
      implements ICloudAccount
    {
      private IBinder remote;

      CloudAccountProxy(IBinder remote) {
        this.remote = remote;
      }

      public IBinder asBinder() {
        return this.remote;
      }

      public void requestCallback(String callingPackage, Bundle options, IHwIDCallback hidCallback) throws RemoteException
      {
        // Both parcels come from a pool and are recycled in the finally block even when transact
        // throws.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.huawei.cloudservice.ICloudAccount");
          _data.writeString(callingPackage);
          if (options == null) {
            _data.writeInt(0);
          } else {
            _data.writeInt(1);
            options.writeToParcel(_data, 0);
          }
          _data.writeStrongBinder(hidCallback != null ? hidCallback.asBinder() : null);
          // Flags 0 make this a blocking call that waits for the reply.
          this.remote.transact(1, _data, _reply, 0);
          // Rethrows locally any exception that the remote side wrote into the reply.
          _reply.readException();
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
      }

      public int handleIntent(Intent intent, int serviceId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.huawei.cloudservice.ICloudAccount");
          if (intent == null) {
            _data.writeInt(0);
          } else {
            _data.writeInt(1);
            intent.writeToParcel(_data, 0);
          }
          _data.writeInt(serviceId);
          this.remote.transact(2, _data, _reply, 0);
          _reply.readException();
          int _result = _reply.readInt();
          return _result;
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
  }
}
