package com.tencent.mm.sdk.modelbase;

/*
 * Stands in for the WeChat SDK's BaseReq (com.tencent.mm.sdk, not served by a registry): the
 * request type IWXAPI.sendReq takes.
 */
public abstract class BaseReq {
}
