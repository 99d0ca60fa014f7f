package com.amap.api.services.nearby;

/**
 * Stand-in for the AMap SDK's service host: the system property "amap.service.host", this machine
 * by default.
 */
final class ServiceHostConfig {
    private ServiceHostConfig() {
    }

    static String getServiceHost() {
        return System.getProperty("amap.service.host", "http://localhost");
    }
}
