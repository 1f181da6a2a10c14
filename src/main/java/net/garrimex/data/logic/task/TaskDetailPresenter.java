/*
 * Drives the task detail screen. requestTaskContent is the entry point: its success callback
 * handles the unread count, prepares TaskEvaluateHelper with the feedback settings, works out
 * whether the task is finished, and hands the fragment the entity together with the chat list
 * built by getReplyMessageList. The other public methods post the user's reply, feedback,
 * resolution and rating for a task code. The feedback, resolve and evaluate posts pass no
 * callback.
 */
package net.garrimex.data.logic.task;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.common.ApiConstants;
import net.garrimex.core.mvp.AbsPresenter;
import net.garrimex.core.mvp.IRepository;
import net.garrimex.core.net.http.callback.ReqCallback;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.logic.cs.rpa.factory.AgentMessageFactory;
import net.garrimex.data.logic.cs.rpa.factory.UserMessageFactory;
import net.garrimex.data.model.rpa.msg.UserMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.data.model.task.TaskDetailEntity;
import net.garrimex.ui.task.detail.TaskDetailFragment;
import net.garrimex.ui.task.helper.TaskEvaluateHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <pre>
 *     desc   : 任务详情
 * </pre>
 */

public class TaskDetailPresenter extends AbsPresenter<TaskDetailFragment, IRepository> {

    public TaskDetailPresenter(Context context) {
        super(context);
    }

    private List<Message> getReplyMessageList(TaskDetailEntity entity) {
        String replyStr = entity.getMessageList();
        JSONArray replies = JsonHelper.getJsonArray(replyStr);
        List<Message> messageList = new ArrayList<>();
        // Replies are read from last to first, so server order [a, b, c] becomes messages c, b, a.
        for (int index = replies.length() - 1; index >= 0; index--) {
            JSONObject reply = JsonHelper.getJsonObject(replies, index);
            String content = JsonHelper.opt(reply, "content", "");
            long replyTime = JsonHelper.opt(reply, "createTime", 0L);
            JSONArray attachments = JsonHelper.getJsonArray(reply, "attachments");
            // When a reply has attachments, the content is rewritten as the JSON text
            // {"content":{"reply":text,"attachments":[...]}}, so one string carries both. Without
            // attachments, the content stays plain text.
            if (attachments.length() > 0) {
                JSONObject wrapper = JsonHelper.getJsonObject();
                JSONObject inner = JsonHelper.getJsonObject();
                JsonHelper.put(inner, "reply", content);
                JsonHelper.put(inner, "attachments", attachments);
                JsonHelper.put(wrapper, "content", inner);
                content = wrapper.toString();
            }
            // replyType 2 becomes an agent message. Any other value, including a missing field
            // (which defaults to 0), becomes a user message. Both are tagged with source 2.
            if (JsonHelper.opt(reply, "replyType", 0) == 2) {
                Message otherMessage = AgentMessageFactory.getAgentMessage(content, replyTime, "");
                otherMessage.setSource(2);
                messageList.add(otherMessage);
            } else {
                Message myMessage = UserMessageFactory.getUserMessage(content, replyTime);
                myMessage.setSource(2);
                messageList.add(myMessage);
            }
        }

        // The evaluation message is appended after all the replies.
        if (entity.isEvaluate()) {
            messageList.add(buildEvaluationMessage(entity.getStar(), entity.getRatingMsg(), entity.getEvaluationTime()));
        }
        return messageList;
    }

    /**
     * The view must be non-null and not detached. Only the reply callback uses this stricter
     * check.
     */
    private boolean isViewAttached() {
        return mView != null && !mView.isDetached();
    }

    public void requestTaskContent(String taskCode) {
        if (mView != null) {
            mView.showLoading("");
        }
        JSONObject params = JsonHelper.getJsonObject();
        JsonHelper.put(params, "taskCode", taskCode);
        post(ApiConstants.TASK_DETAIL, params, new ReqCallback<String>() {

            @Override
            public void onReqSuccess(String result) {
                if (mView == null) {
                    return;
                }
                mView.restoreViewState();
                TaskDetailEntity entity = JsonHelper.toJavaObject(result, TaskDetailEntity.class);
                // An entity that fails to parse, or one with an empty taskCode, shows the empty
                // state.
                if (entity == null || (TextUtils.isEmpty(entity.getTaskCode()))) {
                    mView.showEmpty();
                    return;
                }
                // Data that fails below shows the empty state, as a missing task does.
                try {
                    // UnreadTaskHelper.reduce is called only when the task was still unread.
                    if (entity.isUnRead()) {
                        UnreadTaskHelper.getInstance().reduce();
                    }
                    JSONArray feedbackSettings = JsonHelper.getJsonArray(entity.getSatisfyFeedbackSetting());
                    TaskEvaluateHelper.INSTANCE.prepareDataSource(feedbackSettings, entity.getDefaultStar());
                    boolean taskFinished = false;
                    // The task counts as finished when its status is the last entry of statusList.
                    // For example, a list [1, 2, 3] with status 3 gives index 2 == size - 1. A
                    // status not in the list gives index -1, which is only equal to size - 1 when
                    // the list is empty. A null statusList throws here, and the catch shows the
                    // empty state.
                    if (entity.getStatusList().indexOf(entity.getStatus()) == entity.getStatusList().size() - 1) {
                        taskFinished = true;
                    }
                    entity.setTaskFinished(taskFinished);
                    mView.refreshTaskContent(entity, getReplyMessageList(entity));
                } catch (Exception e) {
                    mView.showEmpty();
                }
            }

        });
    }

    /**
     * 用户回复消息
     */
    public void onUserReply(String taskCode, final Message message) {
        // taskCode is written into the message's own request params, and that same object is
        // posted.
        JsonHelper.put(message.getRequestParams(), "taskCode", taskCode);
        post(ApiConstants.TASK_REPLY, message.getRequestParams(), new ReqCallback<String>() {

            @Override
            public void onReqSuccess(String result) {
                if (isViewAttached()) {
                    // The view finds the message by its timestamp and marks it sent.
                    mView.refreshMessageStatus(message.getTimestamp(), true);
                }
            }
        });
    }

    /**
     * 用户反馈
     */
    public void onUserFeedback(String taskCode, boolean helpful, int count) {
        JSONObject params = JsonHelper.getJsonObject();
        JsonHelper.put(params, "taskCode", taskCode);
        // type is 1 for helpful and 2 for not helpful.
        JsonHelper.put(params, "type", helpful ? 1 : 2);
        JsonHelper.put(params, "count", count);
        post(ApiConstants.TASK_FEEDBACK, params, null);
    }

    /**
     * 解决问题
     */
    public void onUserResolve(final String taskCode, final boolean resolved) {
        JSONObject params = JsonHelper.getJsonObject();
        JsonHelper.put(params, "taskCode", taskCode);
        // playerResolveType is 1 for resolved and 2 for unresolved.
        JsonHelper.put(params, "playerResolveType", resolved ? 1 : 2);
        post(ApiConstants.TASK_RESOLVE, params, null);
    }

    /**
     * 评价消息
     */
    public void onUserEvaluate(String taskCode, int star, String ratingChoose, String ratingMsg) {
        JSONObject params = JsonHelper.getJsonObject();
        JsonHelper.put(params, "taskCode", taskCode);
        JsonHelper.put(params, "star", star);
        JsonHelper.put(params, "ratingChoose", ratingChoose);
        JsonHelper.put(params, "ratingMsg", ratingMsg);
        post(ApiConstants.TASK_EVALUATE, params, null);
    }

    /**
     * Creates a user-side message of type 205 that carries the star grade and rating text. It is
     * tagged with source 2, like the reply messages.
     */
    public UserMessage buildEvaluationMessage(int evaluateGrade, String evaluateContent,
                                              long messageTimeStamp) {
        UserMessage evaluateMessage = new UserMessage();
        evaluateMessage.setEvaluateGrade(evaluateGrade);
        evaluateMessage.setContent(evaluateContent);
        evaluateMessage.setTimestamp(messageTimeStamp);
        evaluateMessage.setMsgType(205);
        evaluateMessage.setSource(2);
        return evaluateMessage;
    }
}
