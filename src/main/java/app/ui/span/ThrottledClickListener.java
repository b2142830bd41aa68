/*
 * Click listener that drops clicks arriving within 500 ms of the last accepted one.
 */
package app.ui.span;

import android.view.View;

public abstract class ThrottledClickListener implements View.OnClickListener {

    private static final long CLICKABLE_TIME_RANGE = 500;
    /**
     * Static, so the window is shared by every instance: a click on one view blocks clicks on all
     * others. Accepted at 1000 ms, a click at 1300 is dropped and one at 1500 passes.
     */
    private static long lastClickTime;

    public abstract void onThrottledClick(View v);

    @Override
    public void onClick(View v) {
        long currentClickTime = System.currentTimeMillis();
        long elapsedTime = currentClickTime - lastClickTime;
        if (elapsedTime >= CLICKABLE_TIME_RANGE) {
            lastClickTime = currentClickTime;
            onThrottledClick(v);
        }
    }
}
