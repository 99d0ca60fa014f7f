/*
 * Static entry points for version-dependent objects: getVersionConfig hands back whatever
 * VersionManager currently holds, and createWebViewClient builds an AccountWebViewClient for the
 * given context and callback.
 */
package com.huawei.hwid.vermanager;

import android.content.Context;
import android.webkit.WebViewClient;

import com.huawei.cloudservice.CloudServiceCallback;

public abstract class VersionFactory
{
    public static VersionConfig getVersionConfig()
    {
        VersionConfig localVersionConfig = VersionManager.getVersionConfig();
        return localVersionConfig;
    }

    public static WebViewClient createWebViewClient(Context paramContext, CloudServiceCallback paramCallback)
    {
        // A new client is built on each call, so separate web views never share one instance.
        WebViewClient localWebViewClient = new AccountWebViewClient(paramContext, paramCallback);
        return localWebViewClient;
    }
}
