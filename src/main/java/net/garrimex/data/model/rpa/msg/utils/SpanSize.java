package net.garrimex.data.model.rpa.msg.utils;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.utils.Styles;

public class SpanSize {
    // Screen width minus the fixed horizontal space reserved around the message content
    public static int getRightfulMaxWidthForText(Context context, boolean withIndicator) {
        // Worked example with 1 dp = 3 px on a 1080 px screen: 90 dp is reserved, so 1080 - 270 =
        // 810. With the portrait shown, 50 dp more gives 660. The indicator takes 27 dp (81 px) on top of
        // that.
        int maxWidth = Styles.getScreenWidth(context)
                - Styles.dpToPx(context, 10)
                - Styles.dpToPx(context, 20)
                - Styles.dpToPx(context, 60);
        if (ConfigDefaults.SupportConfig.showPortrait) {
            maxWidth = maxWidth
                    - Styles.dpToPx(context, 40)
                    - Styles.dpToPx(context, 10);
        }
        if (withIndicator) {
            return maxWidth
                    - Styles.dpToPx(context, 10)
                    - Styles.dpToPx(context, 17);
        }
        return maxWidth;
    }

    /**
     * In list mode, limits the TextView to the computed max width and, once laid out, sets its width to the measured one.
     *
     * @param tv          TextView to adjust
     * @param displayMode int indicating the display mode (DISPLAY_MODE_LIST or DISPLAY_MODE_PREVIEW)
     * @param withIndicator boolean passed on as the indicator flag when computing the max width
     * @param listener    RichSlicer.OnRichTextEventListener notified with the computed and the real width
     */
    public static void adjustTextWidth(TextView tv, int displayMode, boolean withIndicator, final RichSlicer.OnRichTextEventListener listener) {
        // Preview mode leaves the width as it is.
        if (displayMode == RichSlicer.DISPLAY_MODE_LIST) {
            final int computedMaxWidth = getRightfulMaxWidthForText(tv.getContext(), withIndicator);
            tv.setMaxWidth(computedMaxWidth);
            // Runs after the current UI work. measure(0, 0) is UNSPECIFIED in both directions,
            // which gives the natural width. That width is clamped to the max, so short texts
            // shrink to fit.
            tv.post(() -> {
                tv.measure(0, 0);
                final int realWidth = Math.min(tv.getMeasuredWidth(), computedMaxWidth);
                // These params replace any earlier ones, so the view's width is fixed from here
                // on.
                tv.setLayoutParams(new LinearLayout.LayoutParams(realWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
                if (listener != null) {
                    listener.onTextWidthCalculated(computedMaxWidth, realWidth);
                }
            });
        }
    }


    // Text max width minus the space taken by the file and download icons and their spacing
    public static int getRightfulMaxWidthForFileName(Context context) {
        // At a fontScale of 1, this is 20 + 36 + 20 + 23 = 99 dp less than the text max width.
        return getRightfulMaxWidthForText(context, false)
                - Styles.dpToPx(context, 20)
                - Styles.dpToPx(context, SpanSize.getScaledSize(36))
                - Styles.dpToPx(context, 20)
                - Styles.dpToPx(context, SpanSize.getScaledSize(23));
    }

    public static void renderImageViewWithFixedWidthAndHeight(ImageView iv, String svgName, int targetWidth, int targetHeight) {
        final Context context = iv.getContext();
        iv.setImageDrawable(Styles.getClickableDrawable(context, svgName, Styles.getColor(ConfigDefaults.StyleConfig.buttonColor), false));
        // The ImageView must already have layout params, otherwise this throws a
        // NullPointerException.
        ViewGroup.LayoutParams params = iv.getLayoutParams();
        params.width = Styles.dpToPx(context, SpanSize.getScaledSize(targetWidth));
        params.height = Styles.dpToPx(context, SpanSize.getScaledSize(targetHeight));
        iv.setLayoutParams(params);
    }

    public static float getScaledSize(float origin) {
        float scale = ConfigDefaults.StyleConfig.fontScale;
        // The scale is capped at 1.3 but never raised. For 36: a scale of 1.5 gives 46.8, and a
        // scale of 0.8 gives 28.8.
        if (scale > 1.3) {
            scale = 1.3f;
        }
        return origin * scale;
    }
}
