package net.garrimex.data.model.rpa.msg.bot;

/**
 * The task a chat message points to; its row opens the task detail.
 */
public class TaskTip {

    private final String taskId;

    public TaskTip(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }
}
