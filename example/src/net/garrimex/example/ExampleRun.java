/*
 * Drives the SDK from start to finish inside Robolectric and saves screenshots. run() starts
 * GarriMexStubServer, then initialises and logs in through GarriMexSupport, then opens three pages
 * in turn and writes one PNG for each into the folder named by the example.out property. Each page
 * is built from the Intent that the preceding GarriMexSupport call started, in a HostActivity
 * driven by an ActivityController. Asynchronous results are awaited by idleUntil, which alternates
 * draining the main looper with short sleeps, because answers come on other threads and are then
 * posted to that looper.
 */
package net.garrimex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import net.garrimex.common.AppConfig;
import net.garrimex.common.UserSession;
import net.garrimex.config.LoginConfig;
import net.garrimex.init.GarriMexSupport;
import net.garrimex.stub.GarriMexStubServer;
import net.garrimex.ui.HostActivity;
import net.garrimex.utils.ResResolver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host: starts the help desk's stand-in, initialises the SDK against it, opens the SDK's
 * pages in HostActivity and saves a PNG of each. Not a test (surefire's names skip it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {

    /**
     * The stub server runs for the whole method and is stopped in the finally block, even when a
     * step throws; each later step depends on the ones before it having finished.
     */
    @Test
    public void run() throws Exception {
        // Without the property the PNGs land in a relative "target" folder.
        File out = new File(System.getProperty("example.out", "target"));
        GarriMexStubServer stub = new GarriMexStubServer().start();
        try {
            // The SDK is pointed at the first app entry in the stub's data, so appKey and appId
            // match what the stub expects.
            JSONObject app = stub.data().root().getJSONArray("apps").getJSONObject(0);
            AtomicReference<String> initResult = new AtomicReference<>();
            GarriMexSupport.init(RuntimeEnvironment.getApplication(), app.getString("appKey"), stub.baseUrl(),
                    app.getString("appId"), (ret, msg) -> initResult.set(ret + " (" + msg + ")"));
            // A failed init does not stop the run: whatever result arrives is printed, and if none
            // arrives in time the null is printed and the steps go on.
            idleUntil(() -> initResult.get() != null);
            System.out.println("init: " + initResult.get());
            AtomicReference<String> loginResult = new AtomicReference<>();
            GarriMexSupport.login(new LoginConfig.Builder().setUserId("example_user").build(),
                    (code, desc) -> loginResult.set(code + " (" + desc + ")"));
            idleUntil(() -> loginResult.get() != null);
            System.out.println("login: " + loginResult.get());

            // This call only starts an activity; showStarted picks up that Intent and builds the
            // page from it.
            GarriMexSupport.showHelpCenter(RuntimeEnvironment.getApplication());
            showStarted(new File(out, "example-help-center.png"));
            showConversation("I forgot my password", new File(out, "example-conversation.png"));
            showAgent(stub, new File(out, "example-agent.png"));
        } finally {
            stub.stop();
        }
    }

    /**
     * The page the host's last GarriMexSupport call started, once its data has come (2 s).
     */
    private static void showStarted(File png) throws Exception {
        // getNextStartedActivity consumes the Intent, so each call sees only the most recent start
        // request that has not been read yet.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try (ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class, intent).setup()) {
            // A fixed wait of 40 rounds of 50 ms, about 2 s, because this page has no single view
            // to wait for.
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            save(controller.get(), png);
        }
    }

    /**
     * The bot's page, opened as a host opens it, after the user asked question.
     */
    private static void showConversation(String question, File png) throws Exception {
        GarriMexSupport.showConversation(RuntimeEnvironment.getApplication());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try (ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class, intent).setup()) {
            HostActivity activity = controller.get();
            // The SDK's view ids are looked up by name at run time, so these strings must match
            // its layout names.
            RecyclerView list = activity.findViewById(ResResolver.getViewId("garrimex_rv_msg_list"));
            idleUntil(list::isShown);
            ((EditText) activity.findViewById(ResResolver.getViewId("garrimex_et_input"))).setText(question);
            activity.findViewById(ResResolver.getViewId("garrimex_btn_send")).performClick();
            // Waits until the list holds at least three items after the send. The extra second of
            // looper time below lets delayed posts, such as animations, settle before the capture.
            idleUntil(() -> list.getAdapter().getItemCount() >= 3);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            save(activity, png);
        }
    }

    /**
     * The agent's page: the user asks the bot for an agent, writes, and the agent (played here
     * through the stub's Java API) answers.
     */
    private static void showAgent(GarriMexStubServer stub, File png) throws Exception {
        GarriMexSupport.showConversation(RuntimeEnvironment.getApplication());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try (ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class, intent).setup()) {
            HostActivity activity = controller.get();
            // The list is looked up again on each check instead of being captured once, unlike in
            // showConversation.
            idleUntil(() -> activity.findViewById(ResResolver.getViewId("garrimex_rv_msg_list")).isShown());
            say(activity, "I want to talk to an agent");
            // The null check is needed because the refresh layout may not be present until the
            // conversation switches to the agent.
            idleUntil(() -> activity.findViewById(ResResolver.getViewId("garrimex_refresh_layout")) != null
                    && activity.findViewById(ResResolver.getViewId("garrimex_refresh_layout")).isShown());
            say(activity, "My order did not arrive");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The thread key is the app id and user key joined by a slash; for example, app id
            // "a1" and user key "k9" give "a1/k9".
            stub.agent().reply(AppConfig.appId + "/" + UserSession.userKey, "Hi, Amy here. Let me look into your order.");
            RecyclerView list = activity.findViewById(ResResolver.getViewId("garrimex_rv_msg_list"));
            idleUntil(() -> list.getAdapter().getItemCount() >= 3);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            save(activity, png);
        }
    }

    private static void say(Activity activity, String text) {
        ((EditText) activity.findViewById(ResResolver.getViewId("garrimex_et_input"))).setText(text);
        activity.findViewById(ResResolver.getViewId("garrimex_btn_send")).performClick();
    }

    private static void save(Activity activity, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's current size, so the activity must already be laid
        // out: Android rejects a width or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // getAbsoluteFile gives a bare name such as "x.png" a parent folder; otherwise
        // getParentFile would return null.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + png.getPath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    /**
     * Polls at most 200 times, 50 ms apart, for about 10 s. On timeout it simply returns without
     * failing, and the caller goes on with the state as it stands.
     */
    private static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives background threads, such as network callbacks, time to post their
            // work before the next idle runs it.
            Thread.sleep(50);
        }
    }
}
