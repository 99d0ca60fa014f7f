package com.example.android.notepad.widget;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.example.android.notepad.R;
import com.example.android.notepad.data.NoteData;
import com.example.android.notepad.data.NotesDataHelper;
import com.example.android.notepad.data.TagData;
import com.example.android.notepad.data.TagViewData;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.note.ContentHandler;
import com.example.android.notepad.note.NoteElement;
import com.example.android.notepad.reminder.RemindUtils;
import com.example.android.notepad.richedit.Html;
import com.example.android.notepad.richedit.span.ElementSpan;
import com.example.android.notepad.util.BitmapUtil;
import com.example.android.notepad.util.NotePadDateUtils;
import com.example.android.notepad.util.NotesUtils;
import com.example.android.notepad.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Service used to provide the RemoteViews for a list view.
 */
public class NotesWidgetService extends RemoteViewsService {
    private static final String TAG = "NotesWidgetService";

    /**
     * Static, so every factory in the process shares this one lock, and the querying, counting and
     * row-building of different widget instances never run at the same time.
     */
    private static final Object sWidgetLock = new Object();

    /**
     * Intent extra marking a click on the "view more" item.
     */
    public static final String VIEW_MORE = "widgetViewMore";

    /**
     * Builds a new factory for each request, bound to the application context rather than the
     * service itself; the factory reads its widget id from this intent.
     */
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        Log.v(TAG, "onGetViewFactory");
        return new NotesFactory(getApplicationContext(), intent);
    }

    /**
     * Holds a cursor over all notes plus lookup data for tags and reminders. All reads of that
     * state happen under sWidgetLock.
     */
    private static class NotesFactory implements RemoteViewsFactory {
        /**
         * Max number of notes to display.
         */
        private static final int MAX_NOTES_COUNT = 25;

        private final Context mContext;

        private final NotesDataHelper mDataHelper;

        /**
         * This is INVALID_APPWIDGET_ID when the intent carries no id; onLoadComplete sends its
         * partial update to whatever id is stored here.
         */
        private final int mAppWidgetId;

        private final AppWidgetManager mAppWidgetManager;

        /**
         * Stays null until onDataSetChanged succeeds; getCount returns 0 for null, and getViewAt
         * serves the "view more" row instead of a note.
         */
        private Cursor mNoteCursor;

        /**
         * Written by getCount and read by getViewAt, so it only reflects the current cursor after
         * getCount has run for that data set.
         */
        private boolean mShouldShowViewMore;

        /**
         * Maps a tag id to its view data. It is refilled on each data change, and updateItemTitle
         * looks it up by a note's fold id.
         */
        @SuppressLint("UseSparseArrays")
        private HashMap<Long, TagViewData> mSparseMap = new HashMap<>();

        private BroadcastReceiver mBroadcastReceiver;

        /**
         * True, if geo fence is enable.
         */
        private boolean mIsGeoFenceEnable = false;

        /**
         * Type of reminder data.
         */
        private Bundle mReminderStatus = new Bundle();

        /**
         * The geo-fence setting is read once here, so a change to it is only seen by a factory
         * created afterwards.
         */
        public NotesFactory(Context context, Intent intent) {
            mContext = context;
            mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            mAppWidgetManager = AppWidgetManager.getInstance(context);
            mDataHelper = new NotesDataHelper(mContext);
            mIsGeoFenceEnable = RemindUtils.isGeoReminderEnable(mContext);
            Log.v(TAG, "NotesFactory : intent = " + intent + "  widget id = " + mAppWidgetId);
        }

        /**
         * Listens only for configuration changes; NotesWidgetBroadcastReceiver turns each one into
         * a broadcast to the widget provider.
         */
        @Override
        public void onCreate() {
            Log.v(TAG, "onCreate");
            synchronized (sWidgetLock) {
                mBroadcastReceiver = new NotesWidgetBroadcastReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
                mContext.registerReceiver(mBroadcastReceiver, filter);
            }
        }

        /**
         * Releases the cursor and unregisters the receiver that onCreate registered, both under
         * the shared lock.
         */
        @Override
        public void onDestroy() {
            Log.v(TAG, "onDestroy");
            synchronized (sWidgetLock) {
                if (mNoteCursor != null && !mNoteCursor.isClosed()) {
                    mNoteCursor.close();
                    mNoteCursor = null;
                    mSparseMap.clear();
                }
                if (mBroadcastReceiver != null) {
                    mContext.unregisterReceiver(mBroadcastReceiver);
                }
            }
        }

        /**
         * Closes the old cursor before querying, so a refused permission or a failed query leaves
         * mNoteCursor null and the widget shows no rows rather than stale ones.
         */
        @Override
        public void onDataSetChanged() {
            Log.v(TAG, "onDataSetChanged");
            synchronized (sWidgetLock) {
                if (mNoteCursor != null) {
                    mNoteCursor.close();
                    mNoteCursor = null;
                }
                // checkPermission returns -1 (PERMISSION_DENIED) when the process and user behind
                // the current binder call lack the provider read permission.
                if (-1 != mContext.checkPermission("com.huawei.notepad.provider.readPermission", Binder.getCallingPid(),
                        Binder.getCallingUid())) {
                    // If a later query throws, the newly assigned cursor stays in place while the
                    // tag map and reminder status keep whatever they held before.
                    try {
                        mNoteCursor = mDataHelper.queryAllNotesCursor();
                        ArrayList<TagViewData> listTagData = mDataHelper.queryAllTagView();
                        mSparseMap.clear();
                        for (TagViewData tagData : listTagData) {
                            mSparseMap.put(tagData.getId(), tagData);
                        }
                        // A null result keeps the previous reminder status; a non-null one
                        // replaces it completely.
                        Bundle bundle = mDataHelper.queryReminderStatus();
                        if (bundle != null) {
                            mReminderStatus.clear();
                            mReminderStatus.putAll(bundle);
                        }
                    } catch (SecurityException se) {
                        Log.i(TAG, "query all notes throws " + se.getMessage());
                    } catch (Exception e) {
                        Log.i(TAG, "query all notes throws " + e.getMessage());
                    }
                } else {
                    Log.i(TAG, "Check read note permission failed");
                }
            }
        }

        /**
         * Example: with 30 notes, count is 25, mShouldShowViewMore is true and 26 is returned;
         * with 10 notes, 10 is returned and no extra row; with 0 notes, 0 is returned and
         * onLoadComplete shows the empty view.
         */
        @Override
        public int getCount() {
            Log.v(TAG, "getCount");
            synchronized (sWidgetLock) {
                if (mNoteCursor != null) {
                    int count = getNoteCount();
                    mShouldShowViewMore = ((count) < mNoteCursor.getCount());
                    // Runs on every count, so the empty view and the list view swap as soon as the
                    // note count reaches or leaves zero.
                    onLoadComplete(count);
                    return count + (mShouldShowViewMore ? 1 : 0);
                }
            }
            // A null cursor returns 0 without calling onLoadComplete, so the widget keeps
            // whichever view it last showed.
            return 0;
        }

        /**
         * Returns the smaller of the cursor's row count and MAX_NOTES_COUNT, for example 25 for 40
         * rows and 7 for 7 rows.
         */
        private int getNoteCount() {
            Log.v(TAG, "getNoteCount");
            return (mNoteCursor.getCount() < MAX_NOTES_COUNT) ? mNoteCursor.getCount()
                    : MAX_NOTES_COUNT;
        }

        /**
         * Positions run from 0 to getCount() - 1. When the list is capped, position 25 is the
         * "view more" row and 0 to 24 are notes in cursor order.
         */
        @Override
        public RemoteViews getViewAt(int position) {
            Log.v(TAG, "getViewAt : position = " + position);
            synchronized (sWidgetLock) {
                // A missing cursor also yields the "view more" row, so the host still receives a
                // valid view.
                if (mNoteCursor == null || (mShouldShowViewMore && position >= getNoteCount())) {
                    return getViewMoreNotesView();
                }
                if (mNoteCursor.moveToPosition(position)) {
                    NoteData note = new NoteData(mNoteCursor);
                    RemoteViews view = new RemoteViews(mContext.getPackageName(),
                            R.layout.widget_note);
                    updateItemButtonLayout(view, note);
                    updateAttachment(view, note);
                    updateItemTitle(view, note);

                    // Position 24 is the last note row when the list is capped, so its divider is
                    // hidden; with fewer notes the last row keeps its divider.
                    if (position == MAX_NOTES_COUNT - 1) {
                        view.setViewVisibility(R.id.widget_list_divider, View.GONE);
                    } else {
                        view.setViewVisibility(R.id.widget_list_divider, View.VISIBLE);
                    }
                    // RemoteViews merges this fill-in intent into the list's pending-intent
                    // template when the row is tapped; the note travels inside a bundle as a
                    // Parcelable.
                    Intent viewNote = new Intent(Intent.ACTION_VIEW);
                    viewNote.setPackage("com.example.android.notepad");
                    viewNote.putExtra("mode", 2);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("notedata", note);
                    viewNote.putExtra("bundle", bundle);
                    viewNote.putExtra("view_from", 1);
                    viewNote.putExtra("foldId", note.getFoldId());
                    viewNote.setType("vnd.android-dir/notes-list");
                    view.setOnClickFillInIntent(R.id.widget_note, viewNote);
                    return view;
                } else {
                    Log.w(TAG, "Failed to move to position: " + position);
                    return getViewMoreNotesView();
                }
            }
        }

        private void updateItemTitle(RemoteViews view, NoteData note) {
            int iconId = R.id.widget_tag_icon;
            int titleId = R.id.widget_title;
            long tagId = note.getFoldId();
            TagData tagData = mSparseMap.get(tagId);
            if (tagData != null) {
                Drawable drawable = tagData.getHomeColorDrawable(mContext);
                if (drawable != null) {
                    view.setImageViewBitmap(iconId, Utils.drawableToBitmap(drawable));
                    view.setViewVisibility(iconId, View.VISIBLE);
                } else {
                    view.setViewVisibility(iconId, View.INVISIBLE);
                }
            } else {
                view.setViewVisibility(iconId, View.INVISIBLE);
            }
            // A null title becomes the empty string, and the first line is then empty too.
            String noteTitle = "";
            if (note.getTitle() != null) {
                noteTitle = note.getTitle().toString().trim();
            }

            // Truncate too long content.
            int lineBreakIndex = noteTitle.indexOf("\n");
            if (lineBreakIndex < 0) {
                lineBreakIndex = noteTitle.length();
            }
            if (lineBreakIndex > 60) {
                lineBreakIndex = 60;
            }
            String firstLine = noteTitle.substring(0, lineBreakIndex);

            // Pad a single-character title with a trailing space.
            if (firstLine.length() == 1) {
                firstLine = firstLine + " ";
            }

            updateTodoItemTitle(view, note, firstLine, iconId, titleId);
        }

        private void updateTodoItemTitle(RemoteViews view, NoteData note, String firstLine,
                                         int iconId, int titleId) {
            String simpleContent = "";
            if (firstLine.length() >= 2) {
                simpleContent = firstLine.substring(0, 2);
            }
            SpannableStringBuilder titleBuilder = new SpannableStringBuilder(firstLine);
            SpannableStringBuilder todoContent = null;
            int textColor = mContext.getResources().getColor(R.color.notecontent_detail_text_color_widget);
            boolean isBulletList = false;
            if (note.isHasTodo() || (TextUtils.isEmpty(note.getHtmlContent()) && NotesUtils.hasTodo(note.getContentString()))) {
                todoContent = todoTitleForGrid(note);
                isBulletList = checkIsBullet(note, isBulletList);
                if (todoContent.length() >= 2) {
                    simpleContent = todoContent.toString().substring(0, 2);
                }
            }
            boolean needUpdateTextColor = false;
            if ((todoContent != null)
                    && "\u221a ".equals(simpleContent)
                    && isBulletList) {
                titleBuilder = todoContent.replace(0, "\u221a ".length(), "");
                needUpdateTextColor = true;
                view.setImageViewResource(iconId, R.drawable.ic_notepad_todo_widget);
                view.setInt(titleId, "setPaintFlags", Paint.ANTI_ALIAS_FLAG
                        | Paint.STRIKE_THRU_TEXT_FLAG);
                textColor = mContext.getResources().getColor(R.color.text_todo_done_widget);
                view.setTextColor(titleId, textColor);
            } else if ((todoContent != null)
                    && "- ".equals(simpleContent)
                    && isBulletList) {
                // A pending item: the "- " prefix is removed and the pending icon is shown,
                // without strike-through.
                titleBuilder = todoContent.replace(0, "- ".length(), "");
                needUpdateTextColor = true;
                view.setImageViewResource(iconId, R.drawable.ic_notepad_wait_todo_widget);
                view.setInt(titleId, "setPaintFlags", Paint.ANTI_ALIAS_FLAG);
            } else {
                view.setInt(titleId, "setPaintFlags", Paint.ANTI_ALIAS_FLAG);
            }
            view.setTextColor(titleId, textColor);
            view.setTextViewText(titleId, titleBuilder);
            if (needUpdateTextColor) {
                view.setViewVisibility(iconId, View.VISIBLE);
            }
        }

        /**
         * Uses the HTML content whenever it is non-null and falls back to the plain content string
         * otherwise; returns null only for a null note.
         */
        private SpannableStringBuilder todoTitleForGrid(NoteData note) {
            String content =
                    (null == note) ? null : note.getHtmlContent();
            SpannableStringBuilder builder = null;
            if (note != null) {
                if (content != null) {
                    builder = todoTitleFromHtmlForGrid(note.getHtmlContent(), note);
                } else {
                    builder = todoTitleFromContentForGrid(note.getContentString(), note);
                }
            }
            return builder;
        }

        private SpannableStringBuilder todoTitleFromContentForGrid(
                String noteContent, NoteData note) {
            String relatedRemind =
                    (null == note) ? null : note.getRelatedReminder();
            SpannableStringBuilder result = new SpannableStringBuilder();
            ContentHandler.DefaultContentHandler contentHandler =
                    new ContentHandler.DefaultContentHandler();
            String content = (noteContent == null) ? "" : noteContent;
            NoteElement[] elements = contentHandler.findElements(content, relatedRemind);
            if (elements != null) {
                for (NoteElement e : elements) {
                    if (e.getContentString().replaceAll("\\s*", "").
                            length() == 0) {
                        continue;
                    }
                    CharSequence c = e.getContent();
                    int index = checkEnterIndex(c.toString());
                    c = c.subSequence(0, index);
                    if (e.getType() == NoteElement.Type.Bullet) {
                        if (c.toString().startsWith("0")) {
                            c = "- " + c.subSequence(1, c.length());
                        } else if (c.toString().startsWith("1")) {
                            c = "\u221a " + c.subSequence(1, c.length());
                        }

                        SpannableStringBuilder todoBuilder = new SpannableStringBuilder(c);
                        result = result.append(todoBuilder);
                        break;
                    } else if (e.getType() == NoteElement.Type.Text) {
                        result = (SpannableStringBuilder) c;
                        break;
                    }
                }
            }
            return result;
        }

        /**
         * Example: "abc\ndef" gives 3; a 200-character string with no line break gives 150; ""
         * gives 0.
         */
        private int checkEnterIndex(String noteTitle) {
            int index = noteTitle.indexOf("\n");
            if (index == -1) {
                index = noteTitle.length();
            }
            if (index > 150) {
                index = 150;
            }
            return index;
        }

        /**
         * Follows the same rules as the plain-content version, but walks ElementSpans in the order
         * getSpans returns them, and does not cut bullet text at a line break.
         */
        private static SpannableStringBuilder todoTitleFromHtmlForGrid(
                String htmlString, NoteData note) {
            SpannableStringBuilder result = new SpannableStringBuilder();
            Spanned s = Html.fromHtml(htmlString);

            ElementSpan[] elements = s.getSpans(0, s.length(), ElementSpan.class);
            if (elements != null) {
                for (ElementSpan elementSpan : elements) {
                    int type = elementSpan.mType;
                    int start = s.getSpanStart(elementSpan);
                    int end = s.getSpanEnd(elementSpan);
                    CharSequence c = s.subSequence(start, end);
                    if (c.toString().replaceAll("\\s*", "").length() == 0) {
                        continue;
                    }
                    // Type 3 is a bullet (todo) element, type 1 plain text.
                    if (type == 3) {
                        if (c.toString().startsWith("0")) {
                            c = "- " + c.subSequence(1, c.length());
                        } else if (c.toString().startsWith("1")) {
                            c = "\u221a " + c.subSequence(1, c.length());
                        }

                        SpannableStringBuilder todoBuilder = new SpannableStringBuilder(c);
                        result = result.append(todoBuilder);
                        break;
                    } else if (type == 1) {
                        result = (SpannableStringBuilder) c;
                        break;
                    }
                }
            }
            return result;
        }

        /**
         * Repeats the element walk used for the title. It returns true when the first non-blank
         * element is a bullet and false when it is text; other types set false and the walk goes
         * on. The incoming value is returned unchanged when every element is blank or none exist,
         * and the caller passes false.
         */
        private boolean checkIsBullet(NoteData note, boolean isBulletList) {
            String contentString =
                    (null == note) ? null : note.getHtmlContent();

            Spanned s;
            if (contentString != null) {
                s = Html.fromHtml(note.getHtmlContent());
                ElementSpan[] elements = s.getSpans(0, s.length(),
                        ElementSpan.class);
                if (elements != null) {
                    for (ElementSpan elementSpan : elements) {
                        int type = elementSpan.mType;
                        int start = s.getSpanStart(elementSpan);
                        int end = s.getSpanEnd(elementSpan);
                        CharSequence c = s.subSequence(start, end);
                        if (c.toString().replaceAll("\\s*", "").length() == 0) {
                            continue;
                        }
                        if (type == 3) {
                            isBulletList = true;
                            break;
                        } else if (type == 1) {
                            isBulletList = false;
                            break;
                        } else {
                            isBulletList = false;
                        }
                    }
                }

            } else {
                String relatedRemind =
                        (null == note) ? null : note.getRelatedReminder();
                NoteElement[] elements = null;
                ContentHandler.DefaultContentHandler contentHandler =
                        new ContentHandler.DefaultContentHandler();
                if (note != null) {
                    elements = contentHandler.findElements(note.getContent().toString(),
                            relatedRemind);
                }
                if (elements != null) {
                    for (NoteElement e : elements) {
                        if (e.getContentString().replaceAll("\\s*", "").
                                length() == 0) {
                            continue;
                        }
                        if (e.getType() == NoteElement.Type.Bullet) {
                            isBulletList = true;
                            break;
                        } else if (e.getType() == NoteElement.Type.Text) {
                            isBulletList = false;
                            break;
                        } else {
                            isBulletList = false;
                        }
                    }
                }
            }

            return isBulletList;
        }

        private void updateItemButtonLayout(RemoteViews view, NoteData note) {
            long lastModifiedDate = note.getLastModifiedTime();
            String dateString;
            if (DateUtils.isToday(lastModifiedDate)) {
                dateString = NotePadDateUtils.formatDateTime(mContext, lastModifiedDate,
                        DateUtils.FORMAT_SHOW_TIME);
            } else {
                dateString = NotePadDateUtils.formatDateTime(mContext,
                        lastModifiedDate, DateUtils.FORMAT_NO_YEAR);
            }

            view.setTextViewText(R.id.widget_date, dateString);

            boolean hasTodo = note.isHasTodo();
            view.setViewVisibility(R.id.widget_todo, hasTodo ? View.VISIBLE : View.GONE);

            boolean isFavourite = note.isFavorite();
            view.setViewVisibility(R.id.collection, isFavourite ? View.VISIBLE : View.GONE);

            String reminder = note.getRelatedReminder();
            // The reminder badge needs both a reminder key on the note and geo-fence support
            // enabled.
            boolean hideReminder = TextUtils.isEmpty(reminder) || !mIsGeoFenceEnable;
            view.setViewVisibility(R.id.widget_reminder, hideReminder ? View.GONE : View.VISIBLE);
            if (!hideReminder) {
                // A key missing from mReminderStatus reads as 0 and keeps the time-reminder icon;
                // 2 selects the GPS icon and 3 the smart-trip icon.
                int reminderType = mReminderStatus.getInt(reminder);
                int resource = R.drawable.ic_notepad_time_reminder_widget;
                if (reminderType == 2) {
                    resource = R.drawable.ic_public_gps_widget;
                } else if (reminderType == 3) {
                    resource = R.drawable.ic_notepad_smart_trip_widget;
                }
                view.setImageViewResource(R.id.widget_reminder, resource);
            }
        }

        /**
         * Picks the first attachment name, from the note field or, failing that, from the content.
         * It then tries the in-memory image cache, then a thumbnail file on disk named "listitem_"
         * plus that name, then generates that thumbnail from the original image. Whenever no
         * bitmap results, the failure icon is shown.
         */
        private void updateAttachment(RemoteViews view, NoteData note) {
            boolean hasAttachment = note.isHasAttachment();
            view.setViewVisibility(R.id.widget_attachment,
                    hasAttachment ? View.VISIBLE : View.GONE);
            if (hasAttachment) {
                String firstAttachmentName = note.getFirstAttachName();
                if (TextUtils.isEmpty(firstAttachmentName)) {
                    Log.w(TAG, "firstAttachmentName is null");
                    firstAttachmentName = getFirstImageName(note.getContent().toString());
                }
                if (TextUtils.isEmpty(firstAttachmentName)) {
                    view.setImageViewResource(R.id.widget_attachment, R.drawable.ic_notepad_fail_list);
                    return;
                }

                Bitmap thumb = NotesUtils.getApplication(mContext).getImageCache()
                        .getBitmap(firstAttachmentName);
                if (thumb == null) {
                    String thumbName = "listitem_" + firstAttachmentName;
                    String fileName = NotesUtils.getThumbFileByName(mContext, thumbName);
                    // A null thumbnail path means the thumbnail file name could not be resolved,
                    // and the failure icon is used.
                    if (fileName != null) {
                        File thumbFile = new File(fileName);
                        Bitmap scaledBitmap = null;
                        float density = NotesUtils.getApplication(mContext).getDensity();
                        // The target size is 181 density-independent pixels per side, for example
                        // 362 x 362 pixels at density 2.0.
                        int thumbDisplayWidth = (int) (181.0F * density);
                        int thumbDisplayHeight = (int) (181.0F * density);
                        // A thumbnail decoded from an existing file is not put into the image
                        // cache; only a newly generated one is.
                        if (thumbFile.exists()) {
                            scaledBitmap = BitmapUtil.decodeSampledBitmapFromFile(fileName,
                                    thumbDisplayWidth, thumbDisplayHeight);
                        } else {
                            File fileDir = NotesUtils.getImageFileDir(mContext);
                            File image = new File(fileDir, firstAttachmentName);
                            if (image.exists()) {
                                try {
                                    NotesUtils.generateThumbnail(mContext, image.getCanonicalPath(),
                                            thumbName, thumbDisplayWidth, thumbDisplayHeight);
                                } catch (IOException e) {
                                    Log.w(TAG, "updateAttachment -> generateThumbnail fail");
                                }
                                // The decode runs even if thumbnail generation threw; a null
                                // result then falls through to the failure icon below.
                                scaledBitmap = BitmapUtil.decodeSampledBitmapFromFile(fileName,
                                        thumbDisplayWidth, thumbDisplayHeight);
                                NotesUtils.getApplication(mContext).getImageCache().putBitmap(
                                        firstAttachmentName, scaledBitmap);
                            }
                        }

                        if (scaledBitmap != null) {
                            view.setImageViewBitmap(R.id.widget_attachment, scaledBitmap);
                        } else {
                            view.setImageViewResource(R.id.widget_attachment, R.drawable.ic_notepad_fail_list);
                        }
                    } else {
                        view.setImageViewResource(R.id.widget_attachment, R.drawable.ic_notepad_fail_list);
                    }
                } else {
                    view.setImageViewBitmap(R.id.widget_attachment, thumb);
                }
            }
        }

        /**
         * Splits the content on its element separator and takes the first segment starting with
         * the Attachment type name. It drops that name plus its '|' and any directory path, so a
         * segment "<type>|dir/a.jpg" gives "a.jpg". It returns null for null content or when no
         * segment qualifies.
         */
        private String getFirstImageName(String contentString) {
            if (null == contentString) {
                return null;
            }

            String[] contents = contentString.split("<>><><<<");
            String imageFileName;
            String imageType = NoteElement.Type.Attachment.toString();
            if (contents.length != 0) {
                for (int i = 0; i < contents.length; i++) {
                    String s = contents[i];
                    if (s != null && s.startsWith(imageType)) {
                        String imagePrefix = NoteElement.Type.Attachment.toString() + "|";
                        int start = imagePrefix.length();
                        if (s.length() > start) {
                            String filePath = s.substring(start);
                            int lastSep = filePath.lastIndexOf('/');
                            imageFileName = filePath.substring(lastSep + 1);
                            return imageFileName;
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Builds the "view more" item shown after the last displayed note.
         *
         * @return The RemoteViews representing the "view more" item.
         */
        private RemoteViews getViewMoreNotesView() {
            Log.v(TAG, "getViewMoreNotesView");
            RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_more);
            rv.setTextViewText(R.id.loading_text,
                    mContext.getText(R.string.CommandButton_NoteWidget_ViewMore));
            // CLEAR_TOP brings an existing notes-list activity to the front instead of stacking
            // another one; the VIEW_MORE extra marks the launch as coming from this row.
            Intent viewMoreNotes = new Intent(Intent.ACTION_MAIN);
            viewMoreNotes.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            viewMoreNotes.setType("vnd.android-dir/notes-list");
            viewMoreNotes.setPackage("com.example.android.notepad");
            viewMoreNotes.putExtra(VIEW_MORE, true);
            rv.setOnClickFillInIntent(R.id.more_btn, viewMoreNotes);
            return rv;
        }

        /**
         * This allows for the use of a custom loading view which appears between the time that
         * {@link #getViewAt(int)} is called and returns.
         *
         * @return The RemoteViews representing the desired loading view.
         */
        @Override
        public RemoteViews getLoadingView() {
            // A plain loading layout with no data bound, shown while getViewAt builds each real
            // row.
            RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_loading);
            return rv;
        }

        /**
         * Number of view types: note items and the "view more" item.
         *
         * @return The number of view types.
         */
        @Override
        public int getViewTypeCount() {
            // Matches the two row layouts getViewAt can return: widget_note for notes and
            // widget_more for the "view more" row.
            return 2;
        }

        /**
         * Get the ID
         *
         * @return position
         */
        @Override
        public long getItemId(int position) {
            // The id is the row position, not the note's database id, so after a data change the
            // same id can belong to a different note.
            return position;
        }

        /**
         * Whether or not the IDs for the dataset correspond to stable unique identifiers
         *
         * @return True if the IDs are stable, false otherwise.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Toggles the empty view and the note list of the widget by the note count.
         */
        private void onLoadComplete(int count) {
            Log.v(TAG, "onLoadComplete");
            RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.widget);
            boolean hasNotes = count != 0;
            rv.setViewVisibility(R.id.no_notes, hasNotes ? View.GONE : View.VISIBLE);
            rv.setViewVisibility(R.id.note_list, hasNotes ? View.VISIBLE : View.GONE);
            mAppWidgetManager.partiallyUpdateAppWidget(mAppWidgetId, rv);
        }
    }

    /**
     * Receiver of changing system configure.
     */
    public static class NotesWidgetBroadcastReceiver extends BroadcastReceiver {
        /**
         * Passes a configuration change on as an explicit broadcast to NotesWidgetProvider with
         * the app-lock config action; any other action is ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            Log.i(TAG, "onReceive: " + intent);
            String action = intent.getAction();
            if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
                Intent it = new Intent();
                it.setAction("com.example.android.notepad.CONFIG_CHANGE_APPLOCK");
                it.setComponent(new ComponentName(context, NotesWidgetProvider.class));
                context.sendBroadcast(it);
            }
        }
    }
}
