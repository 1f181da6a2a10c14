package net.garrimex.data.logic.task;

import net.garrimex.event.Dispatcher;
import net.garrimex.event.EventType;

/**
 * Keeps the number of unread tasks and tells the host when it changes (UNREAD_TASK_COUNT).
 */
public class UnreadTaskHelper {

    private static final UnreadTaskHelper INSTANCE = new UnreadTaskHelper();

    private int count;

    public static UnreadTaskHelper getInstance() {
        return INSTANCE;
    }

    /** An unread task was opened. */
    public synchronized void reduce() {
        count = Math.max(0, count - 1);
        Dispatcher.getInstance().dispatch(EventType.UNREAD_TASK_COUNT, count);
    }
}
