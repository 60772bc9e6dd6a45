/*
 * Checks that each of the login page's three sign-in entry points starts an activity for result
 * and, once a token comes back, loads the page's named JavaScript callback with it. A cancelled
 * Google sign-in is instead expected to show up at the test SDK server as a stage report. All four
 * steps run on one login page, in order, inside a single test.
 */
package com.brinefen.sdk;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.brinefen.sdk.activity.AppleLoginActivity;
import com.brinefen.sdk.activity.YouFeiWebViewActivity;
import com.garnevo.gatandroid.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The login page's Google, Facebook and Apple sign-in: each hands its token back to the page's callback. */
public class SignInTest extends SdkTestBase {

    @Test
    public void signInProvidersHandTheirTokensToThePage() throws Exception {
        Activity game = initSdk();
        YoFiSDK.login(game, new Heard());
        // Robolectric records the started login page instead of launching it, so the page is built
        // by hand from that intent.
        YouFeiWebViewActivity page = Robolectric.buildActivity(YouFeiWebViewActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        WebView webView = page.findViewById(R.id.wv);
        // Every provider call gets this same argument, and the page answers by loading
        // javascript:onToken(0,{"code":...}) into its WebView; the waits below match that URL
        // exactly.
        String callback = new JSONObject().put("callback", "onToken").toString();

        page.googleLogin(callback);
        // The provider's own activity is not run, so the test hands back a result itself. The
        // token travels in an extra named idToken for Google and access_token for Facebook.
        Intent google = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(google, Activity.RESULT_OK, new Intent().putExtra("idToken", "google-token"));
        waitUntil(() -> "javascript:onToken(0,{\"code\":\"google-token\"})".equals(shadowOf(webView).getLastLoadedUrl()));

        page.facebookLogin(callback);
        Intent facebook = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(facebook, Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-token"));
        waitUntil(() -> "javascript:onToken(0,{\"code\":\"fb-token\"})".equals(shadowOf(webView).getLastLoadedUrl()));

        page.appleLogin(callback);
        Intent apple = shadowOf(page).getNextStartedActivityForResult().intent;
        // The Apple page is a real activity here. It must load the SDK server's webLogin URL with
        // the client id, the package name and loginType 5.
        AppleLoginActivity applePage = Robolectric.buildActivity(AppleLoginActivity.class, apple).setup().get();
        assertEquals(sdk.getUrl() + "sdk/api/v1/player/webLogin?clientId=10001&packageName=com.garnevo.gatandroid&loginType=5",
                shadowOf((WebView) applePage.findViewById(R.id.wv_pay)).getLastLoadedUrl());
        // A loginResult with code 0 and an id_token makes the Apple page finish. Its result code
        // and intent are then passed back to the login page by hand.
        applePage.loginResult("{\"code\":0,\"data\":{\"id_token\":\"apple-token\"}}");
        waitUntil(applePage::isFinishing);
        shadowOf(page).receiveResult(apple, shadowOf(applePage).getResultCode(), shadowOf(applePage).getResultIntent());
        waitUntil(() -> "javascript:onToken(0,{\"code\":\"apple-token\"})".equals(shadowOf(webView).getLastLoadedUrl()));

        page.googleLogin(callback);
        // A cancelled result with no data should produce a stage report with stage 29 at the
        // server.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        waitUntil(() -> sdk.received("report/sdkStage").stream().anyMatch(r -> "29".equals(r.get("stage"))));
    }
}
