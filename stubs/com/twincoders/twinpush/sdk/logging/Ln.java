// Stand-in for the TwinPush SDK's logger com.twincoders.twinpush.sdk.logging.Ln (SDK not served).
package com.twincoders.twinpush.sdk.logging;

import android.util.Log;

public final class Ln {
    private Ln() {}

    public static void e(String message) { Log.e("TwinPush", message); }
}
