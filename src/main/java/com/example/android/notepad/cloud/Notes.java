package com.example.android.notepad.cloud;

import java.util.ArrayList;

/**
 * A note as the cloud sync stores it in JSON: its content and the files (pictures) it holds.
 */
public class Notes {
    private NotesContent content;
    private ArrayList<Unstruct> fileList;

    public NotesContent getContent() {
        return content;
    }

    public void setContent(NotesContent content) {
        this.content = content;
    }

    public ArrayList<Unstruct> getFileList() {
        return fileList;
    }

    public void setFileList(ArrayList<Unstruct> fileList) {
        this.fileList = fileList;
    }

    /**
     * The note's columns.
     */
    public static class NotesContent {
        private String version;
        private String title;
        private String content;
        private String html_content;
        private long created;
        private long modified;
        private int favorite;
        private int has_attachment;
        private int has_todo;
        private int is_lunar;
        private int delete_flag;
        private String prefix_uuid;
        private long fold_id;
        private String tag_id;
        private String first_attach_name;
        private String extend_fields;
        private String unstructure;
        private String unstruct_uuid;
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

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getHtml_content() {
            return html_content;
        }

        public void setHtml_content(String html_content) {
            this.html_content = html_content;
        }

        public long getCreated() {
            return created;
        }

        public void setCreated(long created) {
            this.created = created;
        }

        public long getModified() {
            return modified;
        }

        public void setModified(long modified) {
            this.modified = modified;
        }

        public int getFavorite() {
            return favorite;
        }

        public void setFavorite(int favorite) {
            this.favorite = favorite;
        }

        public int getHas_attachment() {
            return has_attachment;
        }

        public void setHas_attachment(int has_attachment) {
            this.has_attachment = has_attachment;
        }

        public int getHas_todo() {
            return has_todo;
        }

        public void setHas_todo(int has_todo) {
            this.has_todo = has_todo;
        }

        public int getIs_lunar() {
            return is_lunar;
        }

        public void setIs_lunar(int is_lunar) {
            this.is_lunar = is_lunar;
        }

        public void setDelete_flag(int delete_flag) {
            this.delete_flag = delete_flag;
        }

        public String getPrefix_uuid() {
            return prefix_uuid;
        }

        public void setPrefix_uuid(String prefix_uuid) {
            this.prefix_uuid = prefix_uuid;
        }

        public long getFold_id() {
            return fold_id;
        }

        public void setFold_id(long fold_id) {
            this.fold_id = fold_id;
        }

        public String getTag_id() {
            return tag_id;
        }

        public void setTag_id(String tag_id) {
            this.tag_id = tag_id;
        }

        public String getFirst_attach_name() {
            return first_attach_name;
        }

        public void setFirst_attach_name(String first_attach_name) {
            this.first_attach_name = first_attach_name;
        }

        public String getExtend_fields() {
            return extend_fields;
        }

        public void setExtend_fields(String extend_fields) {
            this.extend_fields = extend_fields;
        }

        public String getUnstructure() {
            return unstructure;
        }

        public void setUnstructure(String unstructure) {
            this.unstructure = unstructure;
        }

        public String getUnstruct_uuid() {
            return unstruct_uuid;
        }

        public void setUnstruct_uuid(String unstruct_uuid) {
            this.unstruct_uuid = unstruct_uuid;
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

    /**
     * One file of the note: its name and hash.
     */
    public static class Unstruct {
        private String name;
        private String hash;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getHash() {
            return hash;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Unstruct)) {
                return false;
            }
            Unstruct other = (Unstruct) o;
            return (name == null ? other.name == null : name.equals(other.name))
                    && (hash == null ? other.hash == null : hash.equals(other.hash));
        }

        @Override
        public int hashCode() {
            return 31 * (name == null ? 0 : name.hashCode()) + (hash == null ? 0 : hash.hashCode());
        }
    }
}
