package net.garrimex.ui.helper;

import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.model.cs.ElvaBotMsg;
import net.garrimex.data.track.statistic.StatisticTracker;
import net.garrimex.data.track.statistic.TrackType;

import org.json.JSONObject;

/**
 * Statistics of the bot's page, sent as the help center's are (StatisticTracker), by their
 * TrackType code.
 */
public class StatisticHelper {

    public static void whenBotVisible() {
        send(TrackType.TRACK_ACTION_SHOW_CUSTOMER_SERVICE, new JSONObject());
    }

    public static void whenSendButtonClicked() {
        send(TrackType.TRACK_ASK_USER_INPUT, new JSONObject());
    }

    /**
     * eventType 2 clicked, 3 submitted, 4 closed (TRACK_FORM_ACTION_CLICKED and after).
     */
    public static void whenFormEventHappened(long timeStamp, int eventType) {
        JSONObject data = new JSONObject();
        JsonHelper.put(data, "timeStamp", timeStamp);
        send(TrackType.TRACK_FORM_ACTION_CLICKED - 2 + eventType, data);
    }

    public static void whenBotFAQGotNegativeFeedback(String timeStamp, String contentId, String mainId) {
        JSONObject data = new JSONObject();
        JsonHelper.put(data, "timeStamp", timeStamp);
        JsonHelper.put(data, "contentId", contentId);
        JsonHelper.put(data, "mainId", mainId);
        send(TrackType.TRACK_FAQ_SUBMIT_SUGGESTION, data);
    }

    /**
     * An answer that is an FAQ counts as that FAQ shown in the bot.
     */
    public static void whenBotMessagePrepared(ElvaBotMsg botMsg) {
        if (botMsg.isFaq()) {
            JSONObject data = new JSONObject();
            JsonHelper.put(data, "contentId", botMsg.getFaqContentId());
            JsonHelper.put(data, "mainId", botMsg.getFaqMainId());
            send(TrackType.TRACK_FAQ_CHECKED_IN_ANSWER_BOT, data);
        }
    }

    private static void send(int statsType, JSONObject data) {
        StatisticTracker.getInstance().track(statsType, data);
    }
}
