package net.garrimex.config;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Holds the application context that init hands over, for code that has no context of its own.
 */
public class GarriMexContext {

    private static final GarriMexContext sInstance = new GarriMexContext();
    private Context context;

    private GarriMexContext() {
    }

    public static GarriMexContext getInstance() {
        return sInstance;
    }

    /**
     * Keeps the application context, so no activity is held.
     */
    public void setContext(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /**
     * A context whose resources use the given language, such as "en" or "zh-CN"; an empty
     * language gives the context back unchanged.
     */
    public static Context createContextWithLocale(Context context, String language) {
        if (context == null || TextUtils.isEmpty(language)) {
            return context;
        }
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(Locale.forLanguageTag(language.replace('_', '-')));
        return context.createConfigurationContext(config);
    }
}
