/*
 * Tags wraps one TagContent, which adds the tag's own fields to the SharedContent base that notes
 * also use. The getters and setters only store and return values. Every field that TagContent
 * declares is named after a column of TAGS_READ_PROJECTION in DBConstants.
 */
package com.example.android.notepad.cloud;

/**
 * A tag as the cloud sync stores it in JSON.
 */
public class Tags {
    /**
     * Null until setContent runs.
     */
    private TagContent content;

    public TagContent getContent() {
        return content;
    }

    public void setContent(TagContent content) {
        this.content = content;
    }

    /**
     * The tag's columns.
     */
    public static class TagContent extends Notes.SharedContent {
        private String name;
        private String sort_key;
        private long create_time;
        private long last_update_time;
        /**
         * When NotesDataHelper lists every tag but the untagged one, it leaves out tags whose type
         * is FoldData.FOLD_TYPE_DEFAULT.
         */
        private int type;
        private String uuid;
        private String color;
        /**
         * NotesDataHelper's tag lists sort on this column, highest first, and queryMaxUserOrder
         * reads its largest value.
         */
        private int user_order;
        private String guid;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSort_key() {
            return sort_key;
        }

        public void setSort_key(String sort_key) {
            this.sort_key = sort_key;
        }

        public long getCreate_time() {
            return create_time;
        }

        public void setCreate_time(long create_time) {
            this.create_time = create_time;
        }

        public long getLast_update_time() {
            return last_update_time;
        }

        public void setLast_update_time(long last_update_time) {
            this.last_update_time = last_update_time;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public int getUser_order() {
            return user_order;
        }

        public void setUser_order(int user_order) {
            this.user_order = user_order;
        }

        public String getGuid() {
            return guid;
        }

        public void setGuid(String guid) {
            this.guid = guid;
        }
    }
}
