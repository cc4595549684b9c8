package com.solrolix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A ImageView that keeps height = width * aspectRatio; with adjustWidth the width follows the height instead.
 */
public class RatioImageView extends ImageView {
    private final Ratio ratio;

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ratio = new Ratio(context, attrs);
    }

    /**
     * requestLayout so the new ratio takes effect at the next measure pass.
     */
    public void setAspectRatio(float aspectRatio) {
        ratio.aspectRatio = aspectRatio;
        requestLayout();
    }

    /**
     * The other side follows from now on, at the next measure pass.
     */
    public void setAdjustWidth(boolean adjustWidth) {
        ratio.adjustWidth = adjustWidth;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] specs = ratio.measureSpecs(widthMeasureSpec, heightMeasureSpec);
        // ImageView gets exact specs, so its size follows the ratio rather than the drawable's.
        super.onMeasure(specs[0], specs[1]);
    }
}
