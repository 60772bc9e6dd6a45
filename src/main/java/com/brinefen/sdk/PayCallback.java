package com.brinefen.sdk;

/**
 * 付款回调
 */
public interface PayCallback {
    public void onSuccess(String result);

    /**
     * 支付失败
     *
     * @param code    错误码
     * @param message 详细描述
     */
    public void onFailed(int code, String message);
}
