/*
 * Turns help-center and FAQ user actions into statistic events and posts them. Each public show or
 * mark method picks a TrackType code, builds extendData, and calls track. track lets
 * HelpCenterAnalytics add aggregate dimensions for that type, wraps the data with the session's
 * user key, and posts it as JSON. The single shared instance holds no fields.
 */
package net.garrimex.data.track.statistic;

import net.garrimex.common.ApiConstants;
import net.garrimex.common.UserSession;
import net.garrimex.core.net.http.GarriMexRequest;
import net.garrimex.core.net.json.JsonHelper;

import org.json.JSONObject;

/**
 * Sends the help center's statistics to the server (ApiConstants.STATISTIC_URL) as
 * {statsType (TrackType), userId, extendData}, the extend data with its aggregate dims
 * (HelpCenterAnalytics).
 */
public class StatisticTracker {
    /**
     * Created eagerly during class initialization, so it exists before the first getInstance call.
     */
    private static final StatisticTracker INSTANCE = new StatisticTracker();

    public static StatisticTracker getInstance() {
        return INSTANCE;
    }

    public void showHelpCenterHome() {
        track(TrackType.TRACK_HELP_CENTER_HOME, JsonHelper.getJsonObject());
    }

    /**
     * A task list by the entry that opened it: past conversations, past tasks or ongoing tasks
     * (TrackType names no statistic for the task center's own list).
     */
    public void showTaskList(String entrySource) {
        String listType = HelpCenterAnalytics.resolveListType(entrySource);
        // Constant-first equals keeps a null listType from throwing. For example, a list type
        // equal to LIST_TYPE_ONGOING_TASK yields TRACK_TASK_CENTER_ONGOING_LIST, while any
        // unmatched type yields 0.
        int type = HelpCenterAnalytics.LIST_TYPE_HISTORY_CONVERSATION.equals(listType)
                ? TrackType.TRACK_HELP_CENTER_HISTORY_LIST
                : HelpCenterAnalytics.LIST_TYPE_HISTORY_TASK.equals(listType) ? TrackType.TRACK_TASK_CENTER_HISTORY_LIST
                : HelpCenterAnalytics.LIST_TYPE_ONGOING_TASK.equals(listType) ? TrackType.TRACK_TASK_CENTER_ONGOING_LIST
                : 0;
        // A code of 0 means no statistic, so those lists send nothing.
        if (type != 0) {
            track(type, HelpCenterAnalytics.buildListPageMetadata(entrySource));
        }
    }

    public void showTaskCenterDetail(String taskCode, String entrySource) {
        track(TrackType.TRACK_TASK_CENTER_DETAIL, HelpCenterAnalytics.buildTaskDetailMetadata(taskCode, entrySource));
    }

    public void showHelpCenterHistoryDetail(String ticketId, String entrySource) {
        track(TrackType.TRACK_HELP_CENTER_HISTORY_DETAIL,
                HelpCenterAnalytics.buildHistoryDetailMetadata(ticketId, entrySource));
    }

    public void showHelpCenterAISearch() {
        track(TrackType.TRACK_HELP_CENTER_AI_SEARCH, JsonHelper.getJsonObject());
    }

    public void markedHelpful(String mainId, String contentId, String title) {
        track(TrackType.TRACK_FAQ_MARKED_HELPFUL, faqData(mainId, contentId, title));
    }

    public void markedUnhelpful(String mainId, String contentId, String title) {
        track(TrackType.TRACK_FAQ_MARKED_UNHELPFUL, faqData(mainId, contentId, title));
    }

    public void submitSuggestion(String mainId, String contentId, String title, String feedback) {
        JSONObject extendData = faqData(mainId, contentId, title);
        TrackHelper.addTrackData(extendData, "feedback", feedback);
        track(TrackType.TRACK_FAQ_SUBMIT_SUGGESTION, extendData);
    }

    /**
     * Shared extend-data builder for the helpful, unhelpful and suggestion events, which all carry
     * mainId, contentId and title.
     */
    private static JSONObject faqData(String mainId, String contentId, String title) {
        JSONObject extendData = JsonHelper.getJsonObject();
        TrackHelper.addTrackData(extendData, "mainId", mainId);
        TrackHelper.addTrackData(extendData, "contentId", contentId);
        TrackHelper.addTrackData(extendData, "title", title);
        return extendData;
    }

    public void track(int statsType, JSONObject extendData) {
        // Adds the dims to the caller's object in place before wrapping, so the dims end up inside
        // extendData and the passed object is changed too.
        HelpCenterAnalytics.enrichAggDimsForStatsType(extendData, statsType);
        JSONObject params = JsonHelper.getJsonObject();
        JsonHelper.put(params, "statsType", statsType);
        // userKey is read at send time, so each event carries whichever user the session holds at
        // that moment.
        JsonHelper.put(params, "userId", UserSession.userKey);
        JsonHelper.put(params, "extendData", extendData);
        // Passes null as the last argument, and this method reads no response.
        GarriMexRequest.getInstance().requestPostByJson(ApiConstants.STATISTIC_URL, params, null);
    }
}
