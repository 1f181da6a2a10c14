package net.garrimex.ui.cs;

/**
 * Decides how a form page is closed after Back.
 */
public final class FormPageClose {

    /** Delay before committing pop/finish. */
    public static final long DELAY_MILLIS = 500L;

    public enum Action { NONE, POP, FINISH }

    private FormPageClose() {
    }

    /**
     * If the form is no longer on top, nothing is done. Otherwise the fragment is popped while
     * back-stack entries exist, and the activity is finished when none remain.
     */
    public static Action action(boolean formStillOnTop, int backStackEntryCount) {
        if (!formStillOnTop) {
            return Action.NONE;
        }
        return backStackEntryCount > 0 ? Action.POP : Action.FINISH;
    }
}
