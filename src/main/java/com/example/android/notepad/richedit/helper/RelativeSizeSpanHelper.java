/*
 * Manages relative font-size spans using five fixed proportions chosen by index, with index 1
 * (1.0) as the default. A static current index, set by setSize, setRTTextSize and
 * setRTTextSizeTab, decides the size given to new text in inputText and updateRelativeSizeSpan.
 * Readers map a span's proportion back to an index, either per line through
 * TabSpanHelper.getIndexList or for a plain range. Writers trim, split, extend or merge
 * RelativeSizeSpans.
 */
package com.example.android.notepad.richedit.helper;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.EditText;

import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.richedit.span.TabSpan;

public class RelativeSizeSpanHelper {

    private static final int DEFAULT_SIZE_INDEX = 1;
    /**
     * Proportions for indexes 0 to 4; a proportion missing from this table reads back as the
     * default index.
     */
    private static final float[] mSizes = {0.85f, 1f, 1.15f, 1.3f, 1.45f};
    private static final int DEFAULT_FONT_SIZE = 15;
    private static final String TAG = "RelativeSizeSpanHelper";
    /**
     * Static, so it is shared by every editor and persists until resetSize or a setter changes it.
     */
    private static int mSizeIndex = DEFAULT_SIZE_INDEX;
    private static final float MIN_FLOAT = 0.01f;


    public static void resetSize() {
        mSizeIndex = DEFAULT_SIZE_INDEX;
    }

    /**
     * An out-of-range index is logged and ignored, so the current index is kept.
     */
    public static void setSize(int index) {
        if (index < 0 || index > mSizes.length - 1) {
            Log.w(TAG, "setSize index is out of bound");
            return;
        }
        mSizeIndex = index;
    }

    public static int getSizeLength() {
        return mSizes.length;
    }

    public static boolean isEquals(float a, float b) {
        return (Math.abs(a - b) < MIN_FLOAT);
    }

    /**
     * Matches within 0.01: 1.3f gives 3, while 1.2f matches nothing and gives DEFAULT_SIZE_INDEX
     * (1).
     */
    private static int getSizeIndex(float proportion) {
        for (int i = 0; i < mSizes.length; i++) {
            if (isEquals(mSizes[i], proportion)) {
                return i;
            }
        }
        return DEFAULT_SIZE_INDEX;
    }


    /**
     * Returns -1 for no editor, no line range, or lines that disagree; a line without size spans
     * counts as the default index.
     */
    public static int getTextSize(EditText richEdit) {
        if (richEdit == null) {
            return -1;
        }
        Editable text = richEdit.getText();
        Integer[] indexList = TabSpanHelper.getIndexList(richEdit);
        int size_index = -1;
        if (null == indexList || indexList.length < 2) {
            return size_index;
        }
        if (indexList.length == 2) {
            RelativeSizeSpan[] sizeSpans = text.getSpans(indexList[0], indexList[1],
            RelativeSizeSpan.class);
            if (sizeSpans == null || sizeSpans.length == 0) {
                return DEFAULT_SIZE_INDEX;
            } else {
                return getSizeIndex(sizeSpans[0].getSizeChange());
            }
        } else {
            // -1 means no line has been seen yet. For lines at 1.3, bare, 1.3, the first line
            // gives 3, then the bare line counts as 1, so the result is -1.
            for (int i = 0; i < indexList.length - 1; i++) {
                RelativeSizeSpan[] sizeSpans = text.getSpans(indexList[i], indexList[i + 1],
                RelativeSizeSpan.class);
                if (sizeSpans == null || sizeSpans.length == 0) {
                    if (size_index == -1) {
                        size_index = DEFAULT_SIZE_INDEX;
                    } else if (size_index != DEFAULT_SIZE_INDEX) {
                        return -1;
                    }
                } else {
                    if (size_index == -1) {
                        size_index = getSizeIndex(sizeSpans[0].getSizeChange());
                    } else if (size_index != getSizeIndex(sizeSpans[0].getSizeChange())) {
                        return -1;
                    }
                }
            }
            return size_index;
        }

    }

    /**
     * The current index is stored before the lines are fetched, so it changes even when no lines
     * are found. Each line's size spans go to TabSpanHelper.removeSpans, then a fresh span for
     * index covers the whole line.
     */
    public static void setRTTextSizeTab(EditText richEdit, int index) {
        Log.i(TAG, "setRTTextSizeTab index = " + index);
        if (null == richEdit) {
            return;
        }
        if (index < 0 || index > mSizes.length - 1) {
            Log.w(TAG, "setRTTextSizeTab  index is out of bound");
            return;
        }
        Editable text = richEdit.getText();
        mSizeIndex = index;

        Integer[] indexList = TabSpanHelper.getIndexList(richEdit);
        if (null == indexList || indexList.length < 2) {
            return;
        }
        for (int i = 0; i < indexList.length - 1; i++) {
            RelativeSizeSpan[] sizeSpans = text.getSpans(indexList[i], indexList[i + 1], RelativeSizeSpan.class);
            TabSpanHelper.removeSpans(text, sizeSpans);
            RelativeSizeSpan absoluteSizeSpan = getTextRelativeSizeSpan(index);
            text.setSpan(absoluteSizeSpan, indexList[i], indexList[i + 1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * index is clamped to 0..4 (7 becomes 4, -2 becomes 0) and stored even when nothing is
     * selected, so later typing still uses it.
     */
    public static void setRTTextSize(EditText richEdit, int index) {

        if (richEdit == null) {
            Log.w(TAG, "setRTTextSize text is null");
            return;
        }
        // keep size index's bound.
        if (index < 0) {
            index = DEFAULT_SIZE_INDEX - DEFAULT_SIZE_INDEX;
        }
        if (index >= mSizes.length) {
            index = mSizes.length - 1;
        }
        mSizeIndex = index;
        // get select start and end indexes.
        Editable text = richEdit.getText();
        int SelectionStart = richEdit.getSelectionStart();
        int SelectionEnd = richEdit.getSelectionEnd();
        Log.i(TAG, "setRTTextSize index = " + index + "   start = " + SelectionStart + "   end = " + SelectionEnd);
        // Selection start can lie after its end, so the two are ordered and raised to at least 0.
        int start = SelectionStart < SelectionEnd ? SelectionStart : SelectionEnd;
        if (start < 0) {
            start = 0;
        }
        int end = SelectionStart > SelectionEnd ? SelectionStart : SelectionEnd;
        if (end < 0) {
            end = 0;
        }

        // select null ,do nothing.
        if (start == end) {
            return;
        }

        // to construct sizeSpan object.
        RelativeSizeSpan sizeSpan = getTextRelativeSizeSpan(index);
        if (sizeSpan == null) {
            return;
        }

        // remove font size span if need.

        replaceSizeSpanIfNeed(text, start, end);

        text.setSpan(sizeSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


    }

    /**
     * Only the first and last spans returned are trimmed, since they are treated as the ones
     * crossing the selection edges; every span between them is removed.
     */
    private static void replaceSizeSpanIfNeed(Editable text, int SelectionStart, int SelectionEnd) {
        if (SelectionStart >= SelectionEnd || text == null) {
            return;
        }
        RelativeSizeSpan[] spans = text.getSpans(SelectionStart, SelectionEnd, RelativeSizeSpan.class);
        if (spans == null || spans.length <= 0) {
            return;
        }
        RelativeSizeSpan firstSpan = spans[0];
        RelativeSizeSpan lastSpan = spans[spans.length - 1];
        replaceSizeSpan(text, firstSpan, SelectionStart, SelectionEnd);
        if (firstSpan == lastSpan) {
            return;
        }
        replaceSizeSpan(text, lastSpan, SelectionStart, SelectionEnd);
        for (int i = 1; i < spans.length - 1; i++) {
            text.removeSpan(spans[i]);
        }
    }


    /**
     * Cuts replaceSpan out of selectionStart..selectionEnd. For a selection of 5..10: a span 6..9
     * is removed; 0..20 becomes 0..5 plus a new span 10..20 with the same proportion; 3..8 becomes
     * 3..5; 7..15 becomes 10..15.
     */
    public static void replaceSizeSpan(Editable text, RelativeSizeSpan replaceSpan, int selectionStart, int selectionEnd) {
        if (text == null || replaceSpan == null || selectionStart > selectionEnd) {
            return;
        }
        int spanStart = text.getSpanStart(replaceSpan);
        int spanEnd = text.getSpanEnd(replaceSpan);
        Log.i(TAG, "replaceFirstSizeSpanIfNeed selectionStart = " + selectionStart + "   selectionEnd = " + selectionEnd
                + "   spanStart = " + spanStart + "   spanEnd = " + spanEnd);
        if (spanStart >= selectionStart && spanEnd <= selectionEnd) {
            text.removeSpan(replaceSpan);
            return;
        }
        if (spanStart < selectionStart && spanEnd > selectionEnd) {
            // set first new span for first span.
            text.setSpan(replaceSpan, spanStart, selectionStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // set second new span for last span.
            if (replaceSpan instanceof RelativeSizeSpan) {
                float proportion = ((RelativeSizeSpan) replaceSpan).getSizeChange();
                RelativeSizeSpan newEndSpan = new RelativeSizeSpan(proportion);
                text.setSpan(newEndSpan, selectionEnd, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return;
        }
        if (spanStart < selectionStart && spanEnd <= selectionEnd) {
            text.setSpan(replaceSpan, spanStart, selectionStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return;
        }
        if (spanStart >= selectionStart && spanEnd > selectionEnd) {
            text.setSpan(replaceSpan, selectionEnd, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return;
        }
    }

    /**
     * AbsoluteSizeSpan sizes are in pixels: proportion × TabSpan.getDimens(15), truncated to int,
     * so index 2 gives 1.15 × getDimens(15). Returns null for a null context or an index outside
     * 0..4.
     */
    public static AbsoluteSizeSpan getTextSizeSpan(Context context, int index) {
        if (context == null) {
            return null;
        }
        if (index < 0 || index >= mSizes.length) {
            return null;
        }
        float proportion = mSizes[index];
        float absoluteSize = proportion * TabSpan.getDimens(DEFAULT_FONT_SIZE);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan((int) absoluteSize);
        return sizeSpan;
    }

    public static RelativeSizeSpan getTextRelativeSizeSpan() {
        float proportion = mSizes[mSizeIndex];
        return new RelativeSizeSpan(proportion);
    }

    public static RelativeSizeSpan getTextRelativeSizeSpan(float proportion) {
        return new RelativeSizeSpan(proportion);
    }

    public static RelativeSizeSpan getTextRelativeSizeSpan(int index) {
        if (index < 0 || index >= mSizes.length) {
            return null;
        }
        float proportion = mSizes[index];
        return new RelativeSizeSpan(proportion);
    }

    /**
     * Copies the proportion into a new object, since one span can sit on only one range; null
     * falls back to the current size.
     */
    public static RelativeSizeSpan getTextRelativeSizeSpan(RelativeSizeSpan sizeSpan) {
        if (sizeSpan == null) {
            return getTextRelativeSizeSpan();
        }
        return new RelativeSizeSpan(sizeSpan.getSizeChange());
    }

    /**
     * Gives newly inserted text start..end the current size, unless size spans are already found
     * there. SPAN_EXCLUSIVE_EXCLUSIVE spans do not grow over text inserted at their edges, so a
     * neighbour of the same size is stretched instead.
     */
    public static void inputText(Editable text, int start, int end) {
        Log.i(TAG, "inputText text =    start = " + start + "   end = " + end);
        if (isUnavailableText(text, start, end)) {
            return;
        }
        RelativeSizeSpan[] spanss = text.getSpans(start, end, RelativeSizeSpan.class);

        if (spanss != null && spanss.length > 0) {
            Log.i(TAG, "inputText spanss is not null");
            return;
        }
        // extend the size span just before start if it has the current size
        if (start > 0) {
            RelativeSizeSpan[] spans = text.getSpans(start - 1, start, RelativeSizeSpan.class);
            if (spans != null && spans.length > 0) {
                RelativeSizeSpan span = spans[spans.length - 1];
                float size = span.getSizeChange();
                if (RelativeSizeSpanHelper.isEquals(size, mSizes[mSizeIndex])) {
                    text.setSpan(span, text.getSpanStart(span), end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    return;
                }
            }
        }

        // Otherwise the span just after the inserted text is pulled back to start, but only if it
        // has the current size.
        if (end < text.length()) {
            RelativeSizeSpan[] spans = text.getSpans(end, end + 1, RelativeSizeSpan.class);
            if (spans != null && spans.length > 0) {
                RelativeSizeSpan span = spans[spans.length - 1];
                float size = span.getSizeChange();
                if (RelativeSizeSpanHelper.isEquals(size, mSizes[mSizeIndex])) {
                    text.setSpan(span, start, text.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    return;
                }
            }
        }

        RelativeSizeSpan span = RelativeSizeSpanHelper.getTextRelativeSizeSpan(mSizeIndex);
        if (span == null) {
            return;
        }

        text.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    }

    private static boolean isUnavailableText(Editable text, int start, int end) {
        return text == null || start > end || start < 0 || text.length() < end;
    }

    /**
     * Leaves one size span over start..end. If none is found, a span at the current size is added.
     * Otherwise all found spans are removed and the first is reattached over exactly this range,
     * so text outside the range that they covered loses its size span.
     */
    public static void updateRelativeSizeSpan(Editable text, int start, int end) {
        if(text== null || start<0 || end >text.length()|| start > end ){
            return;
        }
        RelativeSizeSpan[] sizeSpans = text.getSpans(start, end, RelativeSizeSpan.class);
        if (sizeSpans == null || sizeSpans.length <= 0) {
            RelativeSizeSpan sizeSpan = RelativeSizeSpanHelper.getTextRelativeSizeSpan();
            text.setSpan(sizeSpan, start,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            TabSpanHelper.removeSpans(text, sizeSpans);
            text.setSpan(sizeSpans[0],start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

    }

    /**
     * After a deletion at delIndex, joins the size span ending just before it with the one
     * starting at it. This needs a character on each side and neither character may be a newline,
     * so spans never merge across lines.
     */
    public static void afterDeleteText(Editable text, int delIndex) {
        Log.i(TAG, "deleteText text =    start = " + delIndex + "   end = ");
        if (text == null || delIndex < 0 || text.length() < delIndex) {
            return;
        }
        int start = delIndex - 1;
        int end = delIndex+1;
        if(start<0 || end > text.length()){
            return;
        }
        if (BulletSpanHelper.ENTER == text.charAt(start) || BulletSpanHelper.ENTER == text.charAt(delIndex)) {
            return;
        }
        RelativeSizeSpan[] sizeSpans = text.getSpans(start, delIndex, RelativeSizeSpan.class);
        if(sizeSpans == null || sizeSpans.length<1){
            return;
        }
        RelativeSizeSpan[] afterSizeSpans = text.getSpans(delIndex, end, RelativeSizeSpan.class);
        if(afterSizeSpans == null || afterSizeSpans.length<1){
            return;
        }
        // With A over 0..5, B over 5..9 and delIndex 5, A is found in 4..5 and B in 5..6; both are
        // removed and A is reattached over 0..9 with A's proportion.
        RelativeSizeSpan startSpan = sizeSpans[sizeSpans.length-1];
        RelativeSizeSpan endSpan = afterSizeSpans[0];
        if(startSpan == endSpan){
            return;
        }
        int span_start = text.getSpanStart(startSpan);
        int span_end = text.getSpanEnd(endSpan);
        text.removeSpan(startSpan);
        text.removeSpan(endSpan);
        text.setSpan(startSpan, span_start, span_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Index of the first size span in start..end, or the default when there is none or no editor.
     */
    public static int getTextSizeIndex(EditText richEdit, int start, int end) {
        if (richEdit == null) {
            return DEFAULT_SIZE_INDEX;
        }
        Editable text = richEdit.getText();

        RelativeSizeSpan[] sizeSpans = text.getSpans(start, end,
        RelativeSizeSpan.class);
        if (sizeSpans == null || sizeSpans.length == 0) {
            return DEFAULT_SIZE_INDEX;
        } else {
            return getSizeIndex(sizeSpans[0].getSizeChange());
        }

    }

}
