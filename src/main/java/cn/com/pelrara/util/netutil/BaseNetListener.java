package cn.com.pelrara.util.netutil;

import cn.com.pelrara.mobilepark.bo.ResultInfo;

/**
 * 网络请求结果回调（NetUtil.ticketPay 使用）
 */
public interface BaseNetListener {

    /** 成功，但返回的 data 为空 */
    void onEmptyData();

    /** 成功，但没有返回 data */
    void onNoData();

    /** 需要重新登录 */
    void onReLogin();

    /** 成功，且 data 有内容 */
    void onSuccess(ResultInfo result);

    /** 请求失败（网络错误或无法解析的返回） */
    void onRequestError(String exception);

    /** 服务器返回失败 */
    void onFail(ResultInfo result);
}
