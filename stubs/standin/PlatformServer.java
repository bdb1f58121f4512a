/*
 * Stand-in for the game platform's servers: sign-in (password, channel
 * extension and QQ/WeChat third-party login), orders, pay type, billing
 * (which answers "unpaid" unless a test marks the order paid with markPaid),
 * domain settings, gift codes, the report endpoints (media check/report,
 * event trace, heartbeat) and the game address.
 *
 * Runs and tests start it on loopback and point the JVM's http.proxyHost /
 * http.proxyPort at it, so the app's plain-http requests to the ".example"
 * hosts arrive here in proxy form; only the URI path is looked at.
 * Accounts, apps, gifts and settings come from /standin/platform-data.json on
 * the classpath; sessions, generated accounts, orders and counters live in
 * memory for the life of the JVM.
 *
 * Failure codes (ret 1 = success): 1000 bad request (unknown app, bad token,
 * undecryptable body), 1001 wrong password, 1002 unknown account, 1003 bad
 * extension, 1004 bad login sign, 1005 not signed in / bad session,
 * 1006 unknown order, 1007 bad report sign, 1008 unknown action,
 * 1009 bad parameter (price, phone, trace data).
 */
package standin;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;

public final class PlatformServer {
    static final int OK = 1, BAD_REQUEST = 1000, WRONG_PASSWORD = 1001, UNKNOWN_ACCOUNT = 1002,
            BAD_EXTENSION = 1003, BAD_SIGN = 1004, NOT_SIGNED_IN = 1005, UNKNOWN_ORDER = 1006,
            BAD_REPORT_SIGN = 1007, UNKNOWN_ACTION = 1008, BAD_PARAM = 1009;

    private static final Charset UTF8 = StandardCharsets.UTF_8;
    /**
     * Sixteen characters, so its UTF-8 bytes form the 16-byte IV that AES/CBC needs; every request
     * body is opened with this same IV.
     */
    private static final String IV = "1163079112928998";
    /**
     * The client's third-party login sign must equal md5(md5(openId + loginType) + this key).
     */
    private static final String LOGIN_SIGN_KEY = "YOUR_LOGIN_SIGN_KEY";
    /**
     * The media report sign is checked as md5(this key + time).
     */
    private static final String REPORT_SIGN_KEY = "YOUR_REPORT_SIGN_KEY";
    private static final String JSON = "application/json; charset=utf-8";

    /**
     * An account from the data file or one made by accountFor; Gson runs the field initializers
     * first, so fcm "0" and level 1 stay when the JSON omits them.
     */
    static final class Account {
        String uid, uname, pwd, fcm = "0";
        /**
         * realName is echoed by signedIn, bindPhone becomes 1 through the bindPhone action, and
         * level is set by type 4 media checks and compared with each Gift's level.
         */
        int bindPhone, realName, level = 1;
        /**
         * Ids of gifts the account already holds; an explicit JSON null is replaced by an empty
         * list in register.
         */
        List<Integer> had = new ArrayList<Integer>();
    }

    static final class Gift {
        int id, level;
        String name;
    }

    /** The shape of platform-data.json. */
    static final class Data {
        /**
         * The first 16 characters of an app's key are its AES key, and the whole key is part of
         * the app token hash; pay_platform maps a client platform value to the pay type payType
         * answers.
         */
        Map<String, String> apps, pay_platform;
        List<Account> accounts;
        List<Gift> gifts;
        Map<String, List<String>> domains;
        String agreement_url, discount = "", game_url;
        int heart_time, use_heart;
    }

    /**
     * Made by createOrder; paid changes only through markPaid, and price is what a type 5 media
     * check reports as money.
     */
    static final class Order {
        String id, uid, productId;
        double price;
        boolean paid;
    }

    /** A failed action: ret and msg of the answer. */
    static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int ret;

        Failure(int ret, String msg) {
            super(msg);
            this.ret = ret;
        }
    }

    /** One decoded API request: its parameters, the app that sent it, and a note for the log. */
    static final class Call {
        final String appId;
        final Map<String, String> params;
        /**
         * Logged by record beside the action; actions set it before their checks when the failing
         * value should show, then overwrite it on success.
         */
        String detail = "";

        Call(String appId, Map<String, String> params) {
            this.appId = appId;
            this.params = params;
        }

        /**
         * A missing key, an empty value and a blank value all give "", and surrounding spaces are
         * dropped.
         */
        String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Data DATA = load();

    /**
     * These maps and counters are shared by the pool threads; each method that touches them is
     * static synchronized or is called only from one, so the class lock guards them all.
     */
    private static final Map<String, Account> byName = new HashMap<String, Account>();
    private static final Map<String, Account> byUid = new HashMap<String, Account>();
    /**
     * Keys are "ext:" plus the extension, or the login type, a colon and the openId, so the same
     * channel user or third-party id always gets the same account.
     */
    private static final Map<String, Account> byKey = new HashMap<String, Account>(); // extension / third-party id
    /**
     * Each login adds a session and none is removed, so one account may hold many valid session
     * ids.
     */
    private static final Map<String, String> sessions = new HashMap<String, String>(); // sessionid -> uid
    private static final Map<String, Order> orders = new HashMap<String, Order>();
    private static final Map<String, Integer> beats = new HashMap<String, Integer>(); // per hToken
    private static final List<String> actions = new ArrayList<String>();
    /**
     * nextUid is the next uid to try for a generated account; orderSeq and cpSeq number the two
     * kinds of order id; reports and events are totals shown in the log.
     */
    private static int nextUid = 20001, orderSeq, cpSeq, reports, events;
    private static HttpServer server;

    static {
        // Static initializers run in text order, so DATA and the maps above exist here; accounts
        // must be present in the JSON or this loop throws.
        for (Account a : DATA.accounts) {
            register(a);
        }
    }

    /** Starts the server on loopback once (0 = any free port); later calls return the running port. */
    public static synchronized int start(int port) {
        if (server != null) {
            return server.getAddress().getPort();
        }
        final HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("platform stand-in cannot listen on port " + port, e);
        }
        s.createContext("/", PlatformServer::handle);
        // Daemon pool threads never keep the JVM alive after a run ends.
        s.setExecutor(Executors.newCachedThreadPool(r -> daemon(new Thread(r, "platform-server"))));
        // The server's dispatcher thread takes its daemon flag from the thread that starts it.
        Thread starter = daemon(new Thread(s::start, "platform-start"));
        starter.start();
        try {
            // Joining waits until start has returned, so requests are dispatched before the port
            // is handed back.
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Set only after success, so a failed bind leaves server null and the next call tries
        // again.
        server = s;
        return s.getAddress().getPort();
    }

    /** Marks an order paid: the only way billing ever answers success "1". */
    public static synchronized void markPaid(String orderID) {
        Order o = orders.get(orderID);
        // An unknown id throws to the caller instead of becoming a ret code.
        if (o == null) {
            throw new IllegalArgumentException("unknown order " + orderID);
        }
        o.paid = true;
    }

    /** The requests handled so far, oldest first, as short names like "login" or "CreateOrder". */
    public static synchronized List<String> actions() {
        return new ArrayList<String>(actions);
    }

    public static synchronized void clearActions() {
        actions.clear();
    }

    /**
     * Routes by path alone: /gameurl and /order are plain requests with no header or body checked,
     * and every other path is an encrypted API call; the HTTP status is 200 whatever the ret.
     */
    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("/gameurl".equals(path)) {
                String channel = parseForm(ex.getRequestURI().getRawQuery()).get("channel");
                send(ex, "text/plain; charset=utf-8", gameUrl(channel == null ? "" : channel));
            } else if ("/order".equals(path)) {
                send(ex, JSON, cpOrder());
            } else {
                String raw = new String(readAll(ex.getRequestBody()), UTF8);
                String appId = ex.getRequestHeaders().getFirst("x-be-appId");
                // Null means the app id, token or body was rejected; api then logs "bad" and
                // answers 1000.
                Map<String, String> params = decrypt(appId, ex.getRequestHeaders().getFirst("x-be-appToken"), raw);
                send(ex, JSON, GSON.toJson(api(path, params == null ? null : new Call(appId, params))));
            }
        } catch (RuntimeException e) {
            System.out.println("[platform] error " + e);
            send(ex, JSON, GSON.toJson(fail(BAD_REQUEST, "bad request: " + e)));
        } finally {
            ex.close();
        }
    }

    private static synchronized String gameUrl(String channel) {
        record("gameurl", channel, OK);
        // Example: channel "abc" gives game_url followed by "?channel=abc".
        return DATA.game_url + "?channel=" + channel;
    }

    private static synchronized String cpOrder() {
        // Ids run CP1, CP2 and on for the life of the JVM; they are not kept as Orders, so billing
        // does not know them.
        String id = "CP" + (++cpSeq);
        record("order", id, OK);
        return GSON.toJson(obj("id", id));
    }

    /** Answers one decoded API request; c is null when the request failed the app token or decryption. */
    private static synchronized JsonObject api(String path, Call c) {
        if (c == null) {
            record("bad", path, BAD_REQUEST);
            return fail(BAD_REQUEST, "bad request");
        }
        // Example: /sdk/pay with op=CreateOrder gives "/sdk/pay?CreateOrder", while /heart stays
        // "/heart"; a missing do or op leaves a trailing "?" and matches no action.
        String key = path.equals("/sdk/api") || path.equals("/sdk/login") ? path + "?" + c.get("do")
                : path.equals("/sdk/pay") ? path + "?" + c.get("op") : path;
        JsonObject res;
        try {
            res = act(key, c);
        } catch (Failure f) {
            res = fail(f.ret, f.getMessage());
        }
        // The logged name is the text after the last '/' or '?': "/sdk/login?pay" logs "pay",
        // "/heart" logs "heart"; an unmatched key logs "unknown".
        String action = res.get("ret").getAsInt() == UNKNOWN_ACTION ? "unknown"
                : key.substring(Math.max(key.lastIndexOf('/'), key.lastIndexOf('?')) + 1);
        // Recorded after the action, so each API request gets exactly one record, success or not.
        record(action, c.detail, res.get("ret").getAsInt());
        return res;
    }

    private static JsonObject act(String key, Call c) {
        switch (key) {
            case "/sdk/api?update": return update();
            case "/sdk/api?login": return login(c);
            case "/sdk/api?extLogin": return extLogin(c);
            case "/sdk/thirdlogin": return thirdLogin(c);
            case "/sdk/login?pay": return payType(c);
            case "/sdk/pay?CreateOrder": return createOrder(c);
            case "/sdk/pay?Pay":
            // Both answer the same way and neither changes the order.
            case "/sdk/pay?Payquery": return billing(c);
            case "/sdk/api?gamecode": return gameCode(c);
            case "/sdk/api?bindPhone": return bindPhone(c);
            case "/media/check": return mediaCheck(c);
            case "/media/report": return mediaReport(c);
            case "/event/trace": return trace(c);
            case "/heart": return heart(c);
            default:
                c.detail = key;
                throw new Failure(UNKNOWN_ACTION, "unknown action " + key);
        }
    }

    // ---- actions: each answers {"ret","msg"[,"info"]}, or throws a Failure ----

    private static JsonObject update() {
        return ok(obj("agreement_url", DATA.agreement_url, "heart_time", DATA.heart_time,
                "use_heart", DATA.use_heart, "whole_domain_list", GSON.toJsonTree(DATA.domains)));
    }

    private static JsonObject login(Call c) {
        Account a = byName.get(c.detail = c.get("uname"));
        require(a != null, UNKNOWN_ACCOUNT, "账号不存在");
        // Read from params directly, not through get, so the password is compared untrimmed; a
        // missing pwd counts as "".
        String pwd = c.params.containsKey("pwd") ? c.params.get("pwd") : "";
        // With type "2" the client sends the MD5 hex of the password, matched in either case; any
        // other type sends the password itself.
        boolean md5Form = "2".equals(c.get("type"));
        require(md5Form ? md5(a.pwd).equalsIgnoreCase(pwd) : a.pwd.equals(pwd), WRONG_PASSWORD, "密码错误");
        return signedIn(a);
    }

    private static JsonObject extLogin(Call c) {
        // get trims, so a blank extension fails too.
        require(!c.get("extension").isEmpty(), BAD_EXTENSION, "extension is empty");
        Account a = accountFor("ext:" + c.get("extension"), "ext");
        c.detail = a.uname;
        // These fields are userID, username and token rather than signedIn's uid, uname and
        // sessionId; the token is an ordinary session id for later signed-in calls.
        return ok(obj("userID", a.uid, "username", a.uname, "token", newSession(a),
                "fcm", a.fcm, "bindPhone", a.bindPhone));
    }

    private static JsonObject thirdLogin(Call c) {
        String openId = c.get("openId"), type = c.get("loginType");
        // Logged before the sign check so a rejected login shows its type and openId; replaced by
        // the account name on success.
        c.detail = type + " " + openId;
        String sign = md5(md5(openId + type) + LOGIN_SIGN_KEY);
        require(!openId.isEmpty() && sign.equalsIgnoreCase(c.get("loginSign")), BAD_SIGN, "签名错误");
        // Example: loginType "wx" and openId "o1" give key "wx:o1"; the first such login makes an
        // account named "wx_" plus its uid, later ones reuse it.
        Account a = accountFor(type + ":" + openId, type);
        c.detail = a.uname;
        return signedIn(a);
    }

    private static JsonObject payType(Call c) {
        c.detail = c.get("uname") + " " + c.get("platform");
        // Only the name is checked; no session is needed.
        require(byName.containsKey(c.get("uname")), UNKNOWN_ACCOUNT, "账号不存在");
        String platform = DATA.pay_platform.get(c.get("platform"));
        return ok(obj("platform", platform == null ? "1" : platform));
    }

    private static JsonObject createOrder(Call c) {
        // The session is checked first, so a signed-out call fails with 1005 even when the price
        // is bad too.
        Account a = signedInAccount(c);
        double price = toDouble(c.get("price"));
        c.detail = "price '" + c.get("price") + "'";
        // NaN from a non-number fails price > 0: "6" passes, while "abc", "0", "-1" and "1e400"
        // (infinite) fail.
        require(price > 0 && !Double.isInfinite(price), BAD_PARAM, "bad price");
        Order o = new Order();
        // "BE", the local time as 14 digits, then the sequence padded to four digits; the sequence
        // grows per order, so ids differ even within one second, and past 9999 it just takes more
        // digits.
        o.id = "BE" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++orderSeq);
        o.uid = a.uid;
        o.productId = c.get("productId");
        o.price = price;
        orders.put(o.id, o);
        c.detail = o.id + " " + o.productId + " " + price;
        return ok(obj("orderID", o.id, "discount", DATA.discount));
    }

    private static JsonObject billing(Call c) {
        Order o = orders.get(c.detail = c.get("oi"));
        require(o != null, UNKNOWN_ORDER, "订单不存在");
        return ok(obj("success", o.paid ? "1" : "0"));
    }

    private static JsonObject gameCode(Call c) {
        Account a = signedInAccount(c);
        c.detail = a.uname + " level " + a.level;
        JsonArray list = new JsonArray();
        for (Gift g : DATA.gifts) {
            // Example: an account at level 1 sees a level 5 gift with reachable 0; had is 1 only
            // for ids in its had list.
            list.add(obj("id", g.id, "name", g.name, "reachable", a.level >= g.level ? 1 : 0,
                    "had", a.had.contains(g.id) ? 1 : 0));
        }
        // Unlike other actions, the list sits at the top level under "data", not inside "info".
        JsonObject res = fail(OK, "success");
        res.add("data", list);
        return res;
    }

    private static JsonObject bindPhone(Call c) {
        Account a = signedInAccount(c);
        c.detail = a.uname + " " + c.get("phone");
        // matches covers the whole trimmed value, so exactly 11 digits pass; only the flag is
        // kept, not the number.
        require(c.get("phone").matches("\\d{11}"), BAD_PARAM, "手机号格式错误");
        a.bindPhone = 1;
        return ok(new JsonObject());
    }

    private static JsonObject mediaCheck(Call c) {
        String name = c.get("user_name");
        Account a = byName.get(name);
        // A missing or non-numeric type parses to NaN, which the int cast turns into 0; "4.9"
        // becomes 4.
        int type = (int) toDouble(c.get("type"));
        // A known account always reports; an unknown name reports only for type 1 with a non-empty
        // name.
        int report = a != null || (type == 1 && !name.isEmpty()) ? 1 : 0;
        double money = 0;
        // A blank, malformed or non-object ext_1 gives null, and field then yields "" for every
        // key.
        JsonObject ext = json(c.get("ext_1"), JsonObject.class);
        double level = toDouble(field(ext, "role_level"));
        // Example: type 4 with role_level "12.7" on a known account sets level 12.
        if (type == 4 && a != null && !Double.isNaN(level)) {
            a.level = (int) level;
        }
        if (type == 5) {
            Order o = orders.get(field(ext, "order_id"));
            // An unknown order_id forces report 0 and money 0; a known one reports its price, e.g.
            // 6.0, with report as worked out above.
            report = o == null ? 0 : report;
            money = o == null ? 0 : o.price;
        }
        c.detail = name + " type " + type + " report " + report + (money > 0 ? " money " + money : "");
        return ok(obj("report", report, "money", money));
    }

    private static JsonObject mediaReport(Call c) {
        // No session or account is needed, only the sign, matched in either case.
        String sign = md5(REPORT_SIGN_KEY + c.get("time"));
        require(sign.equalsIgnoreCase(c.get("sign")), BAD_REPORT_SIGN, "sign error");
        c.detail = c.get("user_name") + " type " + c.get("type") + " #" + (++reports);
        return ok(new JsonObject());
    }

    private static JsonObject trace(Call c) {
        requireTraceSign(c);
        JsonArray data = json(c.get("data"), JsonArray.class);
        // Blank or malformed data, or a JSON object, fails with 1009; "[]" passes and adds
        // nothing.
        require(data != null, BAD_PARAM, "data is not a JSON array");
        events += data.size();
        c.detail = data.size() + " events, " + events + " in all";
        return ok(new JsonObject());
    }

    private static JsonObject heart(Call c) {
        requireTraceSign(c);
        String token = c.get("hToken");
        // Example: the third beat with one hToken is logged as "#3".
        beats.put(token, beats.containsKey(token) ? beats.get(token) + 1 : 1);
        c.detail = token + " #" + beats.get(token);
        return ok(new JsonObject());
    }

    // ---- state helpers ----

    private static void require(boolean good, int ret, String msg) {
        if (!good) {
            throw new Failure(ret, msg);
        }
    }

    /** The account signed in as params uid + sessionid; else fails with NOT_SIGNED_IN. */
    private static Account signedInAccount(Call c) {
        String uid = c.get("uid");
        // The session must map to exactly this uid, so a valid session sent with another account's
        // uid fails, and a blank uid fails at once.
        Account a = !uid.isEmpty() && uid.equals(sessions.get(c.get("sessionid"))) ? byUid.get(uid) : null;
        require(a != null, NOT_SIGNED_IN, "请先登录");
        return a;
    }

    private static void requireTraceSign(Call c) {
        // MD5 hex of a fixed prefix, the header's app id (already accepted by decrypt) and time,
        // compared ignoring case.
        String sign = md5("buer#" + c.appId + c.get("time"));
        require(sign.equalsIgnoreCase(c.get("sign")), BAD_REPORT_SIGN, "sign error");
    }

    private static void register(Account a) {
        a.had = a.had == null ? new ArrayList<Integer>() : a.had;
        // A second account with the same uname or uid replaces the first in that map.
        byName.put(a.uname, a);
        byUid.put(a.uid, a);
    }

    /** The account remembered for a channel key or third-party id, made the first time it is seen. */
    private static Account accountFor(String key, String prefix) {
        Account a = byKey.get(key);
        if (a == null) {
            // Skips uids already taken, e.g. by data-file accounts, so a generated account never
            // replaces one in byUid.
            while (byUid.containsKey(String.valueOf(nextUid))) {
                nextUid++;
            }
            a = new Account();
            a.uid = String.valueOf(nextUid++);
            a.uname = prefix + "_" + a.uid;
            a.pwd = token();
            register(a);
            byKey.put(key, a);
        }
        return a;
    }

    private static String newSession(Account a) {
        String sid = token();
        // Each id is 16 random bytes as 32 hex characters.
        sessions.put(sid, a.uid);
        return sid;
    }

    private static JsonObject signedIn(Account a) {
        JsonObject res = ok(obj("uid", a.uid, "uname", a.uname, "fcm", a.fcm, "bindPhone", a.bindPhone,
                "ys_wz_0001", obj("login", a.realName)));
        // The session id goes beside info at the top level, not inside it, and each login makes a
        // new one.
        res.addProperty("sessionId", newSession(a));
        return res;
    }

    private static void record(String action, String detail, int ret) {
        // Every caller holds the class lock, and failed requests are recorded too.
        actions.add(action);
        System.out.println("[platform] " + action + (detail.isEmpty() ? "" : " " + detail) + " -> " + ret);
    }

    // ---- codec helpers ----

    private static JsonObject ok(JsonObject info) {
        JsonObject res = fail(OK, "success");
        res.add("info", info);
        return res;
    }

    /**
     * Also builds success answers, with ret 1.
     */
    private static JsonObject fail(int ret, String msg) {
        return obj("ret", ret, "msg", msg);
    }

    /** A JSON object from key, value pairs (values: String, Number or JsonElement). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    /** Checks x-be-appToken and opens the AES body into its form parameters; null when anything is wrong. */
    private static Map<String, String> decrypt(String appId, String token, String raw) {
        String key = appId == null ? null : DATA.apps.get(appId);
        // The token is the MD5 hex of appId, the app key and the body exactly as received, before
        // any decoding, compared ignoring case; keys under 16 characters are refused since AES-128
        // needs 16 key bytes.
        if (key == null || key.length() < 16 || token == null || !md5(appId + key + raw).equalsIgnoreCase(token)) {
            return null;
        }
        try {
            // The MIME decoder skips line breaks and other characters outside the Base64 alphabet.
            byte[] sealed = Base64.getMimeDecoder().decode(URLDecoder.decode(raw, "utf-8"));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.substring(0, 16).getBytes(UTF8), "AES"),
                    new IvParameterSpec(IV.getBytes(UTF8)));
            return parseForm(new String(cipher.doFinal(sealed), UTF8));
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        // Example: "a=1&b&a=2" gives {a=2, b=""}: a pair without '=' gets an empty value, a
        // repeated key keeps its last value but first position, and '+' decodes to a space.
        for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
            int eq = pair.indexOf('=');
            try {
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "utf-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    /** text parsed as JSON of the given kind, or null. */
    private static <T extends JsonElement> T json(String text, Class<T> kind) {
        try {
            // Example: "[1,2]" asked for as JsonObject gives null, as do "" and text that does not
            // parse.
            JsonElement e = text.isEmpty() ? null : JsonParser.parseString(text);
            return kind.isInstance(e) ? kind.cast(e) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A string or number member of a JSON object as text; "" when absent. */
    private static String field(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        // Numbers and booleans come back as text, e.g. 12 as "12"; objects, arrays and JSON null
        // give "".
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    private static double toDouble(String s) {
        try {
            // Callers pass values from get or field, never null; parseDouble also accepts "1e3",
            // "NaN" and "Infinity".
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    static String md5(String s) {
        try {
            // Lower-case hex; callers compare ignoring case, so a client's upper-case hex also
            // matches.
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String token() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Each byte gives two lower-case digits, e.g. 10 gives "0a" and -1 gives "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static Thread daemon(Thread t) {
        t.setDaemon(true);
        return t;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, String type, String text) throws IOException {
        byte[] body = text.getBytes(UTF8);
        ex.getResponseHeaders().set("Content-Type", type);
        // For HttpExchange, -1 means no body and 0 would mean a chunked body, so an empty answer
        // is sent as -1.
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Data load() {
        InputStream in = PlatformServer.class.getResourceAsStream("/standin/platform-data.json");
        if (in == null) {
            throw new IllegalStateException("/standin/platform-data.json is not on the classpath");
        }
        try (Reader r = new InputStreamReader(in, UTF8)) {
            // JSON members with no Data field are ignored, and absent ones leave fields at their
            // defaults.
            return GSON.fromJson(r, Data.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
