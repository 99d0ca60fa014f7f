package com.example.android.notepad.cloud;

/**
 * A tag as the cloud sync stores it in JSON.
 */
public class Tags {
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
    public static class TagContent {
        private String version;
        private String name;
        private String sort_key;
        private long create_time;
        private long last_update_time;
        private int type;
        private String uuid;
        private String extend_fields;
        private int delete_flag;
        private String color;
        private int user_order;
        private String guid;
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

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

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

        public String getExtend_fields() {
            return extend_fields;
        }

        public void setExtend_fields(String extend_fields) {
            this.extend_fields = extend_fields;
        }

        public void setDelete_flag(int delete_flag) {
            this.delete_flag = delete_flag;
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

        public String getData1() {
            return data1;
        }

        public void setData1(String data1) {
            this.data1 = data1;
        }

        public String getData2() {
            return data2;
        }

        public void setData2(String data2) {
            this.data2 = data2;
        }

        public String getData3() {
            return data3;
        }

        public void setData3(String data3) {
            this.data3 = data3;
        }

        public String getData4() {
            return data4;
        }

        public void setData4(String data4) {
            this.data4 = data4;
        }

        public String getData5() {
            return data5;
        }

        public void setData5(String data5) {
            this.data5 = data5;
        }

        public String getData6() {
            return data6;
        }

        public void setData6(String data6) {
            this.data6 = data6;
        }

        public String getData7() {
            return data7;
        }

        public void setData7(String data7) {
            this.data7 = data7;
        }

        public String getData8() {
            return data8;
        }

        public void setData8(String data8) {
            this.data8 = data8;
        }

        public String getData9() {
            return data9;
        }

        public void setData9(String data9) {
            this.data9 = data9;
        }

        public String getData10() {
            return data10;
        }

        public void setData10(String data10) {
            this.data10 = data10;
        }
    }
}
