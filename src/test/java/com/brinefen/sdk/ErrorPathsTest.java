/*
 * Checks the answer a game gets when the network is gone, calls come in the wrong order, the
 * server refuses or cannot be reached, or billing is disconnected. Each test reads the callbacks
 * recorded by Heard. Where nothing should go out, it also checks that the SDK server stub received
 * no request.
 */
package com.brinefen.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.brinefen.sdk.activity.YouFeiWebViewActivity;
import com.brinefen.sdk.stubs.SdkServer;
import com.brinefen.sdk.web.WebResult;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a game hears when the network, the order of calls or the server goes wrong. */
public class ErrorPathsTest extends SdkTestBase {

    @Test
    public void initWithoutNetworkFails() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Heard heard = new Heard();
        YoFiSDK.init(game, false, heard);
        // Init fails at once with ERR_NETWORK, with no wait.
        assertEquals("onFailed:" + SDKError.ERR_NETWORK, heard.last());
    }

    /**
     * Starts the login page before cutting the network, so the page's success call runs offline.
     */
    @Test
    public void callsWithoutNetworkFailOnceAndSendNothing() throws Exception {
        Activity game = initSdk();
        YoFiSDK.login(game, new Heard());
        YouFeiWebViewActivity page = Robolectric.buildActivity(YouFeiWebViewActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // The network is removed after init but before the login page reports success.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        page.loginSuccess(loginSuccessCall("7", "uuid-7", 1).toString()); // then asks getInitParams
        Heard state = new Heard();
        YoFiSDK.getServerState(game, state);
        for (int i = 0; i < 25; i++) { // time enough for a request that should not be sent to arrive
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Exactly one callback for the state query: NETWORK_NOT_ALLOWED.
        assertEquals(Arrays.asList("onFailed:" + WebResult.NETWORK_NOT_ALLOWED.code), state.all);
        // Neither the state query nor the login's follow-up request reached the server.
        assertTrue(sdk.received("gameConfig/getState").isEmpty());
        assertTrue(sdk.received("gameConfig/init").isEmpty());
    }

    @Test
    public void loginBeforeInitFails() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Heard heard = new Heard();
        YoFiSDK.login(game, heard);
        // Without init, login answers code 64532 and starts no page.
        assertEquals("onLoginFailed:64532", heard.last());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void payOfUnknownGoodsGivesTheServersRefusal() throws Exception {
        Activity game = initSdk();
        Heard heard = new Heard();
        YoFiSDK.pay(game, payInfo("no-such-goods"), heard);
        waitUntil(heard.heard());
        // The server's code and message are passed through as "onFailed:code:message".
        assertEquals("onFailed:1002:goods not found", heard.last());
    }

    @Test
    public void wrongSignIsRefusedWith401() throws Exception {
        // A second SDK server stub built with a different key; it shares the chat stub.
        SdkServer other = new SdkServer("other-key", chat);
        other.start();
        try {
            other.addGoods("gem60", "com.game.gem60", 1, "60 Gems", "0.99", "USD");
            // Init below reads the server address from this meta-data, so the SDK talks to the
            // second server.
            metaData.putString("YOFI_SERVER_URL", other.getUrl());
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            YoFiSDK.init(game, false, new Heard());
            Heard heard = new Heard();
            YoFiSDK.pay(game, payInfo("gem60"), heard);
            waitUntil(heard.heard());
            assertEquals("onFailed:401:param error", heard.last());
            // The refusal comes before any order is created.
            assertTrue(other.received("pay/createOrder").isEmpty());
        } finally {
            other.stop();
        }
    }

    @Test
    public void disconnectedBillingAnswersEachCallerAndPayReconnects() throws Exception {
        Activity game = initSdk();
        sdk.addGoods("gem60", "com.game.gem60", 1, "60 Gems", "0.99", "USD");
        BillingClient.addListing("com.game.gem60", "US$0.99", "USD");
        // The billing connection is dropped before any query or payment.
        BillingClient.disconnectForTest();
        final String[] skus = new String[1];
        YoFiSDK.querySkuDetailsAsync(game, new ArrayList<>(Arrays.asList("gem60")), json -> skus[0] = json);
        Heard currency = new Heard();
        YoFiSDK.getCurrencyCode(game, "gem60", currency);
        waitUntil(() -> skus[0] != null && currency.last() != null);
        assertEquals("[]", skus[0]);
        // Disconnected billing still answers each caller: an empty list for the SKU query and code
        // 1 for the currency.
        assertEquals("onFailed:1", currency.last());

        Heard pay = new Heard();
        YoFiSDK.pay(game, payInfo("gem60"), pay);
        waitUntil(pay.heard());
        // The first pay reports billing code -1 with its message.
        assertEquals("onFailed:-1:Service disconnected", pay.last());
        Thread.sleep(600); // pay ignores a second tap within 500 ms
        Heard again = new Heard();
        YoFiSDK.pay(game, payInfo("gem60"), again);
        waitUntil(again.heard());
        // The second pay reconnects and reaches the purchase. With no payment made, it ends with
        // code 0, as an unpaid purchase does in SdkJobsTest.
        assertEquals("onFailed:0:取消购买", again.last());
    }

    @Test
    public void unreachableServerGivesDefaults() throws Exception {
        Activity game = initSdk();
        sdk.stop(); // @After stops it again: HttpServer.stop may be repeated
        Heard state = new Heard();
        YoFiSDK.getServerState(game, state);
        final String[] skus = new String[1];
        YoFiSDK.querySkuDetailsAsync(game, new ArrayList<>(Arrays.asList("gem60")), json -> skus[0] = json);
        waitUntil(() -> state.last() != null && skus[0] != null);
        // Defaults when the server can't be reached: code 0 and state 0, and an empty SKU list.
        JSONObject answer = new JSONObject(state.last().substring("onSuccess:".length()));
        assertEquals(0, answer.getInt("code"));
        assertEquals(0, answer.getInt("state"));
        assertEquals("[]", skus[0]);
    }
}
