/*
 * Handles button clicks for one dialog fragment by switching on its mType, which holds either the
 * literal 1 or a resource id naming the dialog. The choice is forwarded to the owning editor
 * fragment. Nothing happens once that fragment reference is null.
 */
package com.example.android.notepad;

import android.content.DialogInterface;

class NotesDialogOnClickListener implements DialogInterface.OnClickListener {
    final EditorFragment.NotesDialogFragment dialogFragment;

    NotesDialogOnClickListener(EditorFragment.NotesDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        if (dialogFragment.mFragment == null) {
            return;
        }
        switch (dialogFragment.mType) {
            case 1:
                // Confirming the delete dialog removes the current note
                switch (whichButton) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // These three calls run in this order on confirm; any other button does
                        // nothing.
                        dialogFragment.mFragment.isDeleteCurrentId();
                        dialogFragment.mFragment.doNoteDeleteOperation();
                        dialogFragment.mFragment.deleteSpNoteId();
                        break;
                    default:
                        break;
                }
                break;
            case R.string.dialog_notedetail_quit_confirm_message:
                switch (whichButton) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Positive saves and negative discards; a neutral button is ignored.
                        dialogFragment.mFragment.savedIfNoError();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialogFragment.mFragment.cancelSave();
                        break;
                    default:
                        break;
                }
                break;
            case R.array.menu_share_type:
                // For this list dialog, whichButton is the tapped item's index rather than a
                // button constant.
                if (dialog != null) {
                    dialog.dismiss();
                }
                int shareType = whichButton;
                // When mTitleType is 1 the index is shifted up by one, so tapping item 0 requests
                // share type 1; otherwise the index is passed unchanged.
                if (dialogFragment.mTitleType == 1) {
                    shareType++;
                }
                dialogFragment.mFragment.doNoteShareOperation(shareType);
                break;
            default:
                break;
        }
    }
}
