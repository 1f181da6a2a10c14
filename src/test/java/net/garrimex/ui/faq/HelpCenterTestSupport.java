/*
 * Shared static helpers for the help-center tests. open runs a GarriMexSupport call, takes the
 * Intent that Robolectric recorded for it and builds HostActivity from that Intent. The other
 * helpers walk view trees, look up ids through ResResolver, read the stub's recorded request
 * bodies or publish MQTT messages to the stub's broker. Nothing is kept between calls, and timing
 * is handled by idle and settle draining the main looper.
 */
package net.garrimex.ui.faq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.stub.GarriMexStubServer;
import net.garrimex.ui.HostActivity;
import net.garrimex.utils.ResResolver;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * After TestHost.startAndInit, the help center's tests open their page as a host does: a
 * GarriMexSupport call that starts HostActivity.
 */
final class HelpCenterTestSupport {

    private HelpCenterTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the host's call, then starts the HostActivity it asked for.
     */
    static ActivityController<HostActivity> open(Runnable hostCall) {
        hostCall.run();
        // Robolectric records a started Activity's Intent instead of launching it; this takes the
        // next one, so hostCall must start an activity or intent is null.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // setup drives create, start, resume and visible, and idle then runs what those steps
        // posted.
        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class, intent).setup();
        idle();
        return host;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(HostActivity activity) {
        // The cast is unchecked: T is inferred at the call, so a wrong T fails only where the
        // result is used; the tests compare it with instanceof.
        return (T) activity.getSupportFragmentManager().findFragmentById(ResResolver.getViewId("garrimex_host_container"));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets callbacks already under way arrive (half a second).
     */
    static void settle() throws Exception {
        // 25 rounds of idle plus a 20 ms sleep give background threads about 500 ms to post
        // results, each run by the next idle; the last idle catches posts made during the final
        // sleep.
        for (int i = 0; i < 25; i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown is false when the view or any ancestor is hidden, so text in GONE or INVISIBLE
        // modules is left out; ViewGroups are still walked, in child order.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * The first statistic of this type that the stub received, or null.
     */
    static JSONObject statistic(GarriMexStubServer stub, int statsType) {
        for (String body : stub.data().received("/sdk/api/v1/track/statistic")) {
            // optInt gives 0 for a body without statsType, so asking for type 0 would also match
            // those bodies.
            if (JsonHelper.getJsonObject(body).optInt("statsType") == statsType) {
                return JsonHelper.getJsonObject(body);
            }
        }
        return null;
    }

    /**
     * The help desk's push of this type on a notify topic, to the SDK's MQTT connection.
     */
    static void push(GarriMexStubServer stub, String topic, String type) throws Exception {
        // A separate client named help-desk connects to the stub's broker and publishes with QoS
        // 1, not retained, then disconnects and is closed.
        MqttClient desk = new MqttClient("tcp://127.0.0.1:" + stub.mqttPort(), "help-desk", new MemoryPersistence());
        desk.connect();
        // type is inserted into the JSON without escaping, so it must not contain quotes or
        // backslashes.
        desk.publish(topic, ("{\"type\":\"" + type + "\"}").getBytes(StandardCharsets.UTF_8), 1, false);
        desk.disconnect();
        desk.close();
    }

    static List<TextView> withText(View root, String text) {
        List<TextView> found = new ArrayList<>();
        // Unlike texts, this needs the exact full text and ignores visibility.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            found.add((TextView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(withText(((ViewGroup) root).getChildAt(i), text));
            }
        }
        return found;
    }

    static <T extends View> T find(View root, String idName) {
        // Returns null when the id is not under root; T is inferred from the assignment, so a
        // wrong view type throws ClassCastException there.
        return root.findViewById(ResResolver.getViewId(idName));
    }
}
