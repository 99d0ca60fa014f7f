/*
 * A span for a tel:-prefixed phone number; it passes the url and 1 to its base class and supplies
 * the menu operations, title and copy text. The operations depend on the wifi-only and data-only
 * modes, read once at construction, and on whether the phone, contacts and messaging packages are
 * installed.
 */
package com.example.android.notepad.ui;

import android.content.Context;

import com.example.android.notepad.R;
import com.example.android.notepad.util.NotesUtils;
import com.example.android.notepad.util.Utils;

import java.util.ArrayList;

public class TelephoneClickableSpan extends HwClickableSpan {
    private static final String CONTACTS_PACKAGE_NAME = "com.android.contacts";
    private static final String PHONE_PACKAGE_NAME = "com.android.phone";
    private static final String MMS_PACKAGE_NAME = "com.android.mms";

    private String mUrl;
    private boolean mIsWifiOnlyMode;
    private boolean mIsDataOnlyMode;

    public TelephoneClickableSpan(Context context, String url) {
        super(context, url, 1);
        this.mUrl = url;
        mIsWifiOnlyMode = NotesUtils.isWifiOnlyMode(context);
        mIsDataOnlyMode = NotesUtils.isDataOnlyMode(context);
    }

    /**
     * Call (except in data-only mode) and send message appear only when not wifi-only and the
     * phone and contacts packages exist. Copy is always added, then create and save contact when
     * contacts exists, and edit last. For example, wifi-only with contacts gives copy, create,
     * save, edit.
     */
    @Override
    protected ArrayList<Integer> getOperations(Context context) {
        ArrayList<Integer> operations = new ArrayList<Integer>();
        if (!mIsWifiOnlyMode
                && Utils.isAppExist(context, PHONE_PACKAGE_NAME)
                && Utils.isAppExist(context, CONTACTS_PACKAGE_NAME)) {
            if (!mIsDataOnlyMode) {
                operations.add(R.string.OverFlowMenu_NoteDetail_KeyWordCall);
            }
            if (Utils.isAppExist(context, MMS_PACKAGE_NAME)) {
                operations.add(R.string.OverFlowMenu_NoteDetail_KeyWordSendMessage);
            }
        }
        operations.add(R.string.OverFlowMenu_NoteDetail_KeyWordCopyToClipboard);
        if (Utils.isAppExist(context, CONTACTS_PACKAGE_NAME)) {
            operations.add(R.string.OverFlowMenu_NoteDetail_KeyWordCreateNewContact);
            operations.add(R.string.OverFlowMenu_NoteDetail_KeyWordSaveExistingContact);
        }
        operations.add(R.string.OverFlowMenu_NoteDetail_KeyWordEdit_382);
        return operations;
    }

    @Override
    protected String getShowingtitle() {
        // Strips tel:, so tel:12345 shows as 12345.
        return mUrl.substring(SpanUtils.TELE_PREFIX.length(), mUrl.length());
    }

    @Override
    protected String getCopiedString() {
        return mUrl.substring(SpanUtils.TELE_PREFIX.length(), mUrl.length());
    }
}
