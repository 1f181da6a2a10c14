/*
 * Shows a list of task entries in a RecyclerView and adds a loading footer while more entries are
 * fetched. A null entry in mTaskList stands for that footer: onLoadMore inserts it and
 * getItemViewType maps it to the loading layout. entrySource decides how item rows are drawn. Only
 * the history-ticket source gets the conversation layout; the other history sources only change
 * the card background. A click on a row posts a PageHoppingEvent through EventBus. setEntrySource
 * and setMergeArguments do not notify the adapter, so only rows bound after those calls pick up
 * the new values.
 */
package net.garrimex.ui.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.common.ConfigDefaults.StyleConfig;
import org.greenrobot.eventbus.EventBus;
import net.garrimex.data.event.PageHoppingEvent;
import net.garrimex.data.model.task.TaskEntity;
import net.garrimex.ui.task.TaskStatusViewModeHelper;
import net.garrimex.utils.DateFormatUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public class TaskListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    /**
     * This is the live backing list, and a null element marks the loading footer. Code that
     * changes this list directly must also call the matching notify method, or RecyclerView will
     * go out of sync.
     */
    public List<TaskEntity> mTaskList;
    /**
     * When this is null, every source check below returns false, so rows get the white card and
     * the default binding.
     */
    @Nullable
    private String entrySource;
    /** 点击历史会话进入详情时，作为详情 arguments 的基础一并传入 */
    @Nullable
    private Bundle mergeArguments;

    public TaskListAdapter() {
        mTaskList = new ArrayList<>();
    }

    /**
     * 是否为 FAQ 我的提交页「历史工单」列表。
     */
    private boolean isHistoryTicketList() {
        return "faq_home_profile_history_ticket".equals(entrySource);
    }

    /**
     * 是否为 FAQ 我的提交页「历史任务」进入的 TaskList。
     */
    private boolean isHistoryTaskList() {
        return "faq_home_profile_history_task".equals(entrySource);
    }

    /**
     * 是否为 FAQ 我的提交页「进行中任务」入口打开的列表。
     */
    private boolean isOngoingTaskFromFaq() {
        return "faq_home_ongoing_task".equals(entrySource);
    }

    /**
     * 是否为 Task Center 入口打开的工单列表。
     */
    private boolean isTaskCenterEntryList() {
        return "task_center_entrance".equals(entrySource);
    }

    /** 会话卡样式：历史工单、历史任务、进行中任务及 Task Center 入口列表 */
    private boolean isHistoryListStyle() {
        // Covers four sources, but only the history-ticket source switches populateItemRows to the
        // conversation binding. The other three get the tinted card with the default row content.
        return isHistoryTicketList() || isHistoryTaskList() || isOngoingTaskFromFaq()
                || isTaskCenterEntryList();
    }

    private void showLoadingView(LoadingViewHolder holder, int position) {
        // nothing to bind: the loading layout shows its own ProgressBar
    }

    private void populateItemRows(TaskViewHolder viewHolder, int position) {
        // Position indexes mTaskList directly. Null entries are normally routed to the loading
        // holder by getItemViewType, so the null check is only a guard.
        final TaskEntity taskEntity = mTaskList.get(position);
        if (taskEntity == null) return;

        boolean historyTicketList = isHistoryTicketList();
        // The date is formatted once and passed to whichever binder runs. The history binder shows
        // it in tvHistoryTime and the default binder in tvTimeTicket.
        String timeStr = DateFormatUtil.dateFormat(taskEntity.getCreateTime(), null);
        int arrowColor = Styles.getColor(StyleConfig.linkColor);

        // The background is set on every bind because a recycled holder may still carry the card
        // background from its last bind.
        applyCardBackground(viewHolder, isHistoryListStyle());

        if (viewHolder.ivArrow != null) {
            Styles.reRenderImageView(viewHolder.ivArrow, "garrimex_svg_ic_arrow_right", arrowColor, true);
        }

        if (historyTicketList) {
            bindHistoryConversationRow(viewHolder, taskEntity, timeStr);
        } else {
            bindDefaultTaskRow(viewHolder, taskEntity, timeStr, position);
        }
    }

    /**
     * 会话卡底板：会话卡样式使用带透明度的底色，否则为白色。
     */
    private static void applyCardBackground(TaskViewHolder vh, boolean historyStyle) {
        if (vh.cardRoot == null) return;
        // The 10dp corner radius is converted to pixels for the current display density.
        int cardRadius = Styles.dpToPx(vh.itemView.getContext(), 10.0F);
        if (historyStyle) {
            // History-style cards get the configured border colour at the configured alpha, while
            // other cards stay plain white.
            int strokeColor = Styles.getColorWithAlpha(StyleConfig.borderColor, StyleConfig.borderAlpha);
            vh.cardRoot.setBackground(Styles.getDrawable(strokeColor, cardRadius));
        } else {
            vh.cardRoot.setBackground(Styles.getDrawable(Color.WHITE, cardRadius));
        }
    }

    /**
     * Each binder sets the visibility of both the default and the history views. A recycled holder
     * can come from either binder, so views left over from the other layout must be hidden here.
     */
    private void bindHistoryConversationRow(TaskViewHolder vh, TaskEntity taskEntity, String timeStr) {
        if (vh.tvStatus != null) {
            vh.tvStatus.setVisibility(View.GONE);
        }
        if (vh.llTicketTitleRow != null) {
            vh.llTicketTitleRow.setVisibility(View.GONE);
        }
        if (vh.vUnreadStatus != null) {
            vh.vUnreadStatus.setVisibility(View.GONE);
        }
        if (vh.tvTimeTicket != null) {
            vh.tvTimeTicket.setVisibility(View.GONE);
        }
        if (vh.tvHistoryTime != null) {
            vh.tvHistoryTime.setVisibility(View.VISIBLE);
            int timeColor = Styles.getColorWithAlpha(StyleConfig.hintText, 0.55);
            Styles.reRenderTextView(vh.tvHistoryTime, timeStr, timeColor, true, 13);
        }
        if (vh.tvHistoryBody != null) {
            vh.tvHistoryBody.setVisibility(View.VISIBLE);
            // Picks the first non-empty text. For example, an empty player content with the title
            // "Refund" shows "Refund", and if both are empty an em dash is shown.
            String body = firstNonEmpty(
                    taskEntity.getPlayerContent(),
                    taskEntity.getTitle(),
                    "\u2014"
            );
            Styles.reRenderTextView(vh.tvHistoryBody, body, Styles.getColor(StyleConfig.hintText), true, 15);
            vh.tvHistoryBody.setTypeface(null, Typeface.NORMAL);
        }

        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows without a ticket id ignore clicks, so no detail page opens with an empty
                // id.
                if ((TextUtils.isEmpty(taskEntity.getTicketId()))) {
                    return;
                }
                Bundle arguments;
                // The stored merge arguments are copied on each click. Without the copy, putString
                // would write the ticket id into the shared bundle, and it would carry over into
                // later clicks.
                if (mergeArguments != null) {
                    arguments = new Bundle(mergeArguments);
                } else {
                    arguments = new Bundle();
                }
                arguments.putString("history_detail_ticket_id", taskEntity.getTicketId());
                // Posts page code 1012 with the bundle. Whatever subscribes to PageHoppingEvent
                // performs the navigation.
                EventBus.getDefault().post(new PageHoppingEvent(1012, arguments));
            }
        });
    }

    private void bindDefaultTaskRow(TaskViewHolder viewHolder, TaskEntity taskEntity, String timeStr, int position) {
        int enableBtnColor = Styles.getColor(StyleConfig.buttonColor);
        // The same button colour at 30% alpha is passed to applyStatusTag as the background. The
        // tag shows full-strength text on a faint pill of the same hue.
        int disabledBtnColor = Styles.getColorWithAlpha(StyleConfig.buttonColor, 0.3);

        if (viewHolder.llTicketTitleRow != null) {
            viewHolder.llTicketTitleRow.setVisibility(View.VISIBLE);
        }
        if (viewHolder.tvHistoryTime != null) {
            viewHolder.tvHistoryTime.setVisibility(View.GONE);
        }
        if (viewHolder.tvHistoryBody != null) {
            viewHolder.tvHistoryBody.setVisibility(View.GONE);
        }
        if (viewHolder.tvTimeTicket != null) {
            viewHolder.tvTimeTicket.setVisibility(View.VISIBLE);
            int timeColor = Styles.getColorWithAlpha(StyleConfig.hintText, 0.55);
            Styles.reRenderTextView(viewHolder.tvTimeTicket, timeStr, timeColor, true, 13);
        }
        if (viewHolder.vUnreadStatus != null) {
            // A radius of 999 rounds the small view fully, so it draws as a red dot or pill. It is
            // shown only while the entity is unread.
            viewHolder.vUnreadStatus.setBackground(Styles.getDrawable(Color.parseColor("#FF4747"), 999));
            viewHolder.vUnreadStatus.setVisibility(taskEntity.isUnRead() ? View.VISIBLE : View.GONE);
        }

        String title = TextUtils.isEmpty(taskEntity.getTitle()) ? "" : taskEntity.getTitle();
        Styles.reRenderTextView(viewHolder.tvName, title, Styles.getColor(StyleConfig.hintText), true, 15);
        Styles.applyBoldTypeface(viewHolder.tvName);

        // The badge text comes from the view mode and both status fields together. An empty result
        // hides the tag in applyStatusTag.
        String statusText = TaskStatusViewModeHelper.resolveListBadgeText(
                taskEntity.getStatusListViewMode(),
                taskEntity.getStatus(),
                taskEntity.getCurrentStatus()
        );
        applyStatusTag(viewHolder.tvStatus, statusText, enableBtnColor, disabledBtnColor);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle arguments = new Bundle();
                arguments.putString("task_code", taskEntity.getTaskCode());
                // Posts page code 1010 carrying only the task code. mergeArguments is not used on
                // this path.
                EventBus.getDefault().post(new PageHoppingEvent(1010, arguments));
                // Marks the entity read locally and rebinds this row, so the next bind hides the
                // unread dot.
                taskEntity.setUnRead(false);
                notifyItemChanged(position);
            }
        });
    }

    /**
     * Hides the tag when the text is empty. Otherwise it centres the text, drops font padding so
     * the text sits tightly in the pill, and sets a fully rounded background.
     */
    private static void applyStatusTag(TextView tvStatus, String text, int textColor, int bgColor) {
        if (tvStatus == null) return;
        if (TextUtils.isEmpty(text)) {
            tvStatus.setVisibility(View.GONE);
        } else {
            tvStatus.setVisibility(View.VISIBLE);
            Styles.reRenderTextView(tvStatus, text, textColor, true, 12);
            tvStatus.setIncludeFontPadding(false);
            tvStatus.setGravity(Gravity.CENTER);
            tvStatus.setBackground(Styles.getDrawable(bgColor, 999));
        }
    }

    /**
     * Returns the first argument that is neither null nor empty, or an empty string when none
     * qualify or when the array itself is null.
     */
    private static String firstNonEmpty(String... tries) {
        if (tries == null) return "";
        for (String t : tries) {
            if (!TextUtils.isEmpty(t)) return t;
        }
        return "";
    }

    /**
     * Returns the live list, not a copy, so changes made through it carry the same notify duty as
     * direct access.
     */
    public List<TaskEntity> getTaskList() {
        return mTaskList;
    }

    public void setEntrySource(@Nullable String entrySource) {
        this.entrySource = entrySource;
    }

    /**
     * 保存一份副本，点击历史会话时作为详情 arguments 的基础。
     */
    public void setMergeArguments(@Nullable Bundle mergeArguments) {
        this.mergeArguments = mergeArguments == null ? null : new Bundle(mergeArguments);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Any view type other than VIEW_TYPE_ITEM inflates the loading-more layout. Both layouts
        // are looked up by name at runtime through ResResolver.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(ResResolver.getLayoutId("garrimex_ada_task_list"), parent, false);
            viewHolder = new TaskViewHolder(view);
        } else { // VIEW_TYPE_LOADING
            View view = LayoutInflater.from(parent.getContext()).inflate(ResResolver.getLayoutId("garrimex_ada_loading_more"), parent, false);
            viewHolder = new LoadingViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof TaskViewHolder) {
            populateItemRows((TaskViewHolder) viewHolder, position);
        } else if (viewHolder instanceof LoadingViewHolder) {
            showLoadingView((LoadingViewHolder) viewHolder, position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView asks for no rows.
        return null == mTaskList ? 0 : mTaskList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries map to the loading footer. With a list of 20 tasks plus one null, position
        // 20 returns VIEW_TYPE_LOADING.
        if (null != mTaskList && mTaskList.get(position) == null)
            return VIEW_TYPE_LOADING;
        else {
            return VIEW_TYPE_ITEM;
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void appendTasks(List<TaskEntity> taskList) {
        // New tasks go after every existing entry, including a null footer. The footer added by
        // onLoadMore should be removed before appending if it is to stay last. The list must not
        // be null.
        mTaskList.addAll(taskList);
        notifyDataSetChanged();
    }

    public void onLoadMore() {
        // Appends the null footer and reports only that one insertion. For example, with 20 tasks
        // the footer lands at index 20.
        mTaskList.add(null);
        notifyItemInserted(mTaskList.size() - 1);
    }

    /**
     * Views are found by resource names resolved at runtime. Any id missing from the inflated
     * layout leaves its field null, which is why the binders check each view before using it.
     */
    private static class TaskViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        View cardRoot;
        LinearLayout llTicketTitleRow;
        View vUnreadStatus;
        TextView tvName, tvTimeTicket, tvHistoryTime, tvHistoryBody, tvStatus;
        ImageView ivArrow;

        public TaskViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            cardRoot = itemView.findViewById(ResResolver.getViewId("garrimex_rl_task_card"));
            llTicketTitleRow = itemView.findViewById(ResResolver.getViewId("garrimex_ll_ticket_title_row"));
            vUnreadStatus = itemView.findViewById(ResResolver.getViewId("garrimex_v_unread_status"));
            tvName = itemView.findViewById(ResResolver.getViewId("garrimex_tv_name"));
            tvTimeTicket = itemView.findViewById(ResResolver.getViewId("garrimex_tv_time_ticket"));
            tvHistoryTime = itemView.findViewById(ResResolver.getViewId("garrimex_tv_history_time"));
            tvHistoryBody = itemView.findViewById(ResResolver.getViewId("garrimex_tv_history_body"));
            tvStatus = itemView.findViewById(ResResolver.getViewId("garrimex_tv_status"));
            ivArrow = itemView.findViewById(ResResolver.getViewId("garrimex_iv_task_arrow"));
        }
    }

    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(ResResolver.getViewId("garrimex_progress_bar"));

            // The tint is applied only below Lollipop. mutate() gives this bar its own drawable
            // state, so the colour filter does not spread to other users of the same drawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Drawable drawable = progressBar.getIndeterminateDrawable().mutate();
                drawable.setColorFilter(ContextCompat.getColor(itemView.getContext(), ResResolver.getColorId("garrimex_color_main")),
                        PorterDuff.Mode.SRC_IN);
                progressBar.setIndeterminateDrawable(drawable);
            }
        }

    }
}
