package com.igexin.sdk;

import android.content.Context;

/**
 * Stand-in for the Getui push service (not served by any registry): initialize does nothing, as no
 * push reaches this machine.
 */
public class PushManager {

    private static PushManager instance;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * The library's call starts the Getui service, which later hands the app a client id; here
     * nothing follows the call.
     */
    public void initialize(Context context) {
    }
}
