package net.garrimex.core.net.check;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Traces the route to a host with the system's ping and a growing TTL (at most 30 hops), on a
 * thread of its own.
 */
public class TraceRoute {

    public interface Callback {
        void complete(Result result);
    }

    public static class Result {
        private final String content;

        Result(String content) {
            this.content = content;
        }

        /** One line per hop: its number and the address that answered, or "*". */
        public String content() {
            return content;
        }
    }

    private static final Pattern HOP = Pattern.compile("[Ff]rom ([^\\s:]+)");

    public static void start(final String host, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder content = new StringBuilder("traceroute to ").append(host).append('\n');
                for (int ttl = 1; ttl <= 30; ttl++) {
                    String output = Ping.exec("ping", "-c", "1", "-W", "1", "-t", String.valueOf(ttl), host);
                    Matcher hop = HOP.matcher(output);
                    content.append(ttl).append(' ').append(hop.find() ? hop.group(1) : "*").append('\n');
                    // "bytes from" means the host itself answered.
                    if (output.contains("bytes from") || output.contains("unknown host")) {
                        break;
                    }
                }
                callback.complete(new Result(content.toString()));
            }
        }, "garrimex-traceroute").start();
    }
}
