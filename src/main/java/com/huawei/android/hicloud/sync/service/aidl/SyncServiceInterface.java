package com.huawei.android.hicloud.sync.service.aidl;

/**
 * Declares no members, so it has no state or behaviour of its own.
 */
public class SyncServiceInterface {

}
