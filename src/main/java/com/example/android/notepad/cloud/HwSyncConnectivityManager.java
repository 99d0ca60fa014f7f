package com.example.android.notepad.cloud;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * ConnectivityManager.
 * Use this class to answer questions
 * about the state of network connectivity.
 */
public class HwSyncConnectivityManager {
    private ConnectivityManager mConnectivityManager;

    /**
     * HwSyncConnectivityManager <br>
     * 
     * @param context context
     */
    public HwSyncConnectivityManager(Context context) {
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * hasConnectivity <br>
     * 
     * @return ture if there is a connection, or false.
     */
    public boolean hasConnectivity() {
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        // Any active network counts as connected, even before it has finished connecting or can
        // reach the internet.
        return info != null;
    }    
}
