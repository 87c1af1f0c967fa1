/*
 * Draws text at half size and raises it so its top approaches the top of the surrounding full-size
 * text. A shift fraction between 0 and 1 shrinks the lift, and any value outside that range is
 * ignored.
 */
package be.jalrato.daisyonlineandroid.app.ui.custom;

import android.text.TextPaint;
import android.text.style.SuperscriptSpan;

public class TopAlignSuperscriptSpan extends SuperscriptSpan {
    private final int fontScale = 2;
    private float shiftPercentage = 0.0f;

    public TopAlignSuperscriptSpan(float shiftPercentage) {
        if (shiftPercentage > 0 && shiftPercentage < 1) {
            this.shiftPercentage = shiftPercentage;
        }
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        float previousAscent = tp.ascent();
        tp.setTextSize( tp.getTextSize() / fontScale);
        float currentAscent = tp.getFontMetrics().ascent;

        // Equals (previousAscent - currentAscent) * (1 - shift). For ascents -20 and -10 with
        // shift 0, this gives -10, moving the text 10px up. With shift 0.5 it gives -5.
        float baselineAdjustment = (previousAscent - previousAscent*shiftPercentage) -
                (currentAscent - currentAscent*shiftPercentage);

        // Shift the smaller text so its top lines up with the original ascent
        tp.baselineShift += (baselineAdjustment);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        updateDrawState(paint);
    }
}
