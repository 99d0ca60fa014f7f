package com.huawei.hwid.vermanager;

import android.content.Context;
import android.webkit.WebViewClient;

import com.huawei.cloudservice.CloudServiceCallback;

/**
 * The web view client of the account pages, made for a context and a callback, which it does not use.
 */
class AccountWebViewClient extends WebViewClient {
    /**
     * Nothing is overridden, so it behaves exactly as a plain WebViewClient.
     */
    AccountWebViewClient(Context context, CloudServiceCallback callback) {
    }
}
