package net.garrimex.core.util.bus.event;

/**
 * Base of the events posted on the EventBus: a code telling what happened and optional data.
 * Subscribers take this type and tell the events apart by class.
 */
public class EventCenter<T> {

    private final int eventCode;

    private final T data;

    public EventCenter(int eventCode) {
        this(eventCode, null);
    }

    public EventCenter(int eventCode, T data) {
        this.eventCode = eventCode;
        this.data = data;
    }

    public int getEventCode() {
        return eventCode;
    }

    public T getData() {
        return data;
    }
}
