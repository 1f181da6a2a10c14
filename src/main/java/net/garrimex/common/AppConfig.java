package net.garrimex.common;

/**
 * The app's settings, kept in mutable static fields. GarriMexSupport.init fills them from the
 * host's arguments and the init response.
 */
public abstract class AppConfig {
    public static final int MAX_LOG_CONTENT_LENGTH = 20000;
    public static final int MAX_QUERY_LENGTH = 200;

    public static String appId = "";
    public static String appSecret = "";
    /**
     * keyA must hold at least 14 characters: CipherKeys reads substring(5, 14).
     */
    public static String keyA = "";
    public static String keyB = "";
    /**
     * On: request bodies are sent plain and without the X-EV header.
     */
    public static boolean debugMode = false;
    public static boolean dohEnabled = false;
    public static boolean enterpriseAuthEnabled = false;
    public static String language = "";
    public static String originLanguage = "";
    public static boolean prependDeviceId = false;
    public static boolean isBulletinEnabled = true;
    public static int maxFeedbackLength = 500;
    public static String feedbackCacheKey = "garrimex_feedback_cache";
    public static int defaultInputMaxLength = 500;
    public static boolean translateEnabled = false;
    public static Object noe = "";
}
