package app.account;

/**
 * Countdown callbacks. remain carries the time still left.
 */
public interface TickListener {
    void onStart();

    void onTick(long remain);

    void onFinish();
}
