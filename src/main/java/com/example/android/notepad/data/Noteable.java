package com.example.android.notepad.data;

import android.content.Context;
import android.os.Parcelable;

import com.example.android.notepad.cloud.Notes;
import com.example.android.notepad.note.NoteElement;
import com.huawei.android.hicloud.sync.service.aidl.UnstructData;

import java.util.List;

/**
 * This interface defines methods common across detail data type.
 *
 */
public interface Noteable extends Parcelable {
    /**
     * 无效数据
     */
    int INVALID_ID = -1;

    /**
     * 获取数据库id
     *
     * @return id
     */
    long getId();

    /**
     * get the created time of data
     *
     * @return created time
     */
    long getCreatedTime();

    /**
     * get the last modified time of data
     *
     * @return last modified time
     */
    long getLastModifiedTime();

    /**
     * get if the data had been deleted
     *
     * @return true if had deleted
     */
    boolean getDeleteFlag();

    /**
     * 获取便签uuid
     *
     * @return uuid
     */
    String getGuid();

    /**
     * get tag id
     *
     * @return tag id
     */
    String getTagId();

    /**
     * Get updated flag
     *
     * @return updated flag
     */
    boolean getDirty();

    /**
     * get note's title
     * @return the title of note
     */
    CharSequence getTitle();

    /**
     * get the content of the detail data
     *
     * @return the content of the detail data
     */
    CharSequence getContent();

    /**
     * 获取便签内容
     *
     * @return 便签内容
     */
    String getContentString();

    /**
     * 获取便签富文本内容
     *
     * @return 富文本
     */
    String getHtmlContent();

    /**
     * 便签富文本内容是否为空
     *
     * @return 富文本是否为空
     */
    boolean isEmptyHtmlContent();

    /**
     * 获取iupid
     *
     * @return iupid
     * @deprecated {@link #setTagId} instead.
     */
    @Deprecated
    long getFoldId();

    /**
     * 是否有待办
     *
     * @return 是否有待办
     */
    boolean isHasTodo();

    /**
     * 是否有附件
     *
     * @return 是否有附件
     */
    boolean isHasAttachment();

    /**
     * 是否为收藏状态
     *
     * @return 是否为收藏状态
     */
    boolean isFavorite();

    /**
     * 附件前缀
     *
     * @return 附件前缀
     */
    CharSequence getAttachmentPrefix();

    /**
     * 是否选中
     *
     * @return 是否选中
     */
    boolean isSelected();

    /**
     * 附件文件列表
     *
     * @return 附件文件列表
     */
    List<UnstructData> getFileList();

    /**
     * 是否需要提醒
     *
     * @return 是否需要提醒
     */
    boolean isNeedReminder();

    /**
     * 获取第一个附件名字
     *
     * @return 第一个附件名字
     */
    String getFirstAttachName();

    /**
     * 是否是农历
     *
     * @return 是否是农历
     */
    boolean isLunar();

    /**
     * 获取扩展字段
     *
     * @return 扩展字段
     */
    String getExtendFields();

    /**
     * 获取同步数据
     *
     * @param context context
     * @return 同步数据
     */
    String getSyncData(Context context);

    /**
     * 获取第一个字段
     *
     * @return 第一个字段
     */
    String getData1();

    /**
     * 获取第二个字段
     *
     * @return 第二个字段
     */
    String getData2();

    /**
     * 获取第三个字段
     *
     * @return 第三个字段
     */
    String getData3();

    /**
     * 获取第四个字段
     *
     * @return 第四个字段
     */
    String getData4();

    /**
     * 获取第五个字段
     *
     * @return 第五个字段
     */
    String getData5();

    /**
     * 获取第六个字段
     *
     * @return 第六个字段
     */
    String getData6();

    /**
     * 获取第七个字段
     *
     * @return 第七个字段
     */
    String getData7();

    /**
     * 获取第八个字段
     *
     * @return 第八个字段
     */
    String getData8();

    /**
     * 获取第九个字段
     *
     * @return 第九个字段
     */
    String getData9();

    /**
     * 获取第十个字段
     *
     * @return 第十个字段
     */
    String getData10();

    /**
     * 获取非结构化数据
     *
     * @return 非结构化数据
     */
    String getUnstructData();

    /**
     * 获取非结构化数据
     *
     * @param unstructJson 非结构化json
     * @return List<Unstruct>
     */
    List<Notes.Unstruct> getUnstructFromJson(String unstructJson);

    /**
     * 获取非结构化数据uuid
     *
     * @return 非结构化数据uuid
     */
    String getUnstructUuid();

    /**
     * 初始化非结构化数据
     *
     * @return json
     */
    String initUnstrucData();

    /**
     * 获取关联提醒
     *
     * @return 提醒
     */
    String getRelatedReminder();

    /**
     * set the title of detail data
     *
     * @param title  title of detail data
     */
    void setTitle(CharSequence title);

    /**
     * set the content of the detail data
     *
     * @param content  content of the detail data
     */
    void setContent(CharSequence content);

    /**
     * 设置富文本内容
     *
     * @param styleSheet 富文本内容
     */
    void setHtmlContent(String styleSheet);

    /**
     * Sets the detail data's last modified time
     *
     * @param lastModifiedTime the detail data's last modified time
     */
    void setLastModifiedTime(long lastModifiedTime);

    /**
     * Sets the detail data's created time
     *
     * @param createdTime the detail data's created time
     */
    void setCreatedTime(long createdTime);

    /**
     * Sets the detail data's delete flag
     *
     * @param deleteFlag the detail data's delete flag
     */
    void setDeleteFlag(boolean deleteFlag);

    /**
     * set note's uuid.
     *
     * @param uuid uuid
     */
    void setGuid(String uuid);

    /**
     * Sets tag id
     * <p>
     * you should not call the method, original is {@link #setTagIdAndFoldId}
     * use {@link #setTagIdAndFoldId} to instead of this method
     *
     * @param tagId tag id
     */
    void setTagId(String tagId);

    /**
     * 设置tag属性
     *
     * @param tag TagData
     * @param isSync iSync
     */
    void setTagIdAndFoldId(TagData tag, boolean isSync);

    /**
     * Set updated flag
     *
     * @param dirtyFlag updated flag
     */
    void setDirty(boolean dirtyFlag);

    /**
     * 设置expend
     *
     * @param expend expend
     */
    void setExtendFields(String expend);

    /**
     * 设置data1
     *
     * @param data1 data1
     */
    void setData1(String data1);

    /**
     * 设置data2
     *
     * @param data2 data2
     */
    void setData2(String data2);

    /**
     * 设置data3
     *
     * @param data3 data3
     */
    void setData3(String data3);

    /**
     * 设置data4
     *
     * @param data4 data4
     */
    void setData4(String data4);

    /**
     * 设置data5
     *
     * @param data5 data5
     */
    void setData5(String data5);

    /**
     * 设置data6
     *
     * @param data6 data6
     */
    void setData6(String data6);

    /**
     * 设置data7
     *
     * @param data7 data7
     */
    void setData7(String data7);

    /**
     * 设置data8
     *
     * @param data8 data8
     */
    void setData8(String data8);

    /**
     * 设置data9
     *
     * @param data9 data9
     */
    void setData9(String data9);

    /**
     * 设置data10
     *
     * @param data10 data10
     */
    void setData10(String data10);

    /**
     * 设置非结构化数据
     *
     * @param unstruct 非结构化数据
     */
    void setUnstructData(String unstruct);

    /**
     * 设置非结构化uuid
     *
     * @param uuid 非结构化uuid
     */
    void setUnstructUuid(String uuid);

    /**
     * 设置关联提醒
     *
     * @param relatedReminder 关联提醒
     */
    void setRelatedReminder(String relatedReminder);

    /**
     * 是否是收藏
     *
     * @param isFavorite 是否是收藏
     */
    void setFavorite(boolean isFavorite);

    /**
     * set the fold id that synced the note belong to
     *
     * @param foldId fold id
     */
    @Deprecated
    void setFoldId(long foldId);

    /**
     * 是否是待办
     *
     * @param hasTodo 是否是待办
     */
    void setHasTodo(boolean hasTodo);

    /**
     * 是否附件
     *
     * @param hasAttachment 是否附件
     */
    void setHasAttachment(boolean hasAttachment);

    /**
     * 附件前缀
     *
     * @param attachmentPrefix 附件前缀
     */
    void setAttachmentPrefix(CharSequence attachmentPrefix);

    /**
     * 是否选中
     *
     * @param isSelected 是否选中
     */
    void setIsSelected(boolean isSelected);

    /**
     * 是否农历
     *
     * @param isLunar 是否农历
     */
    void setLunar(boolean isLunar);

    /**
     * 是否需要提醒
     *
     * @param needReminder 是否需要提醒
     */
    void setNeedRminder(boolean needReminder);

    /**
     * 设置第一个附件名字
     *
     * @param firstAttachName 第一个附件名字
     */
    void setFirstAttachName(String firstAttachName);

    /**
     * copy other detail data to me
     *
     * @param copyfrom detail data which need to copy
     */
    void syncFrom(Noteable copyfrom);

    /**
     * Set related reminder operation
     *
     * @param operations operation list
     */
    void setRelatedReminderOperation(List<NoteElement> operations);
}
