/*
 * Supplies drawer list rows from two parallel sequences: label strings and drawable resource ids.
 * The constructor requires both to be non-null and equal in length. getCount and getView index
 * both by row position, so each row pairs the label and icon at the same index. getView reuses a
 * passed-in row or inflates a new one. It then places the icon on the text's leading side
 * according to the default locale's layout direction, and hides the divider on the last row.
 */
package com.example.android.notepad;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class DrawerItemAdapter extends BaseAdapter {

    /**
     * Private copy of the icon ids made in the constructor, so later writes to the caller's array
     * do not change the rows. Its length is the row count.
     */
    private int[] mDrawableIds;

    private ArrayList<String> mTextItems;

    public DrawerItemAdapter(ArrayList<String> textItems, int[] drawableIds) {
        if (textItems == null || drawableIds == null) {
            throw new NullPointerException("textItems || drawableIds is null ");
        }
        if (textItems.size() != drawableIds.length) {
            throw new IllegalArgumentException("params is wrong.");
        }
        this.mTextItems = textItems;
        mDrawableIds = new int[drawableIds.length];
        System.arraycopy(drawableIds, 0, this.mDrawableIds, 0, drawableIds.length);
    }

    @Override
    public int getCount() {
        return mDrawableIds.length;
    }

    @Override
    public Object getItem(int position) {
        if (position <= 0) return -1;
        return mDrawableIds[position - 1];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout layout;
        if (convertView != null) {
            layout = (RelativeLayout) convertView;
        } else {
            layout = (RelativeLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.drawer_item_layout, parent, false);
        }
        Drawable logoDrawble = parent.getContext().getResources()
                .getDrawable(mDrawableIds[position]);
        // Bounds must be set here because setCompoundDrawables, unlike its intrinsic-bounds
        // variant, draws the drawable with whatever bounds it already has.
        logoDrawble.setBounds(0, 0, logoDrawble.getIntrinsicWidth(), logoDrawble
                .getIntrinsicHeight());
        TextView textView = (TextView) layout.findViewById(R.id.drawer_notes_item_text);
        View devViewer = layout.findViewById(R.id.drawer_notes_item_devider);

        // In right-to-left locales the icon goes in the right slot, so it stays on the
        // reading-start side of the label.
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                == View.LAYOUT_DIRECTION_RTL) {
            textView.setCompoundDrawables(null, null, logoDrawble, null);
        } else {
            textView.setCompoundDrawables(logoDrawble, null, null, null);
        }
        // Only the final row, at index getCount() - 1, hides its divider.
        if (position == getCount() - 1) {
            devViewer.setVisibility(View.INVISIBLE);
        }
        textView.setText(mTextItems.get(position));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        return layout;
    }
}
