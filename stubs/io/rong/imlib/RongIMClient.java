package io.rong.imlib;

import io.rong.imlib.model.Message;

/**
 * Stand-in for the Rong IM client types (not served by any registry): the callbacks that
 * io.rong.imkit.RongIM calls.
 */
public class RongIMClient {

    /**
     * An interface here, but an abstract class in the Rong IM client.
     */
    public interface ConnectCallback {
        void onTokenIncorrect();

        void onSuccess(String userId);

        void onError(ErrorCode errorCode);
    }

    /** No error is ever reported here: the stand-in has no network to fail. */
    public enum ErrorCode {
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }
}
