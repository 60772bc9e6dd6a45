package com.brinefen.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.brinefen.sdk.stubs.SdkServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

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
        assertEquals("onFailed:" + SDKError.ERR_NETWORK, heard.last());
    }

    @Test
    public void loginBeforeInitFails() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Heard heard = new Heard();
        YoFiSDK.login(game, heard);
        assertEquals("onLoginFailed:64532", heard.last());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void payOfUnknownGoodsGivesTheServersRefusal() throws Exception {
        Activity game = initSdk();
        Heard heard = new Heard();
        YoFiSDK.pay(game, payInfo("no-such-goods"), heard);
        waitUntil(heard.heard());
        assertEquals("onFailed:1002:goods not found", heard.last());
    }

    @Test
    public void wrongSignIsRefusedWith401() throws Exception {
        SdkServer other = new SdkServer("other-key", chat);
        other.start();
        try {
            other.addGoods("gem60", "com.game.gem60", 1, "60 Gems", "0.99", "USD");
            metaData.putString("YOFI_SERVER_URL", other.getUrl());
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            YoFiSDK.init(game, false, new Heard());
            Heard heard = new Heard();
            YoFiSDK.pay(game, payInfo("gem60"), heard);
            waitUntil(heard.heard());
            assertEquals("onFailed:401:param error", heard.last());
            assertTrue(other.received("pay/createOrder").isEmpty());
        } finally {
            other.stop();
        }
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
        JSONObject answer = new JSONObject(state.last().substring("onSuccess:".length()));
        assertEquals(0, answer.getInt("code"));
        assertEquals(0, answer.getInt("state"));
        assertEquals("[]", skus[0]);
    }
}
