/*
 * Exercises each public YoFiSDK job the way a game calls it. The jobs are init, login, logout, web
 * pages, email binding, payment, SKU and currency queries, server state and orientation, game
 * reports and events, and the review prompt. Answers are checked through Heard's recorded
 * callbacks, the requests the SDK server stub received, and the billing listings. The log lines of
 * the tracker and sign-in stubs are checked too. One test checks WidgetUtil's button press
 * colours.
 */
package com.brinefen.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.android.billingclient.api.BillingClient;

import com.brinefen.sdk.activity.YouFeiWebViewActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.widget.SplashView;
import com.brinefen.sdk.widget.WidgetUtil;
import com.garnevo.gatandroid.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's jobs, as a game calls them through YoFiSDK, against the stand-ins. */
public class SdkJobsTest extends SdkTestBase {

    @Test
    public void initShowsSplashKeepsSettingsAndReports() throws Exception {
        Activity game = initSdk();
        ViewGroup content = game.findViewById(android.R.id.content);
        // The splash is added last, so it sits on top of the game's content.
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof SplashView);
        assertNotNull(((ImageView) game.findViewById(R.id.iv_splash)).getDrawable());
        // The server URL comes from the YOFI_SERVER_URL meta-data, which points at the stub.
        assertEquals("10001", YoFiSdkImp.instance().getAppId());
        assertEquals(sdk.getUrl(), YoFiSdkImp.instance().getServerUrl());
        waitUntil(() -> !sdk.received("report/deviceModel").isEmpty());
        assertEquals("robolectric", sdk.received("report/deviceModel").get(0).get("model"));
        // Init reports the device model and stage 10.
        assertEquals("10", sdk.received("report/sdkStage").get(0).get("stage"));
        // Waits until the SDK holds the advertising id; AppsFlyer then gets it as the customer id.
        waitUntil(() -> adId.getId().equals(YoFiSdkImp.instance().getGAID()));
        assertTrue(logged("FacebookStub", "activateApp"));
        assertTrue(logged("AppsFlyerStub", "setCustomerIdAndLogSession " + adId.getId()));
        assertTrue(logged("AppsFlyerStub", "start"));
    }

    @Test
    public void loginOpensThePageAndHandsOnThePlayer() throws Exception {
        Activity game = initSdk();
        Heard heard = new Heard();
        YoFiSDK.login(game, heard);
        Intent started = shadowOf(game).getNextStartedActivity();
        // Login opens the SDK's web page, not a native screen.
        assertEquals(YouFeiWebViewActivity.class.getName(), started.getComponent().getClassName());
        // Login uses web URL 0, email binding uses 1 and the user centre uses 2.
        assertEquals(YoFiSdkImp.instance().getWebUrl(0), started.getStringExtra("url"));

        // The page's success for player 42, with a last argument of 0, comes back as a guest
        // login.
        Heard loggedIn = login(game, "42", "uuid-42", 0);
        JSONObject answer = new JSONObject(loggedIn.last().substring("onLoginSuccess:".length()));
        assertEquals("token-42", answer.getString("accessToken"));
        assertEquals("uuid-42", answer.getString("uuid"));
        assertTrue(answer.getBoolean("isGuest"));
        // A login also asks the server for the player's chat session.
        waitUntil(() -> !sdk.received("playerCenter/chat/querySession").isEmpty());
        assertEquals("42", sdk.received("playerCenter/chat/querySession").get(0).get("userId"));
    }

    @Test
    public void logoutTellsTheServerAndSignsOut() throws Exception {
        Activity game = initSdk();
        Heard heard = login(game, "7", "uuid-7", 1);
        // Logout sends the player's token to playerCenter/loginOut and signs out of Google
        // Sign-In.
        YoFiSDK.logout();
        waitUntil(() -> heard.last().startsWith("onLogoutSuccess:"));
        assertEquals("token-7", sdk.received("playerCenter/loginOut").get(0).get("accessToken"));
        assertTrue(logged("GoogleSignInStub", "signOut"));
    }

    @Test
    public void userCentreOpensTheUserPageAndOtherSitesInTheBrowser() throws Exception {
        Activity game = initSdk();
        YoFiSDK.showUserCenter(game);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(YouFeiWebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(YoFiSdkImp.instance().getWebUrl(2), started.getStringExtra("url"));

        // the page's own links load in its view (which has SDKBridge); another site's open in the browser
        YouFeiWebViewActivity page = Robolectric.buildActivity(YouFeiWebViewActivity.class, started).setup().get();
        WebView view = page.findViewById(R.id.wv);
        String own = YoFiSdkImp.instance().getWebUrl(1);
        // shouldOverrideUrlLoading returns true for both URLs. The page's own URL is loaded in the
        // WebView, and another site is handed to the browser.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, own));
        assertEquals(own, shadowOf(view).getLastLoadedUrl());
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://other.example/terms"));
        // The last loaded URL is still the page's own, so the other site never loaded in the view.
        assertEquals(own, shadowOf(view).getLastLoadedUrl());
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/terms", browser.getDataString());
    }

    @Test
    public void bindEmailOpensTheBindPageUnlessBound() throws Exception {
        Activity game = initSdk();
        // not bound: the bind page opens and its bindSuccess answers the game
        Heard heard = new Heard();
        YoFiSDK.bindEmail(game, heard);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(YoFiSdkImp.instance().getWebUrl(1), started.getStringExtra("url"));
        YouFeiWebViewActivity page = Robolectric.buildActivity(YouFeiWebViewActivity.class, started).setup().get();
        // The bridge call arrives as JSON that names its method.
        page.bindSuccess(new JSONObject().put("method", "bindSuccess").toString());
        // Code 0 answers after the bind page reports success; code 1 below answers an account
        // already bound.
        assertEquals(0, new JSONObject(heard.last().substring("onSuccess:".length())).getInt("code"));
        // A successful bind also closes the bind page.
        assertTrue(page.isFinishing());

        // bound: a player whose account has an email is answered at once
        YoFiSDK.login(game, new Heard());
        page = Robolectric.buildActivity(YouFeiWebViewActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        JSONObject call = loginSuccessCall("9", "uuid-9", 1);
        // isBindEmail 1 marks this account as having an email.
        call.getJSONObject("param").put("isBindEmail", 1);
        page.loginSuccess(call.toString());
        Heard bound = new Heard();
        YoFiSDK.bindEmail(game, bound);
        assertEquals(1, new JSONObject(bound.last().substring("onSuccess:".length())).getInt("code"));
        // Answered at once, with no page started.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void payUnpaidIsCancelled() throws Exception {
        Activity game = initSdk();
        listGoods();
        Heard heard = new Heard();
        YoFiSDK.pay(game, payInfo("gem60"), heard);
        waitUntil(heard.heard());
        // Without setPayForTest(true) the purchase stays unpaid, so pay ends with code 0.
        assertEquals("onFailed:0:取消购买", heard.last());
    }

    @Test
    public void payPaidIsValidatedConsumedAndReported() throws Exception {
        // Makes the billing stub complete the purchase.
        BillingClient.setPayForTest(true);
        Activity game = initSdk();
        // Logged in so the validate request carries token-7.
        login(game, "7", "uuid-7", 1);
        listGoods();
        Heard heard = new Heard();
        YoFiSDK.pay(game, payInfo("gem60"), heard);
        waitUntil(heard.heard());
        // On failure, the assertion message shows the callback that was heard.
        assertTrue(heard.last(), heard.last().startsWith("onSuccess:"));
        JSONObject answer = new JSONObject(heard.last().substring("onSuccess:".length()));
        assertEquals("cp-1", answer.getString("cpOrderId"));
        assertEquals("com.game.gem60", answer.getString("productId"));
        // Validation goes to the server with the player's token and Google's order id.
        Map<String, String> validate = sdk.received("pay/google/validate").get(0);
        assertEquals("token-7", validate.get("accessToken"));
        assertEquals("ORDER1", validate.get("orderId"));
        // consumed: the stand-in answers OK only for a purchase still in its history, and drops it
        assertTrue(logged("BillingStub", "consumeAsync stub-token-1 code=0"));
        // After consuming, both trackers log a Purchase event.
        assertTrue(logged("AppsFlyerStub", "logEvent Purchase"));
        assertTrue(logged("FacebookStub", "logEvent Purchase"));
    }

    @Test
    public void querySkuDetailsGivesTheGamesIdsWithPrices() throws Exception {
        Activity game = initSdk();
        listGoods();
        final String[] answer = new String[1];
        // Asked with the game's own ids; the answer maps them back from the Google ids.
        YoFiSDK.querySkuDetailsAsync(game, new ArrayList<>(Arrays.asList("gem60", "gem300")), json -> answer[0] = json);
        waitUntil(() -> answer[0] != null);
        JSONArray list = new JSONArray(answer[0]);
        // Two entries, in the order asked: gem60, then gem300.
        assertEquals(2, list.length());
        JSONObject gem300 = list.getJSONObject(1);
        assertEquals("gem300", gem300.getString("productId"));
        // price keeps the store's formatted text, and priceAmount keeps the bare number.
        assertEquals("€4.99", gem300.getString("price"));
        assertEquals("4.99", gem300.getString("priceAmount"));
        assertEquals("EUR", gem300.getString("currencyCode"));
        assertEquals("gem60", list.getJSONObject(0).getString("productId"));
    }

    @Test
    public void currencyCodeComesFromTheListing() throws Exception {
        Activity game = initSdk();
        listGoods();
        Heard heard = new Heard();
        YoFiSDK.getCurrencyCode(game, "gem300", heard);
        waitUntil(heard.heard());
        // EUR is the currency of gem300's listing.
        assertEquals("onSuccess:EUR", heard.last());
    }

    @Test
    public void serverStateComesFromTheServer() throws Exception {
        Activity game = initSdk();
        // The state set on the stub, 2, comes back in the answer with code 0.
        sdk.setState(2);
        Heard heard = new Heard();
        YoFiSDK.getServerState(game, heard);
        waitUntil(heard.heard());
        JSONObject answer = new JSONObject(heard.last().substring("onSuccess:".length()));
        assertEquals(0, answer.getInt("code"));
        assertEquals(2, answer.getInt("state"));
    }

    @Test
    public void orientationComesFromTheServerInTheDevicesLanguage() throws Exception {
        // Chinese (China) locale; the server should see Accept-Language as zh_CN.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        Activity game = initSdk();
        sdk.setOrientation("0");
        Heard heard = new Heard();
        YoFiSDK.getOrientation(game, heard);
        waitUntil(heard.heard());
        // The orientation "0" set on the stub is passed through as the success value.
        assertEquals("onSuccess:0", heard.last());
        assertEquals("zh_CN", sdk.received("gameConfig/getOrientation").get(0).get("Accept-Language"));
    }

    @Test
    public void gameReportsAndEventsReachServerAndTrackers() throws Exception {
        Activity game = initSdk();
        login(game, "7", "uuid-7", 1);
        GameData role = new GameData();
        role.setRoleId("r1");
        role.setRoleName("Hero");
        role.setRoleLevel(5);
        role.setServerId("s1");
        role.setServerName("Server 1");
        // Types 1, 2 and 3 report createRole, roleLogin and roleLevel; the level report carries
        // the updated level 6.
        YoFiSDK.submitGameData(role, 1);
        YoFiSDK.submitGameData(role, 2);
        role.setRoleLevel(6);
        YoFiSDK.submitGameData(role, 3);
        YoFiSDK.gameStage(3);
        Bundle values = new Bundle();
        values.putString("step", "tutorial");
        YoFiSDK.eventRecord("TutorialDone", values);
        // Four requests in all: three role reports and one game stage.
        waitUntil(() -> sdk.received("report/createRole").size() + sdk.received("report/roleLogin").size()
                + sdk.received("report/roleLevel").size() + sdk.received("report/gameStage").size() == 4);
        Map<String, String> created = sdk.received("report/createRole").get(0);
        assertEquals("token-7", created.get("accessToken"));
        assertEquals("r1", created.get("roleId"));
        assertEquals("Hero", created.get("roleName"));
        assertEquals("5", created.get("roleLevel"));
        assertEquals("s1", sdk.received("report/roleLogin").get(0).get("serverId"));
        assertEquals("Server 1", sdk.received("report/roleLogin").get(0).get("serverName"));
        assertEquals("6", sdk.received("report/roleLevel").get(0).get("roleLevel"));
        assertEquals("3", sdk.received("report/gameStage").get(0).get("stage"));
        // Role creation, level up and the custom event each reach both AppsFlyer and Facebook.
        for (String event : new String[]{"CreateRole", "RoleUpgrade", "TutorialDone"}) {
            assertTrue(event, logged("AppsFlyerStub", "logEvent " + event));
            assertTrue(event, logged("FacebookStub", "logEvent " + event));
        }
    }

    @Test
    public void googleCommentRequestsAndLaunchesTheReview() throws Exception {
        Activity game = initSdk();
        YoFiSDK.googleComment(game);
        // The review is requested first and then launched.
        waitUntil(() -> logged("ReviewStub", "launchReviewFlow"));
        assertTrue(logged("ReviewStub", "requestReviewFlow"));
    }

    @Test
    public void pressedButtonTurnsGrayAndReleasedRed() {
        Button button = new Button(RuntimeEnvironment.getApplication());
        button.setBackground(null);
        WidgetUtil.setButtonStateChangeListener(button);
        // Pressing gives gray text, and releasing gives red.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(button.getContext().getColor(R.color.gray), button.getCurrentTextColor());
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(button.getContext().getColor(R.color.red), button.getCurrentTextColor());
    }

    /** Two goods in the server's table and their Google ids in the billing listing. */
    private void listGoods() {
        // Each good pairs a game id with a Google product id; the prices and currencies match the
        // listings below.
        sdk.addGoods("gem60", "com.game.gem60", 1, "60 Gems", "0.99", "USD");
        sdk.addGoods("gem300", "com.game.gem300", 1, "300 Gems", "4.99", "EUR");
        BillingClient.addListing("com.game.gem60", "US$0.99", "USD");
        BillingClient.addListing("com.game.gem300", "€4.99", "EUR");
    }
}
