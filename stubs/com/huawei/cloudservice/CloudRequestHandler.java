// Stand-in for the account service SDK's request callback (com.huawei.cloudservice): called members only.
package com.huawei.cloudservice;

import android.os.Bundle;

import com.huawei.hwid.core.helper.handler.ErrorStatus;

public interface CloudRequestHandler {
    void onFinish(Bundle bundle);

    void onError(ErrorStatus errorStatus);
}
