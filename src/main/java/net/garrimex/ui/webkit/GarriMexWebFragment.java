/*
 * Shows one web page in a GarriMexWebView. The page uses a BridgeWebViewClient and the chrome
 * client, and both share the same progress bar. The page loads from intent_url once the bundle is
 * ready. Each time a page finishes, the SDK storage is written, but only when that page has the
 * same scheme and authority as the opened URL. Bridge callbacks send form clicks to a new web-page
 * event and customer-service requests to the flow listener. On destroy the storage is cleared and,
 * if a form id was recorded, one session report is posted.
 */
package net.garrimex.ui.webkit;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import net.garrimex.common.ApiConstants;
import net.garrimex.core.mvp.IPresenter;
import net.garrimex.core.net.http.GarriMexRequest;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.event.PageHoppingEvent;
import net.garrimex.data.logic.cs.rpa.helper.ResponseHelper;
import net.garrimex.data.model.rpa.msg.bot.FormUrl;
import net.garrimex.ui.faq.BaseFaqFragment;
import net.garrimex.ui.webkit.client.BridgeWebViewClient;
import net.garrimex.ui.webkit.client.FormSessionState;
import net.garrimex.ui.webkit.client.bridge.BridgeUtil;
import net.garrimex.utils.ResResolver;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * A web page (PageHoppingEvent 1009, intent_url): a form, a link or a self-service page, with the
 * JS bridge "GarriMex" and the SDK's storage. A form the page reports through
 * GarriMexFormDispatch is sent to the server as one session when the page closes.
 */
public class GarriMexWebFragment extends BaseFaqFragment<IPresenter> implements BridgeWebViewClient.OnDispatchListener {

    private GarriMexWebView webView;
    /**
     * Made in initEventAndData and handed to the client. This fragment sets only the open and
     * close times and otherwise just reads it back in reportFormSession.
     */
    private FormSessionState formSessionState;

    public static GarriMexWebFragment newInstance(Bundle bundle) {
        GarriMexWebFragment fragment = new GarriMexWebFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return ResResolver.getLayoutId("garrimex_fra_web");
    }

    @Override
    protected void initEventAndData(View contentView) {
        GarriMexWebProgress progress = get("garrimex_web_progress");
        webView = get("garrimex_web_view");
        BridgeWebViewClient client = new BridgeWebViewClient(getContext(), webView, progress);
        client.setup(this, this);
        // The open time is when the view is set up, not when the page finishes loading.
        formSessionState = new FormSessionState(System.currentTimeMillis());
        client.setFormSessionState(formSessionState);
        webView.setWebViewClient(client);
        webView.setWebChromeClient(new GarriMexWebChromeClient(this, progress));
    }

    @Override
    protected void getBundleAfterDataPrepared(Bundle bundle) {
        // A bundle without intent_url loads an empty string.
        webView.loadUrl(bundle.getString("intent_url", ""));
    }

    @Override
    public void onPageFinished() {
        // Only pages of the opened page's origin get the storage, which holds the user's token; a
        // link followed to another origin does not.
        Uri opened = Uri.parse(getMergedBundle().getString("intent_url", ""));
        // String.valueOf turns a null current URL into text, so Uri.parse always gets a value.
        Uri shown = Uri.parse(String.valueOf(webView.getUrl()));
        // Example: a page opened over https on some host and port, then shown on the same host and
        // port, gets the storage. The same host over http, or on another port, differs in scheme
        // or authority and gets nothing.
        if (TextUtils.equals(opened.getScheme(), shown.getScheme())
                && TextUtils.equals(opened.getAuthority(), shown.getAuthority())) {
            BridgeUtil.saveToLocalStorage(webView, BridgeUtil.getFAQContentData(getArguments()));
        }
    }

    @Override
    public void onIntentToCustomerService() {
        getFaqFlowListener().onIntentToCustomerService(getMergedBundle());
    }

    /**
     * Like the article's form button: the form opens as the next web page, and a login request
     * goes out with it.
     */
    @Override
    public void onFaqAttachedFormClicked(String formUrl) {
        Bundle data = getMergedBundle();
        // Only intent_url is replaced; the other merged arguments go to the next page as they are.
        data.putString("intent_url", FormUrl.getFormattedFormUrl(formUrl));
        EventBus.getDefault().post(new PageHoppingEvent(1009, data));
        // No callback is passed, so this fragment never reads the login reply.
        GarriMexRequest.getInstance().requestPostByJson(ApiConstants.loginUrl, ResponseHelper.getLoginParams(), null);
    }

    @Override
    public boolean onBackPressed() {
        // Returns false after stepping back in the WebView's own history. Returns true only when
        // there is no history or no view yet.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Storage is cleared before the report. The report reads only the session object, so this
        // order does not change what is sent.
        BridgeUtil.clearLocalStorage(webView);
        reportFormSession();
    }

    private void reportFormSession() {
        // Without a form id nothing is sent, so a page that never reported a form posts no
        // session.
        if (formSessionState == null || TextUtils.isEmpty(formSessionState.getFormId())) {
            return;
        }
        // The close time is the destroy time, so the session spans from view setup to destroy.
        formSessionState.setCloseTime(System.currentTimeMillis());
        JSONObject session = JsonHelper.getJsonObject();
        JsonHelper.put(session, "formId", formSessionState.getFormId());
        JsonHelper.put(session, "formName", formSessionState.getFormName());
        JsonHelper.put(session, "openTime", formSessionState.getOpenTime());
        JsonHelper.put(session, "closeTime", formSessionState.getCloseTime());
        JsonHelper.put(session, "completedQuestions", formSessionState.getCompletedQuestionListAsJson());
        // Tells the server whether the session ended with a submit or just by closing.
        JsonHelper.put(session, "submitted", formSessionState.isSessionEndedBySubmit());
        GarriMexRequest.getInstance().requestPostByJson(ApiConstants.FORM_SESSION, session, null);
    }
}
