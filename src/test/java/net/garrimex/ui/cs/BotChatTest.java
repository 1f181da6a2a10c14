/*
 * Drives the bot page of HostActivity, opened through GarriMexSupport.showConversation, against
 * the stub's help desk and broker. One ordered test sends a question answered from the desk's
 * FAQs, taps a typing hint, marks answers helpful and unhelpful, writes feedback, and on leaving
 * answers the resolved dialog, then checks what the stub recorded per path or topic. Rows are
 * found in MessageListAdapter and their buttons by the text shown, which clickInRow and findText
 * look up through the string resources. idleUntil advances the looper clock between checks so the
 * asynchronous replies land.
 */
package net.garrimex.ui.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.garrimex.TestHost;
import net.garrimex.data.model.cs.ElvaBotMsg;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.init.GarriMexSupport;
import net.garrimex.stub.GarriMexStubServer;
import net.garrimex.ui.HostActivity;
import net.garrimex.ui.adapter.MessageListAdapter;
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
 * The bot page opened through GarriMexSupport against the stub's help desk and broker.
 */
@RunWith(RobolectricTestRunner.class)
public class BotChatTest {
    private GarriMexStubServer stub;

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void botAnswersHintsMarksFeedbackAndResolveQuestion() throws Exception {
        // The stub is started in the test itself, and tearDown stops it.
        stub = TestHost.startAndInit();
        GarriMexSupport.showConversation(RuntimeEnvironment.getApplication());
        // HostActivity is built from the intent showConversation started on the application.
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        HostActivity activity = controller.get();
        EditText input = activity.findViewById(id("garrimex_et_input"));
        RecyclerView list = activity.findViewById(id("garrimex_rv_msg_list"));
        MessageListAdapter adapter = (MessageListAdapter) list.getAdapter();
        // the help desk's login answer ends the loading; the local welcome stays
        idleUntil(list::isShown);

        // not one of the local Q&A: the help desk's bot answers from its FAQs
        input.setText("I forgot my password");
        activity.findViewById(id("garrimex_btn_send")).performClick();
        // Waits for a bot row whose faqContentId is 5001 and keeps that row for the feedback
        // steps.
        ElvaBotMsg answer = botAnswer(adapter, "5001");

        // a hint while typing, tapped and sent
        input.setText("password");
        RecyclerView hints = activity.findViewById(id("garrimex_rv_faq_alert"));
        // Typing "password" shows the hint list once it has at least one child.
        idleUntil(() -> hints.isShown() && hints.getChildCount() > 0);
        String hint = ((TextView) hints.getChildAt(0)).getText().toString();
        hints.getChildAt(0).performClick();
        // The tapped hint appears as a type 3 row with the hint's text.
        assertTrue(contains(adapter.getDataList(), 3, hint));
        // Waits until the bot has answered the hint, so the last row is a bot row again.
        idleUntil(() -> lastOf(adapter) instanceof ElvaBotMsg);

        // helpful
        clickInRow(list, adapter.getDataList().indexOf(answer), "garrimex_faq_helpful");
        // Marking helpful sets the answer's status to 200.
        idleUntil(() -> answer.getMsgStatus() == 200);
        // The first like sent on "mqtt:alice.faq.like" carries isLike "1".
        assertEquals("1", received("mqtt:alice.faq.like", 0).getString("isLike"));

        // not helpful, then a written feedback
        input.setText("How can I reach the support team?");
        activity.findViewById(id("garrimex_btn_send")).performClick();
        ElvaBotMsg second = botAnswer(adapter, "5002");
        clickInRow(list, adapter.getDataList().indexOf(second), "garrimex_faq_unhelpful");
        // Marking unhelpful sets the second answer's status to 300, after which the feedback entry
        // is shown.
        idleUntil(() -> second.getMsgStatus() == 300);
        clickInRow(list, adapter.getDataList().indexOf(second), "garrimex_faq_feedback_entry");
        // The feedback dialog is the latest one Robolectric recorded.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(id("garrimex_et_feedback"))).setText("Say where Settings is");
        dialog.findViewById(id("garrimex_tv_confirm")).performClick();
        idleUntil(() -> !stub.data().received("/sdk/api/v1/faq/feedback").isEmpty());
        JSONObject feedback = new JSONObject(stub.data().received("/sdk/api/v1/faq/feedback").get(0));
        assertEquals("Say where Settings is", feedback.getString("Message"));
        // The feedback request carries the written text and the FAQ id 1002.
        assertEquals("1002", feedback.getString("FaqId"));

        // leaving asks whether the issue was resolved; the answer goes out with the logout
        activity.onBackPressed();
        // Confirms the resolved question in the dialog shown on back.
        ShadowDialog.getLatestDialog().findViewById(id("garrimex_tv_confirm")).performClick();
        assertTrue(activity.isFinishing());
        // Destroying the activity leads to the logout that carries the answer.
        controller.pause().stop().destroy();
        idleUntil(() -> !stub.data().received("mqtt:logout").isEmpty());
        // The first logout message carries resolveType 1.
        assertEquals(1, received("mqtt:logout", 0).getInt("resolveType"));
    }

    private ElvaBotMsg botAnswer(MessageListAdapter adapter, String faqContentId) throws Exception {
        // Waits until the last row is a bot row with the given faqContentId, then returns it.
        idleUntil(() -> lastOf(adapter) instanceof ElvaBotMsg
                && faqContentId.equals(((ElvaBotMsg) lastOf(adapter)).getFaqContentId()));
        return (ElvaBotMsg) lastOf(adapter);
    }

    private static Message lastOf(MessageListAdapter adapter) {
        List<Message> data = adapter.getDataList();
        return data.get(data.size() - 1);
    }

    private static boolean contains(List<Message> data, int type, String content) {
        for (Message message : data) {
            // True when a row has both the given type and exactly the given content.
            if (message.getMsgType() == type && message.getContent().equals(content)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scrolls so the row is laid out, then clicks the view showing the string resource's text.
     */
    private void clickInRow(RecyclerView list, int position, String textName) throws Exception {
        list.scrollToPosition(position);
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        View target = findText(row, ResResolver.getString(textName));
        // The assert names the missing text when the row does not show it.
        assertTrue(textName + " shown", target != null);
        target.performClick();
    }

    private static View findText(View view, String text) {
        // Depth-first search from the given view; the first view whose text matches wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // Only ViewGroups have children to search; other views end the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private JSONObject received(String path, int index) throws Exception {
        // Parses the recorded body at the given index for the path or topic.
        return new JSONObject(stub.data().received(path).get(index));
    }

    private static int id(String name) {
        return ResResolver.getViewId(name);
    }

    /**
     * Runs the main looper, its clock moving on, until the condition holds (ten seconds at most).
     */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 100 ms looper time and 50 ms real sleep, so about 10 s of real
        // waiting before the final assert.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue("condition reached in time", condition.getAsBoolean());
    }
}
