/*
 * Static wrappers over android.util.Log, one per level, passing tag and message through unchanged;
 * the private constructor blocks instances.
 */
package com.caltemex.utils.logs;

import android.util.Log;

/** App logging, handed to android.util.Log. */
public final class AppLog {
    private AppLog() {}

    public static void i(String tag, String msg) { Log.i(tag, msg); }
    public static void d(String tag, String msg) { Log.d(tag, msg); }
    public static void w(String tag, String msg) { Log.w(tag, msg); }
    public static void e(String tag, String msg) { Log.e(tag, msg); }
}
