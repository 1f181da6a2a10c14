/*
 * Shows a paged task list through TaskListAdapter and asks TaskListPresenter for pages, starting
 * at 1. When the last item scrolls into view it adds a loading footer and requests the next page.
 * The presenter answers through refreshTicketList with the tasks and an end flag, or through
 * onTaskListLoadMoreFailed; either call removes the footer and clears the loading flag. The entry
 * source read from the bundle goes to the adapter and to the statistics on each resume.
 */
package net.garrimex.ui.task;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.garrimex.core.ui.BaseFragment;
import net.garrimex.data.logic.task.TaskListPresenter;
import net.garrimex.data.model.task.TaskEntity;
import net.garrimex.data.track.statistic.StatisticTracker;
import net.garrimex.ui.adapter.TaskListAdapter;
import net.garrimex.utils.ResResolver;

/**
 * The task list (HostActivity.PAGE_TASK_LIST). The bundle's ENTRY_SOURCE names the entry that
 * opened it (task_center_entrance, faq_home_ongoing_task, faq_home_profile_history_task or
 * faq_home_profile_history_ticket), which picks the list; scrolling to the end loads the next
 * page.
 */
public class TaskListFragment extends BaseFragment<TaskListPresenter> {

    public static final String ENTRY_SOURCE = "entry_source";

    private TaskListAdapter adapter;
    private String entrySource;
    /**
     * The number of the page last requested: it is raised before each request and stepped back
     * when that request fails.
     */
    private int currentPage = 1;
    private boolean isEnd;
    /**
     * Set while a next-page request is pending, so scrolling does not send a second one.
     */
    private boolean isLoadingMore;

    public static TaskListFragment newInstance(Bundle bundle) {
        TaskListFragment fragment = new TaskListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return ResResolver.getLayoutId("garrimex_fra_task_list");
    }

    @Override
    protected int getLoadingTargetViewId() {
        return ResResolver.getViewId("garrimex_rv_task_list");
    }

    @Override
    protected void getBundleBeforeDataPrepared(Bundle bundle) {
        // A bundle without an entry source leaves it as "".
        entrySource = bundle.getString(ENTRY_SOURCE, "");
    }

    @Override
    protected void initEventAndData(View contentView) {
        RecyclerView recyclerView = get("garrimex_rv_task_list");
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TaskListAdapter();
        adapter.setEntrySource(entrySource);
        adapter.setMergeArguments(getArguments());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // The next page loads only when the list has not ended, no request is pending, the
                // list is not empty, and its last item is visible: with 20 items, position 19 must
                // be on screen.
                if (isEnd || isLoadingMore || adapter.getItemCount() == 0
                        || layoutManager.findLastVisibleItemPosition() < adapter.getItemCount() - 1) {
                    return;
                }
                // The flag is set before the posted runnable runs, so scroll callbacks in between
                // do not post a second request.
                isLoadingMore = true;
                // The footer is added outside the scroll callback, where RecyclerView allows it.
                rv.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.onLoadMore();
                        // Pre-increment: after page 1 this asks for page 2.
                        mPresenter.requestTaskList(++currentPage);
                    }
                });
            }
        });
        mPresenter.requestTaskList(currentPage);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticTracker.getInstance().showTaskList(entrySource);
    }

    public String getTaskListEntrySource() {
        return entrySource;
    }

    public void refreshTicketList(boolean isEnd, List<TaskEntity> taskList) {
        removeLoadingFooter();
        // Once the presenter reports the end, scrolling asks for no more pages.
        this.isEnd = isEnd;
        isLoadingMore = false;
        adapter.appendTasks(taskList);
        // The empty view shows only when nothing was loaded at all, such as an empty first page.
        if (adapter.getItemCount() == 0) {
            showEmpty();
        }
    }

    public void onTaskListLoadMoreFailed() {
        removeLoadingFooter();
        // Stepping back means the next scroll to the end asks for the same page again.
        currentPage--;
        isLoadingMore = false;
    }

    private void removeLoadingFooter() {
        List<TaskEntity> list = adapter.getTaskList();
        // The footer is a null entry at the end of the list. The check leaves the list untouched
        // when there is no footer, as after the first page. After the removal, size equals the
        // footer's old index: with 21 entries the footer at 20 is removed and size becomes 20.
        if (!list.isEmpty() && list.get(list.size() - 1) == null) {
            list.remove(list.size() - 1);
            adapter.notifyItemRemoved(list.size());
        }
    }
}
