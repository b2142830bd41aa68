package com.zenbevo.oinkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import backend.StandInServer;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Stack;
import java.util.function.BooleanSupplier;

/**
 * Test plumbing: the SDK keeps its state in static singletons, which outlive a Robolectric test, so
 * each test starts from reset(); the stand-in server runs once per JVM.
 */
public final class SdkTestSupport {

    private static final String[] SINGLETONS = {
            "com.zenbevo.oinkey.Oinkey", "state.AccountStore", "state.OinKeyConfig", "state.SessionValue",
            "state.ActivityStack", "state.LoginManager2", "app.login2.LoginManager2", "prefs.PrefsManager",
            "request.RequestManager2", "app.dialog.DialogManager2", "app.dialog.DialogManager",
            "com.zenbevo.oinkey.sdks.report.ReportBuilderFactory", "app.ui.span.ThrottledClickListener",
            "com.zenbevo.oinkey.sdks.login.platform.twitter.TwitterSdk",
            "com.zenbevo.oinkey.sdks.login.platform.twitter.TwitterSession",
            "com.zenbevo.oinkey.sdks.login.platform.twitter.TwitterLoginManager",
            "com.zenbevo.oinkey.sdks.login.platform.apple.AppleSdk",
            "com.zenbevo.oinkey.sdks.login.platform.apple.AppleLoginManager", "app.login.twitter.AppleLoginHandler"};

    private SdkTestSupport() {
    }

    /** Clears the SDK's static state and the messages the game received. */
    public static void reset() {
        try {
            for (String name : SINGLETONS) {
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (!Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
                        continue;
                    }
                    field.setAccessible(true);
                    Class<?> type = field.getType();
                    if (type == Stack.class) {
                        field.set(null, new Stack<>());
                    } else if (type == long.class) {
                        field.setLong(null, 0);
                    } else if (type == boolean.class) {
                        field.setBoolean(null, false);
                    } else if (!type.isPrimitive()) {
                        field.set(null, null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        UnityPlayer.sent.clear();
    }

    public static StandInServer server() {
        try {
            return StandInServer.startOnce(StandInServer.PORT);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A game activity with the SDK initialized on it, as the Unity host does. */
    public static Activity startGame(int... platforms) {
        reset();
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        Oinkey.initial(game);
        Oinkey.setLoginPlatform(platforms);
        return game;
    }

    /** Runs the main looper (and so background answers posted to it) until the condition holds. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long deadline = System.nanoTime() + 15_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static long lastClick;

    /** Clicks past the SDK's 500 ms click throttle (it reads the wall clock, which idling does not move). */
    public static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        long wait = lastClick + 510 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        lastClick = System.currentTimeMillis();
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the activity that from started last, which must be of the given class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
