/*
 * Extends a tag row with a count read from the cursor's "number" column and formats that count for
 * display.
 */
package com.example.android.notepad.data;

import android.content.Context;
import android.database.Cursor;

public class TagViewData extends TagData {

    private int mNumber;

    public TagViewData(Cursor cur) {
        super(cur);
        mNumber = cur.getInt(cur.getColumnIndex("number"));
    }

    public int getNumber() {
        return mNumber;
    }

    @Override
    public String getTagName(Context context) {
        return super.getTagName(context);
    }

    /**
     * Formats the count with a leading space, so 5 gives " (5)".
     */
    public String getCountInText() {
        StringBuilder sb = new StringBuilder();
        sb.append(" ").append("(").append(String.format("%d", mNumber)).append(")");
        return sb.toString();
    }

    /**
     * Equality and hash ignore the count, so rows that differ only in number are equal.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

}
