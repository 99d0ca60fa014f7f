package com.amap.api.services.core;

/**
 * Stand-in for the AMap search SDK's settings; the stand-in searches answer locally, whatever
 * protocol is set.
 */
public class ServiceSettings {
    private static final ServiceSettings INSTANCE = new ServiceSettings();

    public static ServiceSettings getInstance() {
        return INSTANCE;
    }

    public void setProtocol(int protocol) {
    }
}
