package com.example.android.notepad.host;

import android.app.Application;

/**
 * The host's part (Robolectric here): registers the stand-ins of the other apps the code talks to.
 */
public final class Host {
    private Host() {
    }

    public static void registerStandIns(Application app) {
        // stand-ins: data
        //
        // stand-ins: sync
        //
        // stand-ins: reminder
        //
        // stand-ins: account
        //
        // stand-ins: main
        //
        // stand-ins: editor
        //
        // stand-ins: tags, settings, widget
    }
}
