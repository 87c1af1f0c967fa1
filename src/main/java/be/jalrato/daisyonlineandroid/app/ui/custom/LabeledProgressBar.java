/*
 * Draws a horizontal progress bar with a one-line label, where the fill and the text are clipped
 * against each other. Over the filled area the glyphs are holes in the fill; elsewhere they are
 * painted in the text color on the background color. Colors, text size, label, left padding and
 * centering come from styled attributes. Changes to progress, text or size run computePaths, which
 * rebuilds the text outline, then the fill minus the text, then the text minus the fill. onDraw
 * only paints these cached paths.
 */
package be.jalrato.daisyonlineandroid.app.ui.custom;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import be.jalrato.daisyonlineandroid.R;

/**
 * A progress bar with centered text.
 */
@SuppressWarnings({ "NullableProblems", "unused" })
public class LabeledProgressBar extends View {
    // Default left offset of the label in pixels, used when textPaddingLeft is not set. It matters
    // only when the text is not centered, and for wrap-content width.
    private static final int TEXT_PADDING_LEFT = 60;
    // Fallback text size in pixels when the textSize attribute is absent.
    private static final int DEFAULT_TEXT_SIZE = 40;

    private final int backgroundColor;
    private final int progressColor;
    private final int textColor;
    private final int textSize;
    private int textPaddingLeft;

    /**
     * A horizontal progress goes from 0.0 to 1.0
     */
    float percent = .1f;
    // Outline of the label glyphs at their drawn position, rebuilt by computeTextPath and used to
    // cut both cropped paths.
    final Path textPath = new Path();
    // The text minus the progress rectangle; painted in textColor.
    final Path croppedTextPath = new Path();
    // Plain rectangle from x = 0 to width * percent over the full height.
    final Path progressPath = new Path();
    // The progress rectangle minus the text; painted in progressColor, leaving the glyphs as
    // holes.
    final Path croppedProgressPath = new Path();
    // Shared scratch rectangle. After computePaths it holds the progress rectangle, and onDraw
    // starts the background at its right edge.
    private final RectF rectF = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Bounds of the current text, refreshed by computeTextPath and read by onMeasure for
    // wrap-content sizing.
    private final Rect textBounds = new Rect();
    private String textString = "";
    final boolean centerTextHorizontal;
    // View size in pixels, 0 until onSizeChanged first runs; paths computed before then have zero
    // extent.
    int width, height;

    public LabeledProgressBar(Context context) {
        this(context, null);
    }

    public LabeledProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabeledProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final Resources.Theme theme = context.getTheme();
        // The constructor's defStyleAttr is not passed here, so it has no influence on these
        // values.
        TypedArray a = theme.obtainStyledAttributes(
                attrs,
                R.styleable.LabeledProgressBar,
                0, 0
        );

        try {
            backgroundColor = a.getColor(R.styleable.LabeledProgressBar_backgroundColor, Color.WHITE);
            progressColor = a.getColor(R.styleable.LabeledProgressBar_progressColor, Color.BLACK);
            textColor = a.getColor(R.styleable.LabeledProgressBar_textColor, Color.BLACK);
            textSize = a.getDimensionPixelSize(R.styleable.LabeledProgressBar_textSize, DEFAULT_TEXT_SIZE);
            textString = a.getString(R.styleable.LabeledProgressBar_text);
            textPaddingLeft = a.getDimensionPixelSize(R.styleable.LabeledProgressBar_textPaddingLeft, TEXT_PADDING_LEFT);
            centerTextHorizontal = a.getBoolean(R.styleable.LabeledProgressBar_centerTextHorizontal, false);
            // A missing text attribute yields null. Replacing it with an empty string keeps the
            // length() calls in computeTextPath from failing.
            if (textString==null) {
                textString="";
            }
        } finally {
            // Recycled in finally, so the TypedArray is released even if one of the reads throws.
            a.recycle();
        }

        paint.setTextSize(textSize);
        // Center alignment makes the x given to getTextPath the horizontal middle of the label,
        // which computeTextPath relies on.
        paint.setTextAlign(Align.CENTER);
    }

    // Expects a value from 0 to 1, and the fill spans width * percent, so 0.5 on a 400px view
    // fills 200px. Only redraws, because the view's size does not depend on progress.
    public void setProgress(float percent) {
        this.percent = percent;
        computePaths();
        invalidate();
    }

    // Unlike setProgress this also requests layout, because the text bounds feed onMeasure. It
    // also mirrors the label into the content description for accessibility.
    public void setText(String text) {
        this.textString = text;
        computePaths();
        invalidate();
        requestLayout();
        setContentDescription(textString);
    }

    // Under AT_MOST the view wraps its text: width is text width plus textPaddingLeft, and height
    // is text height, each capped by the offered size. For example, 200px text with padding 60
    // under a 500px limit gives 260. EXACTLY and UNSPECIFIED both take the spec size. Before any
    // computePaths call textBounds is empty, so wrapping yields just the padding width and zero
    // height.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
        int widthMeasured;
        int heightMeasured;
        switch (widthMode) {
            case MeasureSpec.AT_MOST:
                widthMeasured = Math.min(this.textBounds.width() + this.textPaddingLeft, desiredWidth);
                break;
            case MeasureSpec.EXACTLY:
                widthMeasured = desiredWidth;
                break;
            default:
                widthMeasured = desiredWidth;

        }

        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                heightMeasured = Math.min(this.textBounds.height(), desiredHeight);
                break;
            case MeasureSpec.EXACTLY:
                heightMeasured = desiredHeight;
                break;
            default:
                heightMeasured = desiredHeight;
                break;

        }
        setMeasuredDimension(widthMeasured, heightMeasured);
    }

    // Stores the new size and rebuilds the paths, since both the text position and the fill width
    // depend on it.
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.width = w;
        this.height = h;
        computePaths();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        // The background covers only the unfilled part, from the progress end to the right edge.
        // rectF still holds the progress rectangle set by computeCroppedProgressPath.
        canvas.drawRect(rectF.right, 0, width, height, paint);

        paint.setColor(progressColor);
        // Fill with the glyphs cut out. Nothing is painted inside those holes, so whatever lies
        // beneath the view shows through.
        canvas.drawPath(croppedProgressPath, paint);
        paint.setColor(textColor);
        // Only the part of the text beyond the fill, painted over the background.
        canvas.drawPath(croppedTextPath, paint);

    }

    private boolean isNightMode() {
        int currentNightMode = getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
                return false;
            case Configuration.UI_MODE_NIGHT_YES:
                return true;
            default:
                return false;
        }
    }

    // Resets the path to a single clockwise rectangle and leaves rectF holding those bounds, which
    // onDraw later reads.
    private void setRectPath(Path path, float l, float t, float r, float b) {
        this.rectF.set(l, t, r, b);
        path.rewind();
        path.addRect(rectF, Path.Direction.CW);
    }

    // Order matters: both cropped paths need the fresh textPath, and the text crop reuses the
    // progressPath built in the step before it.
    private void computePaths() {
        computeTextPath();
        computeCroppedProgressPath();
        computeCroppedTextPath();
    }

    private void computeTextPath() {
        paint.getTextBounds(this.textString, 0, this.textString.length(), this.textBounds);
        float textWidth = this.textBounds.width();
        // Centered text sits at mid-width. Otherwise its center lies half its width past
        // textPaddingLeft, so its left edge starts at the padding; for example, 100px text with
        // padding 60 centers at 110.
        float horizontalPos = centerTextHorizontal ? width / 2F : textWidth / 2F + textPaddingLeft;
        // Moves the baseline so the glyphs' vertical middle lands at mid-height. Ascent is
        // negative, so with height 100, ascent -30 and descent 8 this gives 50 + 11 = 61.
        float verticalPos = height / 2f - (paint.descent() + paint.ascent()) / 2f;
        paint.getTextPath(textString, 0, textString.length(), horizontalPos, verticalPos, textPath);
    }

    private void computeCroppedProgressPath() {
        setRectPath(this.progressPath, 0, 0, this.width * this.percent, this.height);
        // DIFFERENCE keeps the progress area not covered by text, leaving glyph-shaped holes.
        croppedProgressPath.op(this.progressPath, this.textPath, Path.Op.DIFFERENCE);
    }

    private void computeCroppedTextPath() {
        // Keeps only the part of the text lying outside the progress rectangle.
        croppedTextPath.op(this.textPath, this.progressPath, Path.Op.DIFFERENCE);
    }
}
