// Stand-in for the maker's library net.universia.libuniversiacore (not served): string helpers.
package net.universia.libuniversiacore;

public final class StringUtils {
    private StringUtils() {}

    public static boolean isEmptyOrNull(String s) { return s == null || s.isEmpty(); }
}
