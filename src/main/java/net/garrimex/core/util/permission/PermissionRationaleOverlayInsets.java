/*
 * Computes and applies the overlay's padding from window insets. It gathers system-bar, cutout and
 * IME insets, from current window metrics on API 30+ or from the decor's root insets otherwise. In
 * landscape on API 28+ it widens the sides to the display cutout's safe insets. applyOverlayInsets
 * then pads only the sides in landscape and sizes the bar, or in portrait pads the top by the
 * status bar plus a gap.
 */
package net.garrimex.core.util.permission;

import android.app.Activity;
import android.os.Build;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import net.garrimex.utils.Styles;

final class PermissionRationaleOverlayInsets {

    /**
     * Union mask of the inset types read; applyOverlayInsets uses only the left, right and top of
     * the result.
     */
    private static final int OVERLAY_INSET_TYPES = WindowInsetsCompat.Type.systemBars()
            | WindowInsetsCompat.Type.displayCutout()
            | WindowInsetsCompat.Type.ime();

    private PermissionRationaleOverlayInsets() {
    }

    /**
     * Landscape is decided by Styles.isLandscape(), not the activity's configuration, so every
     * helper here shares that one source.
     */
    static boolean isLandscape(@NonNull Activity activity) {
        return Styles.isLandscape();
    }

    /**
     * Current display rotation, taken from the activity's display on API 30+
     * and from the window manager's default display otherwise.
     */
    static int displayRotation(@NonNull Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Display display = activity.getDisplay();
            if (display != null) {
                return display.getRotation();
            }
        }
        return activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    /**
     * Looks up the platform status_bar_height dimension and returns 0 when it is not found.
     */
    static int statusBarHeightFallback(@NonNull Activity activity) {
        final int resId = activity.getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        if (resId > 0) {
            return activity.getResources().getDimensionPixelSize(resId);
        }
        return 0;
    }

    /**
     * 8 dp in pixels, e.g. density 2.75 gives 22 and density 3 gives 24.
     */
    static int overlayGapBelowStatusPx(@NonNull Activity activity) {
        final float density = activity.getResources().getDisplayMetrics().density;
        return Math.round(8f * density);
    }

    /**
     * Never returns null: any failure on the window-metrics path falls through to the root-insets
     * path, and with no root insets yet the result is all zeros.
     */
    @NonNull
    static Insets loadOverlaySafeInsets(@NonNull Activity activity) {
        final Window window = activity.getWindow();
        final View decor = window != null ? window.getDecorView() : null;
        Insets insets = Insets.of(0, 0, 0, 0);

        WindowInsets platformRootInsets = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && decor != null) {
            try {
                final WindowInsets rawWin = activity.getWindowManager()
                        .getCurrentWindowMetrics()
                        .getWindowInsets();
                if (rawWin != null) {
                    platformRootInsets = rawWin;
                    insets = WindowInsetsCompat.toWindowInsetsCompat(rawWin, decor)
                            .getInsets(OVERLAY_INSET_TYPES);
                    return mergeLandscapeCutoutHorizontalInsets(activity, insets, platformRootInsets);
                }
            } catch (Exception ignored) {
                // fall through
            }
        }

        if (decor != null) {
            final WindowInsetsCompat root = ViewCompat.getRootWindowInsets(decor);
            if (root != null) {
                insets = root.getInsets(OVERLAY_INSET_TYPES);
            }
            // Platform root insets exist from API 23 and are kept only for the cutout merge.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                platformRootInsets = decor.getRootWindowInsets();
            }
        }
        return mergeLandscapeCutoutHorizontalInsets(activity, insets, platformRootInsets);
    }

    @NonNull
    private static Insets mergeLandscapeCutoutHorizontalInsets(
            @NonNull Activity activity,
            @NonNull Insets base,
            @Nullable WindowInsets platform) {
        // Takes the larger value per side, e.g. base left 0 and cutout safe left 96 give 96, so
        // sides never shrink; top and bottom pass through.
        if (!isLandscape(activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return base;
        }
        if (platform == null) {
            return base;
        }
        DisplayCutout cutout = platform.getDisplayCutout();
        if (cutout == null) {
            return base;
        }
        final int left = Math.max(base.left, cutout.getSafeInsetLeft());
        final int right = Math.max(base.right, cutout.getSafeInsetRight());
        return Insets.of(left, base.top, right, base.bottom);
    }

    /**
     * Bottom padding is always 0. In portrait a zero top falls back to the status-bar dimension,
     * e.g. 63 plus a 22 gap gives top padding 85.
     */
    static void applyOverlayInsets(
            @NonNull Activity activity,
            @NonNull View overlay,
            int gapBelowStatusPx) {
        final Insets sys = loadOverlaySafeInsets(activity);
        if (isLandscape(activity)) {
            overlay.setPadding(sys.left, 0, sys.right, 0);
            PermissionRationaleOverlayUi.applyLandscapeBarLayout(activity, overlay, sys.left, sys.right);
            overlay.requestLayout();
            return;
        }
        int top = sys.top;
        if (top == 0) {
            top = statusBarHeightFallback(activity);
        }
        overlay.setPadding(sys.left, top + gapBelowStatusPx, sys.right, 0);
    }
}
