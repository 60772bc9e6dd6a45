/*
 * Runs the shell app once in Robolectric against local test servers. It waits for the SDK's first
 * stage report and an advertising id, then prints the visible view tree, the requests the SDK
 * server received, the GAID and the AppsFlyerStub log lines. It repeats SdkTestBase's server setup
 * inline, without that class's singleton and billing resets, and makes no assertions.
 */
package com.garnevo.gatandroid;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.brinefen.sdk.SdkTestBase;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.stubs.ChatServer;
import com.brinefen.sdk.stubs.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: runs the app as Android would, in Robolectric. Starts the stand-in servers, points
 * YOFI_SERVER_URL at the SDK server's, installs Play services' advertising-id stand-in, launches the manifest's
 * launcher activity and prints what the screen holds.
 * Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        ChatServer chat = new ChatServer();
        chat.start();
        SdkServer sdk = new SdkServer(metaData.getString("YOFI_APPKEY"), chat);
        sdk.start();
        // Set before the activity is built, so the SDK's requests reach the local server.
        metaData.putString("YOFI_SERVER_URL", sdk.getUrl());
        SdkTestBase.installPlayServices(app);

        Html5WebViewActivity activity = Robolectric.buildActivity(Html5WebViewActivity.class).setup().get();
        // Polls at most 30 times, each with 100 ms of looper time plus 100 ms of real sleep, about
        // 6 seconds in all. It stops once both a stage report and a non-empty GAID exist, and the
        // printing runs even if neither arrived.
        for (int i = 0; i < 30 && (sdk.received("report/sdkStage").isEmpty() || YoFiSdkImp.instance().getGAID().isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
        }
        System.out.println("== Html5WebViewActivity ==");
        print(activity.getWindow().getDecorView(), "");
        System.out.println("== SDK server stand-in received ==");
        System.out.println("report/deviceModel: " + sdk.received("report/deviceModel"));
        System.out.println("report/sdkStage: " + sdk.received("report/sdkStage"));
        System.out.println("== advertising id (GAID), and what AppsFlyer's stand-in was given ==");
        System.out.println(YoFiSdkImp.instance().getGAID());
        // Lines logged under the AppsFlyerStub tag record what the AppsFlyer test class was given.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyerStub")) {
            System.out.println(item.msg);
        }
        // No @After exists here, so the servers are stopped only when nothing above threw.
        sdk.stop();
        chat.stop();
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent + view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // getResourceEntryName gives the id's name, for example wv_pay for the shell's
            // WebView.
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof WebView) {
            line.append(" loaded: ").append(shadowOf((WebView) view).getLastLoadedUrl());
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of children is indented two more spaces.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
