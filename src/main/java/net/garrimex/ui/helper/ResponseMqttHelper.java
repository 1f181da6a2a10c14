package net.garrimex.ui.helper;

import net.garrimex.data.event.SupportActionEvent;
import net.garrimex.data.logic.cs.TicketStatusTracker;

import org.greenrobot.eventbus.EventBus;

/**
 * The ticket flags that the MQTT login and the help desk's messages set, as the older chat pages
 * read them. Whether a ticket is active and whether the agent wrote unread messages are kept in
 * TicketStatusTracker, which the newer pages read.
 */
public class ResponseMqttHelper {

    private static boolean ticketFinished;
    private static boolean ticketRejected;
    private static boolean ticketWaitForRating;
    private static boolean ticketWaitForAskingResolveStatus;
    private static boolean formSubmitted;
    private static boolean appRatable;

    public static boolean isTicketActive() {
        return TicketStatusTracker.isTicketActive;
    }

    public static void setTicketActive(boolean active) {
        TicketStatusTracker.isTicketActive = active;
    }

    public static boolean isTicketFinished() {
        return ticketFinished;
    }

    public static void setTicketFinished(boolean finished) {
        ticketFinished = finished;
    }

    public static boolean isTicketRejected() {
        return ticketRejected;
    }

    public static void setTicketRejected(boolean rejected) {
        ticketRejected = rejected;
    }

    public static boolean isTicketWaitForRating() {
        return ticketWaitForRating;
    }

    public static void setTicketWaitForRating(boolean waitForRating) {
        ticketWaitForRating = waitForRating;
    }

    public static boolean isTicketWaitForAskingResolveStatus() {
        return ticketWaitForAskingResolveStatus;
    }

    public static void setTicketWaitForAskingResolveStatus(boolean waitForAskingResolveStatus) {
        ticketWaitForAskingResolveStatus = waitForAskingResolveStatus;
    }

    public static boolean isFormSubmitted() {
        return formSubmitted;
    }

    public static void setFormSubmitStatus(boolean submitted) {
        formSubmitted = submitted;
    }

    public static void setAppRatable(boolean ratable) {
        appRatable = ratable;
    }

    public static void setHasUnreadMsg(boolean hasUnreadMsg) {
        TicketStatusTracker.hasUnreadMsg = hasUnreadMsg;
    }

    /**
     * Back on the bot's page: the support action shows the agent's unread messages again.
     */
    public static void updateElvaSupportActionStatus(boolean isAlwaysShowSupportInElva) {
        if ((isAlwaysShowSupportInElva || isTicketActive()) && TicketStatusTracker.hasUnreadMsg) {
            EventBus.getDefault().post(new SupportActionEvent(1001, 1007));
        }
    }

    public static void resetTicketStatusFlags() {
        TicketStatusTracker.resetTicketStatusFlags();
        ticketFinished = false;
        ticketRejected = false;
        ticketWaitForRating = false;
        ticketWaitForAskingResolveStatus = false;
        formSubmitted = false;
    }
}
