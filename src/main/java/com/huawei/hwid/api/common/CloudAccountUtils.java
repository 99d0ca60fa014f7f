/*
 * Turns the account manager's stored accounts into CloudAccount objects and finds an account by
 * name among them. getCloudAccounts wraps the copy that getAccounts returns, making one
 * CloudAccount per stored account in the same order.
 */
package com.huawei.hwid.api.common;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.cloudservice.CloudAccount;
import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.manager.HwAccountManager;

import java.util.List;

public final class CloudAccountUtils {
    private CloudAccountUtils() {
    }

    public static CloudAccount[] getCloudAccounts(Context context) {
        List<HwAccount> accounts = HwAccountManager.getInstance(context).getAccounts();
        // The array is sized from the snapshot, so it is empty rather than null when no account is
        // stored.
        CloudAccount[] cloudAccounts = new CloudAccount[accounts.size()];
        for (int i = 0; i < cloudAccounts.length; i++) {
            cloudAccounts[i] = new CloudAccount(accounts.get(i));
        }
        return cloudAccounts;
    }

    /**
     * The index of the account with this name, or -1.
     */
    public static int getAccountIndex(CloudAccount[] accounts, String accountName) {
        for (int i = 0; i < accounts.length; i++) {
            // TextUtils.equals counts two nulls as equal, so a null name matches an account whose
            // accountName entry is missing. The first match wins.
            if (TextUtils.equals(accounts[i].getAccountInfo().getString("accountName"), accountName)) {
                return i;
            }
        }
        return -1;
    }
}
