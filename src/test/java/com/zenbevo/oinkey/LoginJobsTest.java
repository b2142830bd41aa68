/*
 * Tests the phone login (platform 103) together with the account page, SMS-locked accounts,
 * privacy version checks, fast login, auto login and the refused calls. The private helpers at the
 * end first set up accounts on the test server. They do this by posting forms straight to its
 * /test/ endpoints with HttpURLConnection, and then open the SDK pages through SdkTestSupport. The
 * order of setup matters for row positions: phoneAccounts must run before guestBoundToPhone, and
 * openLoginPage must set game 77 so the account page sorts accounts into played and other
 * sections.
 */
package com.zenbevo.oinkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static com.zenbevo.oinkey.SdkTestSupport.click;
import static com.zenbevo.oinkey.SdkTestSupport.dialog;
import static com.zenbevo.oinkey.SdkTestSupport.idleUntil;
import static com.zenbevo.oinkey.SdkTestSupport.next;
import static com.zenbevo.oinkey.SdkTestSupport.opened;
import static com.zenbevo.oinkey.SdkTestSupport.press;
import static com.zenbevo.oinkey.SdkTestSupport.row;
import static com.zenbevo.oinkey.SdkTestSupport.server;
import static com.zenbevo.oinkey.SdkTestSupport.tap;
import static com.zenbevo.oinkey.SdkTestSupport.text;
import static com.zenbevo.oinkey.SdkTestSupport.type;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenbevo.oinkey.core.serializables.PhoneCodeData;
import com.zenbevo.oinkey.design.pages.views.accountinfopage.AccountInfoActivity;
import com.zenbevo.oinkey.design.pages.views.accountpage.AccountPageActivity;
import com.zenbevo.oinkey.design.pages.views.loginpage.LoginPageActivity;
import com.zenbevo.oinkey.design.pages.views.privacypage.CheckPrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.unity3d.player.UnityPlayer;

import app.dialog.InputDialog;
import app.login.HttpClientHolder;
import backend.StandInServer;
import state.AccountStore;
import state.SessionValue;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /** Each test its own phone: the stand-in keeps its accounts for the whole run. */
    private final String phone = "+88691" + (1000000 + new java.util.Random().nextInt(9000000));

    @Test
    public void phoneLoginSendsSmsVerifiesCodeAndStoresMachineCode() {
        // With platforms 3 and 103, row 1 is the first platform, row 2 the phone platform and row
        // 3 the check box.
        LoginPageActivity page = openLoginPage(3, 103);
        tap(page, R.id.rv_login, 2, R.id.btn_platform);
        InputDialog dialog = dialog(page, "loginWithPhone");
        Spinner spinner = dialog.getDialog().findViewById(R.id.MessageSpinner);
        assertTrue(spinner.getAdapter().getCount() > 0);
        assertEquals("TW", ((PhoneCodeData) spinner.getSelectedItem()).countryCode);

        // "12" is too short: the format error shows and the dialog stays open.
        type(dialog, "12");
        press(dialog, R.id.btn_ok);
        assertEquals(page.getString(R.string.PhoneNumberFormatError), text(dialog, R.id.tv_error));
        assertTrue(dialog.isAdded());

        type(dialog, "0" + phone.substring(4));
        press(dialog, R.id.btn_ok);
        InputDialog verify = dialog(page, "smsVerify");
        assertFalse(dialog.isAdded());
        // The resend countdown starts in the fifties and OK stays disabled until it ends.
        assertTrue(text(verify, R.id.MessageTime).matches("Resend in 5\\d s"));
        assertFalse(verify.getDialog().findViewById(R.id.btn_ok).isEnabled());
        String code = server().lastSmsCode(phone);
        assertNotNull(code);

        // Picks a code certain to differ from the real one, so the server answers with
        // ErrorNumber6.
        type(verify, code.equals("000000") ? "111111" : "000000");
        press(verify, R.id.btn_ok);
        idleUntil("wrong-code error", () -> verify.getDialog().findViewById(R.id.tv_error).isShown());
        assertEquals(page.getString(R.string.ErrorNumber6), text(verify, R.id.tv_error));

        type(verify, code);
        press(verify, R.id.btn_ok);
        // A successful verify stores the machine code before the account page opens; the bound
        // number is the full international form.
        idleUntil("machine code", () -> !AccountStore.getInstance().getMachineCode().isEmpty());
        next(page, AccountPageActivity.class);
        assertEquals(phone, AccountStore.getInstance().getAccounts().get(0).bindPhoneNumber);
    }

    @Test
    public void accountPageShowsSectionsAndNewGameAccountEntersAfterAlert() {
        // The earlier account has played game 77 and the guest has not, so the page shows title,
        // earlier row, other title, guest row: 4 items.
        JsonObject earlier = phoneAccounts();
        JsonObject guest = first(guestBoundToPhone());
        // Uploading a nickname gives the guest row a profile name ("Nick") to show.
        post("profile/upload", "mid", guest.get("mid").getAsString(), "dataType", "暱稱", "data", "Nick");
        AccountPageActivity page = openAccountPage(earlier.get("io機碼").getAsString());

        // Profiles load asynchronously after the list appears.
        idleUntil("profiles", () -> AccountStore.getInstance().getAccounts().get(1).profile != null);
        assertEquals(4, SdkTestSupport.laidOut(page, R.id.rv_account).getAdapter().getItemCount());
        assertEquals(phone, text(row(page, R.id.rv_account, 1), R.id.tv_user_name));
        assertEquals(page.getString(R.string.otherTitle), text(row(page, R.id.rv_account, 2), R.id.tv_content));
        assertEquals("Nick", text(row(page, R.id.rv_account, 3), R.id.tv_user_name));

        // iv_more opens the account info page with that row's mid as account_id.
        tap(page, R.id.rv_account, 1, R.id.iv_more);
        Intent more = shadowOf(page).getNextStartedActivity();
        assertEquals(AccountInfoActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(first(earlier).get("mid").getAsString(), more.getStringExtra("account_id"));

        // A not-yet-played account asks first with the NewGameTitle alert.
        tap(page, R.id.rv_account, 3, R.id.btn_go_start);
        InputDialog alert = dialog(page, "Login");
        assertEquals(page.getString(R.string.NewGameTitle), text(alert, R.id.tv_title));
        press(alert, R.id.btn_ok);
        idleUntil("login", Oinkey::isLogin);
        assertEquals(guest.get("mid").getAsString(), Oinkey.getMid());
        assertEquals(103, Oinkey.getLoginPlatformType());
        assertTrue(page.isFinishing());
    }

    @Test
    public void smsLockedAccountLogsInWithTheCodeSentToItsPhone() {
        JsonObject earlier = phoneAccounts();
        String mid = smsLock(earlier);
        AccountPageActivity page = openAccountPage(earlier.get("io機碼").getAsString());

        // An SMS-locked account opens smsVerify naming its phone instead of logging in.
        tap(page, R.id.rv_account, 1, R.id.btn_go_play);
        InputDialog verify = dialog(page, "smsVerify");
        assertFalse(Oinkey.isLogin());
        assertTrue(text(verify, R.id.tv_content).contains(phone));
        type(verify, server().lastSmsCode(phone));
        press(verify, R.id.btn_ok);
        idleUntil("login", Oinkey::isLogin);
        assertEquals(mid, Oinkey.getMid());
        assertTrue(page.isFinishing());
    }

    @Test
    public void cancellingTheVerifyDialogMakesTheNextLoginWait() {
        JsonObject earlier = phoneAccounts();
        smsLock(earlier);
        AccountPageActivity page = openAccountPage(earlier.get("io機碼").getAsString());
        View enter = row(page, R.id.rv_account, 1).findViewById(R.id.btn_go_play);
        click(enter);
        InputDialog verify = dialog(page, "smsVerify");
        // After 20 s of the countdown, cancelling stores the remaining wait, expected between 30
        // and 40 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        press(verify, R.id.btn_cancel);
        assertFalse(verify.isAdded());
        long left = AccountStore.getInstance().getLocalTime();
        assertTrue("left " + left, left > 30 && left < 40);

        // A second tap within that wait shows showWaitDialog, not a new verify; idling the stored
        // time plus one second dismisses it.
        click(enter);
        InputDialog wait = dialog(page, "showWaitDialog");
        assertNull(page.getFragmentManager().findFragmentByTag("smsVerify"));
        assertEquals(page.getString(R.string.UnableLoginGameTitle), text(wait, R.id.tv_title));
        assertFalse(Oinkey.isLogin());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(left + 1));
        assertFalse(wait.isAdded());
    }

    @Test
    public void newerPrivacyVersionAsksAgainAgreeingStoresItAndDecliningLeaves() {
        StandInServer server = server();
        // The server keeps its state for the whole run, so the version is restored in finally.
        long version = server.getPrivacyVersion();
        Activity game = SdkTestSupport.startGame(3);
        Oinkey.show(3);
        // The first show stores the server's current version once the login page starts.
        idleUntil("login page", () -> shadowOf(game).getNextStartedActivity() != null);
        assertEquals(version, AccountStore.getInstance().getPrivacyVersion());
        try {
            server.setPrivacyVersion(version + 1);
            CheckPrivacyActivity check = showPrivacyCheck(game);
            // a part of the terms page (an image) that fails to load leaves the page shown
            WebView web = check.findViewById(R.id.webView);
            WebViewClient client = shadowOf(web).getWebViewClient();
            // Every method of the proxy request answers false, so the error concerns a request
            // that is not the main frame and the page stays visible.
            client.onReceivedError(web, (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false), null);
            client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
            assertEquals(View.VISIBLE, web.getVisibility());
            click(check.findViewById(R.id.btn_confirm));
            assertEquals(version + 1, AccountStore.getInstance().getPrivacyVersion());
            assertTrue(check.isFinishing());
            // After agreeing, the login page opens with switch false.
            assertFalse(next(check, LoginPageActivity.class).getIntent().getBooleanExtra("switch", true));

            // Declining a newer version starts no page and keeps the stored version at version +
            // 1.
            server.setPrivacyVersion(version + 2);
            check = showPrivacyCheck(game);
            click(check.findViewById(R.id.btn_cancel));
            assertTrue(check.isFinishing());
            assertNull(shadowOf(check).getNextStartedActivity());
            assertEquals(version + 1, AccountStore.getInstance().getPrivacyVersion());
        } finally {
            server.setPrivacyVersion(version);
        }
    }

    @Test
    public void fastLoginWithOneAccountSkipsTheAccountPage() {
        // With exactly one account, fast login starts no account page, saves type 103 and sends
        // Unity one message.
        LoginPageActivity login = fastLogin();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(login.isFinishing());
        assertEquals(103, AccountStore.getInstance().getSavedLoginType());
        assertEquals(1, UnityPlayer.sent.size());
    }

    @Test
    public void autoLoginSkipsTheLoginPageUnlessSwitchingAndClearEndsIt() {
        fastLogin();
        String mid = Oinkey.getMid();
        // With auto login on, showSwitchAccount still opens the login page (switch true) and logs
        // nobody in.
        Activity game = SdkTestSupport.startGame(103);
        Oinkey.setAutoLogin(true);
        Oinkey.showSwitchAccount();
        LoginPageActivity page = next(game, LoginPageActivity.class);
        assertTrue(page.getIntent().getBooleanExtra("switch", false));
        // Waiting until no HTTP calls remain keeps the not-logged-in check from running too early.
        idleUntil("no requests", () -> HttpClientHolder.getClient().dispatcher().runningCallsCount() == 0);
        assertFalse(Oinkey.isLogin());

        // show(-1) with auto login reuses the saved account: no page, one message, the same mid.
        Oinkey.show(-1);
        idleUntil("auto login", Oinkey::isLogin);
        assertEquals(mid, Oinkey.getMid());
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(1, UnityPlayer.sent.size());

        // clear also drops the privacy agreement and the session value, so the next show opens the
        // login page.
        Oinkey.clear();
        assertFalse(Oinkey.isLogin());
        assertFalse(AccountStore.getInstance().isPrivacyAgreed());
        assertNull(SessionValue.getInstance().getValue());
        Oinkey.show(-1);
        opened(game, LoginPageActivity.class);
    }

    @Test
    public void unknownMachineCodeShowsTheServerErrorAndIsDropped() {
        LoginPageActivity page = openLoginPage(103);
        // A machine code the server does not know gives ErrorNumber10 and is removed, so the next
        // tap asks for a phone again.
        AccountStore.getInstance().setMachineCode("0123456789ABCDEF");
        tap(page, R.id.rv_login, 1, R.id.btn_platform);
        idleUntil("machine code dropped", () -> AccountStore.getInstance().getMachineCode().isEmpty());
        InputDialog error = dialog(page, null);
        assertEquals(page.getString(R.string.ErrorNumber10), text(error, R.id.tv_content));
        press(error, R.id.btn_ok);
        tap(page, R.id.rv_login, 1, R.id.btn_platform);
        dialog(page, "loginWithPhone");
    }

    @Test
    public void verifyCodeCanBeResentOnceTheCountdownEnds() {
        LoginPageActivity page = openLoginPage(103);
        tap(page, R.id.rv_login, 1, R.id.btn_platform);
        InputDialog dialog = dialog(page, "loginWithPhone");
        type(dialog, "0" + phone.substring(4));
        press(dialog, R.id.btn_ok);
        InputDialog verify = dialog(page, "smsVerify");
        String first = server().lastSmsCode(phone);
        // After 61 s the countdown is over: OK is enabled, reads Revalidate, and pressing it sends
        // a new code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(verify.getDialog().findViewById(R.id.btn_ok).isEnabled());
        assertEquals(page.getString(R.string.Revalidate), text(verify, R.id.btn_ok));
        press(verify, R.id.btn_ok);
        idleUntil("new code", () -> !first.equals(server().lastSmsCode(phone)));
        InputDialog again = dialog(page, "smsVerify", verify);
        assertFalse(again.getDialog().findViewById(R.id.btn_ok).isEnabled());
    }

    @Test
    public void autoLoginWhoseSavedAccountIsGoneAsksToLogInAgain() {
        JsonObject earlier = phoneAccounts();
        // The bound guest's machine code opens a page whose row 1 is the earlier phone account.
        String machineCode = guestBoundToPhone().get("io機碼").getAsString();
        AccountPageActivity page = openAccountPage(machineCode);
        tap(page, R.id.rv_account, 1, R.id.btn_go_play);
        idleUntil("login", Oinkey::isLogin);
        String mid = first(earlier).get("mid").getAsString();
        assertEquals(mid, Oinkey.getMid());
        // Unbinding the phone on the server, in two steps with the SMS code, takes away the
        // account the auto login saved.
        post("manage/unbindPhoneSMS", "mid", mid, "mKey", first(earlier).get("mKey").getAsString());
        post("manage/unbindPhoneVerify", "mid", mid, "mKey", first(earlier).get("mKey").getAsString(), "驗證碼", server().lastSmsCode(phone));

        Activity game = SdkTestSupport.startGame(103);
        Oinkey.setAutoLogin(true);
        Oinkey.show(-1);
        // Auto login then shows autoLoginError, resets the saved login type to -1, and after OK
        // opens the login page.
        InputDialog error = dialog(game, null);
        assertEquals(game.getString(R.string.autoLoginError), text(error, R.id.tv_content));
        assertEquals(-1, AccountStore.getInstance().getSavedLoginType());
        press(error, R.id.btn_ok);
        opened(game, LoginPageActivity.class);
        assertFalse(Oinkey.isLogin());
    }

    @Test
    public void shortcutsNeedTheirConditions() {
        // No agreement: a platform tap only warns.
        LoginPageActivity page = openLoginPage(103);
        // openLoginPage already ticked the box, so this tap unticks it.
        tap(page, R.id.rv_login, 2, R.id.iv_check);
        tap(page, R.id.rv_login, 1, R.id.btn_platform);
        dialog(page, "showLoginWarring");
        assertNull(page.getFragmentManager().findFragmentByTag("loginWithPhone"));
        // Fast login with two accounts on the phone still shows the account page.
        JsonObject earlier = phoneAccounts();
        // Two accounts now share the phone, so fast login still shows the account page.
        guestBoundToPhone();
        page = openLoginPage(103);
        Oinkey.setFastLogin(true);
        AccountStore.getInstance().setMachineCode(earlier.get("io機碼").getAsString());
        tap(page, R.id.rv_login, 1, R.id.btn_platform);
        opened(page, AccountPageActivity.class);
        assertFalse(Oinkey.isLogin());
    }

    @Test
    public void callsBeforeInitialOrWithoutPlatformsAreRefused() {
        // After reset, show, showSwitchAccount and clear throw IllegalArgumentException, and
        // getServiceUrl sends Unity nothing; a game with no platforms still refuses
        // showSwitchAccount.
        SdkTestSupport.reset();
        for (Runnable call : new Runnable[]{() -> Oinkey.show(3), Oinkey::showSwitchAccount, Oinkey::clear}) {
            assertThrows(IllegalArgumentException.class, call::run);
        }
        Oinkey.getServiceUrl("server-a");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UnityPlayer.sent.isEmpty());
        SdkTestSupport.startGame();
        assertThrows(IllegalArgumentException.class, Oinkey::showSwitchAccount);
    }

    // ------------------------------------------------------------------------------------------

    /** A phone account that has played game 77 (recorded), made on the stand-in as an earlier run would. */
    private JsonObject phoneAccounts() {
        // The SMS request then the verify with the last code create the account; the login with
        // game 77 records it as played there.
        post("account/phoneSMS", "門號", phone);
        JsonObject result = post("account/phoneVerify", "門號", phone, "驗證碼", server().lastSmsCode(phone),
                "裝置名稱", "other device", "遊戲編號", "77");
        JsonObject account = first(result);
        post("account/login", "mid", account.get("mid").getAsString(), "mKey", account.get("mKey").getAsString(), "遊戲編號", "77");
        return result;
    }

    /** Turns on the SMS login lock of the phone's account through the stand-in's own endpoints; returns its mid. */
    private String smsLock(JsonObject earlier) {
        JsonObject account = first(earlier);
        String mid = account.get("mid").getAsString();
        String mKey = account.get("mKey").getAsString();
        // The lock is turned on in two steps: request an SMS, then verify with its code.
        post("manage/loginModeSMS", "mid", mid, "mKey", mKey);
        post("manage/loginModeSMSVerify", "mid", mid, "mKey", mKey, "驗證碼", server().lastSmsCode(phone));
        return mid;
    }

    private static CheckPrivacyActivity showPrivacyCheck(Activity game) {
        Oinkey.show(3);
        return opened(game, CheckPrivacyActivity.class);
    }

    /** A first launch: fast login by phone (machine code from an earlier run) with its one account. */
    private LoginPageActivity fastLogin() {
        // The machine code comes from a login made outside the SDK, so the SDK tap finds exactly
        // that one account.
        String machineCode = phoneAccounts().get("io機碼").getAsString();
        LoginPageActivity login = openLoginPage(103);
        Oinkey.setFastLogin(true);
        AccountStore.getInstance().setMachineCode(machineCode);
        tap(login, R.id.rv_login, 1, R.id.btn_platform);
        idleUntil("login", Oinkey::isLogin);
        return login;
    }

    /** A guest account bound to the phone that has not played game 77 (new): first of the answer, with its device. */
    private JsonObject guestBoundToPhone() {
        // Makes a new account with 帳號型態 "3" and an empty id, then binds the shared phone to it in
        // two SMS steps.
        JsonObject guest = first(post("account/getAccount", "帳號型態", "3", "id", ""));
        String mid = guest.get("mid").getAsString();
        String mKey = guest.get("mKey").getAsString();
        post("manage/bindPhoneSMS", "mid", mid, "mKey", mKey, "門號", phone);
        return post("manage/bindPhoneVerify", "mid", mid, "mKey", mKey, "驗證碼", server().lastSmsCode(phone), "裝置名稱", "x");
    }

    /** Phone login with the machine code an earlier login stored: straight to the account page. */
    private static AccountPageActivity openAccountPage(String machineCode) {
        LoginPageActivity login = openLoginPage(103);
        AccountStore.getInstance().setMachineCode(machineCode);
        tap(login, R.id.rv_login, 1, R.id.btn_platform);
        return opened(login, AccountPageActivity.class);
    }

    /** A request to the stand-in server, as another device or an earlier run would send it. */
    private static JsonObject post(String path, String... form) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < form.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(URLEncoder.encode(form[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(form[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server().getPort()
                    + "/test/" + path).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            try (InputStream in = c.getInputStream()) {
                JsonObject answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                // An answer passes when it has no state or a positive state; an IOException
                // becomes an AssertionError so the test fails with its cause.
                assertTrue(path + " " + answer, answer.get("state") == null || answer.get("state").getAsInt() > 0);
                return answer;
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The login page as a player gets it from Oinkey.showSwitchAccount, with the terms agreed. */
    private static LoginPageActivity openLoginPage(int... platforms) {
        // The check box sits after the platform rows: for (103) it is row 2. Game 77 matches the
        // accounts made by the helpers.
        server();
        Activity game = SdkTestSupport.startGame(platforms);
        Oinkey.setGameId("77");
        Oinkey.showSwitchAccount();
        LoginPageActivity page = next(game, LoginPageActivity.class);
        tap(page, R.id.rv_login, platforms.length + 1, R.id.iv_check);
        return page;
    }

    private static JsonObject first(JsonObject accounts) {
        // Takes the first element of the 帳號s array; an empty array throws
        // IndexOutOfBoundsException.
        return accounts.getAsJsonArray("帳號s").get(0).getAsJsonObject();
    }
}
