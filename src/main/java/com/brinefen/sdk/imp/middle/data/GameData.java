/*
 * Mutable bean describing the player's current character and server, filled through setters and
 * read back through getters, with no logic of its own. Unset numbers stay 0 and unset strings stay
 * null, so readers must allow for both.
 */
package com.brinefen.sdk.imp.middle.data;

public class GameData {
    // 【角色】ID
    private String roleId;
    // 【角色】名称
    private String roleName;
    // 【角色】等级
    private int roleLevel;
    // 【角色】创建时间
    private long roleCreateTime;
    // 【区服】ID
    private String serverId;
    // 【区服】名称
    private String serverName;
    // 【角色】战力
    private int battlePoint;
    // 【角色】VIP等级
    private int vipLevel;

    /**
     * Leaves every field at its default; values come only from the setters.
     */
    public GameData() {
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    /**
     * No range check: any int, a negative one included, is stored as given.
     */
    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public long getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getBattlePoint() {
        return battlePoint;
    }

    public void setBattlePoint(int battlePoint) {
        this.battlePoint = battlePoint;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }
}
