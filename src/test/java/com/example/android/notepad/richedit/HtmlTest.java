/*
 * Writes a spanned string to HTML with Html.toHtml, wraps it in a note with a Text element and an
 * Attachment element holding a path, and reads the whole note back with Html.fromHtml. It then
 * checks the text, both element spans, the size span and the bullet span with its level. Last, it
 * round-trips one supplementary character on its own.
 */
package com.example.android.notepad.richedit;

import static org.junit.Assert.assertEquals;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import com.example.android.notepad.richedit.span.ElementSpan;
import com.example.android.notepad.richedit.span.HwBulletSpan;
import com.example.android.notepad.richedit.span.TabSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The note's rich text survives being written as HTML and read back, inside the element tags a
 * saved note wraps each part in.
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlTest {
    @Test
    public void richTextRoundTripsWithItsElementsSizesAndBullets() {
        RTUtils.init(RuntimeEnvironment.getApplication());
        // The text has <, > and &, which must be escaped on the way out and restored on the way
        // in; "big" is 0 to 3, the newline is at 14, and "second" is 15 to 21, so the length is
        // 21.
        SpannableStringBuilder text = new SpannableStringBuilder("big <b> & line\nsecond");
        text.setSpan(new RelativeSizeSpan(1.5f), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        HwBulletSpan bullet = new HwBulletSpan();
        bullet.setLevel(2);
        text.setSpan(bullet, 15, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Spanned back = Html.fromHtml("<note><element type=\"Text\">" + Html.toHtml(text)
                + "</element><element type=\"Attachment\">/p/x.jpg</element></note>");

        // The attachment adds its path as plain text straight after the Text element's 21
        // characters, with no separator between them.
        assertEquals("big <b> & line\nsecond/p/x.jpg", back.toString());
        ElementSpan[] elements = back.getSpans(0, back.length(), ElementSpan.class);
        assertEquals(2, elements.length);
        assertEquals(ElementSpan.TYPE_TEXT, elements[0].mType);
        // The Text element ends at 21, exactly where the attachment's text begins.
        assertEquals(21, back.getSpanEnd(elements[0]));
        assertEquals(ElementSpan.TYPE_ATTACHMENT, elements[1].mType);
        RelativeSizeSpan[] sizes = back.getSpans(0, back.length(), RelativeSizeSpan.class);
        assertEquals(1.5f, sizes[0].getSizeChange(), 0f);
        assertEquals(3, back.getSpanEnd(sizes[0]));
        TabSpan[] tabs = back.getSpans(0, back.length(), TabSpan.class);
        // The bullet is read back as a TabSpan whose concrete class is still HwBulletSpan, so the
        // level set above carries through.
        assertEquals(HwBulletSpan.class, tabs[0].getClass());
        assertEquals(2, tabs[0].getLevel());
        assertEquals(15, back.getSpanStart(tabs[0]));

        // A character beyond U+1FFFF keeps its code point.
        String rare = new String(Character.toChars(0x20000));
        // trim drops any leading or trailing whitespace, so only the character itself is compared.
        assertEquals(rare, Html.fromHtml(Html.toHtml(new SpannableStringBuilder(rare))).toString().trim());
    }
}
