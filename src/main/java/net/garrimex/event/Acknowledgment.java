package net.garrimex.event;

/**
 * The SDK defines a set of events that can be emitted, and developers can attach a listener to response with a custom-defined logic.
 *
 * If the listener function is designed to perform an operation asynchronously, or to wait for something to happen, call this callback function.
 * A callback is like a promise, for deciding when an asynchronous operation has been completed.
 *
 * This type of function is an acknowledgement method. It confirms that the listener has received the message.
 */
public interface Acknowledgment {
    /**
     * Acknowledgement function.
     * @param ack - acknowledgement data, as a JSON string.
     */
    void acknowledge(String ack);
}
