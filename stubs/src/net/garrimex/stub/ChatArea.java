package net.garrimex.stub;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import net.garrimex.utils.Styles;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The help desk's chat: its bot is an MQTT client of the stub's broker. It hears the routes the
 * SDK publishes on "<appId>/<userKey>/up/<route>" (login, alice.message.chat, alice.faq.like,
 * chat.private, chat.history, chat.evaluate, logout), keeps each body ({@link
 * HelpDeskData#received} under "mqtt:<route>"), and answers on "<appId>/<userKey>/down/<route>"
 * from the FAQs and Q&A pairs it holds (seed: helpdesk.json and chat.json); asked for an agent,
 * it hands the user over to {@link HelpDeskAgent}. HTTP: the FAQ feedback and network-check results are kept; the
 * FAQ page the bot links to is served.
 */
class ChatArea implements MqttCallback {
    static final String FAQ_FEEDBACK = "/sdk/api/v1/faq/feedback";
    static final String NETWORK_CHECK = "/sdk/api/v1/network/check";
    static final String FAQ_VIEW = "/sdk/faq/view";
    private static final String[] ROUTES = {"login", "alice.message.chat", "alice.faq.like", "chat.private",
            "chat.history", "chat.evaluate", "logout"};

    private final GarriMexStubServer server;
    private final HelpDeskData data;
    private final JSONObject bot;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final AtomicInteger feedbackTickets = new AtomicInteger();
    private final MqttClient client;
    final HelpDeskAgent agent;

    ChatArea(GarriMexStubServer server) throws IOException {
        this.server = server;
        this.data = server.data();
        try (InputStream in = ChatArea.class.getResourceAsStream("/chat.json")) {
            JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            bot = seed.getJSONObject("bot");
            agent = new HelpDeskAgent(this, seed.getJSONObject("agent"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        server.register(FAQ_FEEDBACK, call -> call.ok(null));
        server.register(NETWORK_CHECK, call -> call.ok(null));
        server.register(FAQ_VIEW, call -> {
            JSONObject faq = faqByContentId(call.query("id"));
            if (faq == null) {
                call.raw(404, "text/plain", "no such FAQ");
            } else {
                call.raw(200, "text/html; charset=utf-8", "<html><body><h3>" + faq.optString("faqTitle")
                        + "</h3>" + faq.optString("faqContent") + "</body></html>");
            }
        });
        // moquette 0.17 marks a connection connected only once its CONNACK is written, and drops
        // one whose SUBSCRIBE comes in before that: connect again, with a new client, when it does.
        MqttClient connected = null;
        for (int attempt = 1; connected == null; attempt++) {
            try {
                MqttClient next = new MqttClient("tcp://127.0.0.1:" + server.mqttPort(), "garrimex-help-desk-" + server.mqttPort(), new MemoryPersistence());
                next.connect();
                for (String route : ROUTES) {
                    next.subscribe("+/+/up/" + route, 1);
                }
                connected = next;
            } catch (MqttException e) {
                if (attempt == 3) {
                    throw new IOException(e);
                }
            }
        }
        client = connected;
        client.setCallback(this);
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        String body = new String(message.getPayload(), StandardCharsets.UTF_8);
        worker.execute(() -> {
            String[] parts = topic.split("/", 4);
            String user = parts[0] + "/" + parts[1];
            String route = parts[3];
            data.record("mqtt:" + route, body);
            try {
                JSONObject reply = answer(user, route, new JSONObject(body));
                if (reply != null) {
                    publish(user, route, reply);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /** Sends to the user's SDK on a route. */
    void publish(String user, String route, JSONObject message) {
        try {
            client.publish(user + "/down/" + route, message.toString().getBytes(StandardCharsets.UTF_8), 1, false);
        } catch (MqttException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject answer(String user, String route, JSONObject request) throws Exception {
        switch (route) {
            case "login":
                return agent.login(user, request.optInt("type")).put("netCheck", bot.optJSONObject("netCheck"));
            case "alice.message.chat":
                String question = request.optString("msg");
                if (agent.isAskedFor(question)) {
                    // The bot says so, then the new login answer (a ticket is open) moves the SDK
                    // on to the agent's page.
                    publish(user, route, new JSONObject().put("userInput", question).put("msg", agent.handOver(user)));
                    publish(user, "login", agent.login(user, 1).put("netCheck", bot.optJSONObject("netCheck")));
                    return null;
                }
                return botAnswer(question);
            case "chat.private":
                return agent.received(user, request);
            case "chat.history":
                int page = request.optInt("page");
                return new JSONObject().put("page", page).put("chatHistoryContent", agent.page(user, page).toString());
            case "chat.evaluate":
                agent.rated(user, request);
                return null;
            case "alice.faq.like":
                // An unhelpful mark opens a feedback ticket that later written feedback refers to.
                boolean like = "1".equals(request.optString("isLike"));
                return new JSONObject().put("timeMillis", request.optString("timeMillis")).put("isLike", like)
                        .put("ticketId", like ? "" : "FB" + feedbackTickets.incrementAndGet());
            default:
                return null;
        }
    }

    /**
     * A story whose keyword the question holds (its answer may carry tags, e.g. the one that
     * starts the network check), else the FAQ whose title shares the most words with the
     * question, else the Q&A pair whose question or similar questions do, else the bot's "no
     * answer" with its actions.
     */
    private JSONObject botAnswer(String question) throws Exception {
        Set<String> words = words(question);
        JSONArray stories = bot.optJSONArray("stories");
        for (int i = 0; stories != null && i < stories.length(); i++) {
            JSONObject story = stories.getJSONObject(i);
            JSONArray keywords = story.getJSONArray("keywords");
            for (int j = 0; j < keywords.length(); j++) {
                if (words.contains(keywords.getString(j))) {
                    return new JSONObject().put("userInput", question).put("msg", story.optString("msg"))
                            .put("tags", story.optJSONArray("tags"));
                }
            }
        }
        JSONObject best = null;
        int bestScore = 0;
        synchronized (data) {
            JSONArray faqs = data.root().optJSONArray("faqs");
            for (int i = 0; faqs != null && i < faqs.length(); i++) {
                int score = overlap(words, faqs.getJSONObject(i).optString("faqTitle"));
                if (score > bestScore) {
                    best = faqs.getJSONObject(i);
                    bestScore = score;
                }
            }
        }
        JSONObject reply = new JSONObject().put("userInput", question);
        if (best != null) {
            String contentId = best.optString("faqContentId");
            return reply.put("msg", plain(best.optString("faqContent"))).put("faq", new JSONObject()
                    .put("mainId", best.optString("faqMainId")).put("contentId", contentId)
                    .put("title", best.optString("faqTitle"))
                    .put("url", server.baseUrl() + bot.optString("faqPage") + contentId));
        }
        JSONArray pairs = new JSONArray(data.configFile("3"));
        for (int i = 0; i < pairs.length(); i++) {
            JSONObject pair = pairs.getJSONObject(i);
            int score = overlap(words, pair.optString("question"));
            JSONArray similar = pair.optJSONArray("similarityQuestion");
            for (int j = 0; similar != null && j < similar.length(); j++) {
                score = Math.max(score, overlap(words, similar.optString(j)));
            }
            if (score > bestScore) {
                best = pair;
                bestScore = score;
            }
        }
        if (best != null) {
            return reply.put("msg", plain(best.optString("content")));
        }
        return reply.put("msg", bot.optString("noAnswer")).put("actions", bot.optJSONArray("actions"));
    }

    private JSONObject faqByContentId(String contentId) {
        synchronized (data) {
            JSONArray faqs = data.root().optJSONArray("faqs");
            for (int i = 0; faqs != null && i < faqs.length(); i++) {
                if (faqs.optJSONObject(i).optString("faqContentId").equals(contentId)) {
                    return faqs.optJSONObject(i);
                }
            }
        }
        return null;
    }

    /** The words of four letters or more, in lower case (so "how" and "the" do not count). */
    private static Set<String> words(String text) {
        Set<String> words = new HashSet<>();
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (word.length() > 3) {
                words.add(word);
            }
        }
        return words;
    }

    private static int overlap(Set<String> words, String text) {
        Set<String> common = words(text);
        common.retainAll(words);
        return common.size();
    }

    /** The text of an answer's HTML as the SDK's local answers show it (tags gone, entities decoded). */
    private static String plain(String html) {
        return Styles.getNoTemplateFaqContent(html);
    }

    @Override
    public void connectionLost(Throwable cause) {
        worker.shutdown();
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
