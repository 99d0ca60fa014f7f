/*
 * Upgrades note data from older backups into the current column layout. Both compatLowerNotesData
 * overloads end in the ContentValues version. The struct overload first turns the old fields into
 * a note and writes it to ContentValues. That version then asks getDataVersionFromContentValues
 * which format the values hold, passes current-format values through, and rebuilds old-format ones
 * from their note and title text through ContentHandler. A null return means the data is missing
 * or counts as an empty note.
 */
package com.example.android.notepad.backup;

import android.content.ContentValues;
import android.content.Context;

import com.example.android.notepad.data.NoteData;
import com.example.android.notepad.data.Noteable;
import com.example.android.notepad.data.NotesDataHelper;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.note.ContentHandler;
import com.example.android.notepad.note.NoteElement;

public class NotesDataCompat {

    /**
     * Version code for old-format values that hold a note or a title, but not both a title and
     * content.
     */
    public static final int DATA_VERSION_BEFOREZERO = -1;

    /**
     * Version code for current-format values that hold both title and content.
     */
    public static final int DATA_VERSION_ONE = 1;

    /**
     * Returned for null values, or for values that have neither a note key nor a title key.
     */
    public static final int DATA_VERSION_INVALIDATE = -2;

    private static final String TAG = "NotesDataCompat";

    /**
     * 兼容低版本的数据格式
     */
    public static ContentValues compatLowerNotesData(Context context, NotesDataStructBeforeZero data){
        if(data==null){
            return null;
        }
        // Conversion applies the time defaults of NotesDataStructBeforeZero, so a zero time never
        // reaches the values.
        Noteable note = data.convertToNoteable();
        if(note==null){
            return null;
        }
        NotesDataHelper hepler = new NotesDataHelper(context);
        // The resulting values go back through the ContentValues overload, which checks their
        // version and strips _id when they are not old-format.
        ContentValues value = hepler.writeNoteToContentValue(null,note);
        return compatLowerNotesData(value);
    }
    
    /**
     * 兼容低版本的数据格式
     */
    public static ContentValues compatLowerNotesData(ContentValues value) {
        if(value==null){
            return null;
        }
        
        // The version check can rewrite content in place: an empty new-format note gets its title
        // as text content before this method sees it.
        int oldDataVersion = getDataVersionFromContentValues(value);
        if (oldDataVersion != DATA_VERSION_BEFOREZERO) {
            Log.d(TAG, "value no need to compat");
           
            // Any version other than -1, invalid data included, comes back as the same object with
            // only _id removed, so the source row id is not carried along.
            value.remove("_id");
            return value;
        }
        CharSequence oldData = value.getAsString("note");
        CharSequence title = value.getAsString("title");
        ContentHandler noteContentHandler = new ContentHandler.Builder().build();
        // Old data keeps its whole body in the note key, and ContentHandler parses it together
        // with the title into the current element model.
        Noteable note =  noteContentHandler.constructFromOneCharSequence(oldData, title);
        if(note==null){
            Log.d(TAG, "value is treated as empty in new version");
            return null;
        }
        // A fresh ContentValues is built, so old keys such as note and _id are left behind.
        ContentValues contentValue = new ContentValues();
        contentValue.put("content", note.getContentString());
        
        contentValue.put("title", note.getTitle().toString());
        contentValue.put("has_attachment", note.isHasAttachment());
        contentValue.put("favorite", note.isFavorite());
        contentValue.put("prefix_uuid",note.getAttachmentPrefix().toString());
        
        // Worked example: old values with modified 1000 and no created give modified 1000 and
        // created 1000; with neither key, both take the current time.
        Long tempLong = System.currentTimeMillis();
        if(value.containsKey("modified")){
            tempLong = value.getAsLong("modified");
        }
        note.setLastModifiedTime(tempLong);
        contentValue.put("modified", tempLong);
        if(value.containsKey("created")){
            tempLong = value.getAsLong("created");
        }else{
            tempLong = note.getLastModifiedTime();
        }
        note.setCreatedTime(tempLong);
        contentValue.put("created",tempLong);
        return contentValue;
    }

    /**
     * 来判定数据的版本，对于新旧不同数据的判定策略是
     * 
     * 如果同时含有title和content字段，那么就是新版本的数据（内容为空时用标题填充content）
     * 
     * 如果含有老版本的note字段或title字段，那么就是老版本的数据
     * 
     * 如果什么都不存在，那么就算无效数据
     */
    public static int getDataVersionFromContentValues(ContentValues value) {
        if(value==null){
            return DATA_VERSION_INVALIDATE;
        }
        // The checks run in order, so values with title and content are new-format even when a
        // note key is also present, and a title alone still counts as old-format.
        if (value.containsKey("title") && value.containsKey("content")) {
            Log.d(TAG, "new version note data");
            String content = value.getAsString("content");
            String title = value.getAsString("title");
            Noteable note = new NoteData();
            note.setContent(content);
            boolean empty = false;
            ContentHandler noteContentHandler = new ContentHandler.Builder().build();
            empty = noteContentHandler.isNoteEmpty(note);
            // This changes the caller's values. For title Shopping and empty content, html_content
            // is dropped and content becomes the Text element type string, a pipe and Shopping, so
            // the note keeps visible text.
            if(empty){
               value.remove("content");
               value.remove("html_content");
               StringBuffer cntb = new StringBuffer();
               cntb.append(NoteElement.Type.Text.toString()).append("|").append(title);
               value.put("content", cntb.toString());
            }
            return DATA_VERSION_ONE;
        } else if( value.containsKey("note") || value.containsKey("title")){
            return DATA_VERSION_BEFOREZERO;
        }
        Log.d(TAG, "invalidate old note data");
        return DATA_VERSION_INVALIDATE;
    }

    /**
     * Holds the fields of a note in the oldest data format; a time of zero means unknown.
     */
    public static class NotesDataStructBeforeZero {
        private String mNote;

        private long mCreateTime;

        private long mModifiedTime;

        private String mTitle;

        public NotesDataStructBeforeZero(String note, String title, long createDate, long modifiedDate) {
            this.mNote = note;
            this.mCreateTime = createDate;
            this.mModifiedTime = modifiedDate;
            this.mTitle = title;
        }

        private Noteable convertToNoteable() {
            ContentHandler noteContentHandler = new ContentHandler.Builder().build();
            Noteable note = noteContentHandler.constructFromOneCharSequence(this.mNote, this.mTitle);
            if(note==null){
                return null;
            }
            // A missing modified time falls back to now, and a missing created time falls back to
            // the modified time, so a note with both times zero gets the same current time for
            // both.
            if (this.mModifiedTime != 0) {
                note.setLastModifiedTime(this.mModifiedTime);
            } else {
                note.setLastModifiedTime(System.currentTimeMillis());
            }
            if (this.mCreateTime != 0) {
                note.setCreatedTime(this.mCreateTime);
            }else{
                note.setCreatedTime(note.getLastModifiedTime());
            }
            return note;
        }
    }

}
