/*
 * Stand-in for the vendor OS framework's huawei.android.widget.SearchView, the themed search field:
 * the platform SearchView.
 */
package huawei.android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SearchView extends android.widget.SearchView {
    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
