/*
 * Menu span for an email link: it lists the operations HwClickableSpan shows and supplies the
 * dialog title and the copied text. Which operations appear depends on whether the email and
 * contacts apps are installed.
 */
package com.example.android.notepad.ui;

import android.content.Context;

import com.example.android.notepad.R;
import com.example.android.notepad.util.Utils;

import java.util.ArrayList;

/**
 * The emails link which user clicked.
 */
public class EmailClickableSpan extends HwClickableSpan {
    private static final String EMAIL_PACKAGE_NAME = "com.android.email";

    private static final String CONTACTS_PACKAGE_NAME = "com.android.contacts";

    private String mUrl;

    private String mBodyText;

    public EmailClickableSpan(Context context, String str, CharSequence body) {
        super(context, str, body, TYPE_EMAIL);
        mUrl = str;
        mBodyText = body.toString();
    }

    @Override
    protected ArrayList<Integer> getOperations(Context context) {
        // The order here is the menu order; HwClickableSpan maps each id back through OPS_ALL.
        // Example: contacts present but no email app gives copy, create contact, save to existing
        // contact, edit.
        ArrayList<Integer> res = new ArrayList<Integer>();
        if (Utils.isAppExist(context, EMAIL_PACKAGE_NAME)) {
            res.add(R.string.OverFlowMenu_NoteDetail_KeyWordSendEmail);
        }
        res.add(R.string.OverFlowMenu_NoteDetail_KeyWordCopyToClipboard);
        if (Utils.isAppExist(context, CONTACTS_PACKAGE_NAME)) {
            res.add(R.string.OverFlowMenu_NoteDetail_KeyWordCreateNewContact);
            res.add(R.string.OverFlowMenu_NoteDetail_KeyWordSaveExistingContact);
        }
        res.add(R.string.OverFlowMenu_NoteDetail_KeyWordEdit_382);
        return res;
    }

    @Override
    protected String getShowingtitle() {
        // Drops the first seven characters, the length of mailto:, without checking them; mUrl
        // must be at least that long.
        return mUrl.substring("mailto:".length(), mUrl.length());
    }

    @Override
    protected String getCopiedString() {
        return SpanUtils.copyUrl("mailto:", mUrl, mBodyText);
    }
}
