/*
 * Shows one task's detail screen: a status row, the reply thread, the task text, and a bottom area
 * that moves from resolve-confirm to rating as the task closes. Setup styles the views and asks
 * the presenter for the task by the code read from the arguments. refreshTaskContent then fills
 * every section from a loaded entity and its replies. New, retried and upload-finished replies all
 * pass through onUserReply, which adds them to the list and hands ready ones to the presenter;
 * refreshMessageStatus later marks a reply delivered or failed by its timestamp. The bottom
 * widgets call back through ITaskEventListener to report feedback, resolution and rating.
 */
package net.garrimex.ui.task.detail;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.core.ui.BaseFragment;
import org.greenrobot.eventbus.EventBus;
import net.garrimex.core.util.permission.GarriMexPermissions;
import net.garrimex.data.attachment.AttachmentPicker;
import net.garrimex.data.event.SearchViewVisibilityChangeEvent;
import net.garrimex.data.event.UpdateTitleEvent;
import net.garrimex.data.logic.task.TaskDetailPresenter;
import net.garrimex.data.model.rpa.msg.UserMessage;
import net.garrimex.data.model.rpa.msg.base.FileMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.data.model.rpa.msg.utils.RichSlicer;
import net.garrimex.data.model.task.TaskDetailEntity;
import net.garrimex.data.track.statistic.StatisticTracker;
import net.garrimex.ui.adapter.TaskReplyListAdapter;
import net.garrimex.ui.adapter.wrapper.OnAdapterEventWrapper;
import net.garrimex.ui.task.ITaskEventListener;
import net.garrimex.ui.task.TaskListFragment;
import net.garrimex.ui.task.TaskStatusViewModeHelper;
import net.garrimex.ui.task.widget.TaskEvaluateServiceView;
import net.garrimex.ui.task.widget.TaskRevolveConfirmView;
import net.garrimex.ui.task.widget.TaskUrgingView;
import net.garrimex.ui.widget.GarriMexButton;
import net.garrimex.ui.widget.StepView;
import net.garrimex.utils.DateFormatUtil;
import net.garrimex.utils.DebounceHelper;
import net.garrimex.utils.FastClickValidator;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;
import net.garrimex.utils.UploadFileHelper;

public class TaskDetailFragment extends BaseFragment<TaskDetailPresenter> implements View.OnClickListener, ITaskEventListener {

    private RelativeLayout rlStatusContainer;

    private TextView tvStatusBadge;

    private StepView stepView;

    private TaskReplyListAdapter replyListAdapter;

    private GarriMexButton btnReply;

    private TextView tvTaskTime;

    private LinearLayout llTaskContent;

    /**
     * Holds at most one bottom widget at a time, the resolve-confirm view or the evaluation form;
     * each switch clears it before adding.
     */
    private ViewGroup bottomContainer;

    private TaskUrgingView taskUrgingView;

    /**
     * Created once in initEventAndData and reused for every reply dialog opened from the reply
     * button.
     */
    private TaskReplyComposer replyComposer;

    /**
     * Code of the shown task, empty when the arguments lack "task_code"; each presenter request
     * that acts on the task is keyed by it.
     */
    private String taskCode;

    public static TaskDetailFragment newInstance(Bundle bundle) {
        TaskDetailFragment fragment = new TaskDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void getBundleBeforeDataPrepared(Bundle bundle) {
        // The search view is hidden while the detail screen is open.
        EventBus.getDefault().post(new SearchViewVisibilityChangeEvent(false));
        taskCode = bundle.getString("task_code", "");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The entry source is read from the same arguments that supplied taskCode.
        StatisticTracker.getInstance().showTaskCenterDetail(taskCode,
                getArguments().getString(TaskListFragment.ENTRY_SOURCE));
        EventBus.getDefault().post(new UpdateTitleEvent(1, null, ResResolver.getString("garrimex_my_task")));
    }

    @Override
    protected void initEventAndData(View rootView) {
        replyComposer = new TaskReplyComposer();
        rlStatusContainer = get("garrimex_rl_status");
        TextView tvStatusTitle = get("garrimex_tv_status_title");
        tvStatusBadge = get("garrimex_tv_status_badge");
        stepView = get("garrimex_step_view");
        taskUrgingView = get("garrimex_v_evaluate");
        taskUrgingView.setOnTaskEventListener(this);
        RelativeLayout rlReply = get("garrimex_rl_reply");
        TextView tvReplyTitle = get("garrimex_tv_reply_title");
        RecyclerView rvReply = get("garrimex_rv_reply");
        btnReply = get("garrimex_btn_reply");
        RelativeLayout rlTaskContent = get("garrimex_rl_task");
        TextView tvTaskTitle = get("garrimex_tv_task_title");
        tvTaskTime = get("garrimex_tv_task_time");
        llTaskContent = get("garrimex_ll_task_content");
        bottomContainer = get("garrimex_bottom_container");
        bottomContainer.setBackgroundColor(Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.backgroundColor, ConfigDefaults.StyleConfig.backgroundAlpha));
        int backgroundColor = Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.borderColor, ConfigDefaults.StyleConfig.borderAlpha);
        rlStatusContainer.setBackground(Styles.getDrawable(backgroundColor, 0));
        rlReply.setBackground(Styles.getDrawable(backgroundColor, 0));
        rlTaskContent.setBackground(Styles.getDrawable(backgroundColor, 0));
        int iconColor = Color.parseColor(ConfigDefaults.StyleConfig.iconColor);
        Styles.reRenderTextView(tvStatusTitle, ResResolver.getString("garrimex_task_status"), iconColor);
        Styles.reRenderTextView(tvReplyTitle, ResResolver.getString("garrimex_reply_content"), iconColor);
        Styles.reRenderTextView(tvTaskTitle, ResResolver.getString("garrimex_task_content"), iconColor);
        // The list itself never scrolls vertically, and reverse layout places the first data item
        // at the bottom.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setReverseLayout(true);
        rvReply.setLayoutManager(layoutManager);
        replyListAdapter = new TaskReplyListAdapter(getContext(), this);
        replyListAdapter.setOnAdapterEventWrapper(new OnAdapterEventWrapper() {
            @Override
            public void onRetrySendingMessage(int position, Message message) {
                if (message instanceof FileMessage) {
                    // status 4: file message still waiting for its upload
                    if (message.getMsgStatus() == 4) {
                        replyListAdapter.remove(position);
                    }
                } else {
                    replyListAdapter.remove(position);
                }
                onUserReply(message);
            }
        });
        rvReply.setAdapter(replyListAdapter);
        btnReply.useSmallSize().setText(ResResolver.getString("garrimex_reply"));
        btnReply.setOnClickListener(this);
        // Loading is started last, once the adapter and every view the result is bound into exist.
        mPresenter.requestTaskContent(taskCode);
    }

    @Override
    protected int getLayout() {
        return ResResolver.getLayoutId("garrimex_fra_task_detail");
    }

    @Override
    protected int getLoadingTargetViewId() {
        return ResResolver.getViewId("garrimex_rl_root");
    }

    /**
     * Fills every section from a loaded task. The task text is wrapped as a user text message with
     * source 2, rendered by RichSlicer and appended to llTaskContent. Open tasks show the reply
     * button and leave the bottom area as it is. Finished tasks hide the reply button and set the
     * bottom area from the resolve and evaluate flags.
     */
    public void refreshTaskContent(TaskDetailEntity task, List<Message> replies) {
        bindStatusRow(task);
        btnReply.setVisibility(task.isTaskFinished() ? View.GONE : View.VISIBLE);
        taskUrgingView.setVisibility(task.isShowFeedback() ? View.VISIBLE : View.GONE);
        taskUrgingView.setupView(task.isViolationSla(), task.getBadFeedbackNum(), task.getGoodFeedbackNum());
        replyListAdapter.update(replies);
        Styles.reRenderTextView(tvTaskTime, DateFormatUtil.dateFormat(task.getCreateTime(), null));
        UserMessage userTextMsg = Message.getUserTextMsg(task.getContent());
        userTextMsg.setSource(2);
        View richTextView = new RichSlicer(getContext()).getRichTextMsg(userTextMsg);
        llTaskContent.addView(richTextView);
        // Example: finished and not resolved shows the confirm view. Finished, resolved and not
        // evaluated shows the evaluation form. Finished, resolved and evaluated leaves the bottom
        // area empty.
        if (task.isTaskFinished()) {
            if (!task.isResolve()) {
                bottomContainer.removeAllViews();
                TaskRevolveConfirmView view = new TaskRevolveConfirmView(getContext());
                view.setTaskEventListener(this);
                bottomContainer.addView(view);
            } else {
                updateRatingStatus(task.isEvaluate());
            }
        }
    }

    /**
     * Picks the step chain or a badge from the mode returned by
     * TaskStatusViewModeHelper.normalize. A null task is treated as mode 0 with no status, and
     * nothing is done if the container was never found.
     */
    private void bindStatusRow(TaskDetailEntity task) {
        if (rlStatusContainer == null) {
            return;
        }
        rlStatusContainer.setVisibility(View.VISIBLE);
        TextView statusTitle = get("garrimex_tv_status_title");
        int mode = TaskStatusViewModeHelper.normalize(task == null ? 0 : task.getStatusListViewMode());
        // mode 1 shows the step chain, every other mode shows a badge
        if (mode == 1) {
            if (tvStatusBadge != null) {
                tvStatusBadge.setVisibility(View.GONE);
            }
            // With the step chain the title loses its vertical centring; the badge branch adds it
            // back.
            clearTitleCenterVertical(statusTitle);
            if (stepView != null) {
                List chain = task == null ? null : task.getStatusList();
                String current = task == null ? null : task.getStatus();
                long stayTime = task == null ? 0L : task.getStayTime();
                stepView.update(stayTime, chain, current);
                // A null or empty chain still goes through update, then the step view is hidden.
                if (chain == null || chain.isEmpty()) {
                    stepView.setVisibility(View.GONE);
                }
            }
            return;
        }

        if (stepView != null) {
            stepView.setVisibility(View.GONE);
        }
        applyTitleCenterVertical(statusTitle);
        String badgeText = TaskStatusViewModeHelper.resolveListBadgeText(
            mode,
            task == null ? null : task.getStatus(),
            task == null ? null : task.getCurrentStatus()
        );
        // An empty badge text hides the badge, leaving only the title in the row.
        if (badgeText.length() == 0) {
            if (tvStatusBadge != null) {
                tvStatusBadge.setVisibility(View.GONE);
            }
            return;
        }
        int buttonColor = Styles.getColor(ConfigDefaults.StyleConfig.buttonColor);
        // The badge draws its text in the full button colour over the same colour at 40% alpha.
        int backgroundColor = Styles.getColorWithAlpha(buttonColor, 0.4f);
        applyStatusBadge(tvStatusBadge, badgeText, buttonColor, backgroundColor);
    }

    /**
     * Adds vertical centring only when the title sits in a RelativeLayout; otherwise nothing
     * changes. setLayoutParams is called again so the new rule is laid out.
     */
    private void applyTitleCenterVertical(TextView titleView) {
        if (titleView == null || !(titleView.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleView.setLayoutParams(layoutParams);
    }

    private void clearTitleCenterVertical(TextView titleView) {
        if (titleView == null || !(titleView.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        // removeRule exists only from API 17. On older versions, setting the rule's anchor to 0
        // clears it the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        }
        titleView.setLayoutParams(layoutParams);
    }

    /**
     * Styles badgeView as a single-line pill: 12-size text centred and ellipsised at the end, with
     * 8 dp side padding and 4 dp top and bottom padding.
     */
    private void applyStatusBadge(TextView badgeView, String badgeText, int textColor, int backgroundColor) {
        Styles.reRenderTextView(badgeView, badgeText, textColor, true, 12);
        badgeView.setIncludeFontPadding(false);
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setMaxLines(1);
        badgeView.setEllipsize(TextUtils.TruncateAt.END);
        int horizontalPadding = Styles.dpToPx(getContext(), 8f);
        int verticalPadding = Styles.dpToPx(getContext(), 4f);
        badgeView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        GradientDrawable badgeBackground = new GradientDrawable();
        // A radius far above any badge height makes both ends fully round.
        badgeBackground.setCornerRadius(999f);

        badgeBackground.setColor(backgroundColor);
        badgeView.setBackground(badgeBackground);
        badgeView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Clicks rejected by FastClickValidator with 0.5 are dropped, so a quick double tap does
        // not open two dialogs.
        if (!FastClickValidator.validate(0.5f)) {
            return;
        }
        if (view.getId() == ResResolver.getViewId("garrimex_btn_reply")) {
            replyComposer.showReplyComposer(this, getContext());
            // The listener is set after the dialog is shown. It is only read when the user sends
            // text or confirms an attachment, which happens later.
            replyComposer.setOnUserReplyListener(this);
        }
    }

    @Override
    public void onUserReply(Message message) {
        message.setSource(2);

        if (message instanceof FileMessage) {
            if (message.getMsgStatus() == 4) {
                replyListAdapter.update(message);
                return;
            }
        } else {
            replyListAdapter.update(message);
        }
        // status 2: ready to be sent to the server
        if (message.getMsgStatus() == 2) {
            mPresenter.onUserReply(taskCode, message);
        } else {
            refreshMessageStatus(message.getTimestamp(), false);
        }
    }

    /**
     * Scans the adapter's list from the end for the first reply with this timestamp, sets it to 1
     * on success or 3 on failure, and redraws only that row. With no match nothing changes. If two
     * replies share a timestamp, only the one nearer the end is updated.
     */
    public void refreshMessageStatus(long timeStamp, boolean isSuccess) {
        for (int i = replyListAdapter.getDataList().size() - 1; i >= 0; i--) {
            Message message = replyListAdapter.getDataList().get(i);
            if (message.getTimestamp() == timeStamp) {
                // 1 marks a delivered message, 3 a failed one
                message.setMsgStatus(isSuccess ? 1 : 3);
                replyListAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void onUrged(final boolean isPositive, final int rateCount) {
        // The feedback report is handed to DebounceHelper with 500 rather than sent straight to
        // the presenter, so rapid taps are collapsed by that helper.
        DebounceHelper.INSTANCE.debounce(new Runnable() {
            @Override
            public void run() {
                mPresenter.onUserFeedback(taskCode, isPositive, rateCount);
            }
        }, 500);
    }

    @Override
    public void onResolutionSelected(boolean isResolved) {
        // Whatever the answer, the confirm view is replaced by the evaluation form.
        mPresenter.onUserResolve(taskCode, isResolved);
        updateRatingStatus(false);
    }

    @Override
    public void onEvaluated(int score, String tags, String otherIssues) {
        // The rating is shown in the reply list at once, stamped with the current time, before it
        // is reported. The bottom area is then emptied.
        UserMessage ratingMsg = mPresenter.buildEvaluationMessage(score, otherIssues, System.currentTimeMillis());
        replyListAdapter.update(ratingMsg);
        mPresenter.onUserEvaluate(taskCode, score, tags, otherIssues);
        updateRatingStatus(true);
    }

    /**
     * Clears the bottom area first, then adds the evaluation form only when the task is not yet
     * rated.
     */
    public void updateRatingStatus(boolean evaluated) {
        bottomContainer.removeAllViews();
        if (!evaluated) {
            TaskEvaluateServiceView evaluateServiceView = new TaskEvaluateServiceView(getContext());
            evaluateServiceView.setTaskEventListener(this);
            bottomContainer.addView(evaluateServiceView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The composer's upload listener on this shared helper reaches back into this fragment.
        // Clearing it here stops upload results from arriving after destroy.
        UploadFileHelper.getInstance()
                .setOnUploadFileListener(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results go to the shared permission helper; requestCode is not passed on.
        GarriMexPermissions.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picked attachments arrive here and are routed to AttachmentPicker.
        AttachmentPicker.INSTANCE.onAttachmentRequestResult(requestCode, resultCode, data);
    }
}
