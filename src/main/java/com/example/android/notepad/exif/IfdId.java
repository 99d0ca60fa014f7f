package com.example.android.notepad.exif;

/**
 * IFD ID definition.
 * <p><b>You should know how Exif is constructed before using the definition.</b>
 */
public interface IfdId {
    /**
     * Values are contiguous from 0, so they can index arrays sized by TYPE_IFD_COUNT.
     */
    final int TYPE_IFD_0 = 0;
    final int TYPE_IFD_1 = 1;
    final int TYPE_IFD_EXIF = 2;
    final int TYPE_IFD_INTEROPERABILITY = 3;
    final int TYPE_IFD_GPS = 4;
    /**
     * Count of the ids above, not an id itself; keep it one past the last id when adding one.
     */
    final int TYPE_IFD_COUNT = 5;
}
