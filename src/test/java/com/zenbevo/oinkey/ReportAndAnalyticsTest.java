package com.zenbevo.oinkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.security.Permission;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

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
    private static boolean tlsStarted;

    /** Catches System.exit (the crash handler's) instead of ending the test JVM; allows the rest. */
    private static final class ExitCatcher extends SecurityManager {
        volatile Integer status;

        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            this.status = status;
            throw new SecurityException("exit " + status);
        }
    }

    private static synchronized StandInServer reportServer() throws Exception {
        StandInServer server = SdkTestSupport.server();
        if (!tlsStarted) {
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                keys.load(in, password);
            }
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
        SdkTestSupport.idleUntil("report " + count, () -> server.crashReports().size() >= count);
        Map<String, String> kept = server.crashReports().get(count - 1);
        assertEquals(method, kept.get("method"));
        Class<?> client = Class.forName("com.zenbevo.oinkey.sdks.report.ReportClient");
        Method suffix = client.getDeclaredMethod("getKeySuffix");
        Method key = client.getDeclaredMethod("buildKey", String.class);
        suffix.setAccessible(true);
        key.setAccessible(true);
        java.lang.reflect.Constructor<?> make = client.getDeclaredConstructor();
        make.setAccessible(true);
        Object instance = make.newInstance();
        JSONObject outer = new JSONObject(new RNCryptorNative().decrypt(kept.get("jsonData"), suffix.invoke(instance) + "1"));
        return new JSONObject(new RNCryptorNative().decrypt(outer.getString("json"),
                (String) key.invoke(instance, outer.getString("timestamp"))));
    }

    @Test
    public void uncaughtExceptionOnAnyThreadIsReportedEncryptedThenExitsWith2() throws Exception {
        StandInServer server = reportServer();
        int before = server.crashReports().size();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        ExitCatcher exit = new ExitCatcher();
        try {
            SdkTestSupport.startGame(3);
            System.setSecurityManager(exit);
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("boom on a worker");
            });
            worker.start();
            worker.join(10_000);
            assertEquals(Integer.valueOf(2), exit.status);
        } finally {
            System.setSecurityManager(null);
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        JSONObject crash = report(server, before + 1, "Crash");
        assertEquals("java.lang.IllegalStateException: boom on a worker", crash.getString("Description"));
        assertTrue(crash.getString("DescriptionContent").contains("ReportAndAnalyticsTest"));
        assertEquals("0", crash.getString("Mid"));
        assertEquals("1", crash.getString("GameNumber"));
        assertEquals("4.0.12", crash.getString("SDKVersion"));
    }
}
