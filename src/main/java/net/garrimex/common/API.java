package net.garrimex.common;

/**
 * The older URL holder; ApiConstants.setDomain fills it.
 */
public abstract class API {
    public static String REQUEST_SCHEME = "https://";
    public static String HOST_URL = "";
    /**
     * Not final: the init response may give another health path.
     */
    public static String HEALTH_STATUS_PATH = "/sdk/api/v1/health";
    public static String FAQ_FEEDBACK_URL = "";
    public static String LOG_NETWORK_RESULT_SENT = "";
}
