/*
 * Robolectric tests for the domain settings the SDK gets from the update action, for the
 * domain.ini cache used when that action fails, and for rotation to the next domain on an unknown
 * host. The tests detect that the update answer has been applied by seeing the agreement URL
 * become AGREEMENT. They force failures by changing the http.proxyPort or http.proxyHost system
 * property and restore it in finally. recorder turns Callback's dispatch into strings, so the
 * order of calls can be asserted exactly.
 */
package com.obmenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obmenia.reporter.ReportAssemble;
import com.obmenia.reporter.Reporter;
import com.obmenia.reporter.TaskMaker;
import com.obmenia.sdk.model.BaseData;
import com.obmenia.sdk.model.Initialation;
import com.obmenia.sdk.net.http.Callback;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.FileIODriver;
import com.obmenia.sdk.utils.FileIOUtils;
import com.obmenia.sdk.utils.HttpUtils;
import com.talsaro.gscsaz.GameHarness;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** Domain settings from "update", the domain.ini fallback and rotation to the next domain. */
public class DomainSettingsTest extends GameHarness {
    /**
     * The agreement URL the test server answers with; seeing it in BaseInfo is the sign that the
     * update answer was applied.
     */
    private static final String AGREEMENT = "http://sdk.example/agreement.html";

    /** The Application's onAppCreate fetches update, caches it in domain.ini and applies agreement URL and heartbeat. */
    @Test
    public void appStartFetchesAndCachesDomainSettings() {
        ReportAssemble reporter = TaskMaker.getInstance().getReportAssemble();
        // Session time 1 and heartbeat off are set first, so finding 60000 and true afterwards
        // proves the update answer supplied those values, not a default.
        reporter.setSessionTime(1);
        reporter.setUseheart(false);
        // No domain.ini exists yet, so any cache found later was written during this start.
        assertNull(cached());
        updateAnswered();
        Initialation.InfoBean info = cached();
        assertEquals(List.of("http://sdk.example", "http://sdk2.example"), info.getWhole_domain_list().getFace());
        assertEquals(AGREEMENT, info.getAgreement_url());
        assertEquals(60000, reporter.getSessionTime());
        assertTrue(reporter.useHeart());
    }

    /** A failed update (on a host no pooled connection serves) brings back the cached lists, each domain once, and
     *  tells the caller it failed. */
    @Test
    public void failedUpdateFallsBackToCachedDomainsOnce() throws Exception {
        updateAnswered();
        // Moving the face to a host with no pooled connection makes the update open a new
        // connection, which then goes to the closed port.
        BaseService.COMMON_DOMAIN_FACE = "http://unpooled.example";
        String port = System.getProperty("http.proxyPort");
        // Port 0 lets the system pick a free port, and the socket closes at the end of the try, so
        // the proxy points at a port nothing listens on and requests fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        List<Boolean> finished = new ArrayList<>();
        try {
            // Two rounds check that a second fallback does not add the cached domains again;
            // clearing the agreement URL first makes each wait depend on that round's fallback.
            for (int i = 0; i < 2; i++) {
                BaseInfo.argeement_url = "";
                // finished::add records the success flag of each check; both flags are expected to
                // be false.
                DoMain.check(RuntimeEnvironment.getApplication(), finished::add);
                waitFor("cached agreement URL", () -> AGREEMENT.equals(BaseInfo.argeement_url));
            }
            waitFor("the callback told", () -> finished.size() == 2);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // Each list must equal the cached one exactly, with no entry repeated after two fallbacks.
        assertEquals(List.of("http://sdk.example", "http://sdk2.example"), BaseService.getDOMAIN_FACES());
        assertEquals(List.of("http://ad.example", "http://ad2.example"), BaseService.getDOMAIN_ADNOTIFYS());
        assertEquals(List.of("http://log.example", "http://log2.example"), BaseService.getDOMAIN_BDLOGSS());
        assertEquals(List.of("http://poster.example"), BaseService.getDOMAIN_POSTERS());
        assertEquals(List.of("http://img.example"), BaseService.getDOMAIN_IMAGES());
        assertEquals(List.of(false, false), finished);
    }

    /** An unknown host met outside the proxy moves to the next domain: the face by an HttpUtils request, the log
     *  (and the reporter with it) by a heartbeat. */
    @Test
    public void unknownHostRotatesToNextDomain() {
        updateAnswered();
        // The faces become the two from update plus an unresolvable host, and that last host is
        // made current, so rotating past the end must wrap to the first face.
        BaseService.getDOMAIN_FACES().add("http://gone.example");
        BaseService.COMMON_DOMAIN_FACE = "http://gone.example";
        BaseService.getDOMAIN_BDLOGSS().add("http://log2.example");
        List<Integer> errors = new ArrayList<>();
        String host = System.getProperty("http.proxyHost");
        // With the proxy host cleared, requests resolve host names directly, so these example
        // hosts fail with UnknownHostException instead of reaching the test proxy.
        System.clearProperty("http.proxyHost");
        try {
            // The failing request reaches HttpUtils' onFailure, which rotates the face; the
            // current host is last in the list, so the face wraps to the first domain.
            HttpUtils.getInstance().postBASE_URL().addDo("update").build().execute(recorder(new ArrayList<>(), errors));
            waitFor("the failure", () -> !errors.isEmpty());
            // A heartbeat then meets the unknown log host, and the test waits until the log domain
            // has moved to the second one.
            Reporter.onLine();
            waitFor("the log domain moved", () -> "http://log2.example".equals(BaseService.COMMON_DOMAIN_BDLOGS));
        } finally {
            System.setProperty("http.proxyHost", host);
        }
        assertEquals("http://sdk.example", BaseService.COMMON_DOMAIN_FACE);
        // The reporter's heart URL is rebuilt from the new log domain followed by /heart.
        assertEquals("http://log2.example/heart", TaskMaker.getInstance().getReportAssemble().getUrlConfig().getHeartUrl());
    }

    /** compareAndSet rotates only the matching group and wraps around. */
    @Test
    public void compareAndSetRotatesWithWrapAround() {
        BaseService.getDOMAIN_FACES().addAll(List.of("http://sdk2.example", "http://sdk3.example"));
        // compareAndSet takes a bare host; this one matches the current face, so the face moves
        // from the first entry to the second.
        DoMain.compareAndSet("sdk.example");
        assertEquals("http://sdk2.example", BaseService.COMMON_DOMAIN_FACE);
        BaseService.COMMON_DOMAIN_FACE = "http://sdk3.example";
        // From the third and last entry, rotation wraps back to the first.
        DoMain.compareAndSet("sdk3.example");
        assertEquals("http://sdk.example", BaseService.COMMON_DOMAIN_FACE);
        // A host that matches no current domain changes nothing, and the log group, which is never
        // matched here, keeps its first domain.
        DoMain.compareAndSet("other.example");
        assertEquals("http://sdk.example", BaseService.COMMON_DOMAIN_FACE);
        assertEquals("http://log.example", BaseService.COMMON_DOMAIN_BDLOGS);
    }

    /** Callback: ret 1 to onNext; other ret to onErrorJavaBean, onErrorData, onError; unreadable JSON as 10000. */
    @Test
    public void callbackDispatchesOnRet() {
        List<String> calls = new ArrayList<>();
        Callback<BaseData> callback = recorder(calls, new ArrayList<>());
        // ret 1 goes to onNext alone.
        callback.onResponse("{\"ret\":1,\"msg\":\"ok\"}", "u", "p");
        // Any other ret produces three calls in this order: onErrorJavaBean, onErrorData, onError.
        callback.onResponse("{\"ret\":1001,\"msg\":\"wrong\"}", "u", "p");
        // A body that is not JSON skips onErrorJavaBean and reports code 10000, with the body
        // appended to the error text.
        callback.onResponse("<html>", "u", "p");
        assertEquals(List.of("next ok", "bean 1001", "data 1001 u", "error 1001 wrong",
                "data 10000 u", "error 10000 json error: <html>"), calls);
    }

    private static void updateAnswered() {
        // Tests call this first, so their later steps see the lists the server sent.
        waitFor("update", () -> AGREEMENT.equals(BaseInfo.argeement_url));
    }

    /**
     * Returns the object stored in domain.ini, or null before any update has been cached, as the
     * first test asserts.
     */
    private static Initialation.InfoBean cached() {
        return (Initialation.InfoBean) FileIOUtils.getInstance().readObject(RuntimeEnvironment.getApplication(),
                new FileIODriver.Builder().setFileName("domain.ini").build());
    }

    /**
     * calls gets one line per dispatched method; errors gets only onError's ret, so a test can
     * wait for a failure without parsing lines.
     */
    private static Callback<BaseData> recorder(List<String> calls, List<Integer> errors) {
        return new Callback<BaseData>(BaseData.class) {
            protected void onNext(BaseData t) {
                calls.add("next " + t.getMsg());
            }

            protected void onErrorJavaBean(BaseData t) {
                calls.add("bean " + t.getRet());
            }

            public void onErrorData(int ret, String msg, String url, String params) {
                calls.add("data " + ret + " " + url);
            }

            protected void onError(int ret, String msg, String requestId) {
                calls.add("error " + ret + " " + msg);
                errors.add(ret);
            }
        };
    }
}
