package com.example.android.notepad.richedit;

/**
 * 光标位置接口
 *
 */
public interface RichEditorSelectCallback {

    /**
     * 设置字体样式选中状态
     * @param styleClass 字体样式类型
     * @param selected 是否选中
     */
    <T> void setFontStyleSelected(Class<T> styleClass, boolean selected);

    /**
     * 设置字体大小
     * @param index 选中字体比例
     */
    void setFontSizeIndex(int index);

    /**
     * 设置UL缩进状态
     * @param lastSelected 是否可选
     * @param firstSelected 是否被选择
     */
    void setTabEnable(boolean lastSelected, boolean firstSelected);

    /**
     * 设置全选状态
     * @param isSelectAll 是否全选
     */
    void setFontStyleSelectAll(boolean isSelectAll);

    /**
     * 设置看是否存在hw_grid编辑框
     * @param isInTabSpan 是否存在hw_grid编辑框
     */
    void setTabEnableAll(boolean isInTabSpan);
}
