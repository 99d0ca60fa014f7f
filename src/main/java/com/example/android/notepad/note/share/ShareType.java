/*
 * Gives each way of sharing a note a fixed integer code and converts codes back; getType maps any
 * code other than 0 or 2 to PICTURE.
 */
package com.example.android.notepad.note.share;

/**
 * share note type
 */
public enum ShareType {
    TEXT(0), PICTURE(1), EMAIL(2);
    
    private int mValue;  
    ShareType(int value) {
        mValue = value;
    }  
    public int value() {
        return mValue;
    } 
      
    public static ShareType getType(int value) {
        if (value == TEXT.value()) {
            return TEXT;
        } else if (value == EMAIL.value()) {
            return EMAIL;
        } else {
            return PICTURE;
        }
    }
}
