/*
 * Defines the Binder callback that delivers a result code and an optional Bundle back to the
 * caller; its binder travels in ICloudAccount requests. The stub runs on the receiving side and
 * registers itself under its token, while the proxy parcels the pair under transaction code 1 for
 * a binder in another process.
 */
package com.huawei.cloudservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IHwIDCallback extends IInterface
{
  public abstract void onResult(int paramInt, Bundle paramBundle)
    throws RemoteException;

  public static abstract class HwIDCallbackStub extends Binder
    implements IHwIDCallback
  {
    public HwIDCallbackStub()
    {
      // Registering here lets queryLocalInterface return this object, so in-process callers get it
      // directly without parceling.
      attachInterface(this, "com.huawei.cloudservice.IHwIDCallback");
    }

    public static IHwIDCallback asInterface(IBinder obj)
    {
      if (obj == null) {
        return null;
      }
      IInterface localIn = obj.queryLocalInterface("com.huawei.cloudservice.IHwIDCallback");
      if ((localIn != null) && ((localIn instanceof IHwIDCallback))) {
        return (IHwIDCallback)localIn;
      }
      return new HwIDCallbackProxy(obj);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
      switch (code)
      {
      case IBinder.INTERFACE_TRANSACTION:
        reply.writeString("com.huawei.cloudservice.IHwIDCallback");
        return true;
      case 1:
        data.enforceInterface("com.huawei.cloudservice.IHwIDCallback");
        // The result code is read before the Bundle presence flag, matching the proxy's write
        // order.
        int _arg0 = data.readInt();
        Bundle _arg1;
        if (data.readInt() != 0)
          _arg1 = (Bundle)Bundle.CREATOR.createFromParcel(data);
        else
          _arg1 = null;
        onResult(_arg0, _arg1);
        reply.writeNoException();
        return true;
      }
      return super.onTransact(code, data, reply, flags);
    }
    private static class HwIDCallbackProxy
      implements IHwIDCallback
    {
      private IBinder remote;

      HwIDCallbackProxy(IBinder remote)
      {
        this.remote = remote;
      }

      public IBinder asBinder() {
        return this.remote;
      }

      public void onResult(int retCode, Bundle results) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.huawei.cloudservice.IHwIDCallback");
          _data.writeInt(retCode);
          if (results == null) {
            _data.writeInt(0);
          } else {
            _data.writeInt(1);
            results.writeToParcel(_data, 0);
          }
          // Flags 0 block the caller until the remote onResult finishes; readException then
          // rethrows any reported failure.
          this.remote.transact(1, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          // Recycled in finally so the pooled parcels are returned even if the transaction fails.
          _reply.recycle();
          _data.recycle();
        }
      }
    }
  }
}
