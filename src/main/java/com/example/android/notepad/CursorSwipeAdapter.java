package com.example.android.notepad;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import huawei.android.widget.SwipeLayout;

import java.util.HashSet;
import java.util.Set;

/**
 * A CursorAdapter whose rows each hold a SwipeLayout. getView binds a row through fillValues and
 * keeps its SwipeLayout, so closeAllItems can close every open row (each then runs its onClose).
 */
public abstract class CursorSwipeAdapter extends CursorAdapter {
    /**
     * Holds every SwipeLayout getView has seen; a recycled row adds the same layout again, which
     * the set ignores. It is never cleared.
     */
    private final Set<SwipeLayout> mSwipeLayouts = new HashSet<SwipeLayout>();

    protected CursorSwipeAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    public abstract int getSwipeLayoutResourceId(int position);

    public abstract void fillValues(int position, View convertView, Cursor cursor);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // CursorAdapter.getView moves the cursor to position first, so fillValues reads the row
        // for this position.
        View view = super.getView(position, convertView, parent);
        View swipeLayout = view.findViewById(getSwipeLayoutResourceId(position));
        // A row whose view for that id is not a SwipeLayout is still bound, but closeAllItems
        // cannot close it.
        if (swipeLayout instanceof SwipeLayout) {
            mSwipeLayouts.add((SwipeLayout) swipeLayout);
        }
        fillValues(position, view, getCursor());
        return view;
    }

    public void closeAllItems() {
        for (SwipeLayout layout : mSwipeLayouts) {
            layout.close();
        }
    }

    /**
     * Same as notifyDataSetChanged.
     */
    public void notifyDatasetChanged() {
        notifyDataSetChanged();
    }
}
