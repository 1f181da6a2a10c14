package net.garrimex.data.localize.util;

import java.io.File;

import net.garrimex.config.GarriMexContext;

/**
 * Where the config files that init downloads are kept: {@code <files>/GarriMex/config/<id>.json}.
 * Ids: 2 RPA suggestion pairs, 3 Q&A pairs, 11 locale strings, 21 style, 22 template,
 * 25 self-service, 100 event-log sampling.
 */
public abstract class LocalizeUtil {

    public static String getFileLocation(int fileId) {
        File dir = new File(GarriMexContext.getInstance().getContext().getFilesDir(), "GarriMex/config");
        return new File(dir, fileId + ".json").getAbsolutePath();
    }

    /**
     * The bot answers locally from the Q&A pairs (file 3) once they have been downloaded.
     */
    public static boolean isAIMLLocalized() {
        File file = new File(getFileLocation(3));
        return file.exists() && file.length() > 0;
    }
}
