/*
 * Page script calls into this client through the object registered under "GarriMex", which it does
 * only on API 21 and later. GarriMexDispatch reads an int "type" and a "data" string from a JSON
 * message and routes it to statistics tracking, the dispatch listener or the image preview screen;
 * GarriMexFormDispatch writes form id, answered questions and submission into the current
 * FormSessionState. setup must supply the listener and fragment before messages arrive, and
 * setFormSessionState the state object, otherwise the matching messages are dropped without
 * effect.
 */
package net.garrimex.ui.webkit.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.track.statistic.StatisticTracker;
import net.garrimex.data.track.statistic.TrackType;
import net.garrimex.ui.preview.PreviewActivity;
import net.garrimex.ui.preview.data.PreviewInfo;
import net.garrimex.ui.webkit.GarriMexWebLoading;
import net.garrimex.ui.webkit.GarriMexWebProgress;
import net.garrimex.ui.webkit.GarriMexWebViewClient;
import net.garrimex.utils.GarriMexLog;

import org.json.JSONObject;

/**
 * Exposes an "GarriMex" script object that routes page events to statistics, customer service, image
 * preview, form clicks and form session state.
 */
public class BridgeWebViewClient extends GarriMexWebViewClient {

    /**
     * Values of "type" in the JSON passed to GarriMexDispatch.
     */
    private static final int JS_DISPATCH_TYPE_TRACK = 1;
    private static final int JS_DISPATCH_TYPE_CONTACT_US = 2;
    private static final int JS_DISPATCH_TYPE_CHECKOUT_IMAGE = 3;
    private static final int JS_DISPATCH_TYPE_FORM_CLICKED = 4;

    /**
     * Values of "type" in the JSON passed to GarriMexFormDispatch.
     */
    private static final int GARRIMEX_FORM_DISPATCH_TYPE_FORM = 1;
    private static final int GARRIMEX_FORM_DISPATCH_TYPE_QUESTION = 2;
    private static final int GARRIMEX_FORM_DISPATCH_TYPE_SUBMIT = 3;

    /**
     * While null, page-finished, contact and form-click events go nowhere.
     */
    private OnDispatchListener onDispatchListener;
    @Nullable
    private FormSessionState formSessionState;

    /**
     * Both are set together by setup, and only when it receives a non-null fragment.
     */
    private Fragment fragment;
    private Context context;

    @SuppressLint("AddJavascriptInterface")
    public BridgeWebViewClient(final Context context, WebView webView, GarriMexWebLoading webLoading) {
        super(context, webView, webLoading);
        // Without this registration, on systems before API 21, page calls to GarriMex have no
        // target.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.addJavascriptInterface(this, "GarriMex");
        }
    }

    @SuppressLint("AddJavascriptInterface")
    public BridgeWebViewClient(Context context, WebView webView, GarriMexWebProgress garriMexWebProgress) {
        super(context, webView, garriMexWebProgress);
        // Same registration as the other constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.addJavascriptInterface(this, "GarriMex");
        }
    }

    public void setup(Fragment fragment, OnDispatchListener dispatchListener) {
        this.onDispatchListener = dispatchListener;

        // A null fragment still installs the listener but leaves any earlier fragment and context
        // in place.
        if (fragment != null) {
            this.context = fragment.getContext();
            this.fragment = fragment;
        }
    }

    /**
     * Passing null turns off form tracking: GarriMexFormDispatch then returns at once.
     */
    public void setFormSessionState(@Nullable FormSessionState formSessionState) {
        this.formSessionState = formSessionState;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The base client runs first, so the listener hears of the finished page after its
        // handling.
        super.onPageFinished(view, url);
        if (onDispatchListener != null) {
            onDispatchListener.onPageFinished();
        }
    }

    @JavascriptInterface
    public void GarriMexDispatch(String dispatchData) {
        JSONObject dispatchJo = JsonHelper.getJsonObject(dispatchData);

        // A missing "type" gives -1 and falls to the default case; types 1 and 4 parse the "data"
        // string again as JSON, while type 3 gives it to PreviewInfo.get as it is.
        int type = dispatchJo.optInt("type", -1);
        String data = JsonHelper.optString(dispatchJo, "data");

        switch (type) {
            case JS_DISPATCH_TYPE_TRACK:
                JSONObject dataJo = JsonHelper.getJsonObject(data);

                // A missing statsType gives -1 and nothing is recorded; a helpful mark, for
                // example, records the mainId, contentId and title taken from extendData.
                int statsType = dataJo.optInt("statsType", -1);

                JSONObject extendDataJo = JsonHelper.getJsonObject(dataJo, "extendData");
                String mainId = JsonHelper.optString(extendDataJo, "mainId");
                String contentId = JsonHelper.optString(extendDataJo, "contentId");
                String faqName = JsonHelper.optString(extendDataJo, "title");

                switch (statsType) {
                    case TrackType.TRACK_FAQ_MARKED_HELPFUL:
                        StatisticTracker.getInstance().markedHelpful(mainId, contentId, faqName);
                        break;
                    case TrackType.TRACK_FAQ_MARKED_UNHELPFUL:
                        StatisticTracker.getInstance().markedUnhelpful(mainId, contentId, faqName);
                        break;
                    case TrackType.TRACK_FAQ_SUBMIT_SUGGESTION:
                        // Only the suggestion case reads "feedback" from extendData.
                        String feedback = JsonHelper.optString(extendDataJo, "feedback");
                        StatisticTracker.getInstance().submitSuggestion(mainId, contentId, faqName, feedback);
                        break;
                    default:
                        break;
                }

                break;
            case JS_DISPATCH_TYPE_CONTACT_US:
                if (onDispatchListener != null) {
                    onDispatchListener.onIntentToCustomerService();
                }
                break;
            case JS_DISPATCH_TYPE_CHECKOUT_IMAGE:
                // The fragment is preferred when setup gave one; the context is used otherwise.
                if (fragment != null) {
                    PreviewActivity.startAct(fragment, PreviewInfo.get(data));
                } else if (context != null) {
                    PreviewActivity.startAct(context, PreviewInfo.get(data));
                }
                break;
            case JS_DISPATCH_TYPE_FORM_CLICKED:
                // The form data is parsed only when a listener exists to receive the URL.
                if (onDispatchListener != null) {
                    JSONObject formClickedJo = JsonHelper.getJsonObject(data);
                    String formUrl = JsonHelper.optString(formClickedJo, "url");
                    onDispatchListener.onFaqAttachedFormClicked(formUrl);
                }
                break;
            default:
                break;
        }
    }

    @JavascriptInterface
    public void GarriMexFormDispatch(String formMessage) {
        // Reading the field once into a local means a setFormSessionState(null) from another
        // thread between the check and the updates cannot cause a NullPointerException.
        FormSessionState state = formSessionState;
        if (state == null) {
            return;
        }

        JSONObject payload = JsonHelper.getJsonObject(formMessage);
        // A null parse result ends the call with the state unchanged.
        if (payload == null) {
            return;
        }

        int type = payload.optInt("type", -1);
        // The same "id" and "name" keys describe the form for type 1 and a question for type 2;
        // type 3 reads neither.
        String value = JsonHelper.optString(payload, "id");
        String name = JsonHelper.optString(payload, "name");

        switch (type) {
            case GARRIMEX_FORM_DISPATCH_TYPE_FORM:
                state.setFormId(value);
                state.setFormName(name);
                break;
            case GARRIMEX_FORM_DISPATCH_TYPE_QUESTION:
                // Repeated reports of one question id add nothing, so each question is counted
                // once.
                state.appendQuestionIfAbsent(value, name);
                break;
            case GARRIMEX_FORM_DISPATCH_TYPE_SUBMIT:
                state.setSessionEndedBySubmit(true);
                break;
            default:
                break;
        }
    }

    @JavascriptInterface
    public void showImage(String imgUrl) {
        // Same preview path as dispatch type 3, reached by a direct call with the image URL.
        if (fragment != null) {
            PreviewActivity.startAct(fragment, PreviewInfo.get(imgUrl));
        } else if (context != null) {
            PreviewActivity.startAct(context, PreviewInfo.get(imgUrl));
        }
    }

    @JavascriptInterface
    public void log(String log) {
        // Page messages are written at error level under a fixed tag.
        GarriMexLog.e("FaqContentWebViewClient", "Log: " + log);
    }

    /**
     * JavascriptInterface methods run on a WebView background thread, so onIntentToCustomerService
     * and onFaqAttachedFormClicked arrive off the main thread, while onPageFinished comes from the
     * WebView client callback.
     */
    public interface OnDispatchListener {

        void onPageFinished();

        void onIntentToCustomerService();

        void onFaqAttachedFormClicked(String formUrl);
    }

}
