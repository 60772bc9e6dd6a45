/*
 * Holds one user's profile, device, game and push-registration details as a mutable bean, and
 * converts them to and from the ChatProto.User message. The message constructor copies each field
 * out of a received message, and flush writes each field back into a builder the caller supplies,
 * so the two form a round trip. The getters and setters let callers edit the values between those
 * two steps.
 */
package com.brinefen.sdk.imp.middle.data;

import com.proto.ChatProto;

public class User {
    private Long id;
    // 【用户】昵称
    private String nickName;
    /**
     * This field is copied unchanged to and from the message. The full constructor sets it to 0,
     * and the setter applies no range check.
     */
    private Integer isSupporter;
    // 【设备】机型
    private String deviceModel;
    // 【设备】版本
    private String systemVersion;
    // 【游戏】版本
    private String gameVersion;
    // 【用户】手机号码
    private String phone;
    // 【游戏】游戏id
    private Integer gameId;
    // 【推送】应用ID
    private String pushAppKey;
    // 【推送】注册ID
    private String pushRegistrationId;

    /**
     * Leaves every field null. Fill in at least id, isSupporter and gameId before calling flush.
     */
    public User() {
    }

    /**
     * Builds a user from local values. isSupporter is not a parameter and always starts at 0, and
     * the int gameId is boxed into the Integer field.
     */
    public User(Long id, String nickName, String deviceModel,
                String systemVersion, String gameVersion, String phone, int gameId,
                String pushAppKey, String pushRegistrationId) {
        this.id = id;
        this.nickName = nickName;
        this.isSupporter = 0;
        this.deviceModel = deviceModel;
        this.systemVersion = systemVersion;
        this.gameVersion = gameVersion;
        this.phone = phone;
        this.gameId = gameId;
        this.pushAppKey = pushAppKey;
        this.pushRegistrationId = pushRegistrationId;
    }

    /**
     * Copies all ten fields from the message. Protobuf getters return defaults such as 0 or an
     * empty string for unset fields, so no field is null after this constructor.
     */
    public User(ChatProto.User src) {
        this.id = src.getId();
        this.nickName = src.getNickName();
        this.isSupporter = src.getIsSupporter();
        this.deviceModel = src.getDeviceModel();
        this.systemVersion = src.getSystemVersion();
        this.gameVersion = src.getGameVersion();
        this.phone = src.getPhone();
        this.gameId = src.getGameId();
        this.pushAppKey = src.getPushAppKey();
        this.pushRegistrationId = src.getPushRegistrationId();
    }

    /**
     * Sets every builder field from this object but does not call build, which is left to the
     * caller. The protobuf setters take primitives, so the boxed id, isSupporter and gameId are
     * unboxed here. If any of them is null, for example on a User made with the no-argument
     * constructor and never filled in, this throws NullPointerException.
     */
    public void flush(ChatProto.User.Builder builder) {
        builder.setId(this.id);
        builder.setNickName(this.nickName);
        builder.setIsSupporter(this.isSupporter);
        builder.setDeviceModel(this.deviceModel);
        builder.setSystemVersion(this.systemVersion);
        builder.setGameVersion(this.gameVersion);
        builder.setPhone(this.phone);
        builder.setGameId(this.gameId);
        builder.setPushAppKey(this.pushAppKey);
        builder.setPushRegistrationId(this.pushRegistrationId);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public Integer getIsSupporter() {
        return isSupporter;
    }

    public void setIsSupporter(Integer isSupporter) {
        this.isSupporter = isSupporter;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Integer getGameId() {
        return gameId;
    }

    public void setGameId(Integer gameId) {
        this.gameId = gameId;
    }

    public String getPushAppKey() {
        return pushAppKey;
    }

    public void setPushAppKey(String pushAppKey) {
        this.pushAppKey = pushAppKey;
    }

    public String getPushRegistrationId() {
        return pushRegistrationId;
    }

    public void setPushRegistrationId(String pushRegistrationId) {
        this.pushRegistrationId = pushRegistrationId;
    }
}
