package com.tencent.mm.sdk.modelpay;

/*
 * Stands in for the WeChat SDK's PayReq (com.tencent.mm.sdk, not served by a registry): the
 * fields a pay request carries, as the merchant's server signed them.
 */

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
