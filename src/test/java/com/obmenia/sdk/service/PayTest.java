/*
 * Drives payment end to end against PlatformServer: the game's nativePay message or BeApi.pay
 * places an order, the SDK shows the pay dialog, saves the order as JSON in buer_bucket.ini under
 * the cache directory, and BeWorker polls Payquery for it. Each test counts server actions before
 * and after its steps, so traffic from earlier tests in the process doesn't matter. The saved file
 * is read back through FileIOUtils to see when polling starts and ends. advanceUntil moves the
 * clock one check interval at a time, and purchase reports are read from AppLog.EVENTS starting at
 * an index taken before paying.
 */
package com.obmenia.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;

import com.bytedance.applog.AppLog;
import com.obmenia.PayParams;
import com.obmenia.connect.ConnectSDK;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.utils.FileIODriver;
import com.obmenia.sdk.utils.FileIOUtils;
import com.talsaro.gscsaz.GameHarness;
import com.talsaro.gscsaz.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.PlatformServer;

/** Pay from the game, the SDK order, the pay dialog and BeWorker's order polling. */
public class PayTest extends GameHarness {

    /** nativePay: CP order id from the URL, SDK order saved and polled, pay dialog, billing answers unpaid. */
    @Test
    public void nativePayOrdersShowsPayDialogBillsUnpaidAndPolls() {
        MainActivity activity = loginToGame();
        // Counts taken before sending, so each assertion checks only this payment's requests.
        int cpOrders = count("order"), queries = count("Payquery"), bills = count("Pay");
        // The body's url is asked once for the game's own order id before the SDK order is made.
        gameSends(activity, "{\"cmd\":\"nativePay\",\"body\":{\"url\":\"http://cp.example/order\",\"uid\":\"10001\","
                + "\"buyNum\":1,\"coinNum\":60,\"price\":6,\"productId\":\"gem60\",\"productName\":\"gems\","
                + "\"productDesc\":\"60 gems\",\"roleId\":\"r1\",\"roleLevel\":3,\"roleName\":\"hero\","
                + "\"serverId\":\"s1\",\"serverName\":\"one\",\"Vip\":\"0\"}}");
        DialogFragment dialog = payDialog(activity);
        PayParams order = ConnectSDK.getInstance().getPayParams();
        assertEquals(cpOrders + 1, count("order"));
        // The game's order id, "CP" followed by digits, is kept as the order's extension; the
        // SDK's own id starts with "BE".
        assertTrue(order.getExtension(), order.getExtension().matches("CP\\d+"));
        assertTrue(order.getOrderID(), order.getOrderID().startsWith("BE"));
        waitForAction("Payquery", queries + 1);
        // Polling runs on the order saved to the file.
        assertEquals(order.getOrderID(), savedOrderId());
        click(dialog, "buer_btn_pay_alipay");
        // Choosing Alipay bills once with Pay; the server answers unpaid, so the game hears pay
        // fail and the dialog closes.
        waitFor("pay fail", () -> logged("BaseActivity", "pay fail"));
        assertEquals(bills + 1, count("Pay"));
        assertNull(fragment(activity, "payDialog"));
    }

    /** Unpaid: five Payquery checks, then the saved order is removed and polling stops. */
    @Test
    public void unpaidOrderIsCheckedFiveTimesThenDropped() {
        MainActivity activity = loginToGame();
        int queries = count("Payquery");
        pay(activity, 6);
        // Advances 5 s per check until BeWorker drops the saved order.
        advanceUntil("saved order removed", () -> savedOrderId() == null);
        // Exactly five checks, and 30 s more (six intervals) bring none.
        assertEquals(queries + 5, count("Payquery"));
        advance(30000);
        assertEquals(queries + 5, count("Payquery"));
    }

    /** Paid: reported once to attribution as a purchase, polling stops and the saved order goes. */
    @Test
    public void paidOrderIsReportedOnceAndPollingStops() {
        MainActivity activity = loginToGame();
        int queries = count("Payquery"), events = AppLog.EVENTS.size();
        // The server marks the order paid, which may land before or after the first check.
        PlatformServer.markPaid(pay(activity, 6).getOrderID());
        advanceUntil("purchase report", () -> !purchases(events).isEmpty());
        waitFor("saved order removed", () -> savedOrderId() == null);
        int checks = count("Payquery") - queries;
        // One check if the mark landed first, two if an unpaid check came first.
        assertTrue("checks " + checks, checks >= 1 && checks <= 2);
        advance(30000);
        assertEquals(queries + checks, count("Payquery"));
        // One purchase line only, carrying product name, price and a flag.
        assertEquals(Collections.singletonList("purchase gems 6 true"), purchases(events));
    }

    /** An order saved by an earlier run is checked again as soon as BeWorker starts. */
    @Test
    public void savedOrderIsResumedWhenWorkerStarts() {
        PayParams earlier = new PayParams();
        earlier.setOrderID("BE-earlier-run");
        // Writes an order to the same file as an earlier run would, before the SDK starts.
        FileIOUtils.getInstance().write(RuntimeEnvironment.getApplication(),
                driver().setFileContent(earlier.toJson()).build());
        int queries = count("Payquery");
        launchToLogin(true);
        // Launching is enough; no sign-in is needed for the check.
        waitForAction("Payquery", queries + 1);
        assertTrue(ShadowLog.getLogsForTag("BeSdk").stream().anyMatch(l -> l.msg.contains("订单id: BE-earlier-run")));
    }

    /** While an order is being placed a second pay is ignored: one CreateOrder, the first order kept. */
    @Test
    public void secondPayWhileOrderingIsIgnored() {
        MainActivity activity = loginToGame();
        int created = count("CreateOrder");
        BeApi.getInstance().pay(activity, params(6));
        // Sent before the first order is placed, so it meets the guard.
        BeApi.getInstance().pay(activity, params(12));
        payDialog(activity);
        assertEquals(created + 1, count("CreateOrder"));
        // The first order, price 6, is the one kept.
        assertEquals(6f, ConnectSDK.getInstance().getPayParams().getPrice(), 0);
    }

    /** A refused order (price 0, server ret 1009) answers pay fail, saves nothing and frees the guard. */
    @Test
    public void refusedOrderAnswersPayFailAndAllowsNextPay() {
        MainActivity activity = loginToGame();
        int created = count("CreateOrder");
        // Price 0 is refused by the server, so the order fails before any dialog or saved file.
        BeApi.getInstance().pay(activity, params(0));
        waitFor("pay fail", () -> logged("BaseActivity", "pay fail"));
        assertNull(fragment(activity, "payDialog"));
        assertNull(savedOrderId());
        // A second pay goes through, which shows the guard was freed.
        pay(activity, 6);
        assertEquals(created + 2, count("CreateOrder"));
    }

    /** The pay dialog's cancel answers pay cancel and bills nothing. */
    @Test
    public void payDialogCancelAnswersPayCancel() {
        MainActivity activity = loginToGame();
        int bills = count("Pay");
        BeApi.getInstance().pay(activity, params(6));
        click(payDialog(activity), "buer_btn_pay_cancel");
        // Checked with no wait: cancel answers the game at once.
        assertTrue(logged("BaseActivity", "pay cancel"));
        assertNull(fragment(activity, "payDialog"));
        assertEquals(bills, count("Pay"));
    }

    private static PayParams params(int price) {
        PayParams params = new PayParams();
        params.setPrice(price);
        params.setBuyNum(1);
        // The product id follows the price, e.g. "gem6" for 6.
        params.setProductId("gem" + price);
        params.setProductName("gems");
        params.setServerId("s1");
        params.setRoleId("r1");
        params.setRoleName("hero");
        return params;
    }

    /** Pays and waits until the order is placed and saved for polling. */
    private static PayParams pay(MainActivity activity, int price) {
        PayParams params = params(price);
        BeApi.getInstance().pay(activity, params);
        // The SDK sets the order id on this same params object; waiting for it to match the file
        // means the order is placed and saved.
        waitFor("saved order", () -> params.getOrderID() != null && params.getOrderID().equals(savedOrderId()));
        return params;
    }

    private static DialogFragment payDialog(MainActivity activity) {
        waitFor("pay dialog", () -> fragment(activity, "payDialog") != null);
        return fragment(activity, "payDialog");
    }

    private static FileIODriver.Builder driver() {
        // Must name the same file and directory the SDK uses for its saved order.
        return new FileIODriver.Builder().setFileName("buer_bucket.ini")
                .setFileParentPath(RuntimeEnvironment.getApplication().getCacheDir().getPath());
    }

    private static String savedOrderId() {
        String json = FileIOUtils.getInstance().read(RuntimeEnvironment.getApplication(), driver().build());
        // An absent or empty file means no order is saved.
        return json == null || json.isEmpty() ? null : new PayParams().fromJson(json).getOrderID();
    }

    /** Moves the clock 5 s at a time (BeWorker's check interval) until the condition holds. */
    private static void advanceUntil(String what, Callable<Boolean> condition) {
        // Each poll moves the clock 5 s and then checks, so time moves only while the condition is
        // still false.
        waitFor(what, () -> {
            advance(5000);
            return condition.call();
        });
    }

    private static int count(String action) {
        return Collections.frequency(PlatformServer.actions(), action);
    }

    private static List<String> purchases(int from) {
        List<String> lines = new ArrayList<>();
        // Holds the list's lock while copying so appends from other threads cannot interleave;
        // starting at from skips events of earlier steps and tests.
        synchronized (AppLog.EVENTS) {
            for (String line : AppLog.EVENTS.subList(from, AppLog.EVENTS.size())) {
                if (line.startsWith("purchase ")) lines.add(line);
            }
        }
        return lines;
    }
}
