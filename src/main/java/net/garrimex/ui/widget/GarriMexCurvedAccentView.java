/*
 * Custom view that strokes a bracket-like outline in one accent color. The line starts at the
 * top-right corner, bends to the left edge, runs down, and bends back to the bottom-right corner.
 * onDraw recomputes the whole geometry from the view's current size on every pass, and
 * setAccentColor triggers a redraw.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import net.garrimex.common.ConfigDefaults.StyleConfig;
import net.garrimex.utils.Styles;

/**
 * Draws one rounded line segment with mirrored bends.
 *
 * @dependency ConfigDefaults.StyleConfig, Styles
 */
public class GarriMexCurvedAccentView extends View {

    private final Paint paint;
    private final Path path;
    private int accentColor;

    public GarriMexCurvedAccentView(Context context) {
        this(context, null);
    }

    public GarriMexCurvedAccentView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GarriMexCurvedAccentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        path = new Path();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // The default color is the style's link color at full opacity until setAccentColor
        // replaces it.
        accentColor = Styles.getColorWithAlpha(StyleConfig.linkColor, 1.0);
    }

    public void setAccentColor(@ColorInt int color) {
        this.accentColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        // Before layout the size is zero, so nothing is drawn.
        if (w <= 0 || h <= 0) {
            return;
        }
        float stroke = Styles.dpToPx(getContext(), 2.5f);
        // Edges are inset by half the stroke width so the stroke is not cut off at the view
        // bounds.
        float insetX = stroke / 2f;
        float arcMax = Styles.dpToPx(getContext(), 11f);
        // The bend is capped at 11dp and at a third of the usable height; for example, with a 5px
        // stroke, a 22px cap and h = 40, the result is min(22, 35/3) ≈ 11.67px.
        float arc = Math.min(arcMax, (h - stroke) / 3f);
        float topY = Math.max(insetX, Styles.dpToPx(getContext(), 3f));
        float bottomY = Math.min(h - insetX, h - Styles.dpToPx(getContext(), 3f));
        float leftX = insetX;
        float rightX = w - insetX;

        paint.setStrokeWidth(stroke);
        paint.setColor(accentColor);

        path.reset();
        path.moveTo(rightX, topY);
        // The control points hug the corner, 0.22 of the bend inward and 0.35 of it downward, to
        // give a rounded elbow; the lower curve mirrors them.
        path.cubicTo(
                leftX + arc * 0.22f, topY,
                leftX, topY + arc * 0.35f,
                leftX, topY + arc
        );
        path.lineTo(leftX, bottomY - arc);
        path.cubicTo(
                leftX, bottomY - arc * 0.35f,
                leftX + arc * 0.22f, bottomY,
                rightX, bottomY
        );
        canvas.drawPath(path, paint);
    }
}
