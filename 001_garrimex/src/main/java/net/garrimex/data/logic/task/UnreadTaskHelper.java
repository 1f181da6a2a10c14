package net.garrimex.data.logic.task;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import net.garrimex.event.Dispatcher;
import net.garrimex.event.EventType;

/**
 * Keeps the number of unread tasks, as the server last told of each task (the home's task card,
 * a task list's rows), and tells the host when it changes (UNREAD_TASK_COUNT).
 */
public class UnreadTaskHelper {

    private static final UnreadTaskHelper INSTANCE = new UnreadTaskHelper();

    private final Set<String> unreadTasks = new HashSet<>();
    private int count;

    public static UnreadTaskHelper getInstance() {
        return INSTANCE;
    }

    /** What the server read says of a task. */
    public synchronized void update(String taskCode, boolean unread) {
        if (!TextUtils.isEmpty(taskCode) && (unread ? unreadTasks.add(taskCode) : unreadTasks.remove(taskCode))) {
            setCount(unreadTasks.size());
        }
    }

    /** An unread task was opened. */
    public synchronized void reduce() {
        setCount(Math.max(0, count - 1));
    }

    /** The user changed: nothing is known of the new user's tasks yet. */
    public synchronized void reset() {
        unreadTasks.clear();
        setCount(0);
    }

    private void setCount(int value) {
        if (value != count) {
            count = value;
            Dispatcher.getInstance().dispatch(EventType.UNREAD_TASK_COUNT, count);
        }
    }
}
