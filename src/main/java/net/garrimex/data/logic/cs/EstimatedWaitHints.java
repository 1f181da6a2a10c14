/*
 * Turns queue notifications and MQTT events into assign, specific-agent and estimated-wait hint
 * messages and keeps them in a caller-owned message list. Notifications become Snapshot values
 * (messageType 1 or 4, positive time, non-blank trimmed text). toMessage converts them, and a hint
 * is merged in timestamp order only when no message of the same type is present. Wait hints are
 * refused once the static TicketStatusTracker.hasAssignedToSpecificAgent flag is set, which
 * applyAssignedInPlace and mergePollNotifications do. Every edit changes the passed list in place,
 * so it must be modifiable.
 */
package net.garrimex.data.logic.cs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.garrimex.data.model.rpa.msg.base.Message;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helper logic for estimated-wait and assigned-to-specific-agent hint messages.
 */
public final class EstimatedWaitHints {

    /**
     * Keys read from notification and MQTT event JSON objects.
     */
    public static final String FIELD_MESSAGE = "message";
    public static final String FIELD_MESSAGE_TYPE = "messageType";
    public static final String FIELD_MESSAGE_TIME = "messageTime";

    private EstimatedWaitHints() {}

    /** Select notifications of messageType 1 or 4 that carry a positive time and non-blank text. */
    public static List<Snapshot> selectNotifications(JSONArray notificationsArray) {
        // Null or empty input yields an immutable empty list; otherwise a new list is returned
        // even if nothing passes, and entries that are not JSON objects reach parseNotification as
        // null and are dropped.
        if (notificationsArray == null || notificationsArray.length() == 0) {
            return Collections.emptyList();
        }
        List<Snapshot> out = new ArrayList<>();
        for (int i = 0; i < notificationsArray.length(); i++) {
            Snapshot snapshot = parseNotification(notificationsArray.optJSONObject(i));
            if (snapshot != null) {
                out.add(snapshot);
            }
        }
        return out;
    }

    public static Snapshot parseNotification(JSONObject notification) {
        if (notification == null) {
            return null;
        }
        // A missing or non-numeric messageType defaults to -1 and is rejected.
        int messageType = notification.optInt(FIELD_MESSAGE_TYPE, -1);
        if (messageType != 1 && messageType != 4) {
            return null;
        }

        // Zero, negative or unparseable times give 0, which drops the notification.
        long messageTime = parsePositiveLong(notification, FIELD_MESSAGE_TIME);
        if (messageTime <= 0) {
            return null;
        }

        // A JSON null is rejected before reading text, so it never becomes message text.
        if (!notification.has(FIELD_MESSAGE) || notification.isNull(FIELD_MESSAGE)) {
            return null;
        }
        String message = notification.optString(FIELD_MESSAGE, "");
        if (isBlank(message)) {
            return null;
        }

        // Stored text is trimmed, e.g. "  Hi " becomes "Hi".
        return new Snapshot(messageType, message.trim(), messageTime);
    }

    /** Build a display hint from a stored snapshot; returns null if not displayable. */
    public static Message toMessage(Snapshot snapshot) {
        if (snapshot == null || isBlank(snapshot.message)) {
            return null;
        }
        // Type 1 gives the assign hint and type 4 the specific-agent hint, both stamped with the
        // notification time; any other type yields null.
        if (snapshot.type == 1) {
            return Message.getAssignMessage(snapshot.message, snapshot.messageTime);
        }
        if (snapshot.type == 4) {
            return Message.getAssignedToSpecificAgentMessage(snapshot.message, snapshot.messageTime);
        }
        return null;
    }

    public static boolean containsType(List<Message> messages, int msgType) {
        if (messages == null || messages.isEmpty()) {
            return false;
        }
        for (int i = 0; i < messages.size(); i++) {
            Message msg = messages.get(i);
            if (msg != null && msg.getMsgType() == msgType) {
                return true;
            }
        }
        return false;
    }

    /** Remove any estimated-wait hint messages (type 6). */
    public static void stripWait(List<Message> messages) {
        removeTypes(messages, 6);
    }

    /**
     * Maintain a single estimated-wait hint in place (remove old 6 first). Returns true if a hint
     * was appended.
     */
    public static boolean replaceWaitInPlace(List<Message> messages, String waitMessage) {
        // When refused, the list is untouched and existing wait hints stay in place.
        if (messages == null || isBlank(waitMessage) || !shouldAcceptEstimatedWait()) {
            return false;
        }
        // Old wait hints are removed before the factory call, so if it returns null the list ends
        // with no wait hint.
        stripWait(messages);
        Message waitHint = Message.getEstimatedWaitMessage(waitMessage);
        if (waitHint == null) {
            return false;
        }
        messages.add(waitHint);
        return true;
    }

    /**
     * Remove wait (6) and assigned (7) hints, then add one assigned-to-specific-agent hint.
     */
    public static boolean applyAssignedInPlace(List<Message> messages, String agentMessage) {
        if (messages == null || isBlank(agentMessage)) {
            return false;
        }
        // The shared flag below is set only when a hint was actually added, and from then on
        // shouldAcceptEstimatedWait refuses new wait hints.
        stripWait(messages);
        removeTypes(messages, 7);
        Message assignedMessage = Message.getAssignedToSpecificAgentMessage(agentMessage);
        if (assignedMessage == null) {
            return false;
        }
        messages.add(assignedMessage);
        TicketStatusTracker.hasAssignedToSpecificAgent = true;
        return true;
    }

    /**
     * Merge snapshots into current list by type (skip if same type already present).
     *
     * @return true if at least one hint was inserted
     */
    public static boolean mergePollNotifications(List<Message> messages, List<Snapshot> snapshots) {
        if (messages == null || snapshots == null || snapshots.isEmpty()) {
            return false;
        }
        boolean inserted = false;
        boolean hasAgent = false;
        // Two snapshots that yield the same msgType insert only once, because the first insertion
        // makes containsType true for the second.
        for (int i = 0; i < snapshots.size(); i++) {
            Message hint = toMessage(snapshots.get(i));
            if (hint == null) {
                continue;
            }
            // Checked before the duplicate test, so a msgType 7 hint already in the list still
            // sets the flag.
            if (hint.getMsgType() == 7) {
                hasAgent = true;
            }
            if (containsType(messages, hint.getMsgType())) {
                continue;
            }
            insertByTimestamp(messages, hint);
            inserted = true;
        }
        if (hasAgent) {
            TicketStatusTracker.hasAssignedToSpecificAgent = true;
        }
        return inserted;
    }

    public static boolean shouldIgnoreWaitAfterAssigned() {
        return TicketStatusTracker.hasAssignedToSpecificAgent;
    }

    /**
     * Whether estimated-wait (6) may be shown: not while wrapping up, not after an
     * assignment to a specific agent, and only while served by an agent.
     */
    public static boolean shouldAcceptEstimatedWait() {
        // Wrapping up refuses first, then a prior specific-agent assignment; only then does the
        // agent-serving state decide.
        if (TicketStatusTracker.isTicketWrappingUp()) {
            return false;
        }
        if (shouldIgnoreWaitAfterAssigned()) {
            return false;
        }
        return TicketStatusTracker.isTicketServingByAgent();
    }

    /** Trimmed {@code message} field, or empty when absent or blank. */
    public static String parseMqttMessage(JSONObject eventMessage) {
        String message = "";
        // An absent key, JSON null or whitespace-only text all give "".
        if (eventMessage != null && eventMessage.has(FIELD_MESSAGE) && !eventMessage.isNull(FIELD_MESSAGE)) {
            String raw = eventMessage.optString(FIELD_MESSAGE, "");
            if (!isBlank(raw)) {
                message = raw.trim();
            }
        }
        return message;
    }

    /** Build the assign hint for an MQTT switch-to-agent event. */
    public static Message mqttSwitchToAgent(JSONObject eventMessage) {
        String message = parseMqttMessage(eventMessage);
        // A missing or invalid time passes 0 to the factory; blank text falls back to the overload
        // without a message.
        long messageTime = parsePositiveLong(eventMessage, FIELD_MESSAGE_TIME);
        if (!isBlank(message)) {
            return Message.getAssignMessage(message, messageTime);
        }
        return Message.getAssignMessage(messageTime);
    }

    public static boolean isBlank(String value) {
        // Whitespace-only counts as blank here, unlike ChatRequestIdentity.isBlank, which only
        // checks for empty.
        return value == null || value.trim().length() == 0;
    }

    private static void insertByTimestamp(List<Message> messages, Message hint) {
        long hintTs = hint.getTimestamp();
        // Inserts before the first entry with a strictly later timestamp, defaulting to the end,
        // so equal timestamps go after existing ones: for [10, 20, 30] and a hint at 20, insertAt
        // is 2.
        int insertAt = messages.size();
        for (int i = 0; i < messages.size(); i++) {
            Message existing = messages.get(i);
            if (existing != null && existing.getTimestamp() > hintTs) {
                insertAt = i;
                break;
            }
        }
        messages.add(insertAt, hint);
    }

    private static void removeTypes(List<Message> messages, int msgType) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        // Removing through the iterator avoids skipped elements and
        // ConcurrentModificationException while deleting during the scan.
        Iterator<Message> iterator = messages.iterator();
        while (iterator.hasNext()) {
            Message msg = iterator.next();
            if (msg != null && msg.getMsgType() == msgType) {
                iterator.remove();
            }
        }
    }

    private static long parsePositiveLong(JSONObject obj, String field) {
        if (obj == null) {
            return 0L;
        }
        // When the numeric read gives no positive value, the text is trimmed and parsed as a
        // second attempt, e.g. " 42 " gives 42.
        long value = obj.optLong(field, 0L);
        if (value > 0) {
            return value;
        }
        String raw = obj.optString(field, "");
        if (isBlank(raw)) {
            return 0L;
        }
        try {
            value = Long.parseLong(raw.trim());
            return value > 0 ? value : 0L;
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static final class Snapshot {
        public final int type;
        public final String message;
        public final long messageTime;

        public Snapshot(int type, String message, long messageTime) {
            this.type = type;
            // A null message is stored as empty, so the blank check in toMessage rejects it.
            this.message = message == null ? "" : message;
            this.messageTime = messageTime;
        }
    }
}
