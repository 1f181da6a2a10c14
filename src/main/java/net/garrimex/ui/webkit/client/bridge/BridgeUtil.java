/*
 * Builds the data a web-based FAQ page receives from the native side, and writes or removes one
 * localStorage entry in a WebView. getFAQContentData gathers localized strings and app, session
 * and feedback settings into one object with the shape {"locale": {...}, "config": {...}}.
 * saveToLocalStorage merges authentication, the SDK version and any caller-supplied keys into one
 * object and stores it as a JSON string through injected JavaScript. clearLocalStorage removes
 * that same entry. The class keeps no state of its own, so each call reflects the static config
 * and session fields as they are at that moment.
 */
package net.garrimex.ui.webkit.client.bridge;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import java.util.Iterator;

import net.garrimex.BuildConfig;
import net.garrimex.common.AppConfig;
import net.garrimex.common.ConfigDefaults.FeedbackConfig;
import net.garrimex.common.ConfigDefaults.HelpCenterConfig;
import net.garrimex.common.UserSession;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.logic.cs.TicketStatusTracker;
import net.garrimex.utils.ResResolver;

import org.json.JSONObject;

public class BridgeUtil {
    public static JSONObject getFAQContentData(Bundle msgBundle) {

        //Locale strings
        JSONObject locale = JsonHelper.getJsonObject();
        // The first four strings come from config fields; the rest are looked up in string
        // resources under the same key name that the page receives.
        JsonHelper.put(locale, "garrimex_positive_feedback",
                FeedbackConfig.thanksMessage);
        JsonHelper.put(locale, "garrimex_negative_feedback",
                FeedbackConfig.submittedMessage);
        JsonHelper.put(locale, "garrimex_contact_us",
                HelpCenterConfig.contactLabel);
        JsonHelper.put(locale, "garrimex_search_placeholder",
                HelpCenterConfig.searchPlaceholder);
        JsonHelper.put(locale, "garrimex_yes", ResResolver.getString("garrimex_yes"));
        JsonHelper.put(locale, "garrimex_no", ResResolver.getString("garrimex_no"));
        JsonHelper.put(locale, "garrimex_faq_search_empty", ResResolver.getString("garrimex_faq_search_empty"));
        JsonHelper.put(locale, "garrimex_faq_feedback_suggest", ResResolver.getString("garrimex_faq_feedback_suggest"));
        JsonHelper.put(locale, "garrimex_faq_feedback", ResResolver.getString("garrimex_faq_feedback"));
        JsonHelper.put(locale, "garrimex_enter_content", ResResolver.getString("garrimex_enter_content"));
        JsonHelper.put(locale, "garrimex_related_articles", ResResolver.getString("garrimex_related_articles"));
        JsonHelper.put(locale, "garrimex_helpful_article", ResResolver.getString("garrimex_helpful_article"));
        JsonHelper.put(locale, "garrimex_more_help", ResResolver.getString("garrimex_more_help"));

        //Config
        JSONObject faqData = JsonHelper.getJsonObject();
        JsonHelper.put(faqData, "appId", AppConfig.appId);
        JsonHelper.put(faqData, "language", AppConfig.language);
        JsonHelper.put(faqData, "userId", UserSession.userKey);
        JsonHelper.put(faqData, "username", UserSession.userName);
        JsonHelper.put(faqData, "enableFaqEvaluation",
                FeedbackConfig.enableFaqEvaluation);
        JsonHelper.put(faqData, "enableFaqSuggestion",
                FeedbackConfig.enableFaqSuggestion);
        JsonHelper.put(faqData, "enableFaqIcon",
                HelpCenterConfig.showFaqListFaqIcon);
        // "faqEntrances" is sent only when a bundle is given, and a bundle without
        // "faq_support_moment" yields an empty string.
        if (msgBundle != null) {
            JsonHelper.put(faqData, "faqEntrances",
                    msgBundle.getString("faq_support_moment", ""));
        }
        // The page gets a single flag that is true when the ticket tracker reports unread
        // messages, an active ticket, or both.
        if (TicketStatusTracker.hasUnreadMsg ||
                TicketStatusTracker.isTicketActive) {
            JsonHelper.put(faqData, "ticketActiveOrUnread", true);
        } else {
            JsonHelper.put(faqData, "ticketActiveOrUnread", false);
        }

        // Both parts are nested under fixed keys, so the page reads strings from "locale" and
        // settings from "config".
        JSONObject callbackData = JsonHelper.getJsonObject();
        JsonHelper.put(callbackData, "locale", locale);
        JsonHelper.put(callbackData, "config", faqData);
        return callbackData;
    }

    /**
     * Writes one localStorage entry, "GarriMexSDKStorage", holding the merged object as a JSON
     * string. Does nothing when webView is null.
     */
    public static void saveToLocalStorage(WebView webView, JSONObject data) {
        if (webView != null) {
            //Authentication data
            JSONObject authData = JsonHelper.getJsonObject();
            // With no access token, "authentication" is stored as an empty object rather than
            // left out.
            if (!TextUtils.isEmpty(UserSession.accessToken)) {
                JsonHelper.put(authData, "authentication",
                        String.format("Bearer %s", UserSession.accessToken));
                JsonHelper.put(authData, "X-AV", "1.0");
            }

            JSONObject localStorage = JsonHelper.getJsonObject();
            JsonHelper.put(localStorage, "authentication", authData);
            JsonHelper.put(localStorage, "sdkVersion", BuildConfig.SDK_VERSION);
            JsonHelper.put(localStorage, "noe", AppConfig.noe);

            // Caller keys are copied in after the built-in keys, one by one in the order
            // data.keys() returns them, with each value taken as is through opt.
            if (data != null) {
                Iterator<String> iterator = data.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    JsonHelper.put(localStorage, key, data.opt(key));
                }
            }

            // The object's toString() is JSON text, which is also a valid JavaScript object
            // literal; JSON.stringify turns it back into the string that setItem stores.
            String jsCode = "window.localStorage.setItem('GarriMexSDKStorage', JSON.stringify(" + localStorage +
                    "));";
            // evaluateJavascript only exists from API 19 (KITKAT), so on older devices nothing is
            // written and no error is raised.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(jsCode, null);
            }
        }
    }

    /**
     * Removes the key that saveToLocalStorage writes; it does nothing when the view is null or the
     * device is below API 19.
     */
    public static void clearLocalStorage(WebView webView) {
        if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("window.localStorage.removeItem('GarriMexSDKStorage');", null);
        }
    }
}
