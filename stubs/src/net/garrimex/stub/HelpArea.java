package net.garrimex.stub;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The help center: the home's data (hot topics, notices and sections built from the help desk's
 * FAQs, the ongoing ticket and task), an FAQ article, an AI answer taken from the FAQ text held,
 * bulletins, viewed bulletins and form sessions, and the web pages (forms, guides) that the SDK
 * opens. Seeded from help.json; the FAQs themselves are helpdesk.json's "faqs".
 */
class HelpArea {
    static final String BASE = "/sdk/api/v1";

    private final GarriMexStubServer server;
    private final JSONObject state = load("/help.json");
    private int searchRecords;

    HelpArea(GarriMexStubServer server) {
        this.server = server;
        server.register(BASE + "/help/home", call -> call.ok(home(call)));
        server.register(BASE + "/faq/content", call -> {
            JSONObject faq = faq(call.json().optString("faqMainId"));
            if (faq == null) {
                call.fail(404, "no such article");
            } else {
                call.ok(withAbsoluteUrl(new JSONObject(faq.toString()), "formUrl"));
            }
        });
        server.register(BASE + "/faq/ai/search", call -> call.ok(answer(call.json().optString("keywords"))));
        server.register(BASE + "/bulletin/list", call -> {
            synchronized (this) {
                call.ok(new JSONObject().put("list", state.getJSONArray("bulletins")));
            }
        });
        // Viewed bulletins (each with the time it was reported) and the form page's login (who
        // fills in forms: name, language, game info) are kept per user; form sessions only in the
        // request record (HelpDeskData.received).
        server.register(BASE + "/bulletin/view", call -> {
            JSONArray ids = call.json().optJSONArray("bulletinIds");
            if (ids == null) {
                call.fail(400, "bulletinIds missing");
                return;
            }
            String user = server.data().user(call);
            synchronized (this) {
                if (!kept("bulletinViews").has(user)) {
                    kept("bulletinViews").put(user, new JSONObject());
                }
                for (int i = 0; i < ids.length(); i++) {
                    kept("bulletinViews").getJSONObject(user).put(ids.getString(i), System.currentTimeMillis());
                }
            }
            call.ok(null);
        });
        server.register(BASE + "/login", call -> {
            JSONObject login = call.json();
            if (server.data().app(login.optString("appId")) == null || login.optString("userId").isEmpty()) {
                call.fail(400, "unknown app or no user");
                return;
            }
            synchronized (this) {
                kept("logins").put(login.getString("userId"), login);
            }
            call.ok(null);
        });
        server.register(BASE + "/form/session", call -> {
            if (call.json().optString("formId").isEmpty()) {
                call.fail(400, "formId missing");
            } else {
                call.ok(null);
            }
        });
        server.register("/form/", call -> page(call));
        server.register("/page/", call -> page(call));
    }

    /** What the state keeps per user under name, made when first used. */
    private JSONObject kept(String name) throws JSONException {
        if (!state.has(name)) {
            state.put(name, new JSONObject());
        }
        return state.getJSONObject(name);
    }

    private void page(StubCall call) throws Exception {
        String html = state.getJSONObject("pages").optString(call.path(), null);
        if (html == null) {
            call.raw(404, "text/plain", "no such page");
        } else {
            call.raw(200, "text/html; charset=utf-8", html);
        }
    }

    private JSONArray faqs() throws JSONException {
        synchronized (server.data()) {
            JSONArray faqs = server.data().root().optJSONArray("faqs");
            return faqs == null ? new JSONArray() : new JSONArray(faqs.toString());
        }
    }

    private JSONObject faq(String mainId) throws JSONException {
        JSONArray faqs = faqs();
        for (int i = 0; i < faqs.length(); i++) {
            if (faqs.getJSONObject(i).optString("faqMainId").equals(mainId)) {
                return faqs.getJSONObject(i);
            }
        }
        return null;
    }

    /** A home list entry for an article. */
    private static JSONObject entry(JSONObject faq) throws JSONException {
        return new JSONObject().put("id", faq.optString("faqMainId")).put("faqMainId", faq.optString("faqMainId"))
                .put("faqContentId", faq.optString("faqContentId")).put("faqDisplayId", faq.optString("faqMainId"))
                .put("sectionId", faq.optString("sectionId")).put("title", faq.optString("faqTitle"));
    }

    private JSONArray entries(JSONArray mainIds) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < mainIds.length(); i++) {
            JSONObject faq = faq(mainIds.optString(i));
            if (faq != null) {
                list.put(entry(faq));
            }
        }
        return list;
    }

    private synchronized JSONObject home(StubCall call) throws JSONException {
        JSONArray faqs = faqs();
        JSONArray flat = new JSONArray();
        JSONObject keywords = state.getJSONObject("keywords");
        for (int i = 0; i < faqs.length(); i++) {
            JSONObject faq = faqs.getJSONObject(i);
            flat.put(new JSONObject().put("kmMainid", faq.optString("faqMainId"))
                    .put("kmContentId", faq.optString("faqContentId")).put("question", faq.optString("faqTitle"))
                    .put("keyWords", keywords.optString(faq.optString("faqMainId"))).put("isHidden", false));
        }
        JSONArray sections = new JSONArray();
        JSONArray seeded = state.getJSONArray("sections");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject section = seeded.getJSONObject(i);
            JSONArray children = new JSONArray();
            for (int j = 0; j < faqs.length(); j++) {
                if (faqs.getJSONObject(j).optString("sectionId").equals(section.optString("sectionId"))) {
                    children.put(entry(faqs.getJSONObject(j)));
                }
            }
            sections.put(new JSONObject().put("id", section.optString("sectionId"))
                    .put("title", section.optString("title")).put("hasChildren", true).put("children", children));
        }
        return new JSONObject().put("hotTopics", entries(state.getJSONArray("hotTopics")))
                .put("notifications", entries(state.getJSONArray("notices")))
                .put("sections", sections).put("faqs", flat)
                .putOpt("inTicket", server.agent().card(call.header("appId") + "/" + server.data().user(call)))
                .putOpt("inTaskCenter", TaskArea.card(server.data(), server.data().user(call)));
    }

    /**
     * The FAQ sharing the most words (of three letters or more) with the query answers with its
     * text; none gives an empty answer.
     */
    private synchronized JSONObject answer(String keywords) throws JSONException {
        Set<String> words = words(keywords);
        JSONObject best = null;
        int bestScore = 0;
        JSONArray faqs = faqs();
        for (int i = 0; i < faqs.length(); i++) {
            JSONObject faq = faqs.getJSONObject(i);
            Set<String> text = words(faq.optString("faqTitle") + " " + plain(faq.optString("faqContent")));
            text.retainAll(words);
            if (text.size() > bestScore) {
                bestScore = text.size();
                best = faq;
            }
        }
        JSONObject answer = new JSONObject().put("question", keywords).put("answer", "").put("searchRecordId", "");
        if (best != null) {
            answer.put("question", best.optString("faqTitle")).put("answer", plain(best.optString("faqContent")))
                    .put("searchRecordId", "SR" + (++searchRecords));
        }
        return answer;
    }

    private static Set<String> words(String text) {
        Set<String> words = new HashSet<>();
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (word.length() >= 3) {
                words.add(word);
            }
        }
        return words;
    }

    private static String plain(String html) {
        return html.replaceAll("<[^>]*>", "").trim();
    }

    private JSONObject withAbsoluteUrl(JSONObject item, String key) throws JSONException {
        String url = item.optString(key);
        if (url.startsWith("/")) {
            item.put(key, server.baseUrl() + url);
        }
        return item;
    }

    private static JSONObject load(String resource) {
        try (InputStream in = HelpArea.class.getResourceAsStream(resource)) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
    }
}
