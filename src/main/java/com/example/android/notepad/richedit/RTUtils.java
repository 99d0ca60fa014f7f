/*
 * Static helpers for the rich editor. They hold a shared Context and screen density set by init,
 * convert dip values to pixels, and call the hidden AndroidBidi.bidi by reflection. They also
 * attach grid-tab and to-do spans to the paragraph around a position, and force an EditText to lay
 * out again. The span creators share one paragraph rule: the span runs from just after the
 * previous newline to the next newline, or to the last character index when none follows. Until
 * initDensity succeeds, the density stays 1 and getDimens returns dip values unchanged.
 */
package com.example.android.notepad.richedit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.widget.EditText;

import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.richedit.span.GridTabSpan;
import com.example.android.notepad.richedit.span.GridTodoSpan;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 富文本工具类
 * <br>创建各种RTspan并加到文本中
 *
 */
public class RTUtils {

    private static final String TAG = "RTUtils";
    /**
     * Static Context returned by getContext. It is set only through init.
     */
    private static Context mContext;
    /**
     * Screen density used by getDimens. It starts at 1 until initDensity reads the display
     * metrics.
     */
    private static float mDensity = 1;

    /**
     * 用于初始化屏幕密度并保存上下文
     * @param context 主体运行环境
     */
    public static void init(Context context) {
        // Density is read first. A null context leaves the previous density in place but still
        // sets mContext to null.
        initDensity(context);
        mContext = context;
    }

    /**
     * 用于初始化屏幕密度
     * @param context 主体运行环境
     */
    public static void initDensity(Context context) {
        if (context == null) {
            Log.w(TAG, "initDensity fail, context is null");
            return;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mDensity = dm.density;
    }

    /**
     * 获取上下文
     * @return Context
     */
    public static Context getContext() {
        Log.i(TAG, "mHwColor  = ==" + mContext);
        return mContext;
    }

    /**
     * 反射调用bidi
     * @param dir         原码为" private static native int bidi(int dir, char[] chs, byte[] chInfo, int n, boolean haveInfo);"
     * @param chs         char[]
     * @param chInfo      byte[]
     * @param n           int
     * @param haveInfo    boolean
     * @return paraDir，失败时为0
     */
    protected static int bidi(int dir, char[] chs, byte[] chInfo, int n, boolean haveInfo) {

        Log.i(TAG, "Htm AndroidBidi bidi start");
        int paraDir = 0x00;
        try {
            // Looks up the static bidi method by name and signature, then invokes it with the
            // class object as the ignored receiver.
            Class<?> androidBidi = Class.forName("android.text.AndroidBidi");
            Method showText = androidBidi.getDeclaredMethod("bidi", new Class[]{
                    int.class, char[].class, byte[].class, int.class, boolean.class});
            paraDir = (Integer) showText.invoke(androidBidi, dir, chs, chInfo, n, haveInfo);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "bidi ClassNotFoundException");
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            Log.w(TAG, "bidi NoSuchMethodException");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.w(TAG, "bidi IllegalAccessException = " + e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "bidi IllegalArgumentException");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Log.w(TAG, "bidi InvocationTargetException");

            e.printStackTrace();
        } catch (Exception e) {
            Log.w(TAG, "bidi fail " + e.getMessage());
        }
        return paraDir;
    }

    /**
     * 用于获取dip实际像素值
     * @param value dimen (单位为dip)
     * @return int 实际像素
     */
    public static int getDimens(int value) {
        // Multiplies and then truncates toward zero. For example, 10 dip at density 1.5 gives 15,
        // and 7 dip gives 10 (from 10.5).
        return (int) (value * mDensity);
    }

    /**
     * 创建GridTabSpan并加到文档中
     * @param context  上下文
     * @param text 文本对象
     * @param select  待加span的原始点击的位置
     */
    public static void createGridTabSpan(
            Context context, SpannableStringBuilder text, int select) {
        // Rejects empty text, and any select outside 0..length, before any index search.
        if (context == null || text == null || text.length() < 1) {
            Log.w(TAG, "create todospan context or text is null");
            return;
        }
        if (select < 0
                || select > text.length()) {
            Log.w(TAG, "create todospan select is out of text");
            return;
        }
        // lastIndexOf with select - 1 = -1 returns -1, so select 0 starts at 0. Example: in
        // "ab\ncd", select 1 gives start 0 and end 2 (the newline), which is "ab".
        int segmentStart = text.toString().lastIndexOf('\n', select - 1) + 1; // +1 , 不包含\n
        int segmentEnd = text.toString().indexOf('\n', select);
        if (segmentEnd < 0) {
            Log.i(TAG, "getIndexList afterN = " + segmentEnd);
            // With no newline after select, the end becomes length - 1. For "ab\ncd" and select 4,
            // the span is 3..4.
            segmentEnd = text.length() - 1;
        }
        // Start is greater than end when select sits just after a trailing newline. For example,
        // in "ab\n" with select 3, start is 3 and end is 2, so no span is added.
        if (segmentStart > segmentEnd) {
            return;
        }
        GridTabSpan todoSpan = new GridTabSpan(context);
        text.setSpan(todoSpan, segmentStart, segmentEnd, Spannable.SPAN_MARK_MARK);
    }

    /**
     * 创建todospan并加到文档中
     * @param context  上下文
     * @param text 文本对象
     * @param select  待加span的原始点击的位置
     * @param checked 是否选中
     */
    public static void createTodoSpan(
            Context context, SpannableStringBuilder text, int select, boolean checked,
            int color, int checkId, int uncheckId, int spMock, int radius) {
        if (context == null || text == null || text.length() < 1) {
            Log.w(TAG, "create todospan context or text is null");
            return;
        }
        if (select < 0
                || select > text.length()) {
            Log.w(TAG, "create todospan select is out of text");
            return;
        }
        // define paragraph end point

        int segmentStart = text.toString().lastIndexOf('\n', select - 1) + 1; // +1 , 不包含\n
        // Same paragraph bounds as createGridTabSpan.
        int segmentEnd = text.toString().indexOf('\n', select);
        if (segmentEnd < 0) {
            Log.i(TAG, "getIndexList afterN = " + segmentEnd);
            segmentEnd = text.length() - 1;
        }
        if (segmentStart > segmentEnd) {
            return;
        }
        // The span is also given the text it is attached to, along with the icon ids, color,
        // spMock and radius.
        GridTodoSpan todoSpan =
                new GridTodoSpan(context, text, checkId, uncheckId, color, spMock, radius);
        text.setSpan(todoSpan, segmentStart, segmentEnd, Spannable.SPAN_MARK_MARK);
        // The checked state is applied only after the span is placed in the text.
        todoSpan.setChecked(checked);
    }

    /**
     * 创建todospan并加到文档中
     * @param context  上下文
     * @param text 文本对象
     * @param select  待加span的原始点击的位置
     * @param checked 是否选中
     * @param drawable drawable 对象，用于设置多态图
     */
    public static void createTodoSpan(
            Context context, SpannableStringBuilder text,
            int select, boolean checked, int color,
            int checkId, int uncheckId, int spMock, int radius, Drawable drawable) {
        if (context == null || text == null || text.length() < 1) {
            Log.w(TAG, "create todospan context or text is null");
            return;
        }
        if (select < 0
                || select > text.length()) {
            Log.w(TAG, "create todospan select is out of text");
            return;
        }
        // define paragraph end point

        int segmentStart = text.toString().lastIndexOf('\n', select - 1) + 1; // +1 , 不包含\n
        int segmentEnd = text.toString().indexOf('\n', select);
        if (segmentEnd < 0) {
            Log.i(TAG, "getIndexList afterN = " + segmentEnd);
            segmentEnd = text.length() - 1;
        }
        if (segmentStart > segmentEnd) {
            return;
        }
        GridTodoSpan todoSpan
                = new GridTodoSpan(context,
                text, checkId, uncheckId, color, spMock, radius, drawable);
        // Unlike the overload without a drawable, this uses SPAN_EXCLUSIVE_INCLUSIVE, so text
        // typed at the span's end is added to it.
        text.setSpan(todoSpan, segmentStart, segmentEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        todoSpan.setChecked(checked);
    }

    /**
     * 创建todospan
     * @param context  上下文
     * @param text 文本对象
     * @param checked 是否选中
     * @return SpannableStringBuilder
     */
    public static SpannableStringBuilder createTodoSpan(
            Context context, String text, boolean checked,
            int color, int checkId, int uncheckId, int spMock, int radius) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // Wraps the string and applies the to-do span to its first paragraph. An empty string
        // comes back unchanged because the guard returns before any span is added.
        createTodoSpan(context, ssb, 0, checked, color, checkId, uncheckId, spMock, radius);
        return ssb;
    }

    /**
     * 行间距刷新
     * @param editText 编辑添加操作的EditText对象
     */
    public static void refreshLineSpace(EditText editText) {
        if (editText == null) {
            return;
        }
        float mult = editText.getLineSpacingMultiplier();
        int selectStart = editText.getSelectionStart();
        int selectEnd = editText.getSelectionEnd();
        // Setting the line spacing to a different multiplier and then back to the original makes
        // the EditText lay its text out again without changing the final spacing.
        editText.setLineSpacing(editText.getLineSpacingExtra(), mult + 0.2f);
        editText.setLineSpacing(editText.getLineSpacingExtra(), mult);
        // Puts back the selection saved before the spacing change, so the cursor ends where it
        // was.
        editText.setSelection(selectStart, selectEnd);
    }

}
