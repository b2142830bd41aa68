/*
 * Shows a countdown in seconds, updating the text once a second through a CountDownTimer.
 * startCountdown builds a timer from the configured duration and format, each tick stores and
 * shows the whole seconds left, and on completion the text is cleared and the optional finish
 * listener is called.
 */
package com.zenbevo.oinkey.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class CountdownTextView extends AppCompatTextView
{
    /**
     * Defaults to 60 seconds; setCountDownSecond changes it for the next startCountdown only.
     */
    private long countDownMillis = 1000 * 60;
    private int remainingSeconds;
    private CountDownTimer countDownTimer;
    private String displayFormat;
    private OnFinishListener onFinishListener;

    public interface OnFinishListener {
        void onFinish();
    }

    public CountdownTextView(Context context) {
        super(context);
    }

    public CountdownTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CountdownTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reads the value stored by the last tick; it is 0 after a countdown finishes.
     */
    public int getRemainingSeconds() {
        return remainingSeconds;
    }

    public void setCountDownSecond(long second) {
        countDownMillis = second * 1000;
    }

    /**
     * When set, the format receives the remaining seconds as an int, so it needs a matching
     * specifier such as %d.
     */
    public void setDisplayFormat(String displayFormat) {
        this.displayFormat = displayFormat;
    }

    public void startCountdown() {
        // A countdown still running is cancelled, so only the new one ticks and finishes.
        cancelCountdown();
        setVisibility(VISIBLE);
        countDownTimer = new CountDownTimer(countDownMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59,400 ms left shows as 59.
                CountdownTextView.this.remainingSeconds = (int) (millisUntilFinished / 1000);
                setText(displayFormat != null
                        ? String.format(displayFormat, remainingSeconds)
                        : String.valueOf(remainingSeconds));
            }

            @Override
            public void onFinish() {
                CountdownTextView.this.setText("");
                // Dropping the finished timer makes a later cancelCountdown do nothing.
                countDownTimer = null;
                CountdownTextView.this.remainingSeconds = 0;
                if (onFinishListener != null) {
                    onFinishListener.onFinish();
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Cancelling keeps the shown text and remainingSeconds, and never calls the finish listener.
     */
    public void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }
}
