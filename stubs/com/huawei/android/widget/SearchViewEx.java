/*
 * Stand-in for the vendor OS framework's com.huawei.android.widget.SearchViewEx: reaches the query
 * text field inside a SearchView.
 */
package com.huawei.android.widget;

import android.view.View;
import android.widget.SearchView;

public class SearchViewEx {
    private static View getQueryTextView(SearchView searchView) {
        int id = searchView.getResources().getIdentifier("search_src_text", "id", "android");
        return id == 0 ? null : searchView.findViewById(id);
    }

    public static void setQueryTextOnTouchListener(SearchView searchView,
            View.OnTouchListener listener) {
        View text = getQueryTextView(searchView);
        if (text != null) {
            text.setOnTouchListener(listener);
        }
    }

    /** Whether the query text field has the focus. */
    public static boolean isSearchViewFocused(SearchView searchView) {
        View text = getQueryTextView(searchView);
        return text != null && text.hasFocus();
    }
}
