/*
 * Host callback receiving an event's JSON payload and an acknowledgement handle.
 */
package net.garrimex.event;

public interface AsyncEventListener {
    void onAsyncEventReceived(String payload, Acknowledgment callback);
}
