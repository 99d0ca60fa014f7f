/*
 * Keeps the leveled, numbered line spans of rich text consistent while the user types, deletes or
 * changes indentation in an EditText. Lines are split on '\n', and each line's span covers the
 * line including its trailing newline and is set SPAN_EXCLUSIVE_EXCLUSIVE. Edit hooks call
 * inputText after an insertion, and beforeDeleteText then afterDeleteText around a deletion.
 * Indent actions use getIndexList to find the selected lines and then setTabSpan, deleteTabSpan or
 * getTabEnabled. Every path ends in checkTabSpan, which renumbers through checkSelf,
 * checkAfterSpan and checkLevelSpan. All state lives in the Editable's spans; the class holds
 * none.
 */
package com.example.android.notepad.richedit.helper;

import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.SparseIntArray;
import android.widget.EditText;

import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.richedit.span.TabSpan;
import com.example.android.notepad.richedit.span.TitleSpan;

import java.util.ArrayList;

public class TabSpanHelper {
    public static final String TAG = "TabSpanHelper";

    public static final char ENTER = '\n';
    /**
     * Shared zero-length result for "no lines", so callers get the same instance each time instead
     * of a new array.
     */
    private static final Integer[] sEmptyList = new Integer[0];

    /**
     * Runs after [start, end) was inserted, with before being the count of replaced characters. It
     * widens the range to the whole lines touched, handles a lone Enter, then stretches the spans
     * over those lines. Example: "abc\ndef" becomes "abc\ndXef" with start 5 and end 6; afterN
     * resolves to 7 and end to 8, beforeN is 3 and start becomes 4, so the range is the line
     * "dXef".
     */
    public static void inputText(EditText editText, int start, int end, int before) {
        Log.i(TAG, "inputText text =    start = " + start + "   end = " + end);
        if (editText == null || start > end || start < 0 || editText.length() < end) {
            return;
        }

        Editable editable = editText.getText();
        int originalStart = start;
        int originalEnd = end;
        // afterN is the first newline at or after the insertion; beforeN is the last newline
        // before it, or -1 on the first line.
        int afterN = editable.toString().indexOf(ENTER, start);
        int beforeN = start > 0 ? editable.toString().lastIndexOf(ENTER, start - 1) : -1;
        // With no newline after, the last index is used so that end + 1 reaches the text length.
        afterN = afterN < 0 ? editable.length() - 1 : afterN;
        // afterN falls before start only when the insertion sits at the very end of the text; the
        // original end is then kept.
        end = afterN >= start ? afterN : end;
        // Includes the line's own newline in the range, without passing the text length.
        end = end < editable.length() ? end + 1 : end;
        start = beforeN == -1 ? 0 :
                (beforeN + 1 < start) ? beforeN + 1 : start;
        Log.i(TAG, "inputText end " +
                "text =    start = " + start + "   end = " + end + "   afterN = " + afterN + "   beforeN = " + beforeN);
        // inputEnter runs first because it may add, move or delete characters and spans;
        // updateOldSpanIndex then re-fits spans to [start, end).
        inputEnter(editText, start, end, before, editable, originalStart, originalEnd);
        updateOldSpanIndex(start, end, editable);
    }

    /**
     * Acts only when exactly one character was inserted and it is '\n'. If the widened range
     * equals the inserted newline and nothing was replaced, Enter was pressed at a line start or
     * on an empty line. Example: "abc\ndef" becomes "abc\n\ndef" with start 4 and end 5, and both
     * ranges match.
     */
    private static void inputEnter(EditText editText, int start, int end, int before, Editable editable, int originalStart, int originalEnd) {
        if (originalEnd - 1 == originalStart && ENTER == editable.charAt(originalStart)) {
            if (originalStart == start && originalEnd == end && before == 0) {
                // The new empty line [start, end) takes its span from the pushed-down line now at
                // [start + 1, end + 1).
                addSpanFromOld(editText, start, end, start + 1, end + 1, true);
            } else {
                // Enter split a line: the part before the split, [start, end), is the source, and
                // the new span starts at end, after the newline.
                addSpanFromOld(editText, end, end, start, end, false);
            }
        }
    }

    /**
     * Sets every TabSpan overlapping the line range to exactly [start, end), so a span left short
     * or split by the edit covers the whole line again. It then renumbers from start and updates
     * the relative-size spans over the same range.
     */
    private static void updateOldSpanIndex(int start, int end, Editable editable) {
        if (start < 0 || end > editable.length()) {
            return;
        }
        TabSpan[] tabSpans = editable.getSpans(start, end, TabSpan.class);
        if (tabSpans != null && tabSpans.length > 0) {
            TabSpanHelper.updateSpans(editable, tabSpans, start, end);
            TabSpanHelper.checkTabSpan(editable, start);
        }
        RelativeSizeSpanHelper.updateRelativeSizeSpan(editable, start, end);
    }

    /**
     * Records each TitleSpan level overlapping the range as a key in levelArray, with start as the
     * value; repeated levels just store start again. It returns null when there is no title span
     * or an argument is invalid, and it requires end to be strictly inside the text. checkLevels
     * consumes the map.
     */
    public static SparseIntArray getCheckLevelMap(Editable editable, int start, int end,
                                                  SparseIntArray levelArray) {
        if (editable == null || start > end || start < 0 || editable.length() <= end || levelArray == null) {
            return null;
        }
        TitleSpan[] titleSpans = editable.getSpans(start, end, TitleSpan.class);
        if (titleSpans == null || titleSpans.length == 0) {
            return null;
        }
        for (TitleSpan titleSpan : titleSpans) {
            int level = titleSpan.getLevel();
            levelArray.put(level, start);
        }
        return levelArray;
    }

    /**
     * Runs before [start, end) is removed. If a span covers start, it is stretched to the end of
     * the line holding end, and the span there is dropped, so the merged line keeps the first
     * line's span. If none covers start, the end line's span is dropped. Example: "a\nb\n" with A
     * on [0, 2) and B on [2, 4); deleting [1, 2) removes B and sets A to [0, 4), which becomes
     * "ab\n".
     */
    public static void beforeDeleteText(Editable editable, int start, int end) {
        Log.i(TAG, "beforeDeleteText    start = " + start + "   end = " + end);
        if (editable == null || start > end || start < 0 || editable.length() <= end) {
            return;
        }
        int afterN = editable.toString().indexOf(ENTER, end);
        TabSpan[] startSpans = editable.getSpans(start, start + 1, TabSpan.class);
        TabSpan[] endSpans = editable.getSpans(end, end + 1, TabSpan.class);
        // More than one span at either point is not handled, and nothing changes.
        if (startSpans == null || endSpans == null || startSpans.length > 1 || endSpans.length > 1) {
            Log.w(TAG, "spans is null or spans length is long");
            return;
        }

        if (startSpans.length == 0) {
            removeSpans(editable, endSpans);
        } else {
            int newSpanStart = editable.getSpanStart(startSpans[0]);
            // With no newline after end, the last index is used so that afterN + 1 is the text
            // length.
            afterN = afterN < 0 ? editable.length() - 1 : afterN;
            // Without a span at end, the merged line ends after the newline that follows end.
            int newSpanEnd = endSpans.length == 0 ? afterN + 1 : editable.getSpanEnd(endSpans[0]);
            removeSpans(editable, endSpans);
            editable.setSpan(startSpans[0], newSpanStart, newSpanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Spans were already joined by beforeDeleteText, so only renumbering from the deletion point
     * remains.
     */
    public static void afterDeleteText(Editable editable, int start) {
        Log.i(TAG, "afterDeleteText start = " + start);
        checkTabSpan(editable, start);
    }

    /**
     * Index 0 becomes true when any selected line has a TabSpan. Index 1 becomes true when any
     * selected line has none or has one below level 5. Both stay false for a null editor or an
     * empty line list.
     */
    public static boolean[] getTabEnabled(EditText editText) {
        boolean[] booleans = new boolean[]{false, false};

        if (editText == null) {
            return booleans;
        }
        Editable editable = editText.getText();
        Integer[] initList = getIndexList(editText);
        if (initList == null || initList.length == 0) {
            return booleans;
        }

        // Consecutive entries of the index list bound one line each, so n entries describe n - 1
        // lines.
        for (int i = 0; i < initList.length - 1; i++) {
            int start = initList[i];
            int end = initList[i + 1];
            TabSpan[] tabSpans = editable.getSpans(start, end, TabSpan.class);
            if (tabSpans == null || tabSpans.length == 0) {
                booleans[1] = true;
                continue;
            }
            booleans[0] = true;
            int level = tabSpans[0].getLevel();
            if (level < 5) {
                booleans[1] = true;
            }
        }
        return booleans;
    }

    /**
     * Gives each selected line without a TabSpan a new one over the whole line, and raises the
     * level of existing ones. Renumbering then starts from the first selected line.
     */
    public static void setTabSpan(EditText editText) {
        Log.i(TAG, "setTabSpan");
        if (editText == null) {
            return;
        }
        Editable editable = editText.getText();
        Integer[] initList = getIndexList(editText);
        if (initList == null || initList.length == 0) {
            return;
        }

        for (int i = 0; i < initList.length - 1; i++) {
            int start = initList[i];
            int end = initList[i + 1];
            TabSpan[] tabSpans = editable.getSpans(start, end, TabSpan.class);
            if (tabSpans == null || tabSpans.length == 0) {
                editable.setSpan(new TabSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // Every TabSpan overlapping the line is raised, not only the first one.
                addTabSpansLevel(editable, tabSpans);
            }
        }
        checkTabSpan(editable, initList[0]);
    }

    /**
     * Lowers the first TabSpan on each selected line by one level, removing it at level 1, and
     * renumbers from that line. A null editor yields no work, because getIndexList returns the
     * empty array.
     */
    public static void deleteTabSpan(EditText editText) {
        if (editText == null) {
            return;
        }
        Editable editable = editText.getText();
        Integer[] initList = getIndexList(editText);
        for (int i = 0; i < initList.length - 1; i++) {
            int start = initList[i];
            int end = initList[i + 1];
            TabSpan[] tabSpans = editable.getSpans(start, end, TabSpan.class);
            if (tabSpans.length > 0) {
                removeTabSpan(editable, tabSpans[0], start, end);
                checkTabSpan(editable, start);
            }
        }
    }

    /**
     * Reads the span's current bounds; a span not attached to this Editable reports -1 and is left
     * alone.
     */
    private static void removeTabSpan(Editable editable, TabSpan tabSpan) {
        if (editable == null || tabSpan == null) {
            return;
        }
        int start = editable.getSpanStart(tabSpan);
        int end = editable.getSpanEnd(tabSpan);
        if (start < 0 || end < 0) {
            return;
        }
        removeTabSpan(editable, tabSpan, start, end);
    }

    /**
     * Above level 1 the span is lowered and set again on the same range, so the Editable reports
     * the span as changed; at level 1 it is removed.
     */
    private static void removeTabSpan(Editable editable, TabSpan tabSpan, int start, int end) {
        if (editable == null || tabSpan == null || start < 0 || end > editable.length() || start > end) {
            return;
        }
        int level = tabSpan.getLevel();
        if (level > 1) {
            tabSpan.removeLevel();
            editable.setSpan(tabSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            editable.removeSpan(tabSpan);
        }
    }

    /**
     * Removes every span of the given class across the whole text.
     */
    public static <T> void removeSpans(Editable editable, Class<T> aClass) {
        if (editable == null || aClass == null) {
            return;
        }
        Object[] spans = editable.getSpans(0, editable.length(), aClass);
        removeSpans(editable, spans);
    }

    public static void removeSpans(Editable editable, Object[] spans) {
        if (editable == null || spans == null) {
            return;
        }
        for (Object span : spans) {
            editable.removeSpan(span);
        }
    }

    /**
     * Raises each span's level and sets it again at its current bounds, which also makes it
     * SPAN_EXCLUSIVE_EXCLUSIVE.
     */
    public static void addTabSpansLevel(Editable editable, TabSpan[] spans) {
        Log.i(TAG, "addTabSpansBeforeLeadingSpan");
        if (editable == null || spans == null) {
            return;
        }
        for (TabSpan span : spans) {
            int spanStart = editable.getSpanStart(span);
            int spanEnd = editable.getSpanEnd(span);
            span.addLevel();
            editable.setSpan(span, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Removes and re-adds each span at its current bounds with SPAN_EXCLUSIVE_EXCLUSIVE flags, so
     * listeners see it change.
     */
    public static void refreshSpans(Editable editable, Object[] spans) {
        if (editable == null || spans == null) {
            return;
        }
        for (Object span : spans) {
            int spanStart = editable.getSpanStart(span);
            int spanEnd = editable.getSpanEnd(span);
            editable.removeSpan(span);
            editable.setSpan(span, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Keeps each span's start and moves only its end to end.
     */
    public static void updateSpans(Editable editable, Object[] spans, int end) {
        if (editable == null || spans == null) {
            return;
        }
        for (Object span : spans) {
            int spanStart = editable.getSpanStart(span);
            editable.removeSpan(span);
            editable.setSpan(span, spanStart, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Copies the first TabSpan on [originalStart, originalEnd) onto [start, end) as a new span
     * from BulletSpanHelper, with the same class and level. The before flag is true when the new
     * line lies above the source line. Size spans are copied afterwards, even when no TabSpan was
     * found.
     */
    private static void addSpanFromOld(EditText editText, int start, int end, int originalStart, int originalEnd, boolean before) {
        if (editText == null || start < 0 || originalStart < 0
                || end > editText.length() || originalEnd > editText.length()) {
            return;
        }
        Log.i(TAG, "addSpanFromOld  text.length = " + editText.length() + "   start = " + start + "   end = " + end + "   oldStart = " + originalStart
                + "   oldEnd = " + originalEnd + "   isBefore = " + before);
        Editable editable = editText.getText();
        TabSpan[] tabSpans = editable.getSpans(originalStart, originalEnd, TabSpan.class);
        if (tabSpans != null && tabSpans.length > 0) {
            Class<? extends TabSpan> bullClass = tabSpans[0].getClass();
            int level = tabSpans[0].getLevel();
            int number = tabSpans[0].getNumber();
            TabSpan span = BulletSpanHelper.getTabSpan(bullClass);
            span.setLevel(level);
            // The pushed-down source line is itself empty, so the Enter is undone. The inserted
            // newline before originalStart is deleted, the old span moves onto [start, end), it
            // loses one level or is removed at level 1, and the cursor returns to the line.
            if (before && ENTER == editable.charAt(originalStart)) {
                editable.removeSpan(tabSpans[0]);
                editable.delete(originalStart - 1, originalStart);
                editable.setSpan(tabSpans[0], start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                removeTabSpan(editable, tabSpans[0]);
                editText.setSelection(originalStart - 1);
                return;
            }

            if (before) {
                // The new line above takes the old number, and the old line counts one higher.
                span.setNumber(number);
                tabSpans[0].addNumber();
            } else {
                // After a split the old span had grown over both halves. Example: the span on
                // "abcdef" grows to [0, 7) once "\n" is inserted at 3, so the new span gets [4, 7)
                // and number + 1. updateOldSpanIndex later trims the old span to [0, 4).
                end = editable.getSpanEnd(tabSpans[0]);
                end = end <= -1 ? editable.length() : end;
                span.setNumber(number + 1);
            }

            // The old span ends before start when Enter was typed at the end of the text. Example:
            // "ab" with a span on [0, 2) becomes "ab\n"; start is 3 and end is 2, so a newline is
            // appended and the new span covers [3, 4).
            if (start > end) {
                editable.append(ENTER);
                editText.setSelection(start);
                end = start + 1;
            }
            editable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        addSizeSpanFromOld(editText, editable, start, end, originalStart, originalEnd, before);
    }

    /**
     * Copies the first RelativeSizeSpan of the source range onto the new line, following the same
     * before and after rule as addSpanFromOld. When the range is empty, it passes the source
     * range's size index to RelativeSizeSpanHelper.setRTTextSize instead of adding a span.
     */
    private static void addSizeSpanFromOld(EditText editText, Editable editable, int start, int end, int originalStart, int originalEnd, boolean before) {
        RelativeSizeSpan[] relativeSizeSpans = editable.getSpans(originalStart, originalEnd, RelativeSizeSpan.class);
        if (relativeSizeSpans != null && relativeSizeSpans.length > 0) {
            RelativeSizeSpan span = RelativeSizeSpanHelper.getTextRelativeSizeSpan(relativeSizeSpans[0]);
            if (!before) {
                end = editable.getSpanEnd(relativeSizeSpans[0]);
                end = end <= -1 ? editable.length() : end;
            }
            if (start > end) {
                int textSizeIndex = RelativeSizeSpanHelper.getTextSizeIndex(editText, originalStart, originalEnd);
                RelativeSizeSpanHelper.setRTTextSize(editText, textSizeIndex);
                return;
            }
            editable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Sets each span to exactly [start, end); an out-of-range or reversed range changes nothing.
     */
    public static void updateSpans(Editable editable, Object[] spans, int start, int end) {
        if (editable == null || spans == null || start < 0 || end > editable.length() || start > end) {
            return;
        }
        for (Object span : spans) {
            editable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Unlike updateSpans, it does not check the range, so callers must pass bounds within the
     * text.
     */
    public static void addSpans(Editable editable, Object[] spans, int start, int end) {
        if (editable == null || spans == null) {
            return;
        }
        for (Object span : spans) {
            editable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Returns the start offset of each line touched by the selection, followed by the offset one
     * past the last line's newline. Example: for "ab\ncd\nef" with the cursor at 4, beforeN
     * becomes 3 and afterN 5, and the result is [3, 6], the line "cd\n". At selection start 0,
     * lastIndexOf with -1 gives -1, so beforeN becomes 0.
     */
    public static Integer[] getIndexList(EditText editText) {
        if (editText == null) {
            return sEmptyList;
        }

        Editable editable = editText.getText();
        int selectStartIndex = editText.getSelectionStart();
        int selectEndIndex = editText.getSelectionEnd();

        int beforeN = editable.toString().lastIndexOf(ENTER, selectStartIndex - 1);
        int afterN = editable.toString().indexOf(ENTER, selectEndIndex);

        beforeN = beforeN + 1;
        afterN = afterN < 0 ? editable.length() - 1 : afterN;
        // Happens for empty text, or for a cursor after a trailing newline. Example: "ab\n" with
        // the cursor at 3 gives beforeN 3 and afterN 2, so the empty last line yields no entries.
        if (beforeN > afterN) {
            return sEmptyList;
        }

        Integer[] ints = getIndexesOf(editable.toString(), ENTER, beforeN, afterN);
        return ints;
    }

    public static Integer[] getIndexList(String text, int selectStartIndex, int selectEndIndex) {
        // Unlike the EditText overload, this one rejects a selection starting at 0.
        if (text == null || selectStartIndex < 1 || selectEndIndex > text.length()) {
            return sEmptyList;
        }

        int beforeN = text.lastIndexOf(ENTER, selectStartIndex - 1);
        int afterN = text.indexOf(ENTER, selectEndIndex);

        beforeN = beforeN + 1;
        afterN = afterN < 0 ? text.length() - 1 : afterN;
        if (beforeN > afterN) {
            return sEmptyList;
        }

        Integer[] ints = getIndexesOf(text, ENTER, beforeN, afterN);
        return ints;
    }

    /**
     * Adds index + 1 for each newline at or before end, with chart being the character searched
     * for. It then makes sure start is first and end + 1 is last, so the result is a sorted list
     * of line starts closing with the range end.
     */
    private static Integer[] getIndexesOf(String text, int chart, int start, int end) {
        Log.i(TAG, "getIndexesOf   start = " + start + "   end = " + end);
        ArrayList<Integer> indexes = new ArrayList<>();
        if (start > end) {
            return sEmptyList;
        }
        int index = text.indexOf(chart, start);
        // index - 1 < end accepts a newline at end itself, which closes the last line.
        while (index - 1 < end && index != -1) {
            indexes.add(index + 1);
            index = text.indexOf(chart, index + 1);
        }
        if (-1 == indexes.indexOf(start)) {
            indexes.add(0, start);
        }
        if (-1 == indexes.lastIndexOf(end + 1)) {
            indexes.add(end + 1);
        }
        Integer[] integer = indexes.toArray(new Integer[0]);
        return integer;
    }

    /**
     * Renumbers the lines after a title span. Deeper levels are skipped, and a line with no title
     * or a shallower level stops the walk. A same-level, same-class span takes the next number. A
     * same-level span of another class restarts at 1 and continues from itself, unless it already
     * has 1.
     */
    private static void checkAfterSpan(Spannable editable, TitleSpan titleSpan, int originalStart, int originalEnd) {
        if (editable == null || originalEnd == editable.length()) {
            return;
        }
        int number = titleSpan.getNumber();
        int level = titleSpan.getLevel();
        int afterN = editable.toString().indexOf(ENTER, originalEnd);

        Log.i(TAG, "do while number = " + number + "   level = " + level + "   afterN = " + afterN);
        while (true) {
            // afterN is each later line's newline, and the span found over that single character
            // is the span of that line.
            afterN = afterN < 0 ? editable.length() - 1 : afterN;
            TitleSpan[] titleSpans = editable.getSpans(afterN, afterN + 1, TitleSpan.class);
            if (null == titleSpans || titleSpans.length == 0) {
                return;
            }
            Class<? extends TitleSpan> aClass = titleSpan.getClass();

            if (level > titleSpans[0].getLevel()) {
                return;
            } else if (level == titleSpans[0].getLevel()) {
                if (!aClass.isInstance(titleSpans[0])) {
                    if (1 == titleSpans[0].getNumber()) {
                        return;
                    }
                    titleSpans[0].setNumber(1);

                    int spanStart = editable.getSpanStart(titleSpans[0]);
                    int spanEnd = editable.getSpanEnd(titleSpans[0]);
                    checkAfterSpan(editable, titleSpans[0], spanStart, spanEnd);
                    return;
                } else {
                    titleSpans[0].setNumber(++number);
                }
            }

            // The last character was reached, so no line follows.
            if (afterN == editable.length() - 1) {
                return;
            }
            afterN = editable.toString().indexOf(ENTER, afterN + 1);
        }
    }

    /**
     * For each level recorded by getCheckLevelMap, renumbers the first later line at that level
     * and the lines after it.
     */
    public static void checkLevels(Spannable editable, SparseIntArray levelArray) {
        if (editable == null || levelArray == null) {
            return;
        }
        int size = levelArray.size();
        for (int i = 0; i < size; i++) {
            int level = levelArray.keyAt(i);
            int start = levelArray.valueAt(i);
            checkLevelSpan(editable, start, level);
        }
    }

    /**
     * Looks at the lines after the one containing start, stopping at the first line with no title.
     * The first line at checkLevel is renumbered against earlier lines and then its followers.
     * Levels below 1 are ignored, so checking level - 1 from level 1 does nothing.
     */
    private static void checkLevelSpan(Spannable text, int start, int checkLevel) {
        if (text == null || checkLevel < 1 || start < 0 || start >= text.length()) {
            return;
        }
        int end = text.toString().indexOf(ENTER, start);
        // The line holding start is the last line, so there is nothing after it.
        if (end < 0 || end == text.length() - 1) {
            return;
        }

        int afterN = text.toString().indexOf(ENTER, end + 1);
        Log.i(TAG, "checkLowLevel   start = " + start + "    afterN = " + afterN + "   checkLevel = " + checkLevel);
        while (true) {
            afterN = afterN < 0 ? text.length() - 1 : afterN;
            TitleSpan[] titleSpans = text.getSpans(afterN, afterN + 1, TitleSpan.class);
            if (titleSpans == null || titleSpans.length == 0) {
                return;
            }

            if (checkLevel == titleSpans[0].getLevel()) {
                int spanStart = text.getSpanStart(titleSpans[0]);
                int spanEnd = text.getSpanEnd(titleSpans[0]);
                checkSelf(text, titleSpans[0], spanStart, spanEnd);
                checkAfterSpan(text, titleSpans[0], spanStart, spanEnd);
                return;
            }
            if (afterN == (text.length() - 1)) {
                return;
            }
            afterN = text.toString().indexOf(ENTER, afterN + 1);
        }
    }

    /**
     * Sets originSpan's number from the nearest earlier title at the same level. It walks up past
     * deeper levels and resets to 1 at the start of the text, at a line without a title, at a
     * shallower level, or at a different list type.
     */
    private static void checkSelf(Spannable editable, TitleSpan originSpan, int originalStart, int originalEnd) {
        if (editable == null || originSpan == null || originalStart > originalEnd) {
            return;
        }
        if (originalStart < 1) {
            originSpan.setNumber(1);
            return;
        }

        // beforeIndex is the newline ending the previous line; the span over it is that line's
        // span.
        int beforeIndex = editable.toString().lastIndexOf(ENTER, originalStart - 1);
        while (true) {
            if (beforeIndex < 0) {
                beforeIndex = 0;
            }
            TitleSpan[] titleSpans = editable.getSpans(beforeIndex, beforeIndex + 1, TitleSpan.class);
            if (titleSpans == null || titleSpans.length == 0) {
                originSpan.setNumber(1);
                return;
            } else {
                int level = originSpan.getLevel();
                Class<? extends TitleSpan> aClass = originSpan.getClass();
                if (level == titleSpans[0].getLevel()) {
                    if (!aClass.isInstance(titleSpans[0])) {
                        originSpan.setNumber(1);
                    } else {
                        int number = titleSpans[0].getNumber();
                        if (number + 1 == originSpan.getNumber()) {
                            return;
                        }
                        originSpan.setNumber(number + 1);
                    }
                    return;
                } else if (beforeIndex <= 0 || titleSpans[0].getLevel() < level) {
                    originSpan.setNumber(1);
                    return;
                }
            }
            // A deeper previous line is skipped by moving to the newline before it.
            beforeIndex = editable.toString().lastIndexOf(ENTER, beforeIndex - 1);
        }
    }

    /**
     * When start is mid-line and the character before it carries TabSpans, all of them are removed
     * and the first is set again over the whole line. Example: in "ab\ncd" with start 4, the line
     * is [3, 5).
     */
    public static void checkTabSpanEnd(Editable editable, int start) {
        if (editable == null || start <= 0 || editable.length() <= start) {
            return;
        }
        char charAt = editable.charAt(start - 1);
        if (charAt == ENTER) {
            return;
        }
        TabSpan[] spans = editable.getSpans(start - 1, start, TabSpan.class);
        if (spans == null || spans.length == 0) {
            return;
        }
        int n = editable.toString().lastIndexOf(ENTER, start - 1);
        int aN = editable.toString().indexOf(ENTER, start);
        int newStart = n + 1;
        aN = aN < 0 ? editable.length() - 1 : aN;
        int newEnd = aN + 1;

        removeSpans(editable, spans);
        editable.setSpan(spans[0], newStart, newEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Entry point for renumbering around offset start. A title span there gets its own number
     * fixed, its followers renumbered, and the first later lines one level above and below
     * checked. Without a title span, later lines at the TabSpan's level (1 if none) and its
     * neighbours are checked instead.
     */
    public static void checkTabSpan(Spannable editable, int start) {
        Log.i(TAG, "checkAfterSpan start = " + start);
        if (editable == null || start < 0 || start >= editable.length()) {
            return;
        }
        TitleSpan[] titleSpans = editable.getSpans(start, start + 1, TitleSpan.class);
        if (null == titleSpans || titleSpans.length <= 0) {
            TabSpan[] tabSpans = editable.getSpans(start, start + 1, TabSpan.class);
            int level = 1;
            if (tabSpans != null && tabSpans.length > 0) {
                level = tabSpans[0].getLevel();
            }
            checkLevelSpan(editable, start, level);
            checkLevelSpan(editable, start, level - 1);
            checkLevelSpan(editable, start, level + 1);
            return;
        }
        int spanStart = editable.getSpanStart(titleSpans[0]);
        int spanEnd = editable.getSpanEnd(titleSpans[0]);
        checkSelf(editable, titleSpans[0], spanStart, spanEnd);
        checkAfterSpan(editable, titleSpans[0], spanStart, spanEnd);
        checkLevelSpan(editable, spanStart, titleSpans[0].getLevel() - 1);
        checkLevelSpan(editable, spanStart, titleSpans[0].getLevel() + 1);
    }
}
