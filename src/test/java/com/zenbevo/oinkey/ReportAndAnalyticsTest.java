/*
 * Checks that the SDK sends an encrypted crash report and exits with status 2 when any thread
 * throws, and that a failed silent Google sign-in sends an error report. It also checks that
 * screens, actions and events reach analytics under the session value. The StandInServer is shared
 * by every test in the JVM and keeps earlier reports, so each test reads the count first and then
 * waits for the next report by 1-based position.
 */
package com.zenbevo.oinkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import backend.StandInServer;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.zenbevo.oinkey.design.pages.views.loginpage.LoginPageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.security.Permission;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import state.AccountStore;
import state.SessionValue;
import tgio.rncryptor.RNCryptorNative;

/**
 * Crash and error reports (ReportClient's fixed https host is this machine in the run: hosts file
 * and trusted certificate in surefire's argLine, pom.xml) and the analytics reports.
 */
@SuppressWarnings("removal")
@RunWith(RobolectricTestRunner.class)
public class ReportAndAnalyticsTest {

    /** ReportClient's port: the stand-in serves its state there over TLS too. */
    private static final int REPORT_PORT = 5978;
    /**
     * Read and set only inside synchronized reportServer, so the TLS listener on REPORT_PORT is
     * added once per JVM.
     */
    private static boolean tlsStarted;

    /** Catches System.exit (the crash handler's) instead of ending the test JVM; allows the rest. */
    private static final class ExitCatcher extends SecurityManager {
        /**
         * Written on the thread that calls System.exit and read by the test thread after join;
         * null means exit was never called.
         */
        volatile Integer status;

        /**
         * Both checkPermission overrides do nothing, so installing this manager makes no other
         * operation of the test fail.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            // Throwing keeps the JVM running: System.exit ends as this exception on the calling
            // thread, after the status has been kept for the test.
            this.status = status;
            throw new SecurityException("exit " + status);
        }
    }

    private static synchronized StandInServer reportServer() throws Exception {
        StandInServer server = SdkTestSupport.server();
        if (!tlsStarted) {
            // The same password opens the PKCS12 file and unlocks its key; if either property is
            // unset, getProperty returns null and this setup throws.
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                keys.load(in, password);
            }
            // The trust store file doubles as the server's key store, so it must hold the private
            // key for the certificate the client trusts.
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            server.serveTls(REPORT_PORT, context);
            tlsStarted = true;
        }
        return server;
    }

    /** Waits for the count-th report kept and opens it with ReportClient's own keys: the inner JSON. */
    private static JSONObject report(StandInServer server, int count, String method) throws Exception {
        // count is 1-based: with before = 4, report(server, 5, ...) waits for five stored reports
        // and reads index 4.
        SdkTestSupport.idleUntil("report " + count, () -> server.crashReports().size() >= count);
        Map<String, String> kept = server.crashReports().get(count - 1);
        assertEquals(method, kept.get("method"));
        assertNotNull(kept.get("headerPs"));
        // ReportClient's key methods and constructor are reached reflectively, with setAccessible,
        // on a new instance.
        Class<?> client = Class.forName("com.zenbevo.oinkey.sdks.report.ReportClient");
        Method suffix = client.getDeclaredMethod("getKeySuffix");
        Method key = client.getDeclaredMethod("buildKey", String.class);
        suffix.setAccessible(true);
        key.setAccessible(true);
        Constructor<?> make = client.getDeclaredConstructor();
        make.setAccessible(true);
        Object instance = make.newInstance();
        // There are two layers: the outer one uses getKeySuffix() plus "1" as its password and
        // holds json and timestamp; the inner one uses buildKey(timestamp).
        JSONObject outer = new JSONObject(new RNCryptorNative().decrypt(kept.get("jsonData"), suffix.invoke(instance) + "1"));
        return new JSONObject(new RNCryptorNative().decrypt(outer.getString("json"),
                (String) key.invoke(instance, outer.getString("timestamp"))));
    }

    @Test
    public void uncaughtExceptionOnAnyThreadIsReportedEncryptedThenExitsWith2() throws Exception {
        StandInServer server = reportServer();
        int before = server.crashReports().size();
        // The previous default handler is kept so the finally block can restore it for later
        // tests.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        ExitCatcher exit = new ExitCatcher();
        Throwable[] gameHandlerSaw = new Throwable[1];
        try {
            // The game's own handler is installed before startGame. gameHandlerSaw staying null
            // then shows that the crash was handled by the SDK and never reached this handler.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> gameHandlerSaw[0] = e);
            SdkTestSupport.startGame(3);
            System.setSecurityManager(exit);
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("boom on a worker");
            });
            worker.start();
            // The wait is bounded: if exit is never called, status stays null and the next
            // assertion fails.
            worker.join(10_000);
            assertEquals(Integer.valueOf(2), exit.status);
            assertNull(gameHandlerSaw[0]);
        } finally {
            System.setSecurityManager(null);
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        // The report is sent in the background, so it is read after cleanup. Description follows
        // Throwable.toString, and DescriptionContent includes this test class, where the exception
        // was thrown.
        JSONObject crash = report(server, before + 1, "Crash");
        assertEquals("java.lang.IllegalStateException: boom on a worker", crash.getString("Description"));
        assertTrue(crash.getString("DescriptionContent").contains("ReportAndAnalyticsTest"));
        assertEquals("0", crash.getString("Mid"));
        assertEquals("1", crash.getString("GameNumber"));
        assertEquals("4.0.12", crash.getString("SDKVersion"));
    }

    @Test
    public void googleSilentSignInFailureSendsErrorReport() throws Exception {
        StandInServer server = reportServer();
        int before = server.crashReports().size();
        Activity game = SdkTestSupport.startGame(3, 6);
        // A player who signed in with Google earlier, with auto login on: the sign-in is renewed
        // silently, which fails here (no Google Play services).
        AccountStore.getInstance().saveLogin("0", LoginType.GOOGLE.getValue());
        AccountStore.getInstance().setPrivacyAgreed(true);
        Storage.getInstance(game).saveDefaultGoogleSignInAccount(GoogleSignInAccount.createDefault(),
                GoogleSignInOptions.DEFAULT_SIGN_IN);
        Oinkey.setAutoLogin(true);
        Oinkey.show(LoginType.GOOGLE.getValue());

        // LocalMethod shows the error is raised on the result path. The error code is not fixed,
        // so only the prefix is checked, with the full text passed as the failure message.
        JSONObject error = report(server, before + 1, "Error");
        assertEquals("onActivityResult()", error.getString("LocalMethod"));
        assertTrue(error.getString("Description"), error.getString("Description")
                .startsWith("GoogleSign in ApiException errorCode is "));
        assertEquals(LoginType.GOOGLE.getValue(), error.getInt("LoginType"));
        // No activity was started from the game: the failed silent sign-in does not open the login
        // page.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    /** Waits for count analysis reports and checks the last: type, the session uuid, device 1, game 77, message. */
    private static void analysis(StandInServer server, int count, String type, int message) {
        // count is 1-based like report's. message is compared with the resolved resource text, and
        // uuid must match the session value current when the check runs.
        SdkTestSupport.idleUntil(type + " " + count, () -> server.analysisReports().size() >= count);
        Map<String, String> kept = server.analysisReports().get(count - 1);
        assertEquals(type, kept.get("type"));
        assertEquals(RuntimeEnvironment.getApplication().getString(message), kept.get("message"));
        assertEquals(SessionValue.getInstance().getValue(), kept.get("uuid"));
        assertEquals("1", kept.get("deviceType"));
        assertEquals("77", kept.get("gameType"));
    }

    @Test
    public void showMakesSessionAndScreensActionsEventsReachAnalysis() {
        StandInServer server = SdkTestSupport.server();
        // n is raised before each expected report, so each step's report must be the next one
        // stored.
        int n = server.analysisReports().size();
        Activity game = SdkTestSupport.startGame(3, 6);
        Oinkey.setGameId("77");
        Oinkey.show(3);
        assertNotNull(SessionValue.getInstance().getValue());
        LoginPageActivity page = SdkTestSupport.opened(game, LoginPageActivity.class);
        analysis(server, ++n, "Screen", R.string.screen_login_page);

        // Tapping row 1 before the privacy row is ticked gives the privacy-not-selected dialog's
        // screen.
        SdkTestSupport.tap(page, R.id.rv_login, 1, R.id.btn_platform);
        analysis(server, ++n, "Screen", R.string.screen_privacy_not_selected_dialog);

        // With platforms 3 and 6, row 3 is the privacy mark and row 2 the Google button.
        SdkTestSupport.tap(page, R.id.rv_login, 3, R.id.iv_check);
        SdkTestSupport.tap(page, R.id.rv_login, 2, R.id.btn_platform);
        analysis(server, ++n, "Action", R.string.action_btn_login_google);
        // Google's sign-in page answers without an account.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        analysis(server, ++n, "Event", R.string.event_login_google_sdk_failed);
    }

    @Test
    public void analyticsWaitForSessionValueShowKeepsItClearDropsIt() {
        StandInServer server = SdkTestSupport.server();
        Activity game = SdkTestSupport.startGame(3, 6);
        Oinkey.setGameId("77");
        // Without Oinkey.show there is no session value: the login page's screen is dropped and
        // only makes one; the next report goes with it, and Oinkey.show keeps it. Oinkey.clear drops it.
        int n = server.analysisReports().size();
        Oinkey.showSwitchAccount();
        LoginPageActivity page = SdkTestSupport.opened(game, LoginPageActivity.class);
        String session = SessionValue.getInstance().getValue();
        assertNotNull(session);
        SdkTestSupport.tap(page, R.id.rv_login, 1, R.id.btn_platform);
        // Expected at n + 1: the login page's own screen report was dropped.
        analysis(server, ++n, "Screen", R.string.screen_privacy_not_selected_dialog);
        Oinkey.show(3);
        assertEquals(session, SessionValue.getInstance().getValue());

        Oinkey.clear();
        // After clear(), the first tap makes a new session value but its report is not stored; the
        // count check at the end shows only the second tap's report arrived.
        SdkTestSupport.tap(page, R.id.rv_login, 2, R.id.btn_platform);
        assertNotEquals(session, SessionValue.getInstance().getValue());
        SdkTestSupport.tap(page, R.id.rv_login, 2, R.id.btn_platform);
        analysis(server, ++n, "Screen", R.string.screen_privacy_not_selected_dialog);
        assertEquals(n, server.analysisReports().size());
    }
}
