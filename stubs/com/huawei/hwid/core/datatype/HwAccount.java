// Stand-in for the account service SDK's account record (com.huawei.hwid), read from the login result's bundle.
package com.huawei.hwid.core.datatype;

import android.os.Bundle;

public class HwAccount {
    private String accountName;
    private String deviceId;
    private String deviceType;

    public HwAccount fromBundle(Bundle bundle) {
        if (bundle != null) {
            accountName = bundle.getString("accountName");
            deviceId = bundle.getString("deviceId");
            deviceType = bundle.getString("deviceType");
        }
        return this;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("accountName", accountName);
        bundle.putString("deviceId", deviceId);
        bundle.putString("deviceType", deviceType);
        return bundle;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
