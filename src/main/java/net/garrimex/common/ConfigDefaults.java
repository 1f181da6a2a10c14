/*
 * Holds the SDK's UI and behaviour settings as mutable public static fields, grouped into nested
 * holders for styling, the help-center home, the support chat, feedback, upload limits and screen
 * orientation. Other code reads and writes these fields directly, so they act as process-wide
 * shared state with no locking. resetDefaults puts the style, help-center and support groups back
 * to their starting values and then calls FaqHelper; the other groups keep whatever was last
 * assigned.
 */
package net.garrimex.common;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.data.localize.data.FaqHelper;
import net.garrimex.data.model.init.PrivacyControlEntity;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ConfigDefaults {

    /**
     * Colours are "#RRGGBB" strings and each alpha field starts at 1.0. resetDefaults restores
     * every field here except useCustomStyle, so these literals must be kept in step with the ones
     * there.
     */
    public abstract static class StyleConfig {
        public static boolean useCustomStyle = false;
        public static String backgroundColor = "#FFFFFF";
        public static String accentColor = "#FFFFFF";
        public static String buttonColor = "#FA8A1B";
        public static String linkColor = "#1B8AFA";
        public static String highlightColor = "#1B8AFA";
        public static String titleColor = "#FFFFFF";
        public static double titleAlpha = 1.0;
        public static String textColor = "#333940";
        public static String iconColor = "#333940";
        public static String hintText = "";
        public static String subtitleText = "";
        /**
         * Set by calling the outer class's getDefaultStyleJson during class initialisation, so an
         * object exists before any code reads it.
         */
        public static JSONObject styleJson = getDefaultStyleJson();
        public static double backgroundAlpha = 1.0;
        public static double borderAlpha = 1.0;
        public static String borderColor = "#F2F3F4";
        public static double highlightAlpha = 1.0;
        public static float fontScale = 1.0F;
    }

    /**
     * The list fields are created once and later emptied in place by resetDefaults, so code that
     * holds one of these list references sees it cleared.
     */
    public abstract static class HelpCenterConfig {

        public static String navBarImageUrl = "";
        public static String noticeBarIconUrl = "";
        public static String faqListIconUrl = "";
        public static String faqSectionListIconUrl = "";
        public static int noticeBarIntervalSec = 3;
        public static int bulletinBarIntervalSec = 3;

        public static boolean showTitleIcon = true;
        public static boolean showSearchBar = true;
        public static boolean showAISearch = false;
        public static boolean showBulletinBar = true;
        public static boolean showSelfService = true;
        public static boolean showContactUs = false;
        public static boolean showUserInfoBar = true;
        public static boolean showAvatar = true;
        public static boolean showNickname = true;
        public static boolean showHistoryTicket = true;
        public static boolean showHistoryTask = true;
        public static List profileFields = new ArrayList();


        public static boolean showInTicket = true;
        public static boolean showInTaskCenter = true;
        public static boolean showDebug = false;
        public static boolean showSelfServiceModule = true;
        public static boolean showNotice = true;
        public static boolean showNoticeIcon = true;
        public static boolean showFaqList = true;
        public static boolean showFaqListTitle = true;
        public static boolean showFaqListTitleIcon = true;
        public static boolean showFaqListFaqIcon = true;
        public static boolean showFaqSectionList = true;
        public static boolean showFaqSectionListTitle = true;
        public static boolean showFaqSectionListTitleIcon = true;
        public static boolean showFaqSectionListFaqIcon = true;

        public static boolean faqSectionListAsList = false;

        public static String defaultTitle = "Help Center";
        public static String defaultSubtitle = "";
        public static String searchPlaceholder = "Please describe your problem";
        public static String topQuestionsLabel = "Top Questions";
        public static String faqLabel = "FAQs";
        public static String ticketsLabel = "Ongoing Tickets";
        public static String tasksLabel = "Ongoing Tasks";
        public static String selfServiceLabel = "Self Service";
        /**
         * Plain text of an empty JSON array, kept as a string rather than a parsed array.
         */
        public static String emptyJsonList = "[]";
        public static String contactLabel = "Contact Us";
        /**
         * Home module ids in display order, from the business template.
         */
        public static List<Integer> verticalModules = new ArrayList<>();

        public static List topQuestions = new ArrayList<>();
        public static List horizontalLeftModules = new ArrayList<>();
        public static List horizontalRightModules = new ArrayList<>();
    }

    /**
     * resetDefaults restores every field here to the same literal it is declared with.
     */
    public abstract static class SupportConfig {

        public static String navBarImageUrl = "";
        public static String robotAvatar = "";
        public static String agentAvatar = "";
        public static String userAvatar = "";
        public static boolean showNavBarTitleIcon = false;
        public static boolean showPortrait = false;
        public static boolean showNickname = false;
        public static boolean showSendTime = false;
        public static boolean showHistoryTicket = false;
        public static boolean isBlocked = false;
        public static String serviceName = "Customer Service";
        public static String sessionTag = "";
        public static String greeting = "How can we help you?";
        public static String contentHint = "Please enter content";
    }

    /**
     * resetDefaults does not touch this group, so values assigned here persist across resets until
     * they are set again.
     */
    public abstract static class FeedbackConfig {

        public static String thanksMessage = "Thanks for your feedback!";
        public static String submittedMessage = "Thanks for your feedback!";
        public static String ratingPrompt = "Please rate our service";
        /**
         * Stays null until some caller assigns it, so readers have to handle null.
         */
        public static PrivacyControlEntity privacyControl = null;
        public static int ratingScale = 2;
        public static boolean showComment = false;
        public static boolean showTags = false;
        public static boolean enableFaqEvaluation = false;
        public static boolean showThanks = false;
        public static boolean enableFaqSuggestion = false;
        public static boolean isAnonymous = true;
        public static int maxAttachments = 3;
        public static boolean allowEdit = false;
        public static boolean allowRetry = false;
        public static int pollIntervalSec = 60;
        public static int maxLength = 150;
    }

    /**
     * resetDefaults does not touch this group either.
     */
    public abstract static class UploadLimits {

        public static boolean allowImage = false;
        public static boolean allowVideo = false;
        public static boolean allowFile = false;

        public static String imageExtensions = "";
        public static String videoExtensions = "";
        public static String fileExtensions = "";
        public static String allowedTypes = "";

        /**
         * Each size is n × 1024 × 1024, giving 5 × 1024 × 1024 = 5,242,880 and 30 × 1024 × 1024 =
         * 31,457,280. An int holds at most 2,147,483,647, so any multiplier above 2047 would
         * overflow.
         */
        public static int minImageSize = 5 * 1024 * 1024;
        public static int maxFileSize = 30 * 1024 * 1024;
        public static int maxVideoSize = 30 * 1024 * 1024;
    }

    /**
     * The screen: orientationMode 3 follows the real orientation.
     */
    public abstract static class Screen {
        public static int orientationMode = 3;
        public static boolean landscape = false;
    }

    /**
     * Builds a new JSONObject on every call, so changing the result leaves StyleConfig.styleJson
     * and earlier results as they were.
     */
    public static JSONObject getDefaultStyleJson() {
        try {
            return new JSONObject()
                    .put("enabled", false)
                    .put("colors", new JSONArray())
                    .put("direction", 1);
        } catch (Exception e) {
            // JSONObject.put declares a checked JSONException. On any exception an empty object is
            // returned, so StyleConfig's static initialiser cannot fail through this call.
            return new JSONObject();
        }
    }

    /**
     * Reassigns the style, help-center and support fields to the same literals as their
     * declarations, so a change to a default must be made in both places. It leaves
     * StyleConfig.useCustomStyle, HelpCenterConfig.showDebug, HelpCenterConfig.verticalModules,
     * FeedbackConfig, UploadLimits and Screen unchanged.
     */
    public static void resetDefaults() {
        StyleConfig.backgroundColor = "#FFFFFF";
        StyleConfig.accentColor = "#FFFFFF";
        StyleConfig.buttonColor = "#FA8A1B";
        StyleConfig.linkColor = "#1B8AFA";
        StyleConfig.highlightColor = "#1B8AFA";
        StyleConfig.titleColor = "#FFFFFF";
        StyleConfig.titleAlpha = 1.0;
        StyleConfig.textColor = "#333940";
        StyleConfig.iconColor = "#333940";
        StyleConfig.hintText = "";
        StyleConfig.subtitleText = "";
        // Replaced with a new object, unlike the lists below, so any holder of the old styleJson
        // keeps the old contents.
        StyleConfig.styleJson = getDefaultStyleJson();
        StyleConfig.backgroundAlpha = 1.0;
        StyleConfig.borderAlpha = 1.0;
        StyleConfig.borderColor = "#F2F3F4";
        StyleConfig.highlightAlpha = 1.0;
        StyleConfig.fontScale = 1.0F;

        HelpCenterConfig.navBarImageUrl = "";
        HelpCenterConfig.noticeBarIconUrl = "";
        HelpCenterConfig.noticeBarIntervalSec = 3;
        HelpCenterConfig.bulletinBarIntervalSec = 3;
        HelpCenterConfig.faqListIconUrl = "";
        HelpCenterConfig.faqSectionListIconUrl = "";
        HelpCenterConfig.showTitleIcon = true;
        HelpCenterConfig.showSearchBar = true;
        HelpCenterConfig.showAISearch = false;
        HelpCenterConfig.showBulletinBar = true;
        HelpCenterConfig.showSelfService = true;
        HelpCenterConfig.showContactUs = false;
        HelpCenterConfig.showUserInfoBar = true;
        HelpCenterConfig.showAvatar = true;
        HelpCenterConfig.showNickname = true;
        HelpCenterConfig.showHistoryTicket = true;
        HelpCenterConfig.showHistoryTask = true;
        // Cleared rather than reassigned, which keeps the same list instance that other code may
        // already reference.
        HelpCenterConfig.profileFields.clear();
        HelpCenterConfig.showInTicket = true;
        HelpCenterConfig.showInTaskCenter = true;
        HelpCenterConfig.showSelfServiceModule = true;
        HelpCenterConfig.showNotice = true;
        HelpCenterConfig.showNoticeIcon = true;
        HelpCenterConfig.showFaqList = true;
        HelpCenterConfig.showFaqListTitle = true;
        HelpCenterConfig.showFaqListTitleIcon = true;
        HelpCenterConfig.showFaqListFaqIcon = true;
        HelpCenterConfig.showFaqSectionList = true;
        HelpCenterConfig.showFaqSectionListTitle = true;
        HelpCenterConfig.showFaqSectionListTitleIcon = true;
        HelpCenterConfig.showFaqSectionListFaqIcon = true;
        HelpCenterConfig.faqSectionListAsList = false;
        HelpCenterConfig.defaultTitle = "Help Center";
        HelpCenterConfig.defaultSubtitle = "";
        HelpCenterConfig.searchPlaceholder = "Please describe your problem";
        HelpCenterConfig.topQuestionsLabel = "Top Questions";
        HelpCenterConfig.faqLabel = "FAQs";
        HelpCenterConfig.ticketsLabel = "Ongoing Tickets";
        HelpCenterConfig.tasksLabel = "Ongoing Tasks";
        HelpCenterConfig.selfServiceLabel = "Self Service";
        HelpCenterConfig.emptyJsonList = "[]";
        HelpCenterConfig.contactLabel = "Contact Us";
        HelpCenterConfig.topQuestions.clear();
        HelpCenterConfig.horizontalLeftModules.clear();
        HelpCenterConfig.horizontalRightModules.clear();

        SupportConfig.navBarImageUrl = "";
        SupportConfig.robotAvatar = "";
        SupportConfig.agentAvatar = "";
        SupportConfig.userAvatar = "";
        SupportConfig.showNavBarTitleIcon = false;
        SupportConfig.showPortrait = false;
        SupportConfig.showNickname = false;
        SupportConfig.showSendTime = false;
        SupportConfig.showHistoryTicket = false;
        SupportConfig.isBlocked = false;
        SupportConfig.serviceName = "Customer Service";
        SupportConfig.greeting = "How can we help you?";
        SupportConfig.contentHint = "Please enter content";
        SupportConfig.sessionTag = "";

        // Called only after all of the static fields above have been reset.
        FaqHelper.INSTANCE.resetHotTopicAndNotification();
    }
}
