package com.example.android.notepad;

/**
 * This class provide some info to Manifest
 */
public final class Manifest {
    /**
     * This class provide some info to permission
     */
    public static final class permission {
        /**
         *  Permission to read the notepad provider
         */
        public static final String readPermission = "com.huawei.notepad.provider.readPermission";
        /**
         *  Permission to write the notepad provider
         */
        public static final String writePermission = "com.huawei.notepad.provider.writePermission";
    }

}
