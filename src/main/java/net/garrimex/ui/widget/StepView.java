/*
 * Draws a horizontal step indicator: one circle per label joined by lines, with reached steps
 * recoloured, labels alternating above and below, and an elapsed-time tip beside the current step.
 * update supplies the labels, current label and duration, recomputes the spacing between circles
 * and triggers layout, redraw and an auto-scroll. onMeasure sizes the view to its content and sets
 * bgCenterY, which every draw method uses. drawBg records per-step scroll offsets that the posted
 * scroll runnable reads to centre the current step. Touch drags and the auto-scroll both go
 * through scrollStepView, which clamps scrolling to the content lying outside the visible
 * rectangle captured after layout.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.garrimex.common.ConfigDefaults;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import net.garrimex.data.event.OrientationChangeEvent;
import net.garrimex.utils.DateFormatUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public class StepView extends View {
    /**
     * Circle radius in raw pixels; unlike textSize and textPadding it is never passed through
     * dpToPx.
     */
    private final float radius = 12F;
    private int backgroundColor = Color.GRAY;
    private int progressColor = Color.WHITE;

    /**
     * textSize and textPadding start as dp values and init overwrites them with pixels, so init
     * must run only once per instance.
     */
    private int textSize = 14;
    private Paint bgPaint;
    private Paint progressPaint;

    private final Rect viewRect = new Rect();
    private float lastX;
    private int currentStep = 0;
    private int textPadding = 10;
    /**
     * Distance between adjacent circle centres; replaced by getStepInterval on every update and
     * orientation event.
     */
    private int interval = 30;
    private List<String> steps = new ArrayList<>();
    private long duration;
    /**
     * For each step index, the horizontal scroll that puts that step's circle centre in the middle
     * of the visible rectangle; rewritten by drawBg on every draw and read by scrollRunnable.
     */
    private final HashMap<Integer /* index */, Integer /* offset */> offsetToCurrentStep = new HashMap<>();
    /**
     * Vertical centre of circles and lines, set in onMeasure to half the final height.
     */
    private float bgCenterY;

    public StepView(Context context) {
        this(context, null);
    }

    public StepView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        // Steps not yet reached use the icon colour at 20% alpha; reached steps use the link
        // colour.
        backgroundColor = Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.iconColor, 0.2f);
        progressColor = Styles.getColor(ConfigDefaults.StyleConfig.linkColor);
        textSize = dpToPx(textSize);
        textPadding = dpToPx(textPadding);

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Style.FILL);
        bgPaint.setColor(backgroundColor);
        bgPaint.setStrokeWidth(2F);
        bgPaint.setTextSize(textSize);
        bgPaint.setTextAlign(Align.CENTER);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Style.FILL);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(2F);
        progressPaint.setTextSize(textSize);
        progressPaint.setTextAlign(Align.CENTER);

        // Registers a one-shot layout listener that fills viewRect once the view has been laid
        // out.
        calculateViewPosition();
    }

    private void drawText(Canvas canvas) {
        for (int index = 0; index <= steps.size() - 1; index++) {
            // Even-indexed labels sit one text size above the circle line and odd-indexed ones one
            // text size below it.
            int textY = (int) (index % 2 == 0 ?
                getBaseLine(bgCenterY, progressPaint) - textSize :
                getBaseLine(bgCenterY, progressPaint) + textSize);
            // Steps up to and including currentStep use the progress colour; when currentStep is
            // -1 every label uses the background paint.
            if (index <= currentStep) {
                // getDrawTextStartPosition also sets the paint's alignment, so it must be called
                // with the same paint right before drawing.
                float drawTextStartPosition = getDrawTextStartPosition(index, progressPaint);
                canvas.drawText(steps.get(index), drawTextStartPosition, textY, progressPaint);
            } else {
                float drawTextStartPosition = getDrawTextStartPosition(index, bgPaint);
                canvas.drawText(steps.get(index), drawTextStartPosition, textY, bgPaint);
            }
        }
    }

    private void drawTip(Canvas canvas) {
        for (int index = 0; index <= steps.size() - 1; index++) {
            // The tip sits two text sizes from the line, on the same side as its label but further
            // out.
            int textY = (int) (index % 2 == 0 ?
                getBaseLine(bgCenterY, progressPaint) - textSize * 2 :
                getBaseLine(bgCenterY, progressPaint) + textSize * 2);
            // Only the current step gets a tip, and not when it is the last step; an empty
            // formatted time skips the tip.
            if (currentStep < steps.size() - 1 && index == currentStep) {
                String time = DateFormatUtil.getFormattedMilliSeconds(duration);
                if (!TextUtils.isEmpty(time)) {
                    float drawTextStartPosition = getDrawTextStartPosition(index, progressPaint);
                    float timeWidth = progressPaint.measureText(time);
                    float textSize = progressPaint.getTextSize();
                    int iconWidth = 0;
                    VectorDrawableCompat vectorDrawable = VectorDrawableCompat
                        .create(getResources(), ResResolver.getDrawableId("garrimex_svg_ic_time"), null);
                    if (vectorDrawable != null) {
                        DrawableCompat.setTint(DrawableCompat.wrap(vectorDrawable).mutate(),
                            Styles.getColor(ConfigDefaults.StyleConfig.linkColor));
                        iconWidth = dpToPx(12F);
                        canvas.save();
                        // Index 0 is edge-aligned, so the icon sits at the text start: the left
                        // edge, or the right edge in right-to-left layout. Other labels are
                        // centred, so the icon is moved left by half its width plus half the time
                        // width.
                        float translationX = index == 0 ? (isRtl() ? iconWidth : 0) : iconWidth / 2F + timeWidth / 2F + 5F;
                        canvas.translate(drawTextStartPosition - translationX,
                            textY - iconWidth / 2F - textSize / 2F + 5F);
                        vectorDrawable.setBounds(0, 0, iconWidth, iconWidth);
                        vectorDrawable.draw(canvas);
                        canvas.restore();
                    }
                    canvas.drawText(time,
                        drawTextStartPosition + (index == 0 ? (isRtl() ? -iconWidth : iconWidth) : iconWidth / 2F), textY, progressPaint);
                }
            }
        }
    }

    private float getDrawTextStartPosition(int index, Paint paint) {
        // Starts at the circle centre, e.g. index 2 with interval 100 gives 212, mirrored to width
        // - 212 in right-to-left layout.
        float drawTextStartPosition = index * interval + radius;
        if (isRtl()) {
            drawTextStartPosition = getWidth() - drawTextStartPosition;
        }
        // With a single step, index 0 is also the last index and this first branch wins.
        if (index == 0) {
            // the first index: default alignment is Align.CENTER
            if (isRtl()) {
                paint.setTextAlign(Align.RIGHT);
                drawTextStartPosition += radius;
            } else {
                paint.setTextAlign(Align.LEFT);
                // The first label's outer edge lines up with the first circle's outer edge: 0 *
                // interval + radius - radius = 0.
                drawTextStartPosition -= radius;
            }

        } else if (index == steps.size() - 1) {
            // the last index: default alignment is Align.CENTER
            if (isRtl()) {
                paint.setTextAlign(Align.LEFT);
                drawTextStartPosition -= radius;
            } else {
                paint.setTextAlign(Align.RIGHT);
                // The last label is right-aligned to the right edge of the last circle, centre
                // plus radius.
                drawTextStartPosition += radius;
            }
        } else {
            paint.setTextAlign(Align.CENTER);
        }
        return drawTextStartPosition;
    }

    private void drawProgress(Canvas canvas) {
        // indexOf gives -1 when the current label is absent; then no progress is drawn.
        if (currentStep >= 0) {
            // Positions are taken from the right edge in right-to-left layout and from 0
            // otherwise; in left-to-right they come out negative and Math.abs turns them into
            // distances from the left, e.g. currentStep 3 with interval 100 gives stopPosX -300,
            // drawn at 300.
            float startPosX = isRtl() ? getWidth() : 0;
            float startPosY = bgCenterY;
            float stopPosX = startPosX - currentStep * interval;
            float stopPosY = bgCenterY;
            canvas.drawLine(startPosX, startPosY, Math.abs(stopPosX), stopPosY, progressPaint);

            for (int index = 0; index <= currentStep; index++) {
                float circleX = startPosX - (index * interval + radius);
                canvas.drawCircle(
                    Math.abs(circleX),
                    bgCenterY,
                    radius,
                    progressPaint
                );
            }
        }
    }

    private void drawBg(Canvas canvas) {
        for (int index = 0; index <= steps.size() - 1; index++) {
            // Background circles are placed from the left edge in both layout directions.
            float circleX = index * interval + radius;
            canvas.drawCircle(
                circleX,
                bgCenterY,
                radius,
                bgPaint
            );
            // Each line runs from this circle's right edge towards the next circle's left edge:
            // with interval 100 and radius 12, index 1 spans 124 to 200.
            float stopPosX = index * interval + radius * 2;
            float stopPosY = bgCenterY;
            canvas.drawLine(
                stopPosX,
                bgCenterY,
                stopPosX + interval - radius * 2,
                stopPosY,
                bgPaint
            );
            // Circle centre minus half the visible width, e.g. centre 512 in a 360px-wide
            // rectangle gives 332; before layout viewRect is empty, so the offset equals the
            // centre.
            offsetToCurrentStep
                .put(index, (int) (circleX - (viewRect.right - viewRect.left) / 2));
        }
    }

    /**
     * Reads the offsets left by the latest drawBg and does nothing when there is none for
     * currentStep, including -1.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            Integer offset = offsetToCurrentStep.get(currentStep);
            if (offset != null) {
                // Scrolling back to 0 first makes the stored offset, measured from an unscrolled
                // view, act as an absolute position.
                scrollTo(0, 0);
                if (Styles.isLayoutRtl(StepView.this)) {
                    // Right-to-left content scrolls towards negative x, so the offset is negated.
                    offset = -offset;
                }
                scrollStepView(offset);
            }
        }
    };

    private void scrollToCurrentStep() {
        post(scrollRunnable);
    }

    private void scrollStepView(int offset) {
        // Furthest scroll is content width minus visible width, e.g. 1080 - 360 = 720.
        int maxDistance = getMeasuredWidth() - (viewRect.right - viewRect.left);

        // Scrolls first, then clamps into [0, max] in left-to-right or [-max, 0] in right-to-left;
        // from 600, an offset of 300 reaches 900 and is clamped to 720.
        scrollBy(offset, 0);
        if (isRtl()) {
            if (getScrollX() > 0) {
                scrollTo(0, 0);
            } else if (getScrollX() < -maxDistance) {
                scrollTo(-maxDistance, 0);
            }
        } else {
            if (getScrollX() < 0) {
                scrollTo(0, 0);
            } else if (getScrollX() > maxDistance) {
                scrollTo(maxDistance, 0);
            }
        }
    }

    private void calculateViewPosition() {
        // The listener removes itself after its first callback, so each call captures viewRect
        // once; onEventComing calls this again after rotation.
        getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getGlobalVisibleRect(viewRect);
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * The interval is the larger of the widest label and an equal share of the screen width, e.g.
     * a 1080px screen, no parent padding and 5 steps give (1080 - 24) / 4 = 264, raised to 300 if
     * a label is 300px wide.
     */
    private int getStepInterval() {
        int maxMeasuredWidth = 0;
        for (String text : steps) {
            if (!TextUtils.isEmpty(text)) {
                TextView textView = new TextView(getContext());
                textView.setText(text);
                // Specs of 0 are UNSPECIFIED, giving the natural width with a default TextView
                // style rather than the drawing paints.
                textView.measure(0, 0);

                maxMeasuredWidth = Math.max(maxMeasuredWidth, textView.getMeasuredWidth());
            }
        }
        // Keeps one step from dividing by zero.
        int size = Math.max(1, steps.size() - 1);
        return Math.max(
            maxMeasuredWidth,
            (int) ((Styles.getScreenWidth(getContext()) - getParentPadding() - radius * 2) / size)
        );
    }

    private int getParentPadding() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            return parent.getPaddingLeft() + parent.getPaddingRight();
        }
        // No parent, no padding to subtract.
        return 0;
    }

    private boolean isRtl() {
        return Styles.isLayoutRtl(this);
    }

    public boolean isFinished() {
        // True with the initial empty list; false for -1 whenever there are two or more steps.
        return currentStep >= steps.size() - 1;
    }

    public void update(long duration, List<String> steps, String currentStep) {
        // Null or empty lists are ignored, leaving the previous steps and visibility untouched.
        if (steps != null && !steps.isEmpty()) {
            setVisibility(View.VISIBLE);
            this.duration = duration;
            this.steps = steps;
            // First matching label wins; an absent label gives -1.
            this.currentStep = steps.indexOf(currentStep);
            // Must precede layout and drawing, since onMeasure and every draw method read
            // interval.
            interval = getStepInterval();
            forceLayout();
            invalidate();
            scrollToCurrentStep();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A spec of 0 is UNSPECIFIED; it becomes AT_MOST, and either way the content height below
        // is used.
        if (heightMeasureSpec == 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.AT_MOST);
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize;
        if (widthMode == MeasureSpec.EXACTLY) {
            widthSize = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            // Content width is n - 1 gaps plus one diameter, e.g. 5 steps, interval 264, radius 12
            // give 1080 plus horizontal padding.
            widthSize = (int) ((steps.size() - 1) * interval + radius * 2)
                + getPaddingLeft() + getPaddingRight();
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize;
        if (heightMode == MeasureSpec.EXACTLY) {
            heightSize = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            // Diameter, text padding and two text rows (label and tip) on each side; at density 2
            // this is 24 + 20 + 112 = 156 plus padding.
            heightSize = (int) (radius * 2 + textPadding + textSize * 2 * 2)
                + getPaddingTop() + getPaddingBottom();
        }
        bgCenterY = 1F * heightSize / 2;

        super.onMeasure(
            MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY)
        );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: progress paints over background circles, then labels and the tip go on
        // top.
        drawBg(canvas);
        drawProgress(canvas);
        drawText(canvas);
        drawTip(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                // Stops the parent from taking the gesture so horizontal drags scroll this view.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                // Moving the finger left gives a positive offset: lastX 200 and x 170 scroll the
                // content 30px further.
                int offset = (int) (lastX - x);
                lastX = x;
                scrollStepView(offset);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public float getBaseLine(float centerY, Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Centres the text's full height on centerY, e.g. top -30 and bottom 8 give a baseline
        // 11px below centerY.
        return centerY + ((fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached; the matching unregister is in onDetachedFromWindow.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventComing(OrientationChangeEvent event) {
        // Runs on the main thread; after rotation it recaptures the visible rectangle, recomputes
        // interval from the new screen width, then relayouts, redraws and recentres.
        calculateViewPosition();
        interval = getStepInterval();
        forceLayout();
        invalidate();
        scrollToCurrentStep();
    }

    public int dpToPx(float dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Truncates toward zero: 12dp at density 2.75 gives 33.
        return (int) (dp * scale);
    }
}
