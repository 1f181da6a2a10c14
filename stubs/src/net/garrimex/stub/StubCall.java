package net.garrimex.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import net.garrimex.core.net.http.util.cypher.CypherHelper;
import net.garrimex.core.net.http.util.cypher.XxteaCipher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request in the SDK's wire protocol. A body sent with the X-EV header as octet-stream is
 * XXTEA-encrypted (CypherInterceptor); it is decrypted here, and the answer to it is encrypted
 * the same way. Signatures are not checked.
 */
public class StubCall {
    private final HttpExchange exchange;
    private final boolean encrypted;
    private final byte[] bytes;
    private final String body;

    StubCall(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        String type = header("Content-Type");
        encrypted = header("X-EV") != null && type != null && type.contains("application/octet-stream");
        byte[] raw = exchange.getRequestBody().readAllBytes();
        bytes = encrypted ? XxteaCipher.getInstance().decrypt(raw) : raw;
        body = new String(bytes, StandardCharsets.UTF_8);
    }

    public String method() {
        return exchange.getRequestMethod();
    }

    public String path() {
        return exchange.getRequestURI().getPath();
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** A query parameter, or null. */
    public String query(String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].equals(name)) {
                    return kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
                }
            }
        }
        return null;
    }

    /** The plain request body. */
    public String body() {
        return body;
    }

    /** The plain request body as it came (an uploaded file's bytes stay as they are). */
    public byte[] bytes() {
        return bytes;
    }

    /** The body as a JSON object; an empty object when there is no body. */
    public JSONObject json() throws JSONException {
        return body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
    }

    /** Business success: {flag:true, code:0, msg, data}. */
    public void ok(Object data) throws IOException, JSONException {
        json(200, new JSONObject().put("flag", true).put("code", 0).put("msg", "Success")
                .put("data", data == null ? JSONObject.NULL : data).toString());
    }

    /** Business failure (HTTP 200): {flag:false, code, msg}. */
    public void fail(int code, String msg) throws IOException, JSONException {
        json(200, new JSONObject().put("flag", false).put("code", code).put("msg", msg).toString());
    }

    /** A JSON answer, encrypted when the request was. */
    public void json(int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (encrypted) {
            exchange.getResponseHeaders().set("X-EV", "1.0");
            raw(status, "application/octet-stream", CypherHelper.encrypt(bytes));
        } else {
            raw(status, "application/json; charset=utf-8", bytes);
        }
    }

    /** A plain answer, never encrypted (files, health status). */
    public void raw(int status, String contentType, String text) throws IOException {
        raw(status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    public void raw(int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
