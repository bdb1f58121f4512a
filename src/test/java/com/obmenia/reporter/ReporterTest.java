package com.obmenia.reporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.obmenia.reporter.database.DatabaseManager;
import com.obmenia.reporter.database.SqliteReportDao;
import com.obmenia.reporter.pojo.Report;
import com.obmenia.reporter.thread.ReportExecutor;
import com.obmenia.reporter.thread.ReportWorker;
import com.obmenia.reporter.util.CommonUtil;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.okhttp.OkHttpManger;
import com.obmenia.sdk.utils.SPUtils;
import com.talsaro.gscsaz.GameHarness;
import com.talsaro.gscsaz.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import standin.PlatformServer;

/** The reporter's immediate, delayed and batch reports (SQLite and server) and the heartbeat. */
public class ReporterTest extends GameHarness {

    @Before
    public void reporterReady() {
        PlatformServer.clearActions();
        waitFor("report worker", () -> TaskMaker.getInstance().getThreadWork().handler != null);
    }

    /** Signing in starts the heartbeat, one per session time (60 s); enableHeartBeat pauses and resumes it; signing out stops it. */
    @Test
    public void heartbeatWhileOnLinePausedAndStoppedOffLine() {
        MainActivity activity = launchToLogin(true);
        typeLogin(activity, ACCOUNT, PASSWORD);
        waitForAction("heart", 1);
        advance(60000);
        waitForAction("heart", 2);
        Reporter.enableHeartBeat(false);
        advance(60000);
        waitFor("a paused beat", () -> logged("buerReport", "MSG_ONLINE : heartbreak is disable"));
        Reporter.enableHeartBeat(true);
        advance(60000);
        waitForAction("heart", 3);
        SPUtils.put(activity, "isautologin", false);
        BeApi.getInstance().logout(activity);
        advance(120000);
        Reporter.reportRightNow("after");
        waitForAction("trace", 1);
        assertEquals(3, count("heart"));
    }

    /** An immediate report is stored, sent and deleted; refused by the server it stays in the table for the batch. */
    @Test
    public void immediateReportSentAndDeletedOrKeptForBatch() throws Exception {
        Reporter.reportRightNow("101", new JSONObject().put("k", 1));
        waitForAction("trace", 1);
        waitFor("sent row deleted", () -> rows("1").isEmpty() && rows("0").isEmpty());
        Reporter.getGameParam().getGameParams().put("appid", "0");
        Reporter.reportRightNow("102");
        waitFor("refused row kept", () -> rows("0").size() == 1);
        assertEquals("102", rows("0").get(0).getClick_id());
        assertTrue(rows("1").isEmpty());
        assertEquals(2, count("trace"));
    }

    /** Server unreachable: the failed report is kept for the batch and the failure is not fed back into the reporter. */
    @Test
    public void unreachableServerKeepsOnlyTheFailedReport() throws Exception {
        String proxyPort = System.getProperty("http.proxyPort");
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        }
        setField(OkHttpManger.getInstance(), "instance", null);
        try {
            Reporter.reportRightNow("103");
            waitFor("failed row kept", () -> ids(rows("0")).contains("103"));
            Reporter.reportInterval("after");
            waitFor("later row or a fed-back one", () -> ids(rows("0")).contains("after") || ids(rows("0")).contains("error"));
            assertEquals(new HashSet<>(Arrays.asList("103", "after")), new HashSet<>(ids(rows("0"))));
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
            setField(OkHttpManger.getInstance(), "instance", null);
            waitFor("reports settled", () -> ReportExecutor.getInstance().getActiveCount() == 0);
        }
    }

    /** Delayed reports posted back to back keep their own names, are stored and go to the server in one batch once the interval (30 s) has passed. */
    @Test
    public void delayedReportsBatchedAfterInterval() {
        long done = ReportExecutor.getInstance().getCompletedTaskCount();
        Reporter.reportInterval("201");
        Reporter.reportInterval("202");
        waitFor("stored", () -> ReportExecutor.getInstance().getCompletedTaskCount() >= done + 2 && rows("0").size() == 2);
        assertEquals(new HashSet<>(Arrays.asList("201", "202")), new HashSet<>(ids(rows("0"))));
        assertEquals(0, count("trace"));
        advance(30000);
        waitForAction("trace", 1);
        waitFor("sent rows deleted", () -> rows("0").isEmpty());
        assertEquals(1, count("trace"));
    }

    /** A report's extra data and click fields go only into that report: the next one has none and the game params keep none. */
    @Test
    public void extraDataStaysWithItsReport() throws Exception {
        Reporter.reportInterval("401", new JSONObject().put("k", 1));
        Reporter.reportInterval("402");
        waitFor("stored", () -> rows("0").size() == 2);
        Map<String, String> extra = new HashMap<>();
        for (Report r : rows("0")) extra.put(r.getClick_id(), r.getAdditional_parameters());
        assertEquals("{\"k\":1}", extra.get("401"));
        assertNull(extra.get("402"));
        assertFalse(Reporter.getGameParam().getGameParams().containsKey("click_id"));
    }

    /** insertAll stores a report without user id or extra data, and the next batch uploads and deletes it. */
    @Test
    public void insertAllKeepsReportWithoutUserOrExtraForBatch() {
        Report bare = report("501", "1000", false);
        bare.setUser_id(null);
        dao().insertAll(Collections.singletonList(bare));
        assertEquals(Collections.singletonList("501"), ids(rows("0")));
        TaskMaker.getInstance().getThreadWork().postMessage(ReportWorker.MessageWhat.MSG_INTERNAL_REPORT, null);
        waitForAction("trace", 1);
        waitFor("sent row deleted", () -> rows("0").isEmpty());
    }

    /** More delayed reports than getOverloadNumbers() send a batch at once, without waiting for the interval. */
    @Test
    public void overloadSendsBatchAtOnce() {
        int overload = TaskMaker.getInstance().getReportAssemble().getOverloadNumbers();
        long done = ReportExecutor.getInstance().getCompletedTaskCount();
        for (int i = 0; i < overload; i++) {
            Reporter.reportInterval("3" + i);
        }
        waitFor("stored", () -> ReportExecutor.getInstance().getCompletedTaskCount() >= done + overload);
        assertEquals(0, count("trace"));
        Reporter.reportInterval("over");
        waitForAction("trace", 1);
        waitFor("batch deleted", () -> rows("0").size() <= 1);
        assertEquals(1, count("trace"));
    }

    /** Builder: cache time under 10 s skips the memory cache, a larger one raises the interval; a shorter interval is raised to it. */
    @Test
    public void builderSettersAdjustEachOther() {
        ReportAssemble shortCache = new ReportAssemble.Builder().setMemoryCacheTime(5000).build();
        assertTrue(shortCache.skipMemoryCache());
        assertEquals(30000, shortCache.getInternalTime());
        ReportAssemble longCache = new ReportAssemble.Builder().setMemoryCacheTime(45000).build();
        assertFalse(longCache.skipMemoryCache());
        assertEquals(45000, longCache.getInternalTime());
        assertEquals(15000, new ReportAssemble.Builder().setInternalTime(10000).build().getInternalTime());
    }

    /** Report table: rows of one status in click time order up to the limit; updateStatus moves a row; delete removes it. */
    @Test
    public void daoQueriesByStatusInClickTimeOrder() {
        SqliteReportDao dao = dao();
        dao.insert(report("late", "1000", false));
        long early = dao.insert(report("early", "999", false));
        long now = dao.insert(report("now", "1500", true));
        assertEquals(Arrays.asList("early", "late"), ids(rows("0")));
        assertEquals(Collections.singletonList("early"), ids(dao.query(new String[]{"0", "1"})));
        dao.updateStatus(false, new String[]{String.valueOf(now)});
        assertEquals(Arrays.asList("early", "late", "now"), ids(rows("0")));
        assertTrue(rows("1").isEmpty());
        dao.delete("id = " + early);
        assertEquals(Arrays.asList("late", "now"), ids(rows("0")));
    }

    /** The storage permissions are checked one by one: granted both, the check passes. */
    @Test
    public void storagePermissionsGrantedPass() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(CommonUtil.checkPermissions(RuntimeEnvironment.getApplication(), CommonUtil.storagePermissions));
    }

    private static SqliteReportDao dao() {
        return (SqliteReportDao) DatabaseManager.getInstance().getDao(RuntimeEnvironment.getApplication(), SqliteReportDao.class);
    }

    private static List<Report> rows(String rightNow) {
        return dao().query(new String[]{rightNow, "100"});
    }

    private static Report report(String clickId, String clickTime, boolean rightNow) {
        Report report = new Report();
        report.setUser_id("10001");
        report.setClick_id(clickId);
        report.setClick_time(clickTime);
        report.setIs_right_now(rightNow);
        return report;
    }

    private static List<String> ids(List<Report> reports) {
        return reports.stream().map(Report::getClick_id).collect(Collectors.toList());
    }

    private static int count(String action) {
        return Collections.frequency(PlatformServer.actions(), action);
    }
}
