/*
 * Holds one note tag and converts it between its forms: a database row read through a Cursor and
 * written back as ContentValues, an Android Parcel, and the Tags object used by cloud sync. Color
 * strings stored on the tag are parsed into ARGB ints and turned into tinted or preset drawables
 * for the list, the home grid and the tag buttons. Built-in tags keep fixed internal names that
 * getTagName swaps for localized strings, while user tags show their stored name. The Parcel
 * constructor and writeToParcel share one field order, and the Cursor constructor depends on a
 * fixed column order.
 */
package com.example.android.notepad.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.example.android.notepad.R;
import com.example.android.notepad.cloud.Tags;
import com.example.android.notepad.exception.NotePadException;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.util.NotesUtils;

/**
 * Id, name, times and type are kept by FoldData; the fields here are the tag-specific columns.
 * Equality uses only type and name.
 */
public class TagData extends FoldData implements Parcelable {
    /**
     * isDefaultTag treats any type at or below TAG_TYPE_SYSTEM as built in, so both 0 and 1 count;
     * user tags are type 2.
     */
    public static final int FOLD_TYPE_DEFAULT = 0;

    public static final int FOLD_TYPE_USER = 2;

    public static final int TAG_TYPE_SYSTEM = 1;

    public static final int TAG_TYPE_USER = 2;

    public static final String DEFAULT_TAG_PERSONAL_UUID = "3d2ec7d5$c4ae$40bd$a9e2$abe3de3f6b10";
    public static final String DEFAULT_TAG_WORK_UUID = "18eb4e01$5bfd$42fd$8af5$3a6387aaa7f4";
    public static final String DEFAULT_TAG_TRAVEL_UUID = "49c5f8ca$ee1b$4374$ac42$ea16de8817ea";
    public static final String DEFAULT_TAG_LIFE_UUID = "226342d6$bda0$4c9b$87db$aa068e0b9dab";
    public static final String DEFAULT_TAG_UNTAGGED_UUID = "03141cec$4dc2$4fc7$b312$b7f83bf79db3";

    /**
     * Preset tag colors; getDefaultDrawable compares the parsed stored color against each of these
     * to pick a dedicated button drawable.
     */
    public static final String DEFAULT_TAG_PERSONAL_COLOR = "#ff3ed8ff";
    public static final String DEFAULT_TAG_LIFE_COLOR = "#ff2ed19f";
    public static final String DEFAULT_TAG_WORK_COLOR = "#ffff5848";
    public static final String DEFAULT_TAG_TRAVEL_COLOR = "#fffdb126";

    /**
     * Internal names stored for built-in tags; getTagName replaces each with a localized string
     * when the tag type is 0 or 1.
     */
    public static final String DEFAULT_TAG_NAME_UNTAGGED = "sys-def-Untagged";
    public static final String DEFAULT_TAG_NAME_LIFE = "sys-def-life";
    public static final String DEFAULT_TAG_NAME_PERSONAL = "sys-def-personal";
    public static final String DEFAULT_TAG_NAME_TRAVEL = "sys-def-travel";
    public static final String DEFAULT_TAG_NAME_WORK = "sys-def-work";

    /**
     * Fallback color for new tags, and for toContentValues when mColor is null; parseColor turns
     * it into Color.WHITE (-1), which the drawable methods treat as no color.
     */
    public static final String DEFAULT_TAG_COLOR = "#FFFFFFFF";

    private static final String TAG = "TagData";

    /**
     * Rebuilds a TagData through the Parcel constructor, so it reads exactly what writeToParcel
     * wrote.
     */
    public static final Parcelable.Creator<TagData> CREATOR = new Parcelable.Creator<TagData>() {
        @Override
        public TagData createFromParcel(Parcel source) {
            return new TagData(source);
        }

        @Override
        public TagData[] newArray(int size) {
            return new TagData[size];
        }
    };

    private String mGuid;

    private String mExtendFields;

    private String mColor;

    private boolean mIsDeleted;

    private String mUuid;

    private String mData1;

    private String mData2;

    private String mData3;

    private String mData4;

    private String mData5;

    private String mData6;

    private String mData7;

    private String mData8;

    private String mData9;

    private String mData10;

    private String mSortKey;

    /**
     * Starts true, so a freshly built tag is written with dirty 1 unless setDirty(false) is called
     * or a cursor row says otherwise.
     */
    private boolean mIsDirty = true;

    /**
     * Stays Integer.MAX_VALUE when no order is given, as with TagData(String) before
     * createDefaultTag sets one.
     */
    private int mUserOrder = Integer.MAX_VALUE;

    /**
     * Creates a TagData object from a DB cursor.
     *
     * @param cur A cursor over the tag columns.
     */
    public TagData(Cursor cur) {
        // Columns are read by fixed position: 0 id, 1 name, 2 sort key, 3 created, 4 modified, 5
        // type, 6 uuid, 7 extend fields, 8 delete flag, 10 user order, 11 dirty, 12 to 21 data1 to
        // data10, 22 guid. Only color is looked up by name, so the query projection must keep this
        // order.
        setId(cur.getLong(0));
        setLastModifiedTime(cur.getLong(4));
        setCreatedTime(cur.getLong(3));
        setName(cur.getString(1));
        setType(cur.getInt(5));
        mSortKey = cur.getString(2);
        mUuid = cur.getString(6);
        mExtendFields = cur.getString(7);
        mColor = cur.getString(cur.getColumnIndex("color"));
        // Integer flags become booleans, and any nonzero value counts as set.
        mIsDeleted = cur.getInt(8) != 0;
        setDirty(cur.getInt(11) != 0);
        mUserOrder = cur.getInt(10);
        mData1 = cur.getString(12);
        mData2 = cur.getString(13);
        mData3 = cur.getString(14);
        mData4 = cur.getString(15);
        mData5 = cur.getString(16);
        mData6 = cur.getString(17);
        mData7 = cur.getString(18);
        mData8 = cur.getString(19);
        mData9 = cur.getString(20);
        mData10 = cur.getString(21);
        mGuid = cur.getString(22);
    }

    public TagData(Parcel in) {
        // A null parcel leaves every field at its default, including dirty true and user order
        // Integer.MAX_VALUE.
        if (null != in) {
            // The read order must mirror writeToParcel field for field; reordering either side
            // shifts every later value. Booleans travel as ints, and only 1 means true.
            setId(in.readLong());
            setName(in.readString());
            setLastModifiedTime(in.readLong());
            setCreatedTime(in.readLong());
            setType(in.readInt());
            mGuid = in.readString();
            mExtendFields = in.readString();
            mIsDirty = in.readInt() == 1;
            mIsDeleted = in.readInt() == 1;
            mColor = in.readString();
            mUuid = in.readString();
            mUserOrder = in.readInt();
            mSortKey = in.readString();
            mData1 = in.readString();
            mData2 = in.readString();
            mData3 = in.readString();
            mData4 = in.readString();
            mData5 = in.readString();
            mData6 = in.readString();
            mData7 = in.readString();
            mData8 = in.readString();
            mData9 = in.readString();
            mData10 = in.readString();
        }
    }

    /**
     * Copies a tag received from sync. Id is not set here and the delete flag is not read, so
     * deleted stays false and dirty keeps its default true.
     */
    public TagData(Tags dirtyData) {
        Tags.TagContent tag = dirtyData.getContent();
        setExtendFields(tag.getExtend_fields());
        setColor(tag.getColor());
        setCreatedTime(tag.getCreate_time());
        setLastModifiedTime(tag.getLast_update_time());
        setUuid(tag.getUuid());
        setType(tag.getType());
        setUserOrder(tag.getUser_order());
        setSortKey(tag.getSort_key());
        setName(tag.getName());
        setData1(tag.getData1());
        setData2(tag.getData2());
        setData3(tag.getData3());
        setData4(tag.getData4());
        setData5(tag.getData5());
        setData6(tag.getData6());
        setData7(tag.getData7());
        setData8(tag.getData8());
        setData9(tag.getData9());
        setData10(tag.getData10());
        setGuid(tag.getGuid());
    }

    /**
     * Builds a user tag with created and modified set to the same instant and the default color.
     * No uuid or user order is set, so toContentValues leaves out uuid and writes user_order as
     * Integer.MAX_VALUE.
     */
    public TagData(String name) {
        // Sets the last modified time to 'now'
        long now = System.currentTimeMillis();
        setLastModifiedTime(now);
        setCreatedTime(now);
        setType(TAG_TYPE_USER);
        setName(name);
        mColor = DEFAULT_TAG_COLOR;
    }

    /**
     * Like TagData(String), but with a caller-chosen color and order. The color is stored as
     * given, even null, in which case toContentValues substitutes DEFAULT_TAG_COLOR.
     */
    public TagData(String name, String color, int user_order) {
        long now = System.currentTimeMillis();
        setLastModifiedTime(now);
        setCreatedTime(now);
        setType(TAG_TYPE_USER);
        setName(name);
        setUserOrder(user_order);
        mColor = color;
        // A new tag gets its own uuid, which its notes and its deletion refer to.
        mUuid = NotesUtils.getUniqueAttachmentPrefix();
    }

    /**
     * Builds the row for a built-in tag: type SYSTEM (1), except the untagged name, which gets
     * FOLD_TYPE_DEFAULT (0). Both values pass isDefaultTag. The name must not be null because
     * equals is called on it.
     */
    public static ContentValues createDefaultTag(String name, String colorStr,
                                                 int order) {
        TagData defaultTag = new TagData(name);
        defaultTag.setType(TAG_TYPE_SYSTEM);
        defaultTag.setUserOrder(order);
        if (name.equals(DEFAULT_TAG_NAME_UNTAGGED)) {
            defaultTag.setType(FOLD_TYPE_DEFAULT);
        }
        ContentValues result = defaultTag.toContentValues();
        // toContentValues already wrote DEFAULT_TAG_COLOR; this put replaces it with the requested
        // color, so it has to come after that call.
        result.put("color", colorStr);
        return result;
    }

    /**
     * Returns the name to show. A null context throws NotePadException even for user tags. For a
     * tag of type 0 or 1 whose name is one of the sys-def names, the localized resource string is
     * returned; any other name, including an unknown one on a built-in tag, is returned as stored.
     */
    public String getTagName(Context context) {

        if (null == context) {
            throw new NotePadException("context is null.");
        }

        String name = getName();
        if (isDefaultTag()) {
            // A built-in tag with no name yields null rather than a localized string.
            if (null == name) {
                return null;
            } else if (name.equals(DEFAULT_TAG_NAME_UNTAGGED)) {
                return context.getString(R.string
                        .default_tag_name_untagged);
            } else if (name.equals(DEFAULT_TAG_NAME_WORK)) {
                return context.getString(R.string.default_tag_name_work);
            } else if (name.equals(DEFAULT_TAG_NAME_LIFE)) {
                return context.getString(R.string.default_tag_name_life);
            } else if (name.equals(DEFAULT_TAG_NAME_PERSONAL)) {
                return context.getString(R.string.default_tag_name_personal);
            } else if (name.equals(DEFAULT_TAG_NAME_TRAVEL)) {
                return context.getString(R.string.default_tag_name_travel);
            }
        }
        return name;
    }

    private boolean isDefaultTag() {
        return getType() <= TAG_TYPE_SYSTEM;
    }

    @Override
    public String toString() {
        // Debug text; extend fields are printed in full when present, otherwise " false".
        StringBuffer sb = new StringBuffer();
        sb.append("mid: ").append(getId()).append(" createTime ")
                .append(getCreatedTime()).append(" modifiedTime ")
                .append(getLastModifiedTime()).append(" name ")
                .append(getName()).append(" color ")
                .append(mColor).append(" isDeleted ")
                .append(isDeleted() ? " true " : " false ")
                .append(" isDirty ")
                .append(isDirty() ? " true " : " false ")
                .append(" type ").append(getType()).append(" guid ")
                .append(getGuid()).append(" hasExtendFields ")
                .append(getExtendFields() != null ? mExtendFields : " false");
        return sb.toString();
    }

    /**
     * Adds the tag columns to the base values. The nullable text columns (uuid, extend_fields,
     * guid, data1 to data10) are left out when null, so an update with these values leaves those
     * columns untouched. Booleans are stored as 1 or 0, and a null color falls back to
     * DEFAULT_TAG_COLOR.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = super.toContentValues();
        if (mUuid != null) {
            contentValues.put("uuid", mUuid);
        }
        if (mExtendFields != null) {
            contentValues.put("extend_fields", getExtendFields());
        }
        contentValues.put("delete_flag", isDeleted() ? 1 : 0);
        contentValues.put("color", mColor == null ? DEFAULT_TAG_COLOR : mColor);
        contentValues.put("user_order", mUserOrder);
        contentValues.put("dirty", isDirty() ? 1 : 0);
        if (mGuid != null) {
            contentValues.put("guid", mGuid);
        }
        toContentValuesPutData(contentValues);
        return contentValues;
    }

    /**
     * Each data column is put only when non-null rather than written as NULL.
     */
    private void toContentValuesPutData(ContentValues contentValues) {
        if (mData1 != null) {
            contentValues.put("data1", mData1);
        }

        if (mData2 != null) {
            contentValues.put("data2", mData2);
        }

        if (mData3 != null) {
            contentValues.put("data3", mData3);
        }

        if (mData4 != null) {
            contentValues.put("data4", mData4);
        }

        if (mData5 != null) {
            contentValues.put("data5", mData5);
        }

        if (mData6 != null) {
            contentValues.put("data6", mData6);
        }

        if (mData7 != null) {
            contentValues.put("data7", mData7);
        }

        if (mData8 != null) {
            contentValues.put("data8", mData8);
        }

        if (mData9 != null) {
            contentValues.put("data9", mData9);
        }

        if (mData10 != null) {
            contentValues.put("data10", mData10);
        }

    }

    public String getGuid() {
        return mGuid;
    }

    public final void setGuid(String guid) {
        mGuid = guid;
    }

    public String getExtendFields() {
        return mExtendFields;
    }

    public final void setExtendFields(String extendFields) {
        mExtendFields = extendFields;
    }

    public int getUserOrder() {
        return mUserOrder;
    }

    public final void setUserOrder(int userOrder) {
        mUserOrder = userOrder;
    }

    public boolean isDeleted() {
        return mIsDeleted;
    }

    public void setDeleted(boolean deleted) {
        mIsDeleted = deleted;
    }

    public String getColor() {
        return mColor;
    }

    /**
     * Chooses the list icon. Color.WHITE is -1, so an empty color, the default color, a
     * non-numeric string, or a malformed hex that makes Color.parseColor throw all give the plain
     * tag icon. Any other value tints a mutated copy of the add icon, and mutate() keeps the tint
     * from spreading to other users of the same resource.
     */
    public Drawable getColorDrawable(Context context) {
        int color = Color.WHITE;
        try {
            color = parseColor();
        } catch (IllegalArgumentException e) {
            // Do nothing.
        }
        Drawable drawable;
        if (color == -1) {
            drawable = context
                    .getDrawable(R.drawable.ic_notepad_tag);
        } else {
            drawable = context.getDrawable(R.drawable.ic_notepad_tag_add);
            drawable = drawable.mutate();
            drawable.setTint(color);
        }
        return drawable;
    }

    /**
     * Same rules as the one-argument version, but parses the given string instead of the stored
     * color; the parameter shadows the field.
     */
    public Drawable getColorDrawable(Context context, String mColor) {
        int color = Color.WHITE;
        try {
            color = parseColor(mColor);
        } catch (IllegalArgumentException e) {
            // Do nothing.
        }
        Drawable drawable;
        if (color == -1) {
            drawable = context
                    .getDrawable(R.drawable.ic_notepad_tag);
        } else {
            drawable = context.getDrawable(R.drawable.ic_notepad_tag_add);
            drawable = drawable.mutate();
            drawable.setTint(color);
        }
        return drawable;
    }

    /**
     * For the home grid: returns null when the color resolves to white, including empty or
     * unparseable values, so callers must handle a missing icon. Otherwise it returns a tinted
     * grid icon.
     */
    public Drawable getHomeColorDrawable(Context context) {
        int color = Color.WHITE;
        try {
            color = parseColor();
        } catch (IllegalArgumentException e) {
            // Do nothing.
        }
        Drawable drawable = null;
        if (color != Color.WHITE) {
            drawable = context.getDrawable(R.drawable.ic_notepad_tag_grid);
            drawable = drawable.mutate();
            drawable.setTint(color);
        }
        return drawable;
    }

    /**
     * Maps the four preset colors to their own button drawables; for example, a stored
     * DEFAULT_TAG_WORK_COLOR gives btn_tag_red. White or unparseable colors give btn_untag1, and
     * any other color tints the add icon. It returns null only when the context is null.
     */
    public Drawable getDefaultDrawable(Context mContext) {
        Drawable drawable;
        if (mContext == null) {
            return null;
        }
        int color = Color.WHITE;
        try {
            color = parseColor();
        } catch (IllegalArgumentException e) {
            // After a failed parse the color stays Color.WHITE, which equals -1 and so selects
            // btn_untag1.
            Log.w(TAG, "getDefaultDrawable parse color error:" + e.getMessage());
        }
        if (color == -1) {
            drawable = mContext.getResources().getDrawable(R.drawable.btn_untag1);
        } else if (color == Color.parseColor(DEFAULT_TAG_WORK_COLOR)) {
            drawable = mContext.getResources().getDrawable(R.drawable.btn_tag_red);
        } else if (color == Color.parseColor(DEFAULT_TAG_LIFE_COLOR)) {
            drawable = mContext.getResources().getDrawable(R.drawable.btn_tag_green);
        } else if (color == Color.parseColor(DEFAULT_TAG_PERSONAL_COLOR)) {
            drawable = mContext.getResources().getDrawable(R.drawable.btn_tag_blue);
        } else if (color == Color.parseColor(DEFAULT_TAG_TRAVEL_COLOR)) {
            drawable = mContext.getResources().getDrawable(R.drawable.btn_tag_yellow);
        } else {
            drawable = mContext.getResources().getDrawable(R.drawable.ic_notepad_tag_add);
            drawable = drawable.mutate();
            drawable.setTint(color);
        }
        return drawable;
    }

    /**
     * Accepts three forms. Empty gives Color.WHITE. A "0x" prefix is rewritten to "#", so
     * "0xff3ed8ff" parses as "#ff3ed8ff". A "#" string goes to Color.parseColor, which throws
     * IllegalArgumentException on bad hex, and callers catch it. Anything else is read as a
     * decimal int, so "255" gives 255, and a non-number is logged and returns -1, the same value
     * as white.
     */
    private int parseColor(String mColor) {
        if (TextUtils.isEmpty(mColor)) {
            return Color.WHITE;
        }
        if (mColor.startsWith("0x")) {
            return Color.parseColor(mColor.replaceFirst("0x", "#"));
        } else if (mColor.startsWith("#")) {
            return Color.parseColor(mColor);
        } else {
            int resultColor = -1;
            try {
                resultColor = Integer.parseInt(mColor);
            } catch (NumberFormatException e) {
                Log.e(TAG, e.getMessage());
            }
            return resultColor;
        }
    }

    /**
     * Applies the same three-form rules to the stored color from getColor().
     */
    private int parseColor() {
        String mColor = getColor();
        if (TextUtils.isEmpty(mColor)) {
            return Color.WHITE;
        }
        if (mColor.startsWith("0x")) {
            return Color.parseColor(mColor.replaceFirst("0x", "#"));
        } else if (mColor.startsWith("#")) {
            return Color.parseColor(mColor);
        } else {
            int resultColor = -1;
            try {
                resultColor = Integer.parseInt(mColor);
            } catch (NumberFormatException e) {
                Log.e(TAG, e.getMessage());
            }
            return resultColor;
        }
    }

    public final void setColor(String color) {
        mColor = color;
    }

    public String getUuid() {
        return mUuid;
    }

    public final void setUuid(String uuid) {
        mUuid = uuid;
    }

    public String getData1() {
        return mData1;
    }

    public final void setData1(String data1) {
        mData1 = data1;
    }

    public String getData2() {
        return mData2;
    }

    public final void setData2(String data2) {
        mData2 = data2;
    }

    public String getData3() {
        return mData3;
    }

    public final void setData3(String data3) {
        mData3 = data3;
    }

    public String getData4() {
        return mData4;
    }

    public final void setData4(String data4) {
        mData4 = data4;
    }

    public String getData5() {
        return mData5;
    }

    public final void setData5(String data5) {
        mData5 = data5;
    }

    public String getData6() {
        return mData6;
    }

    public final void setData6(String data6) {
        mData6 = data6;
    }

    public String getData7() {
        return mData7;
    }

    public final void setData7(String data7) {
        mData7 = data7;
    }

    public String getData8() {
        return mData8;
    }

    public final void setData8(String data8) {
        mData8 = data8;
    }

    public String getData9() {
        return mData9;
    }

    public final void setData9(String data9) {
        mData9 = data9;
    }

    public String getData10() {
        return mData10;
    }

    public final void setData10(String data10) {
        mData10 = data10;
    }

    public String getSortKey() {
        return mSortKey;
    }

    public final void setSortKey(String sortKey) {
        mSortKey = sortKey;
    }

    public boolean isDirty() {
        return mIsDirty;
    }

    public final void setDirty(boolean dirty) {
        mIsDirty = dirty;
    }

    /**
     * Packages the tag for cloud sync, with the content version fixed at "9". Id and dirty are not
     * sent, and the delete flag travels as 1 or 0.
     */
    public Tags getSyncData() {
        Tags tags = new Tags();
        Tags.TagContent tagContent = new Tags.TagContent();
        tagContent.setVersion("9");
        tagContent.setExtend_fields(getExtendFields());
        tagContent.setName(getName());
        tagContent.setColor(mColor);
        tagContent.setUser_order(mUserOrder);
        tagContent.setCreate_time(getCreatedTime());
        tagContent.setSort_key(getSortKey());
        tagContent.setUuid(getUuid());
        tagContent.setType(getType());
        tagContent.setLast_update_time(getLastModifiedTime());
        tagContent.setData1(getData1());
        tagContent.setData2(getData2());
        tagContent.setData3(getData3());
        tagContent.setData4(getData4());
        tagContent.setData5(getData5());
        tagContent.setData6(getData6());
        tagContent.setData7(getData7());
        tagContent.setData8(getData8());
        tagContent.setData9(getData9());
        tagContent.setData10(getData10());
        tagContent.setGuid(getGuid());
        tagContent.setDelete_flag(isDeleted() ? 1 : 0);
        tags.setContent(tagContent);
        return tags;
    }

    /**
     * Two tags are equal when their type and name match, regardless of id, uuid or color; a null
     * name equals only another null name.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        TagData tagData = (TagData) o;
        if (getType() != tagData.getType()) {
            return false;
        }
        return (getName() != null ? getName().equals(tagData.getName()) : tagData.getName() == null);

    }

    /**
     * Uses the same two fields as equals, so equal tags land in the same hash bucket.
     */
    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + (getName() != null ? getName().hashCode() : 0);
        result = 31 * result + getType();
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match TagData(Parcel) exactly; a null destination writes nothing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (null != dest) {
            dest.writeLong(getId());
            dest.writeString(getName());
            dest.writeLong(getLastModifiedTime());
            dest.writeLong(getCreatedTime());
            dest.writeInt(getType());
            dest.writeString(mGuid);
            dest.writeString(mExtendFields);
            dest.writeInt(mIsDirty ? 1 : 0);
            dest.writeInt(mIsDeleted ? 1 : 0);
            dest.writeString(mColor);
            dest.writeString(mUuid);
            dest.writeInt(mUserOrder);
            dest.writeString(mSortKey);
            dest.writeString(mData1);
            dest.writeString(mData2);
            dest.writeString(mData3);
            dest.writeString(mData4);
            dest.writeString(mData5);
            dest.writeString(mData6);
            dest.writeString(mData7);
            dest.writeString(mData8);
            dest.writeString(mData9);
            dest.writeString(mData10);
        }
    }

    /**
     * Fills the caller's values, which must not be null and are modified and returned, with this
     * tag's id as fold_id and its uuid as tag_id, plus the current time as modified and dirty 1.
     */
    public ContentValues getContentValuesForUntaggedTag(ContentValues values) {
        values.put("fold_id", getId());
        values.put("tag_id", getUuid());
        values.put("modified", System.currentTimeMillis());
        values.put("dirty", 1);
        return values;
    }


}
