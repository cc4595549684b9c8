package com.solrolix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View.MeasureSpec;

import com.solrolix.crosspromotion.R;

/**
 * The ratio of the Ratio views: height = width * aspectRatio, or with adjustWidth, width = height / aspectRatio.
 */
class Ratio {
    float aspectRatio;
    boolean adjustWidth;

    Ratio(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        // Defaults to 0, so without the attribute the computed height is 0.
        aspectRatio = a.getFloat(R.styleable.RatioImageView_aspectRatio, 0);
        adjustWidth = a.getBoolean(R.styleable.RatioImageView_adjustWidth, false);
        a.recycle();
    }

    /**
     * The exact width and height specs that keep the ratio, from the size the parent offers.
     */
    int[] measureSpecs(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's mode is dropped; both results are always EXACTLY.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (adjustWidth) {
            width = (int) (height / aspectRatio);
        } else {
            // Truncated to int: width 300 with ratio 0.75 gives 225; with adjustWidth, height 225
            // gives width 300.
            height = (int) (width * aspectRatio);
        }
        return new int[] {MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)};
    }
}
