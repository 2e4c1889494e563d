package com.alipay.sdk;

/**
 * Stand-in for the Alipay result helper (not served by any registry): parses the raw answer of
 * PayTask.pay, "resultStatus={…};result={…};memo={…}" in any order.
 */
public class PayResult {

    private static final String[] KEYS = {"resultStatus", "result", "memo"};

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult != null) {
            resultStatus = valueOf(rawResult, "resultStatus");
            result = valueOf(rawResult, "result");
        }
    }

    /** The text between "key={" and the "}" that ends the entry (before the next ";key={" or the end). */
    private static String valueOf(String raw, String key) {
        String prefix = key + "={";
        int start = 0;
        if (!raw.startsWith(prefix)) {
            start = raw.indexOf(";" + prefix) + 1;
            if (start == 0) {
                return null;
            }
        }
        start += prefix.length();
        int end = raw.length();
        for (String k : KEYS) {
            int next = raw.indexOf(";" + k + "={", start);
            if (next >= 0 && next < end) {
                end = next;
            }
        }
        String value = raw.substring(start, end).trim();
        return value.endsWith("}") ? value.substring(0, value.length() - 1) : value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
