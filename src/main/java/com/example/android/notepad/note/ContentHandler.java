/*
 * Converts a note between its stored forms and a list of NoteElement objects. One stored form is a
 * plain content string of typed segments, and the other is HTML that wraps each element in an
 * element tag. findElements reads a note, preferring the HTML form when present, and adds any
 * related reminder as an element of its own. writeElementsBackToNote goes the other way: it moves
 * reminders out, rebuilds both content forms and the title, and sets the note's flags. The other
 * methods derive share text, file URIs and emptiness, build a one-text note from a char sequence,
 * and rewrite attachment paths after a prefix change.
 */
package com.example.android.notepad.note;

import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;

import com.example.android.notepad.data.NoteData;
import com.example.android.notepad.data.Noteable;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.richedit.Html;
import com.example.android.notepad.richedit.helper.TabSpanHelper;
import com.example.android.notepad.richedit.span.ElementSpan;
import com.example.android.notepad.util.NotesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public interface ContentHandler {

    /**
     * Joins serialized elements in the plain content, each written as type name,
     * TYPE_CONTENT_SPLITER, then content, e.g. "Text|a<>><><<<Bullet|b". It is passed to
     * String.split as a regex, but it holds no regex metacharacters.
     */
    static final String ELEMENTS_SPLITER_CONTENT = "<>><><<<";
    /**
     * Only its first occurrence in a segment is used when parsing, so element content may itself
     * contain "|".
     */
    static final String TYPE_CONTENT_SPLITER = "|";

    public NoteElement[] findElements(Noteable noteable);

    public Noteable writeElementsBackToNote(Noteable noteable,List<NoteElement> elementList);

    public boolean isNoteEmpty(Noteable noteable);

    public String getTxt(List<NoteElement> noteElements);

    public ArrayList<Uri> getPhotosUri(List<NoteElement> noteElements);

    public Noteable constructFromOneCharSequence(CharSequence text, CharSequence fallback);

    public Noteable handleAttachmentUUIDChange(Noteable noteable, String attachmentPrefix, String saveDirectory);

    /**
     * Takes no configuration; build returns a new DefaultContentHandler on every call.
     */
    static class Builder {
        public Builder() {

        }

        public ContentHandler build() {
            return new DefaultContentHandler();
        }
    }

    static class DefaultContentHandler implements ContentHandler {

        private final static String TAG = "ContentHandler";

        /**
         * Used to cut the separator that follows the last element written to plain content.
         */
        private static final int LENGTH_ELEMENTS_SPLITER = ELEMENTS_SPLITER_CONTENT.length();
        /**
         * Ends every title line and every line of shared text; isNoteEmpty also strips it.
         */
        private static final String ELEMENTS_SPLITTER_TITLE = "\n";
        private static final String TITLE_FOR_ATTACHMENT = "";

        /**
         * Orders elements by ascending mSpanStart, i.e. their offset in the parsed HTML.
         */
        private static final Comparator<NoteElement> mNoteElementComparator = new Comparator<NoteElement>() {
            @Override
            public int compare(NoteElement lhs, NoteElement rhs) {
                return lhs.mSpanStart - rhs.mSpanStart;
            }
        };

        NoteElementFactory mFactory;

        {
            // Each handler instance owns its own element factory.
            mFactory = new NoteElementFactory();
        }

        @Override
        public NoteElement[] findElements(Noteable noteable) {
            long timeBegin = System.currentTimeMillis();
            CharSequence note = noteable == null ? null : noteable.getContent();
            CharSequence noteHtml = noteable == null ? null : noteable.getHtmlContent();
            String reminder = noteable == null ? null : noteable.getRelatedReminder();

            // A null noteable makes all three values null, so it yields an empty array before the
            // log line below dereferences it.
            if (note == null && noteHtml == null && reminder == null) {
                return new NoteElement[0];
            }
            NoteElement[] noteElements;
            // HTML wins whenever present, and plain content is parsed only when HTML is null. With
            // null content and a reminder, "" is parsed; its single segment has no "|", so only
            // the reminder element results.
            if (noteHtml != null) {
                noteElements = findElementsFromHtml(noteHtml.toString(), reminder);
            } else {
                noteElements = findElements(note == null ? "" : note.toString(), reminder);
            }
            Log.i(TAG, "find noteElements from note(id: " + noteable.getId() + "), usage time: " + (System.currentTimeMillis() - timeBegin));
            return noteElements;
        }

        @Override
        public Noteable writeElementsBackToNote(Noteable noteable, List<NoteElement> noteElements) {
            // A null list returns the noteable unchanged, even if null; only a non-null list with
            // a null noteable creates a new NoteData.
            if (noteElements == null)   return noteable;
            if (noteable == null) {
                noteable = new NoteData();
            }
            constructNoteFromElements(noteable,noteElements);
            return noteable;
        }

        private void constructNoteFromElements(Noteable noteable, List<NoteElement> elements) {
            if (noteable == null || elements == null) {
                return;
            }
            // Copied so that removeAll below does not alter the caller's list.
            elements = new ArrayList<>(elements);
            List<NoteElement> reminders = new ArrayList<>();
            for (int i = 0, elements_size = elements.size(); i < elements_size; i++) {
                if (elements.get(i).getType() == NoteElement.Type.Reminder) {
                    reminders.add(elements.get(i));
                }
            }
            // Reminders are kept out of the content and HTML and are handed to the note separately
            // as a reminder operation.
            elements.removeAll(reminders);
            noteable.setRelatedReminderOperation(reminders);

            StringBuffer content = new StringBuffer();
            StringBuffer htmlContent = new StringBuffer();
            StringBuffer title = new StringBuffer();
            StringBuffer attTitle = new StringBuffer();
            boolean noteHasAtt = false;
            boolean isTitleOfAttachment = false;
            boolean noteHasBullet = false;
            String firstAtt = "";
            // The HTML has the shape <note><element type="Text">...</element>...</note>, which
            // findElementsFromHtml later parses back into element spans.
            htmlContent.append("<note>");
            for (int i = 0, elements_size = elements.size(); i < elements_size; i++) {
                // Null entries are skipped, so they add nothing to content, HTML, title or flags.
                if (elements.get(i) == null)    continue;
                NoteElement.Type type = elements.get(i).getType();
                boolean currentIsAttach = (type == NoteElement.Type.Attachment) ? true : false;
                // Latches true at the first attachment and stays true for the rest of the loop.
                isTitleOfAttachment = isTitleOfAttachment ? isTitleOfAttachment : currentIsAttach;
                noteHasAtt |= currentIsAttach;
                // Only the first attachment sets this; its content is a file path, so
                // "/dir/img.jpg" gives "img.jpg".
                if (currentIsAttach && TextUtils.isEmpty(firstAtt)) {
                    File file = new File(elements.get(i).getContentString());
                    firstAtt = file.getName();
                }
                boolean currentIsBullet = (type == NoteElement.Type.Bullet) ? true : false;
                noteHasBullet |= currentIsBullet;
                content.append(type.toString()).append(TYPE_CONTENT_SPLITER)
                        .append(elements.get(i).getContent()).append(ELEMENTS_SPLITER_CONTENT);
                htmlContent.append("<element").append(" type=\"").append(type).append("\">");
                // Spannable content is converted to HTML markup; any other content is appended as
                // its plain string.
                if (elements.get(i).getContent() instanceof SpannableStringBuilder) {
                    initSpannableStringBuilder(htmlContent, elements.get(i));
                } else {
                    htmlContent.append(elements.get(i).getContentString());
                }
                htmlContent.append("</element>");
                CharSequence elementTitle = elements.get(i).getDataTitleContent();
                // Until the title holds text, only the first non-blank text of each element's
                // title is taken. After that, each element's whole title is added. attTitle
                // follows the same steps but skips an attachment's title while the title is still
                // empty. Example: an attachment titled "photo" followed by a Text "hi" gives title
                // "photo\nhi\n" and attTitle "hi\n".
                if (title.length() == 0) {
                    CharSequence newTitle = getFirstNoneEmptyTitle(elementTitle);
                    if (newTitle.length() != 0) {
                        title.append(newTitle).append(ELEMENTS_SPLITTER_TITLE);
                    }
                    if (!currentIsAttach)
                        attTitle.append(newTitle).append(ELEMENTS_SPLITTER_TITLE);
                } else {
                    title.append(elementTitle).append(ELEMENTS_SPLITTER_TITLE);
                    attTitle.append(elementTitle).append(ELEMENTS_SPLITTER_TITLE);
                }
            }
            if (content.length() != 0) {
                // Guarded because an all-null or empty list leaves content empty, and the delete
                // would then use a negative start.
                content.delete(content.length() - LENGTH_ELEMENTS_SPLITER, content.length());
            }
            // Continuing the example, an attachment was seen and attTitle is non-blank, so the
            // title becomes "hi\n", which leaves out the attachment's own title.
            if (isTitleOfAttachment && attTitle.toString().trim().length() > 0) {
                title = attTitle;
            }
            htmlContent.append("</note>");
            noteable.setTitle(title);
            noteable.setContent(content);
            noteable.setHtmlContent(htmlContent.toString());
            noteable.setHasAttachment(noteHasAtt);
            noteable.setHasTodo(noteHasBullet);
            noteable.setFirstAttachName(firstAtt);
            // Stamps the modification time and marks the note dirty, so the change is seen as
            // unsaved.
            noteable.setLastModifiedTime(System.currentTimeMillis());
            noteable.setDirty(true);
            return;
        }


        /**
         * Appends the element's rich content as HTML into the buffer. It works on a copy, with
         * foreground colour and URL spans removed, so those two span types never reach the stored
         * HTML.
         */
        private void initSpannableStringBuilder(
                StringBuffer stringbuffer, NoteElement text) {
            if (text == null || stringbuffer == null) {
                return;
            }
            try {
                SpannableStringBuilder ssb = new SpannableStringBuilder(text.getContent());
                TabSpanHelper.removeSpans(ssb, ForegroundColorSpan.class);
                TabSpanHelper.removeSpans(ssb, URLSpan.class);
                stringbuffer.append(Html.toHtml(ssb));
            } catch (Exception ex) {
                // A failed HTML conversion is only logged; nothing is appended.
                Log.e(TAG, "occur the error :" + ex.getMessage());
            }
        }

        /**
         * Records the element's offset in the parsed HTML so that findElementsFromHtml can sort by
         * it; a null element is passed through.
         */
        private NoteElement createElement(int type, CharSequence t, int spanStart) {
            NoteElement e = createElement(type, t);
            if (e != null) {
                e.setSpanStart(spanStart);
            }
            return e;
        }

        // Element span types: 1 = text, 2 = attachment, 3 = bullet.
        private NoteElement createElement(int type, CharSequence t) {
            // Any type value other than the three cases stays null and is returned as null.
            NoteElement element = null;
            switch (type) {
                case 1:
                    element = mFactory.getNoteElement(NoteElement.Type.Text, t);
                    break;
                case 2:
                    // Attachment content is passed as a String (its file path) rather than as
                    // styled text.
                    element = mFactory.getNoteElement(NoteElement.Type.Attachment, t.toString());
                    break;
                case 3:
                    element = mFactory.getNoteElement(NoteElement.Type.Bullet, t);
                    break;
            }
            return element;
        }

        /**
         * Parses the plain content form, placing the reminder, if any, first. A segment is kept
         * only when the text before its first "|" is exactly one of the four type names, so
         * "Text|a<>><><<<Foo|b" yields one Text element "a". A segment with no "|" is dropped.
         */
        public NoteElement[] findElements(String note, String reminder) {
            List<NoteElement> elementList = new ArrayList<NoteElement>();
            if (!TextUtils.isEmpty(reminder)) {
                elementList.add(mFactory.getNoteElement(NoteElement.Type.Reminder, reminder));
            }
            String[] noteElement_types = {"Text", "Bullet", "Attachment", "Reminder"};
            String[] allElements = note.split(ELEMENTS_SPLITER_CONTENT);
            for (String s : allElements) {
                int index = s.indexOf(TYPE_CONTENT_SPLITER);
                if (index >= 0 && (s.substring(0, index).equals(noteElement_types[0]) ||
                        s.substring(0, index).equals(noteElement_types[1]) ||
                        s.substring(0, index).equals(noteElement_types[2]) ||
                        s.substring(0, index).equals(noteElement_types[3])
                )) {
                    // valueOf cannot fail here because the name was just matched against the four
                    // listed names; the content is everything after the first "|".
                    elementList.add(mFactory.getNoteElement(NoteElement.Type.valueOf(s.substring(0, index)), s.substring(index + 1)));
                }
            }
            return elementList.toArray(new NoteElement[elementList.size()]);
        }

        /**
         * Parses the HTML form. Each ElementSpan marks one element's range and its numeric type,
         * and the covered text becomes that element's content.
         */
        private NoteElement[] findElementsFromHtml(String noteHtml, String reminder) {
            List<NoteElement> elementList = new ArrayList<NoteElement>();
            if (!TextUtils.isEmpty(reminder)) {
                elementList.add(mFactory.getNoteElement(NoteElement.Type.Reminder, reminder));
            }
            Spanned spanned = Html.fromHtml(noteHtml);
            ElementSpan[] dataSpans = spanned.getSpans(0, spanned.length(), ElementSpan.class);
            if (dataSpans != null) {
                for (ElementSpan span : dataSpans) {
                    int type = span.mType;
                    int spanStart = spanned.getSpanStart(span);
                    int spanEnd = spanned.getSpanEnd(span);
                    CharSequence t = spanned.subSequence(spanStart, spanEnd);
                    elementList.add(createElement(type, t, spanStart));
                }
                // HTML with no element spans still yields one empty Text element at offset 0,
                // besides any reminder.
                if (dataSpans.length == 0) {
                    elementList.add(createElement(1, "", 0));
                }
            }
            // Sorting by span start puts the elements in document order, independent of the order
            // getSpans returned them in.
            Collections.sort(elementList, mNoteElementComparator);
            return elementList.toArray(new NoteElement[elementList.size()]);
        }

        @Override
        public boolean isNoteEmpty(Noteable noteable) {
            // Null, or empty content together with no reminder, counts as empty. A reminder alone
            // makes the note non-empty. Otherwise the "Text|", "Bullet|1" and "Bullet|0" markers
            // and newlines are removed, and only whitespace may remain; e.g. "Text|  \n" reduces
            // to "" and is empty.
            if (noteable == null || (TextUtils.isEmpty(noteable.getContent()) && TextUtils.isEmpty(noteable.getRelatedReminder()))) {
                return true;
            } else {
                String oriText = noteable.getContentString();
                return TextUtils.isEmpty(noteable.getRelatedReminder()) ? TextUtils.isEmpty(oriText.replace(NoteElement.Type.Text.toString() + TYPE_CONTENT_SPLITER, "").
                        replace(NoteElement.Type.Bullet + TYPE_CONTENT_SPLITER + "1", "").replace(NoteElement.Type.Bullet + TYPE_CONTENT_SPLITER + "0", "").
                        replace(ELEMENTS_SPLITTER_TITLE, "").trim()) : false;
            }
        }

        @Override
        public String getTxt(List<NoteElement> elementLists) {
            Log.d(TAG, "shareTxtOnly");
            StringBuilder sb = new StringBuilder();
            // Attachments are skipped; every other element adds its shareable content plus a
            // newline, and an empty list gives "".
            for (int i = 0, elementLists_size = elementLists.size(); i < elementLists_size; i++) {
                if (elementLists.get(i).getType() != NoteElement.Type.Attachment) {
                    sb.append(elementLists.get(i).getShareableContent()).append(ELEMENTS_SPLITTER_TITLE);
                }
            }
            return sb.toString();
        }

        @Override
        public ArrayList<Uri> getPhotosUri(List<NoteElement> mElementLists) {
            Log.d(TAG, "sharePhotosOnly");
            ArrayList<Uri> uris = new ArrayList();
            for (int i = 0, mElementLists_size = mElementLists.size(); i < mElementLists_size; i++) {
                // Every Attachment element, in list order, gives a file URI built from the path
                // stored as its content.
                if (mElementLists.get(i).getType() == NoteElement.Type.Attachment) {
                    File file = new File(mElementLists.get(i).getContentString());
                    Uri u = Uri.fromFile(file);
                    uris.add(u);
                }
            }
            return uris;
        }

        /**
         * Returns the text trimmed, with leading blank lines dropped; the rest of the text is
         * kept, so "  Hello\nWorld " gives "Hello\nWorld". Null or blank input gives
         * TITLE_FOR_ATTACHMENT.
         */
        private CharSequence getFirstNoneEmptyTitle(CharSequence origin) {
            if (origin == null || origin.toString().trim().length() == 0)
                return TITLE_FOR_ATTACHMENT;
            String originString = origin.toString().trim();

            while (true) {
                if (originString.indexOf(ELEMENTS_SPLITTER_TITLE) != -1) {
                    String prefix = originString.substring(0, originString.indexOf(ELEMENTS_SPLITTER_TITLE));
                    if (TextUtils.isEmpty(prefix.trim())) {
                        originString = originString.substring(originString.indexOf(ELEMENTS_SPLITTER_TITLE) + 1);
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
            return originString.trim();
        }

        @Override
        public Noteable constructFromOneCharSequence(CharSequence text, CharSequence fallback) {
            CharSequence target = text;
            // The fallback is used only when text is empty by NotesUtils' rules; if both are
            // empty, no note is built and null is returned.
            if (NotesUtils.isEmptyDefinedByNotes(text)) {
                if (NotesUtils.isEmptyDefinedByNotes(fallback)) {
                    return null;
                } else {
                    target = fallback;
                }
            }
            Noteable noteable = new NoteData();
            // The content is a single Text element with no trailing separator, e.g. "Text|hello";
            // no HTML content is set here.
            StringBuilder content = new StringBuilder().append(NoteElement.Type.Text).append(TYPE_CONTENT_SPLITER).append(target);
            noteable.setTitle(new StringBuilder().append(getFirstNoneEmptyTitle(target)).append(ELEMENTS_SPLITTER_TITLE).toString());
            noteable.setContent(content);
            noteable.setHasAttachment(false);
            noteable.setFavorite(false);
            // Each note built here gets a fresh prefix from NotesUtils.getUniqueAttachmentPrefix.
            noteable.setAttachmentPrefix(NotesUtils.getUniqueAttachmentPrefix());
            return noteable;
        }

        @Override
        public Noteable handleAttachmentUUIDChange(Noteable noteable, String attachmentPrefix, String saveDirectory) {
            // Returns null, not the input note, when the note, prefix or directory is missing.
            if (noteable == null || TextUtils.isEmpty(attachmentPrefix) || TextUtils.isEmpty(saveDirectory))   return null;
            Log.d(TAG, "handleAttachmentUUIDChange");
            // Read before the setter below replaces it, since the old value is needed to find the
            // paths to rewrite.
            CharSequence oldPrefix = noteable.getAttachmentPrefix();
            noteable.setAttachmentPrefix(attachmentPrefix);
            // Every occurrence of saveDirectory plus the old prefix in the plain content becomes
            // saveDirectory plus the new prefix. The HTML content, when present, is rewritten the same way.
            String oldPath = new StringBuilder().append(saveDirectory).append(oldPrefix).toString();
            // Example: directory "/d/", old prefix "A" and new prefix "B" turn
            // "Attachment|/d/A1.jpg" into "Attachment|/d/B1.jpg".
            String newPath = saveDirectory + attachmentPrefix;
            String newContent = new StringBuilder(noteable.getContentString().
                    replace(oldPath, newPath)).toString();
            noteable.setContent(newContent);
            String htmlContent = noteable.getHtmlContent();
            if (htmlContent != null) {
                noteable.setHtmlContent(htmlContent.replace(oldPath, newPath));
            }
            return noteable;
        }
    }
}
