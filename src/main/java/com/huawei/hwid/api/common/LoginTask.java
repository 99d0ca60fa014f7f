/*
 * Runs one login against a remote cloud account service and turns its numeric result into calls on
 * a LoginHandler. doLogin gets the account binder from the shared service proxy and passes it a
 * callback. Later, the callback maps the return code either to an error or to success. On success
 * it fills in missing device fields, saves the account and its name, and reports the account list
 * with the position of this account. handleError and the callback report through the same handler,
 * and the callback drops results that arrive once the inherited cancelled flag is set.
 */
package com.huawei.hwid.api.common;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.cloudservice.CloudAccount;
import com.huawei.cloudservice.ICloudAccount;
import com.huawei.cloudservice.IHwIDCallback;
import com.huawei.cloudservice.LoginHandler;
import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.hwid.core.utils.DeviceInfoUtils;
import com.huawei.hwid.core.utils.log.Logger;
import com.huawei.hwid.manager.HwAccountManager;

public class LoginTask extends BaseTask
{
  private String serviceType;
  private Bundle loginExtras;
  private LoginHandler loginHandler;

  public LoginTask(Context paramContext, String paramString, Bundle paramBundle, LoginHandler paramLoginHandler)
  {
    super(paramContext);
    this.serviceType = paramString;
    this.loginExtras = paramBundle;
    this.loginHandler = paramLoginHandler;
  }

  @Override
  void doLogin()
  {
    CloudServiceProxy localCloudServiceProxy = CloudServiceProxy.getInstance(this.context);
    // With no proxy, no request is sent and this method never calls the handler.
    if (localCloudServiceProxy == null)
      return;
    ICloudAccount localICloudAccount = localCloudServiceProxy.getCloudAccount();
    try
    {
      localICloudAccount.login(this.serviceType, this.loginExtras, createLoginCallback(this.loginHandler));
    }
    catch (RemoteException localRemoteException)
    {
      // A RemoteException is only logged, so the handler hears nothing from this path.
      Logger.info("LoginTask", "login remote exception");
    }
  }

  @Override
  void handleError(ErrorStatus paramErrorStatus)
  {
    // A null status is reported as the timeout error, code 39.
    if (paramErrorStatus == null)
      paramErrorStatus = new ErrorStatus(39, "login timeout. retry again");
    this.loginHandler.onError(paramErrorStatus);
  }

  private IHwIDCallback createLoginCallback(LoginHandler paramLoginHandler)
  {
    return new IHwIDCallback.HwIDCallbackStub()
    {
      @Override
      public void onResult(int paramInt, Bundle paramBundle)
        throws RemoteException
      {
        // A set cancelled flag means a result came too late; it is dropped without calling the
        // handler or finish().
        if (LoginTask.this.cancelled.get())
        {
          Logger.info("LoginTask", "has cancelled by timeout, return directly");
          return;
        }
        Logger.info("LoginTask", "loginResult:retCode=" + paramInt);
        switch (paramInt)
        {
        case 0:
          paramLoginHandler.onError(new ErrorStatus(31, "Account hasnot login"));
          break;
        case 2:
          paramLoginHandler.onError(new ErrorStatus(30, "serviceToken invalid"));
          break;
        case -1:
          // -1 signals a successful login; the bundle carries the account
          HwAccount localHwAccount = new HwAccount().fromBundle(paramBundle);
          String str1 = localHwAccount.getDeviceId();
          // An empty id or the literal text "null" counts as missing, so the local device id is
          // used instead, with "" if that is null.
          if ((TextUtils.isEmpty(str1)) || ("null".equalsIgnoreCase(str1)))
          {
            str1 = DeviceInfoUtils.getDeviceId(LoginTask.this.context);
            if (str1 == null)
              str1 = "";
            localHwAccount.setDeviceId(str1);
          }
          String str2 = localHwAccount.getDeviceType();
          if ((TextUtils.isEmpty(str2)) || ("null".equalsIgnoreCase(str2)))
          {
            // The type is derived from the local device id, not from the account's own id.
            str2 = DeviceInfoUtils.getDeviceType(LoginTask.this.context, DeviceInfoUtils.getDeviceId(LoginTask.this.context));
            localHwAccount.setDeviceType(str2);
          }
          HwAccountManager.getInstance(LoginTask.this.context).saveAccount(localHwAccount);
          CloudAccount[] arrayOfCloudAccount = CloudAccountUtils.getCloudAccounts(LoginTask.this.context);
          String str3 = "";
          if (!TextUtils.isEmpty(localHwAccount.getAccountName()))
            str3 = localHwAccount.getAccountName();
          Logger.info("LoginTask", "loginResult");
          AccountNameStore.save(LoginTask.this.context, str3);
          // Finds the saved account name in the list just read back, so the handler learns which
          // entry is the current login.
          int i = CloudAccountUtils.getAccountIndex(arrayOfCloudAccount, str3);
          paramLoginHandler.onLogin(arrayOfCloudAccount, i);
          break;
        case 1:
          paramLoginHandler.onError(new ErrorStatus(29, "Signature invalid"));
          break;
        default:
          // An unknown code is only logged and the handler gets no call.
          Logger.info("LoginTask", "DONT KNOW RET_CODE:" + paramInt);
        }
        // Reached after every code, including the default branch.
        LoginTask.this.finish();
      }
    };
  }

  @Override
  public String toString()
  {
    return "LoginTask{mServiceType='" + this.serviceType + '\'' + '}';
  }
}
