/*
 * Converts a history response into chat messages. getHistoryList finds the record array and keeps
 * record order. getMessage picks a message kind from each record's type and msgType, and
 * getFileMessage builds the media rows. Text, media and bot messages then get the shared fields
 * stamped, while chatInfo and rating-card records are returned as they were built.
 */
package net.garrimex.data.logic.cs.rpa.helper;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.logic.cs.rpa.factory.AgentMessageFactory;
import net.garrimex.data.logic.cs.rpa.factory.HintMessageFactory;
import net.garrimex.data.logic.cs.rpa.factory.MessageFactory;
import net.garrimex.data.logic.cs.rpa.factory.UserMessageFactory;
import net.garrimex.data.model.cs.ChatInfoEntity;
import net.garrimex.data.model.rpa.msg.AgentMessage;
import net.garrimex.data.model.rpa.msg.BotMessage;
import net.garrimex.data.model.rpa.msg.RatingCollectionCardMessage;
import net.garrimex.data.model.rpa.msg.base.AiReplyMark;
import net.garrimex.data.model.rpa.msg.base.FileMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.data.model.rpa.msg.bot.TaskTip;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the records of a past conversation into messages, oldest first. A record:
 * {messageId, messageTime, type: user|agent|bot|chatInfo|pendingEvaluate|evaluate, msgType,
 * content, refMsgId (the message it quotes), nickname, filename, size, taskId, infoType,
 * displayAIIcon, aiDisplayType, customPrompt, showFeedback, feedback}. msgType picks media rows
 * (103/104/105/107, 201/202/204) and the task tip (106); text is the default. content is text or
 * the wrapper MessageFactory peels.
 */
public class HistoryHelper {

    /**
     * @param response the records as a JSON array, or an object holding them under "list"
     * @param source   the source every message gets (2 for history pages)
     */
    public static List<Message> getHistoryList(String response, int source) {
        // A response that is an object, or an empty array, gives no records here, so its "list"
        // array is tried; if that is empty too, the result is an empty list.
        JSONArray records = JsonHelper.getJsonArray(response);
        if (records.length() == 0) {
            records = JsonHelper.getJsonArray(JsonHelper.getJsonObject(response), "list");
        }
        List<Message> messages = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            Message message = getMessage(JsonHelper.getJsonObject(records, i));
            if (message != null) {
                // The source is set on every kept message, including markers and rating cards,
                // which skip the stamping below.
                message.setSource(source);
                messages.add(message);
            }
        }
        return messages;
    }

    private static Message getMessage(JSONObject record) {
        String type = JsonHelper.optString(record, "type");
        long time = record.optLong("messageTime");
        String content = JsonHelper.optString(record, "content");
        // optInt gives 0 when msgType is missing, and 0 falls to the text branch for both user and
        // agent records.
        int msgType = record.optInt("msgType");
        Message message;
        switch (type) {
            case "user":
                // Only 201 to 204 make a user media row; 200, 205 or a missing msgType make a text
                // message. For example, 203 goes to getFileMessage.
                message = msgType > 200 && msgType < 205
                        ? getFileMessage(record, msgType) : UserMessageFactory.getUserMessage(content, time);
                break;
            case "agent":
                // Agent media are 101 to 107 except 106; 106 and any other value, such as 100 or
                // 108, make a text message carrying the record's nickname.
                message = msgType > 100 && msgType < 108 && msgType != 106
                        ? getFileMessage(record, msgType)
                        : AgentMessageFactory.getAgentMessage(content, time, JsonHelper.optString(record, "nickname"));
                // The cast holds because 106 is kept out of the media branch, so this message came
                // from getAgentMessage, which builds an AgentMessage.
                if (msgType == 106) {
                    message.setMsgType(106);
                    ((AgentMessage) message).setTaskTip(new TaskTip(JsonHelper.optString(record, "taskId")));
                }
                break;
            case "bot":
                BotMessage botMessage = new BotMessage(content);
                // The helpful or unhelpful state is read from the record through BotTextEvaluate,
                // and the message is flagged as pulled from history.
                BotTextEvaluate.Resolved feedback = BotTextEvaluate.resolve(record);
                botMessage.setFeedback(feedback.showFeedback, feedback.userFeedback);
                botMessage.setFromPullHistory(true);
                message = botMessage;
                break;
            case "chatInfo":
                // Markers and rating cards return here, so they get no messageId, refMsgId, status
                // or AI flags from the record.
                return HintMessageFactory.getHintMessage(new ChatInfoEntity(record.optInt("infoType"), time));
            case "pendingEvaluate":
                return RatingCollectionCardMessage.fromPendingEvaluateHistory(record.toString(), time);
            case "evaluate":
                return RatingCollectionCardMessage.fromHistoricUserEvaluation(record.toString(), time);
            default:
                return null;
        }
        // This applies to every branch that breaks out of the switch, so media and bot messages
        // also get the record's time and status 1.
        message.setTimestamp(time);
        message.setMsgStatus(1);
        message.setRefMsgId(JsonHelper.optString(record, "refMsgId"));
        message.setDisplayAIIcon(record.optBoolean("displayAIIcon"));
        AiReplyMark.read(record, message);
        // The record is turned back into a string and parsed again only to read its messageId.
        return MessageFactory.appendMessageId(record.toString(), message);
    }

    /**
     * content is passed to FileMessage as it is, without peeling; size is 0 when missing.
     */
    private static FileMessage getFileMessage(JSONObject record, int msgType) {
        FileMessage message = new FileMessage(msgType, JsonHelper.optString(record, "content"));
        message.setFileInfo(JsonHelper.optString(record, "filename"), record.optLong("size"));
        return message;
    }
}
