// Stand-in for the account service SDK's web page callback (com.huawei.cloudservice); nothing calls a member of it.
package com.huawei.cloudservice;

public interface CloudServiceCallback {
}
