package com.example.android.notepad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.notepad.data.NotesDataHelper;
import com.example.android.notepad.data.TagData;
import com.example.android.notepad.edittags.TagsEditActivity;
import com.example.android.notepad.util.NotesUtils;

import java.util.ArrayList;

/**
 * The tag picker that the editor's tag bar opens. It lists the tags through TagAdapter's dialog
 * mode with the note's current tag checked; picking a tag hands it to the listener and closes
 * the picker. Its new-tag row below the list turns into a name field when tapped.
 */
public class AddTagDialogFragment extends DialogFragment {
    private static final String KEY_LIST_DATA = "tag_list_data";
    private static final String KEY_CURRENT_SELECT = "tag_current_select";
    private static final String KEY_LISTENER = "tag_item_listener";

    /**
     * Never null: setListData swaps a null list for an empty one, and the adapter built in
     * onCreateDialog shares this same list.
     */
    private ArrayList<TagData> mListData = new ArrayList<>();
    private long mCurrentSelectId;
    private TagItemClickListener mListener;
    private TagAdapter mAdapter;

    /**
     * Told about the picker's events. The editor's listener is Parcelable, so it is kept across
     * recreation together with the tag list.
     */
    public interface TagItemClickListener {
        void onDismiss(Activity activity);

        void onTagItemClick(TagData tagData, Activity activity);

        boolean onEditCompleted(Activity activity);
    }

    public void setListData(ArrayList<TagData> listData) {
        // The list is kept as given, not copied, so the adapter shows whatever the caller later
        // puts in it.
        mListData = listData == null ? new ArrayList<TagData>() : listData;
    }

    /**
     * Before the dialog exists this only stores the id; onCreateDialog hands it to the new
     * adapter.
     */
    public void setCurrentSelectId(long id) {
        mCurrentSelectId = id;
        if (mAdapter != null) {
            mAdapter.setCurrentSelect(id);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setOnTagItemClickListener(TagItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Closes the picker popup if it is showing.
     */
    public void dismissPop() {
        // Allows state loss so the picker can still be closed after the activity has saved its
        // state.
        if (getDialog() != null && getDialog().isShowing()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            ArrayList<TagData> list = savedInstanceState.getParcelableArrayList(KEY_LIST_DATA);
            setListData(list);
            // Keeps the field's current value when the bundle holds no id.
            mCurrentSelectId = savedInstanceState.getLong(KEY_CURRENT_SELECT, mCurrentSelectId);
            Parcelable listener = savedInstanceState.getParcelable(KEY_LISTENER);
            // A listener that is not Parcelable is never saved, so after recreation mListener
            // stays null unless setOnTagItemClickListener is called again.
            if (listener instanceof TagItemClickListener) {
                mListener = (TagItemClickListener) listener;
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A new adapter on each dialog creation, over the same list and the current selection.
        mAdapter = new TagAdapter(getActivity(), mListData);
        mAdapter.setType(TagAdapter.TYPE_DIALOG);
        mAdapter.setCurrentSelect(mCurrentSelectId);
        // Both the adapter's own row click and the dialog's item click lead to onTagSelected,
        // which ignores a null item.
        mAdapter.setLinstener(new TagAdapter.OnClickLinstener() {
            @Override
            public void onClick(TagData data) {
                onTagSelected(data);
            }
        });
        View newTagRow = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_tag_list_item_new_tag, null, false);
        final TextView newTagName = (TextView) newTagRow.findViewById(R.id.tag_editLayout);
        newTagRow.findViewById(R.id.add_new_tag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                newTagName.setVisibility(View.VISIBLE);
                newTagName.requestFocus();
                NotesUtils.showSoftInput(newTagName);
            }
        });
        newTagName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action, whatever its id, saves the trimmed name; returning true
                // consumes it.
                onNewTagDone(v.getText().toString().trim());
                return true;
            }
        });
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.editor_add_tag)
                .setView(newTagRow)
                .setAdapter(mAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onTagSelected((TagData) mAdapter.getItem(which));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private void onTagSelected(TagData data) {
        if (data == null) {
            return;
        }
        // Kept so onSaveInstanceState stores the picked id if the fragment outlives this dismiss.
        mCurrentSelectId = data.getId();
        if (mListener != null && getActivity() != null) {
            mListener.onTagItemClick(data, getActivity());
        }
        // Closes even when there is no listener or activity to tell.
        dismissAllowingStateLoss();
    }

    /**
     * Saves the typed name as a new tag the way the tag editor does (after every other tag, in the
     * first free colour) and picks it for the note. An empty name adds nothing; a name that a tag
     * has already is refused with the tag editor's message.
     */
    private void onNewTagDone(String name) {
        Activity activity = getActivity();
        if (TextUtils.isEmpty(name) || activity == null) {
            return;
        }
        NotesDataHelper helper = new NotesDataHelper(activity);
        ArrayList<String> usedColors = new ArrayList<>();
        // Names are compared as the tags display them, through getTagName, and only against user
        // tags, so a name equal to the untagged tag's shown name is not refused here.
        for (TagData tag : helper.queryAllTagWithoutDefalutTag()) {
            if (name.equals(tag.getTagName(activity))) {
                Toast.makeText(activity.getApplicationContext(), R.string.edittags_same_name,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // As in the tag editor, the two older default colours hold palette slots 1 and 2 and
            // white holds none.
            String color = NotesUtils.parseColorToARGB(tag.getColor());
            if ("#ffff5848".equals(color) || "#fffdb126".equals(color)) {
                color = NotesUtils.parseColorToARGB("#ffff5848".equals(color)
                        ? TagsEditActivity.TAG_COLOR_1 : TagsEditActivity.TAG_COLOR_2);
            }
            if (!"#FFFFFF".equals(tag.getColor()) && !usedColors.contains(color)) {
                usedColors.add(color);
            }
        }
        // The new tag's user_order is one above the highest, e.g. 6 when the highest is 5.
        Uri uri = helper.insertTag(new TagData(name, firstFreeColor(usedColors),
                helper.queryMaxUserOrder() + 1));
        // When the insert or the read-back fails, nothing is picked and the picker stays open.
        TagData newTag = uri == null ? null : helper.queryTagById(ContentUris.parseId(uri));
        if (newTag == null) {
            return;
        }
        if (mListener != null) {
            mListener.onTagItemClick(newTag, activity);
            // The result of onEditCompleted is ignored.
            mListener.onEditCompleted(activity);
        }
        dismissAllowingStateLoss();
    }

    /**
     * The first palette colour that no tag uses, or a random one once as many colours are used as
     * the palette holds, as the tag editor picks it.
     */
    private static String firstFreeColor(ArrayList<String> usedColors) {
        String[] palette = { TagsEditActivity.TAG_COLOR_1, TagsEditActivity.TAG_COLOR_2,
                TagsEditActivity.TAG_COLOR_3, TagsEditActivity.TAG_COLOR_4,
                TagsEditActivity.TAG_COLOR_5, TagsEditActivity.TAG_COLOR_6,
                TagsEditActivity.TAG_COLOR_7, TagsEditActivity.TAG_COLOR_8 };
        for (String color : palette) {
            String parsed = NotesUtils.parseColorToARGB(color);
            // Colours outside the palette count toward the size too. E.g. with slots 1 to 3 used,
            // the fourth palette colour is returned; with eight colours used, whichever they are,
            // the loop returns nothing and a random palette colour follows.
            if (usedColors.size() < palette.length && !usedColors.contains(parsed)) {
                return parsed;
            }
        }
        return NotesUtils.parseColorToARGB(palette[NotesUtils.random(palette.length)]);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every close: a pick, a new tag, cancel or dismissPop.
        if (mListener != null && getActivity() != null) {
            mListener.onDismiss(getActivity());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(KEY_LIST_DATA, mListData);
        outState.putLong(KEY_CURRENT_SELECT, mCurrentSelectId);
        // Only a Parcelable listener survives recreation; onCreate reads it back under the same
        // key.
        if (mListener instanceof Parcelable) {
            outState.putParcelable(KEY_LISTENER, (Parcelable) mListener);
        }
    }
}
