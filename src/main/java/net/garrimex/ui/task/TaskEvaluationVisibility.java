package net.garrimex.ui.task;

/**
 * Which evaluation sections task detail should show.
 */
public final class TaskEvaluationVisibility {

    private TaskEvaluationVisibility() {
    }

    /**
     * Shown only for a finished task with confirm enabled that is not yet resolved.
     */
    public static boolean showResolve(boolean taskFinished, boolean taskConfirm, boolean alreadyResolved) {
        return taskFinished && taskConfirm && !alreadyResolved;
    }

    public static boolean showStars(boolean taskFinished, boolean taskEvaluate, boolean alreadyEvaluated) {
        return taskFinished && taskEvaluate && !alreadyEvaluated;
    }

    /**
     * Submit is allowed when at least one section is visible and every visible section has a selection.
     */
    public static boolean canSubmit(boolean showResolve, Boolean resolved, boolean showStars, int starScores) {
        if (!showResolve && !showStars) {
            return false;
        }
        // A null resolved means nothing was chosen; false is still a valid answer.
        if (showResolve && resolved == null) {
            return false;
        }
        // A visible star section needs at least one star.
        if (showStars && starScores <= 0) {
            return false;
        }
        return true;
    }
}
