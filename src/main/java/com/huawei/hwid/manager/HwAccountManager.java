/*
 * A process-wide, in-memory list of accounts keyed by account name. saveAccount replaces the entry
 * with the same name or appends a new one. getAccounts hands out a copy, so callers can iterate
 * over it without holding the lock.
 */
package com.huawei.hwid.manager;

import android.content.Context;

import com.huawei.hwid.core.datatype.HwAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts signed in through this client, one per account name.
 */
public final class HwAccountManager {
    private static HwAccountManager instance;

    private final List<HwAccount> accounts = new ArrayList<HwAccount>();

    private HwAccountManager() {
    }

    public static synchronized HwAccountManager getInstance(Context context) {
        // Lazy creation inside the synchronized method gives one instance per process. The context
        // argument is not kept.
        if (instance == null) {
            instance = new HwAccountManager();
        }
        return instance;
    }

    public synchronized void saveAccount(HwAccount account) {
        for (int i = 0; i < accounts.size(); i++) {
            // String.valueOf keeps a stored null name from throwing here. A new account whose name
            // is null never matches, so it is appended.
            if (String.valueOf(accounts.get(i).getAccountName()).equals(account.getAccountName())) {
                accounts.set(i, account);
                return;
            }
        }
        accounts.add(account);
    }

    public synchronized List<HwAccount> getAccounts() {
        return new ArrayList<HwAccount>(accounts);
    }

    public synchronized void removeAllAccounts() {
        accounts.clear();
    }
}
