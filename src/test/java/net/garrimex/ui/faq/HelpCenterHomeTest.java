/*
 * Opens the help center through GarriMexSupport and checks its home RecyclerView. The first test
 * requires the modules to follow the template's componentSort order from the stub's config and
 * carry the stub's data, a home statistic to reach the stub, and a player-level push to refetch
 * the home. The second test runs without login and checks that empty ticket and task cards
 * collapse and that the self-service item opens the bot with its question. Each test stores its
 * controller in host, which tearDown finishes and destroys before stopping the stub.
 */
package net.garrimex.ui.faq;

import static net.garrimex.TestHost.idleUntil;
import static net.garrimex.TestHost.login;
import static net.garrimex.TestHost.startAndInit;
import static net.garrimex.ui.faq.HelpCenterTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.garrimex.core.net.mqtt.config.MqttConfig;
import net.garrimex.core.net.mqtt.config.MqttTopicConfig;
import net.garrimex.data.track.statistic.TrackType;
import net.garrimex.init.GarriMexSupport;
import net.garrimex.stub.GarriMexStubServer;
import net.garrimex.ui.HostActivity;
import net.garrimex.ui.cs.ElvaBotFragment;
import net.garrimex.utils.ResResolver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The home shows the template's modules in its order, filled from the server's data, under
 * the help center's title; it is counted and refetched on the help desk's push. Its self-service
 * question goes to the bot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class HelpCenterHomeTest {
    private GarriMexStubServer stub;
    private ActivityController<HostActivity> host;

    @Before
    public void setUp() throws Exception {
        stub = startAndInit();
    }

    /** The user leaves the SDK's pages. */
    @After
    public void tearDown() {
        // finish plus the lifecycle calls mirror the user leaving, so the activity's closing work
        // runs while the stub is still up.
        host.get().finish();
        host.pause().stop().destroy();
        stub.stop();
    }

    @Test
    public void homeShowsTheTemplatesModulesWithTheServersData() throws Exception {
        login("player_1");
        host = open(() -> GarriMexSupport.showHelpCenter(app()));
        HostActivity activity = host.get();
        final RecyclerView list = find(activity.getWindow().getDecorView(), "garrimex_rv_faq_home");
        String summary = "We have refunded the purchase; it can take a few days to show.";
        idleUntil(() -> texts(list).contains(summary) && texts(list).contains("Server maintenance"));

        // Maps each template componentId to the id of the view that renders it; both FAQ
        // components map to the same container.
        Map<String, String> rowIds = new HashMap<>();
        rowIds.put("searchBar", "garrimex_fake_search_module");
        rowIds.put("userInfoBar", "garrimex_user_profile_module");
        rowIds.put("bulletinBar", "garrimex_announcement_outer");
        rowIds.put("inTicket", "garrimex_in_ticket_module");
        rowIds.put("inTaskCenter", "garrimex_in_task_center_module");
        rowIds.put("selfService", "garrimex_self_service_module");
        rowIds.put("faqList", "garrimex_faq_module_outer");
        rowIds.put("faqSectionList", "garrimex_faq_module_outer");
        JSONArray sort = new JSONObject(stub.data().configFile("22")).getJSONObject("help").getJSONObject("componentSort").getJSONArray("vertical");
        List<Integer> expected = new ArrayList<>();
        // Builds the expected order by scanning no = 0, 1, 2, … and, for each, adding every entry
        // with that no in array order. For example, entries {no 1, searchBar} and {no 0,
        // bulletinBar} give bulletinBar's id, then searchBar's. The loop stops only once every
        // entry is placed, so the nos must be non-negative.
        for (int no = 0; expected.size() < sort.length(); no++) {
            for (int i = 0; i < sort.length(); i++) {
                if (sort.getJSONObject(i).getInt("no") == no) {
                    expected.add(ResResolver.getViewId(rowIds.get(sort.getJSONObject(i).getString("componentId"))));
                }
            }
        }
        // Each row's first child is its module, and hidden modules are skipped. The tall screen
        // set by @Config lets every row be laid out as a child, so no module is missed for lying
        // below the bottom edge.
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View module = ((ViewGroup) list.getChildAt(i)).getChildAt(0);
            if (module.getVisibility() == View.VISIBLE) {
                shown.add(module.getId());
            }
        }
        assertEquals(expected, shown);
        assertTrue(texts(list).contains("How do I reset my password?"));
        assertTrue(texts(list).contains("Ask the assistant"));
        TextView title = find(activity.getWindow().getDecorView(), "garrimex_tv_host_title");
        assertEquals("GarriMex Help Center", title.getText().toString());
        idleUntil(() -> statistic(stub, TrackType.TRACK_HELP_CENTER_HOME) != null);

        // the help center alone holds the help desk's pushes: a task's change refetches the home
        idleUntil(() -> MqttConfig.getInstance().isConnected());
        // Counted before the push, so only a request made after it can pass the wait below.
        int fetched = stub.data().received("/sdk/api/v1/help/home").size();
        push(stub, MqttTopicConfig.getInstance().getPlayerLevelNotifyTopic(), "ongoingTaskRefresh");
        idleUntil(() -> {
            // Each poll also advances the main looper's clock by half a second, so work the push
            // schedules with a delay gets to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return stub.data().received("/sdk/api/v1/help/home").size() > fetched;
        });
    }

    @Test
    public void selfServiceQuestionGoesToTheBot() throws Exception {
        // a user with no open ticket: the bot page stays with the bot and asks the item's question
        host = open(() -> GarriMexSupport.showHelpCenter(app()));
        HostActivity activity = host.get();
        final RecyclerView list = find(activity.getWindow().getDecorView(), "garrimex_rv_faq_home");
        idleUntil(() -> texts(list).contains("Ask the assistant"));
        // no open ticket nor task: their cards are hidden and their rows take no height
        for (String card : new String[]{"garrimex_in_ticket_module", "garrimex_in_task_center_module"}) {
            assertEquals(View.GONE, find(list, card).getVisibility());
            // findContainingItemView gives the RecyclerView row that holds the card; a height of 0
            // shows that the row itself collapsed, not just the card.
            assertEquals(0, list.getLayoutManager().findContainingItemView(find(list, card)).getHeight());
        }
        View item = withText(list, "Ask the assistant").get(0);
        // Climbs from the text to its nearest clickable ancestor, which gets the click.
        while (!item.isClickable()) {
            item = (View) item.getParent();
        }
        item.performClick();
        idleUntil(() -> page(activity) instanceof ElvaBotFragment && stub.data().received("mqtt:alice.message.chat")
                .toString().contains("How do I contact support?"));
        idleUntil(() -> statistic(stub, TrackType.TRACK_HELP_CENTER_SELF_SERVICE_CLICK) != null);
        // The click statistic's extendData must carry the actionType rpa.
        assertEquals("rpa", statistic(stub, TrackType.TRACK_HELP_CENTER_SELF_SERVICE_CLICK)
                .getJSONObject("extendData").getString("actionType"));
    }
}
