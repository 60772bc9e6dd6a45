package com.brinefen.sdk;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.brinefen.sdk.activity.YouFeiWebViewActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.widget.SplashView;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's jobs, as a game calls them through YoFiSDK, against the stand-ins. */
public class SdkJobsTest extends SdkTestBase {

    @Test
    public void initShowsSplashKeepsSettingsAndReports() throws Exception {
        Activity game = initSdk();
        ViewGroup content = game.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof SplashView);
        assertEquals("10001", YoFiSdkImp.instance().getAppId());
        assertEquals(sdk.getUrl(), YoFiSdkImp.instance().getServerUrl());
        assertEquals("robolectric", sdk.received("report/deviceModel").get(0).get("model"));
        assertEquals("10", sdk.received("report/sdkStage").get(0).get("stage"));
    }

    @Test
    public void loginOpensThePageAndHandsOnThePlayer() throws Exception {
        Activity game = initSdk();
        Heard heard = new Heard();
        YoFiSDK.login(game, heard);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(YouFeiWebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(YoFiSdkImp.instance().getWebUrl(0), started.getStringExtra("url"));

        Heard loggedIn = login(game, "42", "uuid-42", 0);
        JSONObject answer = new JSONObject(loggedIn.last().substring("onLoginSuccess:".length()));
        assertEquals("token-42", answer.getString("accessToken"));
        assertEquals("uuid-42", answer.getString("uuid"));
        assertTrue(answer.getBoolean("isGuest"));
        waitUntil(() -> !sdk.received("playerCenter/chat/querySession").isEmpty());
        assertEquals("42", sdk.received("playerCenter/chat/querySession").get(0).get("userId"));
    }
}
