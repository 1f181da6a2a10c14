/*
 * Keeps one host listener per event type. When the SDK dispatches an event, it builds a JSON
 * payload from the event type and positional arguments. It hands that payload, with a fresh
 * acknowledgement object for the type, to the listener on a shared three-thread pool. Registration
 * and dispatch share the single map held by the lazily created instance, and dispatch does nothing
 * until a listener is registered for the type.
 */
package net.garrimex.event;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.garrimex.core.net.json.JsonHelper;

import org.json.JSONObject;

/**
 * The Dispatcher is a class responsible for giving developers a chance to intercept an event
 * with a customized callback for a certain customized purpose.
 *
 * It is an interfacing entry used internally by the SDK.
 */
public class Dispatcher {

    /**
     * Created on the first getInstance call and never reset by this class.
     */
    private static Dispatcher sInstance;
    private final ExecutorService executorService;
    /**
     * Maps each event type to at most one listener; register replaces any earlier listener for the
     * same type.
     */
    public final HashMap<EventType, AsyncEventListener> eventMap;

    /**
     * Constructs an instance of {@code Dispatcher}.
     */
    private Dispatcher() {
        this.eventMap = new HashMap<>();
        // Listeners run on at most three worker threads, so a fourth concurrent dispatch waits in
        // the pool's queue until a thread is free.
        this.executorService = Executors.newFixedThreadPool(3);
    }

    /**
     * Retrieves the singleton instance of {@code Dispatcher}.
     *
     * @return the singleton instance of {@code Dispatcher}
     */
    public static Dispatcher getInstance() {
        if (sInstance == null) {
            sInstance = new Dispatcher();
        }
        return sInstance;
    }

    /**
     * Converts an {@link EventType} and its associated arguments into a JSON-formatted string.
     *
     * <p>This method constructs a JSON payload based on the specified {@code EventType},
     * populating its fields with the provided {@code args} values.
     * Each event type requires specific arguments, and their order matters.
     *
     * @param event the {@link EventType} indicating the type of event.
     * @param args  the arguments required for the event, provided in the correct order.
     * @return a JSON-formatted {@link String} containing the payload for the event.
     */
    private String getPayload(EventType event, Object... args) {
        JSONObject data = JsonHelper.getJsonObject();
        // The event type is sent as its enum ordinal, so reordering the EventType constants
        // changes the number that listeners receive.
        JsonHelper.put(data, "eventType", event.ordinal());
        switch (event) {
            case INITIALIZATION:
                // args[0]: isSuccess, args[1]: message
                JsonHelper.put(data, "isSuccess", args[0]);
                JsonHelper.put(data,"message", args[1]);
                break;
            case USER_LOGIN:
                // args[0]: code, args[1]: message
                JsonHelper.put(data,"code", args[0]);
                JsonHelper.put(data,"message", args[1]);
                break;
            case URL_CLICK:
                // args[0]: url
                JsonHelper.put(data, "url", args[0]);
                break;
            case MESSAGE_ARRIVAL:
                // args[0]: msgCount
                JsonHelper.put(data, "msgCount", args[0]);
                break;
            case UNREAD_TASK_COUNT:
                // args[0]: taskCount
                JsonHelper.put(data, "taskCount", args[0]);
                break;
            // Falls through to default, which only breaks, so the payload is the same as with a
            // break here.
            case CONVERSATION_START:
                JsonHelper.put(data, "message", args[0]);
            // Event types without a case produce a payload holding only eventType.
            default:
                break;
        }
        return data.toString();
    }

    /**
     * Registers an {@link AsyncEventListener} for a given {@link EventType}.
     *
     * @param eventType the type of event to listen for.
     * @param callback  the callback to handle the event.
     */
    public void register(final EventType eventType, final AsyncEventListener callback) {
        eventMap.put(eventType, callback);
    }

    /**
     * Unregisters an {@link AsyncEventListener} for a given {@link EventType}.
     *
     * @param eventType the type of event to remove.
     */
    public void unregister(final EventType eventType) {
        eventMap.remove(eventType);
    }

    /**
     * Dispatches an event to its registered {@link AsyncEventListener}, if one exists.
     *
     * <p>This method submits the event processing as a task to the executor service for asynchronous execution.
     * It generates a payload based on the event type and arguments and passes it to the associated callback.
     *
     * @param eventType the type of event to dispatch.
     * @param args      the arguments associated with the event.
     */
    public void dispatch(final EventType eventType, final Object... args) {
        if (hasListener(eventType)) {
            final AsyncEventListener callback = eventMap.get(eventType);
            if (callback != null) {
                // The listener is looked up on the calling thread, but the payload is built and
                // the listener called on a pool thread, possibly after dispatch has returned. The
                // returned Future is discarded, so an exception from the task never reaches the
                // caller.
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        AckCallbackImpl ackCallback = new AckCallbackImpl(eventType);
                        String payload = getPayload(eventType, args);
                        callback.onAsyncEventReceived(payload, ackCallback);
                    }
                });
            }
        }
    }

    /**
     * Checks whether a listener is registered for the specified {@link EventType}.
     *
     * @param eventType the event type to check.
     * @return {@code true} if a listener is registered; {@code false} otherwise.
     */
    public boolean hasListener(final EventType eventType) {
        // A type registered with a null listener counts as having none.
        return eventMap.get(eventType) != null;
    }
}
