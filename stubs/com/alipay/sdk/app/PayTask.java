package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK (not served by any registry), a billing stand-in. No Alipay app or
 * service is here: pay answers "user cancelled" (resultStatus 6001, unpaid) unless a test's own
 * call to setNextResult gave the answer for the next payment. It records the last order info.
 */
public class PayTask {

    private static final String UNPAID = "resultStatus={6001};memo={用户取消};result={}";

    private static String nextResult;
    private static String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    /**
     * The library's pay blocks while the Alipay flow runs and must be called off the main thread;
     * this one returns at once on any thread.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        synchronized (PayTask.class) {
            lastOrderInfo = orderInfo;
            String result = nextResult != null ? nextResult : UNPAID;
            nextResult = null;
            return result;
        }
    }

    /** For tests: the raw answer of the next pay call only, e.g. "resultStatus={9000};memo={};result={…}". */
    public static synchronized void setNextResult(String result) {
        nextResult = result;
    }

    /** The order info given to the last pay call, or null. */
    public static synchronized String getLastOrderInfo() {
        return lastOrderInfo;
    }
}
