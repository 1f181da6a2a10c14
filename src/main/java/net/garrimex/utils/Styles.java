package net.garrimex.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import net.garrimex.common.ConfigDefaults;

/**
 * The SDK's styling: colours come as hex strings from the style config, icons are drawables named
 * like "garrimex_svg_*", and images from the help desk are URLs loaded by Glide.
 */
public class Styles {

    /** Pressed icons and list rows are drawn at this alpha. */
    private static final double PRESSED_ALPHA = 0.5;
    private static final double LIST_PRESSED_ALPHA = 0.1;
    /** The host may ship a font resource of this name; texts then use it. */
    private static final String CUSTOM_FONT_NAME = "garrimex_font";
    private static Typeface customTypeface;
    private static boolean customTypefaceLoaded;

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * "#RRGGBB" or "#AARRGGBB", the "#" may be left out; black for anything else.
     */
    public static int getColor(String hex) {
        if (!TextUtils.isEmpty(hex)) {
            String color = hex.trim();
            try {
                return Color.parseColor(color.startsWith("#") ? color : "#" + color);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return Color.BLACK;
    }

    public static int getColorWithAlpha(String hex, double alpha) {
        return getColorWithAlpha(getColor(hex), alpha);
    }

    /**
     * The colour with its alpha replaced by alpha (0 to 1).
     */
    public static int getColorWithAlpha(int color, double alpha) {
        int a = (int) Math.round(Math.max(0, Math.min(1, alpha)) * 255);
        return (color & 0x00FFFFFF) | (a << 24);
    }

    public static int[] getColorRGB(String hex) {
        int color = getColor(hex);
        return new int[]{Color.red(color), Color.green(color), Color.blue(color)};
    }

    public static boolean isLightColor(int color) {
        return ColorUtils.calculateLuminance(color) > 0.5;
    }

    /**
     * A filled rectangle, corners of radius px.
     */
    public static Drawable getDrawable(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * A filled rectangle with its own radius (dp) per corner: top left, top right, bottom right,
     * bottom left.
     */
    public static Drawable getDrawableWithCorner(int color, int topLeft, int topRight, int bottomRight, int bottomLeft) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        float tl = topLeft * density;
        float tr = topRight * density;
        float br = bottomRight * density;
        float bl = bottomLeft * density;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadii(new float[]{tl, tl, tr, tr, br, br, bl, bl});
        return drawable;
    }

    /**
     * Radius and stroke width in dp.
     */
    public static Drawable getFilledDrawableWithStroke(Context context, int fillColor, int strokeColor, float radius, int strokeWidth) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setCornerRadius(dpToPx(context, radius));
        drawable.setStroke(dpToPx(context, strokeWidth), strokeColor);
        return drawable;
    }

    /**
     * The named icon in the colour, paler while pressed; null when there is no such drawable.
     */
    public static Drawable getClickableDrawable(Context context, String name, int color, boolean autoMirrored) {
        Drawable normal = getTintedDrawable(context, name, color, autoMirrored);
        if (normal == null) {
            return null;
        }
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed},
                getTintedDrawable(context, name, getColorWithAlpha(color, PRESSED_ALPHA), autoMirrored));
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    /**
     * A list row's background: clear, tinted with the text colour while pressed.
     */
    public static Drawable getClickableDrawableForList() {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(getColorWithAlpha(ConfigDefaults.StyleConfig.iconColor, LIST_PRESSED_ALPHA)));
        drawable.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        return drawable;
    }

    private static Drawable getTintedDrawable(Context context, String name, int color, boolean autoMirrored) {
        int id = ResResolver.getDrawableId(name);
        Drawable drawable = id == 0 ? null : AppCompatResources.getDrawable(context, id);
        if (drawable == null) {
            return null;
        }
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(drawable, color);
        DrawableCompat.setAutoMirrored(drawable, autoMirrored);
        return drawable;
    }

    /**
     * The text of an FAQ's HTML content, without tags, styles and scripts.
     */
    @SuppressWarnings("deprecation")
    public static String getNoTemplateFaqContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        String html = content.replaceAll("(?is)<(style|script)[^>]*>.*?</\\1>", "");
        return Html.fromHtml(html).toString().trim();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isLandscape() {
        return ConfigDefaults.Screen.landscape;
    }

    public static boolean isLayoutRtl(View view) {
        return view != null && view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * In the text colour of the style config.
     */
    public static void reRenderTextView(TextView textView, CharSequence text) {
        reRenderTextView(textView, text, getColor(ConfigDefaults.StyleConfig.iconColor));
    }

    public static void reRenderTextView(TextView textView, CharSequence text, boolean visible) {
        if (textView != null) {
            reRenderTextView(textView, text);
            textView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * An EditText takes the text as its hint (a prompt), in the colour made paler.
     */
    public static void reRenderTextView(TextView textView, CharSequence text, int color) {
        if (textView instanceof EditText) {
            textView.setHint(text);
            textView.setHintTextColor(getColorWithAlpha(color, 0.4));
            textView.setTextColor(color);
        } else if (textView != null) {
            textView.setText(text);
            textView.setTextColor(color);
        }
    }

    /**
     * Also shows or hides the view and sets the text size in sp.
     */
    public static void reRenderTextView(TextView textView, CharSequence text, int color, boolean visible, int sp) {
        if (textView != null) {
            reRenderTextView(textView, text, color);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            textView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The icon in the text colour of the style config.
     */
    public static void reRenderImageView(ImageView imageView, String icon) {
        reRenderImageView(imageView, icon, false);
    }

    public static void reRenderImageView(ImageView imageView, String icon, boolean clickable) {
        reRenderImageView(imageView, icon, getColor(ConfigDefaults.StyleConfig.iconColor), clickable);
    }

    public static void reRenderImageView(ImageView imageView, String icon, int color) {
        reRenderImageView(imageView, icon, color, false);
    }

    /**
     * A drawable name is drawn tinted in the colour (paler while pressed when clickable); anything
     * else is taken for an image URL and loaded as it is.
     */
    public static void reRenderImageView(ImageView imageView, String icon, int color, boolean clickable) {
        if (imageView == null || TextUtils.isEmpty(icon)) {
            return;
        }
        Context context = imageView.getContext();
        if (ResResolver.getDrawableId(icon) != 0) {
            imageView.setImageDrawable(clickable
                    ? getClickableDrawable(context, icon, color, false)
                    : getTintedDrawable(context, icon, color, false));
        } else {
            Glide.with(context).load(icon).dontAnimate().into(imageView);
        }
    }

    public static void loadIcon(ImageView imageView, String url, boolean visible, String defaultIcon,
                                boolean tintDefault) {
        loadIcon(imageView, url, visible, defaultIcon, tintDefault, false, false);
    }

    public static void loadIcon(ImageView imageView, String url, boolean visible, String defaultIcon,
                                boolean tintDefault, boolean autoMirrored) {
        loadIcon(imageView, url, visible, defaultIcon, tintDefault, autoMirrored, false);
    }

    /**
     * Loads the image at url, or shows the default icon (a drawable name) when there is no url or
     * the load fails; with placeholder, the default icon also shows while loading. The default is
     * drawn in its own colours unless tintDefault.
     */
    public static void loadIcon(ImageView imageView, String url, boolean visible, String defaultIcon,
                                boolean tintDefault, boolean autoMirrored, boolean placeholder) {
        if (imageView == null) {
            return;
        }
        imageView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            return;
        }
        Context context = imageView.getContext();
        Drawable fallback = tintDefault
                ? getTintedDrawable(context, defaultIcon, getColor(ConfigDefaults.StyleConfig.iconColor), autoMirrored)
                : getNamedDrawable(context, defaultIcon, autoMirrored);
        if (TextUtils.isEmpty(url)) {
            imageView.setImageDrawable(fallback);
            return;
        }
        DrawableRequestBuilder<String> request = Glide.with(context).load(url).dontAnimate().error(fallback);
        if (placeholder) {
            request = request.placeholder(fallback);
        }
        request.into(imageView);
    }

    private static Drawable getNamedDrawable(Context context, String name, boolean autoMirrored) {
        int id = ResResolver.getDrawableId(name);
        Drawable drawable = id == 0 ? null : AppCompatResources.getDrawable(context, id);
        if (drawable != null) {
            DrawableCompat.setAutoMirrored(drawable, autoMirrored);
        }
        return drawable;
    }

    /**
     * Hidden when there is no url or the image does not load.
     */
    public static void loadIconOrHide(final ImageView imageView, String url) {
        if (imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            imageView.setVisibility(View.GONE);
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        Glide.with(imageView.getContext()).load(url).dontAnimate()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        imageView.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(imageView);
    }

    public static void applyBoldTypeface(TextView textView) {
        if (textView != null) {
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        }
    }

    /**
     * The host's font resource "garrimex_font", when it ships one, keeping the text's style.
     */
    public static void applyCustomTypeface(TextView textView) {
        Typeface typeface = textView == null ? null : getCustomTypeface(textView.getContext());
        if (typeface != null) {
            Typeface current = textView.getTypeface();
            textView.setTypeface(typeface, current == null ? Typeface.NORMAL : current.getStyle());
        }
    }

    public static void applyCustomTypefaceOnViewTree(View view) {
        if (view instanceof TextView) {
            applyCustomTypeface((TextView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyCustomTypefaceOnViewTree(group.getChildAt(i));
            }
        }
    }

    private static synchronized Typeface getCustomTypeface(Context context) {
        if (!customTypefaceLoaded) {
            customTypefaceLoaded = true;
            int id = context.getResources().getIdentifier(CUSTOM_FONT_NAME, "font", context.getPackageName());
            customTypeface = id == 0 ? null : ResourcesCompat.getFont(context, id);
        }
        return customTypeface;
    }
}
