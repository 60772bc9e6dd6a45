/*
 * Carries one customer-service chat packet and converts between it and the protobuf ChatProto.Chat
 * message. The ChatProto.Chat constructor reads every field of a received message, and flush
 * writes the fields back into a builder for sending. The other two constructors build outgoing
 * packets; the image one adds the pic bytes on top of the text one.
 */
package com.brinefen.sdk.imp.middle.data;

import com.google.protobuf.ByteString;
import com.proto.ChatProto;

// 客服聊天包（对应 ChatProto.Chat）
public class Chat {
    private long senderId;
    private long receiverId;
    private int type;
    private String content;
    /**
     * Raw image bytes; the text constructor leaves this null, so flush skips setPic for text
     * packets.
     */
    private ByteString pic;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    // 1 文字 / 2 图片
    private int msgType;
    private String imgUrl;
    private int gameId;
    private long time;
    private String senderName;

    // 文字消息
    public Chat(long senderId, long receiverId, int type, String content, String serverId, String serverName,
                String roleId, String roleName, int msgType, String imgUrl, int gameId, long time, String senderName) {
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.type = type;
        this.content = content;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.msgType = msgType;
        this.imgUrl = imgUrl;
        this.gameId = gameId;
        this.time = time;
        this.senderName = senderName;
    }

    // 图片消息
    public Chat(long senderId, long receiverId, int type, String content, ByteString pic, String serverId,
                String serverName, String roleId, String roleName, int msgType, String imgUrl, int gameId,
                long time, String senderName) {
        // Delegates every shared field to the text constructor, so both keep the same argument
        // order and only pic is set here.
        this(senderId, receiverId, type, content, serverId, serverName, roleId, roleName, msgType, imgUrl,
                gameId, time, senderName);
        this.pic = pic;
    }

    public Chat(ChatProto.Chat src) {
        this.senderId = src.getSenderId();
        this.receiverId = src.getReceiverId();
        this.type = src.getType();
        this.content = src.getContent();
        // Protobuf getters return defaults rather than null for unset fields (empty strings, an
        // empty ByteString, 0), so a packet built from a message has no null fields, and flush
        // later sets every one of them.
        this.pic = src.getPic();
        this.serverId = src.getServerId();
        this.serverName = src.getServerName();
        this.roleId = src.getRoleId();
        this.roleName = src.getRoleName();
        this.msgType = src.getMsgType();
        this.imgUrl = src.getImgUrl();
        this.gameId = src.getGameId();
        this.time = src.getTime();
        this.senderName = src.getSenderName();
    }

    // protobuf 的 setter 不接受 null，空字段不设置
    public void flush(ChatProto.Chat.Builder builder) {
        // Primitive fields cannot be null, so they are set unconditionally; a field left at 0 is
        // written as 0.
        builder.setSenderId(this.senderId);
        builder.setReceiverId(this.receiverId);
        builder.setType(this.type);
        if (this.content != null) {
            builder.setContent(this.content);
        }
        if (this.pic != null) {
            builder.setPic(this.pic);
        }
        if (this.serverId != null) {
            builder.setServerId(this.serverId);
        }
        if (this.serverName != null) {
            builder.setServerName(this.serverName);
        }
        if (this.roleId != null) {
            builder.setRoleId(this.roleId);
        }
        if (this.roleName != null) {
            builder.setRoleName(this.roleName);
        }
        builder.setMsgType(this.msgType);
        if (this.imgUrl != null) {
            builder.setImgUrl(this.imgUrl);
        }
        builder.setGameId(this.gameId);
        builder.setTime(this.time);
        if (this.senderName != null) {
            builder.setSenderName(this.senderName);
        }
    }

    public long getSenderId() {
        return senderId;
    }

    public String getContent() {
        return content;
    }

    public ByteString getPic() {
        return pic;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
