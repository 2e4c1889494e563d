package com.pgyersdk.crash;

import android.content.Context;

/**
 * Stand-in for the Pgyer crash service (not served by any registry): register does nothing, as no
 * report leaves this machine.
 */
public class PgyCrashManager {

    /**
     * Uncaught exceptions keep their usual handler here, while the library installs its own
     * handler to report them.
     */
    public static void register(Context ctx) {
    }
}
