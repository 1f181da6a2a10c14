package net.garrimex.data.logic.cs;

import org.json.JSONObject;

/**
 * Message read receipt policy (pure logic, unit-testable).
 *
 * <p>Uses only two backend expandField values:
 * {@code isMessageReadStatusEnabled} and {@code messageReadTime}.
 *
 * <p>Display state machine: 0 hidden, 1 unread, 2 read.
 */
public final class MessageReadReceipt {

    public static final int HIDDEN = 0;
    public static final int UNREAD = 1;
    public static final int READ = 2;

    /** Text alpha applied when state is READ. */
    public static final float READ_TEXT_ALPHA = 0.45f;

    /** Unread color is capped at this relative luminance. */
    public static final double UNREAD_MAX_LUMINANCE = 0.42;

    public static final String FIELD_ENABLED = "isMessageReadStatusEnabled";
    public static final String FIELD_WATERMARK = "messageReadTime";

    private MessageReadReceipt() {
    }

    public static final class Snapshot {
        public final boolean enabled;
        /**
         * 0 means no valid watermark.
         */
        public final long watermark;

        public Snapshot(boolean enabled, long watermark) {
            this.enabled = enabled;
            this.watermark = watermark;
        }
    }

    /** Parse an expandField into an immutable snapshot. */
    public static Snapshot parseExpandField(JSONObject expandField) {
        if (expandField == null) {
            return new Snapshot(false, 0L);
        }
        return new Snapshot(
                expandField.optBoolean(FIELD_ENABLED, false),
                parseWatermark(expandField));
    }

    /** Watermark parsing: unset / invalid / non-positive / non-numeric -> 0. */
    public static long parseWatermark(JSONObject expandField) {
        if (expandField == null) {
            return 0L;
        }
        // "abc", "-5" and a missing field all end as 0.
        long value = expandField.optLong(FIELD_WATERMARK, 0L);
        if (isValidWatermark(value)) {
            return value;
        }
        String raw = expandField.optString(FIELD_WATERMARK, "");
        if (raw == null || raw.length() == 0) {
            return 0L;
        }
        try {
            value = Long.parseLong(raw.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
        return isValidWatermark(value) ? value : 0L;
    }

    public static boolean isValidWatermark(long watermark) {
        return watermark > 0L;
    }

    /** Feature is enabled iff the explicit switch is on. */
    public static boolean isFeatureEnabled(boolean isEnabled, long watermark) {
        // The watermark does not affect this result. Only the switch decides.
        return isEnabled;
    }

    /** Player bubble that may show read receipt: status 1 and one of the player types 200, 201, 202, 204. */
    public static boolean isApplicablePlayerSuccess(int egressMsgType, int playerMsgStatus) {
        if (playerMsgStatus != 1) {
            return false;
        }
        return egressMsgType == 200
                || egressMsgType == 201
                || egressMsgType == 202
                || egressMsgType == 204;
    }

    /**
     * Resolve display state for a single message in a single view context.
     * Pull-history and history-detail contexts always hide.
     */
    public static int displayState(boolean isEnabled,
                                   long watermark,
                                   long messageTimestamp,
                                   int egressMsgType,
                                   int playerMsgStatus,
                                   boolean fromPullHistory,
                                   boolean inHistoryDetail) {
        // Context checks come first, so these views hide even with the feature on.
        if (inHistoryDetail || fromPullHistory) {
            return HIDDEN;
        }
        if (!isFeatureEnabled(isEnabled, watermark)) {
            return HIDDEN;
        }
        if (!isApplicablePlayerSuccess(egressMsgType, playerMsgStatus)) {
            return HIDDEN;
        }
        // The comparison is inclusive, so a message sent exactly at the watermark is READ. With
        // watermark 0, every positive timestamp is UNREAD.
        return messageTimestamp <= watermark ? READ : UNREAD;
    }

    /** Apply an incoming watermark: monotonic, ignored when disabled or invalid. */
    public static long applyIncomingWatermark(boolean isEnabled, long local, long incomingWatermark) {
        // Never moves backward. With local 500, an incoming 400 keeps 500 and 600 gives 600. An
        // invalid local of 0 accepts any valid incoming value.
        if (!isEnabled || !isValidWatermark(incomingWatermark)) {
            return local;
        }
        if (isValidWatermark(local) && incomingWatermark <= local) {
            return local;
        }
        return incomingWatermark;
    }

    /** Whether the display state changed and the view needs rebinding. */
    public static boolean needsRebind(int oldState, int newState) {
        return oldState != newState;
    }

    /**
     * Whether a bot HTTP response may advance the read watermark.
     * <p>Non-positive statuses and the statuses 1002 and 2001 do not advance it.
     */
    public static boolean shouldAdvanceOnBotHttpStatus(int botStatus) {
        if (botStatus <= 0) {
            return false;
        }
        return botStatus != 1002
                && botStatus != 2001;
    }

    /**
     * Parse {@code welcomeBot.status} (or {@code bot.status}) from a bot HTTP response,
     * falling back to the nested {@code data} object.
     */
    public static int parseBotHttpStatus(JSONObject data) {
        if (data == null) {
            return -1;
        }
        // Lookup order is welcomeBot, then bot, then the same two inside data. An empty object
        // counts as absent.
        JSONObject bot = data.optJSONObject("welcomeBot");
        if (bot == null || bot.length() == 0) {
            bot = data.optJSONObject("bot");
        }
        if (bot == null || bot.length() == 0) {
            JSONObject nested = data.optJSONObject("data");
            if (nested != null) {
                bot = nested.optJSONObject("welcomeBot");
                if (bot == null || bot.length() == 0) {
                    bot = nested.optJSONObject("bot");
                }
            }
        }
        if (bot == null || !bot.has("status")) {
            return -1;
        }
        int status = bot.optInt("status", -1);
        // Absent, non-positive or non-numeric statuses all collapse to -1, which never advances
        // read.
        return status > 0 ? status : -1;
    }

    /**
     * Whether a just-displayed incoming peer message (types 100-199) may advance the read watermark.
     */
    public static boolean shouldAdvanceOnIncomingPeerMessage(int msgType, boolean messageVisible) {
        if (!messageVisible) {
            return false;
        }
        return msgType >= 100 && msgType < 200;
    }

    /**
     * Whether to advance read on MQTT after the bottom step was updated.
     */
    public static boolean shouldAdvanceOnMqttBottomStepLanding(int botStatus,
                                                               boolean bottomStepUpdated,
                                                               boolean readAdvancedByIncoming) {
        // Skipped when an incoming message already advanced read for this update, or when the
        // bottom step did not change.
        if (readAdvancedByIncoming || !bottomStepUpdated) {
            return false;
        }
        return shouldAdvanceOnBotHttpStatus(botStatus);
    }

    /**
     * Resolve text color for a player bubble.
     *
     * @param displayState HIDDEN / UNREAD / READ
     * @param playerBubbleRgb player bubble background color
     * @param playerTextRgb player text color (RGB; alpha ignored)
     * @return ARGB color to apply, or 0 when hidden
     */
    public static int receiptTextColor(int displayState, int playerBubbleRgb, int playerTextRgb) {
        if (displayState == READ) {
            return withAlpha(playerTextRgb, READ_TEXT_ALPHA);
        }
        if (displayState == UNREAD) {
            return unreadAccentFromBubble(playerBubbleRgb);
        }
        // 0 is fully transparent.
        return 0;
    }

    /**
     * Unread accent = bubble color scaled down to a relative luminance of at most
     * {@link #UNREAD_MAX_LUMINANCE}. Always opaque (alpha 0xFF).
     */
    public static int unreadAccentFromBubble(int playerBubbleRgb) {
        int r = (playerBubbleRgb >> 16) & 0xFF;
        int g = (playerBubbleRgb >> 8) & 0xFF;
        int b = playerBubbleRgb & 0xFF;
        double luminance = relativeLuminance(playerBubbleRgb);
        // Example: white 0xFFFFFF has luminance 1.0, giving scale 0.42. Each channel becomes
        // round(255 * 0.42) = 107, so the result is 0xFF6B6B6B. Rounding can leave the result
        // slightly off the cap.
        if (luminance > UNREAD_MAX_LUMINANCE && luminance > 0d) {
            double scale = UNREAD_MAX_LUMINANCE / luminance;
            r = clampChannel((int) Math.round(r * scale));
            g = clampChannel((int) Math.round(g * scale));
            b = clampChannel((int) Math.round(b * scale));
        }
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    public static int withAlpha(int argb, float alpha) {
        // For READ_TEXT_ALPHA 0.45, 0.45 * 255 = 114.75, which rounds to alpha 115 (0x73).
        int a = Math.round(alpha * 255f);
        if (a < 0) {
            a = 0;
        } else if (a > 255) {
            a = 255;
        }
        // Any alpha in the input is discarded.
        return (a << 24) | (argb & 0x00FFFFFF);
    }

    /** ITU-R BT.709 relative luminance in [0,1]. */
    public static double relativeLuminance(int rgb) {
        double r = (rgb >> 16) & 0xFF;
        double g = (rgb >> 8) & 0xFF;
        double b = rgb & 0xFF;
        // The weights sum to 1 and are applied to the raw 0-255 channel values. Black gives 0 and
        // white gives 1.
        return (0.2126d * r + 0.7152d * g + 0.0722d * b) / 255d;
    }

    private static int clampChannel(int value) {
        if (value < 0) {
            return 0;
        }
        return Math.min(255, value);
    }
}
