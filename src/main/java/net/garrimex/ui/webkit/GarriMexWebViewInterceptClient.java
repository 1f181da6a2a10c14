/*
 * Serves WebView requests through addresses from a DNS-over-HTTPS resolver when
 * AppConfig.dohEnabled is set. The request URL has its host replaced by the resolved IP, the
 * original host goes back in as a Host header and is used for certificate checks, and cookies come
 * from the WebView's cookie store. A POST body cannot be read from the intercepted request, so
 * page script passes it in through the bridge method first and the next intercepted POST consumes
 * it. Any path that returns null leaves the request to the WebView's normal loading.
 */
package net.garrimex.ui.webkit;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import java.io.OutputStreamWriter;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import net.garrimex.common.AppConfig;
import net.garrimex.core.net.dns.DoHResolver;
import net.garrimex.core.net.http.config.TlsSniSocketFactory;

public class GarriMexWebViewInterceptClient extends WebViewClient {
    /**
     * Holds at most one body; the JavaScript bridge thread writes it and the interception thread
     * takes it, so an AtomicReference carries it between them, and a newer body replaces one not
     * yet used.
     */
    private final AtomicReference<String> requestBody = new AtomicReference<>();

    @SuppressLint("AddJavascriptInterface")
    public GarriMexWebViewInterceptClient(WebView webView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Exposes this object to page script as "GarriMex", so the page can pass form bodies in
            // through onReceivedFormSubmitParams.
            webView.addJavascriptInterface(this, "GarriMex");
        }
    }

    @SuppressLint("NewApi")
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (AppConfig.dohEnabled) {
            try {
                String url = request.getUrl().toString();
                URL realRequestUrl = new URL(url);
                String requestIp = DoHResolver.getInstance().getAddrByName(realRequestUrl.getHost());
                // No address from the resolver leaves the host to ordinary system DNS.
                if (TextUtils.isEmpty(requestIp)) {
                    return null;
                }
                // replace host with IP, add Host header
                String realNewUrl = url.replaceFirst(realRequestUrl.getHost(), requestIp);
                URL newUrl = new URL(realNewUrl);
                // The cast needs an https URL; a plain http one throws ClassCastException, caught
                // below, so such pages load without interception.
                final HttpsURLConnection connection = (HttpsURLConnection) newUrl.openConnection();
                connection.setRequestMethod(request.getMethod());
                // The page's own headers go along; its cookies are not among them and come from
                // the WebView's cookie store.
                for (Map.Entry<String, String> header : request.getRequestHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                String cookie = CookieManager.getInstance().getCookie(url);
                if (!TextUtils.isEmpty(cookie)) {
                    connection.setRequestProperty("Cookie", cookie);
                }
                // The URL now names the IP, so the original host travels in the Host header, where
                // the verifier below reads it back.
                connection.setRequestProperty("Host", realRequestUrl.getHost());
                connection.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        // The certificate is checked against the original host name rather than
                        // the IP the socket connected to, falling back to the URL host when no
                        // Host header is set.
                        String host = connection.getRequestProperty("Host");
                        if (host == null) {
                            host = connection.getURL().getHost();
                        }
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
                    }
                });

                connection.setSSLSocketFactory(new TlsSniSocketFactory(connection));

                // Methods other than GET and POST are sent with no body and no Content-Type set
                // here.
                if (request.getMethod().equals("GET")) {
                    connection.setDoOutput(false);

                    connection.setRequestProperty("Content-Type", "text/html;charset=UTF-8");

                } else if (request.getMethod().equals("POST")) {
                    // The body the page passed in goes with one POST only. Without one, the
                    // WebView sends the request itself, with its own body.
                    String body = requestBody.getAndSet(null);
                    if (body == null) {
                        return null;
                    }
                    // The body must be written before getContentType below, since reading the
                    // response sends the request and output can no longer be opened after that.
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Charset", "UTF-8");
                    connection.setRequestProperty("Content-Type",
                            "application/json;charset=UTF-8");

                    OutputStreamWriter streamWriter =
                            new OutputStreamWriter(connection.getOutputStream());
                    streamWriter.write(body);
                    streamWriter.flush();
                    streamWriter.close();
                }

                // The charset and the mime type both come from the content type, e.g.
                // "text/html; charset=utf-8".
                String mimeType = connection.getContentType();
                String resultEncoding;
                if (mimeType != null && mimeType.contains("charset=")) {
                    // 8 is the length of "charset=", so the value starts right after it; with no
                    // content type or no charset the platform default charset's display name is
                    // used.
                    resultEncoding = mimeType.substring(mimeType.indexOf("charset=") + 8).trim();
                } else {
                    resultEncoding = Charset.defaultCharset().displayName();
                }
                // Everything from the first ';' is cut to leave the bare mime type; a content type
                // without parameters stays as is and a null one is passed on as null.
                if (mimeType != null && mimeType.contains(";")) {
                    mimeType = mimeType.substring(0, mimeType.indexOf(';')).trim();
                }
                // Only mime type, encoding and body stream go to the WebView; the status code and
                // response headers are not copied.
                return new WebResourceResponse(mimeType, resultEncoding, connection.getInputStream());

            } catch (Exception e) {
                // Any failure, from a malformed URL to a network or TLS error, falls back to the
                // WebView's own loading.
                return null;
            }
        } else {
            return null;
        }
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(
            WebView view, String url) {
        // The String overload, the one called before API 21, keeps default behaviour; only the
        // request-based overload above uses the resolver.
        return super.shouldInterceptRequest(view, url);
    }

    @JavascriptInterface
    public void onReceivedFormSubmitParams(String requestBody, String requestHeaders) {
        // Runs on the bridge thread; only the body is kept, the headers argument is dropped, and
        // the next intercepted POST takes the body.
        this.requestBody.set(requestBody);
    }
}
