/*
 * Copies the seven server-issued payment fields one to one into a WeChat PayReq; nothing is
 * checked or computed, and the sign field is passed on exactly as received.
 */
package cn.com.pelrara.mobilepark.wxapi;

import com.tencent.mm.sdk.modelpay.PayReq;

import cn.com.pelrara.mobilepark.cardticket.WxPayResult;

/**
 * 由服务端返回的微信支付参数组装 PayReq
 */
public class WXPayTool {

    /**
     * 参数为空时返回 null，调用方不发起支付
     */
    public static PayReq getPayReq(WxPayResult wxPayData) {
        if (wxPayData == null) {
            return null;
        }
        PayReq req = new PayReq();
        req.appId = wxPayData.getAppID();
        req.partnerId = wxPayData.getMchID();
        req.prepayId = wxPayData.getPrepayID();
        req.nonceStr = wxPayData.getNoncestr();
        req.timeStamp = wxPayData.getTimestamp();
        req.packageValue = wxPayData.getPackageValue();
        req.sign = wxPayData.getSign();
        return req;
    }
}
