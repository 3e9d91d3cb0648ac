package com.norvirel.app.base.utils;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.FormBodyPartBuilder;
import org.apache.http.entity.mime.content.StringBody;

import java.util.ArrayList;
import java.util.List;

/**
 * Addresses of the dealer server. The server address is the system property car.server.
 */
public class UrlUtil {

    private static String getServer() {
        return System.getProperty("car.server", "http://localhost:8080");
    }

    private static String url(String action) {
        return getServer() + "/car/" + action;
    }

    public static String urlLogin() { return url("login"); }
    public static String urlSmsVerify() { return url("smsVerify"); }
    public static String urlRegisterNext() { return url("registerNext"); }
    public static String urlFindBackPasswd() { return url("findBackPasswd"); }
    public static String urlRegisterSubmit() { return url("registerSubmit"); }
    public static String urlInquiryList() { return url("inquiryList"); }
    public static String urlCityList() { return url("cityList"); }
    public static String urlBrandList() { return url("brandList"); }
    public static String urlDealerList() { return url("dealerList"); }
    public static String urlCustomerList() { return url("customerList"); }
    public static String urlUserInfo() { return url("userInfo"); }
    public static String urlFeedBack() { return url("feedBack"); }
    public static String urlSysMsg() { return url("sysMsg"); }
    public static String urlSysMsgCount() { return url("sysMsgCount"); }
    public static String urlGrab() { return url("grab"); }
    public static String urlBidDetail() { return url("bidDetail"); }
    public static String urlBidHistory() { return url("bidHistory"); }
    public static String urlClearHistoryGrab() { return url("clearHistoryGrab"); }
    public static String urlRankList() { return url("rankList"); }
    public static String urlGoonBid() { return url("goonBid"); }
    public static String urlBidding() { return url("bidding"); }
    public static String urlUpdateInfo() { return url("updateInfo"); }
    public static String urlScanAddCustomer() { return url("scanAddCustomer"); }
    public static String urlCoupon() { return url("coupon"); }
    public static String urlUploadPic() { return url("uploadPic"); }

    /**
     * The form fields sent with every picture upload: the consultant's id.
     */
    public static List<FormBodyPart> getUploadCommonParams() {
        List<FormBodyPart> parts = new ArrayList<FormBodyPart>();
        // Reads PrefsConfig.u_id at call time, so the upload has to come after login has set it.
        // Before that the field is the empty string from its initializer or from loadFromPref. The
        // text part is sent as UTF-8 plain text.
        parts.add(FormBodyPartBuilder.create("consulId",
                new StringBody(PrefsConfig.u_id, ContentType.TEXT_PLAIN.withCharset("UTF-8"))).build());
        return parts;
    }
}
