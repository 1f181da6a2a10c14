/*
 * Models a single conversation row and gives factories for common rows. The type code decides the
 * side: isAgentMessage covers 100–199 and isUserMessage 200–299, so hint types below 100 belong to
 * neither, though BotMessage overrides the agent check to true. Every hint factory goes through
 * getHint, which makes the row non-quotable. The setters for content, nickname, msgId and refMsgId
 * turn null into "".
 */
package net.garrimex.data.model.rpa.msg.base;

import android.text.TextUtils;

import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.model.rpa.msg.UserMessage;

import org.json.JSONObject;

/**
 * One row of a conversation. Types: 1 time hint, 3 assign hint, 4 intent card, 5 rating card,
 * 6 estimated wait, 7 assigned to a specific agent, 100-107 agent (100 text, 103 image, 104 video,
 * 105 file, 106 task tip, 107 sticker), 200-205 user (200 text, 201 image, 202 video, 204 file,
 * 205 evaluation). Status: 1 sent, 2 sending, 3 failed, 4 uploading. Source: 1 live chat, 2 task
 * or history.
 */
public class Message {

    /**
     * With the no-arg constructor msgType stays 0, which falls outside both the agent and the user
     * range until it is set.
     */
    protected int msgType;
    /**
     * Protected so subclasses can read it directly. It starts as "" rather than null.
     */
    protected String content = "";

    /**
     * New rows default to status 1 (sent) and source 1 (live chat), so an outgoing message must
     * set its status explicitly, as getUserTextMsg does.
     */
    private int msgStatus = 1;
    private long timestamp;
    private String nickname = "";
    private int source = 1;
    private boolean quotable = true;
    private String msgId = "";
    private String refMsgId = "";
    private String translatedContent = "";
    private boolean displayAIIcon;
    private int aiDisplayType;
    private String customPrompt = "";
    private boolean duringRPAProcedure;
    private boolean normalMessage;
    /**
     * Each message starts with its own empty JSON object. setRequestParams stores whatever object
     * it is given in its place.
     */
    private JSONObject requestParams = JsonHelper.getJsonObject();

    public Message() {
    }

    public Message(int msgType) {
        this.msgType = msgType;
    }

    /**
     * A user text ready to be sent: type 200, status 2, stamped now.
     */
    public static UserMessage getUserTextMsg(String content) {
        UserMessage message = new UserMessage();
        message.setMsgType(200);
        message.setMsgStatus(2);
        message.setTimestamp(System.currentTimeMillis());
        message.setMessageList(content);
        return message;
    }

    public static Message getAssignMessage(long timestamp) {
        // Delegates with empty content, so this assign hint carries only its timestamp.
        return getAssignMessage("", timestamp);
    }

    public static Message getAssignMessage(String content, long timestamp) {
        return getHint(3, content, timestamp);
    }

    public static Message getAssignedToSpecificAgentMessage(String content) {
        // Stamps the hint with the current wall-clock time in milliseconds.
        return getAssignedToSpecificAgentMessage(content, System.currentTimeMillis());
    }

    public static Message getAssignedToSpecificAgentMessage(String content, long timestamp) {
        return getHint(7, content, timestamp);
    }

    public static Message getEstimatedWaitMessage(String content) {
        return getHint(6, content, System.currentTimeMillis());
    }

    /**
     * Shared builder for the hint rows (3, 6, 7). It sets content through setContent so null
     * becomes "", and sets quotable to false so isQuotable reports false for every hint.
     */
    private static Message getHint(int type, String content, long timestamp) {
        Message message = new Message(type);
        message.setContent(content);
        message.setTimestamp(timestamp);
        message.setQuotable(false);
        return message;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        // Storing null as "" means getContent and the base getQuotedContent return "" after this
        // setter is given null.
        this.content = content == null ? "" : content;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname == null ? "" : nickname;
    }

    public boolean isAgentMessage() {
        // Lower bound inclusive, upper bound exclusive. For example, 103 (image) is an agent type,
        // 205 (evaluation) is a user type, and 6 (estimated wait) is neither.
        return msgType >= 100 && msgType < 200;
    }

    public boolean isUserMessage() {
        return msgType >= 200 && msgType < 300;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public boolean isQuotable() {
        return quotable;
    }

    public void setQuotable(boolean quotable) {
        this.quotable = quotable;
    }

    /**
     * The text a quote or a copy shows.
     */
    public String getQuotedContent() {
        // In this base class it returns content unchanged.
        return content;
    }

    /**
     * The link a message made of one link carries; "" here.
     */
    public String getLinkContent() {
        return "";
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId == null ? "" : msgId;
    }

    public String getRefMsgId() {
        return refMsgId;
    }

    public void setRefMsgId(String refMsgId) {
        this.refMsgId = refMsgId == null ? "" : refMsgId;
    }

    public JSONObject getRequestParams() {
        return requestParams;
    }

    public void setRequestParams(JSONObject requestParams) {
        this.requestParams = requestParams;
    }

    public boolean isTranslated() {
        // TextUtils.isEmpty treats null and "" alike, so a message counts as translated only when
        // translatedContent has at least one character.
        return !TextUtils.isEmpty(translatedContent);
    }

    public String getTranslatedContent() {
        return translatedContent;
    }

    public boolean isDisplayAIIcon() {
        return displayAIIcon;
    }

    public void setDisplayAIIcon(boolean displayAIIcon) {
        this.displayAIIcon = displayAIIcon;
    }

    public int getAiDisplayType() {
        return aiDisplayType;
    }

    public void setAiDisplayType(int aiDisplayType) {
        this.aiDisplayType = aiDisplayType;
    }

    public String getCustomPrompt() {
        return customPrompt;
    }

    public void setCustomPrompt(String customPrompt) {
        // Unlike the other string setters, this one stores null as given, so getCustomPrompt can
        // return null.
        this.customPrompt = customPrompt;
    }

    public void setDuringRPAProcedure(boolean duringRPAProcedure) {
        this.duringRPAProcedure = duringRPAProcedure;
    }

    public void setNormalMessage(boolean normalMessage) {
        this.normalMessage = normalMessage;
    }
}
