/*
 * Builds styled text from HTML through TagSoup's SAX callbacks. convert parses the source with
 * this object as the content handler. characters appends text with whitespace collapsed, and start
 * tags for b, i, u and strike leave zero-length marks. The matching end tags replace those marks
 * with real spans over the text in between. Paragraph and break tags add newlines, and any other
 * tag goes, together with the builder, to the base class's handleStartTag and handleEndTag
 * overloads. One builder receives everything and is returned as the result.
 */
package com.example.android.notepad.richedit;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.example.android.notepad.logUtil.Log;

import org.ccil.cowan.tagsoup.HTMLSchema;
import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.StringReader;

/**
 * Turns the note's HTML into styled text, after android.text.Html: TagSoup parses, the standard
 * tags become spans here and the app's own tags go to HwBaseHtmlToSpannedConverter.
 */
class HtmlToSpannedConverter extends HwBaseHtmlToSpannedConverter implements ContentHandler {
    private static final String TAG = "HtmlToSpannedConverter";

    /**
     * Built once and shared by every converter; each converter still gets its own Parser.
     */
    private static final HTMLSchema SCHEMA = new HTMLSchema();

    private final String mSource;
    private final Parser mReader;
    private final SpannableStringBuilder mSpannableStringBuilder;

    HtmlToSpannedConverter(String source) {
        mSource = source;
        mSpannableStringBuilder = new SpannableStringBuilder();
        mReader = new Parser();
        try {
            // A SAXException from setting the schema is rethrown unchecked, so the constructor
            // fails.
            mReader.setProperty(Parser.schemaProperty, SCHEMA);
        } catch (SAXException e) {
            throw new RuntimeException(e);
        }
    }

    Spanned convert() {
        mReader.setContentHandler(this);
        try {
            // A parse failure is only logged; the text built up to that point is still returned.
            mReader.parse(new InputSource(new StringReader(mSource)));
        } catch (IOException e) {
            Log.e(TAG, "convert failed: " + e.getMessage());
        } catch (SAXException e) {
            Log.e(TAG, "convert failed: " + e.getMessage());
        }
        return mSpannableStringBuilder;
    }

    /**
     * The last span of this kind that was marked in the text, or null.
     */
    static Object getLast(Spanned text, Class kind) {
        Object[] objs = text.getSpans(0, text.length(), kind);
        // Used by end to pair an end tag with its open mark; with no open mark it gives null.
        return objs.length == 0 ? null : objs[objs.length - 1];
    }

    private static void start(SpannableStringBuilder text, Object mark) {
        int len = text.length();
        // A zero-length MARK_MARK span at the end stays put as text is appended after it, so it
        // records where the tag opened.
        text.setSpan(mark, len, len, Spannable.SPAN_MARK_MARK);
    }

    private static void end(SpannableStringBuilder text, Class kind, Object repl) {
        int len = text.length();
        // An end tag with no open mark of its kind is ignored.
        Object obj = getLast(text, kind);
        if (obj == null) {
            return;
        }
        int where = text.getSpanStart(obj);
        text.removeSpan(obj);
        // For example, <b>hi</b> gives a bold span over 0..2, while <b></b> only drops its mark
        // and adds no span. EXCLUSIVE_EXCLUSIVE keeps the span from growing over text inserted at
        // its edges.
        if (where != len) {
            text.setSpan(repl, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static void handleBreak(SpannableStringBuilder text) {
        text.append('\n');
    }

    /**
     * Ends non-empty text with a blank line: "abc" and "abc\n" both become "abc\n\n", and text
     * already ending in two newlines is left as it is. It runs for both the opening and the
     * closing p or div, so the paragraph gets a blank line before and after it.
     */
    private static void handleParagraph(SpannableStringBuilder text) {
        int len = text.length();
        if (len >= 1 && text.charAt(len - 1) == '\n') {
            if (len >= 2 && text.charAt(len - 2) == '\n') {
                return;
            }
            text.append('\n');
        } else if (len != 0) {
            text.append("\n\n");
        }
    }

    private void handleStartTag(String tag, Attributes attributes) {
        if (tag.equalsIgnoreCase("br")) {
            // The newline is added at the end tag.
            return;
        } else if (tag.equalsIgnoreCase("p") || tag.equalsIgnoreCase("div")) {
            handleParagraph(mSpannableStringBuilder);
        } else if (tag.equalsIgnoreCase("b") || tag.equalsIgnoreCase("strong")) {
            start(mSpannableStringBuilder, new Bold());
        } else if (tag.equalsIgnoreCase("i") || tag.equalsIgnoreCase("em")) {
            start(mSpannableStringBuilder, new Italic());
        } else if (tag.equalsIgnoreCase("u")) {
            start(mSpannableStringBuilder, new Underline());
        } else if (tag.equalsIgnoreCase("strike") || tag.equalsIgnoreCase("s") || tag.equalsIgnoreCase("del")) {
            start(mSpannableStringBuilder, new Strike());
        } else {
            // Any other tag, such as the app's own tags, goes to the base class together with the
            // builder.
            handleStartTag(tag, attributes, mSpannableStringBuilder);
        }
    }

    private void handleEndTag(String tag) {
        if (tag.equalsIgnoreCase("br")) {
            handleBreak(mSpannableStringBuilder);
        } else if (tag.equalsIgnoreCase("p") || tag.equalsIgnoreCase("div")) {
            handleParagraph(mSpannableStringBuilder);
        } else if (tag.equalsIgnoreCase("b") || tag.equalsIgnoreCase("strong")) {
            end(mSpannableStringBuilder, Bold.class, new StyleSpan(Typeface.BOLD));
        } else if (tag.equalsIgnoreCase("i") || tag.equalsIgnoreCase("em")) {
            end(mSpannableStringBuilder, Italic.class, new StyleSpan(Typeface.ITALIC));
        } else if (tag.equalsIgnoreCase("u")) {
            end(mSpannableStringBuilder, Underline.class, new UnderlineSpan());
        } else if (tag.equalsIgnoreCase("strike") || tag.equalsIgnoreCase("s") || tag.equalsIgnoreCase("del")) {
            end(mSpannableStringBuilder, Strike.class, new StrikethroughSpan());
        } else {
            handleEndTag(tag, mSpannableStringBuilder);
        }
    }

    @Override
    public void setDocumentLocator(Locator locator) {
    }

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        // Tags are matched by their local name.
        handleStartTag(localName, attributes);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        handleEndTag(localName);
    }

    /**
     * Runs of spaces and newlines in the source become one space, as in a browser.
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // A space or newline is written as one space, and only when the character before it is
        // neither. That character comes from this chunk, or else from the text built so far. For
        // example, with the text ending in "a", the chunk "  b\n c" adds " b c". At the very start
        // the previous character counts as a newline, so leading whitespace is dropped. Tabs are
        // kept as they are.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            char c = ch[i + start];
            if (c == ' ' || c == '\n') {
                char pred;
                int len = sb.length();
                if (len == 0) {
                    len = mSpannableStringBuilder.length();
                    pred = len == 0 ? '\n' : mSpannableStringBuilder.charAt(len - 1);
                } else {
                    pred = sb.charAt(len - 1);
                }
                if (pred != ' ' && pred != '\n') {
                    sb.append(' ');
                }
            } else {
                sb.append(c);
            }
        }
        mSpannableStringBuilder.append(sb);
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
    }

    /**
     * Marker types only: end looks up the open mark by class, so each end tag closes only a mark
     * of its own kind.
     */
    private static class Bold {
    }

    private static class Italic {
    }

    private static class Underline {
    }

    private static class Strike {
    }
}
