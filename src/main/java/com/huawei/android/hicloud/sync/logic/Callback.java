package com.huawei.android.hicloud.sync.logic;

/**
 * sdk回调类
 * 
 */
public class Callback {
}
