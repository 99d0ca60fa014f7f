package com.example.android.notepad.richedit;

import android.app.Activity;
import android.text.Editable;
import android.widget.EditText;

import com.example.android.notepad.richedit.helper.BulletSpanHelper;
import com.example.android.notepad.richedit.helper.ImageHelper;
import com.example.android.notepad.richedit.helper.RelativeSizeSpanHelper;
import com.example.android.notepad.richedit.helper.TabSpanHelper;

/**
 * 富文本编辑管理类
 * <br>提供富文本添加图片，添加ulspan,添加，删除tabspan，添加修改富文本字符大小的方法
 * <br>提供对文本输入，删除的跟踪方法，正确显示由span组成的富文本内容。
 * <br>删除有序列表和无序列表时避免序号错乱等操作。
 *
 */
public class RTManager {

    public static final String TAG = "RTManager";

    /**
     * 类用于添加图片
     * @param activity 当前Activity
     * @param editText 编辑添加操作的EditText对象
     * @param imagePath 图片的路径
     */
    public static void addImage(Activity activity, EditText editText, String imagePath) {
        if (activity == null || editText == null || imagePath == null) {
            return;
        }
        ImageHelper.addImage(activity, editText, imagePath);
    }

    /**
     * 添加 ul和ol的span ，通过tab文字切换
     * @param c 指定要切换的类 HwBulletSpan.class
     * @param editText 编辑添加操作的EditText对象
     * @param <T> 添加hbullet span
     */
    public static <T> void setBulletSpan(Class<T> c, EditText editText) {
        // No null check here, unlike addImage and inputText.
        BulletSpanHelper.setBulletSpan(c, editText);
    }


    /**
     * 用于添加tab col span
     * @param editText 编辑添加操作的EditText对象
     */
    public static void addTabSpan(EditText editText) {
        TabSpanHelper.setTabSpan(editText);
    }

    /**
     * 删除所有选中的，shift+tab，行首
     * @param editText 编辑添加操作的EditText对象
     */
    public static void deleteTabSpan(EditText editText) {
        TabSpanHelper.deleteTabSpan(editText);
    }

    /**
     * 修改文字大小时修改光标处的大小或者选择部分改变大小的接口
     * @param editText 编辑添加操作的EditText对象
     * @param sizeFlag 设置的字体大小
     */
    public static void setRTTextSize(EditText editText, int sizeFlag) {
        RelativeSizeSpanHelper.setRTTextSizeTab(editText, sizeFlag);
    }

    /**
     * 需要在 onTextChanged 中调用此方法来跟踪CellSpan

     * @param editText 编辑添加操作的EditText对象
     * @param strStart 第一个字符的起始位置
     * @param strEnd 最后一个字符的结束位置
     * @param strCount 位于strStart位置，被替换的旧文字的长度。
     */
    public static void inputText(EditText editText, int strStart, int strEnd, int strCount) {
        // Only this tracking call checks for null; the delete hooks pass their arguments straight
        // through.
        if (editText == null) {
            return;
        }
        TabSpanHelper.inputText(editText, strStart, strEnd, strCount);
    }

    /**
     * 需要在 afterTextChanged 中调用此方法跟踪检查意外删除暴露的封闭范围内任何标记。
     * @param editable 可修改的文本对象
     * @param end 删除位置
     */
    public static void afterDeleteText(Editable editable, int end) {
        // Size spans are checked before tab spans after a deletion.
        RelativeSizeSpanHelper.afterDeleteText(editable, end);
        TabSpanHelper.afterDeleteText(editable, end);
    }


    /**
     * 在 beforeTextChanged 中调用此方法
     * @param editable 可修改的文本对象
     * @param str 为要删除字符串的左边界
     * @param count 为要删除字符串的右边界
     */
    public static void beforeDeleteText(Editable editable, int str, int count) {
        TabSpanHelper.beforeDeleteText(editable, str, count);
    }

}
