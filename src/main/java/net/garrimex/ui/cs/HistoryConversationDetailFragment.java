/*
 * Shows the messages of one past ticket, loading the first page on open and older pages on each
 * pull-to-refresh. The ticket id is read from the arguments bundle before initEventAndData wires
 * the list, link handling and refresh gesture and requests the first page from the presenter. The
 * presenter answers through onHistoryDetailLoaded or onHistoryDetailFailed. Those clear the
 * request flags and move earliestMessageTime, the cursor that requestHistoryDetail sends for the
 * next older page. On each resume it records a statistic and posts bus events for a loading state,
 * the title and hiding search.
 */
package net.garrimex.ui.cs;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.core.ui.BaseFragment;
import org.greenrobot.eventbus.EventBus;
import net.garrimex.data.event.LoadingElvaEvent;
import net.garrimex.data.event.PageHoppingEvent;
import net.garrimex.data.event.SearchViewVisibilityChangeEvent;
import net.garrimex.data.event.UpdateTitleEvent;
import net.garrimex.data.logic.cs.HistoryConversationDetailPresenter;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.data.track.statistic.StatisticTracker;
import net.garrimex.ui.adapter.MessageListAdapter;
import net.garrimex.ui.adapter.wrapper.OnAdapterEventWrapper;
import net.garrimex.ui.preview.PreviewActivity;
import net.garrimex.ui.preview.data.PreviewInfo;
import net.garrimex.ui.task.TaskListFragment;
import net.garrimex.ui.widget.GarriMexChatRecyclerView;
import net.garrimex.utils.FileUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;
import net.garrimex.utils.ToastUtil;

public class HistoryConversationDetailFragment extends BaseFragment<HistoryConversationDetailPresenter> {

    private SwipeRefreshLayout refreshLayout;
    private GarriMexChatRecyclerView rvMsgList;
    private MessageListAdapter adapter;

    /**
     * Null or empty makes every request stop at once without reaching the presenter.
     */
    private String ticketId;
    /**
     * Oldest positive message timestamp seen so far, starting at 0; it is sent as the cursor for
     * older pages.
     */
    private long earliestMessageTime;
    /**
     * True only while an older-page request is outstanding, so repeated pulls do not send
     * duplicates.
     */
    private boolean loadingMore;

    private static final int PAGE_SIZE = 20;

    public static HistoryConversationDetailFragment newInstance(Bundle bundle) {
        HistoryConversationDetailFragment fragment = new HistoryConversationDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A first-page request shows the full loading view and sends time 0. An older-page request
     * shows the refresh spinner and sends the current cursor.
     */
    private void requestHistoryDetail(boolean loadMore) {
        // Without a ticket there is nothing to fetch, so any spinner or loading view already shown
        // is cleared here.
        if (TextUtils.isEmpty(ticketId)) {
            refreshLayout.setRefreshing(false);
            restoreViewState();
            return;
        }

        // Only a second older-page request is dropped; a first-page request always proceeds and
        // resets the flag below.
        if (loadMore && loadingMore) {
            return;
        }

        loadingMore = loadMore;
        if (loadMore) {
            refreshLayout.setRefreshing(true);
        } else {
            showLoading("");
        }

        mPresenter.fetchHistoryDetail(
                ticketId,
                loadMore ? earliestMessageTime : 0L,
                PAGE_SIZE,
                loadMore
        );
    }

    /**
     * Returns the smallest positive timestamp in the page, ignoring null messages and zero or
     * negative times. For timestamps [300, 0, 120] this returns 120. A null or empty page keeps
     * the fallback.
     */
    private long resolveEarliestMessageTime(@Nullable List<Message> messages, long fallback) {
        if (messages == null || messages.isEmpty()) {
            return fallback;
        }

        long earliest = Long.MAX_VALUE;
        for (Message message : messages) {
            if (message != null && message.getTimestamp() > 0) {
                earliest = Math.min(earliest, message.getTimestamp());
            }
        }

        // MAX_VALUE left unchanged means no message had a positive timestamp, so the old cursor is
        // kept.
        return earliest == Long.MAX_VALUE ? fallback : earliest;
    }

    @Override
    protected void getBundleBeforeDataPrepared(Bundle bundle) {
        ticketId = bundle.getString("history_detail_ticket_id");
    }

    @Override
    protected void initEventAndData(View view) {
        refreshLayout = get("garrimex_refresh_layout");
        rvMsgList = get("garrimex_rv_msg_list");
        rvMsgList.setBackgroundColor(Color.TRANSPARENT);

        rvMsgList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MessageListAdapter(getContext(), this);
        rvMsgList.setAdapter(adapter);
        // Form links only toast that they are invalid. File URLs open the preview screen, and any
        // other URL is posted as a page hop event 1009 carrying the URL.
        adapter.setOnAdapterEventWrapper(new OnAdapterEventWrapper() {
            @Override
            public void onUrlClicked(boolean isFormUrl, String urlString) {
                super.onUrlClicked(isFormUrl, urlString);
                if (isFormUrl) {
                    ToastUtil.INSTANCE.makeRawToast(HistoryConversationDetailFragment.this.getContext(),
                            ResResolver.getString("garrimex_form_link_invalid"));
                    return;
                }

                if (FileUtil.isFileTypeUrl(urlString)) {
                    PreviewInfo previewInfo = PreviewInfo.get(urlString);
                    PreviewActivity.startAct(HistoryConversationDetailFragment.this, previewInfo);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("intent_url", urlString);
                    EventBus.getDefault().post(new PageHoppingEvent(1009, bundle));
                }
            }
        });

        refreshLayout.setEnabled(true);
        refreshLayout.setColorSchemeColors(Styles.getColor(ConfigDefaults.StyleConfig.linkColor));
        // The pull gesture fetches older messages rather than reloading, so new pages are
        // prepended through insertHistoryConversation.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestHistoryDetail(true);
            }
        });

        requestHistoryDetail(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticTracker.getInstance().showHelpCenterHistoryDetail(ticketId,
                getArguments().getString(TaskListFragment.ENTRY_SOURCE));
        EventBus.getDefault().post(new LoadingElvaEvent(1004));
        EventBus.getDefault().post(new UpdateTitleEvent(1,
                null, ResResolver.getString("garrimex_historical_tickets")));
        EventBus.getDefault().post(new SearchViewVisibilityChangeEvent(false));
    }

    /**
     * A first page replaces the whole list and scrolls to its last item. An older page is inserted
     * only when it has messages, leaving the list as it was otherwise.
     */
    public void onHistoryDetailLoaded(@Nullable List<Message> messages, boolean loadMore) {
        if (!loadMore) {
            adapter.update(messages, true);
            // Posting defers the scroll until after the current update is handled, so getItemCount
            // reflects the new data.
            rvMsgList.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter.getItemCount() > 0) {
                        rvMsgList.scrollToPosition(adapter.getItemCount() - 1);
                    }
                }
            });
        } else {
            if (messages != null && !messages.isEmpty()) {
                adapter.insertHistoryConversation(messages);
            }
        }

        // An empty or timestamp-less page leaves the cursor unchanged, so the next pull repeats
        // the same request.
        earliestMessageTime = resolveEarliestMessageTime(messages, earliestMessageTime);
        loadingMore = false;
        refreshLayout.setRefreshing(false);
        // Only first-page requests called showLoading, so only they need the view state restored.
        if (!loadMore) {
            restoreViewState();
        }
    }

    /**
     * Mirrors the success path without touching the list or the cursor, so a retry asks for the
     * same page.
     */
    public void onHistoryDetailFailed(boolean loadMore) {
        loadingMore = false;
        refreshLayout.setRefreshing(false);
        if (!loadMore) {
            restoreViewState();
        }
    }

    @Override
    protected int getLayout() {
        return ResResolver.getLayoutId("garrimex_fra_history_conversation_detail");
    }

    /**
     * The loading view covers the refresh layout that holds the message list.
     */
    @Override
    protected int getLoadingTargetViewId() {
        return ResResolver.getViewId("garrimex_refresh_layout");
    }
}
