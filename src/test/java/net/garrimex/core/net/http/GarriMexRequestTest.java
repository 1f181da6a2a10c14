/*
 * Sends one JSON POST through GarriMexRequest to an in-process HTTP server on a free loopback
 * port. The server's handler decrypts the body, recomputes the signature from the headers, and
 * answers with an encrypted envelope that echoes what it judged. The test waits on a latch for the
 * background callback, then idles the main looper for the second one. Both callbacks must receive
 * only the envelope's data object.
 */
package net.garrimex.core.net.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.garrimex.common.ApiConstants;
import net.garrimex.common.AppConfig;
import net.garrimex.core.net.http.callback.ReqCallback;
import net.garrimex.core.net.http.util.cypher.CypherHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server side checks the pipeline as a server would: the body arrives TEA-encrypted as
 * octet-stream, the signature covers the plain body, and the encrypted reply's data reaches both
 * callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class GarriMexRequestTest {

    @Test
    public void signedEncryptedPostRoundTrips() throws Exception {
        // The handler hard-codes "app1" and "secret1" when it rebuilds the signature, so these
        // values and the handler's must change together.
        AppConfig.appId = "app1";
        AppConfig.appSecret = "secret1";
        AppConfig.keyA = "abcdefghijklmnopqr";
        AppConfig.debugMode = false;
        // Port 0 lets the system pick a free port, which is read back below when the domain is
        // set.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One context on "/" answers every path, so the endpoint named by TASK_DETAIL reaches it.
        server.createContext("/", exchange -> {
            byte[] raw = exchange.getRequestBody().readAllBytes();
            Headers headers = exchange.getRequestHeaders();
            String plain = CypherHelper.decryptToString(raw);
            String ts = headers.getFirst("timestamp");
            // The signing string has a fixed order: appId, nonce, timestamp, then the decrypted
            // body. With timestamp "42", the expected sign is md5Hex of this string followed by
            // md5Hex("secret142").
            String query = "appId=app1&nonce=" + headers.getFirst("nonce") + "&timestamp=" + ts + "&body=" + plain;
            boolean signed = CypherHelper.md5Hex(query + CypherHelper.md5Hex("secret1" + ts)).equals(headers.getFirst("sign"));
            // The body counts as encrypted only with the octet-stream type, an X-EV header, and
            // wire bytes that differ from the decrypted text.
            boolean cipher = "application/octet-stream".equals(headers.getFirst("Content-Type"))
                    && headers.getFirst("X-EV") != null && !Arrays.equals(raw, plain.getBytes());
            // The plain body is spliced in unquoted, so echo holds the request object itself.
            byte[] reply = CypherHelper.encrypt(("{\"flag\":true,\"code\":0,\"data\":{\"echo\":" + plain
                    + ",\"signed\":" + signed + ",\"cipher\":" + cipher + "}}").getBytes());
            exchange.getResponseHeaders().add("X-EV", "1.0");
            exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            ApiConstants.setDomain("http://127.0.0.1:" + server.getAddress().getPort());
            final String[] results = new String[2];
            final CountDownLatch latch = new CountDownLatch(1);
            GarriMexRequest.getInstance().requestPostByJson(ApiConstants.TASK_DETAIL,
                    new JSONObject("{\"taskCode\":\"t1\"}"), new ReqCallback<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            results[1] = result;
                        }

                        @Override
                        public void onAsyncReqSuccess(String result) {
                            results[0] = result;
                            latch.countDown();
                        }
                    });
            // The await result is ignored; on a timeout the results stay null and the assertions
            // fail.
            latch.await(10, TimeUnit.SECONDS);
            // onReqSuccess fills its slot only once the main looper is idled, which happens after
            // the latch has released.
            shadowOf(Looper.getMainLooper()).idle();
            String expected = "{\"echo\":{\"taskCode\":\"t1\"},\"signed\":true,\"cipher\":true}";
            assertEquals(expected, results[0]);
            assertEquals(expected, results[1]);
        } finally {
            server.stop(0);
        }
    }
}
