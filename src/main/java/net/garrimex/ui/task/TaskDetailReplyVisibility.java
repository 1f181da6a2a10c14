/*
 * Records on the entity whether the task-detail JSON carried isPlayerReply, and its value. It then
 * decides from those flags and the finished state whether the reply button shows. applyPlayerReply
 * fills the two flags that shouldShowReplyButton(TaskDetailEntity) later reads.
 */
package net.garrimex.ui.task;

import net.garrimex.data.model.task.TaskDetailEntity;

import org.json.JSONObject;

/**
 * Resolve {@code isPlayerReply} from task-detail JSON and decide whether the reply button is shown.
 */
public final class TaskDetailReplyVisibility {

    private TaskDetailReplyVisibility() {
    }

    public static void applyPlayerReply(TaskDetailEntity taskDetail, JSONObject jsonObject) {
        if (taskDetail == null || jsonObject == null) {
            return;
        }
        // A JSON null counts as absent. When the field is absent, the stored playerReply is left
        // untouched and is ignored later.
        boolean present = jsonObject.has("isPlayerReply") && !jsonObject.isNull("isPlayerReply");
        taskDetail.setPlayerReplyPresent(present);
        if (present) {
            taskDetail.setPlayerReply(jsonObject.optBoolean("isPlayerReply"));
        }
    }

    /** Missing field defaults to allowing reply. */
    public static boolean effectiveIsPlayerReply(boolean playerReplyPresent, boolean playerReply) {
        return !playerReplyPresent || playerReply;
    }

    public static boolean shouldShowReplyButton(boolean isTaskFinished, boolean playerReplyPresent, boolean playerReply) {
        // A finished task hides the button whatever the field says, and a null entity also hides
        // it.
        if (isTaskFinished) {
            return false;
        }
        return effectiveIsPlayerReply(playerReplyPresent, playerReply);
    }

    public static boolean shouldShowReplyButton(TaskDetailEntity taskDetail) {
        if (taskDetail == null) {
            return false;
        }
        return shouldShowReplyButton(
                taskDetail.isTaskFinished(),
                taskDetail.isPlayerReplyPresent(),
                taskDetail.isPlayerReply());
    }
}
