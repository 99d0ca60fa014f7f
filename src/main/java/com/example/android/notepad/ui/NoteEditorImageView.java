/*
 * Image view whose measured size comes from the picture dimensions set by setPictureParams, which
 * must be called before the first measure. It scales the stored width and height by the ratio of
 * the current density to Utils.DEFAULT_DENSITY, except on a PC screen. When the stored width does
 * not fit, it shrinks to the available width and keeps the aspect ratio.
 */
package com.example.android.notepad.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.example.android.notepad.HwNotePadApplication;
import com.example.android.notepad.util.Utils;

/**
 * custom layout class for image in note content
 */
public class NoteEditorImageView extends ImageView {
    /**
     * Index 0 holds the picture width and index 1 its height.
     */
    private long[] mPictureParams;

    public NoteEditorImageView(Context context) {
        super(context);
    }

    public NoteEditorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoteEditorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float scale = (float) mPictureParams[1] / mPictureParams[0];
        int w = getMeasuredWidth();
        int wd = (int) (mPictureParams[0] / Utils.DEFAULT_DENSITY *
                Utils.getCurrentDensity(getContext()));
        int hd = (int) (mPictureParams[1] / Utils.DEFAULT_DENSITY *
                Utils.getCurrentDensity(getContext()));
        if (HwNotePadApplication.getIsInPCScreen(getContext())) {
            wd = (int) (mPictureParams[0]);
            hd = (int) (mPictureParams[1]);
        }
        int oldW = (int) mPictureParams[0];
        int oldH = (int) mPictureParams[1];

        if (mPictureParams[0] <= w) {
            if (Utils.DEFAULT_DENSITY == 1.0f || wd > w) { // use old size if density is 1.0 or scaled size is too wide
                setMeasuredDimension(oldW, oldH);
            } else {
                setMeasuredDimension(wd, hd);
            }
        } else {
            // When the picture is too wide for the space, it fills the width and keeps its ratio;
            // for example, a 400x200 picture in 300 px measures 300x150.
            setMeasuredDimension(w, (int) (w * scale));
        }
    }

    /**
     * set picture params
     *
     * @param pictureParams picture params
     */
    public void setPictureParams(long[] pictureParams) {
        mPictureParams = pictureParams.clone();
    }
}
