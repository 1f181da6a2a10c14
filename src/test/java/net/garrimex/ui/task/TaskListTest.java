/*
 * Opens the task list page in HostActivity twice against a fresh stub server. First it opens from
 * the history entry and checks the rows' names from top to bottom. Then it marks player_1's first
 * task Completed in the stub's data, opens from the ongoing entry, and checks the empty state.
 */
package net.garrimex.ui.task;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.TestHost;
import net.garrimex.stub.GarriMexStubServer;
import net.garrimex.ui.HostActivity;
import net.garrimex.utils.ResResolver;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The task list opened from the home's entries lists what the server holds for that
 * entry; a list the server has nothing for shows the empty state.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskListTest {
    private GarriMexStubServer stub;

    @Before
    public void setUp() throws Exception {
        stub = TestHost.startAndInit();
        TestHost.login("player_1");
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void historyTasksListTheServersFinishedTasksAndAnEmptyListShowsTheEmptyState() throws Exception {
        try (ActivityController<HostActivity> page = open("faq_home_profile_history_task")) {
            RecyclerView list = page.get().findViewById(ResResolver.getViewId("garrimex_rv_task_list"));
            // Waits on both the adapter's count and the laid-out children, because the names are
            // read from child views, and rows not yet laid out are not children.
            TestHost.idleUntil(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
            List<String> titles = new ArrayList<>();
            // Child views come in layout order, so the list of names follows the rows from top to
            // bottom.
            for (int i = 0; i < list.getChildCount(); i++) {
                titles.add(((TextView) list.getChildAt(i).findViewById(ResResolver.getViewId("garrimex_tv_name"))).getText().toString());
            }
            assertEquals(List.of("Purchase charged twice", "Name change request"), titles);
        }

        // Locks the stub's data as its request handlers do while the seeded task is edited.
        synchronized (stub.data()) {
            JSONArray tasks = stub.data().root().getJSONObject("taskCenter").getJSONObject("users")
                    .getJSONObject("player_1").getJSONArray("tasks");
            // With its status set to Completed, the ongoing list that the next page asks for comes
            // back with no items.
            tasks.getJSONObject(0).put("status", "Completed");
        }
        try (ActivityController<HostActivity> controller = open("faq_home_ongoing_task")) {
            RecyclerView list = controller.get().findViewById(ResResolver.getViewId("garrimex_rv_task_list"));
            // The list's grandparent is the page container; the empty state is added to it as a
            // second child over the list.
            ViewGroup page = (ViewGroup) ((View) list.getParent()).getParent();
            // The empty state (an image) is laid over the hidden list; loading shows a spinner.
            TestHost.idleUntil(() -> page.getChildCount() == 2
                    && ((ViewGroup) page.getChildAt(1)).getChildAt(0) instanceof ImageView);
            assertEquals(0, list.getAdapter().getItemCount());
            // The empty list stays in place but invisible, not gone, under the empty state.
            assertEquals(View.INVISIBLE, list.getVisibility());
        }
    }

    private ActivityController<HostActivity> open(String entrySource) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostActivity.class)
                .putExtra(HostActivity.EXTRA_PAGE, HostActivity.PAGE_TASK_LIST)
                .putExtra(TaskListFragment.ENTRY_SOURCE, entrySource);
        return Robolectric.buildActivity(HostActivity.class, intent).setup();
    }
}
