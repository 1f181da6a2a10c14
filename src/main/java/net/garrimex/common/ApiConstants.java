/*
 * Builds every server URL from the one domain passed to setDomain, storing them in mutable static
 * fields; the older API holder is filled in the same call. Before setDomain runs, each URL field
 * is the empty string. Calling it again replaces every derived value, including the five
 * EXCLUDED_URL entries, which are copies of other URLs taken after those are set.
 */
package net.garrimex.common;

/**
 * The server's URLs. They are built from the domain that the host gives at init, so they are
 * not compile-time constants.
 */
public abstract class ApiConstants {
    /**
     * Holds the scheme and host with no trailing slash; every URL below is this value followed by
     * a path.
     */
    public static String domain = "";
    public static String INIT_URL = "";
    public static String authTokenUrl = "";
    public static String loginUrl = "";
    public static String LOG_UPLOAD_URL = "";
    public static String UPLOAD_URL = "";
    public static String TRACK_URL = "";
    public static String STATISTIC_URL = "";
    public static String BULLETIN_LIST = "";
    public static String BULLETIN_VIEW = "";
    public static String HELP_CENTER_HOME = "";
    public static String FAQ_CONTENT = "";
    public static String FAQ_AI_SEARCH = "";
    public static String FORM_SESSION = "";
    public static String HISTORY_DETAIL_URL = "";
    public static String TASK_DETAIL = "";
    public static String TASK_REPLY = "";
    public static String TASK_FEEDBACK = "";
    public static String TASK_RESOLVE = "";
    public static String TASK_EVALUATE = "";
    public static String TASK_LIST = "";
    public static String TASK_LIST_ONGOING = "";
    public static String TASK_LIST_PROFILE_HISTORY = "";
    public static String TICKET_LIST_PROFILE_HISTORY = "";
    /**
     * Compared with the full request URL: 1 to 4 are not signed, 1 to 5 not encrypted.
     */
    public static String EXCLUDED_URL_1 = "";
    public static String EXCLUDED_URL_2 = "";
    public static String EXCLUDED_URL_3 = "";
    public static String EXCLUDED_URL_4 = "";
    public static String EXCLUDED_URL_5 = "";

    /**
     * A domain without a scheme gets "https://"; the older API holder gets the same parts.
     */
    public static void setDomain(String host) {
        String base = host.contains("://") ? host : "https://" + host;
        // Every trailing slash is removed, so the paths appended below never produce a double
        // slash.
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        domain = base;
        API.REQUEST_SCHEME = base.substring(0, base.indexOf("://") + 3);
        API.HOST_URL = base.substring(base.indexOf("://") + 3);
        // HEALTH_STATUS_PATH is not touched here and stays a bare path.
        API.FAQ_FEEDBACK_URL = base + "/sdk/api/v1/faq/feedback";
        API.LOG_NETWORK_RESULT_SENT = base + "/sdk/api/v1/network/check";
        INIT_URL = base + "/sdk/api/v1/init";
        authTokenUrl = base + "/sdk/api/v1/auth/token";
        loginUrl = base + "/sdk/api/v1/login";
        LOG_UPLOAD_URL = base + "/sdk/api/v1/log/upload";
        UPLOAD_URL = base + "/sdk/api/v1/file/upload";
        TRACK_URL = base + "/sdk/api/v1/track/event";
        STATISTIC_URL = base + "/sdk/api/v1/track/statistic";
        BULLETIN_LIST = base + "/sdk/api/v1/bulletin/list";
        BULLETIN_VIEW = base + "/sdk/api/v1/bulletin/view";
        HELP_CENTER_HOME = base + "/sdk/api/v1/help/home";
        FAQ_CONTENT = base + "/sdk/api/v1/faq/content";
        FAQ_AI_SEARCH = base + "/sdk/api/v1/faq/ai/search";
        FORM_SESSION = base + "/sdk/api/v1/form/session";
        HISTORY_DETAIL_URL = base + "/sdk/api/v1/history/detail";
        TASK_DETAIL = base + "/sdk/api/v1/task/detail";
        TASK_REPLY = base + "/sdk/api/v1/task/reply";
        TASK_FEEDBACK = base + "/sdk/api/v1/task/feedback";
        TASK_RESOLVE = base + "/sdk/api/v1/task/resolve";
        TASK_EVALUATE = base + "/sdk/api/v1/task/evaluate";
        TASK_LIST = base + "/sdk/api/v1/task/list";
        TASK_LIST_ONGOING = base + "/sdk/api/v1/task/list/ongoing";
        TASK_LIST_PROFILE_HISTORY = base + "/sdk/api/v1/task/list/history";
        TICKET_LIST_PROFILE_HISTORY = base + "/sdk/api/v1/ticket/list/history";
        // These copies are read only after the assignments above, so they must stay below them;
        // otherwise they would hold the previous domain's URLs.
        EXCLUDED_URL_1 = INIT_URL;
        EXCLUDED_URL_2 = UPLOAD_URL;
        EXCLUDED_URL_3 = LOG_UPLOAD_URL;
        EXCLUDED_URL_4 = TRACK_URL;
        EXCLUDED_URL_5 = STATISTIC_URL;
    }
}
