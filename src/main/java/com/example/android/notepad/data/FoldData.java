/*
 * Holds one folder row: id, created and modified times, name and type, where type 0 is the default
 * folder, 1 the favorite folder and 2 a user folder. Rows are read from a Cursor and written back
 * through toContentValues, which leaves out the id. The two static factories add the fixed id and
 * a fresh uuid to seed the default and favorite folders. getFoldName maps stored system names of
 * the two built-in types to localized strings and returns user folder names as stored.
 */
package com.example.android.notepad.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.example.android.notepad.R;
import com.example.android.notepad.exception.NotePadException;
import com.example.android.notepad.util.NotesUtils;

/**
 * 便签文件夹表数据对象
 *
 */

public class FoldData {
    /**
     * default_fold_id.
     */
    public static final long DEFAULT_FOLD_ID = 1;
    /**
     * default_fold_type.
     */
    public static final int FOLD_TYPE_DEFAULT = 0;
    /**
     * favorite_fold_type.
     */
    public static final int FOLD_TYPE_FAVORITE = 1;
    /**
     * user_fold_type.
     */
    public static final int FOLD_TYPE_USER = 2;
    /**
     * favorite_fold_id.
     */
    public static final long FAVORITE_FOLD_ID = 2;
    /**
     * no_fold_id.
     */
    public static final long NO_FOLD_ID = -1;

    /**
     * Database id. It stays 0 after the name-only constructor until setId is called, because
     * toContentValues never writes it.
     */
    private long mId;
    private long mLastModifiedTime;
    private long mCreatedTime;
    private String mName;
    private int mType;

    public FoldData() {
    }

    /**
     * FoldData的构造函数
     *
     * @param id               数据库id
     * @param lastModifiedTime 最后修改时间
     * @param createdTime      创建时间
     * @param name             文件夹名字
     * @param type             文件夹类型
     */
    public FoldData(long id, long lastModifiedTime, long createdTime
            , String name, int type) {
        this.mId = id;
        this.mLastModifiedTime = lastModifiedTime;
        this.mCreatedTime = createdTime;
        this.mName = name;
        this.mType = type;
    }

    /**
     * 创建文件夹
     *
     * @param name 文件夹名字
     */
    public FoldData(String name) {
        long currentTime = System.currentTimeMillis();
        this.mLastModifiedTime = currentTime;
        this.mCreatedTime = currentTime;
        this.mName = name;
        // A folder created by name is always a user folder, with both timestamps set to the same
        // current time and mId left at 0.
        this.mType = FOLD_TYPE_USER;
    }

    /**
     * 创建默认文件夹属性
     *
     * @param context context
     * @return ContentValues
     */
    public static ContentValues createDefaultFold(Context context) {
        long currentTime = System.currentTimeMillis();
        // Fixed id 1 and type 0 make this the default folder. It stores the app name, but
        // getFoldName shows the Default_fold_name label for it, because only "sys-def-Untagged"
        // maps differently.
        FoldData foldData = new FoldData(DEFAULT_FOLD_ID
                , currentTime, currentTime, context.getString(R.string.App_Name), FOLD_TYPE_DEFAULT);

        ContentValues contentValues = foldData.toContentValues();
        // toContentValues leaves out _id, so the id is added here to pin the row to
        // DEFAULT_FOLD_ID, along with a uuid that toContentValues also lacks.
        contentValues.put("_id", foldData.getId());
        String uuid = NotesUtils.getUniqueAttachmentPrefix();
        contentValues.put("uuid", uuid);
        return contentValues;
    }

    /**
     * 创建收藏类文件夹属性
     *
     * @param context context
     * @return ContentValues
     */
    public static ContentValues createFavoriteFold(Context context) {
        long currentTime = System.currentTimeMillis();
        // Fixed id 2 and type 1; for this stored name getFoldName falls through to the favorites
        // label, since it is none of the four sys-def names.
        FoldData foldData = new FoldData(FAVORITE_FOLD_ID
                , currentTime, currentTime, context.getString(R.string.OverFlowMenu_NoteList_MyFavorites), FOLD_TYPE_FAVORITE);
        ContentValues contentValues = foldData.toContentValues();
        contentValues.put("_id", foldData.getId());
        String uuid = NotesUtils.getUniqueAttachmentPrefix();
        contentValues.put("uuid", uuid);
        return contentValues;
    }

    /**
     * fold 的构造函数
     *
     * @param cursor cursor
     */
    public FoldData(Cursor cursor) {
        // The cursor must include the _id, last_update_time, create_time, name and type columns; a
        // missing column gives index -1.
        this.mId = cursor.getLong(cursor.getColumnIndex("_id"));
        this.mLastModifiedTime = cursor.getLong(cursor.getColumnIndex("last_update_time"));
        this.mCreatedTime = cursor.getLong(cursor.getColumnIndex("create_time"));
        this.mName = cursor.getString(cursor.getColumnIndex("name"));
        this.mType = cursor.getInt(cursor.getColumnIndex("type"));
    }

    /**
     * Get the display name of the fold
     *
     * @param context context
     * @return fold name
     */
    public String getFoldName(Context context) {
        // A null context throws NotePadException instead of returning a name.
        if (context == null) {
            throw new NotePadException("context is null.");
        }
        // A null name gives "" whatever the type.
        if (mName == null) {
            return "";
        } else {
            // Type 0: "sys-def-Untagged" maps to the untagged label and any other name to the
            // default folder label.
            if (mType == FOLD_TYPE_DEFAULT) {
                if (mName.equals("sys-def-Untagged")) {
                    return context.getString(R.string.default_tag_name_untagged);
                } else {
                    return context.getString(R.string.Default_fold_name);
                }
            } else if (mType == FOLD_TYPE_FAVORITE) {

                // Type 1: the four sys-def names map to their own labels and any other name to the
                // favorites label; for example, "sys-def-life" shows the life label.
                if (mName.equals("sys-def-work")) {
                    return context.getString(R.string.default_tag_name_work);
                } else if (mName.equals("sys-def-life")) {
                    return context.getString(R.string.default_tag_name_life);
                } else if (mName.equals("sys-def-personal")) {
                    return context.getString(R.string.default_tag_name_personal);
                } else if (mName.equals("sys-def-travel")) {
                    return context.getString(R.string.default_tag_name_travel);
                } else {
                    return context.getString(R.string.OverFlowMenu_NoteList_MyFavorites);
                }
            } else {
                // User folders, and any other type value, show the stored name unchanged.
                return mName;
            }
        }
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("mid: ").append(mId)
                .append(" createtime ").append(mCreatedTime)
                .append(" modifiedTime ").append(mLastModifiedTime)
                .append(" name ").append(mName);
        return buffer.toString();
    }

    /**
     * 将文件夹内容赋值到ContentValues中
     *
     * @return Contentvalues
     */
    public ContentValues toContentValues() {
        // The keys match the columns the Cursor constructor reads, except _id, so a database round
        // trip keeps every field except the id.
        ContentValues values = new ContentValues();

        values.put("name", mName);
        values.put("create_time", mCreatedTime);
        values.put("last_update_time", mLastModifiedTime);
        values.put("type", mType);

        return values;
    }

    public long getId() {
        return this.mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public long getLastModifiedTime() {
        return this.mLastModifiedTime;
    }

    /**
     * 设置文件夹最后修改时间
     *
     * @param lastModifiedTime lastModifiedTime
     */
    public final void setLastModifiedTime(long lastModifiedTime) {
        this.mLastModifiedTime = lastModifiedTime;
    }

    public long getCreatedTime() {
        return this.mCreatedTime;
    }

    /**
     * 设置文件夹创建时间
     *
     * @param createdTime createdTime
     */
    public final void setCreatedTime(long createdTime) {
        this.mCreatedTime = createdTime;
    }

    /**
     * 设置文件夹名字
     *
     * @param name name
     */
    public final void setName(String name) {
        this.mName = name;
    }

    public String getName() {
        return mName;
    }

    public int getType() {
        return this.mType;
    }

    public final void setType(int type) {
        this.mType = type;
    }
}
