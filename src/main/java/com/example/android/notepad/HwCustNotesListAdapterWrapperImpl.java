/*
 * Returns an inflated list-item view only when a context is given and the named boolean system
 * property is true. Otherwise it returns null, and the property counts as false when unset.
 */
package com.example.android.notepad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.huawei.android.os.SystemPropertiesEx;

public class HwCustNotesListAdapterWrapperImpl extends HwCustNotesListAdapterWrapper {
    public static final String AR_LAYOUT_NOTEPAD = "ro.config.ar_layout_notepad";

    @Override
    public View getListItemView(Context context) {
        if (context == null || !SystemPropertiesEx.getBoolean(AR_LAYOUT_NOTEPAD, false)) {
            return null;
        }
        View listItem = LayoutInflater.from(context).inflate(R.layout.rnotepad_list_item, null);
        return listItem;
    }
}
