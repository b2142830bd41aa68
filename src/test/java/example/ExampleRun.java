package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import backend.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the example under Robolectric as the Android host, against the stand-in server, and prints
 * each SDK screen the game opens. Not part of the test suite: run it with the command in README.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        StandInServer.startOnce(StandInServer.PORT);
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 250 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(game).getNextStartedActivity();
            Thread.sleep(20);
        }
        System.out.println("SDK screen on top: " + (next == null ? "none" : next.getComponent().getClassName()));
        if (next != null) {
            Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class), next).setup();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
