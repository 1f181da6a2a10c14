/*
 * Loads the task list page by page from an endpoint picked by the fragment's entry source, sending
 * pageIndex, pageSize and the effective template id. Each page's tasks update UnreadTaskHelper
 * with their unread flags before the fragment receives the items and an end-of-list flag. Request
 * failures and unparsable responses both go to one handler, which treats the first page
 * differently from later pages.
 */
package net.garrimex.data.logic.task;

import android.content.Context;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

import net.garrimex.common.ApiConstants;
import net.garrimex.core.mvp.AbsPresenter;
import net.garrimex.core.mvp.IRepository;
import net.garrimex.core.net.http.callback.ReqCallback;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.localize.config.ProcessEntranceHelper;
import net.garrimex.data.model.task.TaskEntity;
import net.garrimex.data.model.task.TaskListEntity;
import net.garrimex.ui.task.TaskListFragment;

import org.json.JSONObject;

/**
 * <pre>
 *     desc   : 任务列表
 * </pre>
 */

public class TaskListPresenter extends AbsPresenter<TaskListFragment, IRepository> {

    /**
     * Sent as pageSize on every request.
     */
    private static final int PAGE_SIZE = 20;

    public TaskListPresenter(Context context) {
        super(context);
    }

    /**
     * An empty or unknown entry source falls back to TASK_LIST. This reads mView without a null
     * check, so the view must be set before requestTaskList is called.
     */
    private String resolveListUrl() {
        String entrySource = mView.getTaskListEntrySource();
        if (TextUtils.isEmpty(entrySource)) {
            return ApiConstants.TASK_LIST;
        }

        switch (entrySource) {
            case "faq_home_ongoing_task":
                return ApiConstants.TASK_LIST_ONGOING;
            case "faq_home_profile_history_task":
                return ApiConstants.TASK_LIST_PROFILE_HISTORY;
            case "faq_home_profile_history_ticket":
                return ApiConstants.TICKET_LIST_PROFILE_HISTORY;
            default:
                return ApiConstants.TASK_LIST;
        }
    }

    public void requestTaskList(final int currentPage) {
        // Only page 1 shows the loading state and later restores the view.
        if (currentPage == 1) {
            mView.showLoading("");
        }

        final JSONObject requestParams = new JSONObject();
        JsonHelper.put(requestParams, "pageIndex", currentPage);
        JsonHelper.put(requestParams, "pageSize", PAGE_SIZE);
        JsonHelper.put(requestParams, "templateId", ProcessEntranceHelper.INSTANCE.getEffectiveTemplateId());
        post(resolveListUrl(), requestParams, new ReqCallback<String>() {

            @Override
            public void onReqSuccess(String result) {
                if (mView == null) {
                    return;
                }
                TaskListEntity entity = JsonHelper.toJavaObject(result, TaskListEntity.class);
                if (entity == null) {
                    handleFailure(currentPage);
                    return;
                }
                List<TaskEntity> taskList = entity.getItems();
                // A null items field is treated as an empty page, so the refresh still happens.
                if (taskList == null) {
                    taskList = Collections.emptyList();
                }
                for (TaskEntity task : taskList) {
                    UnreadTaskHelper.getInstance().update(task.getTaskCode(), task.isUnRead());
                }
                if (currentPage == 1) {
                    mView.restoreViewState();
                }
                int totalPages = entity.getTotalPages();
                // With totalPages 3, page 2 has more and page 3 does not. A totalPages of 0 or
                // less counts as no more pages. The fragment receives the negation, meaning "list
                // ended".
                boolean hasMore = totalPages > 0 && currentPage < totalPages;
                mView.refreshTicketList(!hasMore, taskList);
            }

            @Override
            public void onFailure(String httpUrl, int statusCode, String result) {
                handleFailure(currentPage);
            }

            // On page 1, a failure replaces the view with the empty state. On later pages, only
            // the load-more failure is reported.
            private void handleFailure(int currentPage) {
                if (mView == null) {
                    return;
                }
                if (currentPage == 1) {
                    mView.restoreViewState();
                    mView.showEmpty();
                } else {
                    mView.onTaskListLoadMoreFailed();
                }
            }
        });
    }

}
