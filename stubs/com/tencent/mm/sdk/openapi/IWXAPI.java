package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat API handle (not served by any registry); made by WXAPIFactory.
 */
public interface IWXAPI {

    boolean registerApp(String appId);

    /**
     * Only two of the WeChat SDK interface's methods; isWXAppInstalled and handleIntent are
     * absent.
     */
    boolean sendReq(BaseReq req);
}
