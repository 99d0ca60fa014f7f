/*
 * Static helpers that turn a scheme-prefixed link string into a user action. findPrefix sorts the
 * string into a dialog item index, and other helpers strip the prefix or launch view, dial, SMS,
 * bookmark or contact intents. Every launch goes through safeStartActivity, which swallows
 * ActivityNotFoundException, so a missing handler makes the action do nothing. saveNewContact and
 * saveExistContact share createContactIntent and then add their own data URI or MIME type. There
 * is no mutable state; all members are static.
 */
package com.example.android.notepad.ui;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;

import com.example.android.notepad.R;
import com.example.android.notepad.logUtil.Log;

import java.util.List;
import java.util.Locale;

public class SpanUtils {
    public static final String BROWER_PREFIX = "http://";
    public static final String BROWER_PREFIX_1 = "https://";
    public static final String BROWER_PREFIX_2 = "rtsp://";
    public static final String MAIL_PREFIX = "mailto:";
    public static final String TELE_PREFIX = "tel:";
    /**
     * Values returned by findPrefix, which tests tel, then mail, then the browser prefixes, and
     * falls back to 3 for anything else.
     */
    public static final int DIALOG_ITEM_TELE_INDEX = 0;
    public static final int DIALOG_ITEM_MAIL_INDEX = 1;
    public static final int DIALOG_ITEM_BROW_INDEX = 2;
    public static final int DIALOG_ITEM_UNKNOW_INDEX = 3;
    /**
     * Extra that saveExistContact puts with the value false on its insert-or-edit intent.
     */
    private static final String HANDLE_CREATE_NEW_CONTACT_BUTTON
            = "handle_create_new_contact";
    private static final String TAG = "SpanUtils";
    public static final Uri BOOKMARKS_URI = Uri.parse("content://browser/bookmarks");
    private static final int FIRST_SIM_SLOT = 0;
    private static final int SECOND_SIM_SLOT = 1;
    public static final String CALENDAR_NOTIFY = "notify_sync_to_calendar";
    /**
     * Replaces the primary clip with a plain-text clip that has a null label.
     */
    public static void copyToClipboard(Context context, String str) {
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(null, str);
        clipboard.setPrimaryClip(clip);
    }

    public static void launchUrl(String url, Context context) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Tags the view intent with this app's package name under the browser application id
        // extra.
        intent.putExtra("com.android.browser.application_id", context.getPackageName());
        safeStartActivity(context, intent);
    }

    public static void setBookMark(String mUrl, View v) {
        Context mContext = v.getContext();
        Intent mIntent = new Intent(Intent.ACTION_INSERT, BOOKMARKS_URI);
        mIntent.putExtra("title", mContext.getResources()
                .getString(R.string.TextField_AddBookmark_URL));
        mIntent.putExtra("url", mUrl);
        // Checks whether any activity handles the content-URI bookmark insert; the second argument
        // is a PackageManager flags value.
        List<ResolveInfo> lists = mContext.getPackageManager()
                .queryIntentActivities(
                        mIntent, 32);
        // When nothing handles the insert, the same title and url go to addChromeBookMark instead.
        if (lists != null && lists.size() > 0) {
            safeStartActivity(mContext, mIntent);
        } else {
            addChromeBookMark(mContext, mUrl);
        }
    }

    public static void addChromeBookMark(Context mContext, String mUrl) {
        Log.d(TAG, "addChromeBookMark");
        Intent mIntent = new Intent(
                "com.android.chrome.ADDBOOKMARK");
        mIntent.putExtra("title", mContext.getResources()
                .getString(R.string.TextField_AddBookmark_URL));
        mIntent.putExtra("url", mUrl);
        // Adds the default category that implicit activity intents are resolved against.
        mIntent.addCategory(Intent.CATEGORY_DEFAULT);
        safeStartActivity(mContext, mIntent);
    }

    public static void saveNewContact(String mUrl, Context mContext) {
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        Intent intent = createContactIntent(mUrl, Intent.ACTION_INSERT);
        if (intent == null) {
            return;
        }
        // ACTION_INSERT on the contacts content URI opens a new-contact editor prefilled with the
        // phone or e-mail extra.
        intent.setData(ContactsContract.Contacts.CONTENT_URI);
        safeStartActivity(mContext, intent);
    }

    public static void saveExistContact(String mUrl, Context mContext) {
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        Intent intent = createContactIntent(mUrl, Intent.ACTION_INSERT_OR_EDIT);
        if (intent == null) {
            return;
        }
        // Insert-or-edit is resolved by contact item type rather than by a URI, so the user can
        // pick an existing contact to receive the extra.
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        intent.putExtra(HANDLE_CREATE_NEW_CONTACT_BUTTON, false);
        safeStartActivity(mContext, intent);
    }

    private static Intent createContactIntent(String mUrl, String action) {
        if (TextUtils.isEmpty(mUrl)) {
            return null;
        }
        String mString;
        Intent contactIntent = new Intent(action);
        if (mUrl.startsWith(TELE_PREFIX)) {
            mString = mUrl.substring(TELE_PREFIX.length(), mUrl.length());
            contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, mString);
        } else {
            mString = mUrl.substring(MAIL_PREFIX.length(), mUrl.length());
            contactIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, mString);
        }
        return contactIntent;
    }

    /**
     * Strips the tel: or mailto: prefix and opens an SMS compose screen through an smsto: URI,
     * e.g. tel:12345 becomes smsto:12345.
     */
    public static void messageContentSend(String mUrl, Context context) {
        String mString = null;

        if (mUrl.startsWith(TELE_PREFIX)) {
            mString = mUrl.substring(TELE_PREFIX.length(), mUrl.length());
        } else {
            mString = mUrl.substring(MAIL_PREFIX.length(), mUrl.length());
        }
        Uri uri = Uri.parse("smsto:" + mString);
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        safeStartActivity(context, it);
    }

    public static String copyUrl(String prefix, String url, String text) {
        // Locale.ENGLISH keeps lowercasing free of locale-specific case rules such as the Turkish
        // dotless i.
        String tempText = text.toLowerCase(Locale.ENGLISH);
        String tempUrl = url.toLowerCase(Locale.ENGLISH);
        if (tempText.contains(tempUrl)) {
            int index = tempText.indexOf(tempUrl);
            return text.substring(index, url.length() + index);
        }
        return url.substring(prefix.length(), url.length());
    }

    public static int findPrefix(String url) {
        int preIndex;
        if (url.startsWith(TELE_PREFIX)) {
            preIndex = DIALOG_ITEM_TELE_INDEX;
        } else if (url.startsWith(MAIL_PREFIX)) {
            preIndex = DIALOG_ITEM_MAIL_INDEX;
        } else if (url.startsWith(SpanUtils.BROWER_PREFIX)
                || url.startsWith(SpanUtils.BROWER_PREFIX_1)
                || url.startsWith(SpanUtils.BROWER_PREFIX_2)) {
            preIndex = DIALOG_ITEM_BROW_INDEX;
        } else {
            preIndex = DIALOG_ITEM_UNKNOW_INDEX;
        }
        return preIndex;
    }

    // Returns the URI of the first contact with a display name that owns the given e-mail address.
    public static Uri getContactUriForEmail(String emailAddress, Context context) {
        if (context == null)
            return null;

        Cursor cursor = null;
        try {
            // Looks up the address through the e-mail lookup URI with the address encoded as a
            // path segment; the columns are later read by index 0 and 1, so the projection order
            // matters.
            cursor = context.getContentResolver().query(
                    Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI,
                                    Uri.encode(emailAddress)),
                    new String[] {
                            "contact_id", "display_name"
                    }, null, null, null);
        } catch (SQLiteException e) {
            // After this exception the cursor stays null and the method returns null.
            Log.e(TAG, "Catch a SQLiteException when query: ", e);
        }

        if (cursor != null) {
            try {
                // Rows with an empty display name are skipped and the first named row wins; the
                // finally block closes the cursor even on that early return.
                while (cursor.moveToNext()) {
                    String name = cursor.getString(1);
                    if (!TextUtils.isEmpty(name)) {
                        long id = cursor.getLong(0);
                        return ContentUris
                                .withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                                        id);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * The dialog is dismissed first, so it closes even when the number or context is missing.
     */
    public static void dialNumber(DialogInterface dialog, String phoneNumber, Context context) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (TextUtils.isEmpty(phoneNumber) || context == null) {
            return;
        }
        dialNumberBySubscription(context, phoneNumber);
    }

    public static void dialNumberBySubscription(Context context, String phoneNumber) {
        // The string is parsed as a URI unchanged, so its tel: scheme must already be present;
        // ACTION_DIAL opens the dialer without placing the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneNumber));
        safeStartActivity(context, intent);
    }

    /**
     * Only ActivityNotFoundException is swallowed, so callers get no signal when no app handles
     * the intent; other exceptions propagate.
     */
    public static void safeStartActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // do nothing
        }
    }

}
