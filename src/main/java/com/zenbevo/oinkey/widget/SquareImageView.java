/*
 * Image view that makes its height follow an exact width, so it comes out square unless the parent
 * caps the height.
 */
package com.zenbevo.oinkey.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView
{
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode != MeasureSpec.EXACTLY) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // E.g. exact width 300 with height at most 200 gives 300 by 200; with an unspecified
            // height it gives 300 by 300.
            int height = heightSpecMode == MeasureSpec.AT_MOST
                    ? Math.min(width, MeasureSpec.getSize(heightMeasureSpec))
                    : width;
            setMeasuredDimension(width, height);
        } else {
            // Any other mode pair, including an exact height, uses the normal ImageView
            // measurement.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
