/*
 * Turns customer-support chat data into ConversationMsg objects for display: single push replies,
 * the user's own text, and the chat history restored after login. History restore runs
 * getRetrievedMsgList → getChatTimeStampList (parses and sorts the JSON keys) →
 * getSupportMsgAfterLogin for each entry, which classifies the content with the URL regexes and
 * may hand off to replaceMediaUrls. replaceMediaUrls splits image and video URLs out into separate
 * messages whose timestamps come from the static sFakeTimeStamp counter. That counter is shared by
 * every call and is never reset, so the offsets keep growing for the life of the process.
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
import net.garrimex.data.model.cs.ChatHistoryEntity;
import net.garrimex.data.model.cs.ConversationMsg;
import net.garrimex.data.model.cs.ElvaBotMsg;
import net.garrimex.utils.TLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConversationHelper {

    /**
     * Matches http(s):// followed by the shortest run of characters that contains no quote,
     * whitespace or semicolon, then any one character and an image extension.
     */
    private static final String REGEX_IMAGE = "(http:|https:)(//)((?![\"\\s;]).)*?.(PNG|png|JPG|jpg|JPEG|jpeg)";
    /**
     * Same shape as REGEX_IMAGE, but ending in an mp4 extension.
     */
    private static final String REGEX_VIDEO = "(http:|https:)(//)((?![\"\\s;]).)*?.(mp4|MP4)";
    private static final String REGEX_RICH_TEXT = "(http:|https:)(//)\\S*?((?=\\s+http)|\\.(PNG|png|JPG|jpg|JPEG|jpeg))|(http:|https:)(//)((?!\").)*";
    // Offset added to media messages so they sort right after the text they were split from
    private static int sFakeTimeStamp = 10;

    /**
     * @param response : The {@link org.json.JSONObject}' string that received from push response.
     * @return the support reply msg
     */
    public static ConversationMsg getSupportReplyMsg(String response) {
        ConversationMsg conversationMsg = new ConversationMsg();
        conversationMsg.setMessageFromServer(true);
        // Push replies are set to status 1003 before parsing, so the status is kept even when
        // parsing fails.
        conversationMsg.setMsgStatus(1003);
        try {
            JSONObject pushReply = new JSONObject(response);
            if (pushReply.has("time")) {
                conversationMsg.setTimeStamp(pushReply.optLong("time"));
            }
            // Type 1 is the default, but a type is set only when "msg" is present.
            int msgType = 1;
            if (pushReply.has("msg")) {
                String msg = pushReply.optString("msg");
                conversationMsg.setMsgContent(msg);
                Pattern p_image = Pattern.compile(REGEX_IMAGE);
                Matcher m_image = p_image.matcher(msg);
                if (m_image.matches()) {
                    msgType = 8;
                } else {
                    Pattern p_text = Pattern.compile(REGEX_RICH_TEXT);
                    Matcher m_text = p_text.matcher(msg);
                    if (m_text.find()) {
                        msgType = 10;
                    }
                }
                conversationMsg.setMsgType(msgType);
            }

            if (pushReply.has("nickname")) {
                conversationMsg.setNickname(pushReply.optString("nickname"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return conversationMsg;
    }

    /**
     * Get User sent message:
     *
     * @param isBot       which branch use
     * @param msg msg
     * @return conversationMsg
     */

    public static ConversationMsg getUserTextMsg(boolean isBot, String msg) {
        ConversationMsg conversationMsg = new ConversationMsg();
        // Bot input gets type 3 and status 1003; other input gets type 2 and status 1001.
        conversationMsg.setMsgType(isBot ? 3 : 2);
        conversationMsg.setMsgStatus(isBot ? 1003 : 1001);
        conversationMsg.setMsgContent(msg);
        return conversationMsg;
    }

    /**
     * @param chatHistory : The {@link org.json.JSONObject} when user restore login.
     * @return all the {@link ChatHistoryEntity}
     */
    private static List<ChatHistoryEntity> getChatTimeStampList(JSONObject chatHistory) {
        ArrayList<ChatHistoryEntity> chatTimeStampList = new ArrayList<>();
        Pattern pattern = Pattern.compile("[0-9]*");
        Iterator<String> keys = chatHistory.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // With the flag off, "chatTimestamp" falls through and is dropped by the digit check
            // below, like any other key without a numeric prefix, such as "assigneeinfo".
            if (CustomConfig.CustomerService.isMessageTimestampVisible && "chatTimestamp".equals(key)) {
                prepareHistoryTimeStamp(chatTimeStampList, chatHistory.optString("chatTimestamp"));
                continue;
            }
            // The pipe is escaped because split takes a regex; "1700|agent" gives ["1700",
            // "agent"].
            String[] chatKey = key.split("\\|");
            if (pattern.matcher(chatKey[0]).matches()) {
                ChatHistoryEntity entity = new ChatHistoryEntity();
                entity.setTimeStamp(Long.parseLong(chatKey[0]));
                // "timestamp|supportName" keys belong to support replies, plain timestamps to the user
                if (chatKey.length == 2) {
                    entity.setMsgType(1);
                    entity.setSupportName(chatKey[1]);

                    // Query the nickname of the Customer Support (CS) and add the CS's nickname to the CS's chat history
                    prepareSupportNickname(chatHistory, entity);

                } else {
                    entity.setMsgType(2);
                    entity.setSupportName("");
                }
                chatTimeStampList.add(entity);
            }
        }
        // Uses ChatHistoryEntity's natural ordering, so timestamp entries and messages from all
        // keys are interleaved into one list.
        Collections.sort(chatTimeStampList);
        return chatTimeStampList;
    }

    private static void prepareHistoryTimeStamp(ArrayList<ChatHistoryEntity> chatTimeStampList, String chatTimeStamp) {
        if (TextUtils.isEmpty(chatTimeStamp)) {
            return;
        }
        // The value is a comma-separated list; entries that are not all digits are skipped.
        String[] timeStampArray = chatTimeStamp.split(",");
        for (String timeStamp : timeStampArray) {
            if (Pattern.compile("[0-9]*").matcher(timeStamp).matches()) {
                ChatHistoryEntity entity = new ChatHistoryEntity();
                // Type 3 entries carry no text of their own; getSupportMsgAfterLogin turns them
                // into timestamp labels.
                entity.setMsgType(3);
                // One less so the timestamp entry sorts before the message it labels
                entity.setTimeStamp(Long.parseLong(timeStamp) - 1);
                chatTimeStampList.add(entity);
            }
        }
    }

    private static void prepareSupportNickname(JSONObject chatHistory, ChatHistoryEntity entity) {
        if (chatHistory.has("assigneeinfo")) {
            try {
                // "assigneeinfo" holds a JSON array encoded as a string. The first element whose
                // "username" equals the support name supplies the nickname; if none matches, the
                // nickname stays unset.
                JSONArray jsonArray = new JSONArray(chatHistory.optString("assigneeinfo"));
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (entity.getSupportName().equals(jsonObject.optString("username"))) {
                            String nickname = jsonObject.optString("nickname");
                            entity.setSupportNickname(nickname);
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static String getConversationJSONObjectKey(ChatHistoryEntity historyEntity) {
        // Rebuilds the original JSON key from the parsed entity. For example, timestamp 1700 with
        // support name "agent" gives "1700|agent", and a user entry gives "1700". A type 3 entry
        // built from "1700" gives "1699".
        String key = String.valueOf(historyEntity.getTimeStamp());
        if (!TextUtils.isEmpty(historyEntity.getSupportName())) {
            key += "|" + historyEntity.getSupportName();
        }
        return key;
    }

    private static List<ConversationMsg> getSupportMsgAfterLogin(ChatHistoryEntity chatHistoryEntity, String msg) {
        ArrayList<ConversationMsg> loginMsgList = new ArrayList<>();
        ConversationMsg conversationMsg = new ConversationMsg();
        conversationMsg.setTimeStamp(chatHistoryEntity.getTimeStamp());
        conversationMsg.setMessageFromServer(true);
        // Empty content yields a single type 4 message only for timestamp entries; its content is
        // the timestamp as text. Other entries yield an empty list.
        if (TextUtils.isEmpty(msg)) {
            if (chatHistoryEntity.getMsgType() == 3) {
                conversationMsg.setMsgType(4);
                conversationMsg.setMsgStatus(1003);
                conversationMsg.setMsgContent(String.valueOf(chatHistoryEntity.getTimeStamp()));
                loginMsgList.add(conversationMsg);
            }
            return loginMsgList;
        }
        String textMsg = msg;
        // image
        Pattern p_image = Pattern.compile(REGEX_IMAGE);
        Matcher m_image = p_image.matcher(msg);
        // video
        Pattern p_video = Pattern.compile(REGEX_VIDEO);
        Matcher m_video = p_video.matcher(msg);
        int msgType;
        // Support history is classified the same way as getSupportReplyMsg: 8 for an image-only
        // message, 10 for any text with a link, and 1 otherwise.
        if (chatHistoryEntity.getMsgType() == 1) {
            conversationMsg.setNickname(chatHistoryEntity.getSupportNickname());
            msgType = 1;
            if (Pattern.compile(REGEX_IMAGE).matcher(msg).matches()) {
                msgType = 8;
            } else {
                Pattern pt = Pattern.compile(REGEX_RICH_TEXT);
                Matcher mt = pt.matcher(msg);
                if (mt.find()) {
                    msgType = 10;
                }
            }
        } else {
            // Non-support content is type 6 if it is only an image URL, 7 if it is only a video
            // URL, and otherwise type 2 with the media URLs removed from the text.
            if (m_image.matches()) {
                msgType = 6;
            } else if (m_video.matches()) {
                msgType = 7;
            } else {
                msgType = 2;
                while (m_image.find()) {
                    textMsg = textMsg.replace(m_image.group(), "");
                }
                // The video search runs on the text after image removal, so it cannot match inside
                // an image URL that was already taken out.
                Matcher strippedVideoMatcher = p_video.matcher(textMsg);
                while (strippedVideoMatcher.find()) {
                    textMsg = textMsg.replace(strippedVideoMatcher.group(), "");
                }
            }
        }
        conversationMsg.setMsgType(msgType);
        conversationMsg.setMsgStatus(1003);
        // Semicolons separate media from text in the raw content, so they are removed from the
        // displayed text.
        conversationMsg.setMsgContent(textMsg.replace(";", ""));
        loginMsgList.add(conversationMsg);
        // Only mixed text gets separate media messages; whole-media messages already carry their
        // URL as content.
        if (conversationMsg.getMsgType() == 2) {
            replaceMediaUrls(msg, loginMsgList, conversationMsg);
        }
        return loginMsgList;
    }

    /**
     * Builds the user's form message: the text with image and video URLs removed comes first,
     * followed by one message for each URL that replaceMediaUrls finds in the original string.
     */
    public static List<ConversationMsg> getUserFormMsgList(String msg) {
        ArrayList<ConversationMsg> formMsgList = new ArrayList<>();
        String textMsg = msg;
        // image
        Pattern p_image = Pattern.compile(REGEX_IMAGE);
        Matcher m_image = p_image.matcher(msg);
        while (m_image.find()) {
            textMsg = textMsg.replace(m_image.group(), "");
        }
        // video
        Pattern p_video = Pattern.compile(REGEX_VIDEO);
        Matcher m_video = p_video.matcher(textMsg);
        while (m_video.find()) {
            textMsg = textMsg.replace(m_video.group(), "");
        }
        ConversationMsg conversationMsg = new ConversationMsg();
        conversationMsg.setMsgType(2);
        conversationMsg.setMsgStatus(1003);
        conversationMsg.setMsgContent(textMsg.replace(";", ""));
        formMsgList.add(conversationMsg);
        replaceMediaUrls(msg, formMsgList, conversationMsg);
        return formMsgList;
    }

    private static void replaceMediaUrls(String msg, ArrayList<ConversationMsg> formMsgList, ConversationMsg conversationMsg) {
        // Each semicolon-separated segment is trimmed before the image search, so surrounding
        // spaces cannot become part of a URL match.
        String[] messageSplits = msg.split(";");
        for (String item : messageSplits) {
            Pattern pImg = Pattern.compile(REGEX_IMAGE);
            Matcher replaceImgMatcher = pImg.matcher(item.trim());
            while (replaceImgMatcher.find()) {
                String imageUrl = replaceImgMatcher.group();
                ConversationMsg formImageMsg = new ConversationMsg();
                // Each media message gets the text's timestamp plus the next counter value. With
                // base 5000 and the counter at 10, two images get 5010 and 5011 and leave the
                // counter at 12 for later calls.
                formImageMsg.setTimeStamp(conversationMsg.getTimeStamp() + sFakeTimeStamp++);
                formImageMsg.setMessageFromServer(true);
                formImageMsg.setMsgType(6);
                formImageMsg.setMsgStatus(1003);
                formImageMsg.setMsgContent(imageUrl);
                formMsgList.add(formImageMsg);
                // msg is reassigned, but the matcher keeps scanning the string it was created on,
                // so every match in this segment is still visited.
                msg = msg.replace(imageUrl, "");
            }

            Pattern pVideo = Pattern.compile(REGEX_VIDEO);
            // The video search runs on the whole remaining message, not the segment. All videos
            // are therefore added during the first segment, right after its images, and removed
            // from msg, so later segments find none.
            Matcher replaceVideoMatcher = pVideo.matcher(msg);
            while (replaceVideoMatcher.find()) {
                String videoUrl = replaceVideoMatcher.group();
                ConversationMsg formVideoMsg = new ConversationMsg();
                formVideoMsg.setTimeStamp(conversationMsg.getTimeStamp() + sFakeTimeStamp++);
                formVideoMsg.setMessageFromServer(true);
                formVideoMsg.setMsgType(7);
                formVideoMsg.setMsgStatus(1003);
                formVideoMsg.setMsgContent(videoUrl);
                formMsgList.add(formVideoMsg);
                msg = msg.replace(videoUrl, "");
            }
        }
    }

    public static List<ConversationMsg> getRetrievedMsgList(JSONObject msgJson) {
        ArrayList<ConversationMsg> list = new ArrayList<>();
        try {
            if (msgJson != null && msgJson.length() > 0) {
                // Entries arrive already sorted, so the messages are appended in history order.
                for (ChatHistoryEntity historyEntity : getChatTimeStampList(msgJson)) {

                    // optString returns "" for an absent key. A timestamp entry whose reduced key
                    // such as "1699" is not in the JSON therefore becomes a type 4 label.
                    String chatMsg = msgJson.optString(getConversationJSONObjectKey(historyEntity));

                    list.addAll(getSupportMsgAfterLogin(historyEntity, chatMsg));
                }
            }
        } catch (Exception e) {
            // Any exception stops the loop; the messages built up to that point are returned.
            TLog.e("getRetrievedMsgList, Exception " + e.toString());
        }
        return list;
    }

    public static ElvaBotMsg getDefaultMsg() {
        // Delegates to ElvaBotHelper.
        return ElvaBotHelper.getDefaultReply();
    }

    public static ElvaBotMsg getBotReply(String input) {
        return ElvaBotHelper.getLocalReply(input);
    }

    public static long getWithdrawTimeStamp(String response) {
        try {
            JSONObject pushWithdraw = new JSONObject(response);
            // Returns 0 if the key is absent, and also (through the catch) if the JSON is invalid
            // or the value cannot be read as a long.
            if (!pushWithdraw.has("withdrawkey")) {
                return 0;
            }
            return pushWithdraw.getLong("withdrawkey");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
