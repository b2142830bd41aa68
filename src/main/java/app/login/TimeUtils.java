package app.login;

/**
 * Countdown helpers: a deadline is stored as wall-clock milliseconds and read back as seconds left.
 */
public class TimeUtils {

    /**
     * The wall-clock time, in milliseconds, that lies the given number of seconds from now.
     */
    public static long futureTimeMillis(int seconds) {
        return System.currentTimeMillis() + seconds * 1000L;
    }

    /**
     * Whole seconds left until the given wall-clock time; zero or negative once it has passed
     * (an unset time of 0 is long past).
     */
    public static long secondsUntil(long timeMillis) {
        return (timeMillis - System.currentTimeMillis()) / 1000L;
    }
}
