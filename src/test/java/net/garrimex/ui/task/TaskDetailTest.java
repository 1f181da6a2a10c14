/*
 * Drives the task detail page inside HostActivity under Robolectric against a local stub server
 * and checks two things: what each tap shows on screen, and the JSON bodies the stub records under
 * each API path. The one test works on task T1001 first. It then edits the stub's data so the next
 * task's content carries the uploaded picture's URL, and opens T1002. Most waits poll a condition
 * through TestHost.idleUntil instead of sleeping.
 */
package net.garrimex.ui.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import net.garrimex.TestHost;
import net.garrimex.data.model.rpa.msg.utils.SpanSize;
import net.garrimex.stub.GarriMexStubServer;
import net.garrimex.ui.HostActivity;
import net.garrimex.ui.task.widget.TaskEvaluateServiceView;
import net.garrimex.ui.widget.GarriMexRatingBar;
import net.garrimex.utils.ResResolver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * On an ongoing task the user urges and replies with a file, which asks the
 * read permission under the rationale banner first, then with a picture; on a finished one the user answers the
 * resolve question and rates. Each action reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskDetailTest {
    /**
     * The prefix of the task endpoints whose recorded bodies the assertions read. For example, API
     * + "reply" is the key whose list holds reply bodies in arrival order, so get(0) is the first
     * and get(1) the second.
     */
    private static final String API = "/sdk/api/v1/task/";
    private GarriMexStubServer stub;

    @Before
    public void setUp() throws Exception {
        // The rationale banner reads the activity's display, which only activity contexts have.
        System.setProperty("robolectric.createActivityContexts", "true");
        // A new stub server per test, so no state or recorded request carries over from another
        // test.
        stub = TestHost.startAndInit();
        TestHost.login("player_1");
    }

    @After
    public void tearDown() {
        // System properties are global to the JVM, so this one is cleared to keep it from reaching
        // test classes that run later.
        System.clearProperty("robolectric.createActivityContexts");
        // Stops the MQTT broker and the HTTP server, with its threads, that setUp started.
        stub.stop();
    }

    @Test
    public void urgeReplyWithAFileResolveAndRateReachTheServer() throws Exception {
        try (ActivityController<HostActivity> controller = open("T1001")) {
            HostActivity activity = controller.get();
            RecyclerView replies = view(activity, "garrimex_rv_reply");
            // Waits for the page's first load of replies; the later wait for a count of 2 is
            // measured against this single row.
            TestHost.idleUntil(() -> replies.getAdapter().getItemCount() == 1);

            view(activity, "garrimex_iv_helpful").performClick();
            // Read right after the click, before the looper runs, so this text comes from the
            // view's own update and not from a server answer.
            assertEquals("+3", ((TextView) view(activity, "garrimex_tv_helpful_count")).getText().toString());
            // Runs main-looper work posted with a delay of up to 500 ms, which the feedback
            // request below needs before it reaches the stub.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            TestHost.idleUntil(() -> !stub.data().received(API + "feedback").isEmpty());
            assertEquals(3, new JSONObject(stub.data().received(API + "feedback").get(0)).getInt("count"));

            view(activity, "garrimex_btn_reply").performClick();
            // The reply composer is the most recently shown dialog; tapping its attach icon starts
            // the permission flow.
            Dialog composer = ShadowDialog.getLatestDialog();
            composer.findViewById(ResResolver.getViewId("garrimex_iv_attach")).performClick();
            View decor = activity.getWindow().getDecorView();
            // The rationale banner is on the decor view before the permission request is seen.
            assertNotNull(decor.findViewById(ResResolver.getViewId("garrimex_permission_overlay_bar")));
            ShadowActivity shadow = shadowOf(activity);
            // The request is made after the banner appears, so this polls until the shadow has
            // recorded it.
            TestHost.idleUntil(() -> shadow.getLastRequestedPermission() != null);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            // Robolectric only records permission requests, so the test grants them in the shadow
            // and then delivers the callback itself.
            shadow.grantPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
            // The banner is gone once the permission result arrives.
            assertNull(decor.findViewById(ResResolver.getViewId("garrimex_permission_overlay_bar")));

            File file = new File(activity.getCacheDir(), "receipt.txt");
            Files.writeString(file.toPath(), "charged twice");
            // Answers the picker that the granted permission opened with a file URI. The filename
            // asserted below is this file's name.
            shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(file)));
            TestHost.idleUntil(() -> !stub.data().received(API + "reply").isEmpty());
            JSONObject reply = new JSONObject(stub.data().received(API + "reply").get(0));
            assertEquals("T1001", reply.getString("taskCode"));
            assertEquals("receipt.txt", reply.getJSONArray("attachments").getJSONObject(0).getString("filename"));
            // The sent reply shows as a second row beside the one loaded first.
            TestHost.idleUntil(() -> replies.getAdapter().getItemCount() == 2);

            // A picture: its size is read from the file, and the stub keeps it byte for byte.
            File picture = new File(activity.getCacheDir(), "screen.png");
            // A 40 by 30 image; the width asserted below must match the file's pixels.
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
            view(activity, "garrimex_btn_reply").performClick();
            // No permission step this time: the grant from the first attach still holds in the
            // shadow, so the picker is opened directly.
            ShadowDialog.getLatestDialog().findViewById(ResResolver.getViewId("garrimex_iv_attach")).performClick();
            shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(picture)));
            TestHost.idleUntil(() -> stub.data().received(API + "reply").size() == 2);
            JSONObject image = new JSONObject(stub.data().received(API + "reply").get(1))
                    .getJSONArray("attachments").getJSONObject(0);
            assertEquals(40, image.getInt("width"));
            // The stub keeps each upload under its URL's path; the stored bytes must equal the
            // file's bytes.
            assertArrayEquals(Files.readAllBytes(picture.toPath()),
                    stub.data().file(URI.create(image.getString("url")).getPath()));
            // Locks the stub's data, which its HTTP threads read under the same lock, while the
            // seeded task is edited.
            synchronized (stub.data()) {
                JSONObject finished = stub.data().root().getJSONObject("taskCenter").getJSONObject("users")
                        .getJSONObject("player_1").getJSONArray("tasks").getJSONObject(1);
                // Appending the picture's URL to the content is what the next block expects to
                // find as a single clickable span on T1002's text.
                finished.put("content", finished.getString("content") + " " + image.getString("url"));
            }
        }

        try (ActivityController<HostActivity> controller = open("T1002")) {
            // The task's text keeps the width it had beside the placeholder once its picture loads.
            ViewGroup content = view(controller.get(), "garrimex_ll_task_content");
            // Waits until the content holds a single text view and its text carries exactly one
            // clickable span, the link to the picture.
            TestHost.idleUntil(() -> content.getChildCount() == 1 && ((Spanned) ((TextView) content.getChildAt(0)).getText())
                    .getSpans(0, ((TextView) content.getChildAt(0)).length(), ClickableSpan.class).length == 1);
            assertEquals(SpanSize.getRightfulMaxWidthForText(controller.get(), true), content.getChildAt(0).getLayoutParams().width);
            ViewGroup bottom = view(controller.get(), "garrimex_bottom_container");
            TestHost.idleUntil(() -> bottom.getChildCount() == 1);
            bottom.findViewById(ResResolver.getViewId("garrimex_btn_resolve_yes")).performClick();
            // Answering yes replaces the resolve question in the bottom container with the service
            // evaluation view.
            assertTrue(bottom.getChildAt(0) instanceof TaskEvaluateServiceView);
            GarriMexRatingBar stars = bottom.findViewById(ResResolver.getViewId("garrimex_rating_bar"));
            // Child 3 is the fourth star, which matches the star value of 4 asserted below.
            stars.getChildAt(3).performClick();
            bottom.findViewById(ResResolver.getViewId("garrimex_btn_confirm")).performClick();
            TestHost.idleUntil(() -> !stub.data().received(API + "evaluate").isEmpty());
            assertEquals(1, new JSONObject(stub.data().received(API + "resolve").get(0)).getInt("playerResolveType"));
            assertEquals(4, new JSONObject(stub.data().received(API + "evaluate").get(0)).getInt("star"));
            // After confirming, the bottom container is emptied.
            assertEquals(0, bottom.getChildCount());
        }
    }

    private static ActivityController<HostActivity> open(String taskCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostActivity.class)
                .putExtra(HostActivity.EXTRA_PAGE, 1010)
                .putExtra("task_code", taskCode);
        // setup() runs the activity through create, start, resume and visible, so its views exist
        // when this returns.
        return Robolectric.buildActivity(HostActivity.class, intent).setup();
    }

    private static <T extends View> T view(Activity activity, String id) {
        // The caller's variable type fixes T, so a view of another type fails with
        // ClassCastException at the caller; an id missing from the layout gives null.
        return activity.findViewById(ResResolver.getViewId(id));
    }
}
