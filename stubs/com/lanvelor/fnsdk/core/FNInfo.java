// Stand-in for the FN SDK's build info: the FN SDK is not to be had here.
package com.lanvelor.fnsdk.core;

/** The raw platform id and tag are those of the adapter's constructor; they name the channel too. */
public class FNInfo {
    public static String getRawFNPid() {
        return SsjjFNLogManager.fnPlatId;
    }

    public static String getRawFNPTag() {
        return SsjjFNLogManager.fnPlatTag;
    }

    public static String getFNChannel() {
        return SsjjFNLogManager.fnPlatTag;
    }

    public static String getSYChannel() {
        return SsjjFNLogManager.fnPlatId;
    }
}
