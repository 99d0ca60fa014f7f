/*
 * Adds nothing to CompoundButton but the XML-inflation constructor, so its look comes entirely
 * from layout attributes and styles.
 */
package com.example.android.notepad.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 勾选框, 该类主要用来显示左侧的一个点的控件
 */
public class BulletCheckBox extends CompoundButton {

    public BulletCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
