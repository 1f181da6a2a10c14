/*
 * Builds user-side chat messages and the JSON bodies sent for them. The constructor marks each new
 * instance as type 200. The first getRequestParams builds a plain body, and the second layers the
 * RPA step fields on top of it. setRequestParams stores a built body on the message through the
 * inherited setter.
 */
package net.garrimex.data.model.rpa.msg;

import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.model.rpa.msg.base.RichMessage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the user sends: text (200), media (201, 202, 204) or an evaluation (205).
 */
public class UserMessage extends RichMessage {

    private int requestType;
    private int evaluateGrade;

    public UserMessage() {
        super();
        setMsgType(200);
    }

    /**
     * The body of a plain reply: content, its message type and the request type.
     */
    public static JSONObject getRequestParams(String content, int msgType, int requestType) {
        JSONObject params = JsonHelper.getJsonObject();
        JsonHelper.put(params, "content", content);
        JsonHelper.put(params, "msgType", msgType);
        JsonHelper.put(params, "requestType", requestType);
        return params;
    }

    /**
     * The body of an answer to an RPA step; metadata is sent only when given.
     */
    public static JSONObject getRequestParams(String content, String refMsgId, boolean isHyperlink,
                                              int inputFormat, String stepId, int requestType,
                                              JSONArray metadata) {
        // The RPA-answer body always carries msgType 1, whatever type the message itself has, and
        // the step fields are added on top of that base.
        JSONObject params = getRequestParams(content, 1, requestType);
        JsonHelper.put(params, "refMsgId", refMsgId);
        JsonHelper.put(params, "isHyperlink", isHyperlink);
        JsonHelper.put(params, "inputFormat", inputFormat);
        JsonHelper.put(params, "stepId", stepId);
        // A null metadata leaves the key out entirely instead of writing a null value.
        if (metadata != null) {
            JsonHelper.put(params, "metadata", metadata);
        }
        return params;
    }

    public void setRequestParams(String content, int msgType, int requestType) {
        // Replaces the whole inherited requestParams object with a fresh body, so any keys put on
        // the previous one are lost.
        setRequestParams(getRequestParams(content, msgType, requestType));
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public int getEvaluateGrade() {
        return evaluateGrade;
    }

    public void setEvaluateGrade(int evaluateGrade) {
        this.evaluateGrade = evaluateGrade;
    }
}
