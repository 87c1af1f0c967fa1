/*
 * Draws a grey full ring, a coloured arc running clockwise from the top for the current progress,
 * and a filled pointer at the arc's end, and turns touches into progress. onSizeChanged fits the
 * ring into the padded view and onDraw reads the progress and the ring bounds. onTouchEvent turns
 * each touch point into a value through updateProgress, which stores it via setProgress and
 * notifies the listener. The listener sees onStartTrackingTouch on press, onProgressChanged for
 * each change and onStopTrackingTouch on release or cancel.
 */
package be.jalrato.daisyonlineandroid.app.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.framework.ui.util.DisplayUtil;

/**
 * Round seek bar for the sleep timer. The ring is a clock face of MAX_PROGRESS units (minutes)
 * starting at the top and running clockwise; the user drags the pointer along the ring.
 */
public class CircularSeekBar extends View {

    private static final float MAX_PROGRESS = 60f;
    private static final int STROKE_WIDTH_DP = 8;
    private static final int POINTER_RADIUS_DP = 12;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();

    /**
     * Stored as given, not clamped; only drawing and the wrap check clamp it to 0..MAX_PROGRESS.
     */
    private float progress;
    /**
     * True from a press until release or cancel; move events while it is false change nothing.
     */
    private boolean tracking;
    private OnCircularSeekBarChangeListener onSeekBarChangeListener;

    public CircularSeekBar(Context context) {
        super(context);
        init();
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        int strokeWidth = DisplayUtil.dpToPx(STROKE_WIDTH_DP);

        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(strokeWidth);
        circlePaint.setColor(Color.LTGRAY);

        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));

        pointerPaint.setStyle(Paint.Style.FILL);
        pointerPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.onSeekBarChangeListener = listener;
    }

    /**
     * Values outside 0..MAX_PROGRESS are kept for the listener but drawn as an empty or full ring.
     */
    public void setProgress(float progress) {
        setProgress(progress, false);
    }

    public float getProgress() {
        return progress;
    }

    public void setPointerColor(int color) {
        pointerPaint.setColor(color);
        invalidate();
    }

    /**
     * Every change, including one set from code with fromUser false, redraws the view and notifies
     * the listener.
     */
    private void setProgress(float progress, boolean fromUser) {
        this.progress = progress;
        invalidate();

        if (onSeekBarChangeListener != null) {
            onSeekBarChangeListener.onProgressChanged(this, progress, fromUser);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The ring is the largest circle centred in the view; the pointer must fit inside the view
        // at every angle.
        float inset = Math.max(DisplayUtil.dpToPx(POINTER_RADIUS_DP), circlePaint.getStrokeWidth() / 2);
        float width = w - getPaddingLeft() - getPaddingRight();
        float height = h - getPaddingTop() - getPaddingBottom();
        // Example: a 200 by 200 px view with no padding and an inset of 36 px gives a radius of
        // 100 - 36 = 64, so the ring spans 36 to 164 on both axes. A view smaller than twice the
        // inset gives radius 0.
        float radius = Math.max(0f, Math.min(width, height) / 2 - inset);
        float centerX = getPaddingLeft() + width / 2;
        float centerY = getPaddingTop() + height / 2;
        circleBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: progress 15 gives a fraction of 0.25 and a 90-degree sweep; -5 draws no arc and
        // 75 draws a full ring.
        float fraction = Math.max(0f, Math.min(progress / MAX_PROGRESS, 1f));
        float sweep = fraction * 360f;

        canvas.drawArc(circleBounds, 0, 360, false, circlePaint);
        // Canvas angle 0 is at three o'clock and grows clockwise, so starting at -90 puts the
        // arc's start at the top.
        canvas.drawArc(circleBounds, -90, sweep, false, progressPaint);

        // The pointer sits at the arc's end: a sweep of 90 gives angle 0, which places it at the
        // right of the ring.
        double angle = Math.toRadians(sweep - 90);
        float radius = circleBounds.width() / 2;
        float x = (float) (circleBounds.centerX() + radius * Math.cos(angle));
        float y = (float) (circleBounds.centerY() + radius * Math.sin(angle));
        canvas.drawCircle(x, y, DisplayUtil.dpToPx(POINTER_RADIUS_DP), pointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false, so it does not consume the touch.
        if (!isEnabled()) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = true;
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (onSeekBarChangeListener != null) {
                    onSeekBarChangeListener.onStartTrackingTouch(this);
                }
                updateProgress(event.getX(), event.getY(), false);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    updateProgress(event.getX(), event.getY(), true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    tracking = false;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    if (onSeekBarChangeListener != null) {
                        onSeekBarChangeListener.onStopTrackingTouch(this);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The angle from the top, clockwise, gives the progress. While dragging, crossing the top does
     * not wrap around: the value stays at the end it came from.
     */
    private void updateProgress(float x, float y, boolean dragging) {
        // atan2 measures from three o'clock, clockwise because screen y points down, in the range
        // -180..180. Adding 90 moves zero to the top, and negative results are wrapped. Example: a
        // touch straight left of centre gives 180 + 90 = 270 degrees, progress 45; a touch at the
        // upper left gives -135 + 90 = -45, wrapped to 315, progress 52.5.
        double degrees = Math.toDegrees(Math.atan2(y - circleBounds.centerY(), x - circleBounds.centerX())) + 90;
        if (degrees < 0) {
            degrees += 360;
        }
        float newProgress = (float) (degrees / 360f * MAX_PROGRESS);

        // Clamped so that a value set from code outside the range counts as the nearest end.
        float current = Math.max(0f, Math.min(progress, MAX_PROGRESS));
        // A tap jumps straight to the touched point.
        if (dragging) {
            // Example: dragging from 55 past the top to 2 stores 60 instead, and dragging from 5
            // back past the top to 58 stores 0. The quarter bands are 0..15 and 45..60.
            if (current > MAX_PROGRESS * 3 / 4 && newProgress < MAX_PROGRESS / 4) {
                newProgress = MAX_PROGRESS;
            } else if (current < MAX_PROGRESS / 4 && newProgress > MAX_PROGRESS * 3 / 4) {
                newProgress = 0;
            }
        }

        setProgress(newProgress, true);
    }

    public interface OnCircularSeekBarChangeListener {

        void onProgressChanged(CircularSeekBar seekBar, float progress, boolean fromUser);

        void onStopTrackingTouch(CircularSeekBar seekBar);

        void onStartTrackingTouch(CircularSeekBar seekBar);
    }
}
