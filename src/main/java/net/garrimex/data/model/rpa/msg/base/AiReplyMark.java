/*
 * Works out how an assistant-reply marker appears on a message and fills its two fields, a display
 * type and a custom prompt, from a chat-info entity or from JSON. Types 2 and 3 show the trimmed
 * prompt as a caption instead of the fixed badge. Other types show the badge only when the
 * message's AI-icon flag is set. Null and user messages get neither.
 */
package net.garrimex.data.model.rpa.msg.base;

import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.model.cs.ChatInfoEntity;

import org.json.JSONObject;

public final class AiReplyMark {

    public static final int TYPE_CUSTOM_PROMPT = 2;

    public static final int TYPE_TEXT_TEMPLATE = 3;

    private AiReplyMark() {
    }

    /**
     * Types 2 and 3 return false here, so one message never gets both the badge and a caption.
     */
    public static boolean showFixedBadge(Message message) {
        if (message == null || message.isUserMessage()) {
            return false;
        }
        final int type = message.getAiDisplayType();
        if (type == TYPE_CUSTOM_PROMPT || type == TYPE_TEXT_TEMPLATE) {
            return false;
        }
        return message.isDisplayAIIcon();
    }

    public static String caption(Message message) {
        if (message == null || message.isUserMessage()) {
            return "";
        }
        final int type = message.getAiDisplayType();
        if (type != TYPE_CUSTOM_PROMPT && type != TYPE_TEXT_TEMPLATE) {
            return "";
        }
        final String prompt = message.getCustomPrompt();
        // A null prompt gives an empty caption, and "  Hi " gives "Hi".
        return prompt == null ? "" : prompt.trim();
    }

    public static void copy(ChatInfoEntity source, Message target) {
        if (source == null || target == null) {
            return;
        }
        target.setAiDisplayType(source.getAiDisplayType());
        // The source prompt is passed on as is, so a null there also replaces the target's prompt.
        target.setCustomPrompt(source.getCustomPrompt());
    }

    public static void read(JSONObject object, Message target) {
        if (object == null || target == null) {
            return;
        }
        // Keys that are missing or null are skipped, so optInt's default of 0 never overwrites a
        // value set earlier.
        if (object.has("aiDisplayType") && !object.isNull("aiDisplayType")) {
            target.setAiDisplayType(object.optInt("aiDisplayType", 0));
        }
        if (object.has("customPrompt") && !object.isNull("customPrompt")) {
            target.setCustomPrompt(object.optString("customPrompt", ""));
        }
    }

    /**
     * The fallback is read first so the primary's keys win; if the fallback has type 3 and the
     * primary has only customPrompt, type 3 is kept.
     */
    public static void readPrefer(JSONObject primary, JSONObject fallback, Message target) {
        read(fallback, target);
        read(primary, target);
    }

    public static void read(JSONObject object, ChatInfoEntity target) {
        if (object == null || target == null) {
            return;
        }
        if (object.has("aiDisplayType") && !object.isNull("aiDisplayType")) {
            target.setAiDisplayType(object.optInt("aiDisplayType", 0));
        }
        if (object.has("customPrompt") && !object.isNull("customPrompt")) {
            target.setCustomPrompt(object.optString("customPrompt", ""));
        }
    }

    /**
     * Values that are neither a JSONObject nor a String, null included, leave the target
     * unchanged.
     */
    public static void read(Object raw, ChatInfoEntity target) {
        if (raw instanceof JSONObject) {
            read((JSONObject) raw, target);
        } else if (raw instanceof String) {
            read(JsonHelper.getJsonObject((String) raw), target);
        }
    }
}
