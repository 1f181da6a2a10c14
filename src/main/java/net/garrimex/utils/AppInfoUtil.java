package net.garrimex.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import net.garrimex.event.Dispatcher;
import net.garrimex.event.EventType;

/**
 * Facts about the host app and small actions that leave the SDK (browser, store).
 */
public class AppInfoUtil {

    public static String getAppVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /**
     * The host's store page, in the store app when there is one, else in the browser.
     */
    public static void goRateApp(Context context) {
        String packageName = context.getPackageName();
        try {
            startView(context, "market://details?id=" + packageName);
        } catch (ActivityNotFoundException e) {
            openWithBrowser(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    public static void openWithBrowser(Context context, String url) {
        try {
            startView(context, url);
        } catch (ActivityNotFoundException | NullPointerException e) {
            GarriMexLog.e("No app can open " + url);
        }
    }

    private static void startView(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A host that listens for URL_CLICK takes the link itself, so the SDK does not open it.
     */
    public static boolean isUrlStillNeedResponding(Context context, String url) {
        if (Dispatcher.getInstance().hasListener(EventType.URL_CLICK)) {
            Dispatcher.getInstance().dispatch(EventType.URL_CLICK, url);
            return false;
        }
        return true;
    }

    /**
     * Offline: a toast tells the user, and false comes back.
     */
    @SuppressWarnings("deprecation")
    public static boolean validateNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (!connected) {
            ToastUtil.INSTANCE.makeRawToast(context, ResResolver.getString("garrimex_network_no_connect"));
        }
        return connected;
    }
}
