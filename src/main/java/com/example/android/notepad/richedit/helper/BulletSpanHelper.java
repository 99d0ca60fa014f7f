/*
 * Applies, toggles and reads list-style spans (bullet, number, letter, cell or plain tab) on the
 * lines an EditText selection covers. Each entry point gets line boundaries from
 * TabSpanHelper.getIndexList and treats each adjacent pair indexList[i]..indexList[i+1] as one
 * line's range. setBulletSpan uses getBulletSpan to choose between toggling the lines' shared
 * style and converting every line to the requested one, and getTabSpan builds each new span.
 * Multi-line changes record each level's first start in a SparseIntArray for
 * TabSpanHelper.checkLevels.
 */
package com.example.android.notepad.richedit.helper;

import android.text.Editable;
import android.text.Spannable;
import android.util.SparseIntArray;
import android.widget.EditText;

import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.richedit.RTUtils;
import com.example.android.notepad.richedit.span.CellSpan;
import com.example.android.notepad.richedit.span.HwBulletSpan;
import com.example.android.notepad.richedit.span.LetterSpan;
import com.example.android.notepad.richedit.span.NumberSpan;
import com.example.android.notepad.richedit.span.TabSpan;
import com.example.android.notepad.richedit.span.TitleSpan;

public class BulletSpanHelper {
    private static final String TAG = "BulletSpanHelper";

    /**
     * Line separator: setBulletSpan appends it when the text has no line boundaries, and
     * RelativeSizeSpanHelper.afterDeleteText uses it to stop span merging at line breaks.
     */
    public static final char ENTER = '\n';

    /**
     * 查询当前section的 列表类型
     *
     * @param richEdit 输入框
     * @param <T> 列表类型
     * @return 返回列表类型
     */
    @SuppressWarnings("unchecked")
    public static <T> Class<? extends TitleSpan> getBulletSpan(EditText richEdit) {
        if (richEdit == null) {
            return null;
        }
        Editable text = richEdit.getText();
        Integer[] indexList = TabSpanHelper.getIndexList(richEdit);
        if (null == indexList || indexList.length < 2) {
            return null;
        }
        Class<? extends TitleSpan> span = null;
        // With one line, the class of the first TitleSpan found is the answer, whatever else is on
        // that line.
        if (indexList.length == 2) {
            TitleSpan[] titleSpansCurrentLine = text.getSpans(indexList[0], indexList[1],
            TitleSpan.class);
            if (titleSpansCurrentLine == null || titleSpansCurrentLine.length == 0) {
                return null;
            }
            return (Class<? extends TitleSpan>) titleSpansCurrentLine[0].getClass();
        } else {
            // Lines agree only if each has a TitleSpan and the first one on each has exactly the
            // same class. One bare line or one mismatch, such as NumberSpan then LetterSpan, gives
            // null, so null means either mixed or none.
            for (int i = 0; i < indexList.length - 1; i++) {
                TitleSpan[] titleSpansCurrentLine = text.getSpans(indexList[i], indexList[i + 1],
                TitleSpan.class);
                if (titleSpansCurrentLine == null || titleSpansCurrentLine.length == 0) {
                    return null;
                } else if (span == null) {
                    span = titleSpansCurrentLine[0].getClass();
                } else if (span != titleSpansCurrentLine[0].getClass()) {
                    return null;
                }
            }
        }

        return span;

    }

    /**
     * 设置当前section的列表类型
     *
     * @param T 需要设置的列表类型
     * @param richEdit 编辑框
     * @param <T> 需要设置的列表类型
     */
    public static <T> void setBulletSpan(Class<T> T, EditText richEdit) {
        if (richEdit == null) {
            return;
        }
        Log.i(TAG, "setBulletSpan T = " + T);
        Editable text = richEdit.getText();
        int SelectionStart = richEdit.getSelectionStart();
        int SelectionEnd = richEdit.getSelectionEnd();


        Integer[] indexList = TabSpanHelper.getIndexList(richEdit);
        // With no usable boundaries, a newline is appended so the text has a line, the saved
        // selection is reapplied, and the boundaries are fetched again.
        if (null == indexList || indexList.length < 2) {
            text.append(ENTER);
            richEdit.setSelection(SelectionStart, SelectionEnd);
            indexList = TabSpanHelper.getIndexList(richEdit);
        }
        // If there is still no line range, the call ends with only the newline added.
        if (indexList == null || indexList.length < 2) {
            return;
        }

        // Single line: with no TabSpan it gets a new T span over the whole line; otherwise
        // replaceSpansIfNeed toggles it, so choosing NumberSpan on a level-1 numbered line removes
        // the numbering.
        if (indexList.length == 2) {
            TabSpan[] tabSpansCurrentLine = text.getSpans(indexList[0], indexList[1],
            TabSpan.class);
            if (tabSpansCurrentLine == null || tabSpansCurrentLine.length == 0) {
                TabSpan span = getTabSpan(T);
                text.setSpan(span, indexList[0], indexList[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                replaceSpansIfNeed(T, text, tabSpansCurrentLine, null);
            }
            TabSpanHelper.checkTabSpan(text, indexList[0]);
            return;
        }


        // Maps each list level to the start of the first span seen at that level; the replace
        // helpers fill it and TabSpanHelper.checkLevels reads it.
        SparseIntArray levelArray = new SparseIntArray();
        // find TitleSpan
        Class<? extends TitleSpan> span = getBulletSpan(richEdit);
        // When the selected lines share one TitleSpan class, each line is toggled as in the
        // single-line case and lines without a TabSpan are skipped; mixed or unstyled selections
        // are converted to T instead.
        if (span != null) {
            for (int i = 0; i < indexList.length - 1; i++) {
                TabSpan[] tabSpansCurrentLine = text.getSpans(indexList[i], indexList[i + 1],
                TabSpan.class);
                if (tabSpansCurrentLine != null && tabSpansCurrentLine.length > 0) {
                    replaceSpansIfNeed(T, text, tabSpansCurrentLine, levelArray);
                }
                TabSpanHelper.checkTabSpan(text, indexList[i]);
            }
            TabSpanHelper.checkLevels(text, levelArray);
        } else {
            replaceSpanWitnTspan(T, text, indexList, levelArray);
            TabSpanHelper.checkLevels(text, levelArray);
        }


    }


    /**
     * Converts every line to T without toggling. Existing TabSpans are swapped by replaceSpans,
     * keeping their levels. A bare line gets a new T span, and its start is stored as level 1 only
     * if no level-1 start is stored yet.
     */
    private static <T> void replaceSpanWitnTspan(Class<T> T, Editable text, Integer[] indexList, SparseIntArray levelArray) {
        for (int i = 0; i < indexList.length - 1; i++) {
            TabSpan[] tabSpansCurrentLine = text.getSpans(indexList[i], indexList[i + 1],
            TabSpan.class);
            if (tabSpansCurrentLine != null && tabSpansCurrentLine.length > 0) {
                // replace list span
                replaceSpans(T, text, tabSpansCurrentLine, levelArray);
            } else {
                TabSpan span = getTabSpan(T);
                text.setSpan(span, indexList[i], indexList[i + 1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (levelArray.indexOfKey(1) < 0) {
                    levelArray.put(1, indexList[i]);
                }
            }
        }
        TabSpanHelper.checkTabSpan(text, indexList[0]);
    }


    /**
     * Builds a fresh span for the requested class; any other class, including TabSpan.class and
     * null, gives a plain TabSpan. A new object is needed each time because setSpan on an already
     * attached span moves it instead of adding a second one.
     */
    public static <T> TabSpan getTabSpan(Class<T> T) {
        if (HwBulletSpan.class == T) {
            return new HwBulletSpan();
        } else if (CellSpan.class == T) {
            return new CellSpan();
        } else if (T == NumberSpan.class) {
            return new NumberSpan();
        } else if (LetterSpan.class == T) {
            return new LetterSpan();
        }
        return new TabSpan();
    }

    /**
     * Acts only when the caret is at offset 0, nothing is selected, and the index list holds
     * exactly one line; in any other state it returns false and changes nothing.
     */
    public static boolean deleteSpanIfNeed(EditText richEdit) {
        if (richEdit == null) {
            return false;
        }
        int SelectionStart = richEdit.getSelectionStart();
        int SelectionEnd = richEdit.getSelectionEnd();
        if (SelectionStart != 0 || SelectionEnd != 0) {
            return false;
        }
        Integer[] indexList = TabSpanHelper.getIndexList(richEdit);
        if (indexList == null || indexList.length != 2) {
            return false;
        }
        Editable text = richEdit.getText();
        TabSpan[] tabSpansCurrentLine = text.getSpans(indexList[0], indexList[1],
        TabSpan.class);
        if (tabSpansCurrentLine == null || tabSpansCurrentLine.length == 0) {
            return false;
        } else {
            // A level-1 span is removed; a deeper one drops one level over the same range, so
            // level 3 becomes level 2.
            if (tabSpansCurrentLine[0].getLevel() == 1) {
                text.removeSpan(tabSpansCurrentLine[0]);
            } else {
                int span_start = text.getSpanStart(tabSpansCurrentLine[0]);
                int span_end = text.getSpanEnd(tabSpansCurrentLine[0]);
                text.removeSpan(tabSpansCurrentLine[0]);
                tabSpansCurrentLine[0].setLevel(tabSpansCurrentLine[0].getLevel() - 1);
                text.setSpan(tabSpansCurrentLine[0], span_start, span_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Returns true only after such a change, once the line is rechecked and
            // RTUtils.refreshLineSpace has run.
            TabSpanHelper.checkTabSpan(text, indexList[0]);
            // update All line record.
            RTUtils.refreshLineSpace(richEdit);
            return true;
        }
    }


    /**
     * Toggles a line's spans toward T, keeping each span's range and level. A T span at level 1 is
     * removed, a T span at a deeper level becomes a plain TabSpan, and any other span becomes T.
     * With T = NumberSpan: NumberSpan level 1 is removed, NumberSpan level 2 becomes TabSpan level
     * 2, and HwBulletSpan level 3 becomes NumberSpan level 3.
     */
    private static <T> void replaceSpansIfNeed(Class<T> T, Editable text, TabSpan[] tabSpansCurrentLine, SparseIntArray levelArray) {
        if (T == null || text == null || tabSpansCurrentLine == null) {
            return;
        }
        Log.i(TAG, "replaceSpansIfNeed T = " + T);
        for (TabSpan span : tabSpansCurrentLine) {
            // The range is read before removal, since getSpanStart and getSpanEnd return -1 for a
            // detached span.
            int span_start = text.getSpanStart(span);
            int span_end = text.getSpanEnd(span);
            int level = span.getLevel();
            // levelArray is null on the single-line path; otherwise only the first start seen for
            // each level is kept.
            if (levelArray != null && levelArray.indexOfKey(level) < 0) {
                levelArray.put(level, span_start);
            }
            if (!T.isInstance(span) || level != 1) {
                TabSpan newSpan;
                if (T.isInstance(span) && level > 1) {
                    newSpan = getTabSpan(TabSpan.class);
                } else {
                    newSpan = getTabSpan(T);
                }
                newSpan.setLevel(level);
                text.removeSpan(span);
                text.setSpan(newSpan, span_start, span_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                text.removeSpan(span);
            }
        }
    }

    /**
     * Non-toggling variant: spans already of type T stay as they are, and every other span becomes
     * a new T with the same level and range. A null levelArray makes it return without changes.
     */
    private static <T> void replaceSpans(Class<T> T, Editable text, TabSpan[] tabSpansCurrentLine, SparseIntArray levelArray) {
        Log.i(TAG, "replaceSpans T = " + T);
        if (T == null || text == null || tabSpansCurrentLine == null || levelArray == null) {
            Log.i(TAG, "replaceSpans  no spans replce");
            return;
        }
        for (TabSpan span : tabSpansCurrentLine) {
            int span_start = text.getSpanStart(span);
            int span_end = text.getSpanEnd(span);
            int level = span.getLevel();
            if (levelArray.indexOfKey(level) < 0) {
                levelArray.put(level, span_start);
            }
            if (!T.isInstance(span)) {
                TabSpan newSpan = getTabSpan(T);
                newSpan.setLevel(level);
                text.removeSpan(span);
                text.setSpan(newSpan, span_start, span_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    public static void removeSpans(Editable text,Object[] os){
        if (text == null || os == null){
            return;
        }
        for (Object o : os){
            text.removeSpan(o);
        }
    }

}
