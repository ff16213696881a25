/*
 * Swaps a ProgressBar's progress drawable for a left-to-right gradient that is clipped to the
 * current progress.
 */
package com.dorlelio.eniseilib.ui;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar whose progress is drawn as a gradient of the given colours.
 */
public class SmoothProgressBar extends ProgressBar {

    public SmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSmoothProgressDrawableColors(int[] colors) {
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        // The ClipDrawable reveals the stretched gradient from the left up to the level, so at
        // half progress only the first half of the colours shows.
        setProgressDrawable(new ClipDrawable(gradient, Gravity.LEFT, ClipDrawable.HORIZONTAL));
    }
}
