package com.zenbevo.oinkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.login.HttpClientHolder;
import backend.StandInServer;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.zenbevo.oinkey.design.pages.views.accountpage.AccountPageActivity;
import com.zenbevo.oinkey.design.pages.views.loginpage.LoginPageActivity;

import okhttp3.Dispatcher;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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
            "com.zenbevo.oinkey.sdks.login.platform.apple.AppleLoginManager", "app.login.twitter.AppleLoginHandler",
            "com.google.android.gms.auth.api.signin.internal.Storage", "com.google.android.gms.auth.api.signin.internal.zbn"};

    private SdkTestSupport() {
    }

    /**
     * Lets the previous test's requests in flight and pending frames finish against its own state, then clears
     * the SDK's static state and the messages the game received.
     */
    public static void reset() {
        Dispatcher dispatcher = HttpClientHolder.getClient().dispatcher();
        idleUntil("requests in flight", () -> dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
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
        OPENED.clear();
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

    /**
     * Clicks past the SDK's 500 ms click throttle. The throttle reads the wall clock, which the
     * looper's clock does not move, so its last click time is cleared as well.
     */
    public static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNotNull(view);
        try {
            Field last = Class.forName("app.ui.span.ThrottledClickListener").getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the activity that from started last, which must be of the given class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(controller);
        T activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    /** Destroys the activities opened by next() that have finished, as Android does after finish(). */
    public static void destroyFinished() {
        for (ActivityController<?> controller : OPENED) {
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays a RecyclerView of the page out on a tall screen, so every row has a view holder. */
    public static RecyclerView laidOut(Activity page, int id) {
        RecyclerView list = page.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** Presses a button (R.id.btn_ok or btn_cancel) of the SDK dialog shown with this tag on the activity. */
    public static void press(Activity on, String tag, int button) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) on.getFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, dialog);
        click(dialog.getDialog().findViewById(button));
    }

    /**
     * A first guest login through the SDK's pages (as GuestLoginTest shows step by step), from a
     * game started with guest login (startGame(3)); returns the account's mid.
     */
    public static String loginAsGuest(Activity game) {
        Oinkey.show(3);
        idleUntil("login page", () -> shadowOf(game).peekNextStartedActivity() != null);
        Activity page = next(game, LoginPageActivity.class);
        RecyclerView list = laidOut(page, R.id.rv_login);
        click(list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.iv_check));
        click(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_platform));
        press(page, "guestRemind", R.id.btn_ok);
        idleUntil("account page", () -> shadowOf(page).peekNextStartedActivity() != null);
        Activity accounts = next(page, AccountPageActivity.class);
        click(laidOut(accounts, R.id.rv_account).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_go_start));
        press(accounts, "Login", R.id.btn_ok);
        idleUntil("login", () -> Oinkey.isLogin());
        destroyFinished();
        return Oinkey.getMid();
    }
}
