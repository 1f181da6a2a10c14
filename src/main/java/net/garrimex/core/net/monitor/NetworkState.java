/*
 * Reads the active network through ConnectivityManager on every call and classes it into one of
 * three states; nothing is cached, so each result reflects that moment.
 */
package net.garrimex.core.net.monitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's connection: none, Wi-Fi or mobile (any other link counts as mobile).
 */
public enum NetworkState {
    NONE, WIFI, MOBILE;

    @SuppressWarnings("deprecation")
    public static NetworkState of(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated the same as having no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? WIFI : MOBILE;
    }
}
