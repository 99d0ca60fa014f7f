package com.example.android.notepad.host;

import android.app.Application;

import com.huawei.ca.AlarmServiceProvider;

import org.robolectric.Robolectric;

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
        Robolectric.setupContentProvider(AlarmServiceProvider.class, AlarmServiceProvider.AUTHORITY);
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
