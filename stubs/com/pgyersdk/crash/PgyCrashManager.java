package com.pgyersdk.crash;

import android.content.Context;

/**
 * Stand-in for the Pgyer crash service (not served by any registry): register only records the
 * context; no report leaves this machine.
 */
public class PgyCrashManager {

    private static Context context;

    public static void register(Context ctx) {
        context = ctx;
    }
}
