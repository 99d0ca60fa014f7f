package com.example.android.notepad.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Data access object for note.To set layout mode and get layout mode.
 *
 */
public class Settings {

    /**
     * Name of the preference.
     */
    public static final String PREF_LAYOUT_MODE = "layout_mode";

    /**
     * List layout mode.
     */
    public static final int LIST_MODE = 0;

    /**
     * Grid layout mode.
     */
    public static final int GRID_MODE = 1;

    /**
     * Eagerly created singleton; it holds no preferences until getInstance is first called with a
     * context.
     */
    private static Settings sInstance = new Settings();

    private SharedPreferences mPrefs;

    /**
     * Gets the instance of {@link Settings}.
     *
     * @param context Indicate the context which initialize the instance
     * @return {@link Settings}
     */
    public static Settings getInstance(Context context) {
        // Initializes only once; the application context is kept so no activity is retained by the
        // singleton.
        if (sInstance.mPrefs == null) {
            sInstance.init(context.getApplicationContext());
        }
        return sInstance;
    }
    
    /**
     * Init an instance of settings.
     *
     * @param context Indicate the context which initialize the instance
     */
    public void init(Context context) {
        // Always writes into the shared instance, not this, so calling init on any object
        // refreshes the singleton.
        sInstance.onCreate(context);
    }

    private void onCreate(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Get the view type of note list.
     *
     * @return The type must be one of {@link #LIST_MODE} and
     *         {@link #GRID_MODE}
     */
    public int getLayoutMode() {
        // Default type is list.
        return mPrefs.getInt(PREF_LAYOUT_MODE, LIST_MODE);
    }

    /**
     * Modify the view type.
     *
     * @param isList the view type
     * @return true if modify successfully and false otherwise.
     */
    public boolean modifyLayoutMode(boolean isList) {
        // commit writes synchronously and reports success; any value other than list is stored as
        // grid mode.
        return mPrefs.edit().putInt(PREF_LAYOUT_MODE, isList ? LIST_MODE : GRID_MODE).commit();
    }
}
