/*
 * Each fetch method asks CarRqstApi for a ready CarHttpTask and passes it to fetch, which attaches
 * a TaskListener and executes it. When the task ends, the reply JSON's "d" value goes through a
 * Parser lambda chosen per call. The lambda turns that value into the values onPostFetch receives,
 * in a fixed order for each method. bean and list do the conversion by reflection over public
 * fields, and recurse for List fields. The singleton keeps no per-request state: each call gets
 * its own listener.
 */
package com.norvirel.app.mod.manager;

import com.norvirel.app.base.bean.BidDetail;
import com.norvirel.app.base.bean.Bidding;
import com.norvirel.app.base.bean.BiddingHistory;
import com.norvirel.app.base.bean.Brand;
import com.norvirel.app.base.bean.CarGift;
import com.norvirel.app.base.bean.CityResult;
import com.norvirel.app.base.bean.CompetingCar;
import com.norvirel.app.base.bean.CustomerGroup;
import com.norvirel.app.base.bean.Dealer;
import com.norvirel.app.base.bean.DownloadItem;
import com.norvirel.app.base.bean.Inquiry;
import com.norvirel.app.base.bean.Rank;
import com.norvirel.app.base.bean.ReducePrice;
import com.norvirel.app.base.bean.SysMessage;
import com.norvirel.app.base.bean.User;
import com.norvirel.app.base.log.FrameLog;
import com.norvirel.app.mod.asynctask.CarHttpTask;
import com.norvirel.app.mod.asynctask.CarRqstApi;
import com.norvirel.app.mod.asynctask.http.BaseTask;
import com.norvirel.app.mod.asynctask.http.FetchListener;
import com.norvirel.app.mod.asynctask.http.TaskListener;
import com.norvirel.app.mod.asynctask.http.TaskResult;
import com.norvirel.app.mod.asynctask.http.TaskResultStatus;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the requests CarRqstApi builds and hands their results to the FetchListener on the main
 * thread: STATUS_OK and the parsed objects; STATUS_FAIL, the server's message and Integer code
 * (STATUS_OFFLINE = offline); STATUS_PARSER_ERROR when the request or its reply fails.
 */
public class DataFetchManager {
    private static final String TAG = "DataFetchManager";

    private static DataFetchManager _instance;

    private DataFetchManager() {
    }

    public synchronized static DataFetchManager getInstance() {
        if (_instance == null) {
            _instance = new DataFetchManager();
        }
        return _instance;
    }

    /** Turns the reply's "d" into the values handed to onPostFetch. */
    private interface Parser {
        /**
         * Returns the values in the order the listener expects; any exception it throws turns the
         * result into STATUS_PARSER_ERROR.
         */
        Object[] parse(Object data) throws Exception;
    }

    /**
     * For replies that carry nothing the caller needs: success arrives with an empty array.
     */
    private static final Parser NONE = data -> new Object[0];

    private final CarRqstApi api = CarRqstApi.getInstance();

    public void fetchLogin(String phoneNum, String pwd, FetchListener listener) {
        fetch(api.doLogin(phoneNum, pwd), listener, data -> new Object[]{bean(data, User.class)});
    }

    public void fetchUpdateInfo(FetchListener listener) {
        fetch(api.getUpdateInfo(), listener, data -> new Object[]{bean(data, DownloadItem.class)});
    }

    public void fetchPhoneVerify(String phoneNum, FetchListener listener) {
        fetch(api.getPhoneVerify(phoneNum), listener, NONE);
    }

    public void fetchRegisterNextStep(String phoneNum, String messageCode, String passWord, FetchListener listener) {
        fetch(api.doRegisterNextStep(phoneNum, messageCode, passWord), listener, data -> {
            User user = bean(data, User.class);
            // Hands back three values, not the User: phone number, id and password, in that order.
            return new Object[]{user.u_phonenum, user.u_id, user.u_passwd};
        });
    }

    public void fetchFindBackPasswd(String phoneNum, String messageCode, String passWord, FetchListener listener) {
        fetch(api.doFindBackPasswd(phoneNum, messageCode, passWord), listener, data -> new Object[]{bean(data, User.class)});
    }

    public void fetchRegisterSubmit(User user, FetchListener listener) {
        fetch(api.doRegisterSubmit(user), listener, NONE);
    }

    public void fetchBrandList(FetchListener listener) {
        fetch(api.getBrandList(), listener, data -> new Object[]{list(data, Brand.class)});
    }

    public void fetchDealerList(String brandId, FetchListener listener) {
        fetch(api.getDealerList(brandId), listener, data -> new Object[]{list(data, Dealer.class)});
    }

    public void fetchCityList(FetchListener listener) {
        fetch(api.getCityList(), listener, data -> new Object[]{list(data, CityResult.class)});
    }

    public void fetchCustomerList(FetchListener listener) {
        fetch(api.getCustomerList(), listener, data -> new Object[]{list(data, CustomerGroup.class)});
    }

    public void fetchCouponCallback(String userId) {
        // No listener: the request still runs, but onPostExecute returns early, so its outcome is
        // dropped.
        fetch(api.couponCallback(userId), null, NONE);
    }

    public void fetchRankList(FetchListener listener) {
        fetch(api.getRankList(), listener, data -> new Object[]{list(data, Rank.class)});
    }

    public void fetchBiddingDetailList(Bidding bid, FetchListener listener) {
        fetch(api.getBiddingDetailList(bid), listener, data -> {
            JSONObject d = (JSONObject) data;
            // Bid details, competing cars, then the bidding itself; a missing key makes
            // JSONObject.get throw, which ends as a parser error.
            return new Object[]{list(d.get("bidDetails"), BidDetail.class),
                    list(d.get("competingCars"), CompetingCar.class), bean(d.get("bidding"), Bidding.class)};
        });
    }

    public void fetchGoOnBidding(String inquiryId, FetchListener listener) {
        fetch(api.doGoOnBidding(inquiryId), listener, data -> {
            JSONObject d = (JSONObject) data;
            // The offer is read as a string and comes third, after the price cuts and the gifts.
            return new Object[]{list(d.get("reducePrices"), ReducePrice.class),
                    list(d.get("gifts"), CarGift.class), d.getString("offer")};
        });
    }

    public void fetchConfirmBidding(String inquiryId, String offer, String discount, String prefer, FetchListener listener) {
        fetch(api.doConfirmBidding(inquiryId, offer, discount, prefer), listener, NONE);
    }

    public void fetchSysMsg(FetchListener listener) {
        fetch(api.getSysMsg(), listener, data -> new Object[]{list(data, SysMessage.class)});
    }

    public void fetchFeedBack(String content, FetchListener listener) {
        fetch(api.doSubmitFeedBack(content), listener, NONE);
    }

    public void fetchBiddingHistoryList(FetchListener listener) {
        fetch(api.getBiddingHistoryList(), listener, data -> new Object[]{list(data, BiddingHistory.class)});
    }

    public void fetchClearBiddingHistoryList(String grabIds, FetchListener listener) {
        fetch(api.clearBiddingHistoryList(grabIds), listener, NONE);
    }

    public void fetchInquiryList(FetchListener listener) {
        fetch(api.getInquiryList(), listener, data -> {
            JSONObject d = (JSONObject) data;
            // Inquiries first, then biddings.
            return new Object[]{list(d.get("inquiries"), Inquiry.class), list(d.get("biddings"), Bidding.class)};
        });
    }

    public void fetchGrabDeal(Inquiry inquiry, FetchListener listener) {
        fetch(api.doGrabDeal(inquiry), listener, NONE);
    }

    private void fetch(CarHttpTask task, final FetchListener listener, final Parser parser) {
        task.setListener(new TaskListener() {
            @Override
            public void onPreExecute(BaseTask task) {
                if (listener != null)
                    listener.onPreFetch();
            }

            @Override
            public void onProgressUpdate(BaseTask task, Object param) {
            }

            @Override
            public void onPostExecute(BaseTask task, TaskResult result) {
                if (listener == null)
                    return;
                // Starts at parser error, so a status other than OK or FAILED, or FAILED with no
                // JSON, ends here with no values.
                int status = FetchListener.STATUS_PARSER_ERROR;
                Object[] values = new Object[0];
                try {
                    // A result that is not a JSONObject throws ClassCastException here, which the
                    // catch below handles.
                    JSONObject json = (JSONObject) result.result;
                    if (result.status == TaskResultStatus.OK) {
                        // A null reply on OK passes null to the parser. NONE ignores it and
                        // succeeds, while the other parsers throw on it.
                        values = parser.parse(json == null ? null : json.get("d"));
                        status = FetchListener.STATUS_OK;
                    } else if (result.status == TaskResultStatus.FAILED && json != null) {
                        JSONObject d = json.getJSONObject("d");
                        // Example: a "d" with msg "x" and code 3 gives the values {"x", 3}, with
                        // the code boxed as an Integer.
                        values = new Object[]{d.getString("msg"), Integer.valueOf(d.getInt("code"))};
                        status = FetchListener.STATUS_FAIL;
                    }
                } catch (Exception e) {
                    FrameLog.e(TAG, "bad reply: " + e);
                    // Any failure, whether in the cast, the parser or the FAILED fields, yields an
                    // empty array with this status.
                    status = FetchListener.STATUS_PARSER_ERROR;
                    values = new Object[0];
                }
                listener.onPostFetch(status, values);
            }

            @Override
            public void onCancelled(BaseTask task) {
            }
        });
        // AsyncTask must be executed on the main thread, and a task runs only once, so each call
        // needs a fresh task from the api.
        task.execute();
    }

    /** Fills a bean's public fields from the JSON object's keys of the same names. */
    private static <T> T bean(Object data, Class<T> cls) throws Exception {
        JSONObject json = (JSONObject) data;
        // The class needs a public no-argument constructor. getFields covers only public fields,
        // inherited ones included.
        T bean = cls.newInstance();
        for (Field f : cls.getFields()) {
            String key = f.getName();
            // Static fields, and keys that are absent or JSON null, keep the value the constructor
            // gave them.
            if (Modifier.isStatic(f.getModifiers()) || json.isNull(key))
                continue;
            Class<?> type = f.getType();
            // Only String, int, long, boolean and List fields are filled, and other types are
            // skipped. A List field takes its element class from its declared type argument and is
            // parsed through list.
            if (type == String.class)
                f.set(bean, json.getString(key));
            else if (type == int.class)
                f.setInt(bean, json.getInt(key));
            else if (type == long.class)
                f.setLong(bean, json.getLong(key));
            else if (type == boolean.class)
                f.setBoolean(bean, json.getBoolean(key));
            else if (type == List.class)
                f.set(bean, list(json.get(key),
                        (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0]));
        }
        return bean;
    }

    private static <T> List<T> list(Object data, Class<T> cls) throws Exception {
        // Data that is null or not a JSONArray throws here, and fetch turns that into a parser
        // error; an empty array gives an empty list.
        JSONArray array = (JSONArray) data;
        List<T> list = new ArrayList<T>();
        // Each element must be a JSON object, because bean casts it to one.
        for (int i = 0; i < array.length(); i++)
            list.add(bean(array.get(i), cls));
        return list;
    }
}
