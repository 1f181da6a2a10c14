package net.garrimex.ui.faq;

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

import net.garrimex.ui.HostActivity;
import net.garrimex.utils.ResResolver;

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
