/*
 * Runs DataFetchManager and CarRqstApi against the ServerRule server, with the PrefsConfig session
 * set in setUp to user c1 of dealer d1. fetch wraps each call in a FetchListener, records the
 * status, the values and whether the callback ran on the main looper, and waits until status
 * leaves -1; run does the same for a raw CarHttpTask. The tests cover parsed success replies, a
 * failure reply, an offline session and an unreachable server. They also cover the server's rules
 * for grabbing and bidding on an inquiry, SMS codes for registering and resetting a password, and
 * adding a scanned customer.
 */
package com.norvirel.app.mod.manager;

import static com.norvirel.app.mod.asynctask.http.FetchListener.STATUS_FAIL;
import static com.norvirel.app.mod.asynctask.http.FetchListener.STATUS_OFFLINE;
import static com.norvirel.app.mod.asynctask.http.FetchListener.STATUS_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.norvirel.app.base.bean.BidDetail;
import com.norvirel.app.base.bean.Bidding;
import com.norvirel.app.base.bean.CustomerGroup;
import com.norvirel.app.base.bean.CustomerInfo;
import com.norvirel.app.base.bean.Inquiry;
import com.norvirel.app.base.bean.User;
import com.norvirel.app.base.utils.PrefsConfig;
import com.norvirel.app.mod.asynctask.CarHttpTask;
import com.norvirel.app.mod.asynctask.CarRqstApi;
import com.norvirel.app.mod.asynctask.http.BaseTask;
import com.norvirel.app.mod.asynctask.http.FetchListener;
import com.norvirel.app.mod.asynctask.http.TaskListener;
import com.norvirel.app.mod.asynctask.http.TaskResult;
import com.norvirel.app.mod.asynctask.http.TaskResultStatus;
import com.norvirel.app.testsupport.ServerRule;
import com.norvirel.app.testsupport.Wait;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.List;
import java.util.function.Consumer;

/** The data layer against the dealer-server replacement: replies, failures, offline, no network, and the server's rules. */
@RunWith(RobolectricTestRunner.class)
public class DataFetchManagerTest {
    /**
     * A fresh server, with its records, for each test.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * A shared singleton; the session lives in static PrefsConfig fields, which setUp resets.
     */
    private final DataFetchManager dm = DataFetchManager.getInstance();
    /**
     * status, values and onMain are written by the listener, and each fetch overwrites them, so
     * results must be read before the next fetch.
     */
    private int status;
    private Object[] values;
    private boolean onMain;

    @Before
    public void setUp() {
        PrefsConfig.u_id = "c1";
        PrefsConfig.u_dealerId = "d1";
        PrefsConfig.u_cid = "";
    }

    /** Runs one fetch and waits for its result. */
    private Object[] fetch(Consumer<FetchListener> call) {
        // -1 marks "no reply yet"; the listener's status overwrites it.
        status = -1;
        call.accept(new FetchListener() {
            public void onPreFetch() {
            }

            public void onPostFetch(int s, Object... v) {
                // Records whether the callback was delivered on the main thread.
                onMain = Looper.myLooper() == Looper.getMainLooper();
                values = v;
                status = s;
            }
        });
        Wait.until(() -> status != -1);
        return values;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void successHandsParsedBeansOnMainThread() {
        // On success, values[0] is the parsed User, filled from the server's data.
        User user = (User) fetch(l -> dm.fetchLogin("13800000001", "abc123", l))[0];
        assertEquals(STATUS_OK, status);
        assertTrue(onMain);
        assertEquals("c1", user.u_id);
        assertEquals("北京中进奥迪", user.u_dealer);

        // Two car-series groups; the first holds two customers.
        List<CustomerGroup> groups = (List<CustomerGroup>) fetch(l -> dm.fetchCustomerList(l))[0];
        assertEquals(2, groups.size());
        assertEquals(2, groups.get(0).customerList.size());
        assertEquals("周女士", groups.get(0).customerList.get(1).name);

        Bidding bid = new Bidding();
        bid.id = "i3";
        // detail[0] is the list of bids and detail[2] a Bidding summary holding the minimum and
        // newest offers.
        Object[] detail = fetch(l -> dm.fetchBiddingDetailList(bid, l));
        List<BidDetail> bids = (List<BidDetail>) detail[0];
        assertEquals("39.5", bids.get(0).offer);
        assertEquals(0, bids.get(0).type);
        assertEquals("39.5", ((Bidding) detail[2]).minOffer);
        assertEquals("40.0", ((Bidding) detail[2]).newOffer);
    }

    @Test
    public void failureReplyGivesMessageAndCode() {
        Object[] v = fetch(l -> dm.fetchLogin("13800000001", "wrong1", l));
        assertEquals(STATUS_FAIL, status);
        // On failure, values[0] is the server's message and values[1] its code.
        assertEquals("密码错误", v[0]);
        assertEquals(Integer.valueOf(1), v[1]);
    }

    @Test
    public void offlineSessionGivesCode100() {
        // The server treats session c3 as offline, so the code in values[1] is STATUS_OFFLINE.
        PrefsConfig.u_id = "c3";
        Object[] v = fetch(l -> dm.fetchRankList(l));
        assertEquals(STATUS_FAIL, status);
        assertEquals(Integer.valueOf(STATUS_OFFLINE), v[1]);
    }

    @Test
    public void networkFailureIsNeitherSuccessNorFailureReply() throws Exception {
        // Binds a free port and then closes it, so nothing listens there and the connection fails.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        System.setProperty("car.server", "http://localhost:" + socket.getLocalPort());
        Object[] v = fetch(l -> dm.fetchSysMsg(l));
        assertNotEquals(STATUS_OK, status);
        assertNotEquals(STATUS_FAIL, status);
        // A network failure reports neither OK nor FAIL and delivers no values.
        assertEquals(0, v.length);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void inquiryIsGrabbedOnceThenBidOnlyDownwardsBelowMsrp() {
        // list[0] holds the inquiries and list[1] the current user's biddings, empty before any
        // grab.
        Object[] list = fetch(l -> dm.fetchInquiryList(l));
        Inquiry inquiry = ((List<Inquiry>) list[0]).get(0);
        assertEquals("i1", inquiry.id);
        assertTrue(((List<Bidding>) list[1]).isEmpty());

        fetch(l -> dm.fetchGrabDeal(inquiry, l));
        assertEquals(STATUS_OK, status);
        // A second grab of the same inquiry returns the server's refusal message.
        assertEquals("您已抢过该单", fetch(l -> dm.fetchGrabDeal(inquiry, l))[0]);
        list = fetch(l -> dm.fetchInquiryList(l));
        assertEquals(1, ((List<Inquiry>) list[0]).size());
        // After the grab the inquiry stays listed and one bidding appears, with attNum 1 and an
        // inquiryTime in the future.
        Bidding bidding = ((List<Bidding>) list[1]).get(0);
        assertEquals("1", bidding.attNum);
        assertTrue(Long.parseLong(bidding.inquiryTime) > System.currentTimeMillis());

        // 30.5 is refused, 28.5 accepted, then 29 refused, since it is above the accepted 28.5.
        fetch(l -> dm.fetchConfirmBidding("i1", "30.5", "0", "", l));
        assertEquals(STATUS_FAIL, status);
        fetch(l -> dm.fetchConfirmBidding("i1", "28.5", "2.0", "免费贴膜", l));
        assertEquals(STATUS_OK, status);
        fetch(l -> dm.fetchConfirmBidding("i1", "29", "1.5", "", l));
        assertEquals(STATUS_FAIL, status);
        // Continuing the bidding returns the accepted 28.5 in values[2].
        assertEquals("28.5", fetch(l -> dm.fetchGoOnBidding("i1", l))[2]);
        // Counts the server's stored bid records for inquiry i1.
        assertEquals(2, rule.server().records("bid").stream().filter(b -> b.get("inquiryId").equals("i1")).count());
    }

    /** Asks for an SMS code; the reply holds none, the code is read where the phone would get it. */
    private String smsCode(String phone) {
        // Verify replies OK with no values; the code exists only in the server's sms records.
        assertEquals(0, fetch(l -> dm.fetchPhoneVerify(phone, l)).length);
        assertEquals(STATUS_OK, status);
        return rule.server().records("sms").stream().filter(s -> s.get("phoneNum").equals(phone)).findFirst().get().get("code");
    }

    @Test
    public void smsCodeGuardsRegisterAndPasswordReset() {
        String code = smsCode("13800000009");
        // A wrong code fails; the right one registers and returns the phone number in values[0],
        // and the new account can log in.
        fetch(l -> dm.fetchRegisterNextStep("13800000009", "x" + code, "abc123", l));
        assertEquals(STATUS_FAIL, status);
        Object[] v = fetch(l -> dm.fetchRegisterNextStep("13800000009", code, "abc123", l));
        assertEquals(STATUS_OK, status);
        assertEquals("13800000009", v[0]);
        fetch(l -> dm.fetchLogin("13800000009", "abc123", l));
        assertEquals(STATUS_OK, status);

        String reset = smsCode("13800000001");
        // Reset returns the User. Reusing the same code fails, the old password stops working and
        // the new one works.
        assertEquals("c1", ((User) fetch(l -> dm.fetchFindBackPasswd("13800000001", reset, "new456", l))[0]).u_id);
        fetch(l -> dm.fetchFindBackPasswd("13800000001", reset, "new789", l));
        assertEquals(STATUS_FAIL, status);
        fetch(l -> dm.fetchLogin("13800000001", "abc123", l));
        assertEquals(STATUS_FAIL, status);
        fetch(l -> dm.fetchLogin("13800000001", "new456", l));
        assertEquals(STATUS_OK, status);
    }

    /** Runs a request's task as DataFetchManager runs it and waits for its result. */
    private TaskResult run(CarHttpTask task) {
        // A one-element array lets the listener store the result.
        TaskResult[] result = new TaskResult[1];
        task.setListener(new TaskListener() {
            public void onPreExecute(BaseTask t) {
            }

            public void onProgressUpdate(BaseTask t, Object param) {
            }

            public void onPostExecute(BaseTask t, TaskResult r) {
                result[0] = r;
            }

            public void onCancelled(BaseTask t) {
            }
        });
        // The task runs asynchronously; Wait polls until onPostExecute has stored a result.
        task.execute();
        Wait.until(() -> result[0] != null);
        return result[0];
    }

    @Test
    @SuppressWarnings("unchecked")
    public void scannedCustomerIsAddedUnderItsCarSeriesOnlyWhenKnown() {
        // Session c2 of dealer d2 starts with an empty customer list.
        PrefsConfig.u_id = "c2";
        PrefsConfig.u_dealerId = "d2";
        CustomerInfo info = new CustomerInfo();
        info.userId = "u404";
        info.carseriesId = "s1";
        info.carseriesName = "奥迪A4L";
        info.modelsId = "m1";
        info.modelsName = "35 TFSI 舒适型";
        info.appearanceColor = "白色";
        info.intentionTime = "一个月内";
        // Unknown user u404 is refused with a "customer does not exist" message, and nothing is
        // added.
        TaskResult refused = run(CarRqstApi.getInstance().doAddCustomer(info));
        assertEquals(TaskResultStatus.FAILED, refused.status);
        assertTrue(refused.result.toString().contains("客户不存在"));
        assertTrue(((List<CustomerGroup>) fetch(l -> dm.fetchCustomerList(l))[0]).isEmpty());

        // With known user u1 the customer lands in a group named after the car series, with the
        // name filled in by the server.
        info.userId = "u1";
        assertEquals(TaskResultStatus.OK, run(CarRqstApi.getInstance().doAddCustomer(info)).status);
        List<CustomerGroup> groups = (List<CustomerGroup>) fetch(l -> dm.fetchCustomerList(l))[0];
        assertEquals("奥迪A4L", groups.get(0).carseriesName);
        CustomerInfo added = groups.get(0).customerList.get(0);
        assertEquals("u1", added.userId);
        assertEquals("张先生", added.name);
        // The inquiry time has a space at index 10, after a ten-character first part.
        assertEquals(10, added.inquiryTime.indexOf(' '));
    }
}
