/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk, the legacy package): base of an answer
 * from the WeChat client (errCode 0 ok, -1 failed, -2 cancelled).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public int errCode;
    public String errStr;

    public abstract int getType();
}
