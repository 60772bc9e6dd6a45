/*
 * Mutable bean carrying one payment request (order, product, server and character details), filled
 * through setters and read back through getters, with no logic of its own. The amount is kept as a
 * string, so no rounding or currency conversion happens here; the text the caller sets is passed
 * on as is.
 */
package com.brinefen.sdk.imp.middle.data;

public class PayInfo {
    // 【订单】CP订单号
    private String cpOrderId;
    // 【订单】金额
    private String amount;
    // 【商品】ID
    private String productId;
    // 【商品】名称
    private String productName;
    // 【区服】ID
    private String serverId;
    // 【区服】名称
    private String serverName;
    // 【角色】ID
    private String roleId;
    // 【角色】名称
    private String roleName;
    // 【角色】等级
    private int roleLevel;
    // 【订单】透传参数
    private String extraParam;
    // 【订单】货币代码
    private String currencyCode;
    // 【商品】Google后台商品ID
    private String googleGoodsId;

    /**
     * Strings start as null and roleLevel as 0 until their setters run; nothing checks that
     * required values were set.
     */
    public PayInfo() {
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * Stored unparsed, so a value such as "0.99" keeps its exact text; no format is checked.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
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

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getExtraParam() {
        return extraParam;
    }

    public void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * Not validated; any string, null included, is accepted as the currency code.
     */
    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getGoogleGoodsId() {
        return googleGoodsId;
    }

    /**
     * Kept apart from productId, so the store's product id can differ from the game's own id.
     */
    public void setGoogleGoodsId(String googleGoodsId) {
        this.googleGoodsId = googleGoodsId;
    }
}
