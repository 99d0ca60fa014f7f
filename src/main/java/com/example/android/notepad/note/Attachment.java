/*
 * An image element of a note, whose content is the path of an image file and whose view puts the
 * image between two text fields. createDisplayView loads the picture from that path and falls back
 * to a failure drawable. If the file is missing, it rebuilds the path from the part after
 * "images/" under the app's image directory and stores that path as the new content. The caret is
 * a single position, 0 before the image or 1 after it, kept in mCurrentSelection; requestFocus and
 * the touch listener use it to pick which text field gets focus. onDestory deletes the image file.
 */
package com.example.android.notepad.note;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.android.notepad.R;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.ui.NoteEditorImageView;
import com.example.android.notepad.ui.NoteTextView;
import com.example.android.notepad.util.NotesUtils;

import java.io.File;

public class Attachment extends NoteElement {
    /**
     * Fallback title, used only while no display view exists from which to read the localized
     * string.
     */
    private static final String ALL_ATTACHMENT_TITLE = "图片";
    private static final String TAG = "Attachment";

    /**
     * Field before the image; it gets focus when the selection is 0. mRightText, after the image,
     * gets it otherwise.
     */
    private EditText mLeftText;
    private EditText mRightText;
    private NoteEditorImageView mImageView;

    public Attachment(Type type, CharSequence content) {
        super(type, content);
    }

    @Override
    protected View createDisplayView(final Context context) {
        // Start time is used only to log how long the bitmap decode took.
        long start = System.currentTimeMillis();
        mDisplayView = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.layout_attachment_image, null);
        mLeftText = (EditText) mDisplayView.findViewById(R.id.attachment_left_text);
        addDefaultEditorSupprot(mLeftText);
        mImageView = (NoteEditorImageView) mDisplayView.findViewById(R.id.attachment_image);
        mRightText = (EditText) mDisplayView.findViewById(R.id.attachment_right_text);
        addDefaultEditorSupprot(mRightText);
        if (mRightText instanceof NoteTextView) {
            NoteTextView rightTextView = (NoteTextView) mRightText;
            rightTextView.setNeedCutomMeasure(false);
        }
        // Tapping the right text places the selection after the image
        mRightText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Reacts only on ACTION_UP and returns false, so the EditText still gets the touch
                // and places its own cursor.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setCurrentSelection(1, 1);
                }
                return false;
            }
        });
        Drawable drawable = null;
        try {
            String getPath = getContent().toString();
            File file = new File(getPath);
            // The content is taken as a file path as it stands.
            if (file.exists()) {
                drawable = BitmapDrawable.createFromPath(getPath);
                Log.i(TAG, "BitmapDrawable-usage " + (System.currentTimeMillis() - start));
                Log.i(TAG, "Attachment..createDisplayView filepath exists");
            } else {
                // Re-resolves a stale path, for example ".../old/images/a.jpg" becomes "a.jpg"
                // under NotesUtils.getImageFileDir(context). setContent then stores the new path,
                // so the file-name parse below and onDestory use it.
                String imagesPart = "images/";
                int index = getPath.indexOf(imagesPart);
                if (index != -1) {
                    String substring = getPath.substring(index + imagesPart.length());

                    final File imageFileDir = NotesUtils.getImageFileDir(context);
                    File imageFile = new File(imageFileDir, substring);
                    String filepath = imageFile.getPath();
                    if (filepath != null) {
                        drawable = BitmapDrawable.createFromPath(filepath);
                        setContent(filepath);
                    }
                    Log.i(TAG, "Attachment..createDisplayView filepath is not exists");
                }
            }
        } catch (OutOfMemoryError e) {
            Log.w(TAG, "create bitmap error");
        }
        // Reached when the file is missing and the path has no "images/", or when decoding fails
        // or runs out of memory.
        if (drawable == null) {
            drawable = context.getResources().getDrawable(R.drawable.ic_notepad_fail_page);
        }
        mImageView.setBackground(drawable);
        mImageView.setScaleType(ImageView.ScaleType.FIT_START);

        // Reads the content again because the fallback above may have rewritten it. The bare file
        // name is parsed by NotesUtils.resolvImageFileName into long values for the image view.
        File file = new File(getContent().toString());
        String imageFileName = file.getName();

        long[] param = NotesUtils.resolvImageFileName(imageFileName);
        mImageView.setPictureParams(param);
        // The container's listener decides between a click on the image and placing the caret
        // beside it.
        View.OnTouchListener mTouchListener = new CutomToucheListener();
        mDisplayView.setOnTouchListener(mTouchListener);
        return mDisplayView;
    }

    @Override
    public CharSequence getTitle() {
        return mDisplayView != null ? mDisplayView.getContext().getResources()
                .getString(R.string.Other_NoteList_Picture) : ALL_ATTACHMENT_TITLE;
    }

    @Override
    public void onDestory() {
        // Removing the element also deletes its backing image file. A failed delete is only
        // logged.
        if (mContent != null) {
            File file = new File(mContent.toString());
            if (file.exists()) {
                boolean delete = file.delete();
                if (!delete) {
                    Log.d(TAG, "delete file failed!");
                }
            }
        }
    }

    @Override
    public boolean isEmptyContent() {
        // An image element never counts as empty.
        return false;
    }

    @Override
    public int[] getCurrentSelection() {
        // Returns a copy, so callers cannot change the stored selection.
        return new int[]{mCurrentSelection[0], mCurrentSelection[1]};
    }

    @Override
    public void setCurrentSelection(int first, int last) {
        // Only first is checked: a first outside 0..1 sets both ends to 1. For example (5, 7)
        // becomes [1, 1], while (0, 3) is kept.
        if (first < 0) {
            first = last = 1;
        } else if (first > 1) {
            first = last = 1;
        }
        mCurrentSelection[0] = first;
        mCurrentSelection[1] = last;
    }

    @Override
    public boolean requestFocus() {
        boolean foucused = false;
        EditText editor = null;
        if (mLeftText != null && mRightText != null) {
            // Selection 0 means the caret is before the image, so the left field takes focus. Any
            // other value uses the right field.
            if (mCurrentSelection[0] == 0) {
                editor = mLeftText;
                foucused = mLeftText.requestFocus();
            } else {
                editor = mRightText;
                foucused = mRightText.requestFocus();
            }
        }
        // The soft keyboard is shown only when focus was actually granted.
        if (foucused) {
            NotesUtils.showSoftInput(editor);
        }
        return foucused;
    }

    @Override
    public void moveSelectionToEnd() {
        // The end of an image element is position 1, after the image.
        setCurrentSelection(1, 1);
    }

    @Override
    public CharSequence getShareableContent() {
        return super.getShareableContent();
    }

    @Override
    public CharSequence getDataTitleContent() {
        return getTitle();
    }

    /**
     * 触摸监听
     */
    class CutomToucheListener implements View.OnTouchListener {
        /**
         * Set on ACTION_DOWN and compared on ACTION_UP; -1 until the first down event.
         */
        float downX = -1;
        float downY = -1;
        long originWidth = 0;

        public CutomToucheListener() {
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Refreshed on every event from the image view's current width.
            originWidth = mImageView.getWidth();
            int touchX = (int) event.getX();
            int viewWidth = view.getWidth();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                float offsetX = downX - event.getX();
                float offsetY = downY - event.getY();
                // A move of more than 12 px on either axis between down and up counts as a drag.
                // It is consumed and does nothing else.
                if (Math.abs(offsetX) > 12 || Math.abs(offsetY) > 12) {
                    return true;
                }
                // A tap hits the image if downX lies in a centred band as wide as the image. With
                // a 1000 px container and a 400 px image the band is 300 to 700. The click is
                // consumed only if the listener returns true.
                if (mDisplayView != null && downX > (mDisplayView.getWidth() - originWidth) / 2.0
                        && downX < (mDisplayView.getWidth() + originWidth) / 2.0) {
                    NoteElementEventListener listener = getEnterWatcher().getNoteElementEventListener();
                    if (listener != null) {
                        boolean handlerClick = listener.onAttachmentClicked(Attachment.this);
                        if (handlerClick) {
                            return true;
                        }
                    }
                }

                boolean isLtl = !isRtlLocale(mDisplayView);
                boolean desireLtlLayout = isLtl;
                boolean ishanded = false;
                // Split point = min(half the view width, image width). For a 1000 px view and a
                // 400 px image it is 400, so a touch at 200 sets ishanded.
                int length = viewWidth / 2 < originWidth ? viewWidth / 2 : (int) originWidth;
                if (touchX < length) {
                    ishanded = true;
                } else if (touchX > length) {
                    ishanded = false;
                } else {
                    // A touch exactly on the split point is left unhandled.
                    return false;
                }

                EditText editor = null;
                // XOR mirrors the sides for RTL. In LTR, a touch before the split goes to the left
                // field with selection 0 and a touch after goes to the right field with selection
                // 1. In RTL the sides swap.
                if (ishanded ^ desireLtlLayout) {
                    editor = mRightText;
                    setCurrentSelection(1, 1);
                } else {
                    editor = mLeftText;
                    setCurrentSelection(0, 0);
                }
                editor.requestFocus();
                ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(editor, InputMethodManager.SHOW_IMPLICIT);

            }
            // Every other event is consumed, so this view keeps receiving the gesture up to
            // ACTION_UP.
            return true;
        }
    }

    private boolean isRtlLocale(View view) {
        return NotesUtils.isRtlLocale(view);
    }
}
