/*
 * Base for link spans that, when clicked, show a menu of operations for the link and carry out the
 * chosen one. Subclasses supply the menu as an ordered list of string resource ids, plus the title
 * and the text to copy. getOperationStrings turns the ids into labels, and the shared listener
 * turns a tapped position back into an id and then into its index in OPS_ALL, which is the
 * SPAN_OPER_* value dispatched to SpanUtils. Outside split mode a plain AlertDialog is shown; in
 * split mode the menu lives in a SpanDialogFragment under a fixed tag, so an existing one can be
 * reused.
 */
package com.example.android.notepad.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.example.android.notepad.R;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.util.NotePadReporter;
import com.example.android.notepad.util.Utils;

import java.util.ArrayList;

/**
 * Use for show operations.
 */
public abstract class HwClickableSpan extends ClickableSpan {
    /**
     * SPAN_OPER_* values are indexes into OPS_ALL, so both must keep the same order.
     */
    public static final int SPAN_OPER_COPY = 0;

    public static final int SPAN_OPER_CALL = 1;

    public static final int SPAN_OPER_MSG = 2;

    public static final int SPAN_OPER_EMAIL = 3;

    public static final int SPAN_OPER_SAVE_CONTACT = 4;

    public static final int SPAN_OPER_NEW_CONTACT = 5;

    public static final int SPAN_OPER_EDIT_NOTE = 6;

    private static final String TAG_DIAlog = "span_dialog";

    public static final int TYPE_EMAIL = 0;

    public static final int TYPE_PHONE = 1;

    /**
     * Position i holds the label id for operation i; for example, KeyWordSendEmail sits at index
     * 3, which is SPAN_OPER_EMAIL.
     */
    private static final int[] OPS_ALL = new int[] {
        R.string.OverFlowMenu_NoteDetail_KeyWordCopyToClipboard,
        R.string.OverFlowMenu_NoteDetail_KeyWordCall,
        R.string.OverFlowMenu_NoteDetail_KeyWordSendMessage,
        R.string.OverFlowMenu_NoteDetail_KeyWordSendEmail,
        R.string.OverFlowMenu_NoteDetail_KeyWordSaveExistingContact,
        R.string.OverFlowMenu_NoteDetail_KeyWordCreateNewContact,
        R.string.OverFlowMenu_NoteDetail_KeyWordEdit_382,
    };

    private String mUrl;

    private Context mContext;

    /**
     * The clicked widget, kept for the edit operation, which needs a SpandTextView.
     */
    protected View mTarget = null;

    public HwClickableSpan(Context context, String str, int type) {
        mUrl = str;
        mContext = context;
    }

    public HwClickableSpan(Context context, String str, CharSequence body, int type) {
        mUrl = str;
        mContext = context;
    }

    @Override
    public void onClick(View widget) {
        if (widget == null) {
            return;
        }
        // Stored before the dialog opens because the menu listener runs later and needs the widget
        // only then.
        mTarget = widget;
        showDialog(widget);
    }

    /**
     * One listener serves both the plain dialog and the fragment dialog.
     */
    DialogInterface.OnClickListener mClikcer = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {

            // Positions outside the menu give -1, which falls to the default case and does
            // nothing.
            int opType = getOperationByMenuSeq(which);
            switch (opType) {
                case SPAN_OPER_CALL:
                    SpanUtils.dialNumber(dialog, mUrl, mContext);
                    NotePadReporter.reportKetwordsCall(mContext);
                    break;
                case SPAN_OPER_COPY:
                    SpanUtils.copyToClipboard(mContext, getCopiedString());
                    NotePadReporter.reportKetwordsCopytoclipboard(mContext);
                    break;
                case SPAN_OPER_EDIT_NOTE:
                    if (mTarget != null && (mTarget instanceof SpandTextView)) {
                        SpandTextView view = (SpandTextView) mTarget;
                        view.onEditSpanSelect();
                        NotePadReporter.reportKetwordsEdit(mContext);
                    }
                    break;
                case SPAN_OPER_EMAIL:
                    SpanUtils.launchUrl(mUrl, mContext);
                    break;
                case SPAN_OPER_MSG:
                    SpanUtils.messageContentSend(mUrl, mContext);
                    NotePadReporter.reportKetwordsSendmessage(mContext);
                    break;
                case SPAN_OPER_NEW_CONTACT:
                    SpanUtils.saveNewContact(mUrl, mContext);
                    NotePadReporter.reportKetwordsCreateNewcontact(mContext);
                    break;
                case SPAN_OPER_SAVE_CONTACT:
                    SpanUtils.saveExistContact(mUrl, mContext);
                    NotePadReporter.reportKetwordsSaveTocontact(mContext);
                    break;
                default:
                    break;
            }
        }

        // Linear search; an id not listed in OPS_ALL yields -1 and is ignored.
        private int getOperationByResId(int operResId) {
            for (int i = 0; i < OPS_ALL.length; i++) {
                if (OPS_ALL[i] == operResId) {
                    return i;
                }
            }
            return -1;
        }

        private int getOperationByMenuSeq(int sequence) {
            // Calls getOperations again at click time, so a subclass must return the same list it
            // returned when the menu was built, or the position will map to a different operation.
            ArrayList<Integer> ops = getOperations(mContext);
            int count = ops.size();
            if ((sequence >= count) || (sequence < 0)) {
                return -1;
            }
            return getOperationByResId(ops.get(sequence));
        }

    };

    /**
     * Labels come out in the same order as the ids, which keeps each dialog position aligned with
     * its list index.
     */
    private String[] getOperationStrings() {
        ArrayList<Integer> res = getOperations(mContext);
        int count = res.size();
        String[] retStrs = new String[count];
        for (int i = 0; i < count; i++) {
            retStrs[i] = mContext.getString(res.get(i));
        }
        return retStrs;
    }

    private void showDialog(View widget) {
        // An empty or null link shows nothing.
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        // The cast requires the span's context to be an Activity; any other context throws
        // ClassCastException here.
        if (Utils.isEnterSplitModel((Activity) mContext)) {
            showDialogFragment(SpanDialogFragment.DIALOG_TYPE_MENU);
            NotePadReporter.reportketwords(mContext);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            AlertDialog urlDialog = builder.create();
            if (!urlDialog.isShowing()) {

                builder.setItems(getOperationStrings(), mClikcer);
                urlDialog = builder.create();
                String content = getShowingtitle();
                urlDialog.setTitle(content);
                urlDialog.show();
                NotePadReporter.reportketwords(mContext);
            }
        }
    }

    /**
     * Dialog fragment that shows the menu items and title it is given, and carries type, title and
     * items across recreation through the saved state.
     */
    public static class SpanDialogFragment extends DialogFragment {

        public static final String TAG = "SpanFragment";

        private static final String KEY_DIALOG_TYPE = "type";

        private static final String KEY_DIALOG_TITLE_TEXT = "title_text";

        private static final String KEY_DIALOG_MENU_ITEMS = "key_dialog_menu_items";

        private static final String KEY_OPERATE_STRINGS = "key_operate_strings";

        public static final int DIALOG_TYPE_MENU = 2;

        private int mType;

        private DialogInterface.OnClickListener mListener;

        private String mTitle;

        private CharSequence[] mItem;

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            // A configuration change closes the menu instead of redrawing it;
            // dismissAllowingStateLoss does not fail if the state is already saved.
            Log.i(TAG, "onConfigurationChanged");
            dismissAllowingStateLoss();
            super.onConfigurationChanged(newConfig);
        }

        public static final SpanDialogFragment newInstance(int type) {
            final SpanDialogFragment f = new SpanDialogFragment();
            // The type is set on the field for immediate use and also in the arguments.
            f.mType = type;
            Bundle bdl = new Bundle();
            bdl.putInt(KEY_DIALOG_TYPE, type);
            f.setArguments(bdl);
            return f;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            // Runtime exceptions are rethrown; any other exception is only logged.
            try {
                super.onActivityCreated(savedInstanceState);
            } catch (RuntimeException ex) {
                throw ex;
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt(KEY_DIALOG_TYPE, mType);
            outState.putString(KEY_DIALOG_TITLE_TEXT, mTitle);
            outState.putCharSequenceArray(KEY_DIALOG_MENU_ITEMS, mItem);

        }

        public void setItems(CharSequence[] items, String title, DialogInterface.OnClickListener listener) {
            // A copy is kept, so later changes to the caller's array do not alter the menu; a null
            // items array throws here.
            mItem = items.clone();
            mTitle = title;
            mListener = listener;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // After recreation, the saved title, items and type replace the field values.
            if (savedInstanceState != null) {
                mTitle = savedInstanceState.getString(KEY_DIALOG_TITLE_TEXT);
                mItem = savedInstanceState.getCharSequenceArray(KEY_DIALOG_MENU_ITEMS);

                mType = savedInstanceState.getInt(KEY_DIALOG_TYPE);
            }

            switch (mType) {
                case DIALOG_TYPE_MENU:
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setItems(mItem, mListener);
                    AlertDialog urlDialog = builder.create();
                    urlDialog.setTitle(mTitle);
                    return urlDialog;
                default:
                    break;
            }
            // Any type other than DIALOG_TYPE_MENU gets the default DialogFragment dialog.
            return super.onCreateDialog(savedInstanceState);
        }
    }

    /*
     * Display the dialog fragment style.
     */
    private void showDialogFragment(int type) {
        // Does nothing when the context is not an Activity.
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            SpanDialogFragment newFragment;
            String tag = TAG_DIAlog;
            // In split mode, an existing fragment under the same tag is shown again with the
            // contents it already holds rather than rebuilt.
            if ((activity.getFragmentManager().findFragmentByTag(tag) != null)
                    && Utils.isEnterSplitModel(activity)) {
                FragmentManager fm = activity.getFragmentManager();
                newFragment = (SpanDialogFragment) fm
                        .findFragmentByTag(tag);
            } else {
                // Create and show the dialog.
                newFragment = SpanDialogFragment.newInstance(type);
                newFragment.setItems(getOperationStrings(), getShowingtitle(), mClikcer);
            }
            // show commits a fragment transaction, which throws IllegalStateException after the
            // activity has saved its state; such failures are logged and the menu is not shown.
            try {
                newFragment.show(activity.getFragmentManager(), tag);
            } catch (IllegalStateException ie) {
                Log.w(SpanDialogFragment.TAG, "IllegalStateException catched " + ie.getMessage());
            } catch (Exception e) {
                Log.w(SpanDialogFragment.TAG, "Exception catched " + e.getMessage());
            }
        }
    }

    /**
     * Returns menu entries as string resource ids in display order; an entry only acts when it
     * appears in OPS_ALL.
     */
    protected abstract ArrayList<Integer> getOperations(Context context);

    /**
     * Title shown above the menu.
     */
    protected abstract String getShowingtitle();

    /**
     * Text placed on the clipboard by the copy operation.
     */
    protected abstract String getCopiedString();
}
