/*
 * Converts between a note's styled text and its HTML. fromHtml hands the source to
 * HtmlToSpannedConverter. toHtml walks the text first by paragraph spans and then by character
 * spans. For each span it writes an opening tag, then the escaped text, then closing tags in
 * reverse order, so the tags nest. Besides the standard b, i, u and strike tags, each span is also
 * passed to HwBaseHtml's mach methods.
 */
package com.example.android.notepad.richedit;

import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ParagraphStyle;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import android.graphics.Typeface;

/**
 * The note's rich text format, after android.text.Html: plain HTML for text and styles plus the
 * app's own tags (element, hw_font, tab_span) that HwBaseHtml writes and
 * HwBaseHtmlToSpannedConverter reads.
 */
public class Html extends HwBaseHtml {

    /**
     * Only static methods; no instances.
     */
    private Html() {
    }

    /**
     * Parses the HTML with TagSoup into styled text that carries the app's spans.
     */
    public static Spanned fromHtml(String source) {
        // Null is parsed as an empty string, which gives empty styled text.
        return new HtmlToSpannedConverter(source == null ? "" : source).convert();
    }

    /**
     * Writes the styled text as HTML: paragraph styles around their paragraphs, character styles
     * around their text, line breaks as br.
     */
    public static String toHtml(Spanned text) {
        StringBuilder out = new StringBuilder();
        int next;
        for (int i = 0; i < text.length(); i = next) {
            // Each step runs up to the next point where a paragraph span starts or ends, so every
            // span found covers the whole step. Empty text produces an empty string.
            next = text.nextSpanTransition(i, text.length(), ParagraphStyle.class);
            ParagraphStyle[] styles = text.getSpans(i, next, ParagraphStyle.class);
            for (ParagraphStyle style : styles) {
                machParagraphStyleStart(out, style);
            }
            withinParagraph(out, text, i, next);
            // Ends run in the reverse order of the starts, so the innermost tag closes first.
            for (int j = styles.length - 1; j >= 0; j--) {
                machParagraphStyleEnd(out, styles[j]);
            }
        }
        return out.toString();
    }

    private static void withinParagraph(StringBuilder out, Spanned text, int start, int end) {
        int next;
        for (int i = start; i < end; i = next) {
            next = text.nextSpanTransition(i, end, CharacterStyle.class);
            CharacterStyle[] styles = text.getSpans(i, next, CharacterStyle.class);
            for (CharacterStyle style : styles) {
                if (style instanceof StyleSpan) {
                    // A bold-italic style, BOLD | ITALIC, writes <b><i> here and </i></b> at the
                    // end.
                    int s = ((StyleSpan) style).getStyle();
                    if ((s & Typeface.BOLD) != 0) {
                        out.append("<b>");
                    }
                    if ((s & Typeface.ITALIC) != 0) {
                        out.append("<i>");
                    }
                } else if (style instanceof UnderlineSpan) {
                    out.append("<u>");
                } else if (style instanceof StrikethroughSpan) {
                    out.append("<strike>");
                }
                // Each character span also goes to machCharacterStyleStart after its standard tag,
                // and to machCharacterStyleEnd before its closing tag.
                machCharacterStyleStart(out, style);
            }
            withinStyle(out, text, i, next);
            for (int j = styles.length - 1; j >= 0; j--) {
                CharacterStyle style = styles[j];
                machCharacterStyleEnd(out, style);
                if (style instanceof StrikethroughSpan) {
                    out.append("</strike>");
                } else if (style instanceof UnderlineSpan) {
                    out.append("</u>");
                } else if (style instanceof StyleSpan) {
                    int s = ((StyleSpan) style).getStyle();
                    if ((s & Typeface.ITALIC) != 0) {
                        out.append("</i>");
                    }
                    if ((s & Typeface.BOLD) != 0) {
                        out.append("</b>");
                    }
                }
            }
        }
    }

    private static void withinStyle(StringBuilder out, CharSequence text, int start, int end) {
        for (int i = start; i < end; i++) {
            char c = text.charAt(i);
            if (c == '<') {
                out.append("&lt;");
            } else if (c == '>') {
                out.append("&gt;");
            } else if (c == '&') {
                out.append("&amp;");
            } else if (c == '\n') {
                // A newline becomes <br>, which the converter turns back into a newline.
                out.append("<br>");
            } else if (c >= 0xD800 && c <= 0xDFFF) {
                if (c < 0xDC00 && i + 1 < end) {
                    char d = text.charAt(i + 1);
                    if (d >= 0xDC00 && d <= 0xDFFF) {
                        i++;
                        // A surrogate pair becomes one numeric entity. For D83D DE00 this is
                        // 0x10000 + (0x3D << 10) + 0x200 = 0x1F600, written as &#128512;.
                        out.append("&#").append(0x010000 + ((c - 0xD800) << 10) + (d - 0xDC00)).append(';');
                    }
                }
            } else if (c > 0x7E || c < ' ') {
                // Any other character outside printable ASCII becomes a numeric entity, for
                // example é as &#233; or a tab as &#9;.
                out.append("&#").append((int) c).append(';');
            } else if (c == ' ') {
                // Only the last space of a run stays a plain space: three spaces become
                // &nbsp;&nbsp; and one space. The converter collapses only plain spaces and
                // newlines, so the run survives a round trip.
                while (i + 1 < end && text.charAt(i + 1) == ' ') {
                    out.append("&nbsp;");
                    i++;
                }
                out.append(' ');
            } else {
                out.append(c);
            }
        }
    }
}
