/*
 * Holds custom UI and customer-service flags as mutable statics grouped in two nested holders,
 * whose defaults apply until something assigns them.
 */
package net.garrimex.common;

/**
 * The older holder of custom UI and customer-service settings.
 */
public abstract class CustomConfig {

    public abstract static class CommonSetting {
        public static String upperBackgroundColor = "#FFFFFF";
        public static double upperBackgroundAlpha = 1.0;
    }

    /**
     * All five flags default to true except the unhelpful-FAQ story node.
     */
    public abstract static class CustomerService {
        public static boolean isTicketRatingEnable = true;
        public static boolean isMessageTimestampVisible = true;
        public static boolean isHistoryChatEnable = true;
        public static boolean isBotResolveQueryEnable = true;
        public static boolean isUnhelpfulFaqStoryNodeEnable = false;
    }
}
