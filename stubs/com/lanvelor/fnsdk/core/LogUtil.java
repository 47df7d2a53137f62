// Stand-in for the FN SDK's log: the FN SDK is not to be had here.
package com.lanvelor.fnsdk.core;

import android.util.Log;

public class LogUtil {
    public static void i(String msg) {
        Log.i("fnsdk", msg);
    }
}
