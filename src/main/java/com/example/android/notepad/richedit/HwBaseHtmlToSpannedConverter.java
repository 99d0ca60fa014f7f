/*
 * Turns the hw_font, tab_span and element tags back into spans while HTML is parsed into a
 * SpannableStringBuilder. Each start tag drops a zero-width marker object (FontSize, HwTab or
 * Element) at the current end of the text using SPAN_MARK_MARK. The matching end tag fetches the
 * last marker of that class through HtmlToSpannedConverter.getLast and removes it. It then applies
 * the real span from the marker's position to the current end. An empty hw_font or tab_span gets
 * no span, while an empty element still gets a zero-width one.
 */
package com.example.android.notepad.richedit;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;

import com.example.android.notepad.richedit.helper.BulletSpanHelper;
import com.example.android.notepad.richedit.span.CellSpan;
import com.example.android.notepad.richedit.span.ElementSpan;
import com.example.android.notepad.richedit.span.HwBulletSpan;
import com.example.android.notepad.richedit.span.LetterSpan;
import com.example.android.notepad.richedit.span.NumberSpan;
import com.example.android.notepad.richedit.span.TabSpan;

import org.xml.sax.Attributes;

/**
 *
 * 自定义的标签处理类
 *
 */
public class HwBaseHtmlToSpannedConverter {

    public static final String TAG = "HwBaseHtmlToSpanned";

    /**
     * HTML字符放大标签
     */
    public static final String TAG_HW_FONTSIZE = "hw_font";

    /**
     * 开始标签转换
     * @param tag  标签名
     * @param attributes  标签属性
     * @param spannableStringBuilder  转换到指定对象
     */
    protected void handleStartTag(String tag, Attributes attributes,
            SpannableStringBuilder spannableStringBuilder) {

        // Any null argument makes this a no-op. hw_font matches in any letter case, but tab_span
        // and element only match exactly. Other tags are ignored.
        if (tag == null || attributes == null || spannableStringBuilder == null) {
            return;
        }
        //开始转换
        if (tag.equalsIgnoreCase(TAG_HW_FONTSIZE)) {
            // 1. 字体标签
            startFontSize(spannableStringBuilder, attributes);
        } else if (tag.equals("tab_span")) {
            // 2. 列表标签
            startTabSpan(spannableStringBuilder, attributes);
        } else if (tag.equals("element")) {
            startElementSpan(spannableStringBuilder, attributes);
        }
    }

    /**
     * 结束标签转换
     * @param tag 标签名
     * @param spannableStringBuilder 转换到指定对象
     */
    protected void handleEndTag(String tag, SpannableStringBuilder spannableStringBuilder) {

        if (tag == null || spannableStringBuilder == null) {
            return;
        }
        //结束转换
        if (tag.equalsIgnoreCase(TAG_HW_FONTSIZE)) {
            // 1. 字体标签
            endFontSize(spannableStringBuilder);
        } else if (tag.equals("tab_span")) {
            // 2. 列表标签
            endTabSpan(spannableStringBuilder);
        } else if (tag.equals("element")) {
            endElementSpan(spannableStringBuilder);
        }
    }

    /**
     * 内部类使用，增加SpannableStringBuilder的理解力
     */
    public static class FontSize {

        // 缩放比例
        public String mSize;

        /**
         * Holds the raw size attribute until the end tag. It is null when the tag has no size
         * attribute.
         */
        public FontSize(String sSize) {
            mSize = sSize;
        }
    }

    /**
     * 内部类使用，增加SpannableStringBuilder的理解力
     */
    public static class Element {

        // Element类型
        public String mType;

        /**
         * Holds the raw type attribute, which becomes the ElementSpan's type at the end tag.
         */
        public Element(String type) {
            mType = type;
        }
    }

    /**
     * TAB 相关对象
     */
    public static class HwTab {

        public int mType;
        public int mLevel;
        public int mNumber;

        /**
         * Default tab settings: type 1, level 1 and number 1.
         */
        public HwTab() {
            mType = 1;
            mLevel = 1;
            mNumber = 1;
        }

        /**
         * toHwTab passes parsed values here. A key missing from the style string arrives as 0.
         */
        public HwTab(int type, int level, int number) {
            mType = type;
            mLevel = level;
            mNumber = number;
        }
    }

    /**
     * 处理</hw_font>标签
     * @param spannableStringBuilder spannableStringBuilder
     */
    public static void endFontSize(SpannableStringBuilder spannableStringBuilder) {

        if (spannableStringBuilder == null) {
            return;
        }
        //获取最后一个位置
        int len = spannableStringBuilder.length();

        //获取最后一个标记对象
        FontSize font = (FontSize) HtmlToSpannedConverter.getLast(spannableStringBuilder, FontSize.class);
        //获取删除前的开始位置
        int where = spannableStringBuilder.getSpanStart(font);
        // The marker is removed before the real span is set, so the builder never holds both.
        spannableStringBuilder.removeSpan(font);

        //删除前的开始位置与最后位置相等，不做任何事，避免出现异常
        if (where != len) {

            // Example: text is 10 characters long at <hw_font size="1.5"> and 12 long at the end
            // tag. That gives RelativeSizeSpan(1.5) over 10..12. A size that is not a number makes
            // Float.valueOf throw NumberFormatException.
            if (!TextUtils.isEmpty(font.mSize) && (font.mSize != null)) {
                spannableStringBuilder.setSpan(new RelativeSizeSpan(Float.valueOf(font.mSize)),
                        where, len,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * 处理<hw_font>标签
     * @param spannableStringBuilder spannableStringBuilder
     * @param attributes 标签对象
     */
    public static void startFontSize(SpannableStringBuilder spannableStringBuilder,
            Attributes attributes) {
        //入参合法性判断
        if (spannableStringBuilder == null || attributes == null) {
            return;
        }

        //提取size属性
        String value = attributes.getValue("", "size");
        //获取开始位置
        int len = spannableStringBuilder.length();

        //指定段落添加span
        spannableStringBuilder.setSpan(new FontSize(value), len, len, Spannable.SPAN_MARK_MARK);
    }

    /**
     * 处理</tab_span>标签
     * @param spannableStringBuilder spannableStringBuilder
     */
    public static void endTabSpan(SpannableStringBuilder spannableStringBuilder) {

        if (spannableStringBuilder == null) {
            return;
        }

        //获取最后一个位置
        int len = spannableStringBuilder.length();

        //获取最后一个标记对象
        HwTab tab = (HwTab) HtmlToSpannedConverter.getLast(spannableStringBuilder, HwTab.class);
        //获取删除前的开始位置
        int where = spannableStringBuilder.getSpanStart(tab);
        // As with fonts, the HwTab marker is dropped and replaced by a TabSpan. This only happens
        // if the tag enclosed text.
        spannableStringBuilder.removeSpan(tab);

        //删除前的开始位置与最后位置相等，不做任何事，避免出现异常
        if (where != len) {

            //创建span
            TabSpan span = createFromHwTab(tab);
            //在原段落添加span
            spannableStringBuilder.setSpan(span, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * 创建span
     * @param tab tab信息
     * @return TabSpan
     */
    private static TabSpan createFromHwTab(HwTab tab) {

        if (tab == null) {
            return null;
        }

        // 1. 根据属性创建对应的TabSpan对象
        Class<? extends TabSpan> T = null;
        // Maps the numeric type to a span class: 1 TabSpan, 2 NumberSpan, 3 LetterSpan, 4
        // HwBulletSpan, 5 CellSpan. BulletSpanHelper.getTabSpan builds the instance, and then
        // level and number are copied onto it.
        switch (tab.mType) {
            case 1:
                T = TabSpan.class;
                break;

            case 2:
                T = NumberSpan.class;
                break;

            case 3:
                T = LetterSpan.class;
                break;

            case 4:
                T = HwBulletSpan.class;
                break;

            case 5:
                T = CellSpan.class;
                break;
            default:
                break;
        }

        TabSpan span = BulletSpanHelper.getTabSpan(T);

        // 2. 设置缩进
        span.setLevel(tab.mLevel);
        // 3. 设置编号类型
        span.setNumber(tab.mNumber);
        return span;
    }

    /**
     * 处理<tab_span>标签
     * @param spannableStringBuilder spannableStringBuilder
     * @param attributes 标签对象
     */
    public static void startTabSpan(SpannableStringBuilder spannableStringBuilder,
            Attributes attributes) {
        //入参合法性判断
        if (spannableStringBuilder == null || attributes == null) {
            return;
        }

        //提取style属性
        String value = attributes.getValue("", "style");
        //获取开始位置
        int len = spannableStringBuilder.length();

        //指定段落添加span
        spannableStringBuilder.setSpan(TabStringer.toHwTab(value), len, len, Spannable.SPAN_MARK_MARK);
    }

    /**
     * 处理</element>标签
     * @param spannableStringBuilder spannableStringBuilder
     */
    public static void endElementSpan(SpannableStringBuilder spannableStringBuilder) {

        if (spannableStringBuilder == null) {
            return;
        }

        //获取最后一个位置
        int len = spannableStringBuilder.length();

        //获取最后一个标记对象
        Element element = (Element) HtmlToSpannedConverter.getLast(spannableStringBuilder, Element.class);
        //获取删除前的开始位置
        int where = spannableStringBuilder.getSpanStart(element);
        // Element spans are set even when the tag enclosed no text.
        spannableStringBuilder.removeSpan(element);
        //当element标签为单独添加到文档中（以空行手动换行），删除前的开始位置为文档长度
        if (where < len) {

            spannableStringBuilder.setSpan(new ElementSpan(element.mType),
                    where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else if (where == len) {
            // An element with no content becomes a zero-width point span, so it is still kept in
            // the document.
            spannableStringBuilder.setSpan(new ElementSpan(element.mType),
                    where, len, Spannable.SPAN_MARK_MARK);
        }
    }

    /**
     * 处理<element>标签
     * @param spannableStringBuilder spannableStringBuilder
     * @param attributes 标签对象
     */
    public static void startElementSpan(SpannableStringBuilder spannableStringBuilder,
            Attributes attributes) {
        //入参合法性判断
        if (spannableStringBuilder == null || attributes == null) {
            return;
        }

        //提取type属性
        String value = attributes.getValue("", "type");
        //获取开始位置
        int len = spannableStringBuilder.length();

        //指定段落添加span
        spannableStringBuilder.setSpan(new Element(value), len, len, Spannable.SPAN_MARK_MARK);
    }
}
