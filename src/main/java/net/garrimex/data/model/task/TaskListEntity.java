package net.garrimex.data.model.task;

import java.util.List;

/**
 * One page of a task list.
 */
public class TaskListEntity {
    private List<TaskEntity> items;
    private int totalPages;

    public List<TaskEntity> getItems() {
        return items;
    }

    public int getTotalPages() {
        return totalPages;
    }
}
