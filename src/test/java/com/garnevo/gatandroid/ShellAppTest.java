/*
 * Drives Html5WebViewActivity, the game shell, through its start, the game's bridge calls
 * setScreen, getServerState and clearCache, and its WebViewClient. The tests assert on the URLs
 * the shell loads, the intents it starts, the requests the test SDK server received and the files
 * in the resource cache. The cache tests use a local HTTP server that counts hits, so a count that
 * stays the same proves an answer came from the cache. The SDK's own login page is checked for the
 * same one-file delete.
 */
package com.garnevo.gatandroid;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.brinefen.sdk.SdkTestBase;
import com.brinefen.sdk.activity.YouFeiWebViewActivity;
import com.brinefen.sdk.cachewebviewlib.WebViewCacheInterceptorInst;
import com.garnevo.gatandroid.utils.ToolUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The H5 game shell: its start, the game's bridge calls, and the WebView resource cache (the shell's and the SDK page's). */
public class ShellAppTest extends SdkTestBase {
    /**
     * Every response of the file server carries these bytes, so each fetch result is compared
     * against it.
     */
    private static final String BODY = "game-resource-bytes";

    /**
     * Created only by serveFile, so it may be null; stopFiles stops it after each test.
     */
    private HttpServer files;
    /**
     * Counts the requests that reach the file server; a fetch that leaves it unchanged was
     * answered from the cache.
     */
    private final AtomicInteger hits = new AtomicInteger();

    @After
    public void stopFiles() {
        if (files != null) {
            files.stop(0);
        }
    }

    @Test
    public void startsTheGameWithRoundAndOrientation() throws Exception {
        // The round parameter is in seconds since the epoch and is taken during start, so it must
        // lie between these two readings. For example, before 1000 and after 1001 accept a round
        // of 1000 or 1001.
        long before = System.currentTimeMillis() / 1000;
        Html5WebViewActivity shell = start();
        long after = System.currentTimeMillis() / 1000;
        String url = lastUrl(shell);
        String prefix = metaData.getString("YOFI_GAME_URL") + "?round=";
        assertTrue(url, url.startsWith(prefix) && url.endsWith("&orientation=1"));
        // The round is the text between the prefix and the first '&', which opens orientation=1.
        long round = Long.parseLong(url.substring(prefix.length(), url.indexOf('&')));
        assertTrue(url, round >= before && round <= after);
        // Orientation 1 goes with landscape, both here and in the preference values of the next
        // test.
        assertEquals(1, shell.mOritation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, shell.getRequestedOrientation());
        assertNotNull(((ImageView) shell.findViewById(R.id.bgImageView)).getDrawable());
        // Starting the shell also starts the SDK, whose first stage report must be 10.
        waitUntil(() -> !sdk.received("report/sdkStage").isEmpty());
        assertEquals("10", sdk.received("report/sdkStage").get(0).get("stage"));
    }

    @Test
    public void setScreenTurnsAndSavesTheOrientation() throws Exception {
        Html5WebViewActivity shell = start();
        // setScreen toggles the orientation. From landscape, the first call answers cb(0,0) and
        // turns to portrait, and the second answers cb(0,1) and turns back. Each call saves the
        // new value under orientien; 2 is only the default for this read.
        shell.setScreen("{\"callback\":\"cb\"}");
        waitUntil(() -> "javascript:cb(0,0)".equals(lastUrl(shell)));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, shell.getRequestedOrientation());
        assertEquals(0, app.getSharedPreferences("YoFiSdk", 0).getInt("orientien", 2));

        shell.setScreen("{\"callback\":\"cb\"}");
        waitUntil(() -> "javascript:cb(0,1)".equals(lastUrl(shell)));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, shell.getRequestedOrientation());
        assertEquals(1, app.getSharedPreferences("YoFiSdk", 0).getInt("orientien", 2));
    }

    @Test
    public void getServerStateAnswersTheGameWithTheServersState() throws Exception {
        // Set before start, so the game's callback receives the server's JSON, state 3, as its
        // second argument. The count check shows exactly one gameConfig/getState request.
        sdk.setState(3);
        Html5WebViewActivity shell = start();
        shell.getServerState("{\"callback\":\"cb\"}");
        waitUntil(() -> lastUrl(shell).startsWith("javascript:cb("));
        assertEquals("javascript:cb(0,{\"code\":0,\"state\":3})", lastUrl(shell));
        assertEquals(1, sdk.received("gameConfig/getState").size());
    }

    @Test
    public void linksToOtherSitesOpenInTheBrowserAndTheGamesOwnStayInTheView() throws Exception {
        Html5WebViewActivity shell = start();
        String game = lastUrl(shell);
        // A foreign URL is claimed (true) and handed to an ACTION_VIEW intent, and the game page
        // stays loaded.
        assertTrue(client(shell).shouldOverrideUrlLoading(web(shell), "https://other.example/page"));
        assertEquals(game, lastUrl(shell));
        Intent browser = shadowOf(shell).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/page", browser.getDataString());

        // A page beside the game's index.html loads into the same WebView and starts no activity.
        String own = metaData.getString("YOFI_GAME_URL").replace("index.html", "next.html");
        client(shell).shouldOverrideUrlLoading(web(shell), own);
        assertEquals(own, lastUrl(shell));
        assertNull(shadowOf(shell).getNextStartedActivity());
    }

    @Test
    public void cachesGameFilesUntilTheGameClearsTheCache() throws Exception {
        Html5WebViewActivity shell = start();
        String url = serveFile();
        assertEquals(BODY, fetch(web(shell), url));
        assertEquals(BODY, fetch(web(shell), url));
        // One hit for two fetches shows the second came from the cache, even though the server
        // sends Cache-Control: no-store.
        assertEquals(1, hits.get());
        // The same path ending in .html is not intercepted (null), so not every file type is
        // cached.
        assertNull(client(shell).shouldInterceptRequest(web(shell), url.replace(".bin", ".html")));

        // After clearCache, the next fetch reaches the server again (hit 2) and the one after is
        // cached again.
        shell.clearCache("{\"callback\":\"cb\"}");
        waitUntil(() -> "javascript:cb(0)".equals(lastUrl(shell)));
        assertEquals(BODY, fetch(web(shell), url));
        assertEquals(BODY, fetch(web(shell), url));
        assertEquals(2, hits.get());

        // Requesting the host yofidelall through the client empties the cache too, shown by hit 3.
        client(shell).shouldInterceptRequest(web(shell), "http://yofidelall");
        assertEquals(BODY, fetch(web(shell), url));
        assertEquals(3, hits.get());
    }

    @Test
    public void yofidelfileRemovesOneCachedFile() throws Exception {
        Html5WebViewActivity shell = start();
        String url = serveFile();
        assertEquals(BODY, fetch(web(shell), url));
        // A cached entry is a file in the cache directory named by the URL's MD5 plus a suffix: .1
        // for the shell here, .0 for the SDK page below.
        File entry = new File(WebViewCacheInterceptorInst.getInstance().getCachePath(), ToolUtils.md5(url) + ".1");
        assertTrue(entry.exists());

        // yofidelfile? followed by a URL deletes that URL's entry, so the next fetch goes back to
        // the server.
        client(shell).shouldInterceptRequest(web(shell), "http://yofidelfile?" + url);
        assertFalse(entry.exists());
        assertEquals(BODY, fetch(web(shell), url));
        assertEquals(2, hits.get());
    }

    @Test
    public void sdkPageYofidelfileRemovesOneCachedFile() throws Exception {
        // Only the page's WebViewClient is exercised; the URL the page loads plays no part in the
        // assertions.
        Intent intent = new Intent(app, YouFeiWebViewActivity.class).putExtra("url", "http://127.0.0.1:1/login");
        WebView web = Robolectric.buildActivity(YouFeiWebViewActivity.class, intent).setup().get().findViewById(R.id.wv);
        String url = serveFile();
        assertEquals(BODY, fetch(web, url));
        File entry = new File(WebViewCacheInterceptorInst.getInstance().getCachePath(), ToolUtils.md5(url) + ".0");
        assertTrue(entry.exists());

        shadowOf(web).getWebViewClient().shouldInterceptRequest(web, "http://yofidelfile?" + url);
        assertFalse(entry.exists());
    }

    /**
     * Each call builds a new shell activity through create, start and resume.
     */
    private Html5WebViewActivity start() {
        return Robolectric.buildActivity(Html5WebViewActivity.class).setup().get();
    }

    private static WebView web(Html5WebViewActivity shell) {
        return shell.findViewById(R.id.wv_pay);
    }

    private static String lastUrl(Html5WebViewActivity shell) {
        return shadowOf(web(shell)).getLastLoadedUrl();
    }

    private static WebViewClient client(Html5WebViewActivity shell) {
        return shadowOf(web(shell)).getWebViewClient();
    }

    /** Serves BODY with Cache-Control: no-store on 127.0.0.1, counting hits; returns a cacheable (.bin) file url. */
    private String serveFile() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", ex -> {
            hits.incrementAndGet();
            byte[] body = BODY.getBytes(StandardCharsets.UTF_8);
            // With no-store, an HTTP-level cache cannot explain the hit counts, so only the
            // WebView cache can.
            ex.getResponseHeaders().set("Cache-Control", "no-store");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        files.start();
        return "http://127.0.0.1:" + files.getAddress().getPort() + "/res/a.bin";
    }

    /** The WebView's request for the url, through its activity's WebViewClient; returns the body it gets. */
    private static String fetch(WebView web, String url) throws Exception {
        // Expects a non-null response, so fetch is used only for URLs the client intercepts, such
        // as the .bin file.
        WebResourceResponse response = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, url);
        try (InputStream in = response.getData()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
