package net.garrimex.data.model.rpa.msg;

import net.garrimex.data.model.rpa.msg.base.RichMessage;
import net.garrimex.data.model.rpa.msg.bot.TaskTip;

/**
 * What the bot answers. It sits on the agent's side of the conversation.
 */
public class BotMessage extends RichMessage {

    private TaskTip taskTip;
    private boolean showFeedback;
    private int userFeedback;
    private boolean fromPullHistory;

    public BotMessage(String content) {
        super();
        setMsgType(100);
        setMessageList(content);
    }

    @Override
    public boolean isAgentMessage() {
        return true;
    }

    public TaskTip getTaskTip() {
        return taskTip;
    }

    public boolean isShowFeedback() {
        return showFeedback;
    }

    public int getUserFeedback() {
        return userFeedback;
    }

    /**
     * The feedback switch and the user's recorded answer (0 none, 1 helpful, 2 unhelpful).
     */
    public void setFeedback(boolean showFeedback, int userFeedback) {
        this.showFeedback = showFeedback;
        this.userFeedback = userFeedback;
    }

    public boolean isFromPullHistory() {
        return fromPullHistory;
    }

    public void setFromPullHistory(boolean fromPullHistory) {
        this.fromPullHistory = fromPullHistory;
    }
}
