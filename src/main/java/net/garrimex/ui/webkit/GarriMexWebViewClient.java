/*
 * Shows a load indicator when a page starts and hides it when the page finishes. The indicator is
 * either the progress bar or the loading ring, whichever the constructor received, and the other
 * field stays null. With openLinksInBrowser set, main-frame navigations are kept out of the
 * WebView and handed to AppInfoUtil. Subframe loads, and every load with the flag off, stay in the
 * WebView.
 */
package net.garrimex.ui.webkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.garrimex.utils.AppInfoUtil;

/**
 * Shows the page's load progress in a bar or a ring. With openLinksInBrowser, links that the
 * user follows leave the page for the host (URL_CLICK) or the browser.
 */
public class GarriMexWebViewClient extends WebViewClient {

    private final Context context;
    private final GarriMexWebProgress webProgress;
    private final GarriMexWebLoading webLoading;
    /**
     * Only the four-argument constructor can set this to true; the ring constructor always sets it
     * false.
     */
    private final boolean openLinksInBrowser;

    public GarriMexWebViewClient(Context context, WebView webView, GarriMexWebProgress webProgress) {
        this(context, webView, webProgress, false);
    }

    public GarriMexWebViewClient(Context context, WebView webView, GarriMexWebProgress webProgress,
                                 boolean openLinksInBrowser) {
        this.context = context;
        this.webProgress = webProgress;
        this.webLoading = null;
        this.openLinksInBrowser = openLinksInBrowser;
    }

    public GarriMexWebViewClient(Context context, WebView webView, GarriMexWebLoading webLoading) {
        this.context = context;
        this.webProgress = null;
        this.webLoading = webLoading;
        this.openLinksInBrowser = false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning false lets the WebView load the URL itself, so iframes are never diverted.
        if (!openLinksInBrowser || !request.isForMainFrame()) {
            return false;
        }
        String url = request.getUrl().toString();
        // The browser opens only when isUrlStillNeedResponding says so. True is returned either
        // way, so the WebView never loads a diverted URL itself.
        if (AppInfoUtil.isUrlStillNeedResponding(context, url)) {
            AppInfoUtil.openWithBrowser(context, url);
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (webProgress != null) {
            webProgress.setVisibility(android.view.View.VISIBLE);
        }
        if (webLoading != null) {
            webLoading.setVisibility(android.view.View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (webProgress != null) {
            webProgress.hide();
        }
        if (webLoading != null) {
            webLoading.hide();
        }
    }
}
