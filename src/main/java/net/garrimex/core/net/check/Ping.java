package net.garrimex.core.net.check;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pings a host four times with the system's ping, on a thread of its own.
 */
public class Ping {

    public interface Callback {
        void complete(Result result);
    }

    public static class Result {
        /** The ping's whole output. */
        public final String result;
        /** Packets transmitted; 0 when ping could not run. */
        public final int sent;
        /** Average round trip in ms; Float.MAX_VALUE when no answer came. */
        public final float avg;

        Result(String result, int sent, float avg) {
            this.result = result;
            this.sent = sent;
            this.avg = avg;
        }
    }

    private static final Pattern SENT = Pattern.compile("(\\d+) packets transmitted");
    private static final Pattern AVG = Pattern.compile("= [\\d.]+/([\\d.]+)/");

    public static void start(final String host, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String output = exec("ping", "-c", "4", "-W", "2", host);
                Matcher sent = SENT.matcher(output);
                Matcher avg = AVG.matcher(output);
                callback.complete(new Result(output, sent.find() ? Integer.parseInt(sent.group(1)) : 0,
                        avg.find() ? Float.parseFloat(avg.group(1)) : Float.MAX_VALUE));
            }
        }, "garrimex-ping").start();
    }

    /**
     * The command's output (stdout and stderr), or the error when it cannot run.
     */
    static String exec(String... command) {
        StringBuilder output = new StringBuilder();
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                }
            }
            process.waitFor();
        } catch (Exception e) {
            output.append(e);
        }
        return output.toString();
    }
}
