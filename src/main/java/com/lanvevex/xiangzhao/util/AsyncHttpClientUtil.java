/*
 * Sends GET and POST requests through one shared AsyncHttpClient, building each URL from the
 * server base, "api/" and the given path. Responses arrive as text in the caller's handler.
 */
package com.lanvevex.xiangzhao.util;

import com.lanvevex.xiangzhao.common.Constants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * 网络请求
 */
public class AsyncHttpClientUtil {

    /**
     * Joined by plain concatenation: path "x" becomes SERVER + "api/x".
     */
    private static final String BASE_URL = Constants.SERVER + "api/";

    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String path, RequestParams params, Header[] headers, TextHttpResponseHandler handler) {
        // The null first argument means no Context is attached to the request.
        client.get(null, BASE_URL + path, headers, params, handler);
    }

    public static void post(String path, RequestParams params, Header[] headers, TextHttpResponseHandler handler) {
        // The null before the handler is the content type, so none is given explicitly.
        client.post(null, BASE_URL + path, headers, params, null, handler);
    }
}
