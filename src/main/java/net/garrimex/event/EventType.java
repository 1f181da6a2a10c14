package net.garrimex.event;

/**
 * The events a host can listen for. Hosts receive the ordinal, so new constants go at the end.
 */
public enum EventType {
    INITIALIZATION,
    USER_LOGIN,
    ENTERPRISE_AUTH,
    URL_CLICK,
    MESSAGE_ARRIVAL,
    UNREAD_TASK_COUNT,
    CONVERSATION_START,
    LOG_UPLOAD
}
