package com.brinefen.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.brinefen.sdk.activity.YouFeiWebViewActivity;
import com.brinefen.sdk.imp.middle.common.SQLFunction;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.brinefen.sdk.stubs.AdvertisingIdService;
import com.brinefen.sdk.stubs.ChatServer;
import com.brinefen.sdk.stubs.SdkServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against fresh stand-in servers, with YOFI_SERVER_URL pointed at the SDK server's stand-in and the
 * SDK's singletons new, and Play services' advertising-id stand-in installed, as at an app's start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected Application app;
    protected Bundle metaData;
    protected ChatServer chat;
    protected SdkServer sdk;
    protected AdvertisingIdService adId;

    @Before
    public void startServers() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The package's own meta-data bundle. It is changed in place so the SDK reads the URL set
        // below.
        metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        chat = new ChatServer();
        chat.start();
        // Signed with the app's own YOFI_APPKEY. The chat server is passed in so the SDK server's
        // answers can point the SDK to it.
        sdk = new SdkServer(metaData.getString("YOFI_APPKEY"), chat);
        sdk.start();
        // Set before any test calls init, which reads it.
        metaData.putString("YOFI_SERVER_URL", sdk.getUrl());
        adId = installPlayServices(app);
        // Static state survives between tests in one JVM. The loader's instance,
        // SQLFunction.content and the billing client are reset so each test starts as at an app
        // start. The field name "instance" must match SDKLoader's.
        Field loader = SDKLoader.class.getDeclaredField("instance");
        loader.setAccessible(true);
        loader.set(null, null);
        SQLFunction.content = null;
        BillingClient.resetForTest();
    }

    @After
    public void stopServers() {
        sdk.stop();
        chat.stop();
    }

    /** Installs the Play Store package and binds the advertising-id service's intent to a new stand-in, as a device has them. */
    public static AdvertisingIdService installPlayServices(Application app) {
        PackageInfo vending = new PackageInfo();
        vending.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(vending);
        AdvertisingIdService service = new AdvertisingIdService();
        // Action and package must match exactly for bindService to resolve to this service.
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), service);
        return service;
    }

    /** Runs the main looper until the condition holds (the SDK's answers arrive from other threads). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Up to 300 rounds of 20 ms looper time plus a 20 ms real sleep, about 6 s of real time
        // before "timed out".
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Checked after the looper runs, so main-thread callbacks posted from other threads
            // are delivered first.
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Whether a message with the text was logged under the tag (the stand-ins log what reaches them). */
    protected static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // A substring match: a shorter text also matches longer messages.
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Records what a callback hears, as "name:value". */
    protected static class Heard implements SDKInitCallback, OnLoginCallback, IFlashCallback, PayCallback {
        public final List<String> all = new ArrayList<>();

        /**
         * Callbacks arrive on other threads, so last and add share the lock.
         */
        public synchronized String last() { return all.isEmpty() ? null : all.get(all.size() - 1); }
        /**
         * True after any callback, success or failure.
         */
        public Callable<Boolean> heard() { return () -> !all.isEmpty(); }
        private synchronized void add(String s) { all.add(s); }

        @Override public void onSuccess(String msg) { add("onSuccess:" + msg); }
        @Override public void onFailed(int code) { add("onFailed:" + code); }
        @Override public void onFailed(int code, String data) { add("onFailed:" + code + ":" + data); }
        @Override public void onPromotionalPackages(ArrayList<String> list) { add("onPromotionalPackages:" + list); }
        @Override public void onLoginSuccess(String msg) { add("onLoginSuccess:" + msg); }
        @Override public void onLoginFailed(int code) { add("onLoginFailed:" + code); }
        @Override public void onLogoutSuccess(String msg) { add("onLogoutSuccess:" + msg); }
        @Override public void onHaveNewMessages() { add("onHaveNewMessages"); }
    }

    /** YoFiSDK.init from a game's activity, waiting until the SDK has reported stage 10. */
    protected Activity initSdk() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Heard heard = new Heard();
        YoFiSDK.init(game, false, heard);
        // Init answers at once with an empty success message.
        assertEquals("onSuccess:", heard.last());
        waitUntil(() -> !sdk.received("report/sdkStage").isEmpty());
        return game;
    }

    /** YoFiSDK.login, then the login page's loginSuccess call for the given player. */
    protected Heard login(Activity game, String userId, String uuid, int loginType) throws Exception {
        Heard heard = new Heard();
        YoFiSDK.login(game, heard);
        // Takes the login intent, so the next started activity is a later one.
        Intent started = shadowOf(game).getNextStartedActivity();
        YouFeiWebViewActivity page = Robolectric.buildActivity(YouFeiWebViewActivity.class, started).setup().get();
        page.loginSuccess(loginSuccessCall(userId, uuid, loginType).toString());
        waitUntil(heard.heard());
        // The heard text is the assertion message, so a failure shows what arrived.
        assertTrue(heard.last(), heard.last().startsWith("onLoginSuccess:"));
        return heard;
    }

    /** The login page's loginSuccess call for a player with no bound account. */
    protected static JSONObject loginSuccessCall(String userId, String uuid, int loginType) throws Exception {
        // All bound flags are 0. The access token is "token-" plus the userId, which the tests
        // compare.
        return new JSONObject().put("method", "loginSuccess").put("param", new JSONObject()
                .put("loginType", loginType).put("userId", userId).put("isBindEmail", 0).put("isBindFacebook", 0)
                .put("isBindGoogle", 0).put("nickname", "Player" + userId).put("isRegGame", 0)
                .put("accessToken", "token-" + userId).put("uuid", uuid));
    }

    /** A game's order for the goods, every field set (the SDK posts each as a form field). */
    protected static PayInfo payInfo(String goodsId) {
        PayInfo info = new PayInfo();
        info.setCpOrderId("cp-1");
        info.setAmount("0.99");
        info.setProductId(goodsId);
        info.setProductName("60 Gems");
        info.setServerId("s1");
        info.setServerName("Server 1");
        info.setRoleId("r1");
        info.setRoleName("Hero");
        info.setRoleLevel(5);
        info.setExtraParam("extra");
        info.setCurrencyCode("USD");
        return info;
    }
}
