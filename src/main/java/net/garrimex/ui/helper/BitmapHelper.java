package net.garrimex.ui.helper;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

/**
 * Display sizes of pictures in the message list and in the preview.
 */
public class BitmapHelper {

    private static final int MAX_SIDE_DP = 150;

    /**
     * The list size of a local picture file; {0, 0} when it cannot be read.
     */
    public static int[] computeSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return new int[]{0, 0};
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return computeSize(options.outWidth, options.outHeight);
    }

    /**
     * Scales a picture down, keeping its ratio, so that neither side exceeds 150dp.
     */
    public static int[] computeSize(int width, int height) {
        if (width <= 0 || height <= 0) {
            return new int[]{0, 0};
        }
        float maxSide = MAX_SIDE_DP * Resources.getSystem().getDisplayMetrics().density;
        float scale = Math.min(1f, maxSide / Math.max(width, height));
        return new int[]{Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale))};
    }

    /**
     * The picture stretched to the screen's width, keeping its ratio.
     */
    public static int[] computeSizeBasedOnScreenWidth(int width, int height) {
        if (width <= 0 || height <= 0) {
            return new int[]{0, 0};
        }
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        return new int[]{screenWidth, Math.max(1, Math.round((float) height * screenWidth / width))};
    }
}
