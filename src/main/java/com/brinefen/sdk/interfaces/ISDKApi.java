/*
 * Public SDK entry points a game calls: initialize with an activity and orientation, login and
 * logout, payment, player data reports, customer service screens, event tracking, store product
 * queries, and getters for app and device details. Lifecycle calls (onResume, onPause, destory)
 * take the host activity or context. Results of login, payment, binding and queries come back
 * through callbacks rather than return values.
 */
package com.brinefen.sdk.interfaces;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.OnLoginCallback;
import com.brinefen.sdk.OnQuerySkuDetailsCallback;
import com.brinefen.sdk.PayCallback;
import com.brinefen.sdk.SDKInitCallback;
import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.imp.middle.data.PayInfo;

import java.util.ArrayList;

/**
 * initialize is the only method here that returns an int.
 */
public interface ISDKApi {
    /**
     * 初始化.
     */
    int initialize(Activity activity, boolean isLandScape, SDKInitCallback cb);

    /**
     * 登录
     **/

    void login(Activity activity, OnLoginCallback callback);

    /**
     * 登出
     */
    void logout();

    void onResume(Activity activity);

    void onPause(Activity activity);

    void destory(Context context);

    /**
     * 是否绑定外部账号
     * @return true 已经绑定了  false未绑定
     */
    boolean isBind();

    /**
     * 显示用户个人中心
     */
    void showUserCenter(Activity activity);

    /**
     * 绑定外部账号
     */
    void bindEmail(Activity activity, IFlashCallback callback);

    /**
     * 显示客服留言界面
     */
    void showContact(String roleId, String roleName, String serverId);

    /**
     * 显示客服真人界面
     */
    void showChat(String roleId, String roleName, String serverId, String serverName);

    /**
     * 充值
     * @param payInfo 充值信息
     * @param callback 回调监听
     */
    void pay(Context context, PayInfo payInfo, PayCallback callback);

    /**
     * 获取服务器状态
     */
    void getServerState(Activity activity, IFlashCallback cb);

    /**
     * 事件埋点
     */
    void eventRecord(String key, Bundle props);

    /**
     * 是否横屏
     */
    void setScreenIsLandScape(boolean isLandScape);

    /**
     * 获取渠道id
     */
    int getAppChannel();

    /**
     * 获取appId
     */
    String getAppId();

    String getAppKey();

    String getOS();

    String getVersion();

    /**
     * 提交玩家角色有关信息
     */
    void submitGameData(GameData gameData,int type);

    /**
     * Takes an activity, like the other methods here that open a screen.
     */
    void googleComment(Activity activity);

    void gameStage(int stage);

    String getLanguage(Activity activity);

    String getModel();

    /**
     * Details for every id in skuList arrive through cb.
     */
    void querySkuDetailsAsync(Activity activity, ArrayList<String> skuList, OnQuerySkuDetailsCallback cb);

    /**
     * skuId names a single product, and the currency code is delivered through cb.
     */
    void getCurrencyCode(Activity activity, String skuId, IFlashCallback cb);

    String getImei();
}
