package com.example.android.notepad.ui;

import android.content.Context;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.util.NotePadReporter;
import com.example.android.notepad.util.Utils;
import com.huawei.android.widget.SearchViewEx;

import huawei.android.widget.SearchView;

/**
 * a search view wrapper class for note
 *
 */
public class SearchViewWrapper extends SearchView {
    private static final String TAG = "SearchViewWrapper";

    private OnSearchViewClickedListener mOnSearchViewClickedListener;

    /**
     * Returning true from onClose consumes the close request, so the default close behaviour does
     * not run.
     */
    static OnCloseListener sSearchViewCloseListener = new OnCloseListener() {
        @Override
        public boolean onClose() {
            Log.d(TAG, "search View close");
            return true;
        }
    };

    /**
     * Returns false so the touch still reaches the query text field; the report and callback run
     * only on ACTION_UP.
     */
    View.OnTouchListener mSearchViewTouchListener =  new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (MotionEvent.ACTION_UP == event.getAction()) {
                NotePadReporter.reportSearchNotesSubscription(getContext());
                if (mOnSearchViewClickedListener != null) {
                    mOnSearchViewClickedListener.onSearchTextViewClicked();
                }
            }
            return false;
        }
    };

    /**.
     * Constructor
     * @param context app context
     * @param attrs the custom attrs
     */
    public SearchViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**.
     * To enable or disable the searchView
     *
     * @param boo boolean
     */
    public void setSearchTextEnable(boolean boo) {
        this.setEnabled(boo);
    }

    /**.
     * To get the search query text
     * @return search query text
     */
    public String getQueryText() {
        return this.getQuery().toString();
    }

    @Override
    public void setOnQueryTextListener(OnQueryTextListener listener) {
        super.setOnQueryTextListener(listener);
    }

    @Override
    public void setIconified(boolean iconify) {
        super.setIconified(iconify);
    }

    @Override
    public boolean isFocused() {
        return super.isFocused();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.setOnCloseListener(sSearchViewCloseListener);
        // Keeps the query field expanded instead of collapsed to an icon.
        this.setIconifiedByDefault(false);
        // The touch listener is registered only where the SearchViewEx class is present, so the
        // code can run without it.
        if (Utils.isClassExist("com.huawei.android.widget.SearchViewEx")) {
            SearchViewEx.setQueryTextOnTouchListener(this, mSearchViewTouchListener);
        }
    }
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Returning false for BACK lets the key continue through normal dispatch instead of being
        // handled here before the input method.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Log.d(TAG, "ignore dispatchKeyEventPreIme keycode back");
            return false;
        }
        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    public IBinder getWindowToken() {
        return super.getWindowToken();
    }
    @Override
    public void clearFocus() {
        super.clearFocus();
    }

    /**.
     * Set the OnSearchViewClickedListener
     * @param listener OnSearchViewClickedListener instance
     */
    public void setOnSearchViewClickedListener(OnSearchViewClickedListener listener) {
        mOnSearchViewClickedListener = listener;
    }

    /**.
     * set onQueryTextListener and onSearchViewClickedListener together
     * @param onQueryTextListener OnQueryTextListener instance
     * @param onSearchViewClickedListener OnSearchViewClickedListener instance
     */
    public void setSearchViewListeners(OnQueryTextListener onQueryTextListener,
                                       OnSearchViewClickedListener onSearchViewClickedListener) {
        this.setOnQueryTextListener(onQueryTextListener);
        this.setOnSearchViewClickedListener(onSearchViewClickedListener);
    }

    /**
     * Interface definition for a callback to be invoked when search view is clicked.
     *
     */
    public interface OnSearchViewClickedListener {
        /**.
         * To be invoked when search view is clicked
         */
        public void onSearchTextViewClicked();
    }
}
