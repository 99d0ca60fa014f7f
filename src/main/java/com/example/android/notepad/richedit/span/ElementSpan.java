/*
 * Holds an element kind parsed case-insensitively from the strings Text, Attachment or Bullet,
 * plus a settable start offset.
 */
package com.example.android.notepad.richedit.span;

public class ElementSpan {
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_ATTACHMENT = 2;
    public static final int TYPE_BULLET = 3;
    private int mSpanStart;
    public int mType;
    /**
     * Any other string, including null, leaves mType at 0, which matches none of the TYPE
     * constants.
     */
    public ElementSpan(String type) {
        if ("Text".equalsIgnoreCase(type)) {
            mType = TYPE_TEXT;
        } else if ("Attachment".equalsIgnoreCase(type)) {
            mType = TYPE_ATTACHMENT;
        } else if ("Bullet".equalsIgnoreCase(type)) {
            mType = TYPE_BULLET;
        }
    }

    public int getSpanStart() {
        return mSpanStart;
    }

    public void setSpanStart(int start) {
        mSpanStart = start;
    }
}
