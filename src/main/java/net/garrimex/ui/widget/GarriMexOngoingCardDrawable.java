/*
 * Paints a rounded card fill and a narrow crescent-shaped accent along its left edge, both inside
 * the drawable's bounds. The colors come from the constructor or from setColors. At draw time the
 * drawable's alpha is multiplied into each color's own alpha. All sizes are converted from dp once
 * in the constructor, except a half-dp left offset that draw converts each time. setColorFilter
 * applies one filter to both paints.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.garrimex.utils.Styles;

/**
 * Draw the card body and the left reach marker as one drawable.
 * 将卡片主体和左侧触达标记绘制为同一个 drawable。
 */
public class GarriMexOngoingCardDrawable extends Drawable {

    /**
     * Bezier handle lengths, as fractions of the curve radius, for the accent's rounded top and
     * bottom.
     */
    private static final float CURVE_X_FACTOR = 0.6f;
    private static final float CURVE_Y_FACTOR = 0.4f;
    /**
     * The accent is this wide at its top and bottom ends and narrows to the band width along its
     * straight middle.
     */
    private static final float ACCENT_REACH_WIDTH_DP = 10f;
    private static final float ACCENT_BAND_WIDTH_DP = 3f;
    private static final float ACCENT_INSET_Y_DP = 0.6f;

    private final Context context;
    private final Paint cardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rectF = new RectF();
    private final Path accentPath = new Path();
    private final float cornerRadiusPx;
    private final float accentReachWidthPx;
    private final float accentBandWidthPx;
    private final float accentInsetYPx;

    private int cardColor;
    private int accentColor;
    /**
     * Drawable alpha from 0 to 255; starts fully opaque.
     */
    private int alpha = 255;

    public GarriMexOngoingCardDrawable(Context context, int cardColor, int accentColor) {
        // Only the application context is kept, so the drawable does not retain the context it was
        // given.
        this.context = context.getApplicationContext();
        this.cardColor = cardColor;
        this.accentColor = accentColor;
        cornerRadiusPx = Styles.dpToPx(this.context, 12f);
        accentReachWidthPx = Styles.dpToPx(this.context, ACCENT_REACH_WIDTH_DP);
        accentBandWidthPx = Styles.dpToPx(this.context, ACCENT_BAND_WIDTH_DP);
        accentInsetYPx = Styles.dpToPx(this.context, ACCENT_INSET_Y_DP);
        cardPaint.setStyle(Paint.Style.FILL);
        accentPaint.setStyle(Paint.Style.FILL);
    }

    public void setColors(int cardColor, int accentColor) {
        this.cardColor = cardColor;
        this.accentColor = accentColor;
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        rectF.set(bounds.left, bounds.top, bounds.right, bounds.bottom);

        cardPaint.setColor(cardColor);
        // setColor replaces the paint's alpha, so the drawable's own alpha is applied again.
        cardPaint.setAlpha(Color.alpha(cardColor) * alpha / 255);
        canvas.drawRoundRect(rectF, cornerRadiusPx, cornerRadiusPx, cardPaint);

        // The accent starts half a dp inside the card's left edge.
        float reachStartX = bounds.left + Styles.dpToPx(context, 0.5f);
        float reachTopY = bounds.top + accentInsetYPx;
        float reachEndX = reachStartX + accentReachWidthPx;
        float reachBottomY = bounds.bottom - accentInsetYPx;
        // The curve radius is capped at a third of the accent's height so the top and bottom
        // curves cannot overlap. For example, a 36px corner radius on a 30px-tall accent gives a
        // radius of 10.
        float reachCurveRadiusPx = Math.min(cornerRadiusPx, (reachBottomY - reachTopY) / 3f);
        float bandEndX = reachStartX + accentBandWidthPx;

        accentPaint.setColor(accentColor);
        accentPaint.setAlpha(Color.alpha(accentColor) * alpha / 255);
        accentPath.reset();
        // The outline starts at the top-right tip, curves down to the outer left edge, runs
        // straight down, curves out to the bottom tip, then comes back up along the inner band
        // edge. The filled area is therefore the band width along the middle and flares to the
        // full reach width at both ends.
        accentPath.moveTo(reachEndX, reachTopY);
        accentPath.cubicTo(
                reachEndX - reachCurveRadiusPx * CURVE_X_FACTOR,
                reachTopY,
                reachStartX,
                reachTopY + reachCurveRadiusPx * CURVE_Y_FACTOR,
                reachStartX,
                reachTopY + reachCurveRadiusPx);
        accentPath.lineTo(reachStartX, reachBottomY - reachCurveRadiusPx);
        accentPath.cubicTo(
                reachStartX,
                reachBottomY - reachCurveRadiusPx * CURVE_Y_FACTOR,
                reachEndX - reachCurveRadiusPx * CURVE_X_FACTOR,
                reachBottomY,
                reachEndX,
                reachBottomY);
        // The 0.12 factor keeps the inner curves' handles close to the band edge, so the inner
        // side turns more sharply than the outer side.
        accentPath.cubicTo(
                bandEndX + reachCurveRadiusPx * 0.12f,
                reachBottomY,
                bandEndX,
                reachBottomY - reachCurveRadiusPx * CURVE_Y_FACTOR,
                bandEndX,
                reachBottomY - reachCurveRadiusPx);
        accentPath.lineTo(bandEndX, reachTopY + reachCurveRadiusPx);
        accentPath.cubicTo(
                bandEndX,
                reachTopY + reachCurveRadiusPx * CURVE_Y_FACTOR,
                bandEndX + reachCurveRadiusPx * 0.12f,
                reachTopY,
                reachEndX,
                reachTopY);
        accentPath.close();
        canvas.drawPath(accentPath, accentPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        cardPaint.setColorFilter(colorFilter);
        accentPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT because the rounded corners and the area around the accent leave transparent
        // pixels, and alpha may be below 255.
        return PixelFormat.TRANSLUCENT;
    }
}
