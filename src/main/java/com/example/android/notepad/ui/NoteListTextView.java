/*
 * Text view for note list rows that shows a snippet of the note text centred on the first match of
 * a search keyword, with the match coloured. setCustomTextNoGenerate and setRegex store the text
 * and keyword. genarateText, also reached through the Generator interface, cuts and ellipsizes the
 * text on both sides of the match to fit the view's maximum width, then hands it to addColorSpan.
 */
package com.example.android.notepad.ui;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.example.android.notepad.R;
import com.example.android.notepad.cachepool.Generator;
import com.example.android.notepad.util.NotesUtils;
import com.example.android.notepad.util.Utils;

import java.util.Locale;

/**
 * Custom TextView class for NoteListItemView
 */
public class NoteListTextView extends TextView implements Generator<SpannableString> {
    private static final String TAG = "NoteListTextView";
    private String mText = "";
    private String mRegex = "";
    /**
     * Highlight colour: the search colour resource, replaced in the constructor by
     * Utils.getControlColor when that returns nonzero.
     */
    private int color = getContext().getApplicationContext().getResources().
            getColor(R.color.search_text_color);

    public NoteListTextView(Context context) {
        this(context, null);
    }

    public NoteListTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int colorFul = Utils.getControlColor(context);
        setRangeInThai(context);
        setTextAlignment(TEXT_ALIGNMENT_TEXT_START);
        if (colorFul != 0) {
            color = colorFul;
        }
    }

    /**
     * just setCustomText
     *
     * @param text setCustomText
     */
    public void setCustomTextNoGenerate(String text) {
        mText = TextUtils.isEmpty(text) ? "" : text;
    }

    /**
     * set key word to find
     *
     * @param regex key word
     */
    public void setRegex(String regex) {
        // A null or empty keyword is ignored, so the previous keyword stays in effect.
        if (regex == null || "".equals(regex)) {
            return;
        }
        this.mRegex = regex;
    }

    public String getRegex() {
        return mRegex;
    }

    private void setRangeInThai(Context context) {
        Locale mLocale = Locale.getDefault();
        if (mLocale.getCountry().equals("TH")) {
            // The density is truncated before multiplying, so a density of 2.75 gives 8 px of top
            // and bottom padding for Thailand; other countries get none.
            int paddingTop = (int) context.getResources().getDisplayMetrics().density * 4;
            setPaddingRelative(getPaddingStart(), paddingTop, getPaddingRight(), paddingTop);
        } else {
            setPadding(getPaddingStart(), 0, getPaddingRight(), 0);
        }
    }

    private SpannableString addColorSpan(String spill, boolean isNeedfill) {
        if (isNeedfill) {
            SpannableString spanString = new SpannableString(spill);
            ForegroundColorSpan span1 = new ForegroundColorSpan(color);
            spanString.setSpan(span1, 0, spill.length() - 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spanString;
        } else {
            return NotesUtils.setSelect(spill, mRegex, color);
        }
    }

    /**
     * generate CustomText and addColorSpan
     */
    public SpannableString genarateText() {

        String string = mText;
        // Matching is case-insensitive and treats final sigma like sigma, because the keyword and
        // the text are folded the same way before indexOf. The index found is then applied to the
        // unfolded text.
        String sample = mRegex.toLowerCase(Locale.ENGLISH).replace("ς", "σ");

        int origen = string.toLowerCase(Locale.ENGLISH)
                .replace("ς", "σ")
                .indexOf(sample);
        // With no match, the full text is returned uncoloured.
        if (origen < 0) {
            return new SpannableString(string);
        }

        Paint p = getPaint();
        String str1 = string.substring(0, origen);// left part of index
        String str2 = string.substring(origen + sample.length());// right part of index

        // limit the length of the text passed to ellipsize.
        if (str1.length() > 150) {
            str1 = str1.substring(str1.length() - 150);// take right part of left part.
        }
        if (str2.length() > 150) {
            str2 = str2.substring(0, 150);// take left part of right part.
        }

        float keyWordWidth = p.measureText(sample);
        // This is the width left for context around the keyword, split evenly when both sides are
        // too long. For example, a max width of 200 and a keyword of 40 give 160, so each side
        // gets 80 if both exceed it.
        float freeSpaceWidth = getMaxWidth() - keyWordWidth;

        float str1Width = p.measureText(str1);
        float str2Width = p.measureText(str2);

        boolean isOverHalfWidth1 = str1Width > freeSpaceWidth / 2;
        boolean isOverHalfWidth2 = str2Width > freeSpaceWidth / 2;
        boolean isNeedfill = false;// marked for color fill textview.

        CharSequence str1Ellipsized = str1;
        CharSequence str2Ellipsized = str2;

        // A keyword wider than the view is shown alone and coloured through the fill branch of
        // addColorSpan.
        if (freeSpaceWidth <= 0) { // key word width over text view width
            setEllipsize(null);
            str1Ellipsized = "";
            str2Ellipsized = "";
            string = string.substring(origen, origen + sample.length());
            isNeedfill = true;
        } else if (isOverHalfWidth1 && isOverHalfWidth2) { // needEllipsize
            str1Ellipsized = TextUtils.ellipsize(str1, getPaint(),
                   freeSpaceWidth / 2, TextUtils.TruncateAt.START);
            str2Ellipsized = TextUtils.ellipsize(str2, getPaint(),
                    freeSpaceWidth / 2, TextUtils.TruncateAt.END);
        } else if (isOverHalfWidth1) {
            // When only one side is too long, it gets the space the other side does not use; for
            // example, 160 free minus a 50 px right side leaves 110 for the left.
            str1Ellipsized = TextUtils.ellipsize(str1, getPaint(),
                    freeSpaceWidth - str2Width, TextUtils.TruncateAt.START);
        } else if (isOverHalfWidth2) {
            str2Ellipsized = TextUtils.ellipsize(str2, getPaint(),
                    freeSpaceWidth - str1Width, TextUtils.TruncateAt.END);
        }
        if (isNeedfill) {
             return addColorSpan(string, isNeedfill);
        }
        return addColorSpan(str1Ellipsized + string.substring(origen, origen + sample.length())
                + str2Ellipsized, false);
    }

    @Override
    public SpannableString generate(Object[] keys) {
        return genarateText();
    }

    @Override
    public int getKeysLength() {
        return 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
