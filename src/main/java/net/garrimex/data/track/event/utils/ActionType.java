package net.garrimex.data.track.event.utils;

/**
 * What the event log's types stand for, as ActionTracker.log is called with them.
 */
public class ActionType {

    public static String getEventDesc(int eventType) {
        switch (eventType) {
            case 100:
                // The log's header: device, user and SDK (ActionTracker).
                return "starting point";
            case 205:
                // A FAQ article page closed (FaqCacheContentFragment).
                return "faq page closed";
            default:
                return "";
        }
    }
}
