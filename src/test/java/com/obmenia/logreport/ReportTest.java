/*
 * Robolectric tests for the attribution reports: role data, register, login, checkout and purchase
 * each pass a server check at /media/check before anything is reported. Requests are counted from
 * the BeSdk log tag and attribution events from AppLog.EVENTS, and PlatformServer plays the
 * platform. Failures are forced by pointing http.proxyPort at a closed port, and timed retries are
 * driven with advance.
 */
package com.obmenia.logreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bytedance.applog.AppLog;
import com.obmenia.BeSdk;
import com.obmenia.PayParams;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.ControlCenter;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.okhttp.OkHttpManger;
import com.obmenia.sdk.utils.JsonUtils;
import com.talsaro.gscsaz.GameHarness;
import com.talsaro.gscsaz.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import standin.PlatformServer;

/** Role data and login, register and pay reaching the attribution reports through the verify rule. */
public class ReportTest extends GameHarness {

    @Before
    public void clearEvents() {
        // Events and the server's recorded actions start empty, so the counts in each test cover
        // only that test.
        AppLog.EVENTS.clear();
        PlatformServer.clearActions();
    }

    /** Create role is checked as type 3, level up as type 4 with the level the server keeps; other types not at all. */
    @Test
    public void roleDataFromGameReachesVerifyRule() throws Exception {
        MainActivity activity = loginToGame();
        waitFor("login report", () -> AppLog.EVENTS.contains("register buer true"));
        // Reaches the server's stored player for the account through its private byName map, so
        // the level the server keeps can be read and reset.
        Object player = ((Map<?, ?>) getStatic(PlatformServer.class, "byName")).get(ACCOUNT);
        try {
            // Type 3 is sent once, then type 2, then type 4 with level 5, in that order.
            gameSends(activity, role(3, "1"));
            gameSends(activity, role(2, "1"));
            gameSends(activity, role(4, "5"));
            // Level 5 on the server's player shows the type-4 data was processed; only after that
            // are the checks counted.
            waitFor("level kept by the server", () -> getField(player, "level").equals(5));
            // Exactly one check carries type=3, and three checks reached /media/check in all.
            assertEquals(1, sent("/media/check", "type=3"));
            assertEquals(3, sent("/media/check"));
        } finally {
            // Resetting the level in finally lets later tests start with the player at level 1.
            setField(player, "level", 1);
        }
    }

    /** Register and login reported after the server's check; checkout and purchase carry the server's money, not the game's price. */
    @Test
    public void registerLoginAndPayReportedThroughVerifyRule() {
        MainActivity activity = launchToLogin(true);
        // Register success for player02 must lead to exactly one report of type 1 and one of type
        // 2, both naming that user.
        ControlCenter.getInstance().registerSuccess(activity, "player02", "abcdef", true, BeApi.getChannel(), "");
        waitFor("register and login reports", () -> sent("/media/report", "user_name=player02") == 2);
        // AppLog must then hold the register event twice.
        assertEquals(2, Collections.frequency(AppLog.EVENTS, "register buer true"));
        assertEquals(1, sent("/media/report", "type=1", "user_name=player02"));
        assertEquals(1, sent("/media/report", "type=2", "user_name=player02"));
        PayParams pay = pay(null, 6);
        BeApi.getInstance().pay(activity, pay);
        // Raising the price to 30 after pay has started means that an event showing 6 did not read
        // the game's object afterwards.
        pay.setPrice(30);
        waitFor("checkout", () -> AppLog.EVENTS.contains("checkout gem 6 true"));
        // The server marks the order paid; each poll then advances time by one second, so timed
        // steps can run until the purchase event appears.
        PlatformServer.markPaid(pay.getOrderID());
        waitFor("purchase", () -> {
            advance(1000);
            return AppLog.EVENTS.contains("purchase gem 6 true");
        });
    }

    /** A pay result arriving twice for one order is reported once. */
    @Test
    public void payIsReportedOncePerOrder() throws Exception {
        setField(BeSdk.getInstance(), "user", user(ACCOUNT));
        PayParams pay = pay("CP-once", 30);
        // The same successful result twice for one order, as a repeated pay callback would deliver
        // it.
        LogReportUtils.getDefault().onPayReport(pay, "alipay", true);
        LogReportUtils.getDefault().onPayReport(pay, "alipay", true);
        // Only one purchase event appears, and the server records a single report action.
        assertEquals(Collections.singletonList("purchase gem 30 true"), lines("purchase"));
        waitForAction("report", 1);
    }

    /** With the server unreachable the check is tried three times, 5 s apart, then given up. */
    @Test
    public void verifyRuleRetriesTwiceWhenServerUnreachable() throws Exception {
        // Waits for the domain settings first, so that only the check meets the closed port.
        waitFor("domain settings", () -> !BaseInfo.argeement_url.isEmpty());
        String proxyPort = System.getProperty("http.proxyPort");
        // The socket closes at once, leaving the proxy pointed at a free port nothing listens on.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        }
        // OkHttpManger's instance field is cleared here and again in finally, around the period
        // when the port is changed.
        setField(OkHttpManger.getInstance(), "instance", null);
        try {
            LogReportUtils.getDefault().onRegisterReport(RuntimeEnvironment.getApplication(), "retry");
            // Each round waits for that attempt's failure, advances 4999 ms to confirm no check is
            // sent early, then 1 ms more to reach the 5 s delay; so the second check goes out 5000
            // ms after the first failure, and the third 5000 ms after the second.
            for (int attempt = 1; attempt <= 3; attempt++) {
                final int failed = attempt;
                waitFor("failure " + attempt, () -> failures() == failed);
                advance(4999);
                assertEquals(attempt, sent("/media/check", "user_name=retry"));
                advance(1);
            }
            // After the third failure and another 5 s, no fourth check has been sent.
            assertEquals(3, sent("/media/check", "user_name=retry"));
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
            setField(OkHttpManger.getInstance(), "instance", null);
        }
    }

    /** A user the server does not know gets report 0: the login is not reported. */
    @Test
    public void unknownUserLoginIsNotReported() {
        // A logged-in user the test server does not know.
        LoginReturn stranger = (LoginReturn) JsonUtils.fromJson(
                "{\"ret\":1,\"sessionId\":\"s\",\"info\":{\"uid\":\"1\",\"uname\":\"stranger\",\"fcm\":\"0\"}}", LoginReturn.class);
        BeSdk.getInstance().loginResult(stranger);
        // The check's answer is read from the jrtt log line "not report : 2"; after it, neither
        // the register event nor any /media/report request may exist.
        waitFor("check answered", () -> logged("jrtt", "not report : 2"));
        assertFalse(AppLog.EVENTS.contains("register buer true"));
        assertEquals(0, sent("/media/report"));
    }

    /** An order the server answers with report 0 gets no checkout, and its pay result is not reported either. */
    @Test
    public void payOfAnOrderTheServerRefusesIsNotReported() throws Exception {
        setField(BeSdk.getInstance(), "user", user(ACCOUNT));
        PayParams pay = pay("CP-unknown", 30);
        // The order check for an order id the server does not know.
        LogReportUtils.getDefault().onGetOrderReport(pay);
        waitFor("check answered", () -> logged("jrtt", "not report : 5"));
        // The later pay result for the same order must not be reported either.
        LogReportUtils.getDefault().onPayReport(pay, "alipay", true);
        assertEquals(Collections.emptyList(), lines("checkout"));
        assertEquals(Collections.emptyList(), lines("purchase"));
    }

    private static String role(int dataType, String level) {
        // Builds a submitExtendData command in which only dataType and roleLevel vary; single
        // quotes are swapped for double quotes at the end so the literal stays readable.
        return ("{'cmd':'submitExtendData','body':{'dataType':" + dataType + ",'eventType':'null','additionalParameters':'null',"
                + "'serverID':'1','serverName':'s1','roleName':'hero','roleLevel':'" + level + "','roleID':'r1','moneyNum':'0',"
                + "'roleCreateTime':1700000000,'guildId':'0','guildName':'','guildLevel':'0','guildLeader':'','power':10,"
                + "'professionid':'1','profession':'mage','roleGender':1,'Vip':0,'roleGradeDesc':'','roleGradeUTime':0,"
                + "'balance':'0','totalPayAmount':'0','totalOnlineTime':0}}").replace('\'', '"');
    }

    /**
     * An order for one gem whose product id is p followed by the price, so a price of 30 gives
     * p30; orderId may be null.
     */
    private static PayParams pay(String orderId, int price) {
        PayParams pay = new PayParams();
        pay.setOrderID(orderId);
        pay.setPrice(price);
        pay.setProductId("p" + price);
        pay.setProductName("gem");
        pay.setBuyNum(1);
        return pay;
    }

    private static SDKUser user(String name) {
        SDKUser user = new SDKUser();
        user.setUsername(name);
        return user;
    }

    /** Requests the app sent to the path with all the given form parameters. */
    private static int sent(String path, String... params) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BeSdk")) {
            // Each logged message is the request line and the form, split at a newline followed by
            // "params: ".
            String[] request = item.msg.split("\nparams: ");
            // Wrapping the form in & on both sides makes each parameter match as a whole: type=1
            // is found in a=1&type=1 but not in a=1&type=10.
            if (request.length == 2 && request[0].startsWith("Async request-----url: ") && request[0].endsWith(path)
                    && Arrays.stream(params).allMatch(p -> ("&" + request[1] + "&").contains("&" + p + "&"))) {
                count++;
            }
        }
        return count;
    }

    private static long failures() {
        // Counts lines under the jrtt tag that begin with the fixed failure text, one per failed
        // attempt.
        return ShadowLog.getLogsForTag("jrtt").stream().filter(i -> i.msg.startsWith("头条校验接口失败")).count();
    }

    private static List<String> lines(String kind) {
        // Filters a copy of EVENTS; the space after kind means only events of exactly that kind
        // are returned.
        return new ArrayList<>(AppLog.EVENTS).stream().filter(l -> l.startsWith(kind + " ")).collect(Collectors.toList());
    }
}
