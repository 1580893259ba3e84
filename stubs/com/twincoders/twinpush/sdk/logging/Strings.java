// Stand-in for the TwinPush SDK's com.twincoders.twinpush.sdk.logging.Strings (SDK not served).
package com.twincoders.twinpush.sdk.logging;

public final class Strings {
    private Strings() {}

    public static boolean isEmpty(String s) { return s == null || s.isEmpty(); }
}
