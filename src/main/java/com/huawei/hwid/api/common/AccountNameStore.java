package com.huawei.hwid.api.common;

import android.content.Context;

/**
 * Remembers the name of the account signed in last.
 */
public final class AccountNameStore {
    private AccountNameStore() {
    }

    public static void save(Context context, String accountName) {
        // apply writes in the background. Only one name is kept, so each save replaces the one
        // before.
        context.getSharedPreferences("hwid_account_name", Context.MODE_PRIVATE).edit()
                .putString("accountName", accountName).apply();
    }
}
