/*
 * Opens a closed ticket's conversation in HostActivity against the stub server and checks how its
 * rows behave: a long press offers a copy menu that fills the clipboard, pull-to-refresh asks for
 * the older page, closing the page dismisses that menu, and a link in a message posts a
 * page-hopping event. setUp starts the stub, logs in, builds the activity with the ticket id extra
 * and waits for the first 20 rows. The tests then reach rows through longPress and messageText,
 * which search only the rows currently attached to the RecyclerView.
 */
package net.garrimex.ui.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;

import net.garrimex.TestHost;
import net.garrimex.core.util.bus.event.EventCenter;
import net.garrimex.data.event.PageHoppingEvent;
import net.garrimex.stub.GarriMexStubServer;
import net.garrimex.ui.HostActivity;
import net.garrimex.utils.ResResolver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A past ticket's conversation in HostActivity (page 1012), against the stub's
 * conversation of ticket 9001 (25 records, 20 a page).
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryConversationTest {
    private static final String DETAIL = "/sdk/api/v1/history/detail";

    private GarriMexStubServer stub;
    private ActivityController<HostActivity> controller;
    private RecyclerView list;

    /**
     * Waiting for exactly 20 items means each test starts after the first page is bound, so the
     * later wait for 25 can only be met by the older page.
     */
    @Before
    public void setUp() throws Exception {
        stub = TestHost.startAndInit();
        TestHost.login("player_1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostActivity.class)
                .putExtra(HostActivity.EXTRA_PAGE, 1012)
                .putExtra("history_detail_ticket_id", "9001");
        controller = Robolectric.buildActivity(HostActivity.class, intent).setup();
        list = controller.get().findViewById(ResResolver.getViewId("garrimex_rv_msg_list"));
        TestHost.idleUntil(() -> list.getAdapter().getItemCount() == 20);
    }

    @After
    public void tearDown() {
        controller.close();
        stub.stop();
    }

    @Test
    public void longPressCopiesAndPullLoadsTheOlderPage() throws Exception {
        longPress("Have a nice day!");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(ResResolver.getViewId("garrimex_tv_copy")).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Have a nice day!", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        SwipeRefreshLayout refresh = controller.get().findViewById(ResResolver.getViewId("garrimex_refresh_layout"));
        // SwipeRefreshLayout keeps its listener in the private field mListener; calling its
        // onRefresh directly runs the refresh without simulating a drag. If the field is renamed,
        // getDeclaredField throws NoSuchFieldException here.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // 25 is the 20 rows already shown plus the 5 remaining records of the stub's conversation.
        TestHost.idleUntil(() -> list.getAdapter().getItemCount() == 25);
        // the older page is asked for with the earliest time shown: record 6 of the conversation
        JSONObject second = new JSONObject(stub.data().received(DETAIL).get(1));
        assertEquals(1733000360000L, second.getLong("messageTime"));
    }

    @Test
    public void closingThePageDismissesTheRowMenu() throws Exception {
        longPress("Have a nice day!");
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup is kept from before, so its state can still be read after the whole closing
        // lifecycle has run.
        controller.pause().stop().destroy();
        // dismissed, so it has left the event bus
        assertFalse(menu.isShowing());
    }

    @Test
    public void linkInARowOpensTheWebPage() throws Exception {
        HopRecorder subscriber = new HopRecorder();
        // The finally block unregisters the recorder so the default EventBus does not keep
        // delivering to it in later tests.
        EventBus.getDefault().register(subscriber);
        try {
            // messageText only searches attached rows, so the list is scrolled before polling for
            // row 1.
            list.scrollToPosition(1);
            TestHost.idleUntil(() -> messageText("Please follow the steps on https://help.garrimex.net/login-guide") != null);
            TextView text = messageText("Please follow the steps on https://help.garrimex.net/login-guide");
            ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
            assertEquals(1009, subscriber.hop.getEventCode());
            assertEquals("https://help.garrimex.net/login-guide", subscriber.hop.getData().getString("intent_url"));
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static class HopRecorder {
        PageHoppingEvent hop;

        @Subscribe
        public void onEvent(EventCenter<?> event) {
            if (event instanceof PageHoppingEvent) {
                hop = (PageHoppingEvent) event;
            }
        }
    }

    /** Long-presses the row of the message shown in the list. */
    private void longPress(String text) throws InterruptedException {
        TestHost.idleUntil(() -> messageText(text) != null);
        View row = messageText(text);
        // Climbs from the text view to the row's root container, which gets the long press; the
        // loop assumes the text sits inside such a container.
        while (row.getId() != ResResolver.getViewId("garrimex_message_root_container")) {
            row = (View) row.getParent();
        }
        row.performLongClick();
    }

    /** The text view of a message shown in the list, or null. */
    private TextView messageText(String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row is searched for a view with id Integer.MAX_VALUE; rows without one give
            // null and are skipped, and the first exact text match wins.
            TextView view = list.getChildAt(i).findViewById(Integer.MAX_VALUE);
            if (view != null && text.equals(view.getText().toString())) {
                return view;
            }
        }
        return null;
    }
}
