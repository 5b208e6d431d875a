/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk, the legacy package): a request to open a
 * page inside the WeChat client.
 */
package com.tencent.mm.sdk.modelbiz;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class OpenWebview {

    public static class Req extends BaseReq {
        public String url;
    }
}
