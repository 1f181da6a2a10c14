package net.garrimex.ui.task;

import android.text.TextUtils;

/**
 * A task's status is shown as a chain of steps (mode 1) or as a badge (any other mode).
 */
public final class TaskStatusViewModeHelper {

    private TaskStatusViewModeHelper() {
    }

    /** 1 for the step chain, 0 for the badge. */
    public static int normalize(int mode) {
        return mode == 1 ? 1 : 0;
    }

    /**
     * The badge text, never null: the step the task stands at in step mode; otherwise its current
     * status, or that step when it has none.
     */
    public static String resolveListBadgeText(int mode, String status, String currentStatus) {
        String text = normalize(mode) == 1 || TextUtils.isEmpty(currentStatus) ? status : currentStatus;
        return text == null ? "" : text;
    }
}
