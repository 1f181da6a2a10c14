package net.garrimex.data.model.rpa.msg;

import net.garrimex.data.model.rpa.msg.base.RichMessage;
import net.garrimex.data.model.rpa.msg.bot.TaskTip;

/**
 * What a human agent writes: text (100), media (103, 104, 105, 107) or a task tip (106).
 */
public class AgentMessage extends RichMessage {

    private TaskTip taskTip;

    public AgentMessage() {
        super();
        setMsgType(100);
    }

    public TaskTip getTaskTip() {
        return taskTip;
    }

    public void setTaskTip(TaskTip taskTip) {
        this.taskTip = taskTip;
    }
}
