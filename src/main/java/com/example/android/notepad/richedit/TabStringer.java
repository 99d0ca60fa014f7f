/*
 * Builds and parses the style string of tab_span tags. It is a comma-separated list of key:value
 * pairs such as type:2,level:1,number:3. The write methods append to the instance's single out
 * buffer through the chained keyValue, key and value calls, and toString returns everything
 * written so far. toHwTab reads the same format back into an HwTab.
 */
package com.example.android.notepad.richedit;

import com.example.android.notepad.richedit.helper.HtmlHelper;
import com.example.android.notepad.richedit.span.TabSpan;

/**
 * 创建HwTab或TabSpan字符
 *
 */
public class TabStringer {

    /**
     * One buffer per instance. It is never cleared, so a second write call appends directly after
     * the first without any separator.
     */
    final StringBuilder out = new StringBuilder();

    /**
     * 写入hwtab
     * @param tab 标签对象
     */
    public void write(HwBaseHtmlToSpannedConverter.HwTab tab) {
        if (tab == null) {
            return;
        }

        keyValue("type", tab.mType).out.append(',');
        keyValue("level", tab.mLevel).out.append(',');
        keyValue("number", tab.mNumber);
    }

    /**
     * 写入tabspan
     * @param span 标签对象
     */
    public void write(TabSpan span) {
        if (span == null) {
            return;
        }

        // For a span, the numeric type comes from HtmlHelper.getTabSpanType.
        keyValue("type", HtmlHelper.getTabSpanType(span)).out.append(',');
        keyValue("level", span.getLevel()).out.append(',');
        keyValue("number", span.getNumber());
    }

    /**
     * 写入kv
     * @param key k
     * @param value v
     * @return TabStringer
     */
    public TabStringer keyValue(String key, int value) {
        key(key).out.append(':');
        value(value);
        return this;
    }

    /**
     * 写入key
     * @param key k
     * @return TabStringer
     */
    public TabStringer key(String key) {
        out.append(key);
        return this;
    }

    /**
     * 写入value
     * @param value v
     * @return TabStringer
     */
    public TabStringer value(int value) {
        out.append(value);
        return this;
    }

    /**
     * 解析tab属性字符串
     * @param style tab属性字符串
     * @return HwTab  返回属性
     */
    public static HwBaseHtmlToSpannedConverter.HwTab toHwTab(String style) {

        // Keys missing from the style stay 0, unknown keys are ignored, and the order of pairs
        // does not matter.
        int type = 0;
        int level = 0;
        int number = 0;

        // 解析Style中的各项属性
        String[] split = style.split(",");
        // split drops trailing empty strings, so zero parts only happen when the style consists
        // entirely of commas.
        if (split.length == 0) {
            return null;
        }

        for (String s : split) {

            // Each part has to be key:integer. A part without a colon has no vs[1], and a value
            // that is not a number makes parseInt throw NumberFormatException.
            String[] vs = s.split(":");
            String key = vs[0];
            String strValue = vs[1];
            int value = Integer.parseInt(strValue);
            if ("type".equals(key)) {
                type = value;
            }
            if ("level".equals(key)) {
                level = value;
            }
            if ("number".equals(key)) {
                number = value;
            }
        }
        return new HwBaseHtmlToSpannedConverter.HwTab(type, level, number);
    }

    @Override
    public String toString() {
        return out.toString();
    }

    /**
     * TABSpan 字符串化
     * @param span TABSpan对象
     * @return TABSpan 字符串
     */
    public static String toTabSpanString(TabSpan span) {
        // A new instance for each call keeps the output from mixing with earlier writes.
        TabStringer str = new TabStringer();
        str.write(span);
        return str.toString();
    }


}
