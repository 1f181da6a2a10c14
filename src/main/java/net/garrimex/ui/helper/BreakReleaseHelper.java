package net.garrimex.ui.helper;

import net.garrimex.common.AppConfig;

/**
 * Break (debug) or release: in the SDK's debug mode every user's event log is kept, and its
 * upload is shown to the developer.
 */
public class BreakReleaseHelper {

    public static boolean isBreak() {
        return AppConfig.debugMode;
    }
}
