/*
 * Shows or hides the on-screen keyboard through the InputMethodManager. Each method does nothing
 * when the context, or the view where one is taken, is null.
 */
package net.garrimex.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftInputUtil {

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager manager = getManager(context);
        if (manager != null && view != null) {
            // Uses the view's window token, so the view must be attached to a window for the
            // keyboard to close.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(Context context, View view) {
        InputMethodManager manager = getManager(context);
        if (manager != null && view != null) {
            // Focus is requested first, since the keyboard is shown for the view that holds focus.
            view.requestFocus();
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * For the view that has the focus.
     */
    @SuppressWarnings("deprecation")
    public static void showSoftInput(Context context) {
        InputMethodManager manager = getManager(context);
        if (manager != null) {
            // Acts on whatever holds focus rather than on a given view. Because it is a toggle,
            // calling it while the keyboard is up can hide it.
            manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    private static InputMethodManager getManager(Context context) {
        return context == null ? null : (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
