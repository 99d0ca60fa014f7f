package com.huawei.android.hwsyncsdk;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
