package net.garrimex.ui.webkit;

import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import net.garrimex.ui.webkit.client.bridge.BridgeUtil;

/**
 * Seeds a WebView of an SDK page with the SDK's storage (GarriMexSDKStorage), built from the host
 * page's arguments.
 */
public class WebViewInjector {

    private static final WebViewInjector INSTANCE = new WebViewInjector();

    private Fragment hostFragment;

    public static WebViewInjector getInstance() {
        return INSTANCE;
    }

    public WebViewInjector setHostFragment(Fragment fragment) {
        this.hostFragment = fragment;
        return this;
    }

    /**
     * The fragment set last is used once and then let go.
     */
    public void inject(WebView webView, GarriMexWebViewClient client) {
        Fragment fragment = hostFragment;
        hostFragment = null;
        webView.setWebViewClient(client);
        BridgeUtil.saveToLocalStorage(webView,
                BridgeUtil.getFAQContentData(fragment == null ? null : fragment.getArguments()));
    }
}
