/*
 * List adapter that shows tags either as drawer rows with name, count, color and divider, or as
 * dialog rows with name, color and a radio button. getView inflates the layout chosen by mType
 * when no view is recycled, then bindView finds the row's child views and updateTag fills them
 * from the TagData at that position. The row whose id equals the value given to setCurrentSelect
 * shows as checked. Tapping its radio button reports that row's TagData through the listener set
 * with setLinstener. setType and setCurrentSelect affect only rows bound afterwards.
 */
package com.example.android.notepad;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.android.notepad.data.TagData;
import com.example.android.notepad.data.TagViewData;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.util.NotesUtils;
import com.example.android.notepad.util.Utils;

import java.util.ArrayList;

public class TagAdapter extends BaseAdapter {
    public static final String TAG = "TagAdapter";
    public static final int TYPE_DRAWER = 1;
    public static final int TYPE_DIALOG = 2;
    private static final float LAND_SPACE_DEFAULT_TAG_NAME_UNTAGGED_MY_SIZE = 9.6f;
    private static final float DEFAULT_TAG_NAME_UNTAGGED_MY_SIZE = 11.5f;
    private ArrayList<? extends TagData> mListData;
    /**
     * Defaults to the dialog layout. A value that is neither constant gets the drawer layout in
     * getView but the dialog branch of updateTag.
     */
    private int mType = TYPE_DIALOG;
    private long mCurrentSelectId = 0;
    private OnClickLinstener mLinstener;
    private Context mContext;

    public TagAdapter(Context context, ArrayList<? extends TagData> listData) {
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        if (listData == null) {
            mListData = new ArrayList<>();
            Log.e(TAG, "listData is null!");
        } else {
            mListData = listData;
        }
        mContext = context;
    }

    public void setData(ArrayList<? extends TagData> listData) {
        // Swaps the list reference without notifying observers; the list shows the new data only
        // after notifyDataSetChanged.
        mListData = listData;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setLinstener(OnClickLinstener l) {
        mLinstener = l;
    }

    public void setCurrentSelect(long id) {
        this.mCurrentSelectId = id;
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions outside 0 to size - 1, e.g. -1 or size, give null.
        if (position < 0) {
            return null;
        }
        if (mListData.size() <= position) {
            return null;
        }
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not the tag's id; the selected row is matched by
        // TagData.getId in updateTag instead.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        switch (mType) {
            case TYPE_DIALOG:
                view = newDialogTagItemView(position, convertView, parent);
                break;
            case TYPE_DRAWER:
            default:
                view = newDrawerTagItemView(position, convertView, parent);
                break;
        }
        bindView(view, position);
        return view;
    }

    private void bindView(View convertView, int position) {
        AdapterViewHolder holder;
        // Child lookups are by id, so one method serves both layouts; a view missing from a layout
        // comes back null, and updateTag null-checks only the radio button.
        if (convertView.getTag() == null) {
            holder = new AdapterViewHolder();
            holder.mTagName = (TextView)convertView.findViewById(R.id.tag_name);
            holder.mColorView = convertView.findViewById(R.id.tag_color_view);
            holder.mRadioButton = (RadioButton)convertView.findViewById(R.id.tag_radiobutton);
            holder.mCountText = (TextView)convertView.findViewById(R.id.tag_count);
            holder.mTagDivider = convertView.findViewById(R.id.tag_item_devider);
        } else {
            holder = (AdapterViewHolder)convertView.getTag();
        }
        updateTag(holder, position);
    }

    private View newDialogTagItemView(int position, View convertView, ViewGroup parent) {
        return convertView == null ? LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dialog_tag_list_item, null, false) : convertView;
    }

    private View newDrawerTagItemView(int position, View convertView, ViewGroup parent) {
        return convertView == null ? LayoutInflater.from(parent.getContext())
                .inflate(R.layout.drawer_tag_list_item, null, false) : convertView;
    }

    private void updateTag(final AdapterViewHolder viewHolder, final int position) {
        // A position past the end, or a null context, skips binding and leaves the recycled view's
        // previous contents.
        if (mListData.size() <= position || mContext == null) {
            return;
        }
        final Object obj = mListData.get(position);
        if (mType == TYPE_DRAWER) {
            if (obj instanceof TagViewData) {
                TagViewData data = (TagViewData)obj;
                // For the untagged system tag when the language check passes, text size is 9.6 in
                // split-model landscape and 11.5 otherwise, in scaled pixels as setTextSize(float)
                // uses.
                if (data.getName().equals("sys-def-Untagged") && NotesUtils
                        .isLanguageInMy(mContext)) {
                    if (Utils.isEnterSplitModel(mContext) && Utils.isLandScape(mContext)) {
                        viewHolder.mTagName.setTextSize(LAND_SPACE_DEFAULT_TAG_NAME_UNTAGGED_MY_SIZE);
                    } else {
                        viewHolder.mTagName.setTextSize(DEFAULT_TAG_NAME_UNTAGGED_MY_SIZE);
                    }
                }
                // The untagged row hides its divider except on a PC screen; every other row sets
                // it visible, which also resets recycled rows.
                if (data.getName().equals("sys-def-Untagged")) {
                    if (!HwNotePadApplication.getIsInPCScreen(mContext)) {
                        viewHolder.mTagDivider.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.mTagDivider.setVisibility(View.VISIBLE);
                }
                viewHolder.mTagName.setText(data.getTagName(mContext));
                adjustMaxWidth(viewHolder.mTagName);
                viewHolder.mCountText.setText(data.getCountInText());
                viewHolder.mColorView.setBackground(data.getColorDrawable(mContext));
            }
        } else {
            if (obj instanceof TagData) {
                TagData data = (TagData)obj;
                viewHolder.mTagName.setText(data.getTagName(mContext));
                viewHolder.mColorView.setBackground(data.getColorDrawable(mContext));
            }
        }
        if (viewHolder.mRadioButton != null) {
            // Assumes each item is a TagData, matching the list's declared element type.
            if (mCurrentSelectId == ((TagData)obj).getId()) {
                viewHolder.mRadioButton.setChecked(true);
            } else {
                viewHolder.mRadioButton.setChecked(false);
            }
            viewHolder.mRadioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener the click keeps only the platform's own checked change.
                    // Otherwise the state the click left is inverted, and the row's TagData goes
                    // to the listener.
                    if (mLinstener != null) {
                        boolean isCheck = viewHolder.mRadioButton.isChecked();
                        viewHolder.mRadioButton.setChecked(!isCheck);
                        TagData data = (TagData)obj;
                        mLinstener.onClick(data);
                    }
                }
            });
        }
    }

    private void adjustMaxWidth(TextView tagName) {
        // Caps the name width only outside split mode and only for an Activity context. The
        // multi-window dimension applies when the activity is in multi-window mode, and the normal
        // one otherwise.
        if (Utils.isEnterSplitModel(mContext)) {
            return;
        }
        if (!(mContext instanceof Activity)) {
            return;
        }
        Activity ac = (Activity) mContext;
        Resources res = ac.getResources();
        float maxWidthForNamal = res.getDimension(R.dimen.drawer_tags_item_name_max_width_for_small_screen_normal);
        float maxWidthForMulti = res.getDimension(R.dimen.drawer_tags_item_name_max_width_for_small_screen_multi);
        if (ac.isInMultiWindowMode()) {
            tagName.setMaxWidth((int)maxWidthForMulti);
        } else {
            tagName.setMaxWidth((int)maxWidthForNamal);
        }
    }

    interface OnClickLinstener {
        void onClick(TagData data);
    }

    private static class AdapterViewHolder {
        TextView mTagName;
        View mColorView;
        RadioButton mRadioButton;
        TextView mCountText;
        View mTagDivider;
    }

}
