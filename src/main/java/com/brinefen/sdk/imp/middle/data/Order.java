/*
 * Groups the six strings of a saved purchase, among them its signature and original JSON; the
 * constructor sets them once, and nothing here changes them.
 */
package com.brinefen.sdk.imp.middle.data;

// 本地保存的未完成订单（order_info2 表的一行）
public class Order {
    private String orderId;
    private String sku;
    private String payType;
    private String cpOrderId;
    private String signature;
    private String originalJson;

    public Order(String orderId, String sku, String payType, String cpOrderId,
                 String signature, String originalJson) {
        this.orderId = orderId;
        this.sku = sku;
        this.payType = payType;
        this.cpOrderId = cpOrderId;
        this.signature = signature;
        this.originalJson = originalJson;
    }
}
