/*
 * Puts an image into the editor as one placeholder character at the caret, carrying an ImageSpan
 * loaded from a file URI.
 */
package com.example.android.notepad.richedit.helper;

import android.app.Activity;
import android.net.Uri;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.widget.EditText;

import java.io.File;

public class ImageHelper {
    public static void addImage(Activity activity, EditText richEdit, String picFilePath) {
        if (activity == null || richEdit == null || picFilePath == null) {
            return;
        }
        // 添加图片
        ImageSpan imageSpan = new ImageSpan(activity, Uri.fromFile(new File(picFilePath)));
        Editable text = richEdit.getText();
        int SelectionStart = richEdit.getSelectionStart();
        // A negative selection start means there is no caret, so the image goes at the end of the
        // text.
        if ( SelectionStart< 0) {
            SelectionStart = text.length();
        }
        // Inserting rather than replacing leaves any selected text in place; the span then covers
        // exactly the inserted character.
        text.insert(SelectionStart, HtmlHelper.IMAGE_STRING);
        text.setSpan(imageSpan, SelectionStart, SelectionStart + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
