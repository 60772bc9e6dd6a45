/*
 * One chat message, both as a row of a local table and as shown in the chat list. The no-argument
 * constructor serves rows read from the database, where every field comes from setters; the other
 * two create new messages and take an id from SQLFunction.getMessageId. compareTo orders messages
 * by that id, so sorting a list puts them in id order, which matches creation order only if the
 * ids grow over time.
 */
package com.brinefen.sdk.imp.middle.data;

import com.brinefen.sdk.imp.middle.common.SQLFunction;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// 客服聊天消息（message1 / chat1 表的一行）
public class Message implements Comparable<Message> {
    private long id;
    private long contentId;
    private String content;
    // 图片数据
    private byte[] data;
    // 本地图片路径
    private String path;
    // 0 发送 / 1 接收
    private int type;
    // 0 文字 / 1 图片 / 99 结束
    private int msgType;
    private long senderId;
    private long receiverId;
    // 创建时间（秒）
    private long createTime;
    private int flag;
    // 服务端消息id
    private long msgId;
    private int uploaded;
    // 图片地址
    private String imgUrl;

    // 从数据库行构建时使用，id 由行设置
    public Message() {
    }

    public Message(String content, int type, int msgType, long senderId, long receiverId, long createTime) {
        // The id is fixed at construction by SQLFunction, not assigned by the table.
        this.id = SQLFunction.getMessageId();
        this.content = content;
        this.type = type;
        this.msgType = msgType;
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.createTime = createTime;
    }

    public Message(String content, int type, int msgType, long senderId, long receiverId, long createTime,
                   String path, String imgUrl) {
        // Shared fields go through the base constructor, so the image variant also gets a
        // generated id; path and imgUrl are the only extra fields.
        this(content, type, msgType, senderId, receiverId, createTime);
        this.path = path;
        this.imgUrl = imgUrl;
    }

    public String getFormatCreateTime() {
        // A formatter is made on each call, so no SimpleDateFormat, which is not thread-safe, is
        // shared; createTime is in seconds and Date wants milliseconds, hence the factor 1000, and
        // the result is in the device's time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return format.format(new Date(createTime * 1000));
    }

    @Override
    public int compareTo(Message other) {
        // Long.compare avoids the overflow that subtracting two longs and casting to int could
        // cause; two messages with equal ids compare as 0 even if other fields differ.
        return Long.compare(id, other.id);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getContentId() {
        return contentId;
    }

    public void setContentId(long contentId) {
        this.contentId = contentId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public long getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(long receiverId) {
        this.receiverId = receiverId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public int getUploaded() {
        return uploaded;
    }

    public void setUploaded(int uploaded) {
        this.uploaded = uploaded;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
