/*
 * STAND-IN for the SDK's servers (the login pool TEMP_PATH_OLOGIN, the cloud profile pool
 * TEMP_PATH_OCLOUD, the web/privacy pool TEMP_PATH_WEB, the analysis pool TEMP_PATH_ANALYSIS and
 * the crash-report service ReportServiceA.asmx), which cannot be had here. It is not their code:
 * it is written from the SDK's callers (app/account/AccountApi, ProfileCloudApi, AnalyticsApi,
 * sdks/report/ReportClient) and the classes that parse the answers (core/serializables/*). It does
 * the work in memory: every answer is computed from what it was sent and what it stored.
 *
 * The first path segment (ologin1..8, ocloud1..2, web, analysis, iis) is ignored; requests are
 * routed on the rest. A refusal is {"state":0,"errorCode":N} with the codes LoginException and
 * CloudException know; success has state > 0.
 *
 * Start it alone (prints its base URLs; "SMS" codes are printed, and served at GET /sms?phone=):
 *   mvn -B -ntp -q compile exec:java -Dexec.mainClass=backend.StandInServer [-Dexec.args="port [tlsPort keystore.p12 password]"]
 * Tests start it in-process with StandInServer.startOnce(StandInServer.PORT).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    public static final int PORT = 18771;

    private static final Map<Integer, StandInServer> RUNNING = new HashMap<>();

    // Login error codes, as LoginException words them.
    private static final int ERR_NO_ACCOUNT = 2;
    private static final int ERR_BAD_KEY = 3;
    private static final int ERR_LOGIN_TYPE = 4;
    private static final int ERR_BAD_PHONE = 5;
    private static final int ERR_WRONG_CODE = 6;
    private static final int ERR_NO_CODE = 7;
    private static final int ERR_UNKNOWN_DEVICE = 10;
    private static final int ERR_NO_PHONE = 11;
    private static final int ERR_NO_DEVICE = 12;
    private static final int ERR_PARAMS = 15;
    // Cloud error codes, as CloudException words them.
    private static final int CLOUD_BAD_REQUEST = 1;
    private static final int CLOUD_BAD_PICTURE = 3;
    private static final int CLOUD_NO_DATA = 4;

    private static final int GUEST = 3;
    private static final int PHONE = 103;
    /** LoginType values; typeName gives their names by language (OinKeyLanguage: 1 zh-TW, 2 zh-CN, 3 en, 4 ja, 5 vi). */
    private static final int[] LOGIN_TYPES = {2, 3, 6, 8, 9, 11, 103};

    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private HttpsServer tlsServer;
    private final int port;

    // State.
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, String> pendingCodes = new HashMap<>();
    private final Map<String, String> sentCodes = new HashMap<>();
    private final List<Map<String, String>> analysis = new ArrayList<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    private long privacyVersion = 1;
    private long nextMid = 10000001;
    private long nextSerial = 1;
    private long nextNo = 1;

    private static final class Account {
        String mid;
        String mKey;
        String id;
        String name;
        int type;
        String phone = "";
        /** Phone asked for by manage/bindPhoneSMS, bound by manage/bindPhoneVerify. */
        String pendingPhone;
        int smsLock;
        final List<Device> devices = new ArrayList<>();
        /** Creation time until the first login: AccountStore sorts with new Date(loginTime), which takes no "". */
        String loginTime = accountTime();
        String lastGame = "";
        String loginIP;
        int login;
        final Set<String> games = new LinkedHashSet<>();
        // Profile.
        String nick = "";
        String imgUrl = "";
        byte[] image;
    }

    private static final class Device {
        String serial;
        String name;
        String machineCode;
        String phone;
        String gameName;
        int loginCount;
        String time;
    }

    /** A refusal: answered as {"state":0,"errorCode":code}. */
    private static final class Refusal extends Exception {
        final int code;

        Refusal(int code) {
            super("errorCode " + code);
            this.code = code;
        }
    }

    private StandInServer(int port) throws IOException {
        this.port = port;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Binds 127.0.0.1:port and starts serving.
     */
    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer(port);
        s.server.start();
        synchronized (RUNNING) {
            RUNNING.put(port, s);
        }
        return s;
    }

    /**
     * The server already running on this port in this JVM, or a new one.
     */
    public static StandInServer startOnce(int port) throws IOException {
        synchronized (RUNNING) {
            StandInServer s = RUNNING.get(port);
            return s != null ? s : start(port);
        }
    }

    /**
     * Also serves the same state over TLS (the report service is reached through https), with the
     * run's own stand-in certificate.
     */
    public StandInServer serveTls(int tlsPort, SSLContext context) throws IOException {
        tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", tlsPort), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(context));
        tlsServer.createContext("/", this::handle);
        tlsServer.setExecutor(Executors.newCachedThreadPool());
        tlsServer.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        if (tlsServer != null) {
            tlsServer.stop(0);
        }
        synchronized (RUNNING) {
            RUNNING.remove(port, this);
        }
    }

    public int getPort() {
        return port;
    }

    // ========================================================================
    // Accessors for runs and tests.

    /** The code last "sent" by SMS to this phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        return sentCodes.get(phone);
    }

    /** The analysis reports kept, oldest first: type, uuid, deviceType, gameType, message, time. */
    public synchronized List<Map<String, String>> analysisReports() {
        return copy(analysis);
    }

    /** The crash/error reports kept, oldest first: method, jsonData (as received), headerPs, time. */
    public synchronized List<Map<String, String>> crashReports() {
        return copy(reports);
    }

    /** The version Terms/getVer answers; raise it to make the SDK show the terms again. */
    public synchronized void setPrivacyVersion(long version) {
        privacyVersion = version;
    }

    public synchronized long getPrivacyVersion() {
        return privacyVersion;
    }

    private static List<Map<String, String>> copy(List<Map<String, String>> list) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : list) {
            out.add(new LinkedHashMap<>(m));
        }
        return out;
    }

    // ========================================================================
    // HTTP.

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            Map<String, String> form = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), form);
            byte[] body = readAll(ex.getRequestBody());
            if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), form);
            }
            String path = ex.getRequestURI().getPath();
            System.out.println("[StandInServer] " + method + " " + path + " " + logForm(form));

            List<String> segments = new ArrayList<>();
            for (String s : path.split("/")) {
                if (!s.isEmpty()) {
                    segments.add(s);
                }
            }
            String first = segments.isEmpty() ? "" : segments.get(0);
            String rest = String.join("/", segments.subList(Math.min(1, segments.size()), segments.size()));
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = (ex instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://")
                    + (host != null ? host : "127.0.0.1:" + port) + "/" + first + "/";
            String ip = ex.getRemoteAddress().getAddress().getHostAddress();

            synchronized (this) {
                route(ex, method, first, rest, form, base, ip);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void route(HttpExchange ex, String method, String first, String rest, Map<String, String> form,
                       String base, String ip) throws IOException {
        if (rest.isEmpty() && method.equals("GET")) {
            switch (first) {
                case "sms":
                    String code = sentCodes.get(form.getOrDefault("phone", ""));
                    if (code == null) {
                        send(ex, 404, "text/plain; charset=utf-8", new byte[0]);
                    } else {
                        send(ex, 200, "text/plain; charset=utf-8", code.getBytes(StandardCharsets.UTF_8));
                    }
                    return;
                case "analysis":
                    sendJson(ex, new Gson().toJsonTree(analysis));
                    return;
                default:
                    break;
            }
        }
        if (rest.startsWith("profile/image/") && method.equals("GET")) {
            Account a = accounts.get(rest.substring("profile/image/".length()));
            if (a == null || a.image == null) {
                send(ex, 404, "text/plain; charset=utf-8", new byte[0]);
            } else {
                send(ex, 200, "image/jpeg", a.image);
            }
            return;
        }
        JsonObject answer;
        try {
            switch (rest) {
                // Login pool (PostType).
                case "account/getAccount": answer = getAccount(form); break;
                case "account/phoneSMS": answer = phoneSms(form); break;
                case "account/phoneVerify": answer = phoneVerify(form); break;
                case "account/login": answer = login(form, ip); break;
                case "account/loginVerify": answer = loginVerify(form, ip); break;
                case "device/getAll": answer = getAllDevices(form); break;
                case "device/delete": answer = deleteDevice(form); break;
                case "manage/bindPhoneSMS": answer = bindPhoneSms(form); break;
                case "manage/bindPhoneVerify": answer = bindPhoneVerify(form); break;
                case "manage/unbindPhoneSMS": answer = unbindPhoneSms(form); break;
                case "manage/unbindPhoneVerify": answer = unbindPhoneVerify(form); break;
                case "manage/loginModeSMS": answer = loginModeSms(form); break;
                case "manage/loginModeSMSVerify": answer = loginModeSmsVerify(form); break;
                case "manage/getPhoneByCode": answer = getPhoneByCode(form); break;
                case "manage/bindPhoneByCode": answer = bindPhoneByCode(form); break;
                case "manage/getAccountInfo": answer = getAccountInfo(form); break;
                case "wayi/customerurl": answer = wayiCustomerUrl(form, base); break;
                // Cloud pool (CloudType).
                case "profile/get": answer = getProfile(form); break;
                case "profile/upload": answer = uploadProfile(form, base); break;
                case "profile/getArray": answer = getProfiles(form); break;
                case "special/getCodes": answer = getCodes(form); break;
                case "special/getPlatformType": answer = getPlatformType(form); break;
                // Web pool: the version as plain digits, and the pages the web views load.
                case "Terms/getVer":
                    send(ex, 200, "text/plain; charset=utf-8", String.valueOf(privacyVersion).getBytes(StandardCharsets.UTF_8));
                    return;
                case "Terms/AgreePage":
                    sendHtml(ex, agreePage(form));
                    return;
                case "Terms":
                    sendHtml(ex, termsPage(form));
                    return;
                // Analysis pool (WebServiceType): the SDK reads the answer as a string.
                case "OinkeyAnalysis/Screen":
                case "OinkeyAnalysis/Action":
                case "OinkeyAnalysis/Event":
                    keepAnalysis(rest.substring(rest.indexOf('/') + 1), form);
                    send(ex, 200, "text/plain; charset=utf-8", String.valueOf(analysis.size()).getBytes(StandardCharsets.UTF_8));
                    return;
                // Report service (ReportClient): jsonData is RNCryptor text, kept as received.
                case "ReportServiceA.asmx/Crash":
                case "ReportServiceA.asmx/Error":
                    keepReport(rest.substring(rest.indexOf('/') + 1), form, ex.getRequestHeaders().getFirst("headerPs"));
                    send(ex, 200, "text/plain; charset=utf-8", String.valueOf(reports.size()).getBytes(StandardCharsets.UTF_8));
                    return;
                default:
                    send(ex, 404, "text/plain; charset=utf-8", ("no route " + rest).getBytes(StandardCharsets.UTF_8));
                    return;
            }
        } catch (Refusal r) {
            answer = new JsonObject();
            answer.addProperty("state", 0);
            answer.addProperty("errorCode", r.code);
        }
        sendJson(ex, answer);
    }

    // ========================================================================
    // Login pool.

    /** 帳號型態, id → 帳號s; a guest with an empty id gets a new account; phone (103) logs in by machine code. */
    private JsonObject getAccount(Map<String, String> form) throws Refusal {
        int type = parseInt(form.get("帳號型態"), -1);
        String id = form.getOrDefault("id", "");
        boolean known = false;
        for (int t : LOGIN_TYPES) {
            known |= t == type;
        }
        if (!known) {
            throw new Refusal(ERR_LOGIN_TYPE);
        }
        JsonObject result = ok(1, form);
        List<Account> list = new ArrayList<>();
        if (type == PHONE) {
            Device device = devices.get(id);
            if (device == null) {
                throw new Refusal(ERR_UNKNOWN_DEVICE);
            }
            device.loginCount++;
            device.time = deviceTime();
            device.gameName = form.getOrDefault("遊戲名稱", device.gameName);
            list = phoneAccounts(device.phone);
            result.addProperty("io機碼", device.machineCode);
        } else {
            if (id.isEmpty() && type != GUEST) {
                throw new Refusal(ERR_PARAMS);
            }
            if (!id.isEmpty()) {
                for (Account a : accounts.values()) {
                    if (a.type == type && a.id.equals(id)) {
                        list.add(a);
                    }
                }
            }
            if (list.isEmpty()) {
                list.add(newAccount(type, id.isEmpty() ? UUID.randomUUID().toString() : id, ""));
            }
        }
        result.add("帳號s", accountArray(list, form));
        return result;
    }

    /** 門號 → a 6-digit code "sent" to that phone. */
    private JsonObject phoneSms(Map<String, String> form) throws Refusal {
        String phone = phone(form.get("門號"));
        sendCode(phone);
        return ok(1, form);
    }

    /** 門號, 驗證碼, 裝置名稱 → the phone's accounts and a machine code for this device. */
    private JsonObject phoneVerify(Map<String, String> form) throws Refusal {
        String phone = phone(form.get("門號"));
        checkCode(phone, form.get("驗證碼"));
        List<Account> list = phoneAccounts(phone);
        if (list.isEmpty()) {
            list.add(newAccount(PHONE, phone, phone));
        }
        Device device = newDevice(form.get("裝置名稱"), phone, form.get("遊戲名稱"));
        for (Account a : list) {
            a.devices.add(device);
        }
        JsonObject result = ok(1, form);
        result.addProperty("io機碼", device.machineCode);
        result.add("帳號s", accountArray(list, form));
        return result;
    }

    /** mid, mKey → state 2 with 序號, or state 1 (code sent to the bound phone) under the SMS lock. */
    private JsonObject login(Map<String, String> form, String ip) throws Refusal {
        Account a = authorize(form);
        if (a.smsLock == 1 && !a.phone.isEmpty()) {
            sendCode(a.phone);
            return ok(1, form);
        }
        return loggedIn(a, form, ip);
    }

    /** mid, mKey, 驗證碼 (sent to the bound phone by account/login) → state 2 with 序號. */
    private JsonObject loginVerify(Map<String, String> form, String ip) throws Refusal {
        Account a = authorizeWithPhone(form);
        checkCode(a.phone, form.get("驗證碼"));
        return loggedIn(a, form, ip);
    }

    private JsonObject loggedIn(Account a, Map<String, String> form, String ip) {
        a.login++;
        a.loginTime = accountTime();
        a.loginIP = ip;
        a.lastGame = form.getOrDefault("遊戲名稱", a.lastGame);
        if (form.containsKey("遊戲編號")) {
            a.games.add(form.get("遊戲編號"));
        }
        JsonObject result = ok(2, form);
        result.addProperty("序號", a.mid + "-" + (nextNo++));
        return result;
    }

    /** 帳號型態, mid, mKey, 機碼 → 目前裝置 (the 流水號 of the device with that machine code), 裝置s. */
    private JsonObject getAllDevices(Map<String, String> form) throws Refusal {
        Account a = authorize(form);
        String code = form.getOrDefault("機碼", "");
        String current = "";
        JsonArray array = new JsonArray();
        for (Device d : a.devices) {
            if (d.machineCode.equals(code)) {
                current = d.serial;
            }
            array.add(deviceJson(d));
        }
        JsonObject result = ok(1, form);
        result.addProperty("目前裝置", current);
        result.add("裝置s", array);
        return result;
    }

    /** mid, mKey, 帳號型態, 流水號 → that device's 流水號 and 名稱; it is removed from the account. */
    private JsonObject deleteDevice(Map<String, String> form) throws Refusal {
        Account a = authorize(form);
        String serial = form.getOrDefault("流水號", "");
        Device found = null;
        for (Device d : a.devices) {
            if (d.serial.equals(serial)) {
                found = d;
            }
        }
        if (found == null) {
            throw new Refusal(ERR_NO_DEVICE);
        }
        a.devices.remove(found);
        forgetIfUnused(found);
        JsonObject result = ok(1, form);
        result.addProperty("流水號", found.serial);
        result.addProperty("名稱", found.name);
        return result;
    }

    /** mid, mKey, 門號 → a code sent to the phone to bind. */
    private JsonObject bindPhoneSms(Map<String, String> form) throws Refusal {
        Account a = authorize(form);
        String phone = phone(form.get("門號"));
        a.pendingPhone = phone;
        sendCode(phone);
        return ok(1, form);
    }

    /** mid, mKey, 驗證碼, 裝置名稱 → binds the phone asked for; the account first, then the phone's others. */
    private JsonObject bindPhoneVerify(Map<String, String> form) throws Refusal {
        Account a = authorize(form);
        if (a.pendingPhone == null) {
            throw new Refusal(ERR_NO_CODE);
        }
        checkCode(a.pendingPhone, form.get("驗證碼"));
        a.phone = a.pendingPhone;
        a.pendingPhone = null;
        Device device = newDevice(form.get("裝置名稱"), a.phone, form.get("遊戲名稱"));
        a.devices.add(device);
        JsonObject result = ok(1, form);
        result.addProperty("io機碼", device.machineCode);
        result.add("帳號s", accountArray(withPhoneAccounts(a), form));
        return result;
    }

    /** mid, mKey, 門號 → a code sent to the account's bound phone. */
    private JsonObject unbindPhoneSms(Map<String, String> form) throws Refusal {
        Account a = authorizeWithPhone(form);
        sendCode(a.phone);
        return ok(1, form);
    }

    /** mid, mKey, 驗證碼, 裝置名稱 → the phone is unbound (its SMS lock and devices go with it). */
    private JsonObject unbindPhoneVerify(Map<String, String> form) throws Refusal {
        Account a = authorizeWithPhone(form);
        checkCode(a.phone, form.get("驗證碼"));
        for (Device d : new ArrayList<>(a.devices)) {
            if (a.phone.equals(d.phone)) {
                a.devices.remove(d);
                forgetIfUnused(d);
            }
        }
        a.phone = "";
        a.smsLock = 0;
        JsonObject result = ok(1, form);
        List<Account> list = new ArrayList<>();
        list.add(a);
        result.add("帳號s", accountArray(list, form));
        return result;
    }

    /** mid, mKey → a code sent to the bound phone, to switch the SMS login lock. */
    private JsonObject loginModeSms(Map<String, String> form) throws Refusal {
        Account a = authorizeWithPhone(form);
        sendCode(a.phone);
        return ok(1, form);
    }

    /** mid, mKey, 驗證碼 → 簡訊登入 toggled; the account first, then the phone's others. */
    private JsonObject loginModeSmsVerify(Map<String, String> form) throws Refusal {
        Account a = authorizeWithPhone(form);
        checkCode(a.phone, form.get("驗證碼"));
        a.smsLock = a.smsLock == 1 ? 0 : 1;
        JsonObject result = ok(1, form);
        result.add("帳號s", accountArray(withPhoneAccounts(a), form));
        return result;
    }

    /** mid, mKey, 機碼 → 裝置 (with its 門號); an unknown machine code → error 10. */
    private JsonObject getPhoneByCode(Map<String, String> form) throws Refusal {
        authorize(form);
        Device d = devices.get(form.getOrDefault("機碼", ""));
        if (d == null) {
            throw new Refusal(ERR_UNKNOWN_DEVICE);
        }
        JsonObject result = ok(1, form);
        result.add("裝置", deviceJson(d));
        return result;
    }

    /** mid, mKey, 機碼 → the account is bound to that device's phone and gets the device. */
    private JsonObject bindPhoneByCode(Map<String, String> form) throws Refusal {
        Account a = authorize(form);
        Device d = devices.get(form.getOrDefault("機碼", ""));
        if (d == null) {
            throw new Refusal(ERR_UNKNOWN_DEVICE);
        }
        a.phone = d.phone;
        if (!a.devices.contains(d)) {
            a.devices.add(d);
        }
        JsonObject result = ok(1, form);
        result.addProperty("io機碼", d.machineCode);
        result.add("帳號s", accountArray(withPhoneAccounts(a), form));
        return result;
    }

    /** mid, mKey → 帳號s holding that account. */
    private JsonObject getAccountInfo(Map<String, String> form) throws Refusal {
        Account a = authorize(form);
        List<Account> list = new ArrayList<>();
        list.add(a);
        JsonObject result = ok(1, form);
        result.add("帳號s", accountArray(list, form));
        return result;
    }

    /** 廠商編號, 遊戲編號, 平台, mid, servername → gid, mid, pid, uid, url. */
    private JsonObject wayiCustomerUrl(Map<String, String> form, String base) throws Refusal {
        Account a = accounts.get(form.getOrDefault("mid", ""));
        if (a == null) {
            throw new Refusal(ERR_NO_ACCOUNT);
        }
        String game = form.getOrDefault("遊戲編號", "");
        String pid = form.getOrDefault("廠商編號", "");
        String server = form.getOrDefault("servername", "");
        JsonObject result = ok(1, form);
        result.addProperty("gid", parseInt(game, 0));
        result.addProperty("mid", Long.parseLong(a.mid));
        result.addProperty("pid", pid);
        result.addProperty("uid", a.id);
        result.addProperty("url", base + "wayi/service?gid=" + enc(game) + "&mid=" + a.mid + "&pid=" + enc(pid)
                + "&uid=" + enc(a.id) + "&servername=" + enc(server));
        return result;
    }

    // ========================================================================
    // Cloud pool.

    /** cn, gn, cmd, mid, upType → imgUrl, nick, mid; a mid no account has → cloud error 4. */
    private JsonObject getProfile(Map<String, String> form) throws Refusal {
        Account a = accounts.get(form.getOrDefault("mid", ""));
        if (a == null) {
            throw new Refusal(CLOUD_NO_DATA);
        }
        return profileJson(a);
    }

    /** cn, gn, cmd, mid, upType, dataType (暱稱 or 頭貼), data → the stored profile. */
    private JsonObject uploadProfile(Map<String, String> form, String base) throws Refusal {
        Account a = accounts.get(form.getOrDefault("mid", ""));
        if (a == null) {
            throw new Refusal(CLOUD_NO_DATA);
        }
        String data = form.getOrDefault("data", "");
        String type = form.getOrDefault("dataType", "");
        if (data.isEmpty()) {
            throw new Refusal(CLOUD_BAD_REQUEST);
        }
        if (type.equals("暱稱")) {
            a.nick = data;
        } else if (type.equals("頭貼")) {
            if (data.startsWith("http://") || data.startsWith("https://")) {
                a.imgUrl = data;
                a.image = null;
            } else {
                // Image data: kept here and served at the URL handed back.
                String b64 = data.startsWith("data:") ? data.substring(data.indexOf(',') + 1) : data;
                try {
                    a.image = Base64.getMimeDecoder().decode(b64);
                } catch (IllegalArgumentException e) {
                    throw new Refusal(CLOUD_BAD_PICTURE);
                }
                if (a.image.length == 0) {
                    throw new Refusal(CLOUD_BAD_PICTURE);
                }
                a.imgUrl = base + "profile/image/" + a.mid + "?v=" + Integer.toHexString(java.util.Arrays.hashCode(a.image));
            }
        } else {
            throw new Refusal(CLOUD_BAD_REQUEST);
        }
        return profileJson(a);
    }

    /**
     * cn, gn, cmd, upType, midArray → data: the profiles of the known mids. midArray is
     * {"midArray":["a","b"]}: a JSON object holding the array of ids; any other form is refused.
     */
    private JsonObject getProfiles(Map<String, String> form) throws Refusal {
        JsonArray list;
        try {
            list = JsonParser.parseString(form.getOrDefault("midArray", "")).getAsJsonObject()
                    .get("midArray").getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Refusal(CLOUD_BAD_REQUEST);
        }
        JsonArray data = new JsonArray();
        for (JsonElement mid : list) {
            Account a = accounts.get(mid.getAsString());
            if (a != null) {
                data.add(profileJson(a));
            }
        }
        JsonObject result = new JsonObject();
        result.add("data", data);
        return result;
    }

    /** gn, lan → data: countryCode, callingCode, name (in the asked language where there is one). */
    private JsonObject getCodes(Map<String, String> form) {
        int lan = parseInt(form.get("lan"), 3);
        String[][] countries = {
                // countryCode, callingCode, zh-TW, zh-CN, en, ja, vi
                {"TW", "886", "台灣", "台湾", "Taiwan", "台湾", "Đài Loan"},
                {"HK", "852", "香港", "香港", "Hong Kong", "香港", "Hồng Kông"},
                {"CN", "86", "中國", "中国", "China", "中国", "Trung Quốc"},
                {"JP", "81", "日本", "日本", "Japan", "日本", "Nhật Bản"},
                {"VN", "84", "越南", "越南", "Vietnam", "ベトナム", "Việt Nam"},
                {"US", "1", "美國", "美国", "United States", "アメリカ", "Hoa Kỳ"},
        };
        JsonArray data = new JsonArray();
        for (String[] c : countries) {
            JsonObject o = new JsonObject();
            o.addProperty("countryCode", c[0]);
            o.addProperty("callingCode", c[1]);
            o.addProperty("name", c[1 + (lan >= 1 && lan <= 5 ? lan : 3)]);
            data.add(o);
        }
        JsonObject result = new JsonObject();
        result.add("data", data);
        return result;
    }

    /** lan → data: name, icon, number per login type. */
    private JsonObject getPlatformType(Map<String, String> form) {
        int lan = parseInt(form.get("lan"), 3);
        JsonArray data = new JsonArray();
        for (int type : LOGIN_TYPES) {
            JsonObject o = new JsonObject();
            o.addProperty("name", typeName(type, lan));
            o.addProperty("icon", "login_icon_" + type + "_" + typeKey(type));
            o.addProperty("number", type);
            data.add(o);
        }
        JsonObject result = new JsonObject();
        result.add("data", data);
        return result;
    }

    private JsonObject profileJson(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("state", 1);
        o.addProperty("imgUrl", a.imgUrl);
        o.addProperty("nick", a.nick);
        o.addProperty("mid", a.mid);
        return o;
    }

    // ========================================================================
    // Web pool, analysis, reports.

    private String agreePage(Map<String, String> form) {
        String l = form.getOrDefault("l", "en");
        return page(l, "Terms", "<p>Version " + privacyVersion + "</p>"
                + "<p><a href=\"#\" onclick=\"JSInterface.clickEvent('0');return false;\">Terms of Use</a></p>"
                + "<p><a href=\"#\" onclick=\"JSInterface.clickEvent('1');return false;\">Privacy Policy</a></p>");
    }

    private String termsPage(Map<String, String> form) {
        String l = form.getOrDefault("l", "en");
        String p = form.getOrDefault("p", "");
        String title = p.equals("0") ? "Terms of Use" : p.equals("1") ? "Privacy Policy" : "Terms of Use and Privacy Policy";
        return page(l, title, "<p>" + title + ", version " + privacyVersion + ".</p>");
    }

    private static String page(String lang, String title, String body) {
        return "<!DOCTYPE html><html lang=\"" + html(lang) + "\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + html(title) + "</title></head>"
                + "<body><h1>" + html(title) + "</h1>" + body + "</body></html>";
    }

    private void keepAnalysis(String type, Map<String, String> form) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("type", type);
        for (String k : new String[]{"uuid", "deviceType", "gameType", "message"}) {
            m.put(k, form.get(k));
        }
        m.put("time", accountTime());
        analysis.add(m);
    }

    private void keepReport(String method, Map<String, String> form, String header) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("method", method);
        m.put("jsonData", form.get("jsonData"));
        m.put("headerPs", header);
        m.put("time", accountTime());
        reports.add(m);
    }

    // ========================================================================
    // State helpers.

    /** As authorize, and the account must have a bound phone. */
    private Account authorizeWithPhone(Map<String, String> form) throws Refusal {
        Account a = authorize(form);
        if (a.phone.isEmpty()) {
            throw new Refusal(ERR_NO_PHONE);
        }
        return a;
    }

    private Account authorize(Map<String, String> form) throws Refusal {
        String mid = form.getOrDefault("mid", "");
        if (mid.isEmpty()) {
            throw new Refusal(ERR_PARAMS);
        }
        Account a = accounts.get(mid);
        if (a == null) {
            throw new Refusal(ERR_NO_ACCOUNT);
        }
        if (!a.mKey.equals(form.get("mKey"))) {
            throw new Refusal(ERR_BAD_KEY);
        }
        return a;
    }

    private Account newAccount(int type, String id, String phone) {
        Account a = new Account();
        a.mid = String.valueOf(nextMid++);
        a.mKey = hex(16);
        a.type = type;
        a.id = id;
        a.phone = phone;
        a.name = type == PHONE ? phone : typeName(type, 3).replace(" account", "") + a.mid;
        accounts.put(a.mid, a);
        return a;
    }

    private Device newDevice(String name, String phone, String gameName) {
        Device d = new Device();
        d.serial = String.valueOf(nextSerial++);
        d.name = name == null ? "" : name;
        d.machineCode = hex(16).toUpperCase(Locale.ROOT);
        d.phone = phone;
        d.gameName = gameName == null ? "" : gameName;
        d.loginCount = 1;
        d.time = deviceTime();
        devices.put(d.machineCode, d);
        return d;
    }

    /** A device no account lists any more loses its machine code. */
    private void forgetIfUnused(Device d) {
        for (Account a : accounts.values()) {
            if (a.devices.contains(d)) {
                return;
            }
        }
        devices.remove(d.machineCode);
    }

    private List<Account> phoneAccounts(String phone) {
        List<Account> list = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a.phone.equals(phone)) {
                list.add(a);
            }
        }
        return list;
    }

    private List<Account> withPhoneAccounts(Account first) {
        List<Account> list = new ArrayList<>();
        list.add(first);
        if (!first.phone.isEmpty()) {
            for (Account a : phoneAccounts(first.phone)) {
                if (a != first) {
                    list.add(a);
                }
            }
        }
        return list;
    }

    private String phone(String phone) throws Refusal {
        if (phone == null || !phone.matches("\\+?[0-9]{6,15}")) {
            throw new Refusal(ERR_BAD_PHONE);
        }
        return phone;
    }

    private void sendCode(String phone) {
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        pendingCodes.put(phone, code);
        sentCodes.put(phone, code);
        System.out.println("[StandInServer] SMS to " + phone + ": " + code);
    }

    /** The code must be the one last sent to the phone; it is used up when right. */
    private void checkCode(String phone, String code) throws Refusal {
        String expected = pendingCodes.get(phone);
        if (expected == null) {
            throw new Refusal(ERR_NO_CODE);
        }
        if (!expected.equals(code)) {
            throw new Refusal(ERR_WRONG_CODE);
        }
        pendingCodes.remove(phone);
    }

    private JsonObject ok(int state, Map<String, String> form) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        if (form.containsKey("遊戲名稱")) {
            o.addProperty("本次遊戲", form.get("遊戲名稱"));
        }
        return o;
    }

    private JsonArray accountArray(List<Account> list, Map<String, String> form) {
        String game = form.get("遊戲編號");
        JsonArray array = new JsonArray();
        for (Account a : list) {
            JsonObject o = new JsonObject();
            o.addProperty("mid", a.mid);
            o.addProperty("綁定門號", a.phone);
            if (a.loginIP != null) {
                o.addProperty("loginIP", a.loginIP);
            }
            o.addProperty("id", a.id);
            o.addProperty("name", a.name);
            o.addProperty("loginTime", a.loginTime);
            o.addProperty("上次遊戲", a.lastGame);
            o.addProperty("mKey", a.mKey);
            o.addProperty("played", game != null && a.games.contains(game));
            o.addProperty("第三方", a.type);
            o.addProperty("login", a.login);
            o.addProperty("簡訊登入", a.smsLock);
            array.add(o);
        }
        return array;
    }

    private JsonObject deviceJson(Device d) {
        JsonObject o = new JsonObject();
        o.addProperty("io機碼", d.machineCode);
        o.addProperty("流水號", d.serial);
        o.addProperty("名稱", d.name);
        o.addProperty("遊戲名稱", d.gameName);
        o.addProperty("登入次數", String.valueOf(d.loginCount));
        o.addProperty("門號", d.phone);
        o.addProperty("apply", d.time);
        return o;
    }

    private static String typeKey(int type) {
        switch (type) {
            case 2: return "facebook";
            case 3: return "guest";
            case 6: return "google";
            case 8: return "twitter";
            case 9: return "gamecenter";
            case 11: return "apple";
            default: return "phone";
        }
    }

    private static String typeName(int type, int lan) {
        boolean zh = lan == 1 || lan == 2;
        switch (type) {
            case 2: return zh ? "Facebook帳號" : "Facebook account";
            case 3: return lan == 1 ? "訪客帳號" : lan == 2 ? "访客帐号" : "Guest account";
            case 6: return zh ? "Google帳號" : "Google account";
            case 8: return zh ? "Twitter帳號" : "Twitter account";
            case 9: return zh ? "Game Center帳號" : "Game Center account";
            case 11: return zh ? "Apple帳號" : "Apple account";
            default: return lan == 1 ? "手機門號" : lan == 2 ? "手机号码" : "Phone number account";
        }
    }

    /** Account times: Date.parse reads them (AccountStore sorts with new Date(loginTime)). */
    private static String accountTime() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return f.format(new Date());
    }

    /** Device times in the form DeviceAdapter parses: "yyyy/MM/dd HH:mm:ss '+08:00'". */
    private static String deviceTime() {
        return accountTime() + " +08:00";
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format(Locale.ROOT, "%02x", x));
        }
        return sb.toString();
    }

    // ========================================================================
    // Plumbing.

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Form and query text; a literal '+' stays a '+' (OkHttp writes spaces as %20 and '+' as %2B). */
    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.putIfAbsent(dec(k), dec(v));
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return s;
        }
    }

    private static String enc(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            return s;
        }
    }

    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String logForm(Map<String, String> form) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> e : form.entrySet()) {
            String v = e.getValue();
            if (v.length() > 120) {
                v = v.substring(0, 120) + "…(" + v.length() + " chars)";
            }
            sb.append(sb.length() > 1 ? ", " : "").append(e.getKey()).append('=').append(v);
        }
        return sb.append('}').toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, JsonElement json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendHtml(HttpExchange ex, String html) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    /**
     * Starts it alone: [port [tlsPort keystore.p12 password]] (the TLS port serves the same state,
     * for the report service).
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        StandInServer s = start(port);
        if (args.length > 3) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(args[2])) {
                ks.load(in, args[3].toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, args[3].toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            s.serveTls(Integer.parseInt(args[1]), ctx);
            System.out.println("Report service (TLS): https://127.0.0.1:" + args[1] + "/iis/ReportServiceA.asmx/");
        }
        String base = "http://127.0.0.1:" + port + "/";
        System.out.println("StandInServer on " + base);
        System.out.println("TEMP_PATH_OLOGIN   = " + base + "ologin%s/");
        System.out.println("TEMP_PATH_OCLOUD   = " + base + "ocloud%s/");
        System.out.println("TEMP_PATH_WEB      = " + base + "web/");
        System.out.println("TEMP_PATH_ANALYSIS = " + base + "analysis/");
        System.out.println("Report service     = " + base + "iis/ReportServiceA.asmx/");
        System.out.println("SMS codes: " + base + "sms?phone=...  analysis: " + base + "analysis");
    }
}
