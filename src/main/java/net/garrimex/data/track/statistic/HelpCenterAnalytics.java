/*
 * Builds the JSON payloads attached to help-center tracking events: source page and module
 * metadata, fields for each event, and numbered aggregate dimensions stored as aggDim1..aggDimN
 * with aggDimCount. The click and metadata builders write their fields and dims together.
 * enrichAggDimsForStatsType works afterwards, reading dims back from fields already in a payload
 * that has none. Both paths go through appendAggDims, whose aggDimCount key marks a payload as
 * done so that later calls leave it alone. Small helpers resolve list types from entry sources,
 * pull form ids out of URLs, merge payloads and build entrance dedupe keys.
 */
package net.garrimex.data.track.statistic;

import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.garrimex.ui.adapter.faq.home.SelfServiceModuleItem;

import org.json.JSONObject;

public final class HelpCenterAnalytics {

    /**
     * Page values stored under sourcePage. The home value is the one the click builders below use,
     * through homeSourceMetadata.
     */
    public static final String SOURCE_PAGE_HELP_CENTER_HOME = "helpCenterHome";
    public static final String SOURCE_PAGE_FAQ_LIST = "faqList";
    public static final String SOURCE_PAGE_FAQ_DETAIL = "faqDetail";

    /**
     * Module values stored under sourceModule. The self-service, bulletin, in-ticket and
     * in-task-center builders each pass their own value, so the payload shows which home widget
     * was clicked.
     */
    public static final String SOURCE_MODULE_SEARCH_BAR = "searchBar";
    public static final String SOURCE_MODULE_SEARCH_CARD = "searchCard";
    public static final String SOURCE_MODULE_NOTICE_BAR = "noticeBar";
    public static final String SOURCE_MODULE_HOT_TOPICS = "hotTopics";
    public static final String SOURCE_MODULE_FAQ_MODULE = "faqModule";
    public static final String SOURCE_MODULE_CONTACT_US = "contactUs";
    public static final String SOURCE_MODULE_SELF_SERVICE = "selfService";
    public static final String SOURCE_MODULE_BULLETIN = "bulletin";
    public static final String SOURCE_MODULE_IN_TICKET = "inTicket";
    public static final String SOURCE_MODULE_IN_TASK_CENTER = "inTaskCenter";

    /**
     * Values returned by resolveListType. Each maps from one entry source string, and myTask also
     * covers a missing source.
     */
    public static final String LIST_TYPE_HISTORY_CONVERSATION = "historyConversation";
    public static final String LIST_TYPE_HISTORY_TASK = "historyTask";
    public static final String LIST_TYPE_ONGOING_TASK = "ongoingTask";
    public static final String LIST_TYPE_MY_TASK = "myTask";

    /**
     * Static helpers only, so no instances are created.
     */
    private HelpCenterAnalytics() {
    }

    /**
     * Treats null and "" alike, so the optional field and dim checks below skip both.
     */
    private static boolean isEmpty(@Nullable String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Fixes the page to helpCenterHome. The home click builders start their payloads here.
     */
    public static JSONObject homeSourceMetadata(String sourceModule) {
        return sourceMetadata(SOURCE_PAGE_HELP_CENTER_HOME, sourceModule);
    }

    public static JSONObject sourceMetadata(String sourcePage, String sourceModule) {
        // A new object each call, so callers add fields without touching other payloads.
        final JSONObject object = new JSONObject();
        TrackHelper.addTrackData(object, "sourcePage", sourcePage);
        // sourceModule is added only when non-empty. sourcePage is always passed through.
        if (!isEmpty(sourceModule)) {
            TrackHelper.addTrackData(object, "sourceModule", sourceModule);
        }
        return object;
    }

    public static JSONObject mergeMetadata(JSONObject base, JSONObject extra) {
        // The base object is changed in place and returned. Keys from extra overwrite the same
        // keys in base. A key that fails to copy is dropped without stopping the rest.
        final JSONObject result = base == null ? new JSONObject() : base;
        // With no extra, the base, or the fresh empty object, comes back unchanged.
        if (extra == null) {
            return result;
        }
        for (Iterator<String> it = extra.keys(); it.hasNext(); ) {
            String key = it.next();
            try {
                result.put(key, extra.opt(key));
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /**
     * Dims are numbered in argument order, so the caller's order decides which field becomes
     * aggDim1.
     */
    public static void appendAggDims(JSONObject extendData, @Nullable String... dimensions) {
        // A null varargs array does nothing. A single null element still goes through the loop and
        // is skipped there.
        if (extendData == null || dimensions == null) {
            return;
        }
        // An existing count means the dims were already filled, so a second call neither renumbers
        // nor duplicates them.
        if (extendData.has("aggDimCount")) {
            return;
        }
        // Empty dims are skipped without leaving gaps: ("a", null, "b") gives aggDim1=a,
        // aggDim2=b, aggDimCount=2. No count is written when nothing was added.
        int count = 0;
        for (String dim : dimensions) {
            if (isEmpty(dim)) {
                continue;
            }
            count++;
            // count goes up before the write, so numbering starts at aggDim1.
            TrackHelper.addTrackData(extendData, "aggDim" + count, dim);
        }
        if (count > 0) {
            TrackHelper.addTrackData(extendData, "aggDimCount", count);
        }
    }

    @Nullable
    private static String dimString(@Nullable JSONObject extendData, String key) {
        // JSON null counts as absent. Non-string values are stringified, so the number 3 becomes
        // "3".
        if (extendData == null || !extendData.has(key) || extendData.isNull(key)) {
            return null;
        }
        final Object value = extendData.opt(key);
        return value == null ? null : String.valueOf(value);
    }

    @Nullable
    private static String firstNonEmpty(@Nullable String... values) {
        // Returns the first value that is neither null nor "", or null when all are empty. It
        // fills one dim slot that has fallback fields.
        if (values == null) {
            return null;
        }
        for (String value : values) {
            if (!isEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    private static void appendFaqContentAggDims(JSONObject extendData) {
        // FAQ content dims in the order contentId, mainId, sourceModule, each read back from the
        // payload as strings.
        appendAggDims(extendData, dimString(extendData, "contentId"), dimString(extendData, "mainId"),
            dimString(extendData, "sourceModule"));
    }

    private static void appendListPageAggDims(JSONObject extendData) {
        // Same order buildListPageMetadata writes, listType and then entrySource, so both paths
        // give the same dims for the same fields.
        appendAggDims(extendData, dimString(extendData, "listType"), dimString(extendData, "entrySource"));
    }

    private static void appendTaskDetailAggDims(JSONObject extendData) {
        // Same order buildTaskDetailMetadata uses: taskCode, listType, entrySource.
        appendAggDims(extendData, dimString(extendData, "taskCode"), dimString(extendData, "listType"),
            dimString(extendData, "entrySource"));
    }

    private static void appendHistoryDetailAggDims(JSONObject extendData) {
        // Same order buildHistoryDetailMetadata uses, with ticketId in front.
        appendAggDims(extendData, dimString(extendData, "ticketId"), dimString(extendData, "listType"),
            dimString(extendData, "entrySource"));
    }

    private static void appendFormAggDims(JSONObject extendData) {
        // formId, then stepId. With only stepId present, stepId becomes aggDim1.
        appendAggDims(extendData, dimString(extendData, "formId"), dimString(extendData, "stepId"));
    }

    /**
     * The field is picked by actionType. Any other actionType takes the first non-empty of faqId,
     * formId and url.
     */
    @Nullable
    private static String selfServiceAggDim2(JSONObject extendData) {
        // optString gives "" for a missing key, which matches none of the three names and falls
        // through to the fallback.
        final String actionType = extendData.optString("actionType");
        if ("faq".equals(actionType)) {
            return dimString(extendData, "faqId");
        }
        if ("form".equals(actionType)) {
            return dimString(extendData, "formId");
        }
        if ("web".equals(actionType)) {
            return dimString(extendData, "url");
        }
        // An "rpa" action also lands here. Example: faqId absent and formId "f1" gives "f1".
        return firstNonEmpty(dimString(extendData, "faqId"), dimString(extendData, "formId"), dimString(extendData, "url"));
    }

    /**
     * Fills aggregate dims from fields already in the payload, chosen by stats type. It does
     * nothing when dims exist or the type is not listed.
     */
    public static void enrichAggDimsForStatsType(JSONObject extendData, int type) {
        if (extendData == null || extendData.has("aggDimCount")) {
            return;
        }
        // Each case reads fields under the names the matching builders write. A field missing from
        // the payload just drops out of the numbering.
        switch (type) {
            case TrackType.TRACK_ENTRANCE_CLICK_SEARCH:
                appendAggDims(extendData, dimString(extendData, "sourceModule"));
                break;
            case TrackType.TRACK_ENTRANCE_CLICK_NOTIFICATION:
            // Notification, hot topic and FAQ entrance clicks share the content dim layout, which
            // ends with sourceModule.
            case TrackType.TRACK_ENTRANCE_CLICK_HOT_TOPIC:
            case TrackType.TRACK_ENTRANCE_CLICK_FAQ:
                appendFaqContentAggDims(extendData);
                break;
            case TrackType.TRACK_ENTRANCE_CLICK_SECTION:
                appendAggDims(extendData, dimString(extendData, "sectionId"));
                break;
            case TrackType.TRACK_ENTRANCE_CLICK_CUSTOMER_SERVICE:
                appendAggDims(extendData, dimString(extendData, "sourcePage"), dimString(extendData, "sourceModule"));
                break;
            case TrackType.TRACK_HELP_CENTER_HISTORY_LIST:
            // These list events share the listType and entrySource dims.
            case TrackType.TRACK_TASK_CENTER_HISTORY_LIST:
            case TrackType.TRACK_TASK_CENTER_ONGOING_LIST:
            case 120:
                appendListPageAggDims(extendData);
                break;
            case TrackType.TRACK_HELP_CENTER_HISTORY_DETAIL:
                appendHistoryDetailAggDims(extendData);
                break;
            case TrackType.TRACK_TASK_CENTER_DETAIL:
                appendTaskDetailAggDims(extendData);
                break;
            case TrackType.TRACK_HELP_CENTER_AI_SEARCH_OPERATE:
                // AI search events key on searchRecordId. This case pairs it with the operation
                // type, and the next case pairs it with the suggestion text.
                appendAggDims(extendData, dimString(extendData, "searchRecordId"), dimString(extendData, "operateType"));
                break;
            case TrackType.TRACK_HELP_CENTER_AI_SEARCH_SUGGESTION:
                appendAggDims(extendData, dimString(extendData, "searchRecordId"), dimString(extendData, "suggestion"));
                break;
            case TrackType.TRACK_HELP_CENTER_SELF_SERVICE_CLICK:
                // A section id is a third dim only for faq actions, matching what the click
                // builder records.
                appendAggDims(extendData, dimString(extendData, "itemId"), selfServiceAggDim2(extendData),
                    "faq".equals(extendData.optString("actionType"))
                        ? dimString(extendData, "sectionId") : null);
                break;
            case TrackType.TRACK_HELP_CENTER_BULLETIN_CLICK:
                // dimString stringifies the stored index, so 0 comes back as "0", the same dim
                // buildBulletinClickData writes.
                appendAggDims(extendData, dimString(extendData, "announcementId"), dimString(extendData, "index"));
                break;
            case TrackType.TRACK_HELP_CENTER_IN_TICKET_CLICK:
                appendAggDims(extendData, dimString(extendData, "ticketId"));
                break;
            case TrackType.TRACK_HELP_CENTER_IN_TASK_CENTER_CLICK:
                // taskCode is preferred and destination is the fallback, the same choice
                // buildInTaskCenterClickData makes.
                appendAggDims(extendData, firstNonEmpty(dimString(extendData, "taskCode"),
                    dimString(extendData, "destination")));
                break;
            case TrackType.TRACK_FAQ_CHECKED:
            // FAQ view and feedback events use contentId and mainId without the sourceModule dim
            // the entrance FAQ click adds.
            case TrackType.TRACK_FAQ_MARKED_HELPFUL:
            case TrackType.TRACK_FAQ_MARKED_UNHELPFUL:
            case TrackType.TRACK_FAQ_SUBMIT_SUGGESTION:
                appendAggDims(extendData, dimString(extendData, "contentId"), dimString(extendData, "mainId"));
                break;
            case TrackType.TRACK_FAQ_SEARCH_CONTENT:
            // Search events carry the search text as their only dim.
            case TrackType.TRACK_FAQ_SEARCH_RESULT:
            case TrackType.TRACK_FAQ_SEARCH_EMPTY:
                appendAggDims(extendData, dimString(extendData, "content"));
                break;
            case TrackType.TRACK_ASK_SELECT_INTENT:
                appendAggDims(extendData, dimString(extendData, "intentId"), dimString(extendData, "ticketId"));
                break;
            case TrackType.TRACK_ASK_USER_INPUT:
            case TrackType.TRACK_ASK_SELECT_ANSWER_BOT:
                appendAggDims(extendData, dimString(extendData, "ticketId"));
                break;
            case TrackType.TRACK_FORM_ACTION_CLICKED:
            // Clicked, submitted and session-close form events all get formId and stepId dims.
            case TrackType.TRACK_FORM_ACTION_SUBMITTED:
                appendFormAggDims(extendData);
                break;
            case TrackType.TRACK_FORM_SESSION_CLOSE:
                appendFormAggDims(extendData);
                break;
            case TrackType.TRACK_FAQ_CHECKED_IN_ANSWER_BOT:
            // In-bot FAQ views add ticketId as a third dim after contentId and mainId.
            case TrackType.TRACK_FAQ_CHECKED_IN_RPA_BOT:
                appendAggDims(extendData, dimString(extendData, "contentId"), dimString(extendData, "mainId"),
                    dimString(extendData, "ticketId"));
                break;
            default:
                // Unlisted types leave the payload without aggregate dims.
                break;
        }
    }

    public static JSONObject buildSelfServiceClickData(SelfServiceModuleItem item) {
        final JSONObject extendData = homeSourceMetadata(SOURCE_MODULE_SELF_SERVICE);
        if (item == null) {
            // A null item yields only sourcePage and sourceModule, with no dims.
            return extendData;
        }

        TrackHelper.addTrackData(extendData, "itemId", item.id);
        TrackHelper.addTrackData(extendData, "itemName", item.title);
        // actionTypeToString maps unknown codes to "faq", but the branches below compare the raw
        // code. An unknown code therefore gets the "faq" label with no faqId, sectionId or second
        // dim.
        TrackHelper.addTrackData(extendData, "actionType", actionTypeToString(item.actionType));

        String aggDim2 = null;
        String aggDim3 = null;
        // 1 = faq, 2 = rpa, 3 = form, 4 = web
        if (item.actionType == SelfServiceModuleItem.ACTION_FAQ) {
            TrackHelper.addTrackData(extendData, "faqId", item.faqDisplayId);
            TrackHelper.addTrackData(extendData, "sectionId", item.sectionId);
            // The faq branch is the only one that sets a third dim.
            aggDim2 = item.faqDisplayId;
            aggDim3 = item.sectionId;
        } else if (item.actionType == SelfServiceModuleItem.ACTION_FORM) {
            // The form id comes from the item's URL and is stored both as a field and as the
            // second dim.
            aggDim2 = formIdFromUrl(item.url);
            TrackHelper.addTrackData(extendData, "formId", aggDim2);
        } else if (item.actionType == SelfServiceModuleItem.ACTION_WEB) {
            TrackHelper.addTrackData(extendData, "url", item.url);
            // For web actions the whole URL is the dim value.
            aggDim2 = item.url;
        } else if (item.actionType == SelfServiceModuleItem.ACTION_RPA) {
            // For this type the message is used only as an aggregate dim, not as its own field.
            aggDim2 = item.message;
        }

        // item.id is always the first dim candidate. Empty later candidates are dropped, and the
        // following ones shift up.
        appendAggDims(extendData, item.id, aggDim2, aggDim3);
        return extendData;
    }

    public static JSONObject buildBulletinClickData(String announcementId, int index) {
        final JSONObject extendData = homeSourceMetadata(SOURCE_MODULE_BULLETIN);
        TrackHelper.addTrackData(extendData, "announcementId", announcementId);
        TrackHelper.addTrackData(extendData, "index", index);
        // action is the fixed value "open" for this event.
        TrackHelper.addTrackData(extendData, "action", "open");
        // The index is stringified, so even 0 gives the non-empty dim "0".
        appendAggDims(extendData, announcementId, String.valueOf(index));
        return extendData;
    }

    public static JSONObject buildInTicketClickData(String ticketId, boolean hasUnread, int customerType) {
        final JSONObject extendData = homeSourceMetadata(SOURCE_MODULE_IN_TICKET);
        TrackHelper.addTrackData(extendData, "ticketId", ticketId);
        TrackHelper.addTrackData(extendData, "hasUnread", hasUnread);
        // customerType is recorded only when positive.
        if (customerType > 0) {
            TrackHelper.addTrackData(extendData, "customerType", customerType);
        }
        // ticketId is the only dim. An empty id writes no dims and no count.
        appendAggDims(extendData, ticketId);
        return extendData;
    }

    /**
     * ongoingTaskCount and hasUnread are recorded as fields only and never become dims.
     */
    public static JSONObject buildInTaskCenterClickData(String taskCode, int ongoingTaskCount,
                                                        String destination, boolean hasUnread) {
        final JSONObject extendData = homeSourceMetadata(SOURCE_MODULE_IN_TASK_CENTER);
        TrackHelper.addTrackData(extendData, "taskCode", taskCode);
        TrackHelper.addTrackData(extendData, "ongoingTaskCount", ongoingTaskCount);
        TrackHelper.addTrackData(extendData, "destination", destination);
        TrackHelper.addTrackData(extendData, "hasUnread", hasUnread);
        // An empty taskCode falls back to destination for the single dim.
        appendAggDims(extendData, isEmpty(taskCode) ? destination : taskCode);
        return extendData;
    }

    /**
     * Any code not listed, including 1, maps to "faq".
     */
    public static String actionTypeToString(int actionType) {
        // The returned string is what selfServiceAggDim2 later compares, so both must use the same
        // names.
        switch (actionType) {
            case SelfServiceModuleItem.ACTION_RPA:
                return "rpa";
            case SelfServiceModuleItem.ACTION_FORM:
                return "form";
            case SelfServiceModuleItem.ACTION_WEB:
                return "web";
            default:
                return "faq";
        }
    }

    public static String formIdFromUrl(String formUrl) {
        // Returns "" rather than null for an empty URL or no match, and appendAggDims skips that
        // as a dim.
        if (isEmpty(formUrl)) {
            return "";
        }
        // The lookbehind takes the text after "formId=" up to the next '&'. For example,
        // "a?formId=ab12&x=1" gives "ab12". No match gives "".
        final Matcher matcher = Pattern.compile("(?<=(formId=))((?!&).)*").matcher(formUrl);
        // find stops at the first "formId=", so a repeated parameter gives its first value. A
        // match can be empty: "a?formId=&x=1" gives "".
        if (matcher.find()) {
            return matcher.group();
        }
        return "";
    }

    /**
     * A null or empty source counts as the my-task list. Any unlisted non-empty source gives null.
     */
    @Nullable
    public static String resolveListType(@Nullable String entrySource) {
        // Comparisons are exact and case-sensitive. equals on the literal returns false for null,
        // so a null source reaches the isEmpty check.
        if ("faq_home_profile_history_ticket".equals(entrySource)) {
            return LIST_TYPE_HISTORY_CONVERSATION;
        }
        if ("faq_home_profile_history_task".equals(entrySource)) {
            return LIST_TYPE_HISTORY_TASK;
        }
        if ("faq_home_ongoing_task".equals(entrySource)) {
            return LIST_TYPE_ONGOING_TASK;
        }
        if (isEmpty(entrySource) || "task_center_entrance".equals(entrySource)) {
            return LIST_TYPE_MY_TASK;
        }
        return null;
    }

    public static JSONObject buildListPageMetadata(@Nullable String entrySource) {
        final JSONObject extendData = new JSONObject();
        final String listType = resolveListType(entrySource);
        // A null listType is neither stored nor counted as a dim, because appendAggDims skips it
        // too.
        if (!isEmpty(listType)) {
            TrackHelper.addTrackData(extendData, "listType", listType);
        }
        if (!isEmpty(entrySource)) {
            TrackHelper.addTrackData(extendData, "entrySource", entrySource);
        }
        // Example: "faq_home_ongoing_task" gives aggDim1=ongoingTask,
        // aggDim2=faq_home_ongoing_task, aggDimCount=2. An unlisted source gives only aggDim1 set
        // to that source.
        appendAggDims(extendData, listType, entrySource);
        return extendData;
    }

    public static JSONObject buildTaskDetailMetadata(@Nullable String taskCode, @Nullable String entrySource) {
        final JSONObject extendData = new JSONObject();
        if (!isEmpty(taskCode)) {
            TrackHelper.addTrackData(extendData, "taskCode", taskCode);
        }
        final String listType = resolveListType(entrySource);
        if (!isEmpty(listType)) {
            TrackHelper.addTrackData(extendData, "listType", listType);
        }
        if (!isEmpty(entrySource)) {
            TrackHelper.addTrackData(extendData, "entrySource", entrySource);
        }
        // A null source still resolves to myTask. taskCode "T1" with no source gives aggDim1=T1,
        // aggDim2=myTask, aggDimCount=2.
        appendAggDims(extendData, taskCode, listType, entrySource);
        return extendData;
    }

    public static JSONObject buildHistoryDetailMetadata(@Nullable String ticketId, @Nullable String entrySource) {
        final JSONObject extendData = new JSONObject();
        if (!isEmpty(ticketId)) {
            TrackHelper.addTrackData(extendData, "ticketId", ticketId);
        }
        final String listType = resolveListType(entrySource);
        if (!isEmpty(listType)) {
            TrackHelper.addTrackData(extendData, "listType", listType);
        }
        if (!isEmpty(entrySource)) {
            TrackHelper.addTrackData(extendData, "entrySource", entrySource);
        }
        // Matches appendHistoryDetailAggDims, so enrichment would derive these same dims from the
        // stored fields.
        appendAggDims(extendData, ticketId, listType, entrySource);
        return extendData;
    }

    /**
     * Entrance dedupe key built from the stats type, source page and source module.
     */
    public static String entranceDedupeKey(int type, String sourcePage, String sourceModule) {
        // Key shape grows with the parts given: 101 with "helpCenterHome" and "searchBar" gives
        // "101-helpCenterHome-searchBar". sourceModule is ignored when sourcePage is empty.
        if (isEmpty(sourcePage)) {
            return String.valueOf(type);
        }
        if (isEmpty(sourceModule)) {
            // Example: type 101 with "faqList" and no module gives "101-faqList".
            return String.format("%s-%s", type, sourcePage);
        }
        return String.format("%s-%s-%s", type, sourcePage, sourceModule);
    }
}
