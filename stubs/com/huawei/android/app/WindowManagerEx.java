/*
 * Stand-in for the vendor OS framework's com.huawei.android.app.WindowManagerEx: reports the
 * display's real size in pixels.
 */
package com.huawei.android.app;

import android.content.res.Resources;
import android.graphics.Point;
import android.os.RemoteException;
import android.util.DisplayMetrics;

public class WindowManagerEx {
    /**
     * Puts the size of the default display into outSize. The two ints (display id, user) are
     * accepted for the callers; only the default display exists here.
     */
    public static void getDisplaySize(int displayId, int userId, Point outSize)
            throws RemoteException {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        outSize.set(dm.widthPixels, dm.heightPixels);
    }
}
