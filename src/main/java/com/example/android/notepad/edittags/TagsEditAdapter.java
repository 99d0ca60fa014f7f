package com.example.android.notepad.edittags;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.android.notepad.R;
import com.example.android.notepad.data.NotesDataHelper;
import com.example.android.notepad.data.TagData;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.util.NotePadReporter;
import com.example.android.notepad.util.NotesUtils;

import java.util.ArrayList;

/**
 * List adapter for the tag editor. Mode 1 is delete mode, with checkbox rows; any other mode is
 * normal edit mode, where one row at mCurrentEditPosition shows an EditText and every row has a
 * color selector.
 */
public class TagsEditAdapter extends BaseAdapter implements View.OnClickListener {
    private static final String TAG = "TagsEditAdapter";

    // The default value of the tag edit position
    private static final int TAG_EDIT_POSITION_DEFAULT = -1;

    // The tag editor popWindow
    private PopupWindow mPopupWindow;

    // Activity object
    private Activity mContext;

    // Database operation processing
    private NotesDataHelper mNotesDataHelper;

    // Save all the tag names, used to check for duplicates when renaming
    private ArrayList<String> mAllTagNames;

    // Current color

    // New color
    private String mColor = "#FFFFFF";

    // All tag data lists for adapters
    private ArrayList<TagData> mListData;

    // Current operating mode(Adapter is in edit mode or delete mode?)
    private int mCurrentMode;
    private static final String TAG_NAME_DEFAULT = "";

    // Current edit position(the tag that is currently being edited)
    private long mCurrentEditPosition;

    // Current tag name
    private String mCurrentName;

   // Flag is whether the tag name has been changed
    private boolean isTagNameChanged = false;

    // Selected callback interface object when the interface is passed
    private OnTagItemEditListener mOnTagItemEditListener;

    // Selected tag data collection
    private ArrayList<Long> mSelectIds;

    // Color image view whose color is being edited
    private ImageView mImgColor;


    /**
     * onTextChanged also fires for programmatic setText calls once this watcher is attached, so
     * rebinding an edited row marks the name as changed even without typing.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            isTagNameChanged = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Keeps the latest text so a rebind can restore it and saveTagName can compare it.
            mCurrentName = s.toString();
        }
    };


    /**
     * Tag item view click listener
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.edittags_edit_color:
                    // Report color edit click
                    NotePadReporter.reportTagEditColorEdit(mContext);
                    // The clicked selector is kept because onClick and colorSelectOperation later
                    // read its tag (the row position) and repaint its background.
                    if (v instanceof ImageView) {
                        mImgColor = (ImageView) v;
                        initPopWindow(mImgColor);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Used by initPopWindow to decide whether the popup opens above or below the selector.
     */
    private int mFirstVisibleItem = 0;


    /**
     * Adapter view holder
     */
    static class ViewHolder {
        private ImageView tagColorSelector;
        private TextView tagName;
        private EditText et_tagName;
        public TextView tagNameDel;
        public ImageView tagColorDel;
        private CheckBox tagCheckBoxDel;
    }

    /**
     * Listener for tag item edits
     */
    public interface OnTagItemEditListener {
        /**
         * Receives the edit position and may be called on every rebind of the edited row, not only
         * once per edit.
         */
        void onTagItemEdit(long position);

        void onTagItemEditFinished();
    }

    /**
     * Constructor
     */
    public TagsEditAdapter(Activity context, ArrayList<TagData> list) {
        mAllTagNames = new ArrayList<>();
        mColor = "#FFFFFF"; // default value
        // Any value other than 1 means normal mode, so 2 starts the adapter in edit mode.
        mCurrentMode = 2;
        mCurrentEditPosition = TAG_EDIT_POSITION_DEFAULT;
        mCurrentName = TAG_NAME_DEFAULT;
        isTagNameChanged = false;
        mSelectIds = new ArrayList<>();
        mNotesDataHelper = new NotesDataHelper(context);
        mContext = context;
        mListData = list;
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public Object getItem(int i) {
        return mListData.get(i);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position; mSelectIds stores these positions as longs, not database
        // ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = loadItemLayout(mCurrentMode);
        } else {
            // A recycled row may have been inflated for the other mode; reusing it as is would
            // leave the holder without the views this mode binds.
            view = checkModeItem(convertView);
        }
        bindListView(view, position);
        return view;
    }

    // Check whether the layout is in Delete Mode,
    // the incoming view mode is opposite to the Mode
    // need convert item layout, otherwise could not set listener and value.
    private View checkModeItem(View view){
        if(view != null && view instanceof ViewGroup){
            ViewGroup checkItem = (ViewGroup) view;
            View checkDelBoxInView = checkItem.findViewById(R.id.edittags_checkbox_del);
            // Delete-mode rows are recognized only by the presence of the delete checkbox.
            if (checkDelBoxInView == null && 1 == mCurrentMode) {
                view = loadDeleteModeItem();
            } else if (checkDelBoxInView != null && 1 != mCurrentMode) {
                view = loadNormalModeItem();
            }
        }
        return view;
    }

    /**
     * Bind the view holder to the corresponding view
     */
    private void bindListView(View view, int position) {
        ViewHolder tagViewHolder;
        // The holder is filled only for the mode active when the row is first bound; checkModeItem
        // keeps mode and layout in step, so the holder's fields match the layout.
        if (view.getTag() == null) {
            tagViewHolder = new ViewHolder();
            //Association id
            if (mCurrentMode == 1) {
                tagViewHolder.tagColorDel = (ImageView) view.findViewById(R.id.edittags_tag_color_del);
                tagViewHolder.tagNameDel = (TextView) view.findViewById(R.id.edittags_name_del);
                tagViewHolder.tagCheckBoxDel = (CheckBox) view.findViewById(R.id.edittags_checkbox_del);
            } else {
                tagViewHolder.tagName = (TextView) view.findViewById(R.id.edittags_edit_tagname);
                tagViewHolder.tagColorSelector = (ImageView) view.findViewById(R.id.edittags_edit_color);
                tagViewHolder.et_tagName = (EditText) view.findViewById(R.id.edittags_name_normal);
            }
            view.setTag(tagViewHolder);
        } else {
            tagViewHolder = (ViewHolder) view.getTag();
        }
        // Value
        fillValue(tagViewHolder, position);
    }

    /**
     * Put the tag data into the holder
     */
    private void fillValue(ViewHolder tagViewHolder, int position) {
        if (position > mListData.size()) {
            return;
        }
        TagData tagdata = mListData.get(position);
        if (mCurrentMode == 1) {
            tagViewHolder.tagColorDel.setBackground(tagdata.getColorDrawable(mContext));
            tagViewHolder.tagNameDel.setText(tagdata.getTagName(mContext));
            // whether the item is selected, it needs to display a checked one
            tagViewHolder.tagCheckBoxDel.setChecked(mSelectIds.contains((long) position));
        } else {
            // Only the row being edited gets the EditText, the watcher and the focus and editor
            // listeners; other rows show a plain TextView.
            if (position == mCurrentEditPosition) {
                if (mOnTagItemEditListener != null) {
                    // Note: This code will be executed multiple times when the tag name is edited
                    mOnTagItemEditListener.onTagItemEdit(mCurrentEditPosition);
                }
                tagViewHolderViewOperation(tagViewHolder, tagdata);
                tagViewHolder.et_tagName.addTextChangedListener(mTextWatcher);
                tagViewHolder.et_tagName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Leaving the field saves the name, but only when a change was recorded.
                        if (!hasFocus && isTagNameChanged) {
                            saveTagName(v);
                        }
                    }
                });
                tagViewHolder.et_tagName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // With a change, clearing focus triggers the focus listener above, which
                        // saves the name.
                        if (actionId == EditorInfo.IME_ACTION_DONE && isTagNameChanged) {
                            v.clearFocus();
                        } else if(actionId == EditorInfo.IME_ACTION_DONE && !isTagNameChanged) {
                            NotesUtils.hiddenImm(mContext);
                            notifyDataSetChanged();
                            resetAllState();
                            if (mOnTagItemEditListener != null) {
                                mOnTagItemEditListener.onTagItemEditFinished();
                            }
                            return true;
                        }
                        return false;
                    }
                });
                // saveTagName reads the row position back from this tag.
                tagViewHolder.et_tagName.setTag(position);
            } else {
                tagViewHolder.tagName.setVisibility(View.VISIBLE);
                tagViewHolder.et_tagName.setVisibility(View.GONE);
                tagViewHolder.tagName.setText(tagdata.getTagName(mContext));
            }
            tagViewHolder.tagColorSelector.setOnClickListener(mClickListener);
            tagViewHolder.tagColorSelector.setBackground(tagdata.getColorDrawable(mContext));
            // colorSelectOperation reads the row position back from this tag.
            tagViewHolder.tagColorSelector.setTag(position);
        }
    }

    private void tagViewHolderViewOperation(ViewHolder tagViewHolder, TagData tagdata) {
        tagViewHolder.tagName.setVisibility(View.GONE);
        tagViewHolder.et_tagName.setVisibility(View.VISIBLE);
        // After a rebind the typed text is restored instead of the stored name, so scrolling or
        // refreshing does not lose unsaved input.
        tagViewHolder.et_tagName.setText(isTagNameChanged ? mCurrentName : tagdata.getTagName(mContext));
        // Places the cursor at the end of the text.
        tagViewHolder.et_tagName.setSelection(tagViewHolder.et_tagName.getText().toString().length());
        // Clearing focus first makes the following requestFocus take effect again, so the soft
        // keyboard is shown on every bind of the edited row.
        tagViewHolder.et_tagName.clearFocus();
        if (tagViewHolder.et_tagName.requestFocus() || tagViewHolder.et_tagName.isFocused()) {
            NotesUtils.showSoftInput(tagViewHolder.et_tagName);
        }
    }

    /**
     * Load item layout.
     */
    private View loadItemLayout(int mode) {
        if(1 == mode){
            return loadDeleteModeItem();
        }
        return loadNormalModeItem();
    }

    /**
     * Load Delete Mode Item layout.
     */
    private View loadDeleteModeItem(){
        return LayoutInflater.from(mContext).inflate(R.layout.edittags_list_item_delete_mode, null,
                false);
    }

    /**
     * Load Normal Mode Item layout.
     */
    private View loadNormalModeItem(){
        return LayoutInflater.from(mContext).inflate(R.layout.edittags_list_item, null, false);
    }

    /**
     * Set the tag item edit listener
     */
    private void setOnTagItemEditListener(OnTagItemEditListener onTagItemEditListener) {
        mOnTagItemEditListener = onTagItemEditListener;
    }

    /**
     * Set data for the adapter list
     */
    public void setListData(ArrayList<TagData> list) {
        mListData = list;
    }

    /**
     * Set up the delete mode
     */
    public void setCurrentMode(int mode) {
        mCurrentMode = mode;
    }

    /**
     * Set up the ids selected in the delete mode
     */
    public void setSelectIds(ArrayList<Long> list) {
        mSelectIds = list;
    }

    /**
     * Set the position of the tag you want to edit
     */
    private void setCurrentEditPosition(long position) {
        mCurrentEditPosition = position;
    }


    /**
     * Modify the edit tag name
     */
    private void saveTagName(View v) {
        // Cleared first so that later focus changes do not save the same text again, whatever path
        // this method takes.
        isTagNameChanged = false;
        Log.i(TAG, "saveTagName --> mCurrentName = " + mCurrentName);
        int position = (int) v.getTag();
        if (position > mListData.size()) {
            return;
        }
        // Report tag's name change
        NotePadReporter.reportTagEditName(mContext);
        try {
            TagData tagData = mListData.get(position);
            if (tagData.getTagName(mContext).equals(mCurrentName)) {
                Log.d(TAG, "tagName is not change ");
                // If the tag is not changed, no need for modification
                return;
            }
            // There are the same tag names or the tag names are empty or composed entirely of spaces
            // then restore the default edit color without modification
            if (TextUtils.isEmpty(mCurrentName)
                    || mAllTagNames.contains(mCurrentName)
                    || TextUtils.isEmpty(mCurrentName.trim())) {
                NotesUtils.hiddenImm(mContext);
                resetAllState();
                notifyDataSetChanged();
                if (mOnTagItemEditListener != null) {
                    // After editing, inform the activity to update the display state
                    mOnTagItemEditListener.onTagItemEditFinished();
                }
                return;
            }
            // Only modify the data when the two names are unequal
            if (!tagData.getTagName(mContext).equals(mCurrentName)
                    && !TextUtils.isEmpty(mCurrentName)) {
                // The row object is changed in place before the write; updateTag then reloads the
                // list from the database.
                tagData.setName(mCurrentName);
                // Set the new name as dirty data
                tagData.setDirty(true);
                updateTag(tagData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clear the flag which record tag name and color whether  changed, and set color default value
     */
    public void clearTextFlags() {
        isTagNameChanged = false;
        mColor = "#FFFFFF"; // default color value
        mCurrentName = TAG_NAME_DEFAULT;
    }

    /**
     * Reset all variables
     */
    public void resetAllState() {
        isTagNameChanged = false;
        mColor = "#FFFFFF"; // Default color values
        mCurrentName = TAG_NAME_DEFAULT;
        mCurrentEditPosition = TAG_EDIT_POSITION_DEFAULT;
    }

    /**
     * The color drop down list is clicked to handle  judgment and dismiss
     */
    @Override
    public void onClick(View v) {
        // Ignored unless a color selector has been clicked, since the chosen color is applied to
        // that view.
        if (mImgColor == null) {
            return;
        }
        int id = v.getId();
        switch (id) {
            case R.id.select_color1: {
                mColor = "#ff3320";
                break;
            }
            case R.id.select_color2: {
                mColor = "#ffba1b";
                break;
            }
            case R.id.select_color3: {
                mColor = "#2ed19f";
                break;
            }
            case R.id.select_color4: {
                mColor = "#c3f500";
                break;
            }
            case R.id.select_color5: {
                mColor = "#3ed8ff";
                break;
            }
            case R.id.select_color6: {
                mColor = "#0d82fb";
                break;
            }
            case R.id.select_color7: {
                mColor = "#cf21ff";
                break;
            }
            case R.id.select_color8: {
                mColor = "#ff2294";
                break;
            }
            // An unknown id keeps the previous mColor, which is then reported and applied again.
            default:
                break;
        }
        NotePadReporter.reportTagEditColorSelect(mContext, mColor);
        colorSelectOperation(mImgColor, mColor);
    }

    /**
     * Color drop-down list
     */
    public void initPopWindow(View view) {
        Log.i(TAG, "initPopWindow ");
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.color_selected, null,
                    false);
        ImageView selectImg1 = (ImageView) contentView.findViewById(R.id.select_color1);
        ImageView selectImg2 = (ImageView) contentView.findViewById(R.id.select_color2);
        ImageView selectImg3 = (ImageView) contentView.findViewById(R.id.select_color3);
        ImageView selectImg4 = (ImageView) contentView.findViewById(R.id.select_color4);
        ImageView selectImg5 = (ImageView) contentView.findViewById(R.id.select_color5);
        ImageView selectImg6 = (ImageView) contentView.findViewById(R.id.select_color6);
        ImageView selectImg7 = (ImageView) contentView.findViewById(R.id.select_color7);
        ImageView selectImg8 = (ImageView) contentView.findViewById(R.id.select_color8);
        // Generate a pop-up window
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);

        // Let the popupwindow outside of the range click, pop-up PopUp automatically Dismiss,
        // this place requires a background drawable, so pass in a null drawable object
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), (Bitmap) null));

        // Get the location information of the anchor
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int tagSize = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_24dp);
        int start = mContext.getResources().getDimensionPixelSize(R.dimen.pop_window_padding_start);
        // top deviation bigger than color selection height
        int deviation = mContext.getResources().getDimensionPixelSize(R.dimen.pop_window_top_deviation);
        int grant;
        if (NotesUtils.isDeviceUsingRtlLanguage(mContext)) {
            grant = Gravity.TOP | Gravity.END;
        } else {
            grant = Gravity.TOP | Gravity.START;
        }

        // popWindow top, bigger than the height of the icon
        int top = location[1] + tagSize + deviation;
        int topForTagIndexOver2 = mContext.getResources()
                .getDimensionPixelSize(R.dimen.pop_window_top_for_tag_index_over_2);
        mPopupWindow.showAtLocation(view, grant, start,
            mCurrentEditPosition > mFirstVisibleItem + 2 ? location[1] - topForTagIndexOver2 : top);

        selectImg1.setOnClickListener(this);
        selectImg2.setOnClickListener(this);
        selectImg3.setOnClickListener(this);
        selectImg4.setOnClickListener(this);
        selectImg5.setOnClickListener(this);
        selectImg6.setOnClickListener(this);
        selectImg7.setOnClickListener(this);
        selectImg8.setOnClickListener(this);
    }

    /**
     * Get the ColorDrawable of the tag color
     */
    private Drawable getColorDrawable(Context context, int color) {
        Drawable drawable = context.getDrawable(R.drawable.ic_notepad_tag_add);
        // Mutating gives this drawable its own state, so the tint does not change other users of
        // the same resource.
        drawable = drawable.mutate();
        drawable.setTint(color);
        return drawable;
    }

    /**
     * Color switching operation
     */
    private void colorSelectOperation(View v, String color) {
        Log.d(TAG, "colorSelectOperation");
        Drawable colorDrawable = getColorDrawable(mContext, Color.parseColor(color));
        v.setBackground(colorDrawable);

        // Operation is completed, the drop-down list window is hidden
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }

        // The popup is dismissed before this check, so it closes even when the position is out of
        // range.
        int position = (int) v.getTag();
        if (position > mListData.size()) {
            return;
        }
        TagData tagData = mListData.get(position);
        // Select the default color, no color update, only need to handle the state changes
        // that is not refresh the interface
        if (!color.equals(tagData.getColor()) && !color.equals("#FFFFFF")) {
            tagData.setColor(color);
            // Set data to dirty
            tagData.setDirty(true);
            updateTag(tagData);
        }
    }

    /**
     * Update tag asynchronous operation
     */
    private void updateTag(final TagData tagData) {
        Log.i(TAG, "updateTag");
        new AsyncTask<Void, Void, ArrayList<TagData>>() {
            @Override
            protected ArrayList<TagData> doInBackground(Void... params) {
                // Skip the update if the data is not available
                if (mNotesDataHelper == null || mListData == null || mAllTagNames.size() <= 0) {
                    return null;
                }
                int updateResult = 0;
                String selection = "_id = ?";
                String[] selectionArgs = {String.valueOf(tagData.getId())};
                updateResult = mNotesDataHelper.updateTag(tagData.toContentValues(),
                        selection, selectionArgs);
                // A result of -1 leaves the list and names as they were.
                if (updateResult == -1) {
                    return null;
                }
                return mNotesDataHelper.queryAllTagWithoutDefalutTag();
            }

            @Override
            protected void onPostExecute(ArrayList<TagData> list) {
                super.onPostExecute(list);
                // An empty query result leaves the current list and names in place; otherwise both
                // are rebuilt so duplicate checks use the new names.
                if (list != null && list.size() > 0) {
                    mListData.clear();
                    mListData.addAll(list);
                    mAllTagNames.clear();
                    int listSize = mListData.size();
                    for (int i = 0; i < listSize; i++) {
                        mAllTagNames.add(mListData.get(i).getTagName(mContext));
                    }
                }
                // Runs on the main thread after the background work, whether or not the update was
                // written.
                handPostExecute(tagData);
            }
        }.execute();
    }


    public void handPostExecute(TagData tagData) {
        if (mContext == null) {
            return;
        }
        // Saved because resetAllState clears the edit position.
        long currentFocusPosition = mCurrentEditPosition;
        // indexOf compares with equals; -1 means the tag is no longer found in the list.
        int position = mListData == null ? -1 : mListData.indexOf(tagData);

        // Hide the soft keyboard only if the updated tag is the one being edited
        if (position == currentFocusPosition) {
            NotesUtils.hiddenImm(mContext);
        }
        resetAllState();
        // When a different row is being edited, its edit position survives the reset, so updating
        // one tag does not end editing of another.
        if (position != currentFocusPosition) {
            mCurrentEditPosition = currentFocusPosition;
        }
        // Refresh the list
        notifyDataSetChanged();
        if (mOnTagItemEditListener != null) {
            // After editing, inform the activiy to update the state
            mOnTagItemEditListener.onTagItemEditFinished();
        }
    }

    /**
     * Close the pop-up window to prevent the leakage
     */
    public void closePopupWindow() {
        Log.i(TAG, "Close color select PopupWindow");
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    public void setAllTagNames(ArrayList<String> names) {
        mAllTagNames = names;
    }

    /**
     * Must be kept current while scrolling, or initPopWindow places the popup against a stale
     * first row.
     */
    public void setCurrentFirstVisibleItemId(int firstVisibleItem) {
        mFirstVisibleItem = firstVisibleItem;
    }

    /**
     * Switching to another row clears the typed name and change flag, so text from the previous
     * row is not carried over.
     */
    public void allTagsModeOperation(long position) {
        // This operation is not required if the edited position equals the saved edit position
        if (position == mCurrentEditPosition) {
            return;
        }
        clearTextFlags();
        setCurrentEditPosition(position);
        notifyDataSetChanged();
    }

    /**
     * Sets the edit position, selection and mode without refreshing; the caller is expected to
     * call notifyDataSetChanged.
     */
    public void finishDeleteModeOperation(int currentEditPosition, ArrayList<Long> selectIds,
                                          int currentMode) {
        Log.d(TAG, "finishDeleteModeOperation");
        setCurrentEditPosition(currentEditPosition);
        setSelectIds(selectIds);
        setCurrentMode(currentMode);
    }

    /**
     * Supplies the name list used for duplicate checks and the edit listener.
     */
    public void handleNonEmptyOperation(ArrayList<String> allTagNames,
                                        OnTagItemEditListener mListener) {
        Log.d(TAG, "handleNonEmptyOperation");
        setAllTagNames(allTagNames);
        setOnTagItemEditListener(mListener);
    }
}
