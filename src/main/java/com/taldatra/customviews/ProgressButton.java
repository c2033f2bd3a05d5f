package com.taldatra.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.taldatra.d.Styleable;

/**
 * A round progress indicator: a filled circle (circleColor) with a pie slice (progressColor) for
 * progress out of max, an optional shadow behind it and a pinned or unpinned drawable on top.
 * While animating, stripes move through the circle; ProgressButtonHandler drives the frames.
 */
public class ProgressButton extends View {

    private int progress;
    private int max = 100;
    private int circleColor;
    private int progressColor;
    private Drawable pinnedDrawable;
    private Drawable unpinnedDrawable;
    private Drawable shadowDrawable;
    private int innerSize;
    private boolean pinned;

    boolean animating;
    int animationSpeed;
    int animationDelay;
    int animationStripWidth;
    int stripOffset;
    int stripOffsetStart;
    int stripOffsetLimit;
    final ProgressButtonHandler animationHandler = new ProgressButtonHandler(this);

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint stripPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF innerRect = new RectF();
    private final Path clipPath = new Path();

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.ProgressButton);
        progress = a.getInteger(Styleable.ProgressButton_progress, 0);
        max = a.getInteger(Styleable.ProgressButton_max, 100);
        circleColor = a.getColor(Styleable.ProgressButton_circleColor, 0xFFCCCCCC);
        progressColor = a.getColor(Styleable.ProgressButton_progressColor, 0xFF33B5E5);
        pinnedDrawable = a.getDrawable(Styleable.ProgressButton_pinnedDrawable);
        unpinnedDrawable = a.getDrawable(Styleable.ProgressButton_unpinnedDrawable);
        shadowDrawable = a.getDrawable(Styleable.ProgressButton_shadowDrawable);
        innerSize = a.getDimensionPixelSize(Styleable.ProgressButton_innerSize, Math.round(28 * density));
        pinned = a.getBoolean(Styleable.ProgressButton_pinned, false);
        boolean startAnimating = a.getBoolean(Styleable.ProgressButton_animating, false);
        animationSpeed = a.getInteger(Styleable.ProgressButton_animationSpeed, 1);
        animationDelay = a.getInteger(Styleable.ProgressButton_animationDelay, 50);
        animationStripWidth = a.getDimensionPixelSize(Styleable.ProgressButton_animationStripWidth,
                Math.round(6 * density));
        a.recycle();

        if (max <= 0) {
            max = 100;
        }
        if (animationStripWidth <= 0) {
            animationStripWidth = 1;
        }
        // One period of the stripe pattern is two strip widths; the offset runs over one period
        // and wraps, so the pattern looks continuous.
        stripOffsetStart = -2 * animationStripWidth;
        stripOffsetLimit = 0;
        stripOffset = stripOffsetStart;

        circlePaint.setColor(circleColor);
        progressPaint.setColor(progressColor);
        stripPaint.setColor(progressColor);
        stripPaint.setStrokeWidth(animationStripWidth);
        stripPaint.setStyle(Paint.Style.STROKE);

        if (startAnimating) {
            startAnimating();
        }
    }

    /** Sets the progress, kept within 0..max, and redraws. */
    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > max) {
            progress = max;
        }
        if (this.progress != progress) {
            this.progress = progress;
            invalidate();
        }
    }

    private void startAnimating() {
        if (!animating) {
            animating = true;
            stripOffset = stripOffsetStart;
            animationHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        animationHandler.removeMessages(0);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animating) {
            animationHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = innerSize;
        size = Math.max(size, intrinsic(shadowDrawable));
        size = Math.max(size, intrinsic(pinnedDrawable));
        size = Math.max(size, intrinsic(unpinnedDrawable));
        int w = resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    private static int intrinsic(Drawable d) {
        if (d == null) {
            return 0;
        }
        return Math.max(d.getIntrinsicWidth(), d.getIntrinsicHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int contentW = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentH = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + contentW / 2f;
        float cy = getPaddingTop() + contentH / 2f;
        float diameter = Math.min(innerSize, Math.min(contentW, contentH));
        float r = diameter / 2f;
        innerRect.set(cx - r, cy - r, cx + r, cy + r);

        if (shadowDrawable != null) {
            placeCentered(shadowDrawable, cx, cy);
            shadowDrawable.draw(canvas);
        }

        canvas.drawOval(innerRect, circlePaint);
        if (progress > 0) {
            float sweep = 360f * progress / max;
            canvas.drawArc(innerRect, -90f, sweep, true, progressPaint);
        }

        if (animating) {
            canvas.save();
            clipPath.reset();
            clipPath.addOval(innerRect, Path.Direction.CW);
            canvas.clipPath(clipPath);
            float period = 2f * animationStripWidth;
            // Diagonal stripes, shifted right by stripOffset each frame.
            for (float x = innerRect.left - diameter + stripOffset; x < innerRect.right + period; x += period) {
                canvas.drawLine(x, innerRect.bottom, x + diameter, innerRect.top, stripPaint);
            }
            canvas.restore();
        }

        Drawable top = pinned ? pinnedDrawable : unpinnedDrawable;
        if (top != null) {
            placeCentered(top, cx, cy);
            top.draw(canvas);
        }
    }

    private void placeCentered(Drawable d, float cx, float cy) {
        int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : innerSize;
        int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : innerSize;
        int left = Math.round(cx - w / 2f);
        int top = Math.round(cy - h / 2f);
        d.setBounds(left, top, left + w, top + h);
    }
}
