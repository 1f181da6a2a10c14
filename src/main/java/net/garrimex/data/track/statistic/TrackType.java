/*
 * Defines the statistic event codes as static final int constants, no two of which share a value;
 * the compiler copies such constants into every class that reads them, so changing a value only
 * takes effect in classes that are rebuilt.
 */
package net.garrimex.data.track.statistic;

/**
 * Statistic event codes grouped by range: 1–3 screens shown, 51–54 durations, 101–119 entrances,
 * help center pages and the home's module clicks (HelpCenterAnalytics' builders), 151–158 FAQ actions, 201–204 ask steps, 252–254 forms, 313–314 FAQs
 * opened inside bots.
 */
public class TrackType {

    /**
     * Each of the three show codes is 50 below its matching duration code, so 1, 2 and 3 pair with
     * 51, 52 and 53, while 54 has no show code.
     */
    public final static int TRACK_ACTION_SHOW_GARRIMEX = 1;
    public final static int TRACK_ACTION_SHOW_HELP_CENTER = 2;
    public final static int TRACK_ACTION_SHOW_CUSTOMER_SERVICE = 3;
    public final static int TRACK_DURATION_GARRIMEX = 51;
    public final static int TRACK_DURATION_HELP_CENTER = 52;
    public final static int TRACK_DURATION_CUSTOMER_SERVICE = 53;
    public final static int TRACK_DURATION_USER_WAITING = 54;
    /**
     * Codes 101 to 106 are entrance clicks; from 107 on, the same range holds help center and task
     * center codes, so a value above 100 does not by itself mean an entrance.
     */
    public final static int TRACK_ENTRANCE_CLICK_SEARCH = 101;
    public final static int TRACK_ENTRANCE_CLICK_NOTIFICATION = 102;
    public final static int TRACK_ENTRANCE_CLICK_HOT_TOPIC = 103;
    public final static int TRACK_ENTRANCE_CLICK_SECTION = 104;
    public final static int TRACK_ENTRANCE_CLICK_FAQ = 105;
    public final static int TRACK_ENTRANCE_CLICK_CUSTOMER_SERVICE = 106;
    public final static int TRACK_HELP_CENTER_HOME = 107;
    public final static int TRACK_HELP_CENTER_HISTORY_LIST = 108;
    public final static int TRACK_HELP_CENTER_HISTORY_DETAIL = 109;
    public final static int TRACK_TASK_CENTER_HISTORY_LIST = 110;
    public final static int TRACK_TASK_CENTER_DETAIL = 111;
    public final static int TRACK_TASK_CENTER_ONGOING_LIST = 112;
    public final static int TRACK_HELP_CENTER_AI_SEARCH = 113;
    public final static int TRACK_HELP_CENTER_AI_SEARCH_OPERATE = 114;
    public final static int TRACK_HELP_CENTER_AI_SEARCH_SUGGESTION = 115;
    public final static int TRACK_HELP_CENTER_SELF_SERVICE_CLICK = 116;
    public final static int TRACK_HELP_CENTER_BULLETIN_CLICK = 117;
    public final static int TRACK_HELP_CENTER_IN_TICKET_CLICK = 118;
    public final static int TRACK_HELP_CENTER_IN_TASK_CENTER_CLICK = 119;
    /**
     * FAQ search has three codes: 156 for the content, 157 for a result and 158 for an empty
     * result.
     */
    public final static int TRACK_FAQ_CHECKED = 151;
    public final static int TRACK_FAQ_MARKED_HELPFUL = 152;
    public final static int TRACK_FAQ_MARKED_UNHELPFUL = 153;
    public final static int TRACK_FAQ_SUBMIT_SUGGESTION = 154;
    public final static int TRACK_FAQ_CLICK_CUSTOMER_SERVICE = 155;
    public final static int TRACK_FAQ_SEARCH_CONTENT = 156;
    public final static int TRACK_FAQ_SEARCH_RESULT = 157;
    public final static int TRACK_FAQ_SEARCH_EMPTY = 158;
    public final static int TRACK_ASK_SELECT_INTENT = 201;
    public final static int TRACK_ASK_USER_INPUT = 202;
    /**
     * The codes are not contiguous. 203, 251 and 301–312 have no constant in this class.
     */
    public final static int TRACK_ASK_SELECT_ANSWER_BOT = 204;
    public final static int TRACK_FORM_ACTION_CLICKED = 252;
    public final static int TRACK_FORM_ACTION_SUBMITTED = 253;
    public final static int TRACK_FORM_SESSION_CLOSE = 254;
    /**
     * These bot codes differ from 151, so reading an FAQ inside a bot is counted apart from
     * TRACK_FAQ_CHECKED.
     */
    public final static int TRACK_FAQ_CHECKED_IN_ANSWER_BOT = 313;
    public final static int TRACK_FAQ_CHECKED_IN_RPA_BOT = 314;
}
