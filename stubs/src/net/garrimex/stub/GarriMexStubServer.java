package net.garrimex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.IConfig;
import io.moquette.broker.config.MemoryConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The help desk's stand-in: HTTP endpoints and an MQTT broker on 127.0.0.1, free ports, with the
 * state in {@link HelpDeskData} (seeded from helpdesk.json). Each area adds its endpoints with
 * {@link #register} from its own class, listed in {@link #registerAreas}.
 */
public class GarriMexStubServer {

    /** One endpoint; it answers through the call (see {@link StubCall#ok}, fail, json, raw). */
    public interface Handler {
        void handle(StubCall call) throws Exception;
    }

    private final HelpDeskData data = HelpDeskData.load("/helpdesk.json");
    private final Map<String, Handler> routes = new TreeMap<>();
    private HttpServer http;
    private ExecutorService executor;
    private Server broker;
    private int mqttPort;
    private ChatArea chat;

    private void registerAreas() throws IOException {
        new InitArea(this);
        new HealthArea(this);
        new SessionArea(this);
        new TaskArea(this);
        new HelpArea(this);
        chat = new ChatArea(this);
    }

    /**
     * A path ending in "/" takes every path below it; any other path must match exactly.
     */
    public void register(String path, Handler handler) {
        routes.put(path, handler);
    }

    public GarriMexStubServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::dispatch);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.start();

        // A free port picked here: after the first broker of a JVM, moquette's getPort() answers 0.
        try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"))) {
            mqttPort = socket.getLocalPort();
        }
        Properties props = new Properties();
        props.setProperty(IConfig.HOST_PROPERTY_NAME, "127.0.0.1");
        props.setProperty(IConfig.PORT_PROPERTY_NAME, String.valueOf(mqttPort));
        props.setProperty(IConfig.PERSISTENCE_ENABLED_PROPERTY_NAME, "false");
        props.setProperty(IConfig.ENABLE_TELEMETRY_NAME, "false");
        props.setProperty(IConfig.ALLOW_ANONYMOUS_PROPERTY_NAME, "true");
        broker = new Server();
        broker.startServer(new MemoryConfig(props));
        registerAreas();
        return this;
    }

    public void stop() {
        if (broker != null) {
            broker.stopServer();
        }
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public int mqttPort() {
        return mqttPort;
    }

    public Server broker() {
        return broker;
    }

    /** The help desk's agent, which a test or the example plays. */
    public HelpDeskAgent agent() {
        return chat.agent;
    }

    public HelpDeskData data() {
        return data;
    }

    /** Puts the help desk into or out of maintenance; text is the English notice (null keeps it). */
    public void setMaintenance(boolean on, String text) {
        data.setMaintenance(on, text);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Handler handler = routes.get(path);
            for (Map.Entry<String, Handler> route : routes.entrySet()) {
                if (handler == null && route.getKey().endsWith("/") && path.startsWith(route.getKey())) {
                    handler = route.getValue();
                }
            }
            StubCall call = new StubCall(exchange);
            data.record(path, call.body());
            if (handler == null) {
                call.raw(404, "text/plain", "no endpoint " + path);
            } else {
                handler.handle(call);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (exchange.getResponseCode() == -1) {
                exchange.sendResponseHeaders(500, -1);
            }
        } finally {
            exchange.close();
        }
    }
}
