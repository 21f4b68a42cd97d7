package com.tencent.mm.sdk.openapi;

/*
 * Stands in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk, not served by a registry); see
 * WXAPIFactory for what the stand-in does.
 */

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);
}
