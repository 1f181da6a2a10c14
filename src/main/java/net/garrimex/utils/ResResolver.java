package net.garrimex.utils;

import android.content.Context;

import net.garrimex.config.GarriMexContext;

/**
 * Looks resources up by name in the host's package, where the SDK's resources are merged. A name
 * that is not there gives 0 (or "" for a string).
 */
public class ResResolver {

    public static int getViewId(String name) {
        return getId(name, "id");
    }

    public static int getLayoutId(String name) {
        return getId(name, "layout");
    }

    public static int getDrawableId(String name) {
        return getId(name, "drawable");
    }

    public static int getColorId(String name) {
        return getId(name, "color");
    }

    public static String getString(String name) {
        int id = getId(name, "string");
        return id == 0 ? "" : GarriMexContext.getInstance().getContext().getString(id);
    }

    private static int getId(String name, String type) {
        Context context = GarriMexContext.getInstance().getContext();
        if (context == null || name == null || name.isEmpty()) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
