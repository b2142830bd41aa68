/*
 * A button whose compound drawables are resized to widths and heights given in eight custom
 * attributes. initAttrs reads the sizes after the superclass constructor has loaded the drawables,
 * then applyDrawableSizes gives each of the four drawables new bounds and sets them back on the
 * button. The one-argument constructor skips this, so drawables keep the bounds the superclass
 * gives them.
 */
package com.zenbevo.oinkey.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.zenbevo.oinkey.R;

public class DrawableButton extends AppCompatButton
{
    private int drawableLeftWidth;
    private int drawableLeftHeight;
    private int drawableTopWidth;
    private int drawableTopHeight;
    private int drawableRightWidth;
    private int drawableRightHeight;
    private int drawableBottomWidth;
    private int drawableBottomHeight;

    public DrawableButton(Context context) {
        super(context);
    }

    public DrawableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public DrawableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    public void initAttrs(Context context, AttributeSet attrs) {
        // getDimensionPixelOffset truncates each dimension to whole pixels, and a missing
        // attribute reads as 0.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DrawableButton);
        drawableLeftWidth = a.getDimensionPixelOffset(R.styleable.DrawableButton_drawableLeftWidth,
                0);
        drawableLeftHeight = a.getDimensionPixelOffset(R.styleable.DrawableButton_drawableLeftHeight,
                0);
        drawableTopWidth = a.getDimensionPixelOffset(R.styleable.DrawableButton_drawableTopWidth,
                0);
        drawableTopHeight = a.getDimensionPixelOffset(R.styleable.DrawableButton_drawableTopHeight,
                0);
        drawableRightWidth = a.getDimensionPixelOffset(R.styleable.DrawableButton_drawableRightWidth,
                0);
        drawableRightHeight = a.getDimensionPixelOffset(R.styleable.DrawableButton_drawableRightHeight,
                0);
        drawableBottomWidth = a.getDimensionPixelOffset(R.styleable.DrawableButton_drawableBottomWidth,
                0);
        drawableBottomHeight = a.getDimensionPixelOffset(R.styleable.DrawableButton_drawableBottomHeight,
                0);
        a.recycle();
        applyDrawableSizes();
    }

    private void applyDrawableSizes() {
        // The array holds left, top, right and bottom in that order, which the switch cases 0 to 3
        // follow.
        Drawable[] compoundDrawables = getCompoundDrawables();
        for (int i = 0; i < compoundDrawables.length; i++) {
            switch (i) {
                case 0:
                    resizeDrawable(compoundDrawables[0], drawableLeftWidth, drawableLeftHeight);
                    break;
                case 1:
                    resizeDrawable(compoundDrawables[1], drawableTopWidth, drawableTopHeight);
                    break;
                case 2:
                    resizeDrawable(compoundDrawables[2], drawableRightWidth, drawableRightHeight);
                    break;
                case 3:
                    resizeDrawable(compoundDrawables[3], drawableBottomWidth, drawableBottomHeight);
                    break;
                default:
                    break;
            }
        }
        // setCompoundDrawables, unlike its intrinsic-bounds variant, keeps the bounds set above,
        // so the new sizes take effect.
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
    }

    // A zero width or height is derived from the other side using the intrinsic aspect ratio.
    private void resizeDrawable(Drawable drawable, int width, int height) {
        if (drawable != null) {
            // Height over width of the drawable's intrinsic size, e.g. 48 wide by 24 high gives
            // 0.5.
            double scale = (double) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
            drawable.setBounds(0, 0, width, height);
            Rect bounds = drawable.getBounds();
            // Only one side may be derived; when both are 0 the bounds are left as set.
            if (bounds.right != 0 || bounds.bottom != 0) {
                if (bounds.right == 0) {
                    // With the 0.5 ratio, a height of 30 gives a width of 60.
                    bounds.right = (int) (bounds.bottom / scale);
                    drawable.setBounds(bounds);
                }
                if (bounds.bottom == 0) {
                    // With the 0.5 ratio, a width of 40 gives a height of 20.
                    bounds.bottom = (int) (bounds.right * scale);
                    drawable.setBounds(bounds);
                }
            }
            invalidate();
        }
    }
}
