// Stand-in for the FN SDK's platform special functions: the FN SDK is not to be had here.
package com.lanvelor.fnsdk.core;

import android.app.Activity;

/** The 4399 platform has no special functions here: each call is logged and refused. */
public class SsjjFNSpecial {
    private static final SsjjFNSpecial instance = new SsjjFNSpecial();

    public static SsjjFNSpecial getInstance() {
        return instance;
    }

    public void invoke(Activity activity, String funcName, SsjjFNParams params, SsjjFNListener listener) {
        LogUtil.i("special function " + funcName);
        if (listener != null) {
            listener.onCallback(1, "special function not supported: " + funcName, new SsjjFNParams());
        }
    }
}
