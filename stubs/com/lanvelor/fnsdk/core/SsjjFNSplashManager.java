// Stand-in for the FN SDK's splash: the FN SDK is not to be had here.
package com.lanvelor.fnsdk.core;

import android.app.Activity;

/** There is no splash art here: it only logs. */
public class SsjjFNSplashManager {
    public static void showSplash(Activity activity) {
        LogUtil.i("showSplash: no splash");
    }
}
