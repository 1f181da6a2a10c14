/*
 * Parses a bot answer's raw JSON once, in the constructor, into fixed fields: the text, the user's
 * input, the stupid flag, one target URL, an order entry, the action texts and the tags. The raw
 * string is kept for callers that need the whole response. After construction, only the FAQ ids
 * and the viewed flag change, through their setters.
 */
package net.garrimex.data.model.cs;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.model.cs.storyline.BotOrderInfo;
import net.garrimex.data.model.cs.storyline.BotTag;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One answer of the bot (type 5), read from its raw response, the same for a local answer and
 * the help desk's: {msg, userInput, stupid, faq {mainId, contentId, title, url}, link {title, url},
 * form {title, url}, actions [text], order {title, url}, tags [name]}.
 */
public class ElvaBotMsg extends ConversationMsg {

    private final String rawResponse;
    private final String userInput;
    private final boolean botStupid;
    private String faqMainId;
    private String faqContentId;
    private boolean faqViewed;
    private BotUrl botUrl;
    private BotOrderInfo orderInfo;
    private final List<String> actionList = new ArrayList<>();
    private final List<BotTag> botTagList = new ArrayList<>();

    public ElvaBotMsg(String rawResponse) {
        // Always type 5 with status 1003 (sent), and flagged as from the server even when the
        // answer was made locally.
        super(5, 1003);
        setMessageFromServer(true);
        this.rawResponse = rawResponse;
        JSONObject response = JsonHelper.getJsonObject(rawResponse);
        // setMsgContent slices the text through setMessageList, so the bot's text renders like
        // other rich messages.
        setMsgContent(JsonHelper.optString(response, "msg"));
        userInput = JsonHelper.optString(response, "userInput");
        botStupid = response.optBoolean("stupid");
        JSONObject faq = response.optJSONObject("faq");
        // Only one target is kept: faq wins over form, and form over link. For example, a response
        // with both faq (contentId "") and link keeps the faq's title and url, drops the link, and
        // leaves isFaq false.
        if (faq != null) {
            faqMainId = JsonHelper.optString(faq, "mainId");
            faqContentId = JsonHelper.optString(faq, "contentId");
            botUrl = new BotUrl(JsonHelper.optString(faq, "title"), JsonHelper.optString(faq, "url"), false);
        } else if (response.optJSONObject("form") != null) {
            JSONObject form = response.optJSONObject("form");
            // Only a form target sets the form flag to true.
            botUrl = new BotUrl(JsonHelper.optString(form, "title"), JsonHelper.optString(form, "url"), true);
        } else if (response.optJSONObject("link") != null) {
            JSONObject link = response.optJSONObject("link");
            botUrl = new BotUrl(JsonHelper.optString(link, "title"), JsonHelper.optString(link, "url"), false);
        }
        // The order entry is read apart from the faq, form and link choice, and stays null when
        // absent.
        JSONObject order = response.optJSONObject("order");
        if (order != null) {
            orderInfo = new BotOrderInfo(JsonHelper.optString(order, "title"), JsonHelper.optString(order, "url"));
        }
        // A missing actions or tags array leaves its list empty; items are taken as strings, in
        // array order.
        JSONArray actions = JsonHelper.getJsonArray(response, "actions");
        for (int i = 0; i < actions.length(); i++) {
            actionList.add(actions.optString(i));
        }
        JSONArray tags = JsonHelper.getJsonArray(response, "tags");
        for (int i = 0; i < tags.length(); i++) {
            botTagList.add(new BotTag(tags.optString(i)));
        }
    }

    public boolean isBotStupid() {
        return botStupid;
    }

    public String getBotMsg() {
        return getMsgContent();
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public String getUserInput() {
        return userInput;
    }

    /**
     * Whether the answer is an FAQ (which the user can mark helpful or not).
     */
    public boolean isFaq() {
        // This depends on contentId alone: an faq object without it still gives a BotUrl, and
        // setFaqContentId can change the result later.
        return !TextUtils.isEmpty(faqContentId);
    }

    public String getFaqMainId() {
        return faqMainId;
    }

    public void setFaqMainId(String faqMainId) {
        this.faqMainId = faqMainId;
    }

    public String getFaqContentId() {
        return faqContentId;
    }

    public void setFaqContentId(String faqContentId) {
        this.faqContentId = faqContentId;
    }

    public boolean isFaqViewed() {
        return faqViewed;
    }

    public void setFaqViewed(boolean faqViewed) {
        this.faqViewed = faqViewed;
    }

    /**
     * The FAQ's page, a link or a form; null when the answer has none.
     */
    public BotUrl getBotUrl() {
        return botUrl;
    }

    public BotOrderInfo getOrderInfo() {
        return orderInfo;
    }

    public List<String> getActionList() {
        // Returns the live list, so changes made by callers show in this message.
        return actionList;
    }

    /**
     * The bot's answers stand on the agent's side of the list.
     */
    @Override
    public boolean isAgentMessage() {
        // Overrides ConversationMsg's check, which counts only types 1, 8 and 10 and so would
        // leave out type 5.
        return true;
    }

    public boolean isHasTag() {
        return !botTagList.isEmpty();
    }

    public List<BotTag> getBotTagList() {
        return botTagList;
    }

    /**
     * Fixed target of an answer; form tells a form apart from an FAQ page or a plain link.
     */
    public static class BotUrl {
        private final String title;
        private final String urlAddress;
        private final boolean form;

        public BotUrl(String title, String urlAddress, boolean form) {
            this.title = title;
            this.urlAddress = urlAddress;
            this.form = form;
        }

        public String getTitle() {
            return title;
        }

        public String getUrlAddress() {
            return urlAddress;
        }

        public boolean isForm() {
            return form;
        }
    }
}
