/*
 * Holds one note's fields and converts it between a database Cursor row, an Android Parcel,
 * another Noteable, and the cloud Notes model in both directions. The text content is a run of
 * elements joined by a fixed delimiter. Attachment elements are scanned out of it to build
 * name-and-MD5 lists. Those lists feed the stored unstructure JSON, the upload file list, and the
 * Gson JSON built by getSyncData, which also copies attachment files into the application's upload
 * directory. Equality looks only at title, content, tag and attachment prefix, and an empty tag
 * matches one fixed tag id.
 */
package com.example.android.notepad.data;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;
import android.text.TextUtils;

import com.example.android.notepad.HwNotePadApplication;
import com.example.android.notepad.cloud.Notes;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.note.NoteElement;
import com.example.android.notepad.note.ReminderNote;
import com.example.android.notepad.richedit.Html;
import com.example.android.notepad.util.IoUtils;
import com.example.android.notepad.util.NotesUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.huawei.android.hicloud.sync.service.aidl.UnstructData;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Mutable value object behind the Noteable interface. Most setters are final because the
 * constructors call them, so a subclass cannot change how construction fills the fields.
 */
public class NoteData implements Noteable {
    /**
     * Rebuilds notes through the Parcel constructor, so that constructor must read fields in
     * exactly the order writeToParcel writes them.
     */
    public static final Parcelable.Creator<Noteable> CREATOR = new Parcelable.Creator<Noteable>() {
        @Override
        public Noteable createFromParcel(Parcel in) {
            return new NoteData(in);
        }

        @Override
        public Noteable[] newArray(int size) {
            return new Noteable[size];
        }
    };
    public static final String TAG = "NoteData";
    /**
     * Row id. It is -1 from the no-argument constructor and 0 from the Notes constructor, which
     * never sets it.
     */
    private long mId;
    private long mLastModifiedTime;
    private long mCreatedTime;
    private CharSequence mTitle;
    private CharSequence mContent;
    private boolean mIsFavorite;
    private boolean mHasAttachment;
    /**
     * Sent as prefix_uuid in sync JSON and as the id of every entry returned by getFileList.
     */
    private CharSequence mAttachmentPrefix;
    private String relatedReminder;
    /**
     * Still parcelled, read from the cursor, copied by syncFrom and sent in sync JSON.
     * setTagIdAndFoldId writes it only for batch moves.
     */
    @Deprecated
    private long mFoldId;
    /**
     * UI selection state only: it is not parcelled, not read from a cursor and not copied by
     * syncFrom, so every rebuilt or synced copy starts unselected.
     */
    private boolean mIsSelected = false;
    // reminder
    private boolean mIsNeedReminder = false;
    // tag id
    private String tagId;
    // Whether the note is todo or not
    private boolean mHasTodo;
    // The first attachment's file name.
    private String mFirstAttachName;
    // Whether it is lunar calendar.
    private boolean isLunar;
    // deleted flag
    private boolean isDeleted;
    // dirty
    private boolean isDirty;
    // unstructure data
    private String mUnstructData;
    // extendFields
    private String mExtendFields;
    // html
    private String mHtmlContent;
    /**
     * The ten dataN strings are carried through unchanged by every conversion path (cursor columns
     * 18 to 27, parcel, syncFrom, Notes in and out). This class never reads them.
     */
    private String data1;
    private String data2;
    private String data3;
    private String data4;
    private String data5;
    private String data6;
    private String data7;
    private String data8;
    private String data9;
    private String data10;
    // guid
    private String guid;
    // unstruct_uuid
    private String unstructUuid;

    /**
     * Uses -1 as the id of a note that has no database row yet.
     */
    public NoteData() {
        this.mId = -1;
    }

    public NoteData(long id) {
        this.mId = id;
    }

    /**
     * Reads fields in the same order as writeToParcel. Adding or moving a field means changing
     * both methods in step, or every later field is read from the wrong slot. Title and content
     * come back as plain Strings, so any spans are lost.
     */
    public NoteData(Parcel in) {
        mId = in.readLong();
        mLastModifiedTime = in.readLong();
        mCreatedTime = in.readLong();
        mTitle = in.readString();
        mContent = in.readString();
        mIsFavorite = in.readInt() != 0;
        mHasAttachment = in.readInt() != 0;
        mAttachmentPrefix = in.readString();
        relatedReminder = in.readString();
        mFoldId = in.readLong();
        mIsNeedReminder = in.readInt() != 0;
        tagId = in.readString();
        mHasTodo = in.readInt() != 0;
        mFirstAttachName = in.readString();
        isLunar = in.readInt() != 0;
        isDeleted = in.readInt() != 0;
        isDirty = in.readInt() != 0;
        mUnstructData = in.readString();
        mExtendFields = in.readString();
        mHtmlContent = in.readString();
        data1 = in.readString();
        data2 = in.readString();
        data3 = in.readString();
        data4 = in.readString();
        data5 = in.readString();
        data6 = in.readString();
        data7 = in.readString();
        data8 = in.readString();
        data9 = in.readString();
        data10 = in.readString();
        guid = in.readString();
        unstructUuid = in.readString();
    }

    /**
     * Builds a note from cloud sync content. The id stays 0, the dirty and delete flags stay
     * false, guid is not set, and the reminder link and need-reminder flag are cleared, so those
     * must be set separately after a download.
     */
    public NoteData(Notes note) {
        Notes.NotesContent content = note.getContent();
        setData1(content.getData1());
        setData2(content.getData2());
        setData3(content.getData3());
        setData4(content.getData4());
        setData5(content.getData5());
        setData6(content.getData6());
        setData7(content.getData7());
        setData8(content.getData8());
        setData9(content.getData9());
        setData10(content.getData10());
        setTitle(content.getTitle());
        setUnstructData(content.getUnstructure());
        setTagId(content.getTag_id());
        setFoldId(content.getFold_id());
        setRelatedReminder(null);
        setLunar(content.getIs_lunar() != 0);
        setLastModifiedTime(content.getModified());
        setHtmlContent(content.getHtml_content());
        setHasTodo(content.getHas_todo() != 0);
        setHasAttachment(content.getHas_attachment() != 0);
        setFirstAttachName(content.getFirst_attach_name());
        setFavorite(content.getFavorite() != 0);
        setExtendFields(content.getExtend_fields());
        setAttachmentPrefix(content.getPrefix_uuid());
        setCreatedTime(content.getCreated());
        setContent(content.getContent());
        setNeedRminder(false);
        setUnstructUuid(content.getUnstruct_uuid());
    }

    /**
     * Reads by fixed column position, so the query projection must list columns in exactly this
     * order, from 0 for the id to 31 for the unstruct uuid. Reordering the projection silently
     * swaps fields.
     */
    public NoteData(Cursor c) {
        mId = c.getInt(0);
        setLastModifiedTime(c.getLong(4));
        setCreatedTime(c.getLong(3));
        setTitle(c.getString(1));
        setContent(c.getString(2));
        setFavorite(c.getInt(5) != 0);
        setHasAttachment(c.getInt(6) != 0);
        setAttachmentPrefix(c.getString(7));
        setRelatedReminder(c.getString(8));
        setFoldId(c.getLong(9));
        setHasTodo(c.getInt(17) != 0);
        setTagId(c.getString(28));
        setUnstructData(c.getString(11));
        setFirstAttachName(c.getString(12));
        setExtendFields(c.getString(16));
        setLunar(c.getInt(13) != 0);
        setHtmlContent(c.getString(14));
        setDirty(c.getInt(10) != 0);
        setDeleteFlag(c.getInt(15) != 0);
        setData1(c.getString(18));
        setData2(c.getString(19));
        setData3(c.getString(20));
        setData4(c.getString(21));
        setData5(c.getString(22));
        setData6(c.getString(23));
        setData7(c.getString(24));
        setData8(c.getString(25));
        setData9(c.getString(26));
        setData10(c.getString(27));
        setGuid(c.getString(29));
        // Only the value 1 turns the reminder flag on; any other number, such as 2, leaves it
        // false.
        setNeedRminder(c.getInt(30) == 1);
        setUnstructUuid(c.getString(31));
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public long getLastModifiedTime() {
        return mLastModifiedTime;
    }

    @Override
    public final void setLastModifiedTime(long lastModifiedTime) {
        mLastModifiedTime = lastModifiedTime;
    }

    @Override
    public long getCreatedTime() {
        return mCreatedTime;
    }

    @Override
    public final void setCreatedTime(long createdTime) {
        mCreatedTime = createdTime;
    }

    @Override
    public CharSequence getTitle() {
        return mTitle;
    }

    @Override
    public final void setTitle(CharSequence title) {
        mTitle = title;
    }

    @Override
    public CharSequence getContent() {
        return mContent;
    }

    @Override
    public final String getContentString() {
        return getContent().toString();
    }

    @Override
    public final void setContent(CharSequence content) {
        mContent = content;
    }

    @Override
    public boolean isFavorite() {
        return mIsFavorite;
    }

    @Override
    public final void setFavorite(boolean isFavorite) {
        mIsFavorite = isFavorite;
    }

    @Override
    public boolean isHasAttachment() {
        return mHasAttachment;
    }

    @Override
    public final void setHasAttachment(boolean hasAttachment) {
        this.mHasAttachment = hasAttachment;
    }

    @Override
    public void setIsSelected(boolean isSelected) {
        this.mIsSelected = isSelected;
    }

    @Override
    public boolean isSelected() {
        return this.mIsSelected;
    }

    /**
     * Copies every persisted field except the id, so the target keeps its own row identity. A null
     * source does nothing.
     */
    @Override
    public void syncFrom(Noteable note) {
        if (note != null) {
            setContent(note.getContent());
            setCreatedTime(note.getCreatedTime());
            setFavorite(note.isFavorite());
            setHasAttachment(note.isHasAttachment());
            setLastModifiedTime(note.getLastModifiedTime());
            setTitle(note.getTitle());
            setAttachmentPrefix(note.getAttachmentPrefix());
            setRelatedReminder(note.getRelatedReminder());
            setFoldId(note.getFoldId());
            setNeedRminder(note.isNeedReminder());
            setTagId(note.getTagId());
            setHasTodo(note.isHasTodo());
            setFirstAttachName(note.getFirstAttachName());
            setLunar(note.isLunar());
            setDeleteFlag(note.getDeleteFlag());
            setDirty(note.getDirty());
            if (TextUtils.isEmpty(note.getUnstructData())) {
                note.initUnstrucData();
            }
            setUnstructData(note.getUnstructData());
            setExtendFields(note.getExtendFields());
            setHtmlContent(note.getHtmlContent());
            setData1(note.getData1());
            setData2(note.getData2());
            setData3(note.getData3());
            setData4(note.getData4());
            setData5(note.getData5());
            setData6(note.getData6());
            setData7(note.getData7());
            setData8(note.getData8());
            setData9(note.getData9());
            setData10(note.getData10());
            setGuid(note.getGuid());
            setUnstructUuid(note.getUnstructUuid());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here defines the parcel format read back by the Parcel constructor. CharSequence
     * fields are flattened to String, and mIsSelected is not written.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(mId);
        out.writeLong(mLastModifiedTime);
        out.writeLong(mCreatedTime);
        out.writeString(mTitle == null ? null : mTitle.toString());
        out.writeString(mContent == null ? null : mContent.toString());
        out.writeInt(mIsFavorite ? 1 : 0);
        out.writeInt(mHasAttachment ? 1 : 0);
        out.writeString(mAttachmentPrefix != null ? mAttachmentPrefix.toString() : null);
        out.writeString(relatedReminder);
        out.writeLong(mFoldId);
        out.writeInt(mIsNeedReminder ? 1 : 0);
        out.writeString(tagId);
        out.writeInt(mHasTodo ? 1 : 0);
        out.writeString(mFirstAttachName);
        out.writeInt(isLunar ? 1 : 0);
        out.writeInt(isDeleted ? 1 : 0);
        out.writeInt(isDirty ? 1 : 0);
        out.writeString(mUnstructData);
        out.writeString(mExtendFields);
        out.writeString(mHtmlContent);
        out.writeString(data1);
        out.writeString(data2);
        out.writeString(data3);
        out.writeString(data4);
        out.writeString(data5);
        out.writeString(data6);
        out.writeString(data7);
        out.writeString(data8);
        out.writeString(data9);
        out.writeString(data10);
        out.writeString(guid);
        out.writeString(unstructUuid);
    }

    @Override
    public String toString() {

        // The log string leaves out content, HTML and the dataN fields.
        StringBuffer sb = new StringBuffer();
        sb.append("mid: ").append(mId)
                .append(" createtime ").append(mCreatedTime)
                .append(" modifiedTime ").append(mLastModifiedTime)
                .append(" title ").append(mTitle)
                .append(" hasAttachment ").append(mHasAttachment)
                .append(" isFavorite ").append(mIsFavorite)
                .append(" mAttachmentPrefix ").append(mAttachmentPrefix)
                .append(" relatedReminder ").append(relatedReminder)
                .append(" foldid :").append(mFoldId)
                .append(" mHasTodo: ").append(mHasTodo)
                .append(" isLunar: ").append(isLunar)
                .append(" iseleted: ").append(isDeleted)
                .append(" isDirty: ").append(isDirty)
                .append(" mIsNeedReminder :").append(mIsNeedReminder)
                .append(" guid: ").append(guid)
                .append(" unstruct data uuid: ").append(unstructUuid)
                .append(" mExtendFields: ").append(mExtendFields)
                .append("tagid:").append(tagId);

        return sb.toString();
    }

    @Override
    public CharSequence getAttachmentPrefix() {
        return mAttachmentPrefix;
    }

    @Override
    public final void setAttachmentPrefix(CharSequence prefix) {
        mAttachmentPrefix = prefix;
    }

    @Override
    public String getRelatedReminder() {
        return relatedReminder;
    }

    @Override
    public final void setRelatedReminder(String value) {
        relatedReminder = value;
    }

    @Override
    @Deprecated
    public long getFoldId() {
        return mFoldId;
    }

    @Override
    @Deprecated
    public final void setFoldId(long foldId) {
        mFoldId = foldId;
    }

    @Override
    public boolean isNeedReminder() {
        return this.mIsNeedReminder;
    }

    @Override
    public final void setNeedRminder(boolean isNeedReminder) {
        this.mIsNeedReminder = isNeedReminder;
    }

    @Override
    public final void setHasTodo(boolean isTodo) {
        this.mHasTodo = isTodo;
    }

    @Override
    public boolean isHasTodo() {
        return this.mHasTodo;
    }

    @Override
    public final void setFirstAttachName(String name) {
        this.mFirstAttachName = name;
    }

    @Override
    public String getFirstAttachName() {
        return this.mFirstAttachName;
    }

    @Override
    public boolean isLunar() {
        return isLunar;
    }

    @Override
    public final void setLunar(boolean IsLunar) {
        this.isLunar = IsLunar;
    }

    @Override
    public boolean getDeleteFlag() {
        return isDeleted;
    }

    @Override
    public final void setDeleteFlag(boolean flag) {
        this.isDeleted = flag;
    }

    @Override
    public boolean getDirty() {
        return isDirty;
    }

    @Override
    public final void setDirty(boolean flag) {
        this.isDirty = flag;
    }

    @Override
    public String getUnstructData() {
        return mUnstructData;
    }

    @Override
    public final void setUnstructData(String unstructData) {
        this.mUnstructData = unstructData;
    }

    @Override
    public String getExtendFields() {
        return mExtendFields;
    }

    @Override
    public final void setExtendFields(String extendFields) {
        this.mExtendFields = extendFields;
    }

    @Override
    public String getHtmlContent() {
        return mHtmlContent;
    }

    @Override
    public final void setHtmlContent(String htmlContent) {
        this.mHtmlContent = htmlContent;
    }

    @Override
    public String getData1() {
        return data1;
    }

    @Override
    public final void setData1(String data) {
        this.data1 = data;
    }

    @Override
    public String getData2() {
        return data2;
    }

    @Override
    public final void setData2(String data) {
        this.data2 = data;
    }

    @Override
    public String getData3() {
        return data3;
    }

    @Override
    public final void setData3(String data) {
        this.data3 = data;
    }

    @Override
    public String getData4() {
        return data4;
    }

    @Override
    public final void setData4(String data) {
        this.data4 = data;
    }

    @Override
    public String getData5() {
        return data5;
    }

    @Override
    public final void setData5(String data) {
        this.data5 = data;
    }

    @Override
    public String getData6() {
        return data6;
    }

    @Override
    public final void setData6(String data) {
        this.data6 = data;
    }

    @Override
    public String getData7() {
        return data7;
    }

    @Override
    public final void setData7(String data) {
        this.data7 = data;
    }

    @Override
    public String getData8() {
        return data8;
    }

    @Override
    public final void setData8(String data) {
        this.data8 = data;
    }

    @Override
    public String getData9() {
        return data9;
    }

    @Override
    public final void setData9(String data) {
        this.data9 = data;
    }

    @Override
    public String getData10() {
        return data10;
    }

    @Override
    public final void setData10(String data) {
        this.data10 = data;
    }

    @Override
    public String getTagId() {
        return tagId;
    }

    @Override
    public final void setTagId(String tagId) {
        this.tagId = tagId;
    }

    @Override
    public final void setGuid(String guid) {
        this.guid = guid;
    }

    @Override
    public String getGuid() {
        return guid;
    }

    @Override
    public String getUnstructUuid() {
        return unstructUuid;
    }

    @Override
    public final void setUnstructUuid(String unstructUuid) {
        this.unstructUuid = unstructUuid;
    }

    @Override
    public String getSyncData(Context context) {
        // A note with null content produces no sync payload at all.
        if (this.mContent == null) {
            return null;
        }
        // Runs before the JSON is built, and has the side effect of copying every existing
        // attachment file into the sync upload directory.
        Notes mNotes = initUnstrucData(context);
        Notes.NotesContent content = new Notes.NotesContent();
        content.setVersion("9");
        content.setContent(mContent != null ? mContent.toString() : null);
        content.setCreated(mCreatedTime);
        content.setTitle(mTitle != null ? mTitle.toString() : null);
        content.setModified(mLastModifiedTime);
        content.setFavorite(mIsFavorite ? 1 : 0);
        content.setHas_attachment(mHasAttachment ? 1 : 0);
        content.setPrefix_uuid(mAttachmentPrefix == null ? null : mAttachmentPrefix.toString());
        content.setFold_id(mFoldId);
        content.setTag_id(tagId);
        // Scans the content again, so the unstructure string is rebuilt from the current
        // attachments rather than taken from mUnstructData.
        content.setUnstructure(initUnstrucData());
        content.setFirst_attach_name(mFirstAttachName);
        content.setIs_lunar(isLunar ? 1 : 0);
        content.setHtml_content(mHtmlContent);
        content.setHas_todo(isHasTodo() ? 1 : 0);
        content.setExtend_fields(mExtendFields);
        content.setData1(data1);
        content.setData2(data2);
        content.setData3(data3);
        content.setData4(data4);
        content.setData5(data5);
        content.setData6(data6);
        content.setData7(data7);
        content.setData8(data8);
        content.setData9(data9);
        content.setData10(data10);
        content.setUnstruct_uuid(unstructUuid);
        // delete flag
        content.setDelete_flag(isDeleted ? 1 : 0);
        mNotes.setContent(content);
        // Pretty printing only adds whitespace; readers parse the same structure.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String mSyncData = gson.toJson(mNotes);
        return mSyncData;
    }

    /**
     * Returns pretty JSON for the current attachment list, or null when content is null or holds
     * no attachment elements. It does not store the result in mUnstructData.
     */
    @Override
    public String initUnstrucData() {
        ArrayList<Notes.Unstruct> unstructArrayList = getUnstructObj();
        if (unstructArrayList == null || unstructArrayList.size() == 0) {
            Log.d(TAG, "initUnstrucData unstructArrayList null or empty size.");
            return null;
        }
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String mUnstructData = gson.toJson(unstructArrayList);
        return mUnstructData;
    }

    /**
     * Parses a JSON array of name/hash entries. Null input returns null without calling Gson, and
     * a null Gson result is logged and returned as null.
     */
    @Override
    public List<Notes.Unstruct> getUnstructFromJson(String mUnstructJson) {
        if (mUnstructJson == null) {
            return null;
        }
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        // generic list type for Gson
        Type listType = new MyTypeToken().getType();
        List<Notes.Unstruct> res = gson.fromJson(mUnstructJson, listType);
        if (res != null) {
            return res;
        }
        Log.w(TAG, "getUnstructFromJson failed ");
        return null;
    }

    /**
     * Splits content into elements and turns each attachment element into a name/hash entry, in
     * content order. Returns null only for null content or when every piece is empty. Otherwise it
     * returns a list that may be empty when there are no attachments.
     */
    private ArrayList<Notes.Unstruct> getUnstructObj() {
        if (mContent == null) {
            Log.w(TAG, "getUnstructObj/ mContent is null");
            return null;
        }

        String contentString = mContent.toString();
        final String delimiters = "<>><><<<";
        // String.split takes a regex, but the delimiter has no regex metacharacters, so it matches
        // literally. Trailing empty pieces are dropped, so content made only of delimiters yields
        // zero elements.
        String[] elements = contentString.split(delimiters);

        if (elements.length == 0) {
            Log.w(TAG, "getUnstructObj/ elements length is zero");
            return null;
        }
        ArrayList<Notes.Unstruct> unstructArrayList = new ArrayList<Notes.Unstruct>();
        String str = "";
        for (int i = 0; i < elements.length; i++) {
            str = elements[i];
            if (str == null) {
                Log.d(TAG, "str is null continue.");
                continue;
            }
            // Only attachment elements count; text and other element types are skipped.
            if (str.startsWith(NoteElement.Type.Attachment.toString())) {
                String attachmentType = NoteElement.Type.Attachment.toString() + "|";
                int length = attachmentType.length();
                // Skips an element that is just the type name with no room for the separator,
                // before substring runs.
                if (str.length() < length) {
                    Log.d(TAG, "length not enough.");
                    continue;
                }
                String fileName = str.substring(length);
                File file = new File(fileName);

                String name = "";
                // The stored name is the part after the last slash. For example, path /a/b/img.jpg
                // gives img.jpg, and a path with no slash gives index -1, so the whole path is
                // used.
                int index = fileName.lastIndexOf('/');
                name = fileName.substring(index + 1);
                String md5 = null;
                // When the file is gone, the hash from the last stored unstructure JSON is reused
                // by name, so a note can still report a hash for an attachment missing on disk.
                if (!file.exists()) {
                    Log.w(TAG, "getUnstructObj but file not exists. str =" + str);
                    // fall back to the hash kept in the stored unstructure data
                    md5 = getMd5FromUnstructureData(getUnstructData(), name);
                } else {
                    // Hashes the file on every scan, so the cost grows with attachment size and
                    // count.
                    md5 = IoUtils.getFileMD5(file);
                }
                // The entry is added even when no hash was found, so the list keeps one entry per
                // attachment element with a possibly null hash.
                Notes.Unstruct unstruct = new Notes.Unstruct();
                unstruct.setName(name);
                unstruct.setHash(md5);
                unstructArrayList.add(unstruct);

                if (md5 == null) {
                    Log.w(TAG, "md5 is null");
                }
            }
        }
        return unstructArrayList;
    }

    /**
     * Returns the hash of the first stored entry whose name matches exactly. Null name, null or
     * unparsable-to-null JSON, or no match all give null.
     */
    private String getMd5FromUnstructureData(String mUnstructureData, String nameValue) {
        if (nameValue == null) {
            return null;
        }
        List<Notes.Unstruct> unstructList = null;
        if (mUnstructureData != null) {
            unstructList = getUnstructFromJson(mUnstructureData);
        }
        if (unstructList != null) {
            for (int i = 0, size = unstructList.size(); i < size; i++) {
                if (nameValue.equals(unstructList.get(i).getName())) {
                    return unstructList.get(i).getHash();
                }
            }
        }
        return null;
    }

    /**
     * Always returns a Notes object. With no attachments it holds no file list. Otherwise it holds
     * every scanned entry, whether or not its copy succeeded.
     */
    private Notes initUnstrucData(Context context) {
        Notes mUnstruct = new Notes();
        ArrayList<Notes.Unstruct> unstructArrayList = getUnstructObj();
        if (unstructArrayList == null || unstructArrayList.size() == 0) {
            return mUnstruct;
        }
        for (int i = 0, size = unstructArrayList.size(); i < size; i++) {
            // The source is looked up by bare name in the image directory, not at the path
            // recorded in the content.
            File oldFile = new File(NotesUtils.getImageFileDir(context),
                    unstructArrayList.get(i).getName());
            // A failed copy is only logged; the entry stays in the list that is sent.
            boolean res = copyFileToUploadFold(context, oldFile, unstructArrayList.get(i).getName());
            if (!res) {
                Log.i(TAG, "copyFileToUploadFold failed, name = "
                        + unstructArrayList.get(i).getName());
            }
        }
        mUnstruct.setFileList(unstructArrayList);
        return mUnstruct;
    }

    /**
     * Turns each attachment entry into an UnstructData for upload. Returns null when there are no
     * attachments or the content is null, never an empty list.
     */
    @Override
    public List<UnstructData> getFileList() {
        ArrayList<Notes.Unstruct> unstructArrayList = getUnstructObj();
        if (unstructArrayList == null || unstructArrayList.size() == 0) {
            Log.w(TAG, "getFileList return null.");
            return null;
        }
        ArrayList<UnstructData> unstructDataList = new ArrayList<UnstructData>();
        for (int i = 0, size = unstructArrayList.size(); i < size; i++) {
            UnstructData unstructData = new UnstructData();
            unstructData.setHash(unstructArrayList.get(i).getHash());
            unstructData.setName(unstructArrayList.get(i).getName());
            // Every entry carries the note's attachment prefix as its id and the same unstruct
            // uuid, so files are grouped per note rather than per file.
            unstructData.setId(getAttachmentPrefix() == null ? null
                    : getAttachmentPrefix().toString());
            unstructData.setUnstruct_uuid(getUnstructUuid());
            unstructDataList.add(unstructData);
        }
        Log.v(TAG, "getFileList return " + unstructDataList.size() + " results.");
        return unstructDataList;
    }

    /**
     * Copies one attachment into the application's sync upload directory under the same name.
     */
    private boolean copyFileToUploadFold(Context context, File oldFile, String name) {
        // Missing paths, directories and zero-length files are refused before any copy is tried.
        if (!oldFile.exists() || !oldFile.isFile() || oldFile.length() <= 0) {
            return false;
        }
        HwNotePadApplication application = NotesUtils.getApplication(context);
        File destFile = new File(application.getSyncUploadDir(), name);

        return NotesUtils.copyFile(oldFile, destFile);
    }

    /**
     * Compares title, content, tag and attachment prefix only. Two rows with different ids, times
     * or flags but the same text, tag and prefix are equal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        NoteData noteData = (NoteData) other;

        // Title, content and attachment prefix are dereferenced directly, so this comparison
        // expects them to be set on the note it is called on.
        if (!mTitle.equals(noteData.mTitle)) {
            return false;
        }
        if (!mContent.equals(noteData.mContent)) {
            return false;
        }
        if (!isTagEquals(noteData)) {
            return false;
        }
        return getAttachmentPrefix().equals(noteData.getAttachmentPrefix());
    }

    private static class MyTypeToken extends TypeToken<List<Notes.Unstruct>> {
    }

    /**
     * TextUtils.equals counts two nulls as equal. A null tag and an empty tag fail that test and
     * are not equal here, yet hashCode gives both the same value, which equal-hash-unequal-object
     * cases allow.
     */
    private boolean isTagEquals(NoteData noteData) {
        String tag = getTagId();
        String otherTag = noteData.getTagId();
        if (TextUtils.equals(tag, otherTag)) {
            return true;
        }

        // an empty tag and the default tag id count as the same tag
        if (TextUtils.isEmpty(tag) && "03141cec$4dc2$4fc7$b312$b7f83bf79db3".equals(otherTag)) {
            return true;
        }
        if (TextUtils.isEmpty(otherTag) && "03141cec$4dc2$4fc7$b312$b7f83bf79db3".equals(tag)) {
            return true;
        }
        return false;
    }

    /**
     * Uses title, content and tag. Because equals treats an empty tag and the fixed tag id as
     * equal, a null or empty tag and the fixed tag id contribute the same value here.
     */
    @Override
    public int hashCode() {
        int result = mTitle.hashCode();
        result = 31 * result + mContent.hashCode();
        String tag = getTagId();
        boolean isDefaultTag = TextUtils.isEmpty(tag) || "03141cec$4dc2$4fc7$b312$b7f83bf79db3".equals(tag);
        // A tag counted as default adds 0, so a null tag, an empty tag and the fixed id all hash
        // alike, matching the looser equality above.
        result = 31 * result + (isDefaultTag ? 0 : tag.hashCode());
        return result;
    }

    /**
     * With no HTML it falls back to the plain-content check. Otherwise it parses the HTML and
     * reports empty only when the rendered text has zero length, so markup-only HTML counts as
     * empty.
     */
    @Override
    public boolean isEmptyHtmlContent() {
        if (TextUtils.isEmpty(mHtmlContent)) {
            return isEmptyContent();
        }
        Spanned htmlContent = Html.fromHtml(mHtmlContent);
        return htmlContent.length() == 0;
    }

    /**
     * True only when the content is exactly the string "Text|"; any other text, or null, counts as
     * not empty.
     */
    boolean isEmptyContent() {
        return "Text|".equals(mContent);
    }

    /**
     * The list must be non-null. When it has entries, the first must be a ReminderNote, and its
     * reminder uuid becomes the link. An empty list clears the link.
     */
    @Override
    public void setRelatedReminderOperation(List<NoteElement> elementList) {
        if (elementList.size() > 0) {
            this.setRelatedReminder(((ReminderNote) elementList.get(0)).getReminder().uuid);
        } else {
            this.setRelatedReminder(null);
        }
    }

    /**
     * The tag uuid is always replaced, but the fold id changes only for batch moves, so a single
     * move leaves the old fold id in place.
     */
    @Override
    public void setTagIdAndFoldId(TagData targetTag, boolean mIsBatchMove) {
        if (mIsBatchMove) {
            setFoldId(targetTag.getId());
        }
        setTagId(targetTag.getUuid());
    }
}
