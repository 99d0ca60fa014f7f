package com.huawei.hwid.vermanager;

final class VersionManager {
    private VersionManager() {
    }

    /**
     * This client installs no version configuration.
     */
    static VersionConfig getVersionConfig() {
        // Always null, so every caller must handle having no configuration.
        return null;
    }
}
