package net.garrimex.ui.faq;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.garrimex.init.GarriMexSupport;
import net.garrimex.stub.GarriMexStubServer;
import net.garrimex.ui.HostActivity;
import net.garrimex.utils.ResResolver;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The help center's tests start as a host does: the stub server, GarriMexSupport.init, then a
 * GarriMexSupport call that opens HostActivity.
 */
final class HelpCenterTestSupport {

    private HelpCenterTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static GarriMexStubServer startAndInit() throws Exception {
        GarriMexStubServer stub = new GarriMexStubServer().start();
        JSONObject app = stub.data().root().getJSONArray("apps").getJSONObject(0);
        final boolean[] done = new boolean[2];
        GarriMexSupport.init(app(), app.getString("appKey"), stub.baseUrl(), app.getString("appId"), (ok, msg) -> {
            done[0] = true;
            done[1] = ok;
        });
        waitFor(() -> done[0]);
        assertTrue("init succeeded", done[1]);
        return stub;
    }

    /**
     * Runs the host's call, then starts the HostActivity it asked for.
     */
    static ActivityController<HostActivity> open(Runnable hostCall) {
        hostCall.run();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class, intent).setup();
        idle();
        return host;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(HostActivity activity) {
        return (T) activity.getSupportFragmentManager().findFragmentById(ResResolver.getViewId("garrimex_host_container"));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the main looper and the network run until the condition holds (10 s at most).
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("condition not reached", condition.call());
    }

    /**
     * Lets callbacks already under way arrive (half a second).
     */
    static void settle() throws Exception {
        for (int i = 0; i < 25; i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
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

    static <T extends View> T find(View root, String idName) {
        return root.findViewById(ResResolver.getViewId(idName));
    }
}
