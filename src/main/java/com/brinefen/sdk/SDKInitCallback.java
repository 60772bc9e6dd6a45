package com.brinefen.sdk;

import java.util.ArrayList;

/**
 * SDK初始化回调
 *
 */
public interface SDKInitCallback {

    /**
     * 初始化成功
     */
    public void onSuccess(String result);

    /**
     * 结果包返回
     */
    public void onPromotionalPackages( ArrayList<String> result);


    /**
     * 初始化失败
     *
     * @param code 错误码
     */
    public void onFailed(int code);
}
