package com.example.android.notepad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;

import com.example.android.notepad.data.TagData;

import java.util.ArrayList;

/**
 * The tag picker that the editor's tag bar opens. It lists the tags through TagAdapter's dialog
 * mode with the note's current tag checked; picking a tag hands it to the listener and closes
 * the picker.
 */
public class AddTagDialogFragment extends DialogFragment {
    private static final String KEY_LIST_DATA = "tag_list_data";
    private static final String KEY_CURRENT_SELECT = "tag_current_select";
    private static final String KEY_LISTENER = "tag_item_listener";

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
        mListData = listData == null ? new ArrayList<TagData>() : listData;
    }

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
            mCurrentSelectId = savedInstanceState.getLong(KEY_CURRENT_SELECT, mCurrentSelectId);
            Parcelable listener = savedInstanceState.getParcelable(KEY_LISTENER);
            if (listener instanceof TagItemClickListener) {
                mListener = (TagItemClickListener) listener;
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mAdapter = new TagAdapter(getActivity(), mListData);
        mAdapter.setType(TagAdapter.TYPE_DIALOG);
        mAdapter.setCurrentSelect(mCurrentSelectId);
        mAdapter.setLinstener(new TagAdapter.OnClickLinstener() {
            @Override
            public void onClick(TagData data) {
                onTagSelected(data);
            }
        });
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.editor_add_tag)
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
        mCurrentSelectId = data.getId();
        if (mListener != null && getActivity() != null) {
            mListener.onTagItemClick(data, getActivity());
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null && getActivity() != null) {
            mListener.onDismiss(getActivity());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(KEY_LIST_DATA, mListData);
        outState.putLong(KEY_CURRENT_SELECT, mCurrentSelectId);
        if (mListener instanceof Parcelable) {
            outState.putParcelable(KEY_LISTENER, (Parcelable) mListener);
        }
    }
}
