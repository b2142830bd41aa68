/*
 * Animates a loading label by appending a growing row of dots, one more every animDelay
 * milliseconds, until the count passes dotCount and the bare label shows again. start creates a
 * HandlerThread whose handler builds each frame, posts the text to the view and re-sends its own
 * message; stop removes that message, quits the thread and hides the view. The setters change
 * fields the handler reads on each frame, so they apply to a running animation.
 */
package com.zenbevo.oinkey.widget;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public class LoadingTextView extends AppCompatTextView
{
    private Handler handler;
    private HandlerThread thread;

    /**
     * Number of dots in the longest frame; with the default 4 a full cycle has five frames.
     */
    private int dotCount;
    private long animDelay;
    /**
     * Dots shown in the current frame; after construction only the handler thread changes it.
     */
    private int dotIndex;
    private String loadText;
    private boolean stopped;

    public LoadingTextView(Context context) {
        super(context);
        dotCount = 4;
        animDelay = 500;
        dotIndex = 0;
        loadText = "Loading";
        stopped = false;
    }

    public LoadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotCount = 4;
        animDelay = 500;
        dotIndex = 0;
        loadText = "Loading";
        stopped = false;
    }

    public LoadingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dotCount = 4;
        animDelay = 500;
        dotIndex = 0;
        loadText = "Loading";
        stopped = false;
    }

    public void setAnimDelay(long animDelay) {
        this.animDelay = animDelay;
    }

    public void setLoadText(String loadText) {
        this.loadText = loadText;
    }

    public void setNoOfDots(int count) {
        this.dotCount = count;
    }

    public synchronized void start() {
        stopped = false;
        setVisibility(VISIBLE);
        setText(loadText);
        // A running animation keeps its thread, so a second start only re-shows the view and
        // resets the text.
        if (handler == null) {
            thread = new HandlerThread("myThread");
            thread.start();
            handler = new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    final String text;

                    // With dotCount 4 the frames run Loading., Loading.., Loading..., Loading....,
                    // then plain Loading, 500 ms apart by default.
                    if (dotIndex == dotCount) {
                        dotIndex = 0;
                        text = loadText;
                    }
                    else {
                        text = loadText + buildDots(++dotIndex);
                    }
                    // Text updates must run on the view's UI thread.
                    LoadingTextView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            setText(text);
                            invalidate();
                        }
                    });

                    // Re-sending from inside the handler keeps the loop going until stop removes
                    // the pending message.
                    sendEmptyMessageDelayed(0, animDelay);
                }
            };
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * The stopped flag makes repeated stop calls a no-op until start runs again.
     */
    public synchronized void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        // Posting makes the hide run later on the view's UI thread, where the stopped flag is
        // checked again.
        postDelayed(new Runnable() {
            public void run() {
                // A call to start since this stop keeps the view shown.
                if (stopped) {
                    setVisibility(View.GONE);
                }
            }
        }, 0);

        if (handler != null) {
            handler.removeMessages(0);
        }
        if (thread != null) {
            thread.quit();
        }
        // Clearing the handler lets the next start build a new thread, since a quit one cannot be
        // restarted.
        handler = null;
    }

    private String buildDots(int dotIndex) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < dotIndex; i++) {
            s.append(".");
        }
        return s.toString();
    }
}
