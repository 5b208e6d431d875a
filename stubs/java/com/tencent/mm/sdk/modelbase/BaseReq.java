/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk, the legacy package): base of a request to
 * the WeChat client.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
