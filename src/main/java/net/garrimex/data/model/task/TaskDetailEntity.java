/*
 * Carries one task's details as read from the server, plus client-side flags. Server fields have
 * only getters. The three transient flags have setters and are skipped by Java serialization and
 * by JSON mappers that ignore transient fields, so such mappers neither read nor write them.
 */
package net.garrimex.data.model.task;

import java.util.List;

/**
 * A task as TASK_DETAIL answers it. messageList and satisfyFeedbackSetting are JSON arrays sent
 * as strings; taskFinished and the player-reply flags are set on the client.
 */
public class TaskDetailEntity {
    private String taskCode;
    private long createTime;
    private String content;
    private String status;
    private String currentStatus;
    /**
     * Nothing initializes statusList, so the getter returns null when the response has none.
     */
    private List<String> statusList;
    private int statusListViewMode;
    private long stayTime;
    /**
     * getMessageList returns the raw text, and callers must parse it as a JSON array themselves.
     */
    private String messageList;
    /**
     * Kept in string form; RPAStep.applyEvaluateConfig reads a config key of the same name and
     * accepts either a string or an array.
     */
    private String satisfyFeedbackSetting;
    private int defaultStar;
    private boolean evaluate;
    /**
     * Primitive fields such as star, evaluationTime and the feedback counts default to 0 or false
     * when the response omits them.
     */
    private int star;
    private String ratingMsg;
    private long evaluationTime;
    private boolean showFeedback;
    private boolean violationSla;
    private int badFeedbackNum;
    private int goodFeedbackNum;
    private boolean unRead;
    private boolean resolve;
    /**
     * Being transient, these flags start false on each newly parsed instance and must be set again
     * after every fetch.
     */
    private transient boolean taskFinished;
    private transient boolean playerReplyPresent;
    private transient boolean playerReply;

    public String getTaskCode() {
        return taskCode;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }

    public String getStatus() {
        return status;
    }

    public String getCurrentStatus() {
        return currentStatus;
    }

    public List<String> getStatusList() {
        return statusList;
    }

    public int getStatusListViewMode() {
        return statusListViewMode;
    }

    public long getStayTime() {
        return stayTime;
    }

    public String getMessageList() {
        return messageList;
    }

    public String getSatisfyFeedbackSetting() {
        return satisfyFeedbackSetting;
    }

    public int getDefaultStar() {
        return defaultStar;
    }

    public boolean isEvaluate() {
        return evaluate;
    }

    public int getStar() {
        return star;
    }

    public String getRatingMsg() {
        return ratingMsg;
    }

    public long getEvaluationTime() {
        return evaluationTime;
    }

    public boolean isShowFeedback() {
        return showFeedback;
    }

    public boolean isViolationSla() {
        return violationSla;
    }

    public int getBadFeedbackNum() {
        return badFeedbackNum;
    }

    public int getGoodFeedbackNum() {
        return goodFeedbackNum;
    }

    public boolean isUnRead() {
        return unRead;
    }

    public boolean isResolve() {
        return resolve;
    }

    public boolean isTaskFinished() {
        return taskFinished;
    }

    public void setTaskFinished(boolean taskFinished) {
        this.taskFinished = taskFinished;
    }

    public boolean isPlayerReplyPresent() {
        return playerReplyPresent;
    }

    public void setPlayerReplyPresent(boolean playerReplyPresent) {
        this.playerReplyPresent = playerReplyPresent;
    }

    public boolean isPlayerReply() {
        return playerReply;
    }

    public void setPlayerReply(boolean playerReply) {
        this.playerReply = playerReply;
    }
}
