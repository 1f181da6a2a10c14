package net.garrimex.stub;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The help desk's state, in memory, seeded from one JSON resource (stubs/data/helpdesk.json):
 * "apps" [{appId, appKey, name}], "health" {maintenance, frequency, text{lang:...}},
 * "configFiles" {"<file id>": content} (ids as in LocalizeUtil.getFileLocation), "faqs" [...].
 * Areas read and change it through {@link #root()} while holding this object's lock, and every
 * request body the SDK sends is kept per path ({@link #received}). Uploaded files are kept as
 * bytes ({@link #file}).
 */
public class HelpDeskData {
    private final JSONObject root;
    private final Map<String, List<String>> received = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    private HelpDeskData(JSONObject root) {
        this.root = root;
    }

    static HelpDeskData load(String resource) {
        try (InputStream in = HelpDeskData.class.getResourceAsStream(resource)) {
            return new HelpDeskData(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
    }

    /** The whole state; hold this object's lock while using it. */
    public JSONObject root() {
        return root;
    }

    /** The app with this id, or null. */
    public synchronized JSONObject app(String appId) {
        JSONArray apps = root.optJSONArray("apps");
        for (int i = 0; apps != null && i < apps.length(); i++) {
            JSONObject app = apps.optJSONObject(i);
            if (app != null && app.optString("appId").equals(appId)) {
                return app;
            }
        }
        return null;
    }

    /** The content of config file id as text, or null. */
    public synchronized String configFile(String id) {
        Object content = root.optJSONObject("configFiles").opt(id);
        return content == null ? null : content.toString();
    }

    public synchronized List<String> configFileIds() {
        List<String> ids = new ArrayList<>();
        root.optJSONObject("configFiles").keys().forEachRemaining(ids::add);
        return ids;
    }

    public synchronized String health() {
        return root.optJSONObject("health").toString();
    }

    public synchronized void setMaintenance(boolean on, String text) {
        try {
            JSONObject health = root.getJSONObject("health");
            health.put("maintenance", on ? 1 : 0);
            if (text != null) {
                JSONObject texts = health.optJSONObject("text");
                health.put("text", (texts == null ? new JSONObject() : texts).put("en", text));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The user that the call's bearer token was issued to in its app (the root's "session"
     * tokens), or "" for a call that carries none: the anonymous user.
     */
    public synchronized String user(StubCall call) throws JSONException {
        JSONObject appTokens = root.getJSONObject("session").getJSONObject("tokens").optJSONObject(call.header("appId"));
        String authentication = call.header("authentication");
        if (appTokens != null && authentication != null) {
            for (Iterator<String> users = appTokens.keys(); users.hasNext(); ) {
                String user = users.next();
                if (authentication.equals("Bearer " + appTokens.getJSONObject(user).getString("userToken"))) {
                    return user;
                }
            }
        }
        return "";
    }

    /** Keeps an uploaded file; returns the path it is served at (below prefix). */
    synchronized String keepFile(String prefix, String name, byte[] content) {
        String path = prefix + files.size() + "/" + name;
        files.put(path, content);
        return path;
    }

    /** The bytes of the file uploaded to this path (as its URL gives it), or null. */
    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    synchronized void record(String path, String body) {
        received.computeIfAbsent(path, k -> new ArrayList<>()).add(body);
    }

    /** The bodies the SDK sent to this path, oldest first. */
    public synchronized List<String> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, new ArrayList<>()));
    }
}
