/*
 * Passes WebView load progress to the shared progress bar and hides the bar once progress reaches
 * 100, doing nothing when there is no bar or the fragment is not added.
 */
package net.garrimex.ui.webkit;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

/**
 * Moves the page's progress bar while its host page is on screen.
 */
public class GarriMexWebChromeClient extends WebChromeClient {

    private final Fragment fragment;
    private final GarriMexWebProgress webProgress;

    public GarriMexWebChromeClient(Fragment fragment, GarriMexWebProgress webProgress) {
        this.fragment = fragment;
        this.webProgress = webProgress;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // isAdded keeps late progress callbacks from touching the bar after the fragment has been
        // removed while the page is still loading.
        if (webProgress == null || !fragment.isAdded()) {
            return;
        }
        webProgress.setProgress(newProgress);
        if (newProgress >= 100) {
            webProgress.hide();
        }
    }
}
