/*
 * Shows image and video slices inline in rich text, loading them with Glide. A placeholder image
 * span is drawn first, then the loaded bitmap is scaled, set on the same range with a click span
 * that opens the preview, and the TextView width is adjusted again. Videos first get a thumbnail
 * file from MediaUtils, then go through the same image path with a play icon drawn on top. Loading
 * is asynchronous, so the shared builder and TextView are changed again after render returns.
 */
package net.garrimex.data.model.rpa.msg.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import net.garrimex.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import net.garrimex.data.model.rpa.msg.base.RichMessage;
import net.garrimex.ui.helper.BitmapHelper;
import net.garrimex.ui.preview.PreviewActivity;
import net.garrimex.ui.preview.data.PreviewInfo;
import net.garrimex.utils.GarriMexLog;
import net.garrimex.utils.MediaUtils;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public class MediaSpan {

    public static void renderImage(final TextView tv, final SpannableStringBuilder ssb, final RichMessage.Slice slice, String imagePath, final int displayMode,
                                   final boolean withIndicator, final RichSlicer.OnRichTextEventListener listener) {
        if (tv == null) {
            return;
        }
        final Context context = tv.getContext();
        // Glide rejects loads for a destroyed activity, so the method stops early here and no
        // placeholder is drawn.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            GarriMexLog.e("You cannot start a load for a destroyed activity, interrupt current invoke.");
            return;
        } else {
            loadPlaceholder(tv, ssb, slice);
        }
        // A null or empty path means a plain image, so its URL is the slice content itself.
        if (TextUtils.isEmpty(imagePath)) {
            imagePath = slice.getContent();
        }
        // Only renderVideo passes its own path, a thumbnail file that differs from the slice
        // content, so the difference marks the slice as a video.
        final boolean isVideo = !slice.getContent().equals(imagePath);
        Glide.with(context).load(imagePath).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                int[] newSize = BitmapHelper.computeSize(resource.getWidth(), resource.getHeight());
                // The Width of the image in the preview mode is adapted to the screen.
                if (displayMode == RichSlicer.DISPLAY_MODE_PREVIEW) {
                    newSize = BitmapHelper.computeSizeBasedOnScreenWidth(resource.getWidth(), resource.getHeight());
                }
                // The bitmap is scaled to the computed size; in preview mode that size follows the
                // screen width.
                Bitmap bitmap = Bitmap.createScaledBitmap(resource, newSize[0], newSize[1], false);
                if (isVideo) {
                    drawPlayButtonToVideoSpan(context, bitmap, newSize);
                }
                ImageSpan imageSpan = new ImageSpan(context, bitmap);
                ssb.setSpan(imageSpan, slice.getStart(), slice.getEnd(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // The preview gets the slice content, which for a video is the video
                        // itself, not its thumbnail.
                        PreviewInfo info = PreviewInfo.get(slice.getContent());
                        PreviewActivity.startAct(context, info);
                    }
                }, slice.getStart(), slice.getEnd(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tv.setText(ssb);
                // Width was already fitted to the placeholder; after the real image arrives it is
                // measured again, so the bubble follows the image size.
                SpanSize.adjustTextWidth(tv, displayMode, withIndicator, listener);
            }
        });
    }

    public static void renderVideo(final TextView tv, final SpannableStringBuilder ssb, final RichMessage.Slice slice, final int displayMode,
                                   final boolean withIndicator, final RichSlicer.OnRichTextEventListener listener) {
        // The placeholder holds the slot while the thumbnail is fetched; renderImage then draws
        // one again before its own load.
        loadPlaceholder(tv, ssb, slice);
        MediaUtils.getImageForVideo(slice.getContent(), new MediaUtils.OnLoadVideoImageListener() {
            @Override
            public void onLoadImage(String filepath) {
                renderImage(tv, ssb, slice, filepath, displayMode, withIndicator, listener);
            }
        });
    }

    /**
     * Centers the play icon on the bitmap; for a 300 by 200 px image and a 60 by 60 px icon, x =
     * (300 - 60) / 2 = 120 and y = (200 - 60) / 2 = 70.
     */
    static void drawPlayButtonToVideoSpan(Context context, Bitmap image, int[] bounds) {
        Canvas canvas = new Canvas(image);
        Drawable playIcon = ContextCompat.getDrawable(context, R.drawable.garrimex_svg_ic_play);
        if (playIcon != null) {
            int playIconW = playIcon.getIntrinsicWidth();
            int playIconH = playIcon.getIntrinsicHeight();
            int x = (bounds[0] - playIconW) / 2;
            int y = (bounds[1] - playIconH) / 2;
            playIcon.setBounds(x, y, x + playIconW, y + playIconH);
            playIcon.draw(canvas);
        }
    }

    private static void loadPlaceholder(final TextView tv, final SpannableStringBuilder ssb, final RichMessage.Slice slice) {
        if (tv == null) {
            return;
        }
        final Context context = tv.getContext();
        View view = View.inflate(context, ResResolver.getLayoutId("garrimex_layout_span_placeholder"), null);
        // The placeholder is forced to exactly 100 by 150 dp, for example 300 by 450 px at 3 px
        // per dp, and the drawable bounds below match that size.
        view.measure(View.MeasureSpec.makeMeasureSpec(Styles.dpToPx(context, 100), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Styles.dpToPx(context, 150), View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        drawable.setBounds(0, 0, Styles.dpToPx(context, 100), Styles.dpToPx(context, 150));
        ImageSpan imageSpan = new ImageSpan(drawable);
        ssb.setSpan(imageSpan, slice.getStart(), slice.getEnd(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tv.setText(ssb);
    }

}
