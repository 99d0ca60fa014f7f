package com.example.android.notepad.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.style.ClickableSpan;
import android.view.View;

import com.example.android.notepad.R;
import com.example.android.notepad.util.NotePadReporter;
import com.example.android.notepad.util.Utils;

/**
 * Show dialog when clicking the web link in body text.
 */
public class BrowerClickableSpan extends ClickableSpan {
    private static final String BROWSER_PACKAGE_NAME = "com.android.browser";

    private static final String OVERSEA_BROWSER_PACKAGE_NAME = "com.android.chrome";

    private String mURL;

    private Context mContext;

    private String mBodyText;


    /**
     * Value for a position outside the current mapping table; it matches no case in the switch, so
     * such a tap does nothing.
     */
    private static final int DIALOG_DEFAULT_CODE = -1;

    private static final int DIALOG_BROW_ITEM_OPEN = 0;

    private static final int DIALOG_BROW_ITEM_COPY = 1;

    private static final int DIALOG_BROW_ITEM_BOOK_MARK = 2;

    private static final int DIALOG_BROW_ITEM_EDIT = 3;

    /**
     * Maps dialog position to action when a browser exists; position i maps to action i because
     * the full string array is shown in order.
     */
    private static final int[] ITEM_INDEX_WITH_BROWSER =
            new int[] {
                    DIALOG_BROW_ITEM_OPEN, DIALOG_BROW_ITEM_COPY, DIALOG_BROW_ITEM_BOOK_MARK,
                    DIALOG_BROW_ITEM_EDIT
            };

    /**
     * Maps dialog position to action without a browser: position 0 is copy (1) and position 1 is
     * edit (3), matching the two strings picked in setDialogItemString.
     */
    private static final int[] ITEM_INDEX_WITHOUT_BROWER =
            new int[] {
                    DIALOG_BROW_ITEM_COPY, DIALOG_BROW_ITEM_EDIT
            };


    public BrowerClickableSpan(Context context, String str, CharSequence body) {
        mURL = str;
        mContext = context;
        // Stored as a String so the copy and title text can be built from the full body later;
        // body must not be null.
        mBodyText = body.toString();
    }

    @Override
    public void onClick(View widget) {
        showDialog(mURL, widget);
    }

    private void showDialog(final String url, final View widget) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        AlertDialog urlDialog = builder.create();
        if (!urlDialog.isShowing()) {
            builder.setItems(setDialogItemString(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Example without a browser: which = 1 falls inside the two-entry table and
                    // gives DIALOG_BROW_ITEM_EDIT, while which = 2 stays at the default and is
                    // ignored.
                    int itemType = DIALOG_DEFAULT_CODE;
                    if (isBrowserExist()) {
                        if (which < ITEM_INDEX_WITH_BROWSER.length) {
                            itemType = ITEM_INDEX_WITH_BROWSER[which];
                        }
                    } else {
                        if (which < ITEM_INDEX_WITHOUT_BROWER.length) {
                            itemType = ITEM_INDEX_WITHOUT_BROWER[which];
                        }
                    }
                    switch (itemType) {
                        case DIALOG_BROW_ITEM_OPEN:
                            SpanUtils.launchUrl(url, widget.getContext());
                            NotePadReporter.reportBrowOpen(mContext);
                            break;
                        case DIALOG_BROW_ITEM_COPY:
                            String prefix = browerPreix(url);
                            String address = SpanUtils.copyUrl(prefix, url, mBodyText);
                            SpanUtils.copyToClipboard(mContext, address);
                            NotePadReporter.reportBrowCopy(mContext);
                            break;
                        case DIALOG_BROW_ITEM_BOOK_MARK:
                            SpanUtils.setBookMark(url, widget);
                            NotePadReporter.reportBrowAddTOBookmarks(mContext);
                            break;
                        case DIALOG_BROW_ITEM_EDIT:
                            // Editing is only possible on a SpandTextView; with any other widget
                            // this item does nothing and nothing is reported.
                            if (widget != null && (widget instanceof SpandTextView)) {
                                SpandTextView view = (SpandTextView) widget;
                                view.onEditSpanSelect();
                                NotePadReporter.reportBrowEdit(mContext);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        AlertDialog alertDialog = builder.create();
        
        String content = SpanUtils.copyUrl("http://", url, mBodyText);
        alertDialog.setTitle(content);
        alertDialog.show();
        NotePadReporter.reportBrow(mContext);
    }

    private boolean isBrowserExist() {
        if (!Utils.isAppExist(mContext, BROWSER_PACKAGE_NAME)) {
            // If system browser do not exist and overseas browser exist
            // we think browser exist
            return Utils.isAppExist(mContext, OVERSEA_BROWSER_PACKAGE_NAME);
        }
        return true;
    }

    private String browerPreix(String url) {
        if (url.startsWith("http://")) {
            return "http://";
        } else if (url.startsWith("https://")) {
            return "https://";
        } else {
            return "rtsp://";
        }
    }

    /**
     * Relies on the string array listing open, copy, bookmark and edit at indexes 0 to 3, the same
     * values as the DIALOG_BROW_ITEM_* constants. With a null context a single blank item is
     * returned.
     */
    private CharSequence[] setDialogItemString() {
        CharSequence[] result = {" "};
        if (mContext != null) {
            String[] mItemStrings = mContext.getResources().getStringArray(
                    R.array.brower_dialog_item);
            // Open and Add to Bookmarks needs use BROWSER
            if (isBrowserExist()) {
                result = mItemStrings;
            } else {
                String[] itemWithoutBrowser = new String[] {
                        mItemStrings[DIALOG_BROW_ITEM_COPY], mItemStrings[DIALOG_BROW_ITEM_EDIT]
                };
                result = itemWithoutBrowser;
            }
        }
        return result;
    }

}
