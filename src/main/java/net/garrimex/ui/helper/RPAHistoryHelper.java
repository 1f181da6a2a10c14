/*
 * Rebuilds chat history JSON into ordered RPAMessage objects. getRetrievedMsgList first collects
 * one ChatHistoryEntity per message key, plus one per listed timestamp when timestamps are
 * visible, and sorts them. It then rebuilds each entity's key to fetch its raw text and converts
 * that text by message type: agent text or a single image, bot replies of several structured
 * kinds, or user text with embedded image and video URLs split out as extra media messages. The
 * static assigneeInfo, captured while scanning keys, supplies agent nicknames during conversion,
 * and the static sFakeTimeStamp counter gives each split-out media message a distinct timestamp.
 */
package net.garrimex.ui.helper;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.garrimex.common.CustomConfig;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.model.cs.ChatHistoryEntity;
import net.garrimex.data.model.rpa.AgentMessage;
import net.garrimex.data.model.rpa.BotMessage;
import net.garrimex.data.model.rpa.MediaMessage;
import net.garrimex.data.model.rpa.RPAMessage;
import net.garrimex.data.model.rpa.UserMessage;

import org.json.JSONArray;
import org.json.JSONObject;

public class RPAHistoryHelper {

    // customer service types
    private static int CUSTOMER_TYPE_AGENT = 0;
    private static int CUSTOMER_TYPE_BOT = 1;

    // Chat Reply Type (used for rich message)
    private static final int BOT_REPLY_TYPE_TEXT = 0;
    private static final int BOT_REPLY_TYPE_FORM_CONTENT = 1;
    private static final int BOT_REPLY_TYPE_ATTACHMENT = 2;
    private static final int BOT_REPLY_TYPE_EXTERNAL_URL = 3;
    private static final int BOT_REPLY_TYPE_FAQ = 4;
    private static final int BOT_REPLY_TYPE_SELF_SERVICE = 5;
    private static final int BOT_REPLY_TYPE_FORM_URL = 6;

    /**
     * Never reset, so offsets keep rising across calls; with a base timestamp of 1700 the first
     * media message gets 1710 and the next 1711.
     */
    private static int sFakeTimeStamp = 10;

    // Regex Pattern
    private static final String REGEX_IMAGE = "(http:|https:)(//)((?![\"\\s;]).)*?.(PNG|png|JPG|jpg|JPEG|jpeg)";
    private static final String REGEX_VIDEO = "(http:|https:)(//)((?![\"\\s;]).)*?.(mp4|MP4)";
    private static final String REGEX_RICH_TEXT = "(http:|https:)(//)\\S*?((?=\\s+http)|\\.(PNG|png|JPG|jpg|JPEG|jpeg))|(http:|https:)(//)((?!\").)*";
    /**
     * Kept between calls and only overwritten when a history contains the assigneeinfo key, so a
     * history without that key uses the previous value.
     */
    private static String assigneeInfo;

    /**
     * 获得时间戳等相关信息，供后续历史记录内容解析使用
     */
    private static List<ChatHistoryEntity> getChatTimeStampList(JSONObject chatHistory) {
        ArrayList<ChatHistoryEntity> chatTimeStampList = new ArrayList<>();

        Pattern pattern = Pattern.compile("[0-9]*");
        Iterator<String> keys = chatHistory.keys();
        while (keys.hasNext()) {
            String key = keys.next();

            // Read during the key scan, so it is in place before any entity is converted and
            // nickname lookups run.
            if ("assigneeinfo".equals(key)) {
                assigneeInfo = chatHistory.optString("assigneeinfo");
            } else if (CustomConfig.CustomerService.isMessageTimestampVisible && "chatTimestamp".equals(key)) {
                prepareHistoryTimeStamp(chatTimeStampList, chatHistory.optString("chatTimestamp"));
            } else {

                String[] chatKey = key.split("\\|");

                // 消息键格式：时间戳|客服名，用户消息只有时间戳
                if (pattern.matcher(chatKey[0]).matches()) {
                    ChatHistoryEntity entity = new ChatHistoryEntity();
                    // 这里为该消息的时间戳
                    entity.setTimeStamp(Long.parseLong(chatKey[0]));

                    // Example: key 1700|Bot gives type 3 with agent name Bot, 1700|agentA gives
                    // type 4, and a plain 1700 gives a user message with an empty agent name.
                    if (chatKey.length == 2) {
                        String agentName = chatKey[1];
                        // 3: 机器人消息, 4: 人工客服消息
                        entity.setMsgType("Bot".equals(agentName) ? 3 : 4);
                        entity.setAgentName(agentName);
                    } else {
                        // 2: 用户消息
                        entity.setMsgType(2);
                        entity.setAgentName("");
                    }
                    chatTimeStampList.add(entity);
                }
            }
        }

        // Order follows ChatHistoryEntity's own comparison; JSON key order is not relied on.
        Collections.sort(chatTimeStampList);
        return chatTimeStampList;
    }

    private static void prepareHistoryTimeStamp(ArrayList<ChatHistoryEntity> chatTimeStampList, String chatTimeStamp) {
        if (TextUtils.isEmpty(chatTimeStamp)) return;
        String[] timeStampArray = chatTimeStamp.split(",");
        for (String timeStamp : timeStampArray) {
            Pattern pattern = Pattern.compile("[0-9]*");
            Matcher matcher = pattern.matcher(timeStamp);
            if (matcher.matches()) {
                ChatHistoryEntity entity = new ChatHistoryEntity();
                // 1: 时间戳条目
                entity.setMsgType(1);
                // Each listed value is stored one lower, so for 1700 the entity holds 1699, which
                // is also the text its timestamp row later shows. Its key becomes a plain 1699,
                // and if that key has no text, the empty-message branch turns the entity into a
                // timestamp row.
                entity.setTimeStamp(Long.parseLong(timeStamp) - 1);
                chatTimeStampList.add(entity);
            }
        }
    }

    private static void prepareNickname(ChatHistoryEntity entity) {
        if (!TextUtils.isEmpty(assigneeInfo)) {
            try {
                // 解析包含nickname字段的assigneeInfo
                JSONArray jsonArray = new JSONArray(assigneeInfo);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        int userId = jsonObject.optInt("userid");
                        String userName = jsonObject.optString("username");
                        // Matches either the numeric userid against the entity's user id or the
                        // username against its agent name; the first match wins, and with no match
                        // the nickname is left unchanged.
                        if (entity.getUserId() == userId || entity.getAgentName().equals(userName)) {
                            String nickname = JsonHelper.optString(jsonObject, "nickname");
                            entity.setAgentNickname(nickname);
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                // Malformed assigneeInfo is printed and ignored, leaving the nickname unchanged.
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据时间戳找到对应的JSONObject
     */
    private static String getConversationJSONObjectKey(ChatHistoryEntity historyEntity) {
        // Inverse of the key parsing: timestamp 1700 with agent Bot gives 1700|Bot, and an empty
        // agent name gives just 1700. An entity whose agent name was never set also gives just the
        // number, since isEmpty is true for null.
        String key = String.valueOf(historyEntity.getTimeStamp());
        if (!TextUtils.isEmpty(historyEntity.getAgentName())) {
            key += "|" + historyEntity.getAgentName();
        }
        return key;
    }

    /**
     * 解析历史记录消息
     */
    private static List<RPAMessage> getSupportMsgAfterLogin(ChatHistoryEntity chatHistoryEntity, String msg) {
        try {
            ArrayList<RPAMessage> loginMsgList = new ArrayList<>();

            // Only added to the result for timestamp rows; otherwise it serves as the base
            // timestamp for split-out media messages.
            RPAMessage rpaMessage = new RPAMessage();
            rpaMessage.setTimestamp(chatHistoryEntity.getTimeStamp());

            // Empty text yields a timestamp row only for type 1 entities and nothing for any other
            // type.
            if (TextUtils.isEmpty(msg)) {
                if (chatHistoryEntity.getMsgType() == 1) {
                    rpaMessage.setMsgType(1);
                    rpaMessage.setMsgStatus(1);
                    rpaMessage.setContent(String.valueOf(chatHistoryEntity.getTimeStamp()));
                    loginMsgList.add(rpaMessage);
                }
                return loginMsgList;
            }

            // The nickname lookup runs first because both the media message and the text message
            // below are built with it.
            if (chatHistoryEntity.getMsgType() == 4) {
                prepareNickname(chatHistoryEntity);
                // 取出content字段，非JSON时直接使用原文
                String msgContent = "";
                try {
                    msgContent = JsonHelper.optString(new JSONObject(msg), "content");
                } catch (Exception e) {
                    msgContent = msg;
                }

                // 图片+文本支持
                Matcher imageMatcher = Pattern.compile(REGEX_IMAGE).matcher(msgContent);
                // Only content that is wholly one image URL becomes media, built from that URL.
                if (imageMatcher.matches()) {
                    MediaMessage imageMsg = new MediaMessage(5, msgContent);
                    imageMsg.setHistoryMessage(true);
                    imageMsg.setNickname(chatHistoryEntity.getAgentNickname());
                    loginMsgList.add(imageMsg);
                } else {
                    AgentMessage agentMessage = new AgentMessage(chatHistoryEntity.getAgentNickname());
                    agentMessage.setHistoryMessage(true);
                    agentMessage.setContent(msgContent);
                    loginMsgList.add(agentMessage);
                }
            } else if (chatHistoryEntity.getMsgType() == 3) {
                // A parse failure drops only this bot entry: the catch skips the add below, and
                // the method still returns the list.
                try {
                    JSONObject msgJsonObject = new JSONObject(msg);
                    int customerId = msgJsonObject.optInt("customerId");
                    chatHistoryEntity.setUserId(customerId);
                    prepareNickname(chatHistoryEntity);
                    // A missing type reads as 0, the text reply. Types with no branch here, such
                    // as form content and attachment, still add a BotMessage carrying only the
                    // nickname.
                    int type = msgJsonObject.optInt("type");
                    BotMessage botMessage = new BotMessage(chatHistoryEntity.getAgentNickname());
                    if (type == BOT_REPLY_TYPE_TEXT) {
                        botMessage.setContent(JsonHelper.optString(msgJsonObject, "content"));
                    } else if (type == BOT_REPLY_TYPE_EXTERNAL_URL) {
                        JSONObject contentObject = new JSONObject(JsonHelper.optString(msgJsonObject, "content"));
                        botMessage.setContent(JsonHelper.optString(contentObject, "reply"));
                        String title = JsonHelper.optString(contentObject, "title");
                        String url = JsonHelper.optString(contentObject, "url");
                        botMessage.setExternalUrl(new BotMessage.ExternalUrl(title, url));
                    } else if (type == BOT_REPLY_TYPE_FAQ) {
                        JSONObject contentObject = new JSONObject(JsonHelper.optString(msgJsonObject, "content"));
                        botMessage.setContent(JsonHelper.optString(contentObject, "reply"));
                        JSONArray faqList = JsonHelper.getJsonArray(contentObject, "faqList");
                        List<BotMessage.Faq.FaqData> faqDataList = new ArrayList<>();
                        for (int i = 0; i < faqList.length(); i++) {
                            JSONObject faq = JsonHelper.getJsonObject(faqList, i);
                            long mainId = faq.optLong("mainId");
                            long contentId = faq.optLong("id");
                            String faqTitle = JsonHelper.optString(faq, "faqTitle");
                            String faqContent = JsonHelper.optString(faq, "faqContent");
                            String template = JsonHelper.optString(faq, "template");
                            faqDataList.add(new BotMessage.Faq.FaqData(mainId, contentId, faqTitle, faqContent, template));
                        }
                        botMessage.setFaq(new BotMessage.Faq(false, faqDataList));
                    } else if (type == BOT_REPLY_TYPE_SELF_SERVICE) {
                        JSONObject contentObject = new JSONObject(JsonHelper.optString(msgJsonObject, "content"));
                        botMessage.setContent(JsonHelper.optString(contentObject, "reply"));
                        boolean enableSending = contentObject.optInt("allowSend") == 1;
                        String selfServiceData = JsonHelper.getJsonArray(contentObject, "apiData").toString();
                        botMessage.setSelfService(new BotMessage.SelfService(enableSending, selfServiceData));
                    } else if (type == BOT_REPLY_TYPE_FORM_URL) {
                        JSONObject contentObject = new JSONObject(JsonHelper.optString(msgJsonObject, "content"));
                        String title = JsonHelper.optString(contentObject, "title");
                        botMessage.setContent(title);
                    }
                    loginMsgList.add(botMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Type 2 messages, and any other type with non-empty text, land here. A whole-text
                // match becomes a single media message; otherwise the text becomes a UserMessage
                // with embedded media split out after it.
                Matcher imageMatcher = Pattern.compile(REGEX_IMAGE).matcher(msg);
                Matcher videoMatcher = Pattern.compile(REGEX_VIDEO).matcher(msg);
                if (imageMatcher.matches()) {
                    MediaMessage imageMsg = new MediaMessage(8, msg);
                    imageMsg.setHistoryMessage(true);
                    loginMsgList.add(imageMsg);
                } else if (videoMatcher.matches()) {
                    MediaMessage videoMsg = new MediaMessage(9, msg);
                    videoMsg.setTimestamp(rpaMessage.getTimestamp() + sFakeTimeStamp++);
                    videoMsg.setHistoryMessage(true);
                    loginMsgList.add(videoMsg);
                } else {
                    UserMessage userMessage = new UserMessage();
                    userMessage.setContent(msg);
                    loginMsgList.add(userMessage);
                    // Runs after the text message is added, so the media messages follow it in the
                    // list.
                    replaceMediaUrls(msg, loginMsgList, userMessage);
                }
            }
            return loginMsgList;
        } catch (Exception e) {
            // Any other failure discards the whole entry instead of aborting the history.
            return new ArrayList<>();
        }
    }

    /**
     * 用户提交表单后，构造UserMessage
     */
    public static List<RPAMessage> getUserFormMsgList(String msg) {
        ArrayList<RPAMessage> formMsgList = new ArrayList<>();

        UserMessage userMessage = new UserMessage();
        userMessage.setContent(msg);
        formMsgList.add(userMessage);
        replaceMediaUrls(msg, formMsgList, userMessage);

        return formMsgList;
    }

    /**
     * Scans each semicolon-separated part for image URLs, then the remaining text for video URLs,
     * appending one media message per URL after the text message. Only the local copy of msg
     * shrinks, so the text message's content keeps the URLs. Removing found video URLs stops the
     * next part's scan, which reads the whole remaining text, from adding the same video again.
     */
    private static void replaceMediaUrls(String msg, ArrayList<RPAMessage> msgList, RPAMessage rpaMessage) {
        String[] messageSplits = msg.split(";");
        for (String item : messageSplits) {
            Matcher replaceImageMatcher = Pattern.compile(REGEX_IMAGE).matcher(item.trim());
            while (replaceImageMatcher.find()) {
                String imageUrl = replaceImageMatcher.group();
                MediaMessage imageMsg = new MediaMessage(8, imageUrl);
                imageMsg.setTimestamp(rpaMessage.getTimestamp() + sFakeTimeStamp++);
                imageMsg.setHistoryMessage(true);
                msgList.add(imageMsg);
                msg = msg.replace(imageUrl, "");
            }
            Matcher replaceVideoMatcher = Pattern.compile(REGEX_VIDEO).matcher(msg);
            while (replaceVideoMatcher.find()) {
                String videoUrl = replaceVideoMatcher.group();
                MediaMessage videoMsg = new MediaMessage(9, videoUrl);
                videoMsg.setTimestamp(rpaMessage.getTimestamp() + sFakeTimeStamp++);
                videoMsg.setHistoryMessage(true);
                msgList.add(videoMsg);
                msg = msg.replace(videoUrl, "");
            }
        }
    }

    /**
     * 拿到历史消息列表
     */
    public static List<RPAMessage> getRetrievedMsgList(JSONObject msgJson) {
        List<RPAMessage> list = new ArrayList<>();
        // A null or empty object returns an empty list.
        if (msgJson != null && msgJson.length() > 0) {
            List<ChatHistoryEntity> timestampList = getChatTimeStampList(msgJson);
            for (ChatHistoryEntity historyEntity : timestampList) {
                // optString gives an empty string when the key is absent, which routes the entity
                // into the empty-message branch.
                String chatMsg = msgJson.optString(getConversationJSONObjectKey(historyEntity));
                list.addAll(getSupportMsgAfterLogin(historyEntity, chatMsg));
            }
        }
        return list;
    }
}
