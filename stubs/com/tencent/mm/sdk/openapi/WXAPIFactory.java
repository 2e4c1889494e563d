package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK (not served by any registry), a billing stand-in. No WeChat app is
 * here: sendReq answers true ("handed over") but the request reaches no app and nothing is paid.
 * It records the last request sent, which a test reads with getLastSentReq().
 */
public class WXAPIFactory {

    private static BaseReq lastSentReq;

    /**
     * The context, appId and checkSignature are ignored, and each call gives a new handle that
     * shares lastSentReq with the others.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                // Always true, where the WeChat SDK answers false when WeChat is missing or
                // registration fails.
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // The request is not checked first: the WeChat SDK answers false for an incomplete
                // request, but here any request is stored and answered true.
                lastSentReq = req;
                return true;
            }
        };
    }

    /** The last request given to any IWXAPI's sendReq, or null. */
    public static BaseReq getLastSentReq() {
        return lastSentReq;
    }
}
