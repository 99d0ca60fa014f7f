/*
 * Abstract base describing one version's account service settings: string fields for hosts, paths,
 * client credentials, locale, device and URLs, plus abstract methods that concrete configs
 * implement to supply those URLs (some chosen by an integer index) and to build HttpClient
 * instances for a Context. Its one concrete method, formatNumber, fills a numeric placeholder in a
 * pattern string.
 */
package com.huawei.hwid.vermanager;

import android.content.Context;

import com.huawei.hwid.core.util.StringUtil;

import org.apache.http.client.HttpClient;

public abstract class VersionConfig
{
    /**
     * Fields are package-private and all start as empty strings rather than null, so a read before
     * any assignment yields "".
     */
    String accountType = "";
    String apiHost = "";
    String apiPath = "";
    String appId = "";
    String callbackUrl = "";
    String clientId = "";
    String clientSecret = "";
    String country = "";
    String deviceId = "";
    String deviceType = "";
    String downloadUrl = "";
    String errorUrl = "";
    String language = "";
    String loginUrl = "";
    String packageName = "";
    String queryUrl = "";
    String redirectUrl = "";
    String region = "";
    String registerUrl = "";
    String sessionToken = "";
    String siteDomain = "";
    String siteId = "";
    String timezone = "";
    String updateUrl = "";
    String userAgent = "";
    String versionCode = "";
    String versionName = "";

    public abstract HttpClient createHttpClient(Context paramContext);

    public abstract HttpClient createHttpClient(Context paramContext, int paramInt1, int paramInt2);

    // Puts the number (only when within 1..999, else an empty string) in place of "{0}" in the pattern.
    public String formatNumber(int paramInt, String paramString)
    {
        String str1 = "";
        // Bounds are inclusive, so 5 gives "5" and 999 gives "999", while 0, negatives or 1000
        // give "".
        if ((paramInt >= 1) && (paramInt <= 999))
        {
            String str2 = String.valueOf(paramInt);
            str1 = str2;
        }
        // The placeholder is written with backslash-escaped braces, and StringUtil.replace
        // receives it paired with its replacement.
        String[] arrayOfString = new String[2];
        arrayOfString[0] = "\\{0\\}";
        arrayOfString[1] = str1;
        return StringUtil.replace(paramString, arrayOfString);
    }

    public abstract String getApiHost();

    public abstract String getApiPath();

    public abstract String getDownloadUrl();

    public abstract String getLoginUrl();

    public abstract String getLoginUrlByIndex(int paramInt);

    public abstract String getPathByIndex(int paramInt);

    public abstract String getQueryUrl();

    public abstract String getRegisterUrl();

    public abstract String getUpdateUrl();

    public abstract String getUrlByIndex(int paramInt);
}
