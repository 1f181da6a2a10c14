package net.garrimex.data.logic.cs.rpa.factory;

import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.model.rpa.msg.base.Message;

import org.json.JSONObject;

/**
 * Base of the message factories. A message's content is plain text, or JSON that wraps it:
 * {"content":{"reply":text,"attachments":[...]}} or {"content":text}.
 */
public class MessageFactory {

    /**
     * The wrapped content object (also when it came as a JSON string), else an empty object.
     */
    public static JSONObject getContentObject(JSONObject root) {
        Object content = root == null ? null : root.opt("content");
        if (content instanceof JSONObject) {
            return (JSONObject) content;
        }
        if (content instanceof String) {
            return JsonHelper.getJsonObject((String) content);
        }
        return JsonHelper.getJsonObject();
    }

    /**
     * The text inside a wrapped content: its reply, or the content string itself. Text that is not
     * a JSON object is returned as it is.
     */
    public static String getPeeledContent(String content) {
        JSONObject root = JsonHelper.getJsonObject(content);
        if (!root.has("content")) {
            return content == null ? "" : content;
        }
        JSONObject inner = getContentObject(root);
        if (inner.length() == 0 && root.opt("content") instanceof String) {
            return root.optString("content");
        }
        return JsonHelper.optString(inner, "reply");
    }

    /**
     * Gives the message the messageId of the history record it was made from.
     */
    public static Message appendMessageId(String historyMsg, Message message) {
        message.setMsgId(JsonHelper.optString(JsonHelper.getJsonObject(historyMsg), "messageId"));
        return message;
    }
}
