/*
 * Draws a loading indicator: a grey circular track, a coloured arc that fills clockwise with the
 * progress percentage, the percentage in the centre and a localized label under the ring.
 * setProgress clamps the target and animates the stored progress toward it over 500 ms,
 * invalidating each frame so onDraw rebuilds the arc from the current value. Sizes come from
 * onMeasure, which asks for 180 by 220 dp, while onDraw works from the actual width and height.
 * hide removes the view from layout.
 */
package net.garrimex.ui.webkit;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;

import java.util.Locale;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public class GarriMexWebLoading extends View {

    private Paint trackPaint;
    private Paint fillPaint;
    private Paint textPaint;
    private Paint labelPaint;
    private Path progressPath;
    /**
     * Percent currently drawn, 0 to 100; setProgress changes it step by step through an animation
     * rather than in one jump.
     */
    private int progress = 0;
    private int viewSize;
    /**
     * Taken from the default locale's layout direction, not the view's own, and only on API 17 and
     * later; on older systems it stays false.
     */
    private boolean isRtl;

    public GarriMexWebLoading(Context context) {
        super(context);
        init(context);
    }

    public GarriMexWebLoading(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GarriMexWebLoading(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // 背景轨道
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStyle(Paint.Style.STROKE);
        // Stroke widths are raw pixels, not converted from dp, while the text sizes below are
        // converted.
        trackPaint.setStrokeWidth(15f);

        // 进度条
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Styles.getColor(ConfigDefaults.StyleConfig.linkColor));
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeWidth(15f);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);

        // 进度文字
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Styles.getColor(ConfigDefaults.StyleConfig.iconColor));
        textPaint.setTextSize(Styles.dpToPx(context, 15f));
        textPaint.setTextAlign(Paint.Align.CENTER);

        // Loading 文字
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(Styles.getColor(ConfigDefaults.StyleConfig.iconColor));
        labelPaint.setTextSize(Styles.dpToPx(context, 15f));
        labelPaint.setTextAlign(Paint.Align.CENTER);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        }

        progressPath = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 设定默认宽高（例如 180dp）
        int desiredWidth = Styles.dpToPx(getContext(), 180);
        int desiredHeight = Styles.dpToPx(getContext(), 220);

        // 根据传入的 MeasureSpec 修正最终宽高
        int width = resolveSize(desiredWidth, widthMeasureSpec);
        int height = resolveSize(desiredHeight, heightMeasureSpec);

        setMeasuredDimension(width, height);

        viewSize = Math.min(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();
        // Integer division gives the radius as a quarter of the shorter side, and the centre is
        // raised by half a radius to leave room for the label; e.g. 180 by 220 px gives radius 45
        // and centre (90, 87.5).
        int radius = Math.min(w, h) / 4;
        float cx = w / 2F;
        float cy = h / 2F - radius / 2F;

        // 画轨道背景
        canvas.drawCircle(cx, cy, radius, trackPaint);

        // The path is reused across frames, so without the reset each redraw would add to the
        // previous arc.
        progressPath.reset();
        // Screen y points down, so angles grow clockwise: -90 starts the arc at the top and 90,
        // used for right-to-left locales, at the bottom.
        int startAngle = isRtl ? 90 : -90;
        float sweepAngle = (progress / 100f) * 360f;

        // The arc is a polyline of points 5 degrees apart; at 50% the sweep is 180 and points sit
        // at 0, 5, ... 175, 36 in all, while at 0% no point is added and the path stays empty.
        for (int angle = 0; angle < sweepAngle; angle += 5) {
            double radian = Math.toRadians(startAngle + angle);
            float x = (float) (cx + radius * Math.cos(radian));
            float y = (float) (cy + radius * Math.sin(radian));
            if (angle == 0) {
                progressPath.moveTo(x, y);
            } else {
                progressPath.lineTo(x, y);
            }
        }

        canvas.drawPath(progressPath, fillPaint);

        // Progress Text
        canvas.drawText(progress + "%", cx, cy + textPaint.getTextSize() / 3f, textPaint);

        // Label text
        canvas.drawText(ResResolver.getString("garrimex_loading"), cx, cy + radius + textPaint.getTextSize() * 2f, labelPaint);
    }

    public void setProgress(int newProgress) {
        // Starting from the value now on screen lets a call during an animation continue from
        // where the ring is; the target is clamped, e.g. 130 becomes 100 and -5 becomes 0.
        int start = progress;
        int end = Math.max(0, Math.min(newProgress, 100));
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(500);
        animator.setInterpolator(new DecelerateInterpolator());
        // Each frame stores the animated int and invalidate() schedules onDraw, which repaints
        // both the arc and the percentage.
        animator.addUpdateListener(animation -> {
            progress = (int) animation.getAnimatedValue();
            invalidate();
        });

        animator.start();
    }

    public void hide() {
        // GONE also gives up the view's layout space, unlike INVISIBLE.
        setVisibility(GONE);
    }

}
