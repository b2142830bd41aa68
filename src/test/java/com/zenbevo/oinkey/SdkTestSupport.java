package com.zenbevo.oinkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.InputDialog;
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
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Stack;
import java.util.function.BooleanSupplier;

/**
 * Test plumbing: the SDK keeps its state in static singletons, which outlive a Robolectric test, so
 * each test starts from reset(); the stand-in server runs once per JVM.
 */
public final class SdkTestSupport {

    private static final String[] SINGLETONS = {
            "com.zenbevo.oinkey.Oinkey", "state.AccountStore", "state.OinKeyConfig", "state.SessionValue",
            "state.ActivityStack", "state.LoginPlatformRegistry", "app.login2.LoginManager2", "prefs.PrefsManager",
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
        press(dialog(on, tag), button);
    }

    /**
     * A first guest login through the SDK's pages (as GuestLoginTest shows step by step), from a
     * game started with guest login (startGame(3)); returns the account's mid.
     */
    public static String loginAsGuest(Activity game) {
        Activity page = showAndTapGuest(game);
        press(page, "guestRemind", R.id.btn_ok);
        Activity accounts = opened(page, AccountPageActivity.class);
        tap(accounts, R.id.rv_account, 1, R.id.btn_go_start);
        press(accounts, "Login", R.id.btn_ok);
        idleUntil("login", () -> Oinkey.isLogin());
        destroyFinished();
        return Oinkey.getMid();
    }

    /** Oinkey.show(3) up to the login page (guest only), with the privacy mark ticked and the guest button tapped. */
    public static LoginPageActivity showAndTapGuest(Activity from) {
        Oinkey.show(3);
        LoginPageActivity page = opened(from, LoginPageActivity.class);
        tap(page, R.id.rv_login, 2, R.id.iv_check);
        tap(page, R.id.rv_login, 1, R.id.btn_platform);
        return page;
    }

    /** Waits for the activity started from this one (answers come in the background) and opens it. */
    public static <T extends Activity> T opened(Activity from, Class<T> type) {
        idleUntil(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, type);
    }

    /** The view of a row of the page's list, laid out (laidOut). */
    public static View row(Activity page, int listId, int position) {
        return laidOut(page, listId).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the view of that id in a row of the page's list. */
    public static void tap(Activity page, int listId, int position, int viewId) {
        click(row(page, listId, position).findViewById(viewId));
    }

    /** Waits for the SDK dialog shown on the activity with this tag (null: shown without one), other than the ones given. */
    public static InputDialog dialog(Activity on, String tag, InputDialog... not) {
        InputDialog[] found = new InputDialog[1];
        idleUntil("dialog " + tag, () -> on.getFragmentManager().getFragments().stream().anyMatch(f ->
                f instanceof InputDialog && Objects.equals(tag, f.getTag()) && ((InputDialog) f).getDialog() != null
                        && !Arrays.asList(not).contains(found[0] = (InputDialog) f)));
        return found[0];
    }

    /** Presses a button of the dialog, which must be enabled as a player's tap needs. */
    public static void press(InputDialog dialog, int button) {
        View view = dialog.findView(button);
        assertTrue(dialog.getTag() + " button enabled", view.isEnabled());
        click(view);
    }

    public static void type(InputDialog dialog, String text) {
        ((EditText) dialog.findView(R.id.MessageEditText)).setText(text);
    }

    public static String text(InputDialog dialog, int id) {
        return text(dialog.getView(), id);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A Twitter session as an earlier Twitter sign-in stored it: the token store the Twitter SDK reads when it starts. */
    public static void storeTwitterSession(Context context, String token, String secret) {
        context.getSharedPreferences("com.twitter.AccessTokenManager.SharedPreferences", Context.MODE_PRIVATE).edit()
                .putString("com.twitter.AccessTokenManager.CachedAccessToken",
                        "{\"token\":\"" + token + "\",\"secretToken\":\"" + secret + "\"}").commit();
    }
}
