// Stand-in for the account service SDK's login callback (com.huawei.cloudservice): called members only.
package com.huawei.cloudservice;

import com.huawei.hwid.core.helper.handler.ErrorStatus;

public interface LoginHandler {
    void onLogin(CloudAccount[] accounts, int index);

    void onLogout(CloudAccount[] accounts, int index);

    void onError(ErrorStatus errorStatus);
}
