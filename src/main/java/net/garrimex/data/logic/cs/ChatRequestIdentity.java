/*
 * Generates and carries the identity of chat API requests: a random 32-character lowercase hex id
 * joined by an underscore to the current epoch milliseconds, plus a retry count. ensureFirstSend
 * gives a request body an eventId and retryCount, and incrementRetry raises only the count, so
 * every retry reuses the first eventId. A caller can stage an identity for the next request on the
 * current thread with bindNext, and takePending consumes it once. merge then fills blank header
 * values from that staged identity, then from the body, then from a fresh id.
 */
package net.garrimex.data.logic.cs;

import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONObject;

/** Per-request identity for chat API headers and retries. */
public final class ChatRequestIdentity {

    public static final String HEADER_REQUEST_ID = "requestId";
    public static final String HEADER_RETRY_COUNT = "retryCount";
    public static final String BODY_EVENT_ID = "eventId";
    public static final String BODY_RETRY_COUNT = "retryCount";

    /**
     * Matches exactly the shape newId produces: 32 lowercase hex digits, an underscore, then one
     * or more decimal digits.
     */
    private static final Pattern ID_PATTERN = Pattern.compile("^[a-f0-9]{32}_\\d+$");
    /**
     * Per-thread slot, so an identity staged by bindNext is seen only by takePending on the same
     * thread.
     */
    private static final ThreadLocal<ChatRequestIdentity> PENDING = new ThreadLocal<>();

    public final String requestId;
    public final int retryCount;

    public ChatRequestIdentity(String requestId, int retryCount) {
        this.requestId = requestId;
        // Negative counts are clamped, e.g. -2 is stored as 0.
        this.retryCount = Math.max(0, retryCount);
    }

    public static String newId() {
        String raw = UUID.randomUUID().toString().replace("-", "").toLowerCase(Locale.US);
        return raw + "_" + System.currentTimeMillis();
    }

    public static boolean isValidId(String requestId) {
        return requestId != null && ID_PATTERN.matcher(requestId).matches();
    }

    /**
     * Ensure body eventId exists for first send; never overwrite existing eventId.
     * retryCount defaults to 0 when absent.
     */
    public static void ensureFirstSend(JSONObject body) {
        if (body == null) {
            return;
        }
        try {
            String eventId = body.optString(BODY_EVENT_ID, "");
            // Only an absent or empty eventId gets a fresh id; an existing value, even a
            // non-string one, is kept.
            if (eventId == null || eventId.length() == 0) {
                body.put(BODY_EVENT_ID, newId());
            }
            if (!body.has(BODY_RETRY_COUNT)) {
                body.put(BODY_RETRY_COUNT, 0);
            }
        } catch (Exception ignored) {
        }
    }

    /** Retry increments body.retryCount only; eventId must stay unchanged. */
    public static void incrementRetry(JSONObject body) {
        if (body == null) {
            return;
        }
        try {
            // Running the first-send setup here means a body that was never prepared gets an
            // eventId and starts at 0, so {} ends with retryCount 1.
            ensureFirstSend(body);
            int retryCount = Math.max(0, body.optInt(BODY_RETRY_COUNT, 0));
            body.put(BODY_RETRY_COUNT, retryCount + 1);
        } catch (Exception ignored) {
        }
    }

    public static void bindNext(String requestId, int retryCount) {
        PENDING.set(new ChatRequestIdentity(requestId, retryCount));
    }

    public static ChatRequestIdentity takePending() {
        ChatRequestIdentity next = PENDING.get();
        // Clearing after the read makes a staged identity apply to one request only; a second call
        // returns null.
        PENDING.remove();
        return next;
    }

    public static HeaderValues merge(String headerRequestId, String headerRetryCount,
            String bodyEventId, Integer bodyRetryCount, ChatRequestIdentity tagged) {
        String requestId = headerRequestId;
        String retryCount = headerRetryCount;

        // Precedence is header, then tagged identity, then body eventId, then a new id; a tagged
        // identity with a blank id still supplies the retry count below.
        if (isBlank(requestId)) {
            if (tagged != null && !isBlank(tagged.requestId)) {
                requestId = tagged.requestId;
            } else if (!isBlank(bodyEventId)) {
                requestId = bodyEventId;
            } else {
                requestId = newId();
            }
        }

        // A non-blank header retry value is kept verbatim even if it is not numeric; a built value
        // is always a non-negative integer string.
        if (isBlank(retryCount)) {
            int retry = 0;
            if (tagged != null) {
                retry = tagged.retryCount;
            } else if (bodyRetryCount != null) {
                retry = Math.max(0, bodyRetryCount);
            }
            retryCount = String.valueOf(retry);
        }

        return new HeaderValues(requestId, retryCount);
    }

    private static boolean isBlank(String value) {
        return value == null || value.length() == 0;
    }

    public static final class HeaderValues {
        public final String requestId;
        public final String retryCount;

        public HeaderValues(String requestId, String retryCount) {
            this.requestId = requestId;
            this.retryCount = retryCount;
        }
    }
}
