package com.huawei.hwid.vermanager;

import android.content.Context;
import android.webkit.WebViewClient;

import com.huawei.cloudservice.CloudServiceCallback;

/**
 * The web view client of the account pages, bound to a context and a callback.
 */
class AccountWebViewClient extends WebViewClient {
    private final Context context;
    private final CloudServiceCallback callback;

    AccountWebViewClient(Context context, CloudServiceCallback callback) {
        this.context = context;
        this.callback = callback;
    }
}
