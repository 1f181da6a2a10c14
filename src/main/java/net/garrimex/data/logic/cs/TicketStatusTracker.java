package net.garrimex.data.logic.cs;

/**
 * The state of the user's current ticket, shared by the chat and the pages that offer it.
 */
public class TicketStatusTracker {

    public static boolean isTicketActive;
    public static boolean hasUnreadMsg;
    public static boolean hasAssignedToSpecificAgent;

    private static boolean ticketWrappingUp;
    private static boolean ticketServingByAgent;

    public static boolean isTicketWrappingUp() {
        return ticketWrappingUp;
    }

    public static boolean isTicketServingByAgent() {
        return ticketServingByAgent;
    }

    public static void resetTicketStatusFlags() {
        isTicketActive = false;
        hasUnreadMsg = false;
        hasAssignedToSpecificAgent = false;
        ticketWrappingUp = false;
        ticketServingByAgent = false;
    }
}
