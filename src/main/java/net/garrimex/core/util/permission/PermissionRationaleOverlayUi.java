/*
 * Fills and sizes the overlay's views. It picks the layout by orientation and fills its text with
 * localized strings, as one styled line in landscape or a separate title and description
 * otherwise. It then applies the custom typeface and elevation and installs an insets listener.
 * applyLandscapeBarLayout caps the landscape bar's line width and pins the bar to the top center.
 */
package net.garrimex.core.util.permission;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import net.garrimex.common.AppConfig;
import net.garrimex.config.GarriMexContext;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

final class PermissionRationaleOverlayUi {

    /**
     * Max bar width relative to usable decor inner width (0–1).
     */
    private static final float LAND_BAR_MAX_USABLE_FRACTION = 0.6f;
    /**
     * Alpha of the description part in the landscape single-line text.
     */
    private static final int LAND_LINE_DESC_ALPHA = 179;

    private PermissionRationaleOverlayUi() {
    }

    /**
     * A null activity gives 0, which makes the controller build nothing. The name is looked up in
     * the activity's package first, then through ResResolver.
     */
    static int resolveOverlayLayoutId(@Nullable Activity activity) {
        if (activity == null) {
            return 0;
        }
        final String name = Styles.isLandscape()
                ? "garrimex_overlay_permission_rationale_land"
                : "garrimex_overlay_permission_rationale";
        int id = activity.getResources().getIdentifier(
                name, "layout", activity.getPackageName());
        if (id != 0) {
            return id;
        }
        return ResResolver.getLayoutId(name);
    }

    static void applyContentAndChrome(@NonNull Activity activity, @NonNull View overlay) {
        final boolean land = PermissionRationaleOverlayInsets.isLandscape(activity);
        final TextView title = overlay.findViewById(
                ResResolver.getViewId("garrimex_tv_permission_overlay_title"));
        final TextView desc = overlay.findViewById(
                ResResolver.getViewId("garrimex_tv_permission_overlay_desc"));
        final TextView landLine = overlay.findViewById(
                ResResolver.getViewId("garrimex_tv_permission_overlay_land_line"));
        final String titleStr = resolveOverlayString(activity, "garrimex_permission_usage_title");
        final String descStr = resolveOverlayString(activity, "garrimex_permission_usage_desc");
        // The single line is used only when the inflated layout has that view; otherwise title and
        // description are filled even in landscape.
        if (land && landLine != null) {
            // Title is bold white over [0, title length), two spaces follow, then the description
            // in white at alpha 179 of 255 (about 70%). A 10-character title puts the description
            // start at 12.
            final SpannableStringBuilder landText = new SpannableStringBuilder();
            final int start = 0;
            final int end = titleStr.length();
            landText.append(titleStr);
            landText.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            landText.setSpan(
                    new ForegroundColorSpan(Color.WHITE),
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            landText.append("  ");
            final int descStart = landText.length();
            landText.append(descStr);
            landText.setSpan(
                    new ForegroundColorSpan(
                            Color.argb(LAND_LINE_DESC_ALPHA, 255, 255, 255)),
                    descStart,
                    landText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            landLine.setText(landText);
        } else {
            if (title != null) {
                title.setVisibility(View.VISIBLE);
                title.setText(titleStr);
            }
            if (desc != null) {
                desc.setText(descStr);
            }
        }

        // Applied after the text is set, across the whole inflated tree.
        Styles.applyCustomTypefaceOnViewTree(overlay);

        // 24 dp, e.g. 72 px at density 3.
        final float elevationPx = 24f * activity.getResources().getDisplayMetrics().density;
        ViewCompat.setElevation(overlay, elevationPx);

        final int gapBelowStatusPx = PermissionRationaleOverlayInsets.overlayGapBelowStatusPx(activity);
        // Each insets dispatch re-applies padding with the gap captured at build time, and returns
        // the insets unchanged so children still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(overlay, new androidx.core.view.OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                PermissionRationaleOverlayInsets.applyOverlayInsets(activity, v, gapBelowStatusPx);
                return insets;
            }
        });
    }

    /**
     * Caps the landscape line width against the padded overlay width, falling back to the
     * display size before layout, and pins the bar to the top center.
     */
    static void applyLandscapeBarLayout(
            @NonNull Activity activity,
            @NonNull View overlay,
            int insetLeft,
            int insetRight) {
        final View bar = overlay.findViewById(ResResolver.getViewId("garrimex_permission_overlay_bar"));
        final TextView landLine = overlay.findViewById(
                ResResolver.getViewId("garrimex_tv_permission_overlay_land_line"));
        if (bar == null) {
            return;
        }
        final float density = activity.getResources().getDisplayMetrics().density;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Example: width 2400 with 96 padding each side gives inner 2208, cap
        // round(2208*0.6)=1325, above the 120 dp floor (360 at density 3) and within 2208. Before
        // layout the width is 0, so the display's long edge minus the insets is used instead.
        int innerWidth = overlay.getWidth() - overlay.getPaddingLeft() - overlay.getPaddingRight();
        int usable = innerWidth;
        if (innerWidth <= 0) {
            int longEdge = Math.max(metrics.widthPixels, metrics.heightPixels) - insetLeft - insetRight;
            usable = Math.max(0, longEdge);
        }
        int maxWidth = Math.round(usable * LAND_BAR_MAX_USABLE_FRACTION);
        maxWidth = Math.max(maxWidth, Math.round(density * 120f)); // avoid zero/narrow cap
        // Upper bound by container usable width
        if (innerWidth > 0) {
            maxWidth = Math.min(maxWidth, innerWidth);
        }
        if (landLine != null) {
            landLine.setMaxWidth(maxWidth);
        }
        // The bar's params are cast to FrameLayout params; missing params are created as
        // wrap_content.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bar.getLayoutParams();
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        lp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        bar.setLayoutParams(lp);
    }

    /**
     * Tries a context built for AppConfig.language, then the shared GarriMexContext context, and
     * finally ResResolver when neither yields an id for the key.
     */
    @NonNull
    private static String resolveOverlayString(@Nullable Activity activity, @NonNull String key) {
        Context ctx = null;
        if (activity != null) {
            ctx = GarriMexContext.createContextWithLocale(activity, AppConfig.language);
        }
        if (ctx == null) {
            ctx = GarriMexContext.getInstance().getContext();
        }
        if (ctx != null) {
            int id = ctx.getResources().getIdentifier(key, "string", ctx.getPackageName());
            if (id != 0) {
                return ctx.getResources().getString(id);
            }
        }
        return ResResolver.getString(key);
    }
}
