/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk, the legacy package): the answer to a
 * WeChat login request, carrying the auth code.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Resp extends BaseResp {
        public String code;

        @Override
        public int getType() {
            return 1;
        }
    }
}
