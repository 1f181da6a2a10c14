package net.garrimex.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The host app's part, run as a program: Robolectric (the host here) sets up its Android
 * sandbox only through its JUnit runner, so main() hands ExampleRun to JUnitCore.
 * Usage: mvn -q test-compile exec:exec@example
 */
public final class ExampleMain {
    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("example.out", args[0]);
        }
        Result result = new JUnitCore().run(ExampleRun.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
