/*
 * Opens pages with GarriMexSupport.showUrl and drives the resulting WebView through Robolectric's
 * shadow, since no page really loads. The first test calls the bridge object registered as
 * "GarriMex" as the page's script would, then checks the form session the stub receives after the
 * page closes. The second test reports page loads by hand and checks that the stored access token
 * is injected only for the opened URL's origin.
 */
package net.garrimex.ui.faq;

import static net.garrimex.TestHost.idleUntil;
import static net.garrimex.TestHost.login;
import static net.garrimex.TestHost.startAndInit;
import static net.garrimex.ui.faq.HelpCenterTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.garrimex.common.UserSession;
import net.garrimex.init.GarriMexSupport;
import net.garrimex.stub.GarriMexStubServer;
import net.garrimex.ui.HostActivity;
import net.garrimex.ui.webkit.GarriMexWebFragment;
import net.garrimex.ui.webkit.client.BridgeWebViewClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * showUrl opens the server's page with the JS bridge; the page's form calls (as its
 * script makes them) end in one form session sent to the server when the page closes.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageBridgeTest {
    private GarriMexStubServer stub;

    @Before
    public void setUp() throws Exception {
        stub = startAndInit();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void formBridgeCallsReachTheServerAsOneSession() throws Exception {
        final String url = stub.baseUrl() + "/form/report";
        ActivityController<HostActivity> host = open(() -> GarriMexSupport.showUrl(url));
        HostActivity activity = host.get();
        assertTrue(page(activity) instanceof GarriMexWebFragment);
        WebView webView = find(activity.getWindow().getDecorView(), "garrimex_web_view");
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // The JavaScript interface registered under the name GarriMex is the BridgeWebViewClient,
        // so its methods can be called directly.
        BridgeWebViewClient bridge = (BridgeWebViewClient) shadowOf(webView).getJavascriptInterface("GarriMex");
        // The three calls carry types 1, 2 and 3; the asserts below expect form F100, one
        // completed question and a submitted session from them.
        bridge.GarriMexFormDispatch("{\"type\":1,\"id\":\"F100\",\"name\":\"Report a problem\"}");
        bridge.GarriMexFormDispatch("{\"type\":2,\"id\":\"q1\",\"name\":\"What happened?\"}");
        bridge.GarriMexFormDispatch("{\"type\":3}");
        // The session goes out when the page closes, so the activity is destroyed before the wait
        // for the request.
        host.pause().stop().destroy();

        idleUntil(() -> !stub.data().received("/sdk/api/v1/form/session").isEmpty());
        JSONObject session = new JSONObject(stub.data().received("/sdk/api/v1/form/session").get(0));
        assertEquals("F100", session.getString("formId"));
        assertEquals(1, session.getJSONArray("completedQuestions").length());
        assertTrue(session.getBoolean("submitted"));
    }

    @Test
    public void onlyPagesOfTheOpenedOriginGetTheStoredToken() throws Exception {
        login("player_1");
        final String url = stub.baseUrl() + "/page/guide";
        ActivityController<HostActivity> host = open(() -> GarriMexSupport.showUrl(url));
        WebView webView = find(host.get().getWindow().getDecorView(), "garrimex_web_view");
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // The user follows a link to another origin, and the WebView reports it loaded.
        webView.loadUrl("https://example.org/news");
        // Robolectric's WebView fetches nothing, so the client's onPageFinished is called by hand
        // with the URL.
        client.onPageFinished(webView, "https://example.org/news");
        // No script is evaluated for the foreign origin.
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());

        webView.loadUrl(url);
        client.onPageFinished(webView, url);
        // Back on the opened URL, the client evaluates a script that carries the logged-in user's
        // bearer token.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("Bearer " + UserSession.accessToken));
    }
}
