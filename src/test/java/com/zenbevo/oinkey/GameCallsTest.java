/*
 * Robolectric tests of the SDK's static calls a game makes, checking what comes back. Each result
 * must arrive twice with the same JSON: as a Unity message to AndroidResolver.getMessage and
 * through the subscriber that startGame adds. received pairs each call with the message type that
 * follows it and waits for the next one. Cloud profile, service URL, token, share, language and
 * storage-directory calls are covered, as are error codes while the test server is stopped.
 */
package com.zenbevo.oinkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.unity3d.player.UnityPlayer;
import com.zenbevo.oinkey.core.serializables.PhoneCodeData;
import com.zenbevo.oinkey.design.pages.views.loginpage.LoginPageActivity;
import com.zenbevo.oinkey.design.pages.views.privacypage.PrivacyActivity;
import com.zenbevo.oinkey.sdks.login.platform.twitter.TwitterSdk;

import app.dialog.InputDialog;
import app.login2.LoginManager2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import state.AccountStore;

/** The calls a game makes through Oinkey, and what reaches it (Unity message and subscriber). */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {

    /**
     * Each subscriber callback is stored as event, a space, then message, so it can be compared
     * with the Unity payload.
     */
    private final List<String> subscribed = new ArrayList<>();

    /** A game with guest login, a subscriber, and a guest logged in through the SDK's pages. */
    private String loginGuest() {
        // Starts a game with guest login and returns the mid of the guest that SdkTestSupport logs
        // in through the SDK's pages.
        return SdkTestSupport.loginAsGuest(startGame(3));
    }

    private Activity startGame(int... platforms) {
        SdkTestSupport.server();
        Activity game = SdkTestSupport.startGame(platforms);
        // The subscriber collects every event for received to compare.
        Oinkey.addSubscriber((event, message) -> subscribed.add(event + " " + message));
        return game;
    }

    /** The next message of this type the game got, the same through Unity and the subscriber. */
    private JSONObject received(int type) throws Exception {
        // Only messages sent after this point count, so each call must be followed by its own
        // received before the next call is made.
        int from = UnityPlayer.sent.size();
        SdkTestSupport.idleUntil("message of type " + type, () -> UnityPlayer.sent.size() > from);
        String[] last = UnityPlayer.sent.get(UnityPlayer.sent.size() - 1);
        assertEquals("AndroidResolver", last[0]);
        assertEquals("getMessage", last[1]);
        // The latest subscriber entry must be the same payload under the getMessage event.
        assertEquals("getMessage " + last[2], subscribed.get(subscribed.size() - 1));
        JSONObject message = new JSONObject(last[2]);
        assertEquals(type, message.getInt("type"));
        return message;
    }

    @Test
    public void updateNameAndAvatarUploadTheCloudProfile() throws Exception {
        String mid = loginGuest();
        Oinkey.updateName("Piggy");
        JSONObject result = received(3).getJSONObject("result");
        assertEquals(mid, result.getString("mid"));
        assertEquals("Piggy", result.getString("nick"));

        Oinkey.updateAvatar("https://img.example/p.png");
        // An avatar update still reports the nick set just before it.
        result = received(3).getJSONObject("result");
        assertEquals(mid, result.getString("mid"));
        assertEquals("Piggy", result.getString("nick"));
        assertEquals("https://img.example/p.png", result.getString("imgUrl"));
    }

    @Test
    public void getCloudDataSendsTheAccountsProfile() throws Exception {
        String mid = loginGuest();
        Oinkey.updateName("Piggy");
        // The update's message is used up first, so the wait for type 4 starts after it.
        received(3);
        Oinkey.getCloudData();
        JSONArray list = received(4).getJSONArray("result");
        assertEquals(1, list.length());
        assertEquals(mid, list.getJSONObject(0).getString("mid"));
        assertEquals("Piggy", list.getJSONObject(0).getString("nick"));
    }

    @Test
    public void getCloudDataListSendsTheProfilesOfKnownMids() throws Exception {
        String first = loginGuest();
        Oinkey.updateName("First");
        received(3);
        // A second guest: the stored guest key dropped, the SDK's guest login call again (fast login).
        AccountStore.getInstance().setImmediatelyKey(null);
        Oinkey.setFastLogin(true);
        LoginManager2.getInstance().loginWithToken("", LoginType.IMMEDIATELY);
        SdkTestSupport.idleUntil("second login", () -> !first.equals(Oinkey.getMid()));
        String second = Oinkey.getMid();
        // A mid the server does not know is left out, and the list keeps the order of the known
        // mids asked for.
        Oinkey.getCloudDataList(new String[]{first, second, "999"});
        JSONArray list = received(4).getJSONArray("result");
        assertEquals(2, list.length());
        assertEquals(first, list.getJSONObject(0).getString("mid"));
        assertEquals("First", list.getJSONObject(0).getString("nick"));
        assertEquals(second, list.getJSONObject(1).getString("mid"));
    }

    @Test
    public void getServiceUrlSendsTheWaYiServiceData() throws Exception {
        String mid = loginGuest();
        Oinkey.setGameId("77");
        Oinkey.setManufacturerId("maker-5");
        Oinkey.getServiceUrl("server-a");
        JSONObject result = received(5).getJSONObject("result");
        // The game id set as a string comes back as the number 77, and the mid comes back as a
        // long.
        assertEquals(77, result.getInt("gid"));
        assertEquals(Long.parseLong(mid), result.getLong("mid"));
        assertEquals("maker-5", result.getString("pid"));
        assertEquals(AccountStore.getInstance().getImmediatelyKey(), result.getString("uid"));
        assertTrue(result.getString("url").endsWith("&servername=server-a"));
    }

    @Test
    public void obtainTokenSendsThePlatformsToken() throws Exception {
        // 2 and 8 are the platform values asserted below as the Facebook and Twitter login types.
        Activity game = startGame(2, 8);
        FacebookSdk.sdkInitialize(game.getApplicationContext());
        // The current Facebook token is set on its SDK directly, with no real sign-in.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-user",
                null, null, null, null, null, null, null));
        Oinkey.obtainToken(LoginType.FACEBOOK.getValue());
        JSONObject result = received(2).getJSONObject("result");
        assertEquals(2, result.getInt("loginType"));
        assertEquals("fb-token", result.getString("token"));

        // Twitter: the session the Twitter sign-in stored, restored when its SDK starts.
        SdkTestSupport.storeTwitterSession(game, "tw-token", "tw-secret");
        // The Twitter SDK reads its stored session when it starts, so it is started again after
        // the session is written.
        restartTwitterSdk(game);
        Oinkey.obtainToken(LoginType.TWITTER.getValue());
        result = received(2).getJSONObject("result");
        assertEquals(8, result.getInt("loginType"));
        // Unlike Facebook's plain string, the Twitter token arrives as an object with token and
        // tokenSecret.
        assertEquals("tw-token", result.getJSONObject("token").getString("token"));
        assertEquals("tw-secret", result.getJSONObject("token").getString("tokenSecret"));
    }

    @Test
    public void shareOpensFacebookShareDialogOrTweetIntent() {
        Activity game = startGame(2, 8);
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        FacebookSdk.sdkInitialize(game.getApplicationContext());
        Oinkey.share(LoginType.FACEBOOK.getValue(), "Watch this", "https://youtu.be/abc");
        Intent facebook = shadowOf(game).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        Bundle feed = facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
        assertEquals("Watch this", feed.getString("quote"));
        assertEquals("https://youtu.be/abc", feed.getString("link"));

        Oinkey.share(LoginType.TWITTER.getValue(), "Watch this", "https://youtu.be/abc");
        Intent tweet = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        // Text and link are form-encoded: the space becomes '+', and ':' and '/' are
        // percent-encoded.
        assertEquals("https://twitter.com/intent/tweet?text=Watch+this&url=https%3A%2F%2Fyoutu.be%2Fabc",
                tweet.getDataString());
    }

    @Test
    public void setLanguageReachesServersAndScreens() {
        Activity game = startGame(3, 103);
        LoginPageActivity page = openLoginPage(game);
        // The check in row 3 is ticked before the phone button in row 2 is used; row 3 also holds
        // the agreement text read further down.
        SdkTestSupport.tap(page, R.id.rv_login, 3, R.id.iv_check);
        assertEquals("Taiwan", phoneDialogFirstCountry(page));

        Oinkey.setLanguage(OinKeyLanguage.JAPANESE.getValue());
        // The login page is opened again so that it is built under the new language.
        page = openLoginPage(game);
        assertEquals(Locale.JAPAN, page.getResources().getConfiguration().getLocales().get(0));
        assertEquals("Play now", SdkTestSupport.text(SdkTestSupport.row(page, R.id.rv_login, 1), R.id.btn_platform));
        assertEquals("台湾", phoneDialogFirstCountry(page));

        TextView agreement = SdkTestSupport.row(page, R.id.rv_login, 3).findViewById(R.id.tv_check_content);
        ClickableSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class);
        // Follows the first link in the agreement text, which opens the privacy page.
        links[0].onClick(agreement);
        PrivacyActivity privacy = SdkTestSupport.next(page, PrivacyActivity.class);
        WebView web = privacy.findViewById(R.id.webviewPrivatePolicy);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("?l=jp&p="));
    }

    @Test
    public void fileAndCacheDirsAreExternalOnlyWhileStorageIsMounted() {
        Context app = SdkTestSupport.startGame(3).getApplicationContext();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // While storage is unmounted, both directories fall back to the app's internal ones.
        assertEquals(app.getFilesDir().getAbsolutePath(), Oinkey.getFileDir());
        assertEquals(app.getCacheDir().getAbsolutePath(), Oinkey.getCacheDir());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(app.getExternalFilesDir(null).getAbsolutePath(), Oinkey.getFileDir());
        assertEquals(app.getExternalCacheDir().getAbsolutePath(), Oinkey.getCacheDir());
    }

    @Test
    public void cloudAndServiceErrorsReachTheGame() throws Exception {
        loginGuest();
        Oinkey.updateName("");
        // An empty name is refused with error code 1 before the server is stopped.
        assertEquals(1, received(3).getInt("errorCode"));

        SdkTestSupport.server().stop();
        try {
            Oinkey.updateAvatar("https://img.example/p.png");
            assertEquals(5, received(3).getInt("errorCode"));
            Oinkey.getCloudData();
            assertEquals(5, received(4).getInt("errorCode"));
            Oinkey.getCloudDataList(new String[]{Oinkey.getMid()});
            assertEquals(5, received(4).getInt("errorCode"));
            Oinkey.getServiceUrl("server-a");
            // With no server, cloud calls report 5 and the service URL call reports -1.
            assertEquals(-1, received(5).getInt("errorCode"));
        } finally {
            // Restarts the test server even when an assertion above fails.
            SdkTestSupport.server();
        }
    }

    private static LoginPageActivity openLoginPage(Activity game) {
        // Switching account opens the SDK's login page on top of the game.
        Oinkey.showSwitchAccount();
        return SdkTestSupport.next(game, LoginPageActivity.class);
    }

    /** Taps the phone button and reads the first country the phone dialog offers, then cancels it. */
    private static String phoneDialogFirstCountry(LoginPageActivity page) {
        // The button in row 2 opens the phone dialog, and the country spinner's selected item is a
        // PhoneCodeData.
        SdkTestSupport.tap(page, R.id.rv_login, 2, R.id.btn_platform);
        InputDialog dialog = SdkTestSupport.dialog(page, "loginWithPhone");
        Spinner spinner = dialog.findView(R.id.MessageSpinner);
        String name = ((PhoneCodeData) spinner.getSelectedItem()).name;
        // Cancelling closes the dialog, so the login page can be reopened cleanly afterwards.
        SdkTestSupport.press(dialog, R.id.btn_cancel);
        return name;
    }

    /** Starts the Twitter SDK again, so that it reads the session stored since. */
    private static void restartTwitterSdk(Activity game) throws Exception {
        // The static initialized flag is cleared through reflection; otherwise init would return
        // without reading the session again.
        Field initialized = TwitterSdk.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
        Field session = Class.forName(TwitterSdk.class.getPackage().getName() + ".TwitterSession")
                .getDeclaredField("instance");
        session.setAccessible(true);
        // The TwitterSession singleton is cleared too, so init builds a new one from the stored
        // session.
        session.set(null, null);
        TwitterSdk.init(game, null);
    }
}
