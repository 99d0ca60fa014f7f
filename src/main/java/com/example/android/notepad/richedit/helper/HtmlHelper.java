/*
 * Holds constants shared by the rich-edit helpers, namely string keys, the image placeholder
 * character and integer list-type codes, and maps a TabSpan to its type code.
 */
package com.example.android.notepad.richedit.helper;

import com.example.android.notepad.richedit.span.CellSpan;
import com.example.android.notepad.richedit.span.HwBulletSpan;
import com.example.android.notepad.richedit.span.LetterSpan;
import com.example.android.notepad.richedit.span.NumberSpan;
import com.example.android.notepad.richedit.span.TabSpan;

public class HtmlHelper {
    public static final String KEY_TYPE = "type";
    public static final String KEY_NUMBER = "number";
    public static final String KEY_LEVEL = "level";
    /**
     * U+FFFC, the Unicode object replacement character; ImageHelper inserts it as the single
     * character an ImageSpan covers.
     */
    public static final String IMAGE_STRING = "\ufffc";
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_TAB = 1;
    public static final int TYPE_NUMBER = 2;
    public static final int TYPE_LETTER = 3;
    public static final int TYPE_BULLET = 4;
    public static final int TYPE_CELL = 5;


    /**
     * Checks subclasses in the order NumberSpan, LetterSpan, HwBulletSpan, CellSpan. Null and a
     * plain TabSpan both give TYPE_TAB, and this method never returns TYPE_DEFAULT.
     */
    public static int getTabSpanType(TabSpan tabSpan) {
        if (tabSpan == null) {
            return TYPE_TAB;
        }
        int type = TYPE_TAB;
        if (tabSpan instanceof NumberSpan) {
            type = TYPE_NUMBER;
        } else if (tabSpan instanceof LetterSpan) {
            type = TYPE_LETTER;
        } else if (tabSpan instanceof HwBulletSpan) {
            type = TYPE_BULLET;
        } else if (tabSpan instanceof CellSpan) {
            type = TYPE_CELL;
        }
        return type;
    }


}
