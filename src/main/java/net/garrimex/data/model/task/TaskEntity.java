/*
 * Holds one row of a task list or history-ticket list as read from the server. Only unRead has a
 * setter, so it is the one field callers can change after parsing.
 */
package net.garrimex.data.model.task;

/**
 * One row of a task list (or of the history-ticket list, which fills ticketId).
 */
public class TaskEntity {
    private String taskCode;
    private String title;
    private String playerContent;
    private String ticketId;
    private long createTime;
    private boolean unRead;
    private String status;
    private String currentStatus;
    private int statusListViewMode;

    public String getTaskCode() {
        return taskCode;
    }

    public String getTitle() {
        return title;
    }

    public String getPlayerContent() {
        return playerContent;
    }

    public String getTicketId() {
        return ticketId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public boolean isUnRead() {
        return unRead;
    }

    /**
     * Changes only this row object in memory; nothing here sends the read state to the server.
     */
    public void setUnRead(boolean unRead) {
        this.unRead = unRead;
    }

    public String getStatus() {
        return status;
    }

    public String getCurrentStatus() {
        return currentStatus;
    }

    public int getStatusListViewMode() {
        return statusListViewMode;
    }
}
