/*
 * Static helpers decide whether feedback controls appear on a bot message and build related
 * request JSON. isShowFeedback reads a loosely typed showFeedback flag, sanitize clamps the
 * feedback value to 0, 1 or 2, and resolve combines the two. shouldRender shows feedback on live
 * messages whenever the flag is set, but on history messages only when the user already chose 1 or
 * 2. copyIfPresent carries the two keys between JSON objects, and requestDataWithoutFaq builds a
 * fixed submission payload.
 */
package net.garrimex.data.logic.cs.rpa.helper;

import net.garrimex.data.model.rpa.msg.BotMessage;

import org.json.JSONObject;

public final class BotTextEvaluate {

    private BotTextEvaluate() {
    }

    /**
     * The flag is accepted as a Boolean, as a Number whose intValue is nonzero, or as the string
     * "true" (any case) or "1"; for example 2.7 truncates to 2 and gives true, while 0.5 truncates
     * to 0 and gives false, and any other type gives false.
     */
    public static boolean isShowFeedback(JSONObject messageJson) {
        if (messageJson == null || !messageJson.has("showFeedback") || messageJson.isNull("showFeedback")) {
            return false;
        }
        Object value = messageJson.opt("showFeedback");
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof Number) return ((Number) value).intValue() != 0;
        if (value instanceof String) {
            String text = (String) value;
            return "true".equalsIgnoreCase(text) || "1".equals(text);
        }
        return false;
    }

    /**
     * Any value outside 0..2 collapses to 0, so 3 or -1 both become 0.
     */
    public static int sanitize(int feedback) {
        return (feedback == 0 || feedback == 1 || feedback == 2) ? feedback : 0;
    }

    public static Resolved resolve(JSONObject messageJson) {
        boolean showFeedback = isShowFeedback(messageJson);
        if (!showFeedback) return new Resolved(false, 0);
        // optInt yields 0 for a missing or non-numeric feedback key, which sanitize leaves as 0.
        return new Resolved(true, sanitize(messageJson.optInt("feedback")));
    }

    /**
     * A history message with feedback 0, or with an out-of-range value such as 5 that sanitizes to
     * 0, stays hidden even when the flag is set.
     */
    public static boolean shouldRender(boolean showFeedback, int userFeedback, boolean isFromHistory) {
        if (!showFeedback) return false;
        if (!isFromHistory) return true;
        int feedback = sanitize(userFeedback);
        return feedback == 1 || feedback == 2;
    }

    public static boolean shouldRender(BotMessage message) {
        if (message == null) return false;
        return shouldRender(message.isShowFeedback(), message.getUserFeedback(), message.isFromPullHistory());
    }

    public static void copyIfPresent(JSONObject source, JSONObject target) {
        if (source == null || target == null) return;
        copyKeyIfPresent(source, target, "showFeedback");
        copyKeyIfPresent(source, target, "feedback");
    }

    private static void copyKeyIfPresent(JSONObject source, JSONObject target, String key) {
        // Absent or JSON-null keys are skipped so the target keeps whatever it had, and any
        // exception from put is swallowed.
        if (!source.has(key) || source.isNull(key)) return;
        try {
            target.put(key, source.opt(key));
        } catch (Exception ignored) {
        }
    }

    public static final class Resolved {
        public final boolean showFeedback;
        public final int userFeedback;

        public Resolved(boolean showFeedback, int userFeedback) {
            this.showFeedback = showFeedback;
            this.userFeedback = userFeedback;
        }
    }

    /**
     * Build request data for a submission without a FAQ. pointMessageId is taken from
     * the bot message timestamp (0 when there is no message).
     */
    public static JSONObject requestDataWithoutFaq(BotMessage botMessage) {
        JSONObject json = new JSONObject();
        try {
            json.put("mainId", -1);
            json.put("contentId", -1);
            json.put("isClickDetail", false);
            json.put("pointMessageId", String.valueOf(botMessage != null ? botMessage.getTimestamp() : 0L));
            json.put("metadata", new JSONObject());
        } catch (Exception ignored) {
        }
        return json;
    }
}
