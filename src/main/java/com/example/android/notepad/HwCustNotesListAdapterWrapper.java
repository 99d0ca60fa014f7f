package com.example.android.notepad;

import android.content.Context;
import android.view.View;

/**
 * Customisation point for the notes list rows: the base gives no special row, so callers keep
 * their default one.
 */
public class HwCustNotesListAdapterWrapper {
    /**
     * Null means no custom row; the context is not used here.
     */
    public View getListItemView(Context context) {
        return null;
    }
}
