/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk, the legacy package): the app's link to the
 * WeChat client.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean isWXAppInstalled();
}
