/*
 * Builds one CarHttpTask per server call without running it. Each method except getBrandList fills
 * a TArrayList of name/value pairs and pairs it with a URL from UrlUtil. Some values come from
 * arguments or bean objects, while user, dealership and cid values are read from PrefsConfig
 * static fields at the moment of the call. Those fields must therefore already hold the signed-in
 * user's data, and reassigning them later does not change a task already built. The class keeps no
 * per-call state, so one shared instance serves all callers in any order.
 */
package com.norvirel.app.mod.asynctask;

import com.norvirel.app.base.bean.Bidding;
import com.norvirel.app.base.bean.CustomerInfo;
import com.norvirel.app.base.bean.Inquiry;
import com.norvirel.app.base.bean.User;
import com.norvirel.app.base.utils.PrefsConfig;
import com.norvirel.app.base.utils.TArrayList;
import com.norvirel.app.base.utils.UrlUtil;

import org.apache.http.message.BasicNameValuePair;

/**
 * 主要是通过CarHttpTask得到请求
 * 诸多的Rqst请求是为了获得不同的Request，然后提供一下所需的网络请求服务的参数
 *
 */
public class CarRqstApi {
    @SuppressWarnings("unused")
    public static final String TAG = "GeoTravelApi";

    private CarRqstApi() {
    }

    private static CarRqstApi _instance;

    /**
     * Lazily creates the single instance. Because the method is synchronized, two threads calling
     * it for the first time still get the same object, though every call takes the class lock.
     */
    public synchronized static CarRqstApi getInstance() {
        if (_instance == null) {
            _instance = new CarRqstApi();
        }
        return _instance;
    }

    /**
     * Besides the phone number and password, this sends PrefsConfig.u_cid as it stands when the
     * method runs.
     */
    public CarHttpTask doLogin(String phoneNum, String pwd) {
        TArrayList paramsList = new TArrayList();
        paramsList.add(new BasicNameValuePair("phoneNum", phoneNum));
        paramsList.add(new BasicNameValuePair("passwd", pwd));
        paramsList.add(new BasicNameValuePair("cid", PrefsConfig.u_cid));
        return new CarHttpTask(UrlUtil.urlLogin(),paramsList,0);
    }

    /**
     * Sends only the phone number. The server texts the SMS code to it; the register and
     * password-recovery calls send that code back for the server to check.
     */
    public CarHttpTask getPhoneVerify(String _phoneNum) {
        TArrayList paramsList = new TArrayList();//初始化请求参数
        paramsList.add(new BasicNameValuePair("phoneNum", _phoneNum));//添加参数
        return new CarHttpTask(UrlUtil.urlSmsVerify(),paramsList,0);
    }

    /**
     * The messCode value is the SMS code the server sent after getPhoneVerify. It goes out with
     * the phone number, the password and, as in doLogin, u_cid.
     */
    public CarHttpTask doRegisterNextStep(String _phoneNum,String _messageCode,String _passWord) {
        TArrayList paramsList = new TArrayList();//初始化请求参数
        paramsList.add(new BasicNameValuePair("phoneNum", _phoneNum));//添加参数
        paramsList.add(new BasicNameValuePair("messCode", _messageCode));//添加参数
        paramsList.add(new BasicNameValuePair("passwd", _passWord));//添加参数
        paramsList.add(new BasicNameValuePair("cid", PrefsConfig.u_cid));//添加参数
        return new CarHttpTask(UrlUtil.urlRegisterNext(),paramsList,0);
    }


    /**
     * This uses the same three fields as registration, but without cid.
     */
    public CarHttpTask doFindBackPasswd(String _phoneNum,String _messageCode,String _passWord) {
        TArrayList paramsList = new TArrayList();
        paramsList.add(new BasicNameValuePair("phoneNum", _phoneNum));
        paramsList.add(new BasicNameValuePair("messCode", _messageCode));
        paramsList.add(new BasicNameValuePair("passwd", _passWord));
        return new CarHttpTask(UrlUtil.urlFindBackPasswd(),paramsList,0);
    }

    /**
     * The signed-in id is sent under the key consulId, while the profile fields come from the User
     * bean. A null user throws NullPointerException on the first field read.
     */
    public CarHttpTask doRegisterSubmit(User user) {
        TArrayList paramsList = new TArrayList();
        paramsList.add(new BasicNameValuePair("consulId", PrefsConfig.u_id));
        paramsList.add(new BasicNameValuePair("name", user.u_name));
        paramsList.add(new BasicNameValuePair("sex", user.u_sex));
        paramsList.add(new BasicNameValuePair("city", user.u_city));
        paramsList.add(new BasicNameValuePair("dealershipId", user.u_dealerId));
        paramsList.add(new BasicNameValuePair("job", user.u_job));
        paramsList.add(new BasicNameValuePair("brandName", user.u_brandName));
        return new CarHttpTask(UrlUtil.urlRegisterSubmit(),paramsList,0);
    }

    /**
     * The list is scoped by both the consultant id and the dealership id held in PrefsConfig.
     */
    public CarHttpTask getInquiryList() {
        TArrayList paramsList = new TArrayList();
        paramsList.add(new BasicNameValuePair("consultantId", PrefsConfig.u_id));
        paramsList.add(new BasicNameValuePair("dealershipId", PrefsConfig.u_dealerId));
        return new CarHttpTask(UrlUtil.urlInquiryList(),paramsList,0);
    }

    /**
     * This passes an empty list with the 0 argument, unlike getBrandList, which uses the URL-only
     * constructor.
     */
    public CarHttpTask getCityList() {
        TArrayList paramsList = new TArrayList();
        return new CarHttpTask(UrlUtil.urlCityList(),paramsList,0);
    }

    /**
     * This is the only method that builds its task from the URL alone, with no parameter list.
     */
    public CarHttpTask getBrandList() {
        return new CarHttpTask(UrlUtil.urlBrandList());
    }

    /**
     * The brandId argument is forwarded unchanged, so the dealers returned depend on which brand
     * the caller picked.
     */
    public CarHttpTask getDealerList(String brandId) {
        TArrayList paramsList = new TArrayList();
        paramsList.add(new BasicNameValuePair("brandId", brandId));
        return new CarHttpTask(UrlUtil.urlDealerList(),paramsList,0);
    }

    public CarHttpTask getCustomerList() {
        TArrayList paramsList = new TArrayList();
        paramsList.add(new BasicNameValuePair("consultantId", PrefsConfig.u_id));
        return new CarHttpTask(UrlUtil.urlCustomerList(),paramsList,0);
    }

    /**
     * The same PrefsConfig.u_id is sent under consulId here, consultantId in most methods and
     * consuId in clearBiddingHistoryList. Each key goes out exactly as written.
     */
    public CarHttpTask getUserInfo() {
        TArrayList paramsList = new TArrayList();
        paramsList.add(new BasicNameValuePair("consulId", PrefsConfig.u_id));
        return new CarHttpTask(UrlUtil.urlUserInfo(),paramsList,0);
    }

    public CarHttpTask doSubmitFeedBack(String feedBackContent) {
        TArrayList paramsList = new TArrayList();
        paramsList.add(new BasicNameValuePair("content", feedBackContent));
        paramsList.add(new BasicNameValuePair("userId", PrefsConfig.u_id));
        return new CarHttpTask(UrlUtil.urlFeedBack(),paramsList,0);
    }

    /**
     * This sends the same two parameters as getSysMsgCount, including the fixed userType "2", and
     * differs only in URL, so changes to one usually belong in both.
     */
    public CarHttpTask getSysMsg() {
        TArrayList paramsList = new TArrayList();
        paramsList.add(new BasicNameValuePair("userType", "2"));
        paramsList.add(new BasicNameValuePair("userId", PrefsConfig.u_id));
        return new CarHttpTask(UrlUtil.urlSysMsg(),paramsList,0);
    }

    public CarHttpTask getSysMsgCount() {
        TArrayList paramsList = new TArrayList();
        paramsList.add(new BasicNameValuePair("userType", "2"));
        paramsList.add(new BasicNameValuePair("userId", PrefsConfig.u_id));
        return new CarHttpTask(UrlUtil.urlSysMsgCount(),paramsList,0);
    }

    /**
     * The inquiry must be non-null; its id and modelsId are combined with five PrefsConfig values.
     * The image and dealership fields are repeated in doConfirmBidding and doAddCustomer.
     */
    public CarHttpTask doGrabDeal(Inquiry inquiry) {
        TArrayList paramsList = new TArrayList();
        paramsList.add(new BasicNameValuePair("inquiryId", inquiry.id));
        paramsList.add(new BasicNameValuePair("consultantId", PrefsConfig.u_id));
        paramsList.add(new BasicNameValuePair("dealershipId", PrefsConfig.u_dealerId));
        paramsList.add(new BasicNameValuePair("modelsId", inquiry.modelsId));
        paramsList.add(new BasicNameValuePair("consulImgUrl", PrefsConfig.u_imageUrl));
        paramsList.add(new BasicNameValuePair("dealershipName", PrefsConfig.u_dealer));
        paramsList.add(new BasicNameValuePair("dealershipType", PrefsConfig.u_dealerType));
        return new CarHttpTask(UrlUtil.urlGrab(),paramsList,0);
    }


    /**
     * The bid's id is sent under the key inquiryId, along with its modelsId and the consultant id.
     */
    public CarHttpTask getBiddingDetailList(Bidding bid) {
        TArrayList paramsList = new TArrayList();
        paramsList.add(new BasicNameValuePair("inquiryId", bid.id));
        paramsList.add(new BasicNameValuePair("consultantId", PrefsConfig.u_id));
        paramsList.add(new BasicNameValuePair("modelsId", bid.modelsId));
        return new CarHttpTask(UrlUtil.urlBidDetail(),paramsList,0);
    }

    public CarHttpTask getBiddingHistoryList() {
        TArrayList paramsList = new TArrayList();
        paramsList.add(new BasicNameValuePair("consultantId", PrefsConfig.u_id));
        return new CarHttpTask(UrlUtil.urlBidHistory(),paramsList,0);
    }

    /**
     * grabIds goes out as one string under ids. This method does no joining or splitting, so the
     * caller must already have formatted the list.
     */
    public CarHttpTask clearBiddingHistoryList(String grabIds) {
        TArrayList paramsList = new TArrayList();
        paramsList.add(new BasicNameValuePair("consuId", PrefsConfig.u_id));
        paramsList.add(new BasicNameValuePair("ids" , grabIds));
        return new CarHttpTask(UrlUtil.urlClearHistoryGrab(),paramsList,0);
    }

    public CarHttpTask getRankList() {
        TArrayList paramsList = new TArrayList();
        paramsList.add(new BasicNameValuePair("consultantId", PrefsConfig.u_id));
        return new CarHttpTask(UrlUtil.urlRankList(),paramsList,0);
    }

    /**
     * This sends only the inquiry id and the consultant id, unlike doConfirmBidding, which also
     * carries the offer details.
     */
    public CarHttpTask doGoOnBidding(String inquiryId) {
        TArrayList paramsList = new TArrayList();
        paramsList.add(new BasicNameValuePair("inquiryId", inquiryId));
        paramsList.add(new BasicNameValuePair("consultantId", PrefsConfig.u_id));
        return new CarHttpTask(UrlUtil.urlGoonBid(),paramsList,0);
    }

    /**
     * offer, discount and prefer are sent as the caller's strings with no validation or number
     * formatting; prefer goes out under preferentialInfo.
     */
    public CarHttpTask doConfirmBidding(String inquiryId, String offer, String discount, String prefer) {
        TArrayList paramsList = new TArrayList();
        paramsList.add(new BasicNameValuePair("inquiryId", inquiryId));
        paramsList.add(new BasicNameValuePair("consulImgUrl", PrefsConfig.u_imageUrl));
        paramsList.add(new BasicNameValuePair("dealershipName", PrefsConfig.u_dealer));
        paramsList.add(new BasicNameValuePair("dealershipType", PrefsConfig.u_dealerType));
        paramsList.add(new BasicNameValuePair("consultantId", PrefsConfig.u_id));
        paramsList.add(new BasicNameValuePair("offer", offer));
        paramsList.add(new BasicNameValuePair("discount", discount));
        paramsList.add(new BasicNameValuePair("preferentialInfo", prefer));
        return new CarHttpTask(UrlUtil.urlBidding(),paramsList,0);
    }

    /**
     * The fixed literal "2" is always sent as type, and the method takes no arguments.
     */
    public CarHttpTask getUpdateInfo() {
        TArrayList paramsList = new TArrayList();
        paramsList.add(new BasicNameValuePair("type", "2"));
        return new CarHttpTask(UrlUtil.urlUpdateInfo(),paramsList,0);
    }

    /**
     * Here userId comes from the customer bean rather than PrefsConfig, while the consultant and
     * dealership fields still come from PrefsConfig. A null customer throws NullPointerException
     * on the first field read.
     */
    public CarHttpTask doAddCustomer(CustomerInfo customer) {
        TArrayList paramsList = new TArrayList();
        paramsList.add(new BasicNameValuePair("modelsId", customer.modelsId));
        paramsList.add(new BasicNameValuePair("modelsName", customer.modelsName));
        paramsList.add(new BasicNameValuePair("carseriesId", customer.carseriesId));
        paramsList.add(new BasicNameValuePair("carseriesName", customer.carseriesName));
        paramsList.add(new BasicNameValuePair("userId", customer.userId));
        paramsList.add(new BasicNameValuePair("intentionTime", customer.intentionTime));
        paramsList.add(new BasicNameValuePair("appearanceColor", customer.appearanceColor));
        paramsList.add(new BasicNameValuePair("consultantId", PrefsConfig.u_id));
        paramsList.add(new BasicNameValuePair("dealershipId", PrefsConfig.u_dealerId));
        paramsList.add(new BasicNameValuePair("dealershipName",PrefsConfig.u_dealer));
        paramsList.add(new BasicNameValuePair("dealershipType",PrefsConfig.u_dealerType));
        paramsList.add(new BasicNameValuePair("consulImgUrl",PrefsConfig.u_imageUrl));
        return new CarHttpTask(UrlUtil.urlScanAddCustomer(),paramsList,0);
    }

    /**
     * The argument goes out under the lowercase key userid, not the userId spelling used by
     * doSubmitFeedBack and the message calls.
     */
    public CarHttpTask couponCallback(String userId) {
        TArrayList paramsList = new TArrayList();
        paramsList.add(new BasicNameValuePair("userid", userId));
        return new CarHttpTask(UrlUtil.urlCoupon(),paramsList,0);
    }
}
