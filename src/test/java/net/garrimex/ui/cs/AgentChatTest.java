/*
 * Drives the agent conversation in HostActivity end to end. Sending "Talk to an agent" to the bot
 * makes the host container switch to ConversationFragment, and the stub's HelpDeskAgent plays the
 * desk through its Java API: acknowledging, replying, withdrawing, finishing and recording
 * ratings. The first test is one long ordered scenario in which most steps read the last row of
 * MessageListAdapter, so each step depends on the rows earlier steps added. The second test sends
 * links mixed with text, closes the activity, and checks that the history loaded in a new activity
 * gives each part its own row. idleUntil advances the main looper's clock and sleeps for real so
 * background work can post its results back.
 */
package net.garrimex.ui.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import net.garrimex.TestHost;
import net.garrimex.common.AppConfig;
import net.garrimex.common.UserSession;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.cs.ConversationMsg;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.event.EventType;
import net.garrimex.init.GarriMexSupport;
import net.garrimex.stub.GarriMexStubServer;
import net.garrimex.stub.HelpDeskAgent;
import net.garrimex.ui.HostActivity;
import net.garrimex.ui.adapter.MessageListAdapter;
import net.garrimex.ui.helper.AttachmentPickerFile;
import net.garrimex.ui.preview.PreviewActivity;
import net.garrimex.ui.preview.data.PreviewInfo;
import net.garrimex.ui.webkit.GarriMexWebFragment;
import net.garrimex.ui.widget.GarriMexRatingBar;
import net.garrimex.utils.ResResolver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The agent's page, reached from the bot through 1008, against the stub's help desk
 * (its agent played through its Java API); the row menus there (a reply, a picture's copy).
 */
@RunWith(RobolectricTestRunner.class)
public class AgentChatTest {
    private GarriMexStubServer stub;

    @After
    public void tearDown() {
        // The CONVERSATION_START and MESSAGE_ARRIVAL listeners of the first test are removed by
        // event type.
        GarriMexSupport.unregisterAsyncEventListener(EventType.CONVERSATION_START);
        GarriMexSupport.unregisterAsyncEventListener(EventType.MESSAGE_ARRIVAL);
        stub.stop();
    }

    @Test
    public void agentChatAcknowledgesRetriesSendsImagesWithdrawsAndTakesTheRating() throws Exception {
        stub = TestHost.startAndInit();
        AtomicReference<String> started = new AtomicReference<>();
        AtomicReference<String> arrived = new AtomicReference<>();
        GarriMexSupport.registerAsyncEventListener(EventType.CONVERSATION_START, (data, ack) -> started.set(data));
        GarriMexSupport.registerAsyncEventListener(EventType.MESSAGE_ARRIVAL, (data, ack) -> arrived.set(data));
        GarriMexSupport.showConversation(RuntimeEnvironment.getApplication());
        // Built from the intent that showConversation started on the application, then driven
        // through setup.
        HostActivity activity = Robolectric.buildActivity(HostActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        idleUntil(() -> activity.findViewById(id("garrimex_rv_msg_list")).isShown());
        // the bot's own action: the help desk hands over, no local answer
        say(activity, "Talk to an agent");
        // Waits until the host container holds a ConversationFragment with a view and its refresh
        // layout is shown, which marks the handover.
        idleUntil(() -> page(activity) instanceof ConversationFragment && page(activity).getView() != null
                && activity.findViewById(id("garrimex_refresh_layout")).isShown());
        RecyclerView list = activity.findViewById(id("garrimex_rv_msg_list"));
        MessageListAdapter adapter = (MessageListAdapter) list.getAdapter();
        HelpDeskAgent agent = stub.agent();
        // The HelpDeskAgent calls address the user as app id, a slash and the session's userKey.
        String user = AppConfig.appId + "/" + UserSession.userKey;

        // acknowledged by the agent's desk
        say(activity, "Hello");
        // The row is captured right after sending, so the wait below watches this same object
        // change status.
        ConversationMsg hello = last(adapter);
        // Status 1003 is what the row reaches once the agent's desk acknowledges.
        idleUntil(() -> hello.getMsgStatus() == 1003);

        // unacknowledged: failed after 20 s, then retried
        agent.setAcknowledging(false);
        say(activity, "Are you there?");
        ConversationMsg unanswered = last(adapter);
        // Advances the main looper 21 seconds of its clock, past the 20 s window, without real
        // waiting; the row then holds status 1002.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(1002, unanswered.getMsgStatus());
        // Acknowledging is turned back on before the retry, so the resent message can reach 1003.
        agent.setAcknowledging(true);
        // The retry icon is in the last row's view.
        list.findViewHolderForAdapterPosition(adapter.getItemCount() - 1).itemView
                .findViewById(id("garrimex_iv_msg_retry")).performClick();
        // The last row after the retry holds the same text and status 1003.
        idleUntil(() -> last(adapter).getMsgStatus() == 1003 && "Are you there?".equals(last(adapter).getMsgContent()));

        // an image: compressed, uploaded and sent
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 40 by 30 PNG is written so the picked file can be compressed and uploaded.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ((ConversationFragment) page(activity)).onPickSuccess(new AttachmentPickerFile(image.getPath()), null);
        // Waits for the last row to be type 6 and acknowledged.
        idleUntil(() -> last(adapter).getMsgType() == 6 && last(adapter).getMsgStatus() == 1003);
        // The agent received the picture as a link under the stub's base URL.
        assertTrue(agent.userMessages(user).get(2).startsWith(stub.baseUrl()));
        ImageView picture = list.findViewHolderForAdapterPosition(adapter.getItemCount() - 1).itemView
                .findViewById(id("garrimex_image_view"));
        // The picture loads asynchronously; the row's ImageView has no drawable until it does.
        idleUntil(() -> picture.getDrawable() != null);
        // a picture's menu: no select all, copy gives what a picture is quoted as
        View menu = longPress(list, adapter.getItemCount() - 1);
        // The menu for a picture row has no select all entry.
        assertNull(menu.findViewById(id("garrimex_tv_select_all")));
        menu.findViewById(id("garrimex_tv_copy")).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("[Image]", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // a video's row rebound to the picture while the video's first frame is read: the picture
        // stays and opens its own preview
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // The picked video file holds 64 zero bytes.
            out.write(new byte[64]);
        }
        ((ConversationFragment) page(activity)).onPickSuccess(new AttachmentPickerFile(video.getPath()), null);
        idleUntil(() -> last(adapter).getMsgType() == 7 && last(adapter).getMsgStatus() == 1003);
        // The picture row is the one just before the video row.
        int pictureRow = adapter.getItemCount() - 2;
        ViewHolder row = (ViewHolder) list.findViewHolderForAdapterPosition(pictureRow + 1);
        // Binding the video's position and then the picture's to the same holder has the row
        // reused while the video's first frame is still being read.
        adapter.onBindViewHolder(row, pictureRow + 1);
        adapter.onBindViewHolder(row, pictureRow);
        ImageView rebound = row.itemView.findViewById(id("garrimex_image_view"));
        idleUntil(() -> rebound.getDrawable() != null);
        // A real pause lets any late frame result arrive, and idling runs what it posted; the
        // click after it must still open the picture's own preview.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        row.itemView.findViewById(id("garrimex_iv_holder")).performClick();
        PreviewInfo preview = (PreviewInfo) shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getSerializableExtra(PreviewActivity.EXTRA_PREVIEW_INFO);
        // The preview's url equals the picture row's content.
        assertEquals(((ConversationMsg) adapter.getDataList().get(pictureRow)).getMsgContent(), preview.getUrl());

        // the agent's answer, and one withdrawn
        long amyTime = agent.reply(user, "Hi, Amy here: https://help.garrimex.net/login-guide");
        // The agent's reply shows up as a type 10 row with its text.
        idleUntil(() -> last(adapter).getMsgType() == 10 && last(adapter).getMsgContent().startsWith("Hi, Amy here"));
        // Position of the agent's reply, used later for its menu and its link.
        int amy = adapter.getItemCount() - 1;
        idleUntil(() -> arrived.get() != null);
        // The MESSAGE_ARRIVAL payload counts one message, and CONVERSATION_START carried the text
        // that asked for an agent.
        assertEquals(1, new JSONObject(arrived.get()).getInt("msgCount"));
        assertEquals("Talk to an agent", new JSONObject(started.get()).getString("message"));

        // Reply on the agent's row: its text above the input, then the next message quotes it
        longPress(list, amy).findViewById(id("garrimex_tv_reply")).performClick();
        TextView quoteLine = activity.findViewById(id("garrimex_tv_quote"));
        // After Reply the quote line above the input is shown with the agent's text.
        assertTrue(quoteLine.isShown() && quoteLine.getText().toString().startsWith("Hi, Amy here"));
        say(activity, "Thanks");
        idleUntil(() -> last(adapter).getMsgStatus() == 1003);
        // Sending the message hides the quote line.
        assertFalse(quoteLine.isShown());
        java.util.List<String> sent = stub.data().received("mqtt:chat.private");
        // The last message sent on "mqtt:chat.private" refers to the agent's reply through
        // refMsgId, equal to the time agent.reply returned.
        assertEquals(String.valueOf(amyTime), new JSONObject(sent.get(sent.size() - 1)).getString("refMsgId"));
        // The new row's holder must exist before its quote view can be read.
        idleUntil(() -> list.findViewHolderForAdapterPosition(adapter.getItemCount() - 1) != null);
        TextView quoted = list.findViewHolderForAdapterPosition(adapter.getItemCount() - 1).itemView
                .findViewById(id("garrimex_quote_view"));
        idleUntil(() -> quoted.isShown() && quoted.getText().toString().startsWith("Hi, Amy here"));
        long withdrawn = agent.reply(user, "Wrong window");
        // agent.reply returns the message's timestamp, which identifies the last row and then the
        // withdrawal.
        idleUntil(() -> last(adapter).getTimestamp() == withdrawn);
        agent.withdraw(user, withdrawn);
        // After the withdrawal the last row no longer carries that timestamp.
        idleUntil(() -> last(adapter).getTimestamp() != withdrawn);

        // the ticket ends; the rating goes to the desk
        agent.finish(user);
        // Finishing the ticket shows the rating bar.
        idleUntil(() -> activity.findViewById(id("garrimex_ll_rate")).isShown());
        Button rate = activity.findViewById(id("garrimex_btn_go_rate"));
        assertEquals(ResResolver.getString("garrimex_rate_button"), rate.getText().toString());
        // The button's text colour differs from its background's fill colour.
        assertNotEquals(rate.getCurrentTextColor(), ((GradientDrawable) rate.getBackground()).getColor().getDefaultColor());
        rate.performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        GarriMexRatingBar stars = dialog.findViewById(id("garrimex_rating_bar"));
        // Child 3 of the rating bar is the fourth star, which the desk records as starIndex 4.
        stars.getChildAt(3).performClick();
        ((EditText) dialog.findViewById(id("garrimex_et_feedback"))).setText("Quick and kind");
        dialog.findViewById(id("garrimex_tv_confirm")).performClick();
        idleUntil(() -> agent.rating(user) != null);
        JSONObject rating = agent.rating(user);
        assertEquals(4, rating.getInt("starIndex"));
        assertEquals("Quick and kind", rating.getString("elseMsg"));
        // After rating, the bottom input area is hidden.
        assertFalse(activity.findViewById(id("garrimex_ll_bottom")).isShown());

        // a link in the agent's row opens the web page
        list.scrollToPosition(amy);
        idleUntil(() -> list.findViewHolderForAdapterPosition(amy) != null);
        // The agent row's text view is found by the id Integer.MAX_VALUE; clicking its first
        // ClickableSpan opens the link.
        TextView text = list.findViewHolderForAdapterPosition(amy).itemView.findViewById(Integer.MAX_VALUE);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        idleUntil(() -> page(activity) instanceof GarriMexWebFragment);
        // The web fragment receives the clicked link in its intent_url argument.
        assertEquals("https://help.garrimex.net/login-guide", page(activity).getArguments().getString("intent_url"));
    }

    @Test
    public void linksAmongTextKeepTheirRowsLiveAndOnReturn() throws Exception {
        stub = TestHost.startAndInit();
        ActivityController<HostActivity> first = openConversation();
        idleUntil(() -> first.get().findViewById(id("garrimex_rv_msg_list")).isShown());
        say(first.get(), "Talk to an agent");
        idleUntil(() -> page(first.get()) instanceof ConversationFragment
                && first.get().findViewById(id("garrimex_refresh_layout")).isShown());
        MessageListAdapter adapter = (MessageListAdapter) ((RecyclerView) first.get()
                .findViewById(id("garrimex_rv_msg_list"))).getAdapter();
        String user = AppConfig.appId + "/" + UserSession.userKey;
        // a reply that starts with a link and ends with a picture's link is rich text
        String steps = "https://help.garrimex.net/login-guide then tap https://help.garrimex.net/step.png";
        // The agent's reply is a link, some text and a picture's link.
        stub.agent().reply(user, steps);
        idleUntil(() -> steps.equals(last(adapter).getMsgContent()));
        // Such a reply stays one row of type 10.
        assertEquals(10, last(adapter).getMsgType());
        // the user's text, a picture's link and a video's link
        String picture = stub.baseUrl() + "/files/shot.png";
        String video = stub.baseUrl() + "/files/clip.mp4";
        // The user's message joins text, a picture link and a video link with semicolons.
        say(first.get(), "My screen;" + picture + ";" + video);
        idleUntil(() -> last(adapter).getMsgStatus() == 1003);
        // The first activity is destroyed so the second loads the conversation again.
        first.pause().stop().destroy();

        // on return the history gives each its own row
        ActivityController<HostActivity> second = openConversation();
        // Waits for more than three rows in the new activity's list.
        idleUntil(() -> page(second.get()) instanceof ConversationFragment
                && ((RecyclerView) second.get().findViewById(id("garrimex_rv_msg_list"))).getAdapter().getItemCount() > 3);
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (Message message : ((MessageListAdapter) ((RecyclerView) second.get()
                .findViewById(id("garrimex_rv_msg_list"))).getAdapter()).getDataList()) {
            // Each row is recorded as its type and content.
            rows.add(message.getMsgType() + " " + message.getContent());
        }
        // containsAll leaves other rows and the order aside; the user's message must come back as
        // a type 2 text row, a type 6 picture row and a type 7 video row.
        assertTrue(rows.toString(), rows.containsAll(java.util.List.of("10 " + steps, "2 My screen",
                "6 " + picture, "7 " + video)));
    }

    private static ActivityController<HostActivity> openConversation() {
        GarriMexSupport.showConversation(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(HostActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    /**
     * Fills the input, then clicks send, the same path a user's typing takes.
     */
    private static void say(HostActivity activity, String text) {
        ((EditText) activity.findViewById(id("garrimex_et_input"))).setText(text);
        activity.findViewById(id("garrimex_btn_send")).performClick();
    }

    /** Long-presses the row's message; returns the menu. */
    private static View longPress(RecyclerView list, int position) {
        // Long-clicks the message's root container; the menu is the latest popup window
        // Robolectric recorded.
        list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(id("garrimex_message_root_container")).performLongClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static Fragment page(HostActivity activity) {
        // The fragment in the host container is the current page.
        return activity.getSupportFragmentManager().findFragmentById(id("garrimex_host_container"));
    }

    private static ConversationMsg last(MessageListAdapter adapter) {
        java.util.List<Message> data = adapter.getDataList();
        // The last row, cast to ConversationMsg; the callers use it only after the handover.
        return (ConversationMsg) data.get(data.size() - 1);
    }

    private static int id(String name) {
        return ResResolver.getViewId(name);
    }

    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds, each advancing the looper's clock 100 ms and sleeping 50 ms, so up
        // to 20 s of looper time and 10 s of real time; the final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue("condition reached in time", condition.getAsBoolean());
    }
}
