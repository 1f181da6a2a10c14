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
    /** How many of unreadTasks the user opened (reduce) since the server told of them: read now. */
    private int opened;
    private int count;

    public static UnreadTaskHelper getInstance() {
        return INSTANCE;
    }

    /** What the server read says of a task; one it no longer calls unread is taken for an opened one. */
    public synchronized void update(String taskCode, boolean unread) {
        if (!TextUtils.isEmpty(taskCode) && (unread ? unreadTasks.add(taskCode) : unreadTasks.remove(taskCode))) {
            opened = unread ? opened : Math.max(0, opened - 1);
            setCount(unreadTasks.size() - opened);
        }
    }

    /** An unread task was opened; which one of unreadTasks is not told, so it is counted as opened. */
    public synchronized void reduce() {
        opened = Math.min(opened + 1, unreadTasks.size());
        setCount(Math.max(0, count - 1));
    }

    /** The user changed: nothing is known of the new user's tasks yet. */
    public synchronized void reset() {
        unreadTasks.clear();
        opened = 0;
        setCount(0);
    }

    private void setCount(int value) {
        if (value != count) {
            count = value;
            Dispatcher.getInstance().dispatch(EventType.UNREAD_TASK_COUNT, count);
        }
    }
}
