// Stand-in for the account service SDK's entry point (com.huawei.cloudservice.CloudAccount), called members only.
// It talks to the account app stand-in, com.huawei.hwid.AccountService, in this process.
package com.huawei.cloudservice;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hwid.AccountService;
import com.huawei.hwid.api.common.AccountNameStore;
import com.huawei.hwid.api.common.LoginTask;
import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.datatype.UserInfo;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.hwid.manager.HwAccountManager;

public class CloudAccount {
    private final HwAccount account;

    public CloudAccount(HwAccount account) {
        this.account = account;
    }

    /**
     * With the account app missing, it is set up on this device first; then the version is reported.
     */
    public static void initial(Context context, Bundle para, CloudRequestHandler handler) {
        if (!checkIsInstallHuaweiAccount(context)) {
            AccountService.setUp(context);
        }
        Bundle result = new Bundle();
        result.putString("versionName", AccountService.VERSION_NAME);
        handler.onFinish(result);
    }

    public static boolean checkIsInstallHuaweiAccount(Context context) {
        return AccountService.isInstalled(context);
    }

    /**
     * Signs in through the account app's login service; the handler gets the accounts or the error.
     */
    public static void getAccountsByType(Context context, String type, Bundle para, LoginHandler handler) {
        new LoginTask(context, type, para, handler).execute();
    }

    public static void clearAccountData(Context context) {
        HwAccountManager.getInstance(context).removeAllAccounts();
        AccountNameStore.save(context, "");
    }

    public Bundle getAccountInfo() {
        return account.toBundle();
    }

    /**
     * Answers the account app's user info while this account is signed in there, else "not logged in".
     */
    public void getUserInfo(Context context, String queryRange, CloudRequestHandler handler) {
        UserInfo userInfo = AccountService.getUserInfo(context, account.getAccountName());
        if (userInfo == null) {
            handler.onError(new ErrorStatus(31, "Account hasnot login"));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("userInfo", userInfo);
        handler.onFinish(bundle);
    }
}
