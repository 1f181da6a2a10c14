package net.garrimex.common;

/**
 * The older holder of process-wide settings that have no field in AppConfig.
 */
public abstract class Const {
    /**
     * Seconds between health checks, from the init response; 0 means the poller's default.
     */
    public static int HEALTH_CHECK_INIT_FREQ = 0;
    public static boolean isNestedFragmentOnResume = false;
    public static String CUSTOM_STORY_NODE = "";
    public static boolean isLocalWelcomeAvailable = false;
    public static boolean TOGGLE_NET_CHECK = false;
    public static String NET_CHECK_HOST = "";
    /**
     * Comma-separated bot tags that start a ping or a trace route.
     */
    public static String NET_PING = "";
    public static String NET_TRACE_ROUTE = "";
    public static NetworkCheckResultListener sCheckResultListener;

    public interface NetworkCheckResultListener {
        void onNetworkCheckResult(String result);
    }
}
