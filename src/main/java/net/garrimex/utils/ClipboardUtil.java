/*
 * Copies text to the clipboard by handing it and the caller's context straight to
 * ActionUtils.copy.
 */
package net.garrimex.utils;

import android.content.Context;

import net.garrimex.ui.cs.action.ActionUtils;

public class ClipboardUtil {

    public static void copy(Context context, String text) {
        ActionUtils.copy(context, text);
    }
}
