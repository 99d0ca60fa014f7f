/*
 * Writes the custom HTML tags for two span kinds. A RelativeSizeSpan becomes an hw_font tag
 * carrying its size factor. A TabSpan becomes a tab_span tag whose style attribute comes from
 * TabStringer. Each start method is paired with its end method around the span's text. Any other
 * style type, or a null argument, appends nothing.
 */
package com.example.android.notepad.richedit;

import android.text.style.CharacterStyle;
import android.text.style.ParagraphStyle;
import android.text.style.RelativeSizeSpan;

import com.example.android.notepad.richedit.span.TabSpan;

/**
 * <hw_font>与<tab_span>标签转换
 */
public class HwBaseHtml {

    /**
     * 字符属性开始转换
     * @param out 输出的Builder
     * @param cs  字符属性
     */
    protected static void machCharacterStyleStart(StringBuilder out, CharacterStyle cs) {
        if (out == null || cs == null) {
            return;
        }
        if (cs instanceof RelativeSizeSpan) {
            // 1. 字符放大
            out.append("<hw_font size =\"");
            // Writes the size factor as a float. For example, a factor of 1.5 gives <hw_font size
            // ="1.5">.
            out.append(((RelativeSizeSpan) cs).getSizeChange());
            out.append("\">");
        }
    }

    /**
     * 字符属性结束转换
     * @param out 输出的Builder
     * @param cs  字符属性
     */
    protected static void machCharacterStyleEnd(StringBuilder out, CharacterStyle cs) {
        if (out == null || cs == null) {
            return;
        }
        if (cs instanceof RelativeSizeSpan) {
            // 1. 字符放大
            out.append("</hw_font>");
        }
    }

    /**
     * 段落属性开始转换
     * @param out 输出的Builder
     * @param ps  段落属性
     */
    protected static void machParagraphStyleStart(StringBuilder out, ParagraphStyle ps) {
        if (out == null || ps == null) {
            return;
        }
        if (ps instanceof TabSpan) {
            // 1. 列表段
            TabSpan span = (TabSpan) ps;
            out.append("<tab_span style =\"");
            // Writes the comma-separated key:value list, such as type:2,level:1,number:3, which
            // TabStringer.toHwTab reads back.
            out.append(TabStringer.toTabSpanString(span));
            out.append("\">");
            return;
        }
    }

    /**
     * 段落属性结束转换
     * @param out 输出的Builder
     * @param ps  段落属性
     */
    protected static void machParagraphStyleEnd(StringBuilder out, ParagraphStyle ps) {
        if (out == null || ps == null) {
            return;
        }
        if (ps instanceof TabSpan) {
            // 1. 列表段
            out.append("</tab_span>");
            return;
        }
    }

}
