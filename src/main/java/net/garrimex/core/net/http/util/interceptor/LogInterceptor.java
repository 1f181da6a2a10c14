/*
 * Logs each HTTP exchange after its response arrives: the request body, the request headers with
 * the bearer token masked, and the response body unless it looks binary. Static resources,
 * recognized by file extension, are skipped. Any failure while building the log is printed and
 * swallowed, so the caller always gets the same response it would have got without logging.
 */
package net.garrimex.core.net.http.util.interceptor;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.garrimex.core.net.http.util.HttpMessageUtil;
import net.garrimex.core.net.http.util.cypher.CypherHelper;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.utils.GarriMexLog;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public final class LogInterceptor implements Interceptor {

    /**
     * Strips scheme and host from the full URL; a port, if present, stays. With a query, only the
     * part before '?' is kept, with a leading space, so "/api/user?id=1" becomes " /api/user".
     * Without a query, a static-resource path becomes empty, which intercept treats as a skip.
     */
    private String getRequestPath(HttpUrl url) {
        String hostAndScheme = url.scheme() + "://" + url.host();
        String path = url.toString().replace(hostAndScheme, "");
        if (path.contains("?")) {
            path = " " + path.substring(0, path.indexOf("?"));
        } else {
            if (isStaticResource(path)) {
                path = "";
            }
        }
        return path;
    }

    /**
     * The input is trimmed, so the leading space from getRequestPath does not matter. The
     * extension regex is case-sensitive: "/img/logo.png" matches, while "/img/logo.PNG" and
     * "/data.json/list" do not.
     */
    private boolean isStaticResource(String url) {
        String staticIdentifier = url.trim();
        List<String> staticFilterUrls = Arrays.asList();

        for (String testUrl : staticFilterUrls) {
            if (testUrl.contains(staticIdentifier)) {
                return true;
            }
        }

        final String REGEX_STATIC_RESOURCE = ".*\\.(json|aiml|ini|jpg|jpeg|png|mp4|ttf|otf|woff|woff2)$";

        Pattern pattern = Pattern.compile(REGEX_STATIC_RESOURCE);
        Matcher matcher = pattern.matcher(staticIdentifier);

        return matcher.matches();
    }

    /**
     * A static path counts as binary whatever the response holds. Otherwise, a font, image or
     * video main type, or a subtype containing font, ttf, otf or woff, counts as binary. A missing
     * body or content type counts as text.
     */
    private boolean isBinaryResponse(Response response, String url) {
        if (isStaticResource(url)) {
            return true;
        }

        if (response == null || response.body() == null) {
            return false;
        }

        MediaType type = response.body().contentType();
        if (type == null) {
            return false;
        }

        String mainType = type.type();
        String subtype = type.subtype();
        if (TextUtils.isEmpty(mainType) || TextUtils.isEmpty(subtype)) {
            return false;
        }
        subtype = subtype.toLowerCase();
        return "font".equalsIgnoreCase(mainType)
                || "image".equalsIgnoreCase(mainType)
                || "video".equalsIgnoreCase(mainType)
                || subtype.contains("font")
                || subtype.contains("ttf")
                || subtype.contains("otf")
                || subtype.contains("woff");
    }

    /**
     * Three icons, in order for a valid response, a valid request and a valid response body, each
     * showing one symbol when the HttpMessageUtil check passes and another when it fails.
     */
    private String getStatusIcons(Request request, Response response) {
        return String.format("%s%s%s",
                HttpMessageUtil.isValid(response) ? "\uD83D\uDE80" : "\u2757",
                HttpMessageUtil.isValid(request) ? "\uD83D\uDE80" : "\u2757",
                HttpMessageUtil.isBodyValid(response) ? "\uD83D\uDE80" : "\u2757");
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The request is sent first so the log can include the response.
        Response response = chain.proceed(request);
        try {
            String requestPath = getRequestPath(request.url());
            if (TextUtils.isEmpty(requestPath)) {
                return response;
            }

            // This check is needed for queried URLs: " /img/a.png?v=2" survives getRequestPath as
            // " /img/a.png" and is filtered out only here.
            if (isStaticResource(requestPath)) {
                return response;
            }

            String encodedRequestBody = "";
            if ("POST".equals(request.method()) && request.body() != null) {
                MediaType type = request.body().contentType();
                // Skips the body when its subtype is a substring of "multipart/form-data", as
                // "form-data" is.
                if (type != null && !"multipart/form-data".contains(type.subtype())) {
                    byte[] requestBody = HttpMessageUtil.bodyToBytes(request);
                    String fullRequest = CypherHelper.decryptToString(requestBody);
                    // Unless the decrypted text yields a non-empty JSON object or array, the raw
                    // bytes are logged as text instead.
                    boolean isJsonOrJsonArray = JsonHelper.getJsonObject(fullRequest).length() != 0
                            || JsonHelper.getJsonArray(fullRequest).length() != 0;
                    encodedRequestBody = isJsonOrJsonArray ? fullRequest : new String(requestBody);
                }
            }

            final String responseStr = isBinaryResponse(response, requestPath) ? "<binary body omitted>" : HttpMessageUtil.responseToString(response);
            String logTitle = String.format("%s %s",
                    getStatusIcons(request, response),
                    request.url());

            JSONObject headers = JsonHelper.getJsonObject();
            for (int i = 0; i < request.headers().size(); i++) {
                final String headerName = request.headers().name(i);
                String headerValue = request.header(headerName);
                // keep the bearer token out of the log
                if ("authentication".equalsIgnoreCase(headerName)) {
                    headerValue = "***";
                }
                JsonHelper.put(headers, headerName, headerValue);
            }
            final String headerInfo = headers.toString();

            GarriMexLog.json(logTitle, new String[]{encodedRequestBody, headerInfo, responseStr});
            return response;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }
}
