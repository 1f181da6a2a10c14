/*
 * Connects a help-center WebView to the host app in both directions. Outbound, each page start on
 * the SDK's own domain writes one JSON blob into the page's localStorage: localized strings, app
 * and user config, and an optional bearer header. Inbound, page scripts call the exposed methods
 * to report FAQ ratings to the statistics tracker, to ask the host to open customer service, or to
 * open an image preview. The bundle, listener, fragment and context that setupFaqContentClient
 * sets stay null until it runs. Until then, injection omits faqEntrances and dispatches find no
 * target.
 */
package net.garrimex.ui.webkit.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import net.garrimex.common.ApiConstants;
import net.garrimex.common.AppConfig;
import net.garrimex.common.ConfigDefaults;
import net.garrimex.common.UserSession;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.logic.cs.TicketStatusTracker;
import net.garrimex.data.track.statistic.StatisticTracker;
import net.garrimex.data.track.statistic.TrackType;
import net.garrimex.ui.preview.PreviewActivity;
import net.garrimex.ui.preview.data.PreviewInfo;
import net.garrimex.ui.webkit.GarriMexWebProgress;
import net.garrimex.ui.webkit.GarriMexWebViewClient;
import net.garrimex.utils.GarriMexLog;
import net.garrimex.utils.ResResolver;

import org.json.JSONObject;

public class FaqContentWebViewClient extends GarriMexWebViewClient {

    /**
     * Set only from the fragment, so it stays null when setup gets no fragment; used as the
     * fallback launcher for image previews.
     */
    private Context context;
    private Fragment fragment;
    /**
     * Read afresh on each injection to supply faqEntrances.
     */
    private Bundle bundle;
    private OnDispatchListener onDispatchListener;

    /**
     * Values of the "type" field in GarriMexDispatch messages; any other value is ignored,
     * including the -1 used when the field is missing.
     */
    private static final int JS_DISPATCH_TYPE_TRACK = 1;
    private static final int JS_DISPATCH_TYPE_CONTACT_US = 2;
    private static final int JS_DISPATCH_TYPE_CHECKOUT_IMAGE = 3;

    @SuppressLint("AddJavascriptInterface")
    public FaqContentWebViewClient(Context context, WebView webView,
                                   GarriMexWebProgress garriMexWebProgress) {
        super(context, webView, garriMexWebProgress);

        // Registers this client as window.GarriMex, so page scripts can call only the
        // @JavascriptInterface methods below. The WebView invokes them off the UI thread.
        webView.addJavascriptInterface(this, "GarriMex");
    }

    /**
     * A null fragment leaves the previous fragment and context in place, while bundle and listener
     * are always replaced, even with null.
     */
    public void setupFaqContentClient
            (Fragment fragment, Bundle bundle, OnDispatchListener onDispatchListener) {
        this.bundle = bundle;
        this.onDispatchListener = onDispatchListener;

        if (fragment != null) {
            this.context = fragment.getContext();
            this.fragment = fragment;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Runs on every page start of the SDK's own origin, so each navigation there rewrites
        // GarriMexSDKStorage with the current values; a page of another origin gets no token.
        if (url != null && (url.equals(ApiConstants.domain) || url.startsWith(ApiConstants.domain + "/"))) {
            injectLocalStorage(view);
        }
    }

    /**
     * Builds three nested objects and stores them together under one key, so a single localStorage
     * entry carries the locale, config and authentication sections.
     */
    public void injectLocalStorage(WebView view) {
        JSONObject locale = JsonHelper.getJsonObject();
        JsonHelper.put(locale, "garrimex_positive_feedback", ConfigDefaults.FeedbackConfig.thanksMessage);
        JsonHelper.put(locale, "garrimex_negative_feedback", ConfigDefaults.FeedbackConfig.submittedMessage);
        JsonHelper.put(locale, "garrimex_contact_us", ConfigDefaults.HelpCenterConfig.contactLabel);
        JsonHelper.put(locale, "garrimex_search_placeholder", ConfigDefaults.HelpCenterConfig.searchPlaceholder);
        JsonHelper.put(locale, "garrimex_yes", ResResolver.getString("garrimex_yes"));
        JsonHelper.put(locale, "garrimex_no", ResResolver.getString("garrimex_no"));
        JsonHelper.put(locale, "garrimex_faq_search_empty", ResResolver.getString("garrimex_faq_search_empty"));
        JsonHelper.put(locale, "garrimex_faq_feedback_suggest", ResResolver.getString("garrimex_faq_feedback_suggest"));
        JsonHelper.put(locale, "garrimex_faq_feedback", ResResolver.getString("garrimex_faq_feedback"));
        JsonHelper.put(locale, "garrimex_enter_content", ResResolver.getString("garrimex_enter_content"));
        JsonHelper.put(locale, "garrimex_related_articles", ResResolver.getString("garrimex_related_articles"));
        JsonHelper.put(locale, "garrimex_helpful_article", ResResolver.getString("garrimex_helpful_article"));
        JsonHelper.put(locale, "garrimex_more_help", ResResolver.getString("garrimex_more_help"));

        JSONObject config = JsonHelper.getJsonObject();
        JsonHelper.put(config, "appId", AppConfig.appId);
        JsonHelper.put(config, "language", AppConfig.language);
        JsonHelper.put(config, "userId", UserSession.userKey);
        JsonHelper.put(config, "username", UserSession.userName);
        JsonHelper.put(config, "enableFaqEvaluation", ConfigDefaults.FeedbackConfig.enableFaqEvaluation);
        JsonHelper.put(config, "enableFaqSuggestion", ConfigDefaults.FeedbackConfig.enableFaqSuggestion);
        if (bundle != null) {
            // A missing key yields an empty string, but a null bundle leaves faqEntrances out
            // entirely.
            JsonHelper.put(config, "faqEntrances", bundle.getString("faq_support_moment", ""));
        }
        // One flag covers both states: true if a message is unread or if a ticket is active.
        JsonHelper.put(config, "ticketActiveOrUnread", TicketStatusTracker.hasUnreadMsg || TicketStatusTracker.isTicketActive);

        JSONObject authentication = JsonHelper.getJsonObject();
        // Without a token the authentication section is an empty object rather than absent, so the
        // stored JSON keeps the same three sections.
        if (!TextUtils.isEmpty(UserSession.accessToken)) {
            JsonHelper.put(authentication, "authentication", String.format("Bearer %s", UserSession.accessToken));
            JsonHelper.put(authentication, "X-AV", "1.0");
        }

        JSONObject localStorage = JsonHelper.getJsonObject();
        JsonHelper.put(localStorage, "locale", locale);
        JsonHelper.put(localStorage, "config", config);
        JsonHelper.put(localStorage, "authentication", authentication);

        // Add localStorage on Android 4.4 or higher to enable GarriMexSDKStorage
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // JSONObject.quote turns the serialized JSON into a JavaScript string literal with
            // escaped quotes, so setItem receives a single string; for example {"a":1} becomes
            // "{\"a\":1}". The null callback discards the result.
            view.evaluateJavascript("window.localStorage.setItem('GarriMexSDKStorage'," + JSONObject.quote(localStorage.toString()) + ");", null);
        }
    }

    @JavascriptInterface
    public void GarriMexDispatch(String stringData) {
        // Expects {"type": n, "data": "..."}, where data is itself a string: for type 1 it holds
        // JSON that is parsed again below, and for type 3 it goes straight to PreviewInfo.get.
        JSONObject jsonObject = JsonHelper.getJsonObject(stringData);
        int type = jsonObject.optInt("type", -1);
        String data = JsonHelper.optString(jsonObject, "data");

        switch (type) {
            case JS_DISPATCH_TYPE_TRACK:

                JSONObject jsonData = JsonHelper.getJsonObject(data);
                // A statsType that matches no case records nothing, including the -1 used when it
                // is absent.
                int statsType = jsonData.optInt("statsType", -1);

                JSONObject extendData = JsonHelper.getJsonObject(jsonData, "extendData");
                String mainId = JsonHelper.optString(extendData, "mainId");
                String contentId = JsonHelper.optString(extendData, "contentId");
                String title = JsonHelper.optString(extendData, "title");

                switch (statsType) {
                    case TrackType.TRACK_FAQ_MARKED_HELPFUL:
                        StatisticTracker.getInstance().markedHelpful(mainId, contentId, title);
                        break;
                    case TrackType.TRACK_FAQ_MARKED_UNHELPFUL:
                        StatisticTracker.getInstance().markedUnhelpful(mainId, contentId, title);
                        break;
                    // Only the suggestion case reads the extra feedback field.
                    case TrackType.TRACK_FAQ_SUBMIT_SUGGESTION:
                        String feedback = JsonHelper.optString(extendData, "feedback");
                        StatisticTracker.getInstance().submitSuggestion(mainId, contentId, title, feedback);
                        break;
                }
                break;
            case JS_DISPATCH_TYPE_CONTACT_US:
                // Runs on the thread the WebView uses for JavaScript calls, not the UI thread, so
                // the listener must switch threads itself before touching views.
                if (onDispatchListener != null) {
                    onDispatchListener.onIntentToCustomerService();
                }
                break;
            case JS_DISPATCH_TYPE_CHECKOUT_IMAGE:
                // The fragment launch is preferred and the context is the fallback; with neither
                // set, nothing opens.
                if (fragment != null) {
                    PreviewActivity.startAct(fragment, PreviewInfo.get(data));
                } else if (context != null) {
                    PreviewActivity.startAct(context, PreviewInfo.get(data));
                }
                break;
        }
    }

    /**
     * Same preview launch as dispatch type 3, but takes the string directly instead of wrapped in
     * a message.
     */
    @JavascriptInterface
    public void showImage(String url) {
        if (fragment != null) {
            PreviewActivity.startAct(fragment, PreviewInfo.get(url));
        } else if (context != null) {
            PreviewActivity.startAct(context, PreviewInfo.get(url));
        }
    }

    @JavascriptInterface
    public void log(String message) {
        // Page messages are written at error level under a fixed tag, whatever their content.
        GarriMexLog.e("FaqContentWebViewClient", "Log: " + message);
    }

    /**
     * Implemented by the host and called when the page sends dispatch type 2.
     */
    public interface OnDispatchListener {

        void onIntentToCustomerService();
    }
}
