/*
 * Holds negative integer error codes for network unavailable, HTTP request failure and a null SDK
 * instance.
 */
package com.brinefen.sdk;

public class SDKError {

    /**
     * 网络不可用，检查当前的网络状态
     */
    public static final int ERR_NETWORK = -1000;

    /**
     * Http请求错误 向服务器获取数据失败
     */
    public static final int ERR_HTTP_REQUEST = -1006;

    /**
     * SDK实例为空
     */
    public static final int ERR_NULL_SDK = -1007;

}
