/*
 * Clickable text span that forwards clicks to a listener and draws the link underlined, without a
 * shadow, in an optional custom color.
 */
package app.ui.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.ColorInt;

public class ColoredClickableSpan extends ClickableSpan {

    /**
     * -1 marks no custom color, so the paint keeps the link color set by the superclass; because
     * -1 is opaque white as a color int, white cannot be chosen.
     */
    @ColorInt
    private int linkColor = -1;

    private View.OnClickListener clickListener;

    public ColoredClickableSpan(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setLinkColor(@ColorInt int color) {
        linkColor = color;
    }

    @Override
    public void onClick(View widget) {
        if (clickListener != null) {
            clickListener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        if (linkColor != -1) {
            ds.setColor(linkColor);
        }
        ds.setUnderlineText(true);
        ds.clearShadowLayer();
    }
}
